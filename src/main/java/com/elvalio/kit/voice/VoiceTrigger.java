/*
 * Turns workout events and threshold crossings into spoken announcements, each built as a
 * VoiceMessage of named clips between begin and end and then played. The constructor takes the
 * workout and its type from the ActiveWorkout and calls initVoiceAlerts. That call loads the
 * WorkoutProfile for the type into a static field shared by every instance and selects the voice.
 * Every gate method reads that field, so it must be loaded before any alert runs. The
 * PassedThreshold methods decide whether a distance, time or calorie mark was just crossed and
 * hand off to the matching Trigger method, which rechecks the gates and adds one clip group per
 * enabled profile switch.
 */
package com.elvalio.kit.voice;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.MathUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.util.VoiceUtil;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.util.Date;
import java.util.Locale;

/**
 * Per-instance state throttles repeated announcements: the sensor-alert timestamp, the countdown
 * flag and the above-max flag. The voice preferences are static and belong to no single instance.
 */
public class VoiceTrigger {

	private static final String TAG = "VoiceTrigger";
	Context context;
	/**
	 * Null until the first disconnect alert plays. After that it holds the time of the last
	 * disconnect alert that actually played, not of the last call.
	 */
	Date lastSensorDisconnectedVoiceAlertDate;
	/**
	 * Static, so a reload in one instance changes what every other instance reads. It is null only
	 * between voiceSettingChanged's reset and the reload that follows it.
	 */
	private static WorkoutProfile mVoiceAlertPrefs;
	ActiveWorkout activeWorkout;
	WorkoutPresenter workout;
	WorkoutTypeDef mWorkoutType;
	
	/**
	 * Set at the end of initVoiceAlerts, which the constructor calls, so it is true once
	 * construction completes. Both isVoiceAlertsEnabled and shouldAllowSensorAlert require it.
	 */
	boolean isVoiceFeedbackInitialized;

	/**
	 * Keeps startVoiceCountDownFrom from speaking more than once. Only stopVoiceCountDown clears
	 * it.
	 */
	boolean hasCountdownStarted;
	
	boolean shouldTriggerDistance;
	boolean shouldTriggerElapsedTime;
	
	/**
	 * Latched true when the above-max warning plays and cleared by the first reading at or below
	 * the maximum, so each excursion is warned once.
	 */
	boolean mAboveMaxHeartRate = false;
	/**
	 * When true, every shouldDo and shouldTrigger gate returns false. The recovery announcement
	 * methods do not read it.
	 */
	boolean mInRecovery = false;
	
	public VoiceTrigger(Context context, ActiveWorkout activeWorkout){
		//keep a reference of application context since this is a long lived object. context is not released if 
		//Activity goes away due to screen rotation
		this.context = context.getApplicationContext();
		this.activeWorkout = activeWorkout;
		// Every later announcement reads live stats through this presenter. mWorkoutType picks
		// which WorkoutProfile is loaded and which stat groups are spoken.
		this.workout = activeWorkout.getWorkout();
		this.mWorkoutType = workout.getWorkoutTypeDef();
		
		// Must come after the assignments above, because it reads context and mWorkoutType.
		this.initVoiceAlerts();
	}
	
	/**
	 * Discards the shared preferences and reloads them for this instance's workout type, then
	 * reselects the voice, so later alerts see the changed switches.
	 */
	public void voiceSettingChanged(){
		if(VoiceTrigger.mVoiceAlertPrefs != null){
			VoiceTrigger.mVoiceAlertPrefs = null;
		}
		this.initVoiceAlerts();
	}

	public void initVoiceAlerts(){
		VoiceTrigger.mVoiceAlertPrefs = WorkoutProfile.getInstance(context, mWorkoutType.getWorkoutType());
		String strVoiceGender = mVoiceAlertPrefs.getVoiceType().toLowerCase(Locale.US);
		VoiceFeedback vf = VoiceFeedback.getInstance(context);
		vf.selectVoice(strVoiceGender);
		
		this.isVoiceFeedbackInitialized = true;
	}


	/**
	 * Unlike isVoiceAlertsEnabled, this ignores the routine's suppress flag. Disconnect and
	 * reconnect alerts therefore still play in routines that silence standard alerts.
	 */
	boolean shouldAllowSensorAlert(){
		return VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn() && this.isVoiceFeedbackInitialized;
	}
	
	public boolean isVoiceAlertsEnabled(){
		// A null routine counts as not suppressing. The result is true only when no routine
		// suppresses, the master switch is on and initialization has run.
		return !(workout.getRoutineDef() != null && workout.getRoutineDef().getShouldSuppressStandardVoiceAlerts()) && VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn() && this.isVoiceFeedbackInitialized;
	}

	/**
	 * Both arguments are in miles. fCurrentTotalDistance is the total before this update and
	 * fNewDistance is the amount being added.
	 */
	public void voiceAlertWorkoutPassedDistanceThreshold(float fCurrentTotalDistance, float fNewDistance){
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		//elvalio logic is that units of measurement setting in Profile will determine how the application displays distance values
		//but the values themselves are always stored in miles
		//voice trigger logic compares these stored miles values to these values stored in the preferences as fractions
		boolean isUnitOfMeasureStandard = Profile.getInstance(context).isUnitOfMeasureStandard();
		if(shouldPlay){
			float fDistanceThreshold = VoiceTrigger.mVoiceAlertPrefs.getDistanceTriggerFraction();
		    if(fDistanceThreshold > 0){			
				// Both operands are converted so that the sum and the rounding happen in
				// kilometres when the metric setting is active, which matches the units of the
				// trigger fraction.
				if(!isUnitOfMeasureStandard){
					fCurrentTotalDistance = UnitsUtil.milesToKilometers(fCurrentTotalDistance);
					fNewDistance = UnitsUtil.milesToKilometers(fNewDistance);
				}
				float fNewTotalDistance = fCurrentTotalDistance + fNewDistance;
				// Example with standard units and a 0.5 trigger: current 0.98 plus new 0.04 gives
				// 1.02. If this rounds down to 1.0, then 0.98 <= 1.0 and the 1.0 mark is
				// announced. A later update from 1.02 gives the same mark, but 1.02 > 1.0, so
				// nothing repeats.
				float fLastDistanceThresholdCrossed = MathUtil.roundDownToNearest(fNewTotalDistance, fDistanceThreshold);
				// The current > 0 test keeps the very first update from announcing the 0 mark,
				// since 0 <= 0 would otherwise pass.
				if (fCurrentTotalDistance > 0 && fCurrentTotalDistance <= fLastDistanceThresholdCrossed ) {
					//crossed a distance threshold, announce it
					this.voiceAlertTriggerWorkoutDistance(fLastDistanceThresholdCrossed, false);
				}
			}
		}
	}
	
	/**
	 * Only the elapsed time is used to decide. A mark is announced only when this is called with
	 * that exact second.
	 */
	public void voiceAlertWorkoutPassedTimeThreshold(int nElapsedTimeInSeconds, int nCaloriesBurned, int nBPM, int paceInSeconds, float calsPerMinute, float fSpeed, float fAvgSpeed, float fDistance, boolean isHRMUsedAndWorking, boolean isGPSUsedForSpeedAndDistance){
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			int nTimeTrigger = VoiceTrigger.mVoiceAlertPrefs.getTimeTriggerInSeconds();
			// Excluding second 0 matters because 0 is a multiple of every trigger.
			if(nTimeTrigger > 0 && nElapsedTimeInSeconds > 0){
				int nNewTotalElapsedTimeInSeconds = nElapsedTimeInSeconds;
				// Example: trigger 300 and elapsed 600 gives 600 % 300 == 0, so the 600-second
				// mark is spoken; 601 gives a remainder of 1 and stays silent.
				if(nNewTotalElapsedTimeInSeconds % nTimeTrigger == 0){
					this.voiceAlertTriggerWorkoutElapsedTime(nNewTotalElapsedTimeInSeconds, false);
				}
			}
		}
	}
	
	public void voiceAlertWorkoutPassedCalorieThreshold(int nCaloriesCurrent, int nCaloriesToAdd, int nBPM, int elapsedTimeInSeconds, int paceInSeconds, float cpm, float fSpeed, float fAvgSpeed, float fDistance, boolean isHRMUsedAndWorking, boolean isGPSUsedForSpeedAndDistance){
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			int nCalorieTrigger = VoiceTrigger.mVoiceAlertPrefs.getCalorieTrigger();
			if(nCalorieTrigger > 0){
				// Example: trigger 100, current 99, add 1 gives 100. The crossed mark is 100, and
				// 99 < 100, so 100 is announced.
				int nNewCalorieTotal = nCaloriesCurrent + nCaloriesToAdd;
				float fLastCalorieThresholdCrossed = MathUtil.roundDownToNearest(nNewCalorieTotal, nCalorieTrigger);
				// The strict comparison keeps a total that sits exactly on a mark from
				// re-announcing it. Current 100 plus 5 gives 105, the mark is 100, and 100 < 100
				// is false.
				if(nCaloriesCurrent < (int)fLastCalorieThresholdCrossed){
					this.voiceAlertTriggerWorkoutCaloriesBurned((int)fLastCalorieThresholdCrossed, nBPM, elapsedTimeInSeconds, paceInSeconds, cpm, fSpeed, fAvgSpeed, fDistance, isHRMUsedAndWorking, isGPSUsedForSpeedAndDistance);										 
				}
			}
		}
		
	}
	

	/**
	 * With ignorePrefsTest the clips play whatever the settings and the female voice is forced on
	 * the shared VoiceFeedback. This method does not switch it back; initVoiceAlerts reapplies the
	 * profile's voice.
	 */
	public void voiceAlertTriggerRecoveryStarted(boolean ignorePrefsTest){
		if(ignorePrefsTest || this.isVoiceAlertsEnabled()){
			if (ignorePrefsTest) {
				VoiceFeedback.getInstance(context).selectVoice("female");
			}

			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("Recovery");
			vm.addClipComponent("Started");
			vm.end();
			vm.play();
		}
	}

	public void voiceAlertTriggerRecoveryComplete(int nTotalElapsedTimeInSeconds, boolean ignorePrefsTest){
		if(ignorePrefsTest || this.isVoiceAlertsEnabled()){
			if (ignorePrefsTest) {
				VoiceFeedback.getInstance(context).selectVoice("female");
			}

			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("Recovery");
			vm.addClipComponent("Complete");
			vm.end();
			vm.play();

			// The chained congratulation has its own isVoiceAlertsEnabled check. With
			// ignorePrefsTest and alerts disabled, only the Recovery Complete clips play.
			this.voiceAlertTriggerCongratulateOnEndWorkout(nTotalElapsedTimeInSeconds);
		}
	}
	
	public void voiceAlertTriggerBatteryLevel (){
		if(this.isVoiceAlertsEnabled()){

			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("BatteryLevelLow");
			vm.end();
			vm.play();
		}	
	}
		
	/**
	 * Disconnect alerts are rate-limited through lastSensorDisconnectedVoiceAlertDate. Reconnect
	 * alerts are not.
	 */
	public void voiceAlertTriggerSensorDisconnected(){
		if(this.shouldAllowSensorAlert()){
			boolean shouldPlay = false;
			if(this.lastSensorDisconnectedVoiceAlertDate == null){
				DebugLog.i(TAG, "voiceAlertSensorDisconnected: last alert null");
				this.lastSensorDisconnectedVoiceAlertDate = new Date();
				shouldPlay = true;
			}
			else{
				Date now = new Date();
				// Strictly greater than 15 (seconds, per the log text). A repeat at exactly 15 is
				// suppressed and does not refresh the stored time.
				if(DateUtil.timeIntervalSinceDate(now, this.lastSensorDisconnectedVoiceAlertDate) > 15 ){
					DebugLog.i(TAG, "voiceAlertSensorDisconnected: last alert older than 15 seconds ago. starting new alert");
					this.lastSensorDisconnectedVoiceAlertDate = new Date();
					shouldPlay = true;
				}
			}
			
			if(shouldPlay){
				VoiceMessage vm = new VoiceMessage(context);
				vm.begin();
				vm.addClipComponent("SensorDisconnected");
				vm.end();
				vm.play();
			}
		}	
	}
	
	public void voiceAlertTriggerSensorReconnected(){
		if(this.shouldAllowSensorAlert()){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("SensorReconnected");
			vm.end();
			vm.play();
		}
	}

	/**
	 * This method has no gate, so it plays even with the master switch off or standard alerts
	 * suppressed.
	 */
	public void voiceAlertTriggerHeartRateTrialEnded(){
	
		VoiceMessage vm = new VoiceMessage(context);
		vm.begin();
		vm.addClipComponent("SensorDisconnected");
		vm.addClipComponent("Heartrate");
		vm.addClipComponent("Paused");
		vm.end();
		vm.play();
		
	}

	public void voiceAlertTriggerCongratulateOnEndWorkout(int nElapsedSeconds){
		if(this.isVoiceAlertsEnabled()){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			String[] praise = { "GoodJob", "Wohoo", "YouDidIt", "Congratulations", "Kudos", "YouRock" };
			int index1, index2;
		 	// Scaling by 100 and taking the remainder by 6 gives a value in [0, 6). For example,
		 	// 0.4237 gives 42.37 % 6 = 0.37, which truncates to index 0, GoodJob.
		 	index1 = (int) (Math.random() * 100 % 6);
			index2 = (int) (Math.random() * 100 % 6);
			while (index2 == index1) {
				index2 = (int) ((Math.random() * 100) % 6);
			}

			// For 900 seconds or less, no clip is added before end and play.
			if ((nElapsedSeconds) > 60 * 15) { //only praise workouts longer than 15 minutes
			    vm.addClipComponent(praise[index1]);
			}
			vm.end();
		 	vm.play();
		}
	}
	
	public void voiceAlertTriggerWorkoutStarted(boolean isTrial){

		// isTrial bypasses every preference check.
		if(this.isVoiceAlertsEnabled() || isTrial){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("WorkoutStarted");
			vm.end();
			vm.play();
		}
	}
	
	public void voiceAlertTriggerWorkoutComplete(int totalElapsedTimeInSeconds, boolean isTrial){
		if(this.isVoiceAlertsEnabled() || isTrial){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("WorkoutComplete");
			vm.end();
			vm.play();
	
			this.voiceAlertTriggerCongratulateOnEndWorkout(totalElapsedTimeInSeconds);			
		}
	}

	public void voiceAlertTriggerWorkoutPaused(){

		if(this.isVoiceAlertsEnabled()){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("Workout");
			vm.addClipComponent("Paused");
			vm.end();
			vm.play();
		}
	}
	
	public void voiceAlertTriggerWorkoutResumed(){

		if(this.isVoiceAlertsEnabled()){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			vm.addClipComponent("Workout");
			vm.addClipComponent("Resumed");
			vm.end();
			vm.play();
		}
	}
	
	public void voiceAlertTriggerWorkoutDistance(float fDistance, boolean isTrial){

		// Because && binds tighter than ||, isTrial alone is enough. Otherwise alerts must be
		// enabled, the distance trigger must be set and the type must be neither 4 nor 1.
		if(isTrial || this.isVoiceAlertsEnabled() && this.shouldTriggerDistance() && mWorkoutType.getWorkoutType() != 4 && mWorkoutType.getWorkoutType() != 1){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			// Each stat group below has its own switch, so any subset of them can be spoken.
			if(this.shouldDoVoiceAlertDistance()){
				  VoiceUtil.voiceAlertAddDistanceComponentToMessage(context, vm, fDistance);					
		    }
			
		    
		    // Calorie and heart-rate clips are added only when the workout uses the heart sensor.
		    boolean isHRMUsedAndWorking = this.activeWorkout.isHeartSensorUsedInWorkout();			    
			if(isHRMUsedAndWorking){
				if(this.shouldDoVoiceAlertCalories()){
					// The cast truncates, so 249.9 calories is spoken as 249.
					int nCalories = (int)this.workout.getCaloriesForZonePreferenceValue();
					VoiceUtil.voiceAlertAddCaloriesComponentToMessage(vm, nCalories, isHRMUsedAndWorking);
				}
				if(this.shouldDoVoiceAlertCurrentBPM()){
					int nBPM = this.workout.getCurrBPMValueAsInt();
					if(nBPM > 0){
						VoiceUtil.voiceAlertAddHeartrateComponentToMessage(vm, nBPM, isHRMUsedAndWorking);
					}
				}
			}
			
			if(this.shouldDoVoiceAlertTime()){
				// Here the Time label comes before the value. In the elapsed-time alert the value
				// is spoken without the label.
				vm.addClipComponent("Time");
				int nNumSeconds = this.workout.getElapsedSeconds();
				VoiceUtil.voiceAlertAddTimeComponentToMessage(vm, nNumSeconds, false, false);
			}
			
			// The branches are exclusive: a type matching run/walk/hike gets pace and never speed
			// in this alert.
			if(mWorkoutType.isWorkoutTypeDefinitionRunWalkHike()){
				if(this.shouldDoVoiceAlertPace()){
					//add current pace, then avg pace
					float fSpeed = this.workout.getSpeedValue();
					int nTime = this.workout.convertPaceToTimeInSeconds(fSpeed);
					boolean isUnitOfMeasureStandard = Profile.getInstance(context).isUnitOfMeasureStandard();
					// A pace that converts to 0 seconds or less is skipped. Current and average
					// are checked separately, so either one can be spoken alone.
					if(nTime > 0){
						VoiceUtil.voiceAlertAddCurrentPaceComponentToMessage(vm, nTime, fSpeed, isUnitOfMeasureStandard);
					}
					fSpeed = this.workout.getAvgSpeedValue();
					nTime = this.workout.convertPaceToTimeInSeconds(fSpeed);
					if(nTime > 0){
						VoiceUtil.voiceAlertAddAvgPaceComponentToMessage(vm, nTime, fSpeed, isUnitOfMeasureStandard);
					}
				}
			}
			else if(mWorkoutType.isWorkoutTypeDefinitionSpeedAndDistanceTrackable()){
				//workout uses either gps or bike cadence and so we can track speed
				if(this.shouldDoVoiceAlertSpeed()){
					float fSpeed = this.workout.getSpeedValue();
					VoiceUtil.voiceAlertAddCurrentSpeedComponentToMessage(vm, fSpeed);
					fSpeed = this.workout.getAvgSpeedValue();
					VoiceUtil.voiceAlertAddAvgSpeedComponentToMessage(vm, fSpeed);
				}
			}
					
			vm.end();
			vm.play();
		}
	}
	
	public void voiceAlertTriggerWorkoutElapsedTime(int numSeconds, boolean isTrial){

		// Unlike the distance alert, this one has no workout-type exclusion.
		if ( (this.isVoiceAlertsEnabled() && this.shouldTriggerElapsedTime()) || isTrial){
			
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			
			if(this.shouldDoVoiceAlertTime()){
				VoiceUtil.voiceAlertAddTimeComponentToMessage(vm, numSeconds, false, false);
			}
	
			boolean isHRMUsedAndWorking = this.activeWorkout.isHeartSensorUsedInWorkout();
			
			if(isHRMUsedAndWorking){
				if(this.shouldDoVoiceAlertCalories()){
					int nCalories = (int)this.workout.getCaloriesForZonePreferenceValue();
					int nBPM = this.workout.getCurrBPMValueAsInt();
					//no calories per minute before the first full minute
					int nMinutes = this.workout.getElapsedSeconds() / 60;
					// Example: 250 calories at 600 elapsed seconds gives 10 minutes and 25 per
					// minute. At 45 seconds the minutes are 0, so 0 is used instead of dividing by
					// zero.
					int nCPM = nMinutes > 0 ? nCalories / nMinutes : 0;
					// The announced time is the numSeconds argument, while the per-minute figure
					// uses the presenter's own elapsed seconds.
					VoiceUtil.voiceAlertAddFullHeartStatsComponentToMessage(vm, nCalories, numSeconds, nBPM, nCPM, false, false, isHRMUsedAndWorking);
				}
				if(this.shouldDoVoiceAlertCurrentBPM()){
					int nBPM = this.workout.getCurrBPMValueAsInt();
					if(nBPM > 0){
						VoiceUtil.voiceAlertAddHeartrateComponentToMessage(vm, nBPM, isHRMUsedAndWorking);
					}
				}
			}
			
			if(mWorkoutType.isWorkoutTypeDefinitionRunWalkHike()){
				if(this.shouldDoVoiceAlertDistance()){
					float fDistance = this.workout.getTotalDistanceValue();
					VoiceUtil.voiceAlertAddDistanceComponentToMessage(context, vm, fDistance);
				}
				if(this.shouldDoVoiceAlertPace()){
					//add current pace, then avg pace
					float fSpeed = this.workout.getSpeedValue();
					int nTime = this.workout.convertPaceToTimeInSeconds(fSpeed);
					boolean isUnitOfMeasureStandard = Profile.getInstance(context).isUnitOfMeasureStandard();
					if(nTime > 0){
						VoiceUtil.voiceAlertAddCurrentPaceComponentToMessage(vm, nTime, fSpeed, isUnitOfMeasureStandard);
					}
					fSpeed = this.workout.getAvgSpeedValue();
					nTime = this.workout.convertPaceToTimeInSeconds(fSpeed);
					if(nTime > 0){
						VoiceUtil.voiceAlertAddAvgPaceComponentToMessage(vm, nTime, fSpeed, isUnitOfMeasureStandard);
					}
				}
			}
			else if(mWorkoutType.isWorkoutTypeDefinitionSpeedAndDistanceTrackable()){
				//workout uses either gps or bike cadence and so we can track speed
				if(this.shouldDoVoiceAlertDistance()){
					float fDistance = this.workout.getTotalDistanceValue();
					VoiceUtil.voiceAlertAddDistanceComponentToMessage(context, vm, fDistance);
				}
				if(this.shouldDoVoiceAlertSpeed()){
					float fSpeed = this.workout.getSpeedValue();
					VoiceUtil.voiceAlertAddCurrentSpeedComponentToMessage(vm, fSpeed);
					fSpeed = this.workout.getAvgSpeedValue();
					VoiceUtil.voiceAlertAddAvgSpeedComponentToMessage(vm, fSpeed);
				}
			}
	
			vm.end();
			vm.play();
		}
	}
	
	/**
	 * Stats come from the arguments captured at the crossing, not from the presenter. The
	 * exception is average pace, which the presenter converts from fAvgSpeed.
	 */
	public void voiceAlertTriggerWorkoutCaloriesBurned(int nCalories, int nBPM, int elapsedTimeInSeconds, int paceInSeconds, float cpm, float fSpeed, float fAvgSpeed, float fDistance, boolean isHRMUsedAndWorking, boolean isGPSUsedForSpeedAndDistance){
		if(this.isVoiceAlertsEnabled() && this.shouldTriggerCalories()){
			VoiceMessage vm = new VoiceMessage(context);
			vm.begin();
			if(isHRMUsedAndWorking){
				if(this.shouldDoVoiceAlertCalories()){
					VoiceUtil.voiceAlertAddFullHeartStatsComponentToMessage(vm, nCalories, elapsedTimeInSeconds, nBPM, cpm, true, false, isHRMUsedAndWorking);
				}
				if(this.shouldDoVoiceAlertCurrentBPM()){
					if(nBPM > 0){
						VoiceUtil.voiceAlertAddHeartrateComponentToMessage(vm, nBPM, isHRMUsedAndWorking);
					}
				}
			}
			if(this.shouldDoVoiceAlertTime()){
				vm.addClipComponent("Time");
				VoiceUtil.voiceAlertAddTimeComponentToMessage(vm, elapsedTimeInSeconds, false, false);	
			}
			
		    // These two type checks are separate ifs, not else-if, so a type matching both gets
		    // speed clips and pace clips.
		    if(mWorkoutType.isWorkoutTypeDefinitionSpeedAndDistanceTrackable()){
		    	//workout uses either gps or bike cadence and so we can track speed				
				if(this.shouldDoVoiceAlertDistance()){
					VoiceUtil.voiceAlertAddDistanceComponentToMessage(context, vm, fDistance);
				}
		    	if(this.shouldDoVoiceAlertSpeed()){
		    		VoiceUtil.voiceAlertAddCurrentSpeedComponentToMessage(vm, fSpeed);
		    		VoiceUtil.voiceAlertAddAvgSpeedComponentToMessage(vm, fAvgSpeed);
		    	}
		     }
		    
			if(mWorkoutType.isWorkoutTypeDefinitionRunWalkHike()){
				if(this.shouldDoVoiceAlertPace()){
					boolean isUnitOfMeasureStandard = Profile.getInstance(context).isUnitOfMeasureStandard();
					if(paceInSeconds > 0){
						VoiceUtil.voiceAlertAddCurrentPaceComponentToMessage(vm, paceInSeconds, fSpeed, isUnitOfMeasureStandard);
					}
					// The conversion runs twice, once to test for a positive pace and once for the
					// value spoken.
					if(this.workout.convertPaceToTimeInSeconds(fAvgSpeed) > 0){
						VoiceUtil.voiceAlertAddAvgPaceComponentToMessage(vm, this.workout.convertPaceToTimeInSeconds(fAvgSpeed), fAvgSpeed, isUnitOfMeasureStandard);
					}
				}
			}
			
			vm.end();
			vm.play();
		}
	}
	
	/**
	 * Returns true only when VoiceUtil reports that it added entered-zone content. Structured
	 * workouts and disabled gates return false with nothing played.
	 */
	public boolean voiceAlertTriggerWorkoutEnteredZone(TargetHeartZone targetHeartZone, int numBreachesForZone, TargetHeartZone lastTargetHeartZone, boolean isStructuredWorkout){
		boolean didVoiceAlert = false;
		if(this.isVoiceAlertsEnabled() && this.shouldDoVoiceAlertHeartZone()){
			if(!isStructuredWorkout){
                VoiceMessage vm = new VoiceMessage(context);
                vm.begin();
                
                boolean entered_from_above = false;
                
                // With no previous zone the entry counts as from below.
                if (lastTargetHeartZone == null) {
                	entered_from_above = false;
                }
                
                else if(lastTargetHeartZone.getMinBPM() > targetHeartZone.getMinBPM()){
                	entered_from_above = true;
                }
                
                if(this.shouldDoVoiceAlertHeartZone()){
                    didVoiceAlert = VoiceUtil.voiceAlertAddEnteredZoneToMessage(vm, targetHeartZone, numBreachesForZone, entered_from_above, this.shouldDoVoiceAlertZoneBPMRange());
                }
                
		        // End and play run whether or not VoiceUtil added anything.
		        vm.end();
		        vm.play();
			}	
		}
		return didVoiceAlert;
	}
	
	public void voiceAlertTriggerWorkoutLeftZone(TargetHeartZone targetHeartZone, boolean isStructuredWorkout){
		if(this.isVoiceAlertsEnabled() && this.shouldDoVoiceAlertHeartZone() && isStructuredWorkout){
			//no announcement is played for this event
		}
	}
	
	public void voiceAlertTriggerWorkoutAboveMaxHeartrate(int nBPM){
		if(this.isVoiceAlertsEnabled()){
			// The maximum comes from the user Profile, not from the workout preferences.
			int maxHR = Profile.getInstance(context).getHeartRateMaxInt();
			if(nBPM > maxHR){
				if(this.mAboveMaxHeartRate == false){
					//warn only once until the heart rate drops back below max
					DebugLog.i(TAG, "Above max heart rate for first time, setting flag");
					this.mAboveMaxHeartRate = true;
					VoiceMessage vm = new VoiceMessage(context);
					vm.begin();
					vm.addClipComponent("Warning");
					vm.addClipComponent("Above");
					vm.addClipComponent("Max");
					vm.addClipComponent("Heartrate");
					
				     VoiceUtil.voiceAlertAddIntegerComponentToMessage(vm, nBPM, false);	
					
					vm.end();
					vm.play();							
				}
			}
			else{
				// The reset happens only while alerts are enabled. With max 180, readings 185,
				// 190, 178 and 183 warn at 185, stay silent at 190, reset at 178 and warn again at
				// 183.
				this.mAboveMaxHeartRate = false;
			}
		}
		
	}
	
	public void voiceAlertTriggerWorkoutIntervalChangeComingUp(boolean isStructuredWorkout){
		if(this.isVoiceAlertsEnabled() && this.shouldDoVoiceAlertHeartZone() && isStructuredWorkout){
			//no announcement is played for this event
		}
	}

	public void voiceAlertTriggerWorkoutIntervalChangeJustHappened(boolean isStructuredWorkout){
		if(this.isVoiceAlertsEnabled() && this.shouldDoVoiceAlertHeartZone() && isStructuredWorkout){
			//no announcement is played for this event
		}
	}
	
	public void voiceAlertTriggerWorkoutIntervalGracePeriodOver(boolean isStructuredWorkout){
		if(this.isVoiceAlertsEnabled() && this.shouldDoVoiceAlertHeartZone() && isStructuredWorkout){
			//no announcement is played for this event
		}
	}
	

	
	public void startVoiceCountDownFrom(int secondsLeftInCountDown){
		if(!this.hasCountdownStarted){
		   if(this.isVoiceAlertsEnabled()){
			  // An out-of-range call leaves the flag unset, so a later call with 1 to 5 can still
			  // start the countdown.
			  if(secondsLeftInCountDown >= 1 && secondsLeftInCountDown <= 5){
				  this.hasCountdownStarted = true;
				  String messageString = "";
				  // The whole countdown is sent as one clip name. Starting from 3 this builds
				  // 3-2-1; starting from 1 the loop is skipped and the name is just 1.
				  for(int i = secondsLeftInCountDown; i > 1; i--){
					  messageString += String.format("%d-", i);
				  }
				  messageString += "1";
				  DebugLog.i(TAG, "starting voice message with string: " + messageString);
				  VoiceMessage vm = new VoiceMessage(context);
				  vm.begin();
				  vm.addClipComponent(messageString);
				  vm.end();
				  vm.play();				  
			  }
		  }
		}
	}
	
	public void stopVoiceCountDown(){
		VoiceFeedback vf = VoiceFeedback.getInstance(context);
	    // The flag is cleared after cancelling, so the next in-range call to
	    // startVoiceCountDownFrom can speak again.
	    vf.cancelAll();
	    this.hasCountdownStarted = false;
	}
	
	/**
	 * All the gate methods below follow one pattern: master switch, then one specific switch, then
	 * not in recovery, each step able to turn the result false.
	 */
	public boolean shouldDoVoiceAlertHeartZone(){
		//is it OK to announce that a user has entered a zone? master switch PLUS heart switch turned ON, and not in recovery
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();	
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isHeartSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertZoneBPMRange(){
		//summary: is it OK to play a Workout's zone's min/max bpm value as part of announcement that a user has entered a zone
		
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();	
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isZoneSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldTriggerCalories(){
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			// Any nonzero value passes here, including a negative one, while
			// voiceAlertWorkoutPassedCalorieThreshold requires a value above 0 before it calls the
			// trigger.
			if(VoiceTrigger.mVoiceAlertPrefs.getCalorieTrigger() != 0){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}

	
	public boolean shouldTriggerElapsedTime(){
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			// As with calories, this only tests for nonzero. The time check in
			// voiceAlertWorkoutPassedTimeThreshold separately requires a positive trigger.
			if(VoiceTrigger.mVoiceAlertPrefs.getTimeTriggerInSeconds() != 0){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldTriggerDistance(){
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			// The fraction is compared with exactly 0, so any nonzero value, however small,
			// enables distance alerts.
			if(VoiceTrigger.mVoiceAlertPrefs.getDistanceTriggerFraction() != 0){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertCurrentBPM(){
		//is it OK to play the user's HRM reported value as part of an alert? master switch PLUS current bpm switch turned ON, and not in recovery
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isCurrentBPMSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertPace(){
		//is it OK to play the user's pace as part of an alert? master switch PLUS pace switch turned ON, and not in recovery
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isPaceSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertCalories(){
		//is it OK to play the user's burned calories as part of an alert? master switch PLUS calories switch turned ON, and not in recovery
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		// Each call logs the switch states, so frequent alerts produce repeated log lines.
		DebugLog.i(TAG, "isMasterSwitchOn: " + VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn());
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isCaloriesSwitchOn();
			DebugLog.i(TAG, "isCaloriesSwitchOn: " + VoiceTrigger.mVoiceAlertPrefs.isCaloriesSwitchOn());
		}
		
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertDistance(){
		//is it OK to play the user's travelled distance as part of an alert? master switch PLUS distance switch turned ON, and not in recovery
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isDistanceSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertTime(){
		// Same gate pattern, using the time switch. It decides whether elapsed time is spoken
		// inside a distance, time or calorie alert.
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isTimeSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertSpeed(){
		//is it OK to play the user's speed as part of an alert? master switch PLUS speed switch turned ON, and not in recovery
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isSpeedSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
	
	public boolean shouldDoVoiceAlertElevation(){
		// Same gate pattern, using the elevation switch. No alert built in this class adds
		// elevation clips.
		boolean shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isMasterSwitchOn();
		if(shouldPlay){
			shouldPlay = VoiceTrigger.mVoiceAlertPrefs.isElevationSwitchOn();
		}
		if(shouldPlay){
			if(!this.mInRecovery){
				shouldPlay = true;
			}
			else{
				shouldPlay = false;
			}
		}
		return shouldPlay;
	}
		
}
