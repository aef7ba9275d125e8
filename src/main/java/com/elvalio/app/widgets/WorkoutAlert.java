package com.elvalio.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.WorkoutPresenter;

/**
 * A Toast whose view is filled by one of the setUp methods and which can be re-shown several times
 * in a row to stay on screen longer than one toast length.
 */
public class WorkoutAlert extends Toast 
{
	/** The single Context that will be used by all the Methods of this class. */
	private Context context;
	
	/**
	 * Created on the constructing thread, so delayed re-shows run on that thread's looper; end()
	 * clears everything posted here.
	 */
	private final Handler handler = new Handler();
	
	/*************************************************************
	 * constructor
	 * @param context
	 */
	public WorkoutAlert(Context context) 
	{
		super(context);
		// The application context is kept so the alert does not hold on to an Activity that may be
		// destroyed while re-shows are still pending.
		this.context = context.getApplicationContext();
	}
	
	/******
	 * Shows the alert and re-shows it the given number of times, one toast length apart.
	 * @param reShowTimes
	 */
	public void showLonger(int reShowTimes)
	{
		super.show();
		int millis = 0;
		
		// Milliseconds used for the short and long toast durations
	    int MILLISECONDS_PER_LENGTH_SHORT = 1000;
	    int MILLISECONDS_PER_LENGTH_LONG = 2000;

	    // LENGTH_SHORT and LENGTH_LONG are flags rather than times, so they are mapped to fixed
	    // delays; any other value is taken to be a delay in milliseconds already.
	    switch (this.getDuration())
	    {
		    case LENGTH_SHORT:
		    {
		        millis = MILLISECONDS_PER_LENGTH_SHORT;
		        break;
		    }
		    case LENGTH_LONG:
		    {
		        millis = MILLISECONDS_PER_LENGTH_LONG;
		        break;
		    }
		    default:
		    {
		        millis = this.getDuration();
		        break;
		    }
	    }
	    
		// Each re-show is scheduled from the same start rather than chained, so with LENGTH_LONG
		// and reShowTimes 3 they fire at 2000, 4000 and 6000 ms. Zero or a negative count
		// schedules nothing.
		for (int counter = 1; counter<=reShowTimes; counter++) 
		{		     	
	     	handler.postDelayed(new Runnable() // setup the reShowTimes to be run
	     	{ 	
				@Override
				public void run()
				{
					WorkoutAlert.this.show();
				}
	     	}, millis*counter);
		}
	}
	
	/*****************************************
	 * Removes any pending callbacks and cancels the current alert.
	 */
	public void end()
	{
		// Pending re-shows must be removed first, or a queued show() would bring the alert back
		// after cancel().
		handler.removeCallbacksAndMessages(null);
		this.cancel();
	}
	
	/*****************************************
	 * Inject custom information about the split in peceding lap
	 * @param split The number of the split (used for backward lookups)
	 */
	public void setUpSplitAlert(int split, WorkoutPresenter workout)
	{
		String detailString;
	
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.workout_alert_split, null);

		TextView alertToastSplit = (TextView) layout.findViewById(R.id.workout_alert_split_lap);
		alertToastSplit.setText( String.format("Lap %d", split)  );		

	 	TextView alertToastDuration = (TextView) layout.findViewById(R.id.workout_alert_split_time);
	 	// split is 1-based while the per-lap lookups are 0-based, so Lap 3 reads index 2.
	 	alertToastDuration.setText(workout.getDurationStringForLap(split-1) );
	 	
	 	
	 	// determine the detailString based on the Workout Type
		if( workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike() )
		{
			detailString = String.format("%s %s",workout.getPaceStringForLap(split-1), workout.getFootPodSpeedTitle());
		}
		else
		{
			detailString = String.format("%s %s",workout.getSpeedStringForLap(split-1), workout.getAvgMPHTitle());
		}

		// For these two workout types heart rate replaces the pace or speed text. It is read from
		// the last entry of the splits array, not from split-1.
		if( workout.getWorkoutType() == 1 || workout.getWorkoutType() == 4 ) // These workout types display avgHeart. 
		{		    
		    detailString = String.format("%s %s",workout.getBPMStringForLap((workout.getSplitsArray().size())-1), workout.getAvgBPMTitle());
		}

		TextView alertToastSpeedPace = (TextView) layout.findViewById(R.id.workout_alert_split_detail);
		alertToastSpeedPace.setText(detailString);
		alertToastSpeedPace.setTextColor(ColorUtil.getWidgetColorOrange());
		
		TextView alertToastDistance = (TextView) layout.findViewById(R.id.workout_alert_split_distance);
		alertToastDistance.setText(String.format("%s %s",workout.getDistanceStringForLap(split-1), workout.getTotalDistanceTitle()));
		
		this.setView(layout);
	}
	
	/*****************************************
	 * Demo dummy
	 */
	public void setUpSplitAlertDemo()
	{
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.workout_alert_split, null);
		
	 	TextView alertToastSplit = (TextView) layout.findViewById(R.id.workout_alert_split_lap);
	 	alertToastSplit.setText( "LAP DEMO" );
	 	
	 	TextView alertToastDuration = (TextView) layout.findViewById(R.id.workout_alert_split_time);
	 	alertToastDuration.setText( "0:07:30" );
	 	
	 	TextView alertToastSpeedPace = (TextView) layout.findViewById(R.id.workout_alert_split_detail);
	 	alertToastSpeedPace.setText( "7:30 /mi");
	 	alertToastSpeedPace.setTextColor(ColorUtil.getWidgetColorOrange());
	 	
	 	TextView alertToastDistance = (TextView) layout.findViewById(R.id.workout_alert_split_distance);
	 	alertToastDistance.setText( String.format("1.00 mi"));

		this.setView(layout);
	}
	
	/** Zone change alerts are not implemented. */
	public void setUpZoneChangeAlert(ActiveWorkout workout)
	{
	}	
}
