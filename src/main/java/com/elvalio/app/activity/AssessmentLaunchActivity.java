/*
 * Shows an information page for the currently selected assessment routine and launches that
 * routine as a workout. onCreate resolves the workout type from the "ViewType" extra, takes the
 * selected routine, and loads its info page from the web when a network is available or from
 * bundled assets otherwise; the page is shown when loading finishes. The launch button first shows
 * an exercise disclaimer unless a stored flag suppresses it, and every path then runs
 * launchAssessment. launchAssessment checks that the required sensors are enabled, sets up the
 * assessment in WorkoutManager, starts WorkoutActivity and finishes with WORKOUT_LAUNCHED. Back
 * and home finish with RESULT_CANCELED.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.network.HttpConnectionManager;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.routines.RoutineDefinitions;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

public class AssessmentLaunchActivity extends Activity {

	private static final String TAG = "AssessmentLaunchActivity";
	/**
	 * Preference key storing whether the disclaimer has been turned off with "Don't Show Again".
	 */
	public static final String ASSESSMENT_EXERCISE_DISCLAIMER = "assessmentExerciseDisclaimer";

	/**
	 * Resolved once in onCreate and passed to WorkoutManager when the assessment is set up.
	 */
	private WorkoutTypeDef workoutType;
	/**
	 * Set in onCreate and never null afterwards, because onCreate throws otherwise. onResume and
	 * the sensor check rely on this.
	 */
	private RoutineDef currentRoutine;

	private LinearLayout launchButton;
	private WebView webView;
    private ProgressBar progress;
    private TextView progressText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assessment_launch);

		// track analytics
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(this.getClass().getSimpleName());

		getActionBar().setTitle("Assessment");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// style the actionbar
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		ImageView ImgV = (ImageView)findViewById(R.id.assessment_launch_imageview);
		ImgV.setBackgroundResource(ElvalioAppBuild.getLogoResource());

		webView = (WebView)findViewById(R.id.assessment_launch_webview);
		progress = (ProgressBar)findViewById(R.id.assessment_launch_progress);
		progressText = (TextView)findViewById(R.id.assessment_launch_progress_text);
		launchButton = (LinearLayout)findViewById(R.id.assessment_launch_button);

		Bundle bundle=getIntent().getExtras();
        // The launching intent must carry extras, since getExtras is used directly. A missing
        // "ViewType" reads as 0.
        int workoutViewType = bundle.getInt("ViewType");
        workoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition(workoutViewType, 0);

		currentRoutine = RoutineDefinitions.getInstance().getSelectedRoutine();
        // Fails fast, because the page load, analytics and sensor checks below all read from the
        // routine.
        if(currentRoutine == null) {
            DebugLog.e(TAG, "Routine is null");
            throw new RuntimeException("Routine is null in Assessment launch..");
        }
        // Together with wide view port, this scales the info page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        //load from internet if there is network, else load from html resources
        if (HttpConnectionManager.isNetworkAvailable(this)) {
        	DebugLog.i(TAG, "Loading URL: " + currentRoutine.getRoutineInfoURL());
        	webView.loadUrl(currentRoutine.getRoutineInfoURL());
        } else {
        	DebugLog.i(TAG, "Loading URL from raw resources: " + currentRoutine.getRoutineInfoResource());
        	webView.loadUrl("file:///android_asset/assessmentinfo/"+currentRoutine.getRoutineInfoResource());
        }
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The progress bar and text stay visible until a page finishes loading, then the
                // WebView takes their place.
                progress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

		launchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both disclaimer buttons also call launchAssessment, so every click reaches the
				// sensor check.
				if (!isExerciseDisclaimerDisabled()) {
					showExerciseDisclaimer();
				} else {
					launchAssessment();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
        AppAnalyticsManager.getInstance().trackPageView("/assessmentLaunchActivity_" + currentRoutine.getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// track analytics
		AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
	}

	/*
	 * Handle the action bar home button when it's clicked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retVal = true;

    	switch (item.getItemId()) {
    	case android.R.id.home:
    		setResultAndFinish(false);
    		retVal = false;
    		break;
    	default:
            retVal = super.onOptionsItemSelected(item);
            break;
    	}
    	return retVal;
	}

	@Override
	public void onBackPressed() {
		setResultAndFinish(false);
	}

	/*
	 * Sets the result of this Activity and finishes it
	 * Parameter boolean isWorkoutLaunching - whether we have launched a workout from this activity
	 * so we can act accordingly
	 */
	void setResultAndFinish(boolean isWorkoutLaunching) {
		// WORKOUT_LAUNCHED is the custom result code the caller receives when a workout was
		// launched; any other exit returns RESULT_CANCELED.
		setResult(isWorkoutLaunching ? WorkoutActivity.WORKOUT_LAUNCHED : Activity.RESULT_CANCELED);
		finish();
	}

	void launchAssessment() {
		// When a required sensor is missing, the sensor check shows a dialog and this activity
		// stays open.
		if(sensorsAvailableAndPaired()) {
			WorkoutManager.getInstance(getApplicationContext()).setupAssessment(workoutType, false, WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS);

			// CLEAR_TOP clears any activities above an existing WorkoutActivity in the task.
			Intent preActivityIntent = new Intent(this, WorkoutActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(preActivityIntent);
			// Finishes with WORKOUT_LAUNCHED so the caller can tell that a workout was started.
			setResultAndFinish(true);
		}
	}

	boolean sensorsAvailableAndPaired() {
		boolean hrMissing = false;
		boolean speedMissing = false;
		boolean sensorsAvailableAndPaired = true;
		String strMessage = null;
		
        SensorList sensors = null;
        sensors = SensorList.getInstance(this);	        		        
		// A sensor counts as missing only when the routine requires its data and the sensor is not
		// enabled.
		if(currentRoutine.getRequiresHrData() && !sensors.isHeartSensorEnabled()){
				hrMissing = true;
		}		
		if(currentRoutine.getRequiresSpeedData() && !sensors.isGPSSensorEnabled()){
				speedMissing = true;
		}
		
		// Example: a routine needing only heart data with no heart sensor enabled gives hrMissing
		// true and speedMissing false, so it reaches the "requires a Heart sensor" branch.
		if(hrMissing || speedMissing) {
			//Special message for Rockport Test as it requires a GPS sensor Only
			if("Rockport Walking Test".equals(currentRoutine.getName())  && speedMissing){
				strMessage = "Rockport Walking Test requires a GPS sensor";
				sensorsAvailableAndPaired = false;
			}
			else if(hrMissing && speedMissing){
                strMessage = "This workout routine requires a Heart, or GPS sensor.";
                sensorsAvailableAndPaired = false;        			
			}
			else if (hrMissing && currentRoutine.getRequiresSpeedData() == false) {				
                strMessage = "This workout routine requires a Heart sensor.";
                sensorsAvailableAndPaired = false;        			
			}
			else if(speedMissing && currentRoutine.getRequiresHrData() == false){
                strMessage = "This workout routine requires a GPS sensor.";
                sensorsAvailableAndPaired = false;        			
			}
		}
		
		// The dialog's button opens MySensorsActivity. No listener is given for cancel.
		if(!sensorsAvailableAndPaired) {
            AlertUtil.showWithCancel(this,
                    "Sensor Required",
                    strMessage,
                    "Proceed to Sensors",
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    startActivity(new Intent(AssessmentLaunchActivity.this, MySensorsActivity.class));
                }
            }, null);
		}
		
		// False means the dialog was shown and the launch should not go ahead.
		return sensorsAvailableAndPaired;
	}
	
	/*
	 * Shows the exercise disclaimer dialog before launching the assessment
	 */
	void showExerciseDisclaimer() {
		AlertDialog.Builder exerciseDisclaimer = new AlertDialog.Builder(this);
		exerciseDisclaimer.setIcon(android.R.drawable.ic_dialog_alert);
		exerciseDisclaimer.setTitle("Exercise Disclaimer");
		// The disclaimer text is loaded from a raw HTML resource.
		exerciseDisclaimer.setMessage(StringUtil.loadHtmlText(getApplicationContext(), R.raw.assessment_medical_disclaimer));
		exerciseDisclaimer.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				launchAssessment();
			}
		});
		// "Don't Show Again" saves the suppression flag and still launches, so later clicks skip
		// straight to launchAssessment.
		exerciseDisclaimer.setNegativeButton("Don't Show Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				setExerciseDisclaimerDisabled(true);
				launchAssessment();
			}
		});
		exerciseDisclaimer.show();
	}

	void setExerciseDisclaimerDisabled(boolean disabled) {
		// Stored through PrefUtil under ASSESSMENT_EXERCISE_DISCLAIMER and read back by
		// isExerciseDisclaimerDisabled.
		PrefUtil.putBoolean(getApplicationContext(), ASSESSMENT_EXERCISE_DISCLAIMER, disabled);
	}

	boolean isExerciseDisclaimerDisabled() {
		return PrefUtil.getBoolean(getApplicationContext(), ASSESSMENT_EXERCISE_DISCLAIMER);
	}
}
