/*
 * Dialog that reports the result of an assessment workout. onCreate inflates the layout, logs a
 * page view and makes Done cancel the dialog. It then colours the title row by workout type and
 * picks the animation and heading from whether the assessment completed. setUpDetails then fills
 * either a failure message or up to two label/value pairs from the workout's AssessmentResults.
 * The animation is started from onWindowFocusChanged, after onCreate has set its type and
 * instantiated it.
 */
package com.elvalio.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.widgets.AndyAnimation;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.workout.AssessmentResults;
import com.elvalio.kit.workout.Workout;

public class AssessmentResultsView extends Dialog
{	
	private Workout workout;
	private AssessmentResults results;
	private TextView title;
	private AndyAnimation andy;
	private Button doneButton;

	public AssessmentResultsView(Context context, Workout theWorkout)
	{
		super(context);
		workout = theWorkout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.assessment_results_view);
		
		AppAnalyticsManager.getInstance().trackPageView("/assessmentResultsView");
		
		title = (TextView)findViewById(R.id.assessment_results_title);
		andy = (AndyAnimation)findViewById(R.id.assessment_results_andy);
		doneButton = (Button)findViewById(R.id.assessment_results_done_button);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				cancel();				
			}
		});
		
		int color = ColorUtil.getColorForWorkoutType(workout.getWorkoutType(), false);
		TableRow titleRow = (TableRow)findViewById(R.id.title_row);
		titleRow.setBackgroundColor(color);
		
		
		if(workout.isAssessmentCompleted())
		{
			andy.setType("black_bg");
			title.setText("Assessment Complete");
		}else
		{
			andy.setType("hands_at_side");
			title.setText("Assessment Incomplete");			
		}
		
		// Instantiated only after setType, so the chosen animation type is in place before it is
		// built.
		andy.instantiate();
		
		setUpDetails();		
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus change, whether focus is gained or lost.
		andy.start();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	void setUpDetails() 
	{
		String info = "";

		results = workout.getAssessmentResults();
		
		TextView workoutTitle = (TextView)findViewById(R.id.title_text);
		workoutTitle.setText(workout.getRoutineDef().getName());
		

		if(!workout.isAssessmentCompleted())
		{						
			// A reason "Low signal" becomes "Low signal.", giving "Sorry, the assessment was not
			// completed. Low signal. It is still logged as a workout."
			String strFailureReason = results.getStrFailureReason();
			if (strFailureReason == null)
			{
				strFailureReason = ".";
			}
			else
			{
				strFailureReason += ".";
			}
			// info is still empty here, so the text after the newline is blank.
			String sorryMessage = String.format("Sorry, the assessment was not completed. %s It is still logged as a workout.", strFailureReason);			

			((TableRow)findViewById(R.id.assessment_incomplete)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.text_assessment_incomplete)).setText(String.format("%s\n%s", sorryMessage, info));
			
			((TableRow)findViewById(R.id.row1_title)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.row1_data)).setVisibility(View.GONE);
			
			((TableRow)findViewById(R.id.row2_title)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.row2_data)).setVisibility(View.GONE);
		}else
		{
			TextView[] textViews = new TextView[]{
					(TextView)findViewById(R.id.row1_title_text),
					(TextView)findViewById(R.id.row1_data_text),
					(TextView)findViewById(R.id.row2_title_text),
					(TextView)findViewById(R.id.row2_data_text)};
			
			int nFitnessLevel = results.getFitnessLevel();
			float fLTHR = results.getLthr();
			float fVO2Max = results.getVO2Max();
			float maxHR = results.getMaxHR();
			
			// The four views form two label/value pairs, and each metric shown uses two slots.
			// Metrics are tried in the order fitness level, VO2 max, lactate threshold, max heart
			// rate, and any value of zero or below is skipped. With fitness 0, VO2 42.5, LTHR 160
			// and max HR 185, the two pairs show "42.50" and "160.00", and max HR is dropped.
			int maxShowing = 4;
			int countShowing = 0;
			if(nFitnessLevel > 0 && countShowing < maxShowing)
			{
				textViews[countShowing++].setText("Fitness Level");
				// The fitness level is 1-based, so level 1 reads entry 0 of the preference array.
				textViews[countShowing++].setText(getContext().getResources().getStringArray(R.array.pref_fitness_level_entries)[nFitnessLevel-1]);
			}
			
			if(fVO2Max > 0.0 && countShowing < maxShowing)
			{
				textViews[countShowing++].setText("V02 Max");
				textViews[countShowing++].setText(String.format("%.2f", fVO2Max));				
			}
			
			if(fLTHR > 0.0 && countShowing < maxShowing)
			{
				textViews[countShowing++].setText("Lactate Threshold");
				textViews[countShowing++].setText(String.format("%.2f", fLTHR));
			}
			
			if(maxHR > 0.0 && countShowing < maxShowing)
			{
				textViews[countShowing++].setText("Max Heartrate");
				textViews[countShowing++].setText(String.format("%.2f", maxHR));
			}
		}
	}	
}
