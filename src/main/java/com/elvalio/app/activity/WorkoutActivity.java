/*
 * Runs the screen for one live workout, taken from WorkoutManager's active workout, from launch
 * until it is saved. Startup is a chain: checkSimulationMode, then validateSensors, then
 * startActivity, sensor acquisition and a five-step countdown, and finally startWorkout.
 * startWorkout starts WorkoutService, takes a partial wake lock and begins recording and a live
 * activity session. During the workout, the slider or a double tap opens a pause dialog that
 * offers resume, heart rate recovery or end. endActivity stops recording, adds the workout to
 * history and saves it with SaveWorkoutTask, whose callbacks open the workout viewer or a save
 * error.
 */
package com.elvalio.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioAppAnalytics;
import com.elvalio.app.fragment.workout.live.WorkoutLiveRecoveryView;
import com.elvalio.app.model.activitybests.ActivityBests;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.service.WorkoutService;
import com.elvalio.app.share.live.LiveActivityFactory;
import com.elvalio.app.share.live.LiveActivityTracker;
import com.elvalio.app.view.ChartAdapter;
import com.elvalio.app.view.SensorAcquisitionDialog;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.app.widgets.WorkoutAlert;
import com.elvalio.app.widgets.WorkoutButtonsWidget;
import com.elvalio.app.widgets.WorkoutCountdownAlert;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.asynctasks.SaveWorkoutTask;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.sensors.ActiveSensor;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.sensors.SensorTroubleshooter;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.SoundUtil;
import com.elvalio.kit.voice.VoiceFeedback;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.ActiveWorkoutBackup;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WSplit;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as listener for three sources: workout events from ActiveWorkout, session events from the
 * live tracker and results from SaveWorkoutTask.
 */
public class WorkoutActivity extends AppCompatActivity implements ActiveWorkout.ActiveWorkoutListener, LiveActivityTracker.LiveActivityTrackerListener, SaveWorkoutTask.SaveWorkoutTaskInterface {
    private static final String TAG = "WorkoutActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The sensor
     * screen's result re-runs setup and startActivity, and the settings screen's result may start
     * a lap.
     */
    private static final int MY_SENSORS_REQUEST_CODE = 0;
    private static final int IN_WORKOUT_SETTINGS_REQUEST_CODE = 1;
	
    public static final int WORKOUT_LAUNCHED = 254;
    public static final int CHECK_IF_WORKOUT_LAUNCHED = 253;

	/**
	 * Attached through the slide widget's touch listener in startWorkout, so a double tap pauses
	 * the workout without sliding.
	 */
	private GestureDetector gestureDetectorForDoubleTap;

    /**
     * Started in startRecording and ended in stopRecording; while recording it receives snapshot
     * JSON from onActiveWorkoutSnapshot.
     */
    private LiveActivityTracker liveActivitySession;

    /**
     * Built anew on each confirmed pause. Its buttons route to onResumeButton, onRecoveryButton
     * and onEndWorkoutButton, and each of these dismisses it first.
     */
    private Dialog pauseDialog;
    /**
     * Kept so that reestablishedConnectionDuringWorkout can dismiss the alert opened by
     * lostConnectionDuringWorkout; it is set back to null there.
     */
    private ProgressDialog lostConnectionAlert;

    private PowerManager powerManager;
    /**
     * Partial wake lock acquired in startWorkout and released by endActivity or onDestroy,
     * whichever finds it held. The window flag set in onCreate separately keeps the screen on.
     */
    private PowerManager.WakeLock wakeLock;

    private WorkoutTypeDef workoutType;
    /**
     * Set once the user agrees to pause an assessment routine, so later pauses of the same workout
     * skip the warning.
     */
    private boolean assessmentInvalidated;
    /**
     * Taken from WorkoutManager in onCreate and used throughout without null checks, so a workout
     * must already be active when this activity is launched.
     */
    private ActiveWorkout activeWorkout = null;
	/**
	 * Created by startSensorAcquisition on each attempt and stopped through closeSensorDialog.
	 */
	private SensorAcquisitionDialog sensorDialog;
	/**
	 * Non-null only while a countdown is showing. startCountdownAlert refuses to open a second
	 * countdown until dismissCountdownAlert clears this field.
	 */
	private WorkoutCountdownAlert countDownAlert;

    /**
     * Gates lap alerts. It is set true by onCreate, onResume and a settings result during
     * recording, and set false by onPause, so lap alerts do not appear while the activity is in
     * the background.
     */
    private boolean activityForegroundShowWorkoutAlerts;

    /**
     * Set by cancelActivity and never cleared. startCountdownAlert and
     * dismissCountdownAlertAndStart check it, so neither a countdown nor a delayed start can begin
     * a workout that is being cancelled.
     */
    private boolean isCancelling;
    /**
     * Tells countDownToStart to stop ticking. Single taps on the countdown toggle it, and
     * dismissCountdownAlert forces it to true so any tick already posted does nothing.
     */
    private boolean isCountDownCanceled;

    private WorkoutView workoutView;
    /**
     * Fragment used only during recovery; onCreate hides it and onBeginRecovery shows it in place
     * of workoutView.
     */
    private WorkoutLiveRecoveryView workoutRecoveryView;
    private WorkoutButtonsWidget workoutButtons;
    /**
     * Pause slider taken from workoutButtons and hidden until startWorkout. Its listener is
     * removed on a double tap and reattached when a pause is declined or resumed.
     */
    private SeekBar slideWidget;

    /**
     * Most recent lap alert, kept so that onPause can end it when the activity leaves the
     * foreground.
     */
    private WorkoutAlert workoutAlert;
    private SaveWorkoutTask saveWorkoutTask;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workout);

        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());
        // Keeps the screen on while this window is visible. The partial wake lock created next is
        // only acquired once recording starts, in startWorkout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        DeviceConfig.getInstance(this.getApplicationContext());
        // Dereferenced immediately, so a missing active workout fails here. workoutType is read
        // once and reused for view setup, analytics, the service intent and the settings screen.
        activeWorkout = WorkoutManager.getInstance(this).getActiveWorkout();
        workoutType = activeWorkout.getWorkout().getWorkoutTypeDef();

        // The activity serves as both context and listener, and receives the session id in
        // onLiveActivitySessionStarted.
        liveActivitySession = LiveActivityFactory.getActiveSession(this, this);

        activityForegroundShowWorkoutAlerts = true;

        workoutRecoveryView = (WorkoutLiveRecoveryView) this.getFragmentManager().findFragmentById(R.id.workout_activity_recovery_fragment);
        // The recovery fragment starts hidden; onBeginRecovery reveals it and hides workoutView.
        this.getFragmentManager().beginTransaction().hide(workoutRecoveryView).commit();

        workoutView = (WorkoutView) findViewById(R.id.workout_view);
        workoutView.setWorkoutPresenter(activeWorkout.getWorkout());

        workoutView.setListener(workoutViewListener);
        // Setup follows setWorkoutPresenter and setListener so the live view already has its data
        // and its lap callback. onActivityResult repeats this setup after the sensor screen
        // returns.
        workoutView.setup(workoutType, WorkoutView.DATAMODE_LIVE);

        // The controls and the double-tap detector are created before checkSimulationMode, whose
        // chain leads to startWorkout, which uses both.
        createWorkoutControls();
        this.gestureDetectorForDoubleTap = new GestureDetector(this, new HandleDoubleTapGesture());

        // Starts the launch chain; every branch of checkSimulationMode ends in validateSensors.
        checkSimulationMode();
    }

    /**
     * Passed to workoutView. Only the lap request is acted on, and it is forwarded to the active
     * workout with the lap type the view chose.
     */
    private WorkoutView.WorkoutViewListener workoutViewListener = new WorkoutView.WorkoutViewListener() {
        @Override
        public void onDeleteWorkout() {
            //this action doesn't apply to in-workout view
        }

        @Override
        public void onRefreshViews() {
            //this action doesn't apply to in-workout view
        }

        @Override
        public void startNewLapWithLapType(int lapType) {
            activeWorkout.startNewLapWithLapType(lapType);
        }
    };
    
    @Override
    public void onResume() {
        // The voice-changed flag is cleared before the workout is notified, so each change is
        // applied once even if onResume runs again.
        WorkoutProfile wprofile = WorkoutProfile.getInstance(this.getApplicationContext(), workoutType.getWorkoutType());


        if (wprofile.isVoiceProfileChanged()) {
            wprofile.setVoiceProfileChanged(false);
            activeWorkout.voiceTriggerSettingsChanged();
        }
    	
    	super.onResume();
        // Re-enables the lap alerts that onPause switched off.
        activityForegroundShowWorkoutAlerts = true;
    }
    
    @Override
	public void onPause() {
		super.onPause();

        activityForegroundShowWorkoutAlerts = false;

        // Ends any lap alert still on screen, since lap alerts belong to the foreground window.
        if (workoutAlert != null) {
            workoutAlert.end();
        }

	}

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DebugLog.d(TAG, "onTrimMemory(): " + level);

        // Only logs the trim level; no resources are released at any level.
        switch(level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                DebugLog.i(TAG, "SYSTEM MEMORY MODERATELY LOW!");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                DebugLog.i(TAG, "SYSTEM MEMORY LOW!");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                DebugLog.i(TAG, "SYSTEM MEMORY CRITICALLY LOW!");
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                DebugLog.i(TAG, "APP BACKGROUNDED. RELEASE ANY LOW VALUE RESOURCES TO KEEP OURSELVES ACTIVE!");
                break;
            case TRIM_MEMORY_BACKGROUND:
                DebugLog.i(TAG, "WE ARE UNLIKELY TO BE CLEANED UP!");
                break;
            case TRIM_MEMORY_MODERATE:
                DebugLog.i(TAG, "WE ARE BEING CONSIDERED FOR CLEANUP!");
                break;
            case TRIM_MEMORY_COMPLETE:
                DebugLog.i(TAG, "SYSTEM WILL START CLEANING UP RESOURCES!");
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
        
        // Covers exits such as cancelActivity that do not release the wake lock themselves. The
        // isHeld check matters because releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        powerManager = null;
        wakeLock = null;

    }
    
    @Override
    public void onBackPressed() {
        // Three cases. During recording or pause outside recovery, only a hint is shown. With no
        // workout running and not in recovery, the activity cancels. In recovery, Back is ignored
        // and the recovery buttons remain the way out.
        if (isWorkoutInProgress() && !activeWorkout.isInRecovery()) {
            AlertUtil.show(this, "Back Button", "To end the workout, touch the heart icon on bottom left of screen, and slide it to the pause symbol.", null);
        } else if (!activeWorkout.isInRecovery()) {
            cancelActivity();
        }
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    DebugLog.i(TAG,"onActivityResult: request = " + requestCode + " : resultCode = " + resultCode);

		switch (requestCode) {
            case MY_SENSORS_REQUEST_CODE:
                // Runs whatever the sensor screen returned; resultCode is not checked. It re-sets
                // the live view and then retries startActivity.
                workoutView.setup(workoutType, WorkoutView.DATAMODE_LIVE);
                startActivity();
                break;
            case IN_WORKOUT_SETTINGS_REQUEST_CODE:
                // A settings result only counts while recording; otherwise a lap request from the
                // settings screen is dropped.
                if (activeWorkout.isRecording()) {
                    // onActivityResult runs before onResume, so the flag is restored here in time
                    // for the alert of the lap that may follow.
                    activityForegroundShowWorkoutAlerts = true;
                    switch(resultCode) {
                        case 1: //lap button was pressed in the settings screen -> start a new lap
                            DebugLog.i(TAG, "Lap Button Result Code Received");
                            this.activeWorkout.startNewLapWithLapType(WSplit.SPLIT_TYPE_CUSTOM); break;
                    }
                }

                break;
            default:
                break;
        }
	}


    /**
     * Shows a non-cancelable warning only when simulation mode is on. Continue keeps simulation
     * mode and Disable turns it off; both, like the branch with no warning, go on to
     * validateSensors.
     */
    void checkSimulationMode() {

        if (DeviceConfig.getInstance(this.getApplicationContext()).isSimulationMode()) {
            AlertDialog.Builder simulationWarningMessage = new AlertDialog.Builder(this);
            simulationWarningMessage.setCancelable(false);
            simulationWarningMessage.setTitle("Warning:");

            simulationWarningMessage.setMessage("Simulation Mode is Enabled")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            validateSensors();
                        }
                    })
                    .setNegativeButton("Disable", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DeviceConfig.getInstance(WorkoutActivity.this.getApplicationContext()).setSimulationMode(false);
                            validateSensors();
                        }
                    }).show();
        } else {
            validateSensors();
        }
    }

	/**
	 * Chooses among three paths. With no sensors enabled, the user can time without sensors or
	 * open the sensor screen for a result. With a heart sensor enabled but no sensor privilege,
	 * the user can go to upgrades, which finishes this activity, or try anyway. Otherwise
	 * startActivity runs directly.
	 */
	void validateSensors() {
		SensorList sensors = SensorList.getInstance(this.getApplicationContext());

		if (!sensors.areAnySensorsEnabled()) {
			AlertDialog.Builder noSensorsAlert = new AlertDialog.Builder(this);
			noSensorsAlert.setCancelable(false);
			noSensorsAlert.setTitle("No Sensors Configured");
			noSensorsAlert.setMessage("There are no sensors or location services available. Would you like to continue using Elvalio to time your workouts?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    startActivity();
                }
            })
            .setNegativeButton("My Sensors", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent mIntent = new Intent(getApplicationContext(), MySensorsActivity.class);
                    startActivityForResult(mIntent, MY_SENSORS_REQUEST_CODE);
                }
            })
            .create()
            .show();
		} else if (sensors.isHeartSensorEnabled() && ElvalioAppPrivileges.isSensorsEnabled(this) == false) {
			AlertDialog.Builder noSensorPrivilege = new AlertDialog.Builder(this);
			noSensorPrivilege.setCancelable(false);
			noSensorPrivilege.setTitle("Upgrade Required");
			noSensorPrivilege.setMessage("We offer 5 minutes of heart rate to try it out, but require a Pro in app upgrade to continue using heart rate with the app. \n\nTo avoid this popup in the future, upgrade or unpair your heart rate monitor.").setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent mIntent = new Intent(getApplicationContext(), MyUpgradesActivity.class);
					// This is the platform's startActivity(Intent). The no-argument startActivity
					// of this class, which begins the workout, is a different method.
					startActivity(mIntent);
                    // Finishes without cancelling the workout or stopping the service, since this
                    // activity has started neither by this point.
                    finish();
				}
			})
            .setNegativeButton("Give it a try", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    startActivity();
                }
            })
            .create()
            .show();
		} else {
			startActivity();
        }
    }


	/**
	 * Prepares the workout, then branches on the start result. 0 opens the sensor acquisition
	 * dialog, -1 cancels the workout and lists the failing sensors, -2 goes straight to the
	 * countdown, and any other value does nothing more. It can run several times, because Continue
	 * Anyway in showSensorErrorAlert calls it again.
	 */
	void startActivity() {
		activeWorkout.initWorkoutStart();

		DebugLog.d(TAG, "startActivity(): new workout, calling startWorkoutWithListener");

        // Registers this activity as the workout's listener, which is how the sensor, snapshot and
        // lap callbacks below reach it.
        int startResult = activeWorkout.startWorkoutWithListener(this);

        if (startResult == 0) {
            startSensorAcquisition();
        } else if (startResult == -1) {
            activeWorkout.cancelWorkout();
            showSensorErrorAlert();
        } else if (startResult == -2) {
            startCountdownAlert();
        }

	}

	/**
	 * Reached from the Start button or after the countdown; dismissCountdownAlertAndStart skips it
	 * when recording has already begun. Example: with analytics name Run and both heart rate and
	 * GPS enabled, the page is /Start_Run_SENSOR_TYPE_BPM_SENSOR_TYPE_GPS.
	 */
	void startWorkout() {
        String page = String.format("/Start_%s", workoutType.getAnalyticsPageName());

        if (SensorList.getInstance(this.getApplicationContext()).isHeartSensorEnabled()) {
            page = page + "_SENSOR_TYPE_BPM";
        }

        if (SensorList.getInstance(this.getApplicationContext()).isGPSSensorEnabled()) {
            page = page + "_SENSOR_TYPE_GPS";
        }

        AppAnalyticsManager.getInstance().trackPageView(page);

		Intent i = new Intent(this, WorkoutService.class);
		i.putExtra("ViewType", workoutType.getWorkoutType());
		// The service receives the workout type under ViewType and runs until cancelActivity or
		// endActivity stops it.
		this.startService(i);
		
		DebugLog.i(TAG, "startingWakeLock");
		// Keeps the CPU running with the screen off for the rest of the workout; endActivity
		// releases it.
		wakeLock.acquire();

        startRecording();
		
		// Replaces the start and cancel buttons with the pause slider, which from here on is the
		// way to pause.
		workoutButtons.getInitialLayout().setVisibility(View.GONE);
		slideWidget.setVisibility(View.VISIBLE);
		slideWidget.setOnSeekBarChangeListener(new onSliderListener());
		slideWidget.setOnTouchListener(new View.OnTouchListener() {

            @Override
        public boolean onTouch(final View arg0, final MotionEvent arg1) {
            // Passes touches to the detector so that a double tap reaches HandleDoubleTapGesture.
            // When the detector reports a touch as handled, the seek bar does not receive it.
            return gestureDetectorForDoubleTap.onTouchEvent(arg1);
        }
    });

    }

    /**
     * Marks the workout started before recording begins, then starts the live session.
     * stopRecording undoes these steps in the same order.
     */
    void startRecording() {
        activeWorkout.setWorkoutStarted();
        activeWorkout.startRecording();
        liveActivitySession.startActivity();

    }

    void stopRecording() {
        activeWorkout.stopWorkout();
        activeWorkout.stopRecording();
        liveActivitySession.endActivity();

    }

	/**
	 * Creates a fresh dialog for each attempt and binds it to the active workout.
	 * closeSensorDialog stops it when the sensor callbacks report completion, failure or trouble.
	 */
	void startSensorAcquisition() {
		sensorDialog = new SensorAcquisitionDialog(this,  R.style.workout_dialog_theme);
        sensorDialog.setWorkout(activeWorkout);
		sensorDialog.show();
	}
    
    void callActiveWorkoutResume() {
    	this.activeWorkout.resumeWorkout();
    }
    
    void callActiveWorkoutPause() {
    	this.activeWorkout.pauseWorkout();
    }

    /**
     * Replaces the live view with the recovery fragment, which is fed from the same workout data
     * using the recovery chart series, and turns the controls into a Cancel Recovery button.
     */
    public void onBeginRecovery() {
        setWorkoutControlsInRecoveryMode();
        workoutView.setVisibility(View.GONE);
        workoutRecoveryView.setDataModel(activeWorkout.getWorkout());
        workoutRecoveryView.setSeriesType(ChartAdapter.WORKOUTCHART_SERIESTYPE_RECOVERY);

        workoutRecoveryView.onRecoveryStarted();
        this.getFragmentManager().beginTransaction().show(workoutRecoveryView).commit();
    }

    /**
     * Once recovery completes, the button becomes Done and ends the workout directly, without the
     * confirmation that cancelling recovery asks for.
     */
    public void onEndRecovery() {
        workoutRecoveryView.onRecoveryComplete();
        workoutButtons.getCancelButton().setText("Done");
        workoutButtons.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endActivity();
            }
        });
    }

    @Override
    public void onSaveStarted() {
        AlertUtil.showProgress(this, null, "Storing Workout...");
    }

    @Override
    public void onSaveFinished() {
        // Posts to the UI thread, so the progress dialog and the navigation that follows run there
        // whichever thread the save task calls from.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertUtil.dismissProgress();
                showWorkoutComplete();
            }
        });
    }

    @Override
    public void onSaveCancelled() {
        // Cancelled and failed saves share one path. The progress dialog is dismissed and an
        // OK-only alert finishes the activity, so the workout viewer is not opened.
        showSaveFailed("The workout could not be stored.");
    }

    @Override
    public void onSaveError(final String error) {
        showSaveFailed(error);
    }

    private void showSaveFailed(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertUtil.dismissProgress();
                new AlertDialog.Builder(WorkoutActivity.this)
                        .setTitle("Save Error")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Stops the countdown, the sensor dialog and the service before cancelling the workout.
     * isCancelling is set first so that a delayed countdown step no longer starts the workout. The
     * wake lock is left for onDestroy to release.
     */
    void cancelActivity() {
        DebugLog.i(TAG, "cancelActivity()");
        isCancelling = true;
        dismissCountdownAlert();
        closeSensorDialog();
        stopService(new Intent(this, WorkoutService.class));

        activeWorkout.cancelWorkout();

        finish();
	}

	/**
	 * Order matters here. Analytics read the workout before it stops. The final snapshot and end
	 * lap are only added outside recovery. Recording stops before the workout goes into history
	 * and is handed to SaveWorkoutTask, whose callbacks finish the flow.
	 */
	void endActivity() {
        DebugLog.i(TAG, "endActivity()");
        addEndActivityAnalytics();

        SoundUtil.releaseInstance();

        DebugLog.i(TAG, "Stopping Workout Service");
        stopService(new Intent(this, WorkoutService.class));

        DebugLog.i(TAG, "endingWakeLock");

        // Unlike onDestroy, there is no null check here, because wakeLock is only cleared in
        // onDestroy.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (!activeWorkout.isInRecovery()) {
            activeWorkout.recordAndAddSnapshot();
            activeWorkout.startNewLapWithLapType(WSplit.SPLIT_TYPE_END);
        }

        stopRecording();
        WorkoutHistory.getInstance(getApplicationContext()).addWorkout(activeWorkout.getWorkout());

        // The task runs asynchronously and reports back through onSaveStarted, onSaveFinished,
        // onSaveCancelled and onSaveError. The first shows progress and the others end the
        // activity.
        this.saveWorkoutTask = (SaveWorkoutTask) new SaveWorkoutTask(this.getApplicationContext(), this, activeWorkout.getWorkout()).execute();
	}

    void showWorkoutComplete() {
        // Closes the workout's backup file and opens the workout viewer. If the all-time
        // evaluation finds any achievement, the achievement screen is started after the viewer, so
        // it is launched last; then this activity finishes.
        ActiveWorkoutBackup.closeWorkoutBackupFile(this.getApplicationContext(), activeWorkout);


        final String workoutId = activeWorkout.getWorkout().getWorkoutId();

        WorkoutViewer.launch(WorkoutActivity.this, workoutId);

        ActivityBestsList activityBestsList = ActivityBestsList.getInstance(this);
        List<ActivityBests.Achievement> achievementList = activityBestsList.evaluateAchievementsForWorkout(workoutId, ActivityBestsList.ActivityBestsType.ALL_TIME);

        if (achievementList.size() > 0) {
            Intent showAchievementMet = new Intent(this, NewAchievementMetActivity.class);
            showAchievementMet.putExtra("workoutId", workoutId);
            showAchievementMet.putExtra("workoutType", workoutType.getWorkoutType());
            startActivity(showAchievementMet);
        }

        finish();
    }

    void addEndActivityAnalytics() {
        // Example: analytics name Run with only GPS enabled gives
        // /End_Workout_<Run>_SENSOR_TYPE_GPS. Here the angle brackets are part of the page name,
        // unlike the start page.
        String page = String.format("/End_Workout_<%s>", workoutType.getAnalyticsPageName());

        if (SensorList.getInstance(this).isHeartSensorEnabled()) {
            page = page + "_SENSOR_TYPE_BPM";
        }
        
        if (SensorList.getInstance(this).isGPSSensorEnabled()) {
            page = page + "_SENSOR_TYPE_GPS";
        }
        
        AppAnalyticsManager.getInstance().trackPageView(page);
        ElvalioAppAnalytics.trackUserActivityStatus(getApplicationContext(), activeWorkout.getWorkout());
    }

    boolean isWorkoutActive() {
        return activeWorkout.isActive();
    }

    boolean isWorkoutRecording() {
        return activeWorkout.isRecording();
    }

    boolean isWorkoutPaused() {
        return activeWorkout.isWorkoutPaused();
    }

    /**
     * True while recording or paused; onBackPressed uses it to choose between showing the hint and
     * cancelling.
     */
    boolean isWorkoutInProgress() {
        return (isWorkoutRecording() || isWorkoutPaused());
    }

    /**
     * Reuses the initial button row for recovery. The start button is hidden, the cancel button is
     * relabelled, and its listener is replaced so that cancelling asks for confirmation first.
     */
    void setWorkoutControlsInRecoveryMode() {
        slideWidget = workoutButtons.getWidget();
        slideWidget.setVisibility(View.INVISIBLE);

        workoutButtons.getInitialLayout().setVisibility(View.VISIBLE);
        workoutButtons.getStartButton().setVisibility(View.GONE);

        workoutButtons.getCancelButton().setVisibility(View.VISIBLE);
        workoutButtons.getCancelButton().setText("Cancel Recovery");
        workoutButtons.setCancelOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String page = String.format("/CancelRecovery_<%s>", workoutType.getAnalyticsPageName());
                AppAnalyticsManager.getInstance().trackPageView(page);

                AlertUtil.showWithCancelAndTheme(WorkoutActivity.this, "Cancel Recovery", "Are you sure you want to end recovery before it completes?", "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onConfirmRecoveryCanceled();
                            }
                        },
                        "No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, android.R.style.Theme_Holo_Light_Dialog);

            }
        });
    }

    /**
     * Gives the voice trigger a recovery-complete alert first. endActivity, which releases the
     * sound instance and stops the service, follows 2000 milliseconds later on this thread's
     * handler.
     */
    private void onConfirmRecoveryCanceled() {
        String page = String.format("/CancelRecoveryConfirmed_<%s>", workoutType.getAnalyticsPageName());
        AppAnalyticsManager.getInstance().trackPageView(page);

        activeWorkout.getVoiceTrigger().voiceAlertTriggerRecoveryComplete(0, false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endActivity();
            }
        }, 2000);
    }

    public void onLiveActivitySessionStarted(String sessionId) {
        DebugLog.i(TAG, "onLiveActivitySessionStarted()");

        // Stores the session id from the live tracker on the workout.
        activeWorkout.setActiveWorkoutSessionId(sessionId);
    }

    public void onLiveActivitySessionEnded() {
        DebugLog.i(TAG, "onLiveActivitySessionEnded()");
    }

    public void onLiveActivitySessionError(String error) {
        DebugLog.e(TAG, "onLiveActivitySessionError(): " + error);
    }

    public void reestablishedConnectionDuringWorkout() {
        // Only dismisses the alert if one is showing; nothing about the workout changes.
        if (lostConnectionAlert != null) {
            lostConnectionAlert.dismiss();
            lostConnectionAlert = null;
        }
    }

    public void lostConnectionDuringWorkout(ActiveSensor activeSensor) {
        DebugLog.i(TAG, "lostConnectionDuringWorkout()");

        // Acts only while recording. It opens a non-cancelable progress dialog whose title,
        // message and continue button depend on the sensor's connection type code, three of which
        // are handled. The dialog stays until the user continues or the connection returns.
        if (activeWorkout.isRecording()) {
            lostConnectionAlert = new ProgressDialog(this);
            lostConnectionAlert.setCancelable(false);

            String err = "";
            String text = "";

            if (activeSensor.getConnectionType() == 2) {
                err = "Trying to Re-establish Sensor Connection";
                text = "Polar Wearlink+ is having some trouble with the connection. Please make sure the electrodes are moist.";
                text += "\n\nUpon Successful Connection. This will dismiss.";

                lostConnectionAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            } else if (activeSensor.getConnectionType() == 5) {
                err = "Trying to Re-establish Sensor Connection";
                text = "Zephyr HxM is having some trouble with the connection. Please make sure the electrodes are moist.";
                text += "\n\nUpon Successful Connection. This will dismiss.";

                lostConnectionAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Continue anyway", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            } else if (activeSensor.getConnectionType() == 3) {
                err = "Sensor Error";
                text = "BLE Heartbelt is having some trouble with the connection. Please make sure the heartbelt electrodes are moist, and the belt is properly fitted.";

                lostConnectionAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Continue anyway", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            }

            lostConnectionAlert.setTitle(err);
            lostConnectionAlert.setMessage(text);
            lostConnectionAlert.show();
        }
    }

    public void onActiveWorkoutSnapshot(WSnapshot snap) {
        // The two checks are independent. While recording, the snapshot goes to the live pager
        // and, as JSON, to the live session; during recovery it goes to the recovery fragment.
        if (isWorkoutRecording()) {
            this.workoutView.getViewPagerAdapter().onActiveWorkoutSnapshot(snap);
            liveActivitySession.postActivityData(snap.toJson());
        }

        if (activeWorkout.isInRecovery()) {
            workoutRecoveryView.onActiveWorkoutSnapshot(snap, true, true);
        }
    }

    public void onDataUpdate() {
        DebugLog.i(TAG, "onDataUpdate()");

        // Refreshes whichever view is on screen: the recovery fragment during recovery and the
        // live pager otherwise.
        if (activeWorkout.isInRecovery()) {
            workoutRecoveryView.refresh();
        } else {
            workoutView.getViewPagerAdapter().refreshAllViews();
        }
    }

    public void showLapAlertForSplitNumber(int num, ActiveWorkout workout) {
        // Shown only while the activity is in the foreground. The new alert replaces the reference
        // that onPause will end.
        if (activityForegroundShowWorkoutAlerts) {
            workoutAlert = new WorkoutAlert(WorkoutActivity.this);
            workoutAlert.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            workoutAlert.setDuration(1);
            workoutAlert.setUpSplitAlert(num, workout.getWorkout());
            workoutAlert.showLonger(3);
        }
    }

    public void onSpeedZero() {}

    public void onSpeedResume() {}

    /**
     * Sensors are ready, so the acquisition dialog closes and the countdown begins.
     * sensorsNeverConnectedForWorkout, by contrast, only closes the dialog and starts nothing.
     */
    public void sensorConfigurationComplete() {
		DebugLog.i(TAG, "sensorConfigurationComplete()");
		closeSensorDialog();
		startCountdownAlert();
	}
	
	public void sensorsNeverConnectedForWorkout() {
		DebugLog.i(TAG, "sensorsNeverConnectedForWorkout()");
		closeSensorDialog();
	}

	/**
	 * Lists each inactive sensor on its own line as its description plus error info. It then
	 * offers Continue Anyway, which reruns startActivity, or Close, which cancels.
	 */
	void showSensorErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sensor Error:");
		
		String errorMessage = "";
		ArrayList<ActiveSensor> sensors = activeWorkout.getActiveSensors();
		for (int i=0; i<sensors.size(); i++){
			ActiveSensor sensor = sensors.get(i);
			if (sensor.getIsActive()==false){
				errorMessage+=String.format("%s %s\n", sensor.getDescription(), sensor.getSensorErrorInfo());
				// Removing a sensor shifts the next one into slot i, so i is stepped back to check
				// that slot again. Example: with inactive A, inactive B and active C, A and then B
				// are removed at index 0 and C stays.
				sensors.remove(sensor);
				i--;
			}
		}
		
		builder.setTitle("Sensor Error:").setMessage("Details: \n" + errorMessage).setCancelable(false)
		.setPositiveButton("Continue Anyway", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				startActivity();
			}
		})
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				cancelActivity();
			}
		})
		.show();
	}

    /**
     * Closes the acquisition dialog before offering Retry, Help or Continue Anyway. Continue
     * Anyway only dismisses, which leaves the Start button as the way to begin.
     */
    public void troubleshootSensors(SensorTroubleshooter error) {
		DebugLog.i(TAG, "troubleshootSensors()");
		closeSensorDialog();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(error.getSensorErrorTitle())
			   .setIcon(android.R.drawable.ic_dialog_alert)
		       .setMessage(error.getSensorErrorMessage())
		       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		        	   // The new acquisition dialog is shown before retrySensors, so it is in
		        	   // place before the retry starts.
		        	   startSensorAcquisition();
		        	   activeWorkout.retrySensors();
		           }
		       })
		       .setNegativeButton("Help", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		        	   helpClicked();
		           }
		       })
		       .setNeutralButton("Continue Anyway", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   //do nothing and proceed
		        	   dialog.dismiss();
		           }
		       });
		builder.show();
	}
	
	/**
	 * Offers Retry, in the same order as troubleshootSensors, or More Help, which opens the help
	 * screen and cancels the workout.
	 */
	void helpClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Help:")
			   .setIcon(android.R.drawable.ic_dialog_alert)
		       .setMessage("Heart Sensors:\n If using polar wearlink+, a reset of the bluetooth adapter on your phone will generally fix the problem" +
		    			   "\nTo do this, go to your android settings -> wireless & network -> Bluetooth settings -> Uncheck/check Bluetooth." +
		    			   "\n\n If Scosche will not connect, try resetting the scosche armband (hold \"S\" for 5 seconds to turn off, then press S once to enable)" +
		    			   "\nIf there are further issues with Scosche, try resetting bluetooth as noted above." +
		    			   "\n\nZephyr may need to be plugged into the charger if it is having trouble connecting. If battery is fully charged, try resetting bluetooth" +
		    			   "as noted above.\n\nFor more help, please tap \"More Help\"")
		       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		        	   startSensorAcquisition();
		        	   activeWorkout.retrySensors();
		           }
		       })
		       .setNegativeButton("More Help", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		        	   Intent i = new Intent(WorkoutActivity.this, GettingStartedInfoHelpActivity.class);
		        	   startActivity(i);
		        	   cancelActivity();
		           }
		       });
		builder.show();
	}
	
	void closeSensorDialog() {
		if (sensorDialog!=null) {
			sensorDialog.forceStop();
		}
	}

	/**
	 * Every pause passes through here, whether from the slider or a double tap. Assessment
	 * routines warn that pausing invalidates the results; once the user agrees,
	 * assessmentInvalidated skips the warning on later pauses.
	 */
	public void onPauseWorkout() {
        RoutineDef routineDef = activeWorkout.getWorkout().getRoutineDef();

        if (routineDef != null && routineDef.isAssessment()) {
            if (assessmentInvalidated) {
                onPauseConfirmed();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Are you sure?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Pausing an Assessment will invalidate the results.")
                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining re-attaches a fresh slider listener because the
                                // double-tap path removed it. The fresh instance also restarts
                                // jump tracking from 0.
                                slideWidget.setOnSeekBarChangeListener(new onSliderListener());
                            }
                        })
                        .setNegativeButton("Pause", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                assessmentInvalidated = true;
                                onPauseConfirmed();
                            }
                        });
                builder.show();
            }
        } else {
            onPauseConfirmed();
        }
	}
	
	/**
	 * Pauses the workout before showing a non-cancelable dialog, so the user must choose resume,
	 * recovery or end. Recovery is offered only when a heart sensor is enabled.
	 */
	void onPauseConfirmed() {
		callActiveWorkoutPause();
        pauseDialog = new Dialog(this);
        pauseDialog.setTitle("Workout Paused");
        pauseDialog.setContentView(R.layout.pause_dialog);

        pauseDialog.findViewById(R.id.pause_resume).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onResumeButton();
            }
        });

        if (SensorList.getInstance(this).isHeartSensorEnabled()) {
            pauseDialog.findViewById(R.id.pause_recovery).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    onRecoveryButton();
                }
            });
        } else {
            pauseDialog.findViewById(R.id.pause_recovery).setVisibility(View.GONE);
        }

        pauseDialog.findViewById(R.id.pause_end).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onEndWorkoutButton();
            }
        });

        pauseDialog.setCancelable(false);
        pauseDialog.show();

    }

    /**
     * Resets the slider to 0 with a fresh listener before resuming, undoing the slide or double
     * tap that opened the pause.
     */
    void onResumeButton() {
        pauseDialog.dismiss();
        slideWidget.setOnSeekBarChangeListener(new onSliderListener());
        slideWidget.setProgress(0);
        callActiveWorkoutResume();
    }

    /**
     * beginRecovery is sent to the active workout; onBeginRecovery handles the screen switch
     * separately.
     */
    void onRecoveryButton() {
        pauseDialog.dismiss();
        activeWorkout.beginRecovery();
    }

    void onEndWorkoutButton() {
        pauseDialog.dismiss();
        endActivity();
    }

    /**
     * Opens only when not cancelling, the workout is a quick start, recording has not begun and no
     * countdown is showing; otherwise the Start button stays the way to begin. Any voice feedback
     * in progress is cancelled before the first tick.
     */
    void startCountdownAlert() {
    	DebugLog.i(TAG, "startCountdownAlert()");

        if (!isCancelling && activeWorkout.isQuickStart() && !activeWorkout.isRecording() && countDownAlert == null) {
            countDownAlert = new WorkoutCountdownAlert(this, R.style.workout_dialog_theme);
            countDownAlert.setTapInstructionsText("Tap to Pause");
            countDownAlert.setTapListener(new CountDownGestureListener());
            countDownAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    dismissCountdownAlert();
                }
            });
            // Five ticks: countDownToStart shows 5 down to 1 a second apart, then START, then
            // starts the workout 750 milliseconds later.
            countDownAlert.setCountDownCount(5);
            countDownAlert.show();

            VoiceFeedback.getInstance(this).cancelAll();
            countDownToStart();
        }
    }

    /**
     * A single tap toggles a pause of the countdown. Pausing stops the voice countdown and lets
     * the pending tick do nothing; resuming calls countDownToStart again. A double tap skips the
     * rest and starts at once.
     */
    private class CountDownGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            DebugLog.i(TAG,"Countdown: Event single tapped");

            if(countDownAlert!=null) {
                isCountDownCanceled = !isCountDownCanceled;
                if(isCountDownCanceled==false){
                    //resume the countdown
                    countDownAlert.setTapInstructionsText("Tap to Pause");
                    countDownToStart();
                } else { //temporarily stop the countdown and cancel any voice currently playing.
                    countDownAlert.setTapInstructionsText("Tap to Resume");
                    activeWorkout.getVoiceTrigger().stopVoiceCountDown();
                }
            }
            return super.onSingleTapConfirmed(event);
        }
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            DebugLog.i(TAG,"Countdown: Event double tapped");
            dismissCountdownAlertAndStart();

            return super.onDoubleTap(event);
        }
    }

    /**
     * Each tick reads the count, shows it, speaks from it, schedules the next tick in 1000
     * milliseconds, then stores count minus one. Trace from 5: ticks show 5, 4, 3, 2 and 1. The
     * tick reading 0 shows START, clears the tap text, stores -1 and schedules
     * dismissCountdownAlertAndStart after 750 milliseconds. While isCountDownCanceled is true, a
     * tick changes nothing and schedules nothing, which halts the chain.
     */
    void countDownToStart() {
        String display;
        DebugLog.i(TAG,String.format("countDownToStart isCountDownCanceled:%b", isCountDownCanceled));

        if(isCountDownCanceled==false){
            int countDownCount = countDownAlert.getCountDownCount();

            if (countDownCount > 0) {
                display = String.format(Locale.US, "%d", countDownCount);
                DebugLog.i(TAG, "countDownCount: " + countDownCount);

                activeWorkout.getVoiceTrigger().startVoiceCountDownFrom(countDownCount);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countDownToStart();
                    }
                }, 1000);
            } else {
                DebugLog.i(TAG,"countDownCount down to 0 in switch");
                countDownAlert.setTapInstructionsText("");
                display = "START";
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissCountdownAlertAndStart();
                    }
                }, 750);
            }

            countDownAlert.setDisplay(display);
            countDownAlert.setCountDownCount(--countDownCount);
        }
    }

    void dismissCountdownAlert() {
        DebugLog.i(TAG,String.format("dismissAutostartCountdownAlert activeWorkout isRecording:%b", activeWorkout.isRecording()));

        // Marks the countdown cancelled before dropping the alert, so any tick already posted does
        // nothing. The voice countdown is stopped even when no alert exists.
        isCountDownCanceled = true;

        activeWorkout.getVoiceTrigger().stopVoiceCountDown();
        if (countDownAlert != null) {
            countDownAlert.forceStop();
            countDownAlert = null;
        }
    }

    void dismissCountdownAlertAndStart() {
        dismissCountdownAlert();
        // Stops a double tap and the 750 millisecond start from both starting the workout, and
        // stops a start that runs after cancelActivity.
        if (!isCancelling && !activeWorkout.isRecording()) {
            startWorkout();
        }
    }

    /**
     * The slider stays hidden until startWorkout. Start begins the workout directly without a
     * countdown, and Cancel logs and cancels. The settings button opens InWorkoutSettingsActivity
     * for a result, passing the workout type under ViewType.
     */
    void createWorkoutControls() {
        workoutButtons = (WorkoutButtonsWidget) findViewById(R.id.workout_buttons_widget);
        slideWidget = workoutButtons.getWidget();
        slideWidget.setVisibility(View.INVISIBLE);

        workoutButtons.setStartOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startWorkout();
            }
        });

        workoutButtons.setCancelOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String page = String.format("/Cancel_<%s>", workoutType.getAnalyticsPageName());
                AppAnalyticsManager.getInstance().trackPageView(page);

                cancelActivity();
            }
        });

        workoutButtons.setPrefOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(WorkoutActivity.this, InWorkoutSettingsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("ViewType", workoutType.getWorkoutType());
                i.putExtras(bundle);

                startActivityForResult(i, IN_WORKOUT_SETTINGS_REQUEST_CODE);
            }
        });
    }

    /**
     * Removes the slider listener before pausing, so a drag during the pause dialog cannot pause
     * again. The listener returns when the pause is resumed or declined.
     */
    private class HandleDoubleTapGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			DebugLog.i(TAG,"Slide to pause: Event double tapped");
			slideWidget.setOnSeekBarChangeListener(null);
			onPauseWorkout();
		
            return super.onDoubleTap(e);
		}
	}

    /**
     * Makes the slider require a drag: a user change of more than 45 from the last accepted value
     * is undone, and releasing at 87 or more pauses. Example: from 40, a jump to 90 snaps back to
     * 40, while steps through 80 and then 90 are accepted, and releasing at 90 pauses.
     */
    private class onSliderListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last accepted progress; reset to 0 after each release.
         */
        int originalProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser) {
                // reject jumps so the thumb has to be dragged rather than tapped to the end
                if (progress > originalProgress + 45 || progress < originalProgress - 45) {
                    // Calling setProgress here fires this method again with fromUser false, so the
                    // reset is not checked a second time.
                    seekBar.setProgress(originalProgress);
                } else {
                    originalProgress = progress;
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Either way the thumb returns to 0. Only a release at 87 or more goes on to
            // onPauseWorkout, and this listener stays attached.
            if (seekBar.getProgress() < 87) {
                DebugLog.i(TAG, "seekbar progress: " + seekBar.getProgress());

                seekBar.setProgress(0);
                originalProgress = 0;
            } else {
                DebugLog.i(TAG, "onStopTrackingTouch -> onSlideToPause");

                seekBar.setProgress(0);
                originalProgress = 0;
                onPauseWorkout();
            }
        }
    }
}
