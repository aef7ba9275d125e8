/*
 * Runs one live workout session. startWorkoutWithListener starts a SensorService for the sensors
 * built for the workout type. Heart-rate, location and speed items then arrive through the
 * SensorServiceListener callbacks and are folded into the Workout object. A one-second Timer,
 * posted to the main thread, updates elapsed time, auto laps, heart-zone timing, backup data and
 * voice alerts. Each sensor batch arrives as onBeginDataReceived, then one onDataReceived per
 * item, then onEndDataReceived. The pause and recording flags gate most updates; recovery is a
 * later phase in which only heart-rate items are used until timerFunc ends it after two minutes.
 * startRecording must run before the timer's recording branch, because that branch reads the start
 * time it sets.
 */
package com.elvalio.kit.workout;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.Toast;

import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.sensors.ActiveSensor;
import com.elvalio.kit.sensors.ActiveSensors;
import com.elvalio.kit.sensors.SensorService;
import com.elvalio.kit.sensors.SensorTroubleshooter;
import com.elvalio.kit.sensors.dataelement.BPMItem;
import com.elvalio.kit.sensors.dataelement.DeviceItem;
import com.elvalio.kit.sensors.dataelement.LocationItem;
import com.elvalio.kit.sensors.dataelement.SpeedItem;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.util.CalculatorUtil;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.SoundUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.voice.VoiceFeedback;
import com.elvalio.kit.voice.VoiceTrigger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a sensor listener in startWorkoutWithListener and removed again in stopWorkout and
 * cancelWorkout. Timer ticks are posted through mHandler, so timerFunc and the listener callbacks
 * it drives run on the Looper of the thread that constructed this object.
 */
public class ActiveWorkout implements SensorService.SensorServiceListener {
    private static final String                 TAG = "ActiveWorkout";
    /**
     * Passed to sensorService.setReasonableSpeedFilter just before the sensor service starts.
     */
    public static final float                   WORKOUT_REASONABLE_SPEED = 85.0f;   // max value sensor will report or is safe to assume valid.
    /**
     * 300 seconds is five minutes of workout time. checkBPMSensor compares it with workout elapsed
     * seconds, and only when the sensors privilege was off at construction.
     */
    private static final int                    HEART_RATE_SENSOR_TRIAL_EXPIRATION_SECONDS = 300;
    
    private Workout                 workout;

    /**
     * Zone the heart rate was last found in, as stored by checkHeartAlarms. It is compared by
     * reference to detect a zone change, and is null before the first zone is reached or while the
     * BPM is outside every zone.
     */
    TargetHeartZone                 currentZS;
    String                          archiveFileName;
    private ActiveWorkoutListener   listener;
    Timer                           timer;
    TimerTask                       timerTask;
    /**
     * pause is the user's pause state, while recording says whether readings count toward totals.
     * pauseWorkout clears recording and resumeWorkout sets it again.
     */
    boolean                         pause;  // Used for GUI pause
    boolean                         recording;
    /**
     * haveAlertedOutOfZone holds the result of the last zone-entry voice alert. isStraddlingZones
     * holds the previous tick's straddling state. calcHeartZones uses the pair to hold back
     * repeated alerts while the BPM sits on a zone boundary.
     */
    boolean                         haveAlertedOutOfZone;
    boolean                         isStraddlingZones;

    SensorService                   sensorService;
    /**
     * The Recvd flags mark that an item of that kind arrived in the current batch;
     * onBeginDataReceived clears BPMRecvd and distanceRecvd. The WasRecvd flags stay true once a
     * valid reading has been seen, and BPMWasRecvd gates the reconnection callback in
     * checkBPMSensor.
     */
    boolean                         BPMRecvd;
    boolean                         BPMWasRecvd;
    boolean                         speedRecvd;
    boolean                         speedWasRecvd;
    boolean                         distanceRecvd;
    boolean                         distanceWasRecvd;
    int                             expectedSensorTypes;
    /**
     * Count consecutive items without a usable value for each sensor kind. A valid item resets its
     * own counter to zero.
     */
    int                             speedMissed;
    int                             distanceMissed;
    int                             BPMMissed;
    int                             numSpeedZero;
    SpeedItem                       lastSpeedItem;
    LocationItem                    lastLocationItem;
    /**
     * With FIRST at 3, SECOND is 6, THIRD is 9 and GPS is 4. The BPM and speed checks replay the
     * last good item at 3 and 6 misses and report -1 from 9 on. haveMissedMaximumGPSPackets fires
     * once speedMissed reaches 4.
     */
    public static final int         SENSOR_MISSED_FIRST = 3;
    public static final int         SENSOR_MISSED_SECOND = SENSOR_MISSED_FIRST * 2;
    public static final int         SENSOR_MISSED_THIRD = SENSOR_MISSED_FIRST * 3;
    public static final int         SENSOR_MISSED_GPS = SENSOR_MISSED_FIRST + 1;
    /**
     * Last accepted heart-rate item, replayed while packets are missed and used to replace
     * readings above 240.
     */
    BPMItem                         lastBPMItem;

    VoiceTrigger                    mVoiceTrigger;
    boolean                         isVoiceFeedbackInitialized;

    /**
     * Set by pauseWorkout and read by resumeWorkout to add the paused interval to
     * workout.totalMillisPaused.
     */
    Date                            datePauseStarted;
    boolean                         isActiveBeingSaved;

    Date                            dateFirstSpeedZero;

    private Context                 context;

    private String                  activeWorkoutSessionId;
    
    /**
     * Created with the constructing thread's Looper; the Timer thread posts each tick through it.
     */
    private Handler                 mHandler = new Handler();
    
    boolean                         isQuickStart = true;
    
    /**
     * shouldCheck is decided once, in the constructor. hasEnded turns true when the five-minute
     * trial expires, and after that checkBPMSensor ignores every heart-rate item.
     */
    boolean                         shouldCheckActivityHeartRateTrialExpiration;
    boolean                         hasHeartRateTrialExpirationEnded;

    /**
     * Rebuilt on each troubleshootSensors call and handed to sensorService.retrySensors; it is
     * null until the first call.
     */
    ArrayList<ActiveSensor>         problemSensors;

    /**
     * Built lazily by buildActiveSensorsForWorkout. It must exist before getActiveSensors,
     * isGPSOnlyWorkout, isHeartSensorUsedInWorkout or troubleshootSensors are used.
     */
    ActiveSensors                   activeSensors;

    /**
     * Keeps the application context, because this object and its timer live for the whole session.
     * The voice trigger is created here, so mVoiceTrigger is non-null for every later call.
     */
    public ActiveWorkout(Context inContext, WorkoutTypeDef workoutTypeDef)  {

        context = inContext.getApplicationContext() ;

        workout = new Workout(inContext);
        workout.workoutType = workoutTypeDef.getWorkoutType();
        workout.setWorkoutType(workoutTypeDef);
        
        shouldCheckActivityHeartRateTrialExpiration = !ElvalioAppPrivileges.isSensorsEnabled(inContext);
        this.shouldCheckActivityHeartRateTrialExpiration = !ElvalioAppPrivileges.isSensorsEnabled(inContext);

        initVoiceTrigger();

        pause = false;
        recording = false;  // Not until the WorkoutController kicks it off.
        isActiveBeingSaved = false;
        currentZS = null;
        archiveFileName = null;
        isVoiceFeedbackInitialized = false;
    }

    /**
     * Clears the workout's collected data and the per-sensor tracking. Dropping lastBPMItem and
     * lastSpeedItem stops missed-packet replay from reusing readings from before the reset.
     */
    void resetStats() {
        workout.clearData();
        BPMWasRecvd = false;
        speedWasRecvd = false;
        distanceWasRecvd = false;
        resetMissedPacketCounters();
        numSpeedZero = 0;

        lastBPMItem = null; // for holding values for disconnected sensors
        lastSpeedItem = null;
    }

    /**
     * Called after the GPS accuracy filter is raised, so miss counting starts again from zero.
     */
    void resetMissedPacketCounters() {
        DebugLog.i(TAG, "resetMissedPacketCounters");

        BPMMissed = 0;
        speedMissed = 0;
        distanceMissed = 0;
    }

    /**
     * Sets each counter to SENSOR_MISSED_THIRD (9). The next missed BPM item makes BPMMissed 10,
     * which is at least 9, so currBPM becomes -1 at once. haveMissedMaximumGPSPackets is also true
     * immediately, because 9 is at least 4.
     */
    void setMissedPacketCountersToMax() {
        DebugLog.i(TAG, "setMissedPacketCountersToMax");

        BPMMissed = SENSOR_MISSED_THIRD;
        speedMissed = SENSOR_MISSED_THIRD;
        distanceMissed = SENSOR_MISSED_THIRD;
    }

    public String getActiveWorkoutSessionId() {
        return activeWorkoutSessionId;
    }

    public void setActiveWorkoutSessionId(String sessionId) {
        activeWorkoutSessionId = sessionId;
    }

    /**
     * Sets up the session in a fixed order: a temp id, a new SensorService with this as listener,
     * the listener, the sensor list with every sensor marked dropped, the speed filter, the
     * service start, then the timer and a launch event. It returns the service's start code
     * unchanged.
     */
    public int startWorkoutWithListener(ActiveWorkoutListener listener) {
        workout.generateTempId();

        sensorService = new SensorService(context);
        sensorService.addListener(this);

        workout.totalMillisPaused = 0;
        this.listener = listener;

        // Must run before the list is read below, because sensorArray comes from activeSensors.
        buildActiveSensorsForWorkout();

        DebugLog.d(TAG, "startworkoutwithlistener, calling netdatareader start");
        ArrayList<ActiveSensor> sensorArray = activeSensors.getActiveSensors();
        if (sensorArray != null) {
            int nSensorCount = sensorArray.size();
            DebugLog.i(TAG, "startWorkoutWithListener(): nSensorCount: " + nSensorCount);
            if (nSensorCount > 0) {
                for (int i = 0; i < nSensorCount; i++) {
                    DebugLog.i(TAG, "startWorkoutWithListener(): sensor: " + sensorArray.get(i).getDescription());
                }
            }
        }
        sensorService.setReasonableSpeedFilter(WORKOUT_REASONABLE_SPEED);
        // Only the return code is kept; the timer and launch event follow whatever it returns.
        int ndrRC = sensorService.start(sensorArray);
        DebugLog.i(TAG, "startWorkoutWithListener(): sensorService.start(sensorArray) return code: " + ndrRC);

        // The first tick runs at once (delay 0), then one runs every 1000 ms. Elapsed time is
        // taken from the wall clock in timerFunc, so late ticks do not skew it, but calcHeartZones
        // adds one second of zone time per tick.
        timer = new Timer();
        timer.schedule(timerTask = new TimerTask() {
            public void run() {
                // Thread.interrupted also clears the interrupt flag; an interrupted Timer thread
                // skips posting that tick.
                if (Thread.interrupted() == false) {
                    // Call the timerFunc on the main thread, so that we can update UI on the main thread
                    mHandler.post(new Runnable() {
                        public void run() {
                            timerFunc();
                        }
                    });
                }
            }
        }, 0, 1000);

        WorkoutEvent theEvent = new WorkoutEvent();
        theEvent.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
        WorkoutManager.getInstance(context).processEvent(theEvent);
        return ndrRC;
    }

    /**
     * Stops the timer (so isActive turns false), stops and detaches the sensor service, and drops
     * the listener. It then runs the assessment if the routine is one, and estimates calories when
     * there is data to estimate from.
     */
    public void stopWorkout() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Assumes startWorkoutWithListener has run, since sensorService is only created there.
        sensorService.stop();
        sensorService.removeListener(this);
        this.listener = null;

        // Look for assessment
        if (workout.getRoutineDef() != null && workout.getRoutineDef().isAssessment()) {
            evaluateAssessment();
        }

        // The estimate needs at least one snapshot. The session must also be recording, paused or
        // in recovery, which covers each way stopWorkout is reached mid-session.
        if ((recording == true || isWorkoutPaused() == true || workout.inRecovery) && workout.getSnapshotArray().size() > 0) {
            workout.dateUTC = DateUtil.formatDateUTC(workout.startTime);

            // Calculate estimated calories in case no heart monitor present
            float minutes = (float) workout.elapsedSeconds / 60f;
            Profile profile = Profile.getInstance(context);
            float weightInKG = profile.getWeightInKgs();
            int fitnessLevel = profile.getFitnessLevelInt();
            float speed = 0;
            if (workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
                // For run, walk and hike the average speed holds minutes per mile (per km when
                // metric), so it is inverted, for example 12 min/mile gives 60 / 12 = 5 MPH. A value of zero
                // leaves speed at 0 to avoid dividing by zero.
                if (workout.getAvgSpeedValue() > 0) {
                    // Average speed actually stored as minutes per mile (or km) in workout.  We need speed in MPH so calculate.
                    speed = 60f / workout.getAvgSpeedValue();
                }
            } else {
                speed = workout.getAvgSpeedValue();
            }
            // Metric averages are km/h at this point, so they are converted to MPH. Example: 6
            // min/km inverts to 10 km/h, which is about 6.2 MPH.
            if (!profile.isUnitOfMeasureStandard()) speed = UnitsUtil.kilometersToMiles(speed); // km/h to MPH
            int intensity = 2;  // Medium
            // Gives a time-, weight-, fitness- and speed-based estimate; it is only logged unless
            // no heart sensor is configured.
            float newcalories = CalculatorUtil.getCalories(workout.workoutType, minutes, weightInKG,
                    fitnessLevel, speed, intensity);
            DebugLog.i(TAG, String.format("Estimated calories: %f, calories according to hr: %f", newcalories, workout.calories));

            // Tests whether a heart sensor was configured in activeSensors, not whether any heart
            // reading arrived.
            if (isHeartSensorUsedInWorkout() == false) {
                DebugLog.i(TAG, "No heart sensor was used during workout, using Estimated Calories!");
                workout.calories = newcalories;
            }
        }

        // endRecovery calls stopWorkout while inRecovery is still set, so feedback is not
        // cancelled on that path.
        if (!workout.inRecovery) {
            // Cancel any voice feedback that might be playing
            VoiceFeedback.getInstance(context).cancelAll();
        }
    }

    /**
     * Tears down like stopWorkout, but runs no assessment and no calorie estimate, and always
     * cancels voice feedback. purge drops cancelled tasks from the timer's queue before the timer
     * is cancelled.
     */
    public void cancelWorkout() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        sensorService.stop();
        sensorService.removeListener(this);
        this.listener = null;

        // Cancel any voice feedback that might be playing
        VoiceFeedback.getInstance(context).cancelAll();
    }

    /**
     * Clearing recording stops timerFunc and the sensor handlers from adding to totals.
     * datePauseStarted marks the start of the interval that resumeWorkout later adds to
     * totalMillisPaused.
     */
    public void pauseWorkout() {
        pause = true;
        recording = false;
        workout.setIsRecording(false);
        // Cancel any voice feedback that might be playing
        VoiceFeedback.getInstance(context).cancelAll();
        
        mVoiceTrigger.voiceAlertTriggerWorkoutPaused();

        if(datePauseStarted != null){
            datePauseStarted = null;
        }
        
        datePauseStarted = new Date();
    }

    public boolean isWorkoutPaused() {
        return pause;
    }
    
    public boolean isInRecovery() {
        return workout.inRecovery;
    }

    /**
     * Restores both flags. The paused time is added only when a pause start was recorded.
     */
    public void resumeWorkout() {
        pause = false;
        recording = true;
        workout.setIsRecording(true);
        // Cancel any voice feedback that might be playing
        VoiceFeedback.getInstance(context).cancelAll();
        
        mVoiceTrigger.voiceAlertTriggerWorkoutResumed();
        
        if(datePauseStarted != null){
            // This value is in milliseconds and is added to totalMillisPaused; timerFunc relies on
            // that unit when it subtracts the pause total before dividing by 1000.
            long millisSincePause = System.currentTimeMillis() - datePauseStarted.getTime() ;
            workout.totalMillisPaused += millisSincePause;
        }
    }

    /**
     * Sets the start times that timerFunc measures elapsed and split time from, then opens the
     * backup file that each timer tick appends to.
     */
    public void startRecording() {
        workout.startTime = new Date();
        DebugLog.i(TAG, "startRecording(): startTime = " + workout.startTime.toString());
        workout.startTimeCurrentSplit = new Date();
        recording = true;
        workout.setIsRecording(true);
        ActiveWorkoutBackup.openWorkoutBackupFile(context, this.getWorkout());
    }

    /**
     * Ends recording without stopping the timer or the sensors; the workout-complete voice alert
     * is skipped in recovery.
     */
    public void stopRecording() {
        recording = false;
        workout.setIsRecording(false);
        // Cancel any voice feedback that might be playing
        VoiceFeedback.getInstance(context).cancelAll();

        if (!workout.inRecovery) {
            mVoiceTrigger.voiceAlertTriggerWorkoutComplete(
                    workout.elapsedSeconds,
                    false);
        }
    }

    /**
     * Needs a routine definition; stopWorkout only calls it after checking getRoutineDef for null.
     */
    public void evaluateAssessment() {
        workout.assessmentResults = AssessmentResults.getResultsForWorkout(context, workout);
        
        // Create a notes object and put the routine name into it as the title
        WorkoutNotes notes = new WorkoutNotes();
        notes.title = workout.getRoutineDef().getName();
        // Add the notes object to the workout
        workout.setNotes(notes);
    }

    /**
     * The final snapshot is taken before inRecovery is set, so it goes into snapshotArray and not
     * the recovery list. dateRecoveryStarted drives timerFunc's two-minute limit and the seconds
     * stored in recovery snapshots.
     */
    public void beginRecovery() {
        mVoiceTrigger.voiceAlertTriggerRecoveryStarted(false);

        recordAndAddSnapshot(); // Snapshot at end
        workout.inRecovery = true;
        workout.dateRecoveryStarted = new Date();
        if (listener != null) {
            listener.onBeginRecovery();
        }

        WorkoutEvent theEvent = new WorkoutEvent();
        theEvent.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
        WorkoutManager.getInstance(context).processEvent(theEvent);
    }

    /**
     * The listener is told before stopWorkout, because stopWorkout sets listener to null.
     */
    public void endRecovery() {
        DebugLog.i(TAG, "endRecovery");
        if (listener != null) {
            listener.onEndRecovery();
        }

        // stopWorkout runs while inRecovery is still true, so the calorie estimate can still run
        // and voice feedback is not cancelled.
        stopWorkout();

        mVoiceTrigger.voiceAlertTriggerRecoveryComplete(
                workout.elapsedSeconds,
                false);

        WorkoutEvent theEvent = new WorkoutEvent();
        theEvent.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
        WorkoutManager.getInstance(context).processEvent(theEvent);
    }

    /**
     * Runs once per tick. While recording it updates elapsed and split time, auto laps by
     * duration, the timer event, the backup and time-based voice alerts. In recovery it only
     * checks the two-minute limit. The listener update and zone calculation follow in every state.
     */
    public void timerFunc() {
        if (recording && !pause && !workout.inRecovery) {

            // This holds milliseconds since start; totalMillisPaused is also in milliseconds, so
            // the difference is divided by 1000 to get whole workout seconds.
            // Example: 125000 ms since start minus 5000 ms paused gives 120 seconds.
            long millisSinceStart = System.currentTimeMillis() - workout.startTime.getTime() ;
            int elapsedWorkoutSeconds = (int) ((millisSinceStart - workout.totalMillisPaused) / 1000);
            workout.elapsedSeconds= elapsedWorkoutSeconds;

            DebugLog.d(TAG, "Total seconds since start: " + millisSinceStart / 1000 + " & Elapsed Workout Seconds: " + elapsedWorkoutSeconds);
            
            // Auto lap type 2: by duration
            if (WorkoutProfile.getInstance(context, workout.workoutType).autoLapType() == 2) {
                checkForNewAutoLap();
            }
            
            // Unlike workout seconds, split time is not reduced by paused time;
            // startNewLapWithLapType resets its start.
            long millisSinceStartOfSplit = System.currentTimeMillis() - workout.startTimeCurrentSplit.getTime() ;
            workout.elapsedMillisCurrentSplit =  (int)millisSinceStartOfSplit;
                               
            WorkoutEvent theEvent = new WorkoutEvent();
            theEvent.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
            WorkoutManager.getInstance(context).processEvent(theEvent);

            DebugLog.i(TAG, "Appending to Workout Image: " + workout.elapsedSeconds + " elapsed");
            // Appends the current workout state to the backup file opened by startRecording.
            ActiveWorkoutBackup.appendWorkoutData(this.getWorkout());

            // Time alerts use pace from the newest snapshot, so none fire until onEndDataReceived
            // or beginRecovery has added one.
            if (workout.snapshotArray.size() > 0) {

                WSnapshot previousSnapshot = workout.snapshotArray.get(workout.snapshotArray.size() - 1);
                float paceM = previousSnapshot.getPace(workout.profile.isUnitOfMeasureStandard());

                mVoiceTrigger.voiceAlertWorkoutPassedTimeThreshold(
                        workout.elapsedSeconds,
                        (int) workout.getCaloriesForZonePreferenceValue(),
                        workout.getCurrBPMValueAsInt(),
                        workout.convertPaceToTimeInSeconds(paceM),
                        workout.getRollingCaloriesPerMinuteValue(),
                        workout.getSpeedValue(),
                        workout.getAvgSpeedValue(),
                        workout.getTotalDistanceValue(),
                        workout.isHRMUsedAndWorking(),
                        workout.isGPSUsedForSpeedAndDistance());
            }
        } else if (workout.inRecovery) {
            // 2 * 60 * 1000 = 120000 ms, so recovery ends on the first tick at least two minutes
            // after beginRecovery.
            if (System.currentTimeMillis() - workout.dateRecoveryStarted.getTime() >= 2 * 60 * 1000) {
                endRecovery();
            }
        }
        // Called on every tick whatever the state, including while paused.
        if (listener != null) {
            DebugLog.i(TAG, "about to call listener.onDataUpdate()");
            listener.onDataUpdate();
        }
        // This also runs during recovery, because beginRecovery leaves recording set.
        if (recording && !pause) {
            calcZones();
        }
    }

    // 2. Call this to calculate zones and update the display for BPM
    // Since this is dependent on both HRM values and timer values, update the display from here.
    public void calcZones() {
        calcHeartZones();
    }

    /**
     * Finds the first zone, in index order, whose inclusive range holds the truncated BPM.
     * Example: 142.7 becomes 142 and falls in 130–150. When no zone matches, one second goes to
     * other-zone time and to below or above time. A lost sensor's -1 BPM therefore counts as below
     * the zones.
     */
    public void calcHeartZones() {
        // Find the zone that we are in
        boolean foundAZone = false;
        // Truncate the BPM to an integer.
        int nBPM = (int) workout.currBPM;
        TargetHeartZoneSet zs = workout.heartZoneSet;
        TargetHeartZone inThisZone = null;
        boolean newStraddlingStatus = false;
        int numZones = zs.getNum();
        for (int i = 0; i < numZones; i++) {
            boolean inZone = false;
            TargetHeartZone hz = zs.getTargetHeartZone(i);
            int lowerBPM = workout.getZoneBPMRangeLow(hz);
            int upperBPM = workout.getZoneBPMRangeHigh(hz);
            if (nBPM >= lowerBPM && nBPM <= upperBPM) {
                inZone = true;
            }
            if (inZone) {
                // Set straddling boolean
                newStraddlingStatus = workout.isBPMStraddlingZone(hz);
                inThisZone = hz;
                foundAZone = true;
                break;
            }
        }
        if (!foundAZone) {
            //Add one to the "other" zone
            int nSecondsToAdd = 1;
            workout.timeInOtherZones += nSecondsToAdd;
            float zoneMinBPM = zs.getMinBPM();
            if (nBPM < zoneMinBPM) {
                // The BPM is compared with the set's minimum, so any BPM outside every zone but
                // not below that minimum counts as above.
                workout.timeInBelowZones += nSecondsToAdd;
            } else {// nBPM above the zones
                workout.timeInAboveZones += nSecondsToAdd;
            }

        }
        // While the BPM stays straddling after an alert, checkHeartAlarms is skipped, so currentZS
        // is not updated and no further zone-entry alerts fire. Leaving the boundary clears
        // haveAlertedOutOfZone and re-enables them.
        if (!newStraddlingStatus) {
            haveAlertedOutOfZone = false;
        }
        if (!isStraddlingZones || (!haveAlertedOutOfZone)) {
            checkHeartAlarms(inThisZone);
        }
        isStraddlingZones = newStraddlingStatus;
    }

    // Fires the voice alert when the user enters a different heart zone.
    public void checkHeartAlarms(TargetHeartZone enterZone) {
        // Announces a zone when it differs by reference from currentZS, or when it is the first
        // zone reached. Passing null clears currentZS, so coming back into the same zone after
        // leaving every zone is announced again.
        if (enterZone != null) {
            if (currentZS != null) {
                if (currentZS != enterZone) {
                    // Voice Feedback
                    haveAlertedOutOfZone =  mVoiceTrigger.voiceAlertTriggerWorkoutEnteredZone(
                            enterZone,
                            getZoneNumber(enterZone),
                            currentZS,
                            false);
                }
            } else {
                // If the user starts the workout already inside a zone, announce that zone too.
                haveAlertedOutOfZone = mVoiceTrigger.voiceAlertTriggerWorkoutEnteredZone(
                        enterZone,
                        getZoneNumber(enterZone),
                        null,
                        false);
            }
        } else {
            if (currentZS != null) {

            }
        }
        currentZS = enterZone;
    }

    /**
     * Returns the 1-based position of the last zone equal to enterZone; the third zone gives 3. It
     * falls back to 1 when nothing matches, and enterZone must not be null.
     */
    public int getZoneNumber(TargetHeartZone enterZone){
        int lastZoneNumber = 1;

        for (int i = 0; i < workout.heartZoneSet.getNum(); i++) {
            TargetHeartZone heartZone = workout.heartZoneSet.getTargetHeartZone(i);

            if (enterZone.equals(heartZone)){
                lastZoneNumber = i + 1;
            }

        }

        return lastZoneNumber;
    }

    /**
     * Takes readings when not paused, or at any time in recovery. In recovery it sums beats for
     * the recovery figures and stores a snapshot timed from recovery start. While recording it
     * updates totals, max and min, where a min of 0 means unset.
     */
    public void updateBPM(BPMItem bpmItem) {
        DebugLog.i(TAG, "paused: " + pause);
        if (!pause || workout.inRecovery) {
            workout.currBPM = bpmItem.getDataValue();
            if (workout.inRecovery) {
                DebugLog.i(TAG, "updateBPM: inRecovery");
                workout.totalRecoveryBeats += workout.currBPM;
                workout.bpmRecoveryReadCount++;

                WSnapshot recoverySnapshot = getCurrentSnapshot();
                recoverySnapshot.elapsedSeconds = (int) ((System.currentTimeMillis() - workout.dateRecoveryStarted.getTime()) / 1000);
                workout.aryRecoverySnapshots.add(recoverySnapshot);
                if (listener != null) {
                    listener.onActiveWorkoutSnapshot(recoverySnapshot);
                }
            } else if (recording) {
                workout.totalBeats += workout.currBPM;
                workout.bpmReadCount++;
                if (workout.currBPM > workout.maxBPM) {
                    workout.maxBPM = workout.currBPM;
                }
                if (workout.currBPM < workout.minBPM || workout.minBPM == 0) {
                    workout.minBPM = workout.currBPM;
                }

                mVoiceTrigger.voiceAlertTriggerWorkoutAboveMaxHeartrate(
                        workout.getCurrBPMValueAsInt());

                // Make any voice calls for calories and estimated remaining time
                int lastCals = (int) workout.getCaloriesForZonePreferenceValue();
                workout.calcCalories();
                int addedCals = ((int)workout.getCaloriesForZonePreferenceValue()) - lastCals;

                if (workout.snapshotArray.size() > 0)
                {
                    WSnapshot previousSnapshot = workout.snapshotArray.get(workout.snapshotArray.size()-1);
                    float paceM = previousSnapshot.getPace(workout.profile.isUnitOfMeasureStandard());

                    mVoiceTrigger.voiceAlertWorkoutPassedCalorieThreshold(
                            lastCals,
                            addedCals,
                            workout.getCurrBPMValueAsInt(),
                            workout.elapsedSeconds,
                            workout.convertPaceToTimeInSeconds(paceM),
                            workout.getRollingCaloriesPerMinuteValue(),
                            workout.getSpeedValue(),
                            workout.getAvgSpeedValue(),
                            workout.getTotalDistanceValue(),
                            workout.isHRMUsedAndWorking(),
                            workout.isGPSUsedForSpeedAndDistance());
                }
            }
        }
    }

    /**
     * Speed readings are ignored indoors. Run, walk and hike types use the foot-pod path, which
     * stores pace; other types store speed directly.
     */
    public void updateSensorSpeed(SpeedItem speedItem) {
        if (!workout.isLocationIndoors()) {
            if (workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
                updateFootPodSpeed(speedItem);
            } else {
                updateBikeSpeed(speedItem);
            }  
        }
    }

    /**
     * currMPH follows the sensor while not paused, but maxspeed only grows while recording.
     */
    public void updateBikeSpeed(SpeedItem speedItem) {

        if (!pause) {
            workout.currMPH = speedItem.getDataValue();
            if (recording && workout.currMPH > workout.maxspeed) {
                workout.maxspeed = workout.currMPH;
            }
        }
    }

    /**
     * For foot pods currMPH holds the converted pace, while maxspeed compares the raw sensor
     * speed. A zero speed is stored as 0 rather than being converted.
     */
    public void updateFootPodSpeed(SpeedItem speedItem) {
        if (!pause) {
            float speed = speedItem.getDataValue();
            
            if (speed == 0) {
                workout.currMPH = 0;
            } else {
                workout.currMPH = UnitsUtil.mphToMinutesPerMile(speed);
            }
            
            if (recording && speed > workout.maxspeed) {
                workout.maxspeed = speed;
            }
        }
    }

    public void updateAltitude(float altitude) {
        // -999999 marks an unavailable altitude
        if (pause || (altitude == -999999.0f)) {
            return;
        }
        // End and current altitude follow every reading while not paused. The same -999999
        // sentinel in start, max and min means no value yet, so the first altitude recorded fills
        // all three.
        workout.altitudeEnd = altitude;
        workout.altitudeCurrent = altitude;
        if (recording) {
            if (workout.altitudeStart == -999999.0f) {
                workout.altitudeStart = altitude;
            }
            if ((workout.altitudeMax == -999999.0f) || (altitude > workout.altitudeMax)) {
                workout.altitudeMax = altitude;
            }
            if ((workout.altitudeMin == -999999.0f) || (altitude < workout.altitudeMin)) {
                workout.altitudeMin = altitude;
            }
        }
    }

    /**
     * This method adds the received distance (delta) to the current workout's distance and checks for voice notification
     * for if distance reaches a threshold.
     * @param fDistance
     */
    public void updateDistance(float fDistance) {
        // Only used outdoors while recording. The distance alert receives the total before this
        // delta is added, together with the delta itself, and needs at least one snapshot first.
        if (!workout.isLocationIndoors() && recording) {

            if (workout.snapshotArray.size() > 0) {
                    mVoiceTrigger.voiceAlertWorkoutPassedDistanceThreshold(
                            workout.distance,
                            fDistance);

                    WorkoutEvent theEvent = new WorkoutEvent();
                    theEvent.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
                    WorkoutManager.getInstance(context).processEvent(theEvent);
            }

            workout.distance += fDistance;

            // Auto lap type 1: by distance
            if (WorkoutProfile.getInstance(context, workout.workoutType).autoLapType() == 1) {
                checkForNewAutoLap();
            }

            // Records the workout second at which the last distance delta was added.
            workout.elapsedSecondsForReadingInterval = workout.elapsedSeconds;
        }
    }

    /**
     * Stores cumulative totals at the lap boundary: distance in standard units, beats, BPM read
     * count, elapsed seconds and the current position. It then resets the split distance and split
     * clock, so the next lap is measured from now.
     */
    public void startNewLapWithLapType(int lapType) {
        WSplit split = new WSplit();// An object that holds all information about this lap.
        split.type = lapType;
        float totalDistanceForSplit = workout.getTotalDistanceValueInStandard();

        if (workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
            split.setTotalFootpodDistance(totalDistanceForSplit);
        }
        
        if (workout.isBike()) {
            split.setTotalBikeSensorDistance(totalDistanceForSplit);
        }   
        // GPS distance is always set, while foot-pod and bike distance are set only for matching
        // workout types, each with the same total.
        split.setTotalGPSDistance(totalDistanceForSplit);
        
        split.setTotalBeats((int) workout.totalBeats);
        split.setBpmReadCount((int) workout.bpmReadCount);
        
        int seconds = workout.elapsedSeconds;
        split.setTotalSeconds(seconds);
        if (workout.currentCoordinate != null) {
        	split.setLatitude(workout.currentCoordinate.getLatitude());
        	split.setLongitude(workout.currentCoordinate.getLongitude());
        }
        
        DebugLog.i(TAG, String.format("NEW LAP: dist: %f, sec: %d", totalDistanceForSplit, seconds));
        workout.splitsArray.add(split);

        // The end-of-workout lap gets no split alerts
        if(lapType != WSplit.SPLIT_TYPE_END){
            showAlertsForSplit(split);
        }

        workout.currentSplitDistance = 0;
        workout.startTimeCurrentSplit = new Date();
        workout.elapsedMillisCurrentSplit = 0;
    }

    /**
     * Use preferences to check alert settings and, if necessary, handle other UI notifications by
     * updating the listener.
     */
    public void showAlertsForSplit(WSplit split) {
        DebugLog.i(TAG, "showAlertsForSplit()");
        if (WorkoutProfile.getInstance(context, workout.workoutType).isLapVibrateAlertOn()) {
            // Vibrate the phone for two seconds
            SoundUtil.getInstance(context).playVibrate(2000);
        }
        if (WorkoutProfile.getInstance(context, workout.workoutType).isLapChimeAlertOn()) {
            //Play the sound for this sound theme:
            SoundUtil.getInstance(context).playInternalSound("Ping");
        }
        if (WorkoutProfile.getInstance(context, workout.workoutType).isLapPopupAlertOn()) {
            // Send message to listener so it can pop up a dialog
            listener.showLapAlertForSplitNumber(workout.splitsArray.size(), this);
        }
    }

    /**
     * Compares the current lap's distance or duration with the profile's auto-lap settings and
     * starts a lap when the threshold is reached. It returns true only when a lap was started.
     * Example: metric units, 0.7 miles converts to about 1.13 km, which is at least 1.0 km, so a
     * distance lap starts.
     */
    public boolean checkForNewAutoLap() {
        DebugLog.i(TAG, "checkForNewAutoLap()");

        float curSplitDist = workout.getCurrentLapDistanceValue();
        int curSplitDuration = workout.getCurrentLapDurationValue();

        float autoLapDistance = WorkoutProfile.getInstance(context, workout.workoutType).autoLapDistance();
        int autoLapDuration = WorkoutProfile.getInstance(context, workout.workoutType).autoLapDuration();

        if (!workout.profile.isUnitOfMeasureStandard()) {
            // If the workout was in kilometers, convert the current split to kilometers
        	curSplitDist = UnitsUtil.milesToKilometers(curSplitDist);
        }

        DebugLog.i(TAG, "AutoLap curr split distance: " + curSplitDist + "  and " + "AutoLap curr split duration: " + curSplitDuration);
        DebugLog.i(TAG, "AutoLapDistance: " + autoLapDistance + "  and   " + "AutoLapDuration: " + autoLapDuration);

        if (WorkoutProfile.getInstance(context, workout.workoutType).autoLapType() == 1) {
            if (curSplitDist >= autoLapDistance) {
                DebugLog.i(TAG, "Crossed auto-threshold distance.");
                startNewLapWithLapType(WSplit.SPLIT_TYPE_AUTODISTANCE);
                return true;
            }

            // at this point, we know we have not reached auto-lap.
            return false;
        } else if (WorkoutProfile.getInstance(context, workout.workoutType).autoLapType() == 2) {
            if (curSplitDuration >= autoLapDuration) {
                DebugLog.i(TAG, "Crossed auto-threshold duration.");
                startNewLapWithLapType(WSplit.SPLIT_TYPE_AUTOTIME);
                return true;
            }

            // at this point, we know we have not reached auto-lap.
            return false;                
        }
        return false;
    }

    /**
     * Returns true only for an accepted positive reading. After the trial expires, every item is
     * ignored. A positive value clears the drop state and is applied. A non-positive value counts
     * as a miss, is replayed at 3 and 6 misses, and from 9 misses sets currBPM to -1 and reports
     * the drop once.
     */
    public boolean checkBPMSensor(BPMItem bpmItem) {
        if (bpmItem != null) {
            if(hasHeartRateTrialExpirationEnded){
                DebugLog.i(TAG, "User's heart rate trial period has ended! Not collecting heart rate.") ;
            }else{
                ActiveSensor sensor = bpmItem.getSensor();
                // Fires once: the sensor is marked dropped and hasHeartRateTrialExpirationEnded
                // stops all later heart-rate handling.
                if (shouldCheckActivityHeartRateTrialExpiration && !hasHeartRateTrialExpirationEnded && this.workout.getElapsedSeconds() >= HEART_RATE_SENSOR_TRIAL_EXPIRATION_SECONDS) {
                    DebugLog.i(TAG, "Heart rate trial has reached 5 minutes. Setting sensor connection dropped!") ;
                    Toast.makeText(context, "Heart Rate Trial has reached 5 minutes. Please upgrade to have permanent access to heart rate.", Toast.LENGTH_LONG).show();
                    mVoiceTrigger.voiceAlertTriggerHeartRateTrialEnded();
                    sensor.setConnectionDropped(true);

                    hasHeartRateTrialExpirationEnded = true;
                }else if (bpmItem.getDataValue() > 0) {

                    // A reconnection is reported only when the sensor was dropped and a valid
                    // reading had arrived before, so the first reading of a workout does not
                    // count.
                    if ((listener != null) && (sensor.hasConnectionDropped()) &&
                            BPMWasRecvd) {
                        listener.reestablishedConnectionDuringWorkout();
                        mVoiceTrigger.voiceAlertTriggerSensorReconnected();
                    }
                    BPMRecvd = true;
                    sensor.setConnectionDropped(false);

                    // Replace implausible bpm readings above 240 with the last known value
                    if (bpmItem.getDataValue() > 240) {
                        // Example: a reading of 250 with a last value of 150 becomes 150; with no
                        // last item it becomes 240.
                        float dv = (lastBPMItem != null) ? lastBPMItem.getDataValue() : 240;
                        bpmItem.setDataValue(dv);
                    }

                    // remember last bpm
                    updateBPM(bpmItem);
                    lastBPMItem = bpmItem;
                    BPMMissed = 0;
                    BPMWasRecvd = true;
                    return true;
                } else {
                    BPMMissed++;
                    // With no good reading yet, the first bad item is kept, so the later replays
                    // use its value.
                    if (lastBPMItem == null) {
                        lastBPMItem = bpmItem;
                    }
                    // Replays go through updateBPM, so while recording the replayed value is added
                    // to the totals again.
                    if (BPMMissed == SENSOR_MISSED_FIRST) {//Missed first sensor packet
                        DebugLog.i(TAG, "checkBPMSensor, SENSOR_MISSED_FIRST, using last bpm item");
                        updateBPM(lastBPMItem);
                    } else if (BPMMissed == SENSOR_MISSED_SECOND) {//Missed second sensor packet
                        DebugLog.i(TAG, "checkBPMSensor, SENSOR_MISSED_SECOND, using last bpm item");
                        updateBPM(lastBPMItem);
                    } else if (BPMMissed >= SENSOR_MISSED_THIRD) {
                        DebugLog.i(TAG, "checkBPMSensor, SENSOR_MISSED_THIRD, setting curr bpm to -1");
                        workout.currBPM = -1;
                        if (listener != null) {
                            // The listener call, the reconnect request and the voice alert happen
                            // only on the first tick of a drop; later misses just keep currBPM at
                            // -1.
                            if (!sensor.hasConnectionDropped()) {
                                listener.lostConnectionDuringWorkout(sensor);
                                sensorService.reconnectLostSensor(sensor);
                                mVoiceTrigger.voiceAlertTriggerSensorDisconnected();
                            }
                        }
                        sensor.setConnectionDropped(true);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only for a positive speed. Zero sets currMPH to 0 without counting a miss.
     * Other values count as misses only once a good item exists: the last item is replayed at 3
     * misses, the sensor is marked dropped after that, the item is replayed again at 6, and
     * currMPH becomes -1 from 9.
     */
    public boolean checkSpeedSensor(SpeedItem speedItem) {
        
        if ((speedItem != null) && (speedItem.getDataValue() > 0)) {
            speedRecvd = true;
            ActiveSensor sensor = speedItem.getSensor();
            sensor.setConnectionDropped(false);
            DebugLog.i(TAG, String.format("checkSpeedSensor, speed is %f", speedItem.getDataValue()));
            updateSensorSpeed(speedItem);
            lastSpeedItem = speedItem;
            speedMissed = 0;
            speedWasRecvd = true;
            return true;
        }
        if (speedItem != null) {
            ActiveSensor sensor = speedItem.getSensor();
            // Reached only for non-positive values; positive values indoors were already passed to
            // updateSensorSpeed, which ignores them indoors.
            if (workout.isLocationIndoors()) {
                // Speed data is ignored indoors
                return false;
            }
            if ((speedItem != null) && speedItem.getDataValue() == 0) {
                DebugLog.i(TAG, "checkSpeedSensor, speed item is zero");
                workout.currMPH = 0;
                speedMissed = 0;
                speedRecvd = true;
                sensor.setConnectionDropped(false);
            } else if (lastSpeedItem != null) {
                speedMissed++;
                if (speedMissed == SENSOR_MISSED_FIRST) {//Missed first sensor packet
                    DebugLog.i(TAG, "checkSpeedSensor, SENSOR_MISSED_FIRST, using last speed item");
                    updateSensorSpeed(lastSpeedItem);
                } else {
                    sensor.setConnectionDropped(true);
                    if (speedMissed == SENSOR_MISSED_SECOND) {// Missed second sensor packet
                        DebugLog.i(TAG, "checkSpeedSensor, SENSOR_MISSED_SECOND, using last speed item");
                        updateSensorSpeed(lastSpeedItem);
                    } else if (speedMissed >= SENSOR_MISSED_THIRD) {
                        DebugLog.i(TAG, "checkSpeedSensor, SENSOR_MISSED_THIRD, setting currMPH to -1");
                        workout.currMPH = -1;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts an item that has a positive distance delta or a valid coordinate. Once indoors with
     * a known coordinate, further items only refresh the drop state. Otherwise it adds distance,
     * stores the coordinate and updates altitude. A zero-distance item with no valid fix counts as
     * received; any other value counts as a miss.
     */
    public boolean checkLocationAndSensor (LocationItem locationItem) {
        if (locationItem != null && (locationItem.getDataValue() > 0 || locationItem.isValidCoordinate())) {
            ActiveSensor sensor = locationItem.getSensor();
            sensor.setConnectionDropped(false);
            distanceRecvd = true;
            
            if (workout.isLocationIndoors() && workout.currentCoordinate != null) {
                // we are running/biking indoors, we ignore the data left in the queue in the location manager from having gone through the gate.
                return true;
            }

            if (locationItem.isDistanceActive()) {
                float fDistance = locationItem.getDataValue();
                DebugLog.d(TAG, "Adding Distance from GPS: " + fDistance);
                updateDistance(fDistance);
            }
            // Must be set before the altitude fallback below, which reads the new coordinate.
            workout.currentCoordinate = locationItem.getCurrentCoordinate();

            float altitude = locationItem.altitudeInFeetAboveSeaLevel;
            float altitude2 = UnitsUtil.metersToFeet((float) workout.currentCoordinate.getAltitude());
            
            // A NaN window-averaged altitude falls back to the coordinate's altitude, converted
            // from meters to feet.
            if (Float.isNaN(altitude)) {
                altitude = altitude2;
            }
            
            updateAltitude(altitude);

            DebugLog.i(TAG, "Elevation averaged over window: " + altitude);
            DebugLog.i(TAG, "Elevation from coordinate: " + altitude2);
            distanceMissed = 0;
            distanceWasRecvd = true;
            return true;
        }
        
        if (locationItem != null) {
            float fDistance = locationItem.getDataValue();
            if (fDistance == 0) {//If we were at a dead stop, then we will not report valid location and our distance delta will be zero.
                distanceRecvd = true;
            } else {
                distanceMissed++;
            }
        }
        return false;
    }

    /**
     * Looks only at speedMissed: 4 or more misses is enough to make onEndDataReceived raise the
     * GPS accuracy filter.
     */
    public boolean haveMissedMaximumGPSPackets() {
        boolean bRC = false;
        if ((speedMissed >= SENSOR_MISSED_GPS)) {
            DebugLog.i(TAG, "haveMissedMaximumGPSPackets: missed max bikespeed packets and we use GPS sensor for bike speed");
            bRC = true;
        }
        DebugLog.i(TAG, "haveMissedMaximumGPSPackets: " + bRC);
        return bRC;
    }

    public void raiseGPSAccuracyFilter() {
        sensorService.raiseGPSAccuracyFilter();
    }


    public void setGPSAccuracyFilter(int meters) {
        sensorService.setGPSAccuracyFilter(meters);
    }


    public void setGPSSmoothingWindow(int seconds) {
    }

    public void setWorkoutStarted() {
        VoiceFeedback.getInstance(context).cancelAll();
        
        mVoiceTrigger.voiceAlertTriggerWorkoutStarted(false);
    }

    /**
     * timer is non-null from startWorkoutWithListener until stopWorkout or cancelWorkout sets it
     * to null.
     */
    public boolean isActive() {
        return (timer != null);
    }

    /**
     * Callbacks from the session to its owner. They are only made while a listener is set, which
     * is from startWorkoutWithListener until stop or cancel.
     */
    public interface ActiveWorkoutListener {
        public abstract void sensorConfigurationComplete();

        public abstract void onActiveWorkoutSnapshot(WSnapshot snapshot);

        public abstract void onDataUpdate();

        public abstract void onSpeedZero();

        public abstract void onSpeedResume();

        public abstract void onBeginRecovery();

        public abstract void onEndRecovery();

        public abstract void troubleshootSensors(SensorTroubleshooter error);

        public abstract void lostConnectionDuringWorkout(ActiveSensor sensor);

        public abstract void reestablishedConnectionDuringWorkout();

        public abstract void sensorsNeverConnectedForWorkout();

        public abstract void showLapAlertForSplitNumber(int split, ActiveWorkout activeWorkout);
    }

    public void initWorkoutStart() {
        workout.initWorkoutStart();
    }

    public void initVoiceTrigger(){
        mVoiceTrigger = new VoiceTrigger(context, this);
    }

    public VoiceTrigger getVoiceTrigger(){
        return mVoiceTrigger;
    }

    public void voiceTriggerSettingsChanged(){
        mVoiceTrigger.voiceSettingChanged(); 
    }

    public boolean isQuickStart(){
        return this.isQuickStart ;
    }

    /**
     * True whenever a GPS sensor is configured, even alongside other sensors.
     */
    public boolean isGPSOnlyWorkout(){
        if (activeSensors.getGPSSensor() != null) {
            return true;
        }
        return false;
    }

    public boolean isHeartSensorUsedInWorkout() {
        if(activeSensors.getHeartSensor() != null){
            return true ;
        }
        return false;
    }


    // Internal helpers
    public void recordAndAddSnapshot() {
        WSnapshot snap = getCurrentSnapshot();
        if (listener != null) {
            listener.onActiveWorkoutSnapshot(snap);
        }
        addSnapshot(snap);
    }

    public void addSnapshot(WSnapshot snapshot) {
        workout.snapshotArray.add(snapshot);
    }

    // Create a snapshot with our current values and the current timestamp
    public WSnapshot getCurrentSnapshot() {
        // -91 and -181 lie outside the valid latitude and longitude ranges, so they mark a
        // snapshot taken without a position.
        double lat = -91;
        double lon = -181;
        Location currLoc = workout.getCurrentCoordinate();
        if (currLoc != null) {
            lat = currLoc.getLatitude();
            lon = currLoc.getLongitude();
        }
        return new WSnapshot(workout.currBPM, workout.distance, workout.currMPH, workout.calories,
                lat, lon, workout.elapsedSeconds, workout.altitudeCurrent);
    }

    public Workout getWorkout() {
        return workout;
    }

    public boolean isRecording() {
        return recording;
    }


//    SENSOR SERVICE METHODS
    public void onBeginDataReceived() {
        //Initialize any counters, etc.
        DebugLog.i(TAG, "onBeginDataReceive() called");
        BPMRecvd = false;
        distanceRecvd = false;
    }

    public void onDataReceived(DeviceItem item) {
        DebugLog.i(TAG, "onDataReceived() called");
        // In recovery only heart-rate items are handled; location and speed items are dropped.
        if (!workout.inRecovery || (item instanceof BPMItem)) {
            if (item instanceof BPMItem) {
                checkBPMSensor((BPMItem) item);
            } else if (item instanceof LocationItem) {
                checkLocationAndSensor((LocationItem) item);
            } else if (item instanceof SpeedItem) {
                checkSpeedSensor((SpeedItem) item);
            }
        }
    }
    
    public void onEndDataReceived() {
        DebugLog.i(TAG, "onEndDataReceived() called");
        // At most one snapshot is recorded per batch, and only while recording and neither paused
        // nor in recovery. The GPS miss check runs whenever the session is not paused or in
        // recovery.
        if (!workout.inRecovery && !isWorkoutPaused()) {
            if (this.recording) {
                recordAndAddSnapshot();
            }
            if (haveMissedMaximumGPSPackets()) {
                DebugLog.i(TAG, "max GPS packets missed, raising accuracy filter and resetting missedpacketcounters");
                raiseGPSAccuracyFilter();
                resetMissedPacketCounters();
            }
        }
    }

    public void sensorConfigurationComplete() {
        DebugLog.i(TAG, "ActiveWorkout calling sensor config complete");
        if (listener != null) {
            listener.sensorConfigurationComplete();
        }
    }

    //SENSOR CONNECTIVITY FAILURE TROUBLE SHOOTING METHODS
    public void troubleshootSensors(SensorTroubleshooter error) {
        if (listener != null) {
            listener.troubleshootSensors(error);
        }
        problemSensors = new ArrayList<ActiveSensor>();
        for (ActiveSensor sensor : activeSensors.getActiveSensors()) {
            // Sensor type 1: heart rate monitor
            if (error.isBPMError() && sensor.getType() == 1) {
                problemSensors.add(sensor);
            }
            // Sensor type 7: GPS
            if (error.isLocationError() && sensor.getType() == 7) {
                problemSensors.add(sensor);
            }
        }
    }

    public ArrayList<ActiveSensor> getActiveSensors() {
        return activeSensors.getActiveSensors();
    }

    public int retrySensors() {
        return sensorService.retrySensors(problemSensors);
    }

    /**
     * The sensor list is built only once per session. Every sensor is then marked dropped, so a
     * later valid reading clears the state and a first heart-rate reading does not report a
     * reconnection.
     */
    public void buildActiveSensorsForWorkout() {
        if (activeSensors == null) {
            activeSensors = new ActiveSensors(context, workout.workoutType);
            activeSensors.build();
        }
        activeSensors.setAllSensorsToDropped();
    }
}
