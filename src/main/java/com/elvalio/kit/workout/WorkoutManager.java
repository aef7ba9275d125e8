/*
 * WorkoutManager is a process-wide singleton that creates the current ActiveWorkout and routes
 * workout events and voice clips to it. getInstance(Context) must run before getInstance(), which
 * throws an exception if no instance exists. setupWorkout or setupAssessment stores the workout
 * type, quick-start flag and location in static fields, then calls createWorkout to build a tagged
 * ActiveWorkout. getActiveWorkout rebuilds from those stored settings if the workout is null.
 * processEvent, beginRecovery and playVoiceMessage use activeWorkout directly, so one of the setup
 * methods has to run first.
 */
package com.elvalio.kit.workout;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.routines.RoutineDefinitions;
import com.elvalio.kit.voice.VoiceFeedback;
import com.elvalio.kit.voice.VoiceMessage;

public class WorkoutManager {

	private static final String TAG = "WorkoutManager";

    /**
     * Static, so the last settings are shared with createWorkout, including the rebuild inside
     * getActiveWorkout.
     */
    private static WorkoutTypeDef currentWorkoutType;
    private static boolean isQuickStart;
	private static WorkoutType.WorkoutLocation workoutLocation;

    public static WorkoutManager instance = null;
	private Context context;
	
	ActiveWorkout activeWorkout;
	
	private WorkoutManager(Context context) {
		// Keeps the application context rather than the caller's context, so the long-lived
		// singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
	}
	
	public static WorkoutManager getInstance(){
		if (instance == null){
			throw new RuntimeException("WorkoutManager instance does not exist. Be sure to call getInstance(Context) with a proper context first!");
		} else {
			return instance;
		}
	}

	public static WorkoutManager getInstance(Context context){
		// Only the first call creates the instance; later calls ignore their context argument and
		// return the existing object.
		if(instance == null){
			instance = new WorkoutManager(context);;
		}
		return instance;
	}

	/**
	 * Clears the debug log, stores the settings, then builds a new ActiveWorkout that replaces any
	 * previous one.
	 */
	public void setupWorkout(WorkoutTypeDef workoutType, boolean isQuickStart, WorkoutType.WorkoutLocation location) {

		DebugLog.getInstance(context).clearLog();

		currentWorkoutType = workoutType;
		this.isQuickStart = isQuickStart;
        this.workoutLocation = location;

        createWorkout();
	}

    /**
     * Works like setupWorkout, then attaches the selected routine, if there is one, both as a tag
     * named after the routine and as the workout's routine. With no routine selected, the result
     * is the same as setupWorkout.
     */
    public void setupAssessment(WorkoutTypeDef workoutType, boolean isQuickStart, WorkoutType.WorkoutLocation location) {

        DebugLog.getInstance(context).clearLog();

        currentWorkoutType = workoutType;
        this.isQuickStart = isQuickStart;
        this.workoutLocation = location;

        createWorkout();

        RoutineDef theRoutine = RoutineDefinitions.getInstance().getSelectedRoutine();
        if (theRoutine != null) {
            DebugLog.i(TAG, "Adding Routine Tag");
            activeWorkout.getWorkout().addTag(theRoutine.getName());
            activeWorkout.getWorkout().setRoutine(theRoutine);
        }
    }

    /**
     * The "QuickStart" tag depends only on the flag. The "Indoors" or "Outdoors" tag is added only
     * when a location was given. With no location, the type's indoors-only setting picks the
     * location and no location tag is added, so currentWorkoutType must not be null on that path.
     */
    private void createWorkout() {
        activeWorkout = new ActiveWorkout(context, currentWorkoutType);
        activeWorkout.isQuickStart = isQuickStart;

        if (isQuickStart) {
            DebugLog.i(TAG, "Adding Quick Start TAG");
            activeWorkout.getWorkout().addTag("QuickStart");
        }

		if (workoutLocation != null) {
			DebugLog.i(TAG, "Setting Workout Location to: " + workoutLocation);
			activeWorkout.getWorkout().setWorkoutLocation(workoutLocation);
			if (workoutLocation == WorkoutType.WorkoutLocation.WORKOUT_LOCATION_INDOORS) {
				activeWorkout.getWorkout().addTag("Indoors");
			} else if (workoutLocation == WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS) {
				activeWorkout.getWorkout().addTag("Outdoors");
			}
		} else {
			DebugLog.i(TAG, "Workout Location not specified: defaulting to outdoors");
			if (currentWorkoutType.isWorkoutTypeDefinitionIndoorsOnly()) {
				activeWorkout.getWorkout().setWorkoutLocation(WorkoutType.WorkoutLocation.WORKOUT_LOCATION_INDOORS);
			} else {
				activeWorkout.getWorkout().setWorkoutLocation(WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS);
			}
		}
    }
	
	public ActiveWorkout getActiveWorkout() {
		
		// Instead of returning null, this rebuilds the workout from the last stored settings, so
		// the rebuilt workout has the same tags as the one set up last.
		if (activeWorkout == null) {
            DebugLog.e(TAG, "ActiveWorkout is null! Recreating new workout");

            createWorkout();
		}
		
		return activeWorkout;
	}
	
	void processEvent(WorkoutEvent theEvent) {
        DebugLog.i(TAG, "processEvent: " + theEvent.getEventType().toString());

		// Events reach a routine only when the workout has one attached, as setupAssessment does;
		// otherwise the event is only logged.
		if (activeWorkout.getWorkout().getRoutineDef() != null) {
			activeWorkout.getWorkout().getRoutineDef().processWorkoutEvent(theEvent);
		}
	}
	
	public void beginRecovery() {
		activeWorkout.beginRecovery();
	}
	
	public int getWorkoutElapsedTimeValue() {
		return this.getActiveWorkout().getWorkout().getElapsedTimeValue();
	}
	
	public float getWorkoutElapsedDistanceValue() {
		return this.getActiveWorkout().getWorkout().getTotalDistanceValue();
	}
	
	public void playVoiceMessage (String strClipName, String strVoiceName) {
		// strClipName must not be null, because equals is called on it. Names with the STD_ prefix
		// go to the matching voice trigger, passing live elapsed time or distance where needed.
		// STD_TIME_REMAINING always plays the same fixed three-clip sequence, whatever the actual
		// time left. strVoiceName is used only for other clip names.
		if (strClipName.equals("STD_ELAPSED_TIME")) {
			int elapsedSeconds = activeWorkout.getWorkout().getElapsedTimeValue();
			activeWorkout.getVoiceTrigger().voiceAlertTriggerWorkoutElapsedTime(elapsedSeconds, true);
		} else if (strClipName.equals("STD_ELAPSED_DISTANCE")) {
			float fDistance = activeWorkout.getWorkout().getTotalDistanceValue();
			activeWorkout.getVoiceTrigger().voiceAlertTriggerWorkoutDistance(fDistance, true);
		} else if (strClipName.equals("STD_WORKOUT_STARTED")) {
			activeWorkout.getVoiceTrigger().voiceAlertTriggerWorkoutStarted(true);
		} else if (strClipName.equals("STD_WORKOUT_COMPLETE")) {
			activeWorkout.getVoiceTrigger().voiceAlertTriggerWorkoutComplete(getWorkoutElapsedTimeValue(), true);
		} else if (strClipName.equals("STD_RECOVERY_STARTED")) {
            DebugLog.i(TAG, "Recovery started clip");
			activeWorkout.getVoiceTrigger().voiceAlertTriggerRecoveryStarted(true);
		} else if (strClipName.equals("STD_RECOVERY_COMPLETE")) {
            DebugLog.i(TAG, "Recovery complete clip");
            activeWorkout.getVoiceTrigger().voiceAlertTriggerRecoveryComplete(getWorkoutElapsedTimeValue(), true);
		} else if (strClipName.equals("STD_TIME_REMAINING")) {
			VoiceMessage message = new VoiceMessage(context);
			message.begin()
				.addClipComponent("60")
				.addClipComponent("Seconds")
				.addClipComponent("Left")
				.end()
				.play();
		}
		else
		{
			// play the clip with the requested voice, then switch back to the previous voice
			
			String strOldVoiceName = VoiceFeedback.getInstance(context).getVoiceName();
			DebugLog.i(TAG, "Old Voice Name: " + strOldVoiceName);

            String strDebug = "New Voice Name: " + strVoiceName;
			DebugLog.i(TAG, strDebug);
			// Switches the voice before building and playing the message, so the clip is spoken in
			// the requested voice.
			VoiceFeedback.getInstance(context).selectVoice(strVoiceName);

			VoiceMessage message = new VoiceMessage(context);
			message.begin()
			.addClipComponent(strClipName)
			.end()
			.play();

			DebugLog.i(TAG, "Message as String: " + message.messageComponentsAsString());

			// The previously selected voice is restored only when a voice name was given.
			if (strVoiceName != null) {
				VoiceFeedback.getInstance(context).selectVoice(strOldVoiceName);
			}
		}
		
	}


}
