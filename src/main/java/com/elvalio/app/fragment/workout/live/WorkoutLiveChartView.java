/*
 * Shows a live chart of the running workout with two headline values above it, coloured for
 * daylight or night mode. The host must call setDataModel and setSeriesType before the view is
 * created. That is because onCreateView reads the workout's type for the header image and builds
 * the ChartAdapter for the chosen series in live data mode. After that, each
 * onActiveWorkoutSnapshot appends the snapshot to the adapter and redraws the chart. Meanwhile
 * refresh, also reached through setDaylightMode, recolours the layout and rewrites the two labels
 * from the presenter for the current series type.
 */
package com.elvalio.app.fragment.workout.live;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.app.view.ChartAdapter;
import com.elvalio.app.view.ChartView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutPresenter;

public class WorkoutLiveChartView extends Fragment implements WorkoutFragment{
	private static final String TAG = "WorkoutLiveChartView";
	
	private TextView chart_bpm,chart_duration;
	private ChartView  chart;

    private ChartAdapter chartAdapter;
	private WorkoutPresenter workout;
	private WorkoutView.WorkoutViewListener listener;
	
	/**
	 * Series chosen by the host; it decides both the series built in onCreateView and which pair
	 * of values refresh writes. It is only read into the chart when the view is created, so a
	 * later change alters the labels but does not rebuild the chart.
	 */
	private int seriesType;
	
    private LinearLayout chartLayout;
    private RelativeLayout chartOverview;
	
	public WorkoutLiveChartView() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.workout_live_chart, container,false);
        ImageView chartImage = (ImageView) v.findViewById(R.id.chart_image);
        // Needs the presenter already set through setDataModel, since it is read here before the
        // view is returned.
        chartImage.setImageResource(ElvalioWorkoutTypes.getImageResourceByWorkoutType(getActivity(), workout.getWorkoutTypeDef()));
        chart_bpm = (TextView)v.findViewById(R.id.chart_bpm);
        chart_duration = (TextView)v.findViewById(R.id.chart_duration);

        chart= (ChartView)v.findViewById(R.id.chart);
        chartAdapter = new ChartAdapter(getActivity());
        chartAdapter.setChart(chart);
        chartAdapter.setDataMode(ChartAdapter.CHART_DATAMODE_LIVE);
        // The adapter takes the presenter cast to Workout, so the object passed to setDataModel
        // has to be a Workout too, or this cast throws ClassCastException.
        chartAdapter.setWorkout((Workout)workout);
        chartAdapter.createChart(seriesType);

        chartLayout = (LinearLayout)v.findViewById(R.id.chart_layout);
        chartOverview = (RelativeLayout)v.findViewById(R.id.chart_overview);
        
		return v;
	}
        
	@Override
	public void onAttach(Context context) {				
		super.onAttach(context);        
    }  
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void refresh() {
		// Both labels start empty, so a series type that matches none of the branches below clears
		// the texts instead of keeping old values.
		String value1 ="";
		String value2 = "";
		
		// The daylight flag is read from the stored profile on every call rather than passed in;
		// with it on, backgrounds turn white and text black, and the reverse otherwise.
		boolean daylightMode = Profile.getInstance(getActivity()).isDaylightEnabled();
		chart.setDaylightMode(daylightMode);
        int backgroundColor = (daylightMode) ? Color.WHITE : Color.BLACK;
        int tintColor = (daylightMode) ? Color.BLACK : Color.WHITE;

        //Daylight Mode
        chartLayout.setBackgroundColor(backgroundColor);
        chartOverview.setBackgroundColor(backgroundColor);
        chart_bpm.setTextColor(tintColor);
        chart_duration.setTextColor(tintColor);

        // The heart rate series: workout type 4 shows percent of max heart rate, types 1, 2 and 1024
        // show raw bpm, and every other type falls back to lap pace per distance unit.
        if(seriesType == ChartAdapter.WORKOUTCHART_SERIESTYPE_BPM){
			if(workout.getWorkoutType() == 4){
				value1 = workout.getBPMPercent() + " mhr";
			}else if (workout.getWorkoutType() == 1 || workout.getWorkoutType() == 2 || workout.getWorkoutType() == 1024){
				value1 = workout.getCurrBPM() + " bpm";
			}else{
				value1 = String.format(workout.getCurrentLapPaceString()+"/%s",workout.getTotalDistanceTitle());
			}
			// For the heart rate series the second label is always the elapsed time, whichever of
			// the three value forms was picked above.
			value2 = StringUtil.getFormattedDuration(workout.getElapsedSeconds());
		}else if(seriesType == ChartAdapter.WORKOUTCHART_SERIESTYPE_PACE){
			//speed graph
			value1 = String.format("%s %s",workout.getSpeed(),workout.getSpeedTitle());
			value2 = String.format("%s %s",workout.getTotalDistance(),workout.getTotalDistanceTitle());
		}else if(seriesType == ChartAdapter.WORKOUTCHART_SERIESTYPE_SPEED){
			// Same speed text as the pace branch, but paired with elapsed time instead of total
			// distance.
			value1 = String.format("%s %s",workout.getSpeed(),workout.getSpeedTitle());
			value2 = StringUtil.getFormattedDuration(workout.getElapsedSeconds());
		}
		chart_bpm.setText(value1);
		chart_duration.setText(value2);
	}

	@Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent,
			boolean isUserScrolling) {
	    // The snapshot is stored in the adapter, the chart's span is refitted to the workout
	    // duration, then it is redrawn; the two labels are not touched here and change only on
	    // refresh.
	    chartAdapter.addSnapshot(snap);
        DebugLog.i(TAG, "Forcing redraw of chart on snapshot");
        chartAdapter.updateChartForWorkoutDuration();
        chartAdapter.redrawChart();
	}

	@Override
	public void setListener(WorkoutView.WorkoutViewListener listener) {
		this.listener = listener;		
	}

	@Override
	public void setDataModel(WorkoutPresenter workout) {
		this.workout = workout;		
	}

	@Override
	public void onSelected(boolean isSelected) {

	}
    @Override
    public void setSeriesType(int seriesType) {
        this.seriesType=seriesType;
    }
    @Override
    public void setDaylightMode(boolean isDaylightEnabled) {
        DebugLog.i(TAG,"setDaylightMode");
        // The argument plays no part: refresh rereads the profile, so the profile must already
        // hold the new setting.
        refresh();
    }
}
