package com.elvalio.kit.workout;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.TableLookups;
import com.elvalio.kit.util.UnitsUtil;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Results of a fitness assessment workout: validity checks, VO2Max, lactate threshold, max and
 * resting HR, fitness level and rank, plus the heart zone set ids saved with them. Built from a
 * workout, or restored from JSON.
 */
public class AssessmentResults  {
    private static final String TAG = "AssessmentResults";

    private Context context;
	boolean successful;
	
	float vO2Max;
	float lthr;
	float restingHR;     // calculated
	float maxHR;         // determined.  used if not calculated.
	int fitnessLevel;
	int fitRank;

    String pzId; // zone set id (marshalled.)
    String hrzId;  // hrz set id (marshalled.)

	String pzPermId; // permanent zone set id (marshalled.)
	String hrzPermId;  // permanent hrz set id (marshalled.)

	
	String strFailureReason;
	
	private Workout activeWorkout;

	private boolean shouldCalcVO2Max;
	private boolean paused;
	private boolean fullRoutineCompleted;
	private boolean missedHeartReadings;
	private boolean missedPaceReadings;
	private boolean missedSensorReadings;
	private boolean assessmentCompleted;
	private boolean vO2MaxInvalid;
	private boolean failedMinimumRequiredDistance;
	// The following will be set if an assessment is invalid - there will be a text message for each failure state
	//   -- Workouts can be paused:   workout.totalMillisPaused > 0
	//   -- A workout may be stopped before full time completion:  completedTime < routine.duration
	//   -- heartrate sensor data may be missing if intended to be used based on sensor Data/GPS/FootPod.
	//       -- check the heart reading values from the apppropriate area.
	//   -- vO2Max calc must be a valid value (fail reason if VO2Max is too small to be calculated.)

	private AssessmentResults( Context context ) {
	    this.context = context.getApplicationContext();
    }

	private AssessmentResults( Context context, Workout activeWorkout ) {
		this.context = context.getApplicationContext();
		this.activeWorkout = activeWorkout;
		long time = System.currentTimeMillis();

		// %o writes the millisecond time in octal. Both permanent ids share the same timestamp, so
		// a zone set id and a heart zone set id made together can be matched up.
		pzPermId = String.format( "pzPID%o", time );
		hrzPermId = String.format( "hrzPID%o", time );

	}

	/**
	 * Always returns an object. successful is set true only when the workout passes validation
	 * and, if the routine asks for VO2Max, the VO2Max is not below the floor. Otherwise
	 * strFailureReason explains why.
	 */
	public static AssessmentResults getResultsForWorkout(Context context, Workout activeWorkout )
	{
		DebugLog.i(TAG, "getResultsForWorkout()" );
		AssessmentResults assessmentResults = new AssessmentResults( context, activeWorkout );
		assessmentResults.successful = false; // assume failure.
		if(assessmentResults.checkIfValidAssessment()) {
			DebugLog.i(TAG, "Assessment Valid" );
			assessmentResults.calculate();
            RoutineDef theRoutine = activeWorkout.getRoutineDef();
			assessmentResults.shouldCalcVO2Max = theRoutine.getShouldCalcVO2Max();
			// && binds tighter than ||, so this reads as (female and below 16) or (male and below
			// 14). A female result of 15 is invalid, but a male result of 15 passes.
			assessmentResults.vO2MaxInvalid =  assessmentResults.vO2Max < 16 && Profile.getInstance(context).isFemale()
					|| assessmentResults.vO2Max < 14 && !Profile.getInstance(context).isFemale();
			// An invalid VO2Max only fails the assessment when the routine calculates VO2Max.
			// Routines that don't still succeed.
			if(assessmentResults.shouldCalcVO2Max && assessmentResults.vO2MaxInvalid)
			{
				assessmentResults.setFailureReason();
			}
			else {
				assessmentResults.successful = true;
			}
		}
		else {
			DebugLog.i(TAG, "Assessment invalid" );
			assessmentResults.setFailureReason();
		}
		return assessmentResults;
	}
	
	/**
	 * Runs only after checkIfValidAssessment passes. The method number picks the formula: 1 =
	 * heart-rate ratio, 2 = Kline, 3 = Cooper distance, 4 = lactate threshold. Any other value
	 * leaves vO2Max at 0, which skips the fitness lookup and the max HR back-calculation below.
	 */
	private void calculate() {
		DebugLog.i(TAG, "calculate()" );
        RoutineDef theRoutine = activeWorkout.getRoutineDef();
        int method = theRoutine.getVO2MaxCalcMethod();
		// at this point we have a valid assessment.
		if(theRoutine.getShouldCalcRestingHr()) {	
			restingHR = activeWorkout.getMinBPM();
			DebugLog.i(TAG, "Resting HR: " + restingHR );
		}
		
		if(method == 2 ) {
			DebugLog.i(TAG, "KLINE Calculation");
			float fWeight = Profile.getInstance(context).getWeightInLbs();
			boolean isFemale = Profile.getInstance(context).isFemale();
			int nAgeYears = Profile.getInstance(context).getAge();
			float fSeconds = activeWorkout.getElapsedTimeValue();
			int nSnapshots = activeWorkout.getSnapshotCount();
			int nLastSnapshotsForBPMAverage = 7;
			float fBPMSum = 0;
			int count = 0;
			// Walks back over the last 7 snapshots. Readings of -1 mean no reading and are left
			// out of the average. If all 7 are missing, count stays 0 and vO2Max is left unset.
			for(int i=nSnapshots - 1; i >= nSnapshots - nLastSnapshotsForBPMAverage ;i--) {
				float fBPMSnapshot = activeWorkout.getSnapshotBPMAtIndex(i);
				if(fBPMSnapshot != -1.0f) {
					fBPMSum += fBPMSnapshot;
					count++;
				}
			}
			if(count > 0) {
				float fBPM = fBPMSum/(float)count;
				vO2Max = TableLookups.calcVO2MaxKlineFormula(fWeight, isFemale, nAgeYears, fSeconds, fBPM);
			}
		}
		else if(method == 3) {
			DebugLog.i(TAG, "COOPER Calculation");
			// vo2max is a function of distance in miles that could be run in 12 minutes.
			maxHR = activeWorkout.getHighestAvgBPMValueForConsecutiveReadings(3);
			float fAdjustmentFactor = theRoutine.getEffortAdjustmentFactor();
			if(fAdjustmentFactor > 0 && fAdjustmentFactor < 1) {
				// A factor in (0,1) scales a partial effort up to a full maximum, for example 180
				// / 0.9 = 200. A factor of 0, 1 or more leaves maxHR as measured.
				maxHR = maxHR / fAdjustmentFactor;
			}
			float fDistanceInMiles = activeWorkout.getTotalDistanceValueInStandard();
			vO2Max = TableLookups.calcVO2MaxCooperMethodUsingDistanceCoveredIn12Minutes(fDistanceInMiles);
			// Lactate threshold is taken as 85% of max HR, for example 0.85 * 200 = 170.
			lthr =  (0.85f * maxHR);
		}
		else if(method == 4) {
			DebugLog.i(TAG, "LACTATETHRESHOLD Calculation");
			// Lactate threshold == average hr over the last 20 minutes of the workout.
			//		maxHR == lactate threshold * 1.06
			lthr = activeWorkout.getAvgBPMFromEndOfWorkout(20*60); // 20 minutes.
			// A stored value of -1 means no sitting heart rate is on the profile.
			restingHR = Profile.getInstance().getHeartRateSittingInt();
			if(restingHR == -1) {
				// no resting hr. may have been explicitly cleared or never entered.  if we can't get it -- try to calculate. from min.
				restingHR = activeWorkout.minBPM - 5;
			}
			// Max HR is derived from the threshold, for example 170 * 1.06 = 180.2, before any
			// effort adjustment.
			maxHR = 1.06f * lthr;
			// adjust by zone factor if present.
			float fAdjustmentFactor = theRoutine.getEffortAdjustmentFactor();
			if(fAdjustmentFactor > 0 && fAdjustmentFactor < 1) {
				maxHR = maxHR / fAdjustmentFactor;
			}

			DebugLog.i(TAG, "vO2Max = 15.3 * ("+maxHR + "/" + restingHR + ")" );
			// The ratio formula, for example 15.3 * (180 / 60) = 45.9.
			vO2Max = 15.3f * (maxHR/restingHR);
		}		
		else if(method == 1) {
			DebugLog.i(TAG, "DIGIFIT Calculation");
			// VO2Max == 15.3 * (maxHR/restingHR)
			maxHR = activeWorkout.getHighestAvgBPMValueForConsecutiveReadings(3);
			float fAdjustmentFactor = theRoutine.getEffortAdjustmentFactor();
			DebugLog.i(TAG,"Adjustment Factor: " + fAdjustmentFactor );
			if(fAdjustmentFactor > 0 && fAdjustmentFactor < 1) {
				maxHR = maxHR / fAdjustmentFactor;    // adjusting for the percentage of the workout
			}
			restingHR = Profile.getInstance().getHeartRateSittingInt();
			if(restingHR == -1) {
				// no resting hr. may have been explicitly cleared or never entered.  if we can't get it -- try to calculate. from min.
				restingHR = activeWorkout.minBPM - 5;
			}

			DebugLog.i(TAG, "vO2Max = 15.3 * ("+maxHR + "/" + restingHR + ")" );
			// Same ratio formula as method 4, but max HR comes from the best 3-reading average
			// instead of the threshold.
			vO2Max = 15.3f * (maxHR/restingHR);
			lthr = 0.85f * maxHR;

		}
		
		// Fitness level and rank are looked up only when some method produced a VO2Max. Otherwise
		// they stay 0, and the save methods skip 0.
		if(vO2Max != 0) {
			DebugLog.i(TAG,"Calculating Fitness Level with vO2 max : " + vO2Max );			
			int nAgeYears = Profile.getInstance(context).getAge();
			if(Profile.getInstance(context).isFemale()) {
				fitnessLevel = TableLookups.getFemaleFitnessLevel(nAgeYears, vO2Max );
				fitRank = TableLookups.getFemaleFitnessRank(nAgeYears, vO2Max );
			}
			else {
				fitnessLevel = TableLookups.getMaleFitnessLevel(nAgeYears, vO2Max );
				fitRank = TableLookups.getMaleFitnessRank(nAgeYears, vO2Max );
			}
			
			DebugLog.i(TAG, String.format("FitnessLevel: %d   FitnessRank: %d", fitnessLevel, fitRank));
		}

		// Only fills max HR when no method set it, for example Kline. It inverts the ratio
		// formula: (45.9 / 15.3) * 60 = 180.
		if( vO2Max != 0 && maxHR == 0 && restingHR != 0 ) {
			// use vO2 max...to calculate a value for max HR
			DebugLog.i(TAG, "Calculate Max HR from vO2 Max" );
			maxHR = (vO2Max / 15.3f) * restingHR;
		}

	}
	
	/**
	 * Only pausing, stopping early, or missing sensor readings make the assessment invalid. Too
	 * little distance is recorded in failedMinimumRequiredDistance but does not change the return
	 * value.
	 */
	private boolean checkIfValidAssessment() {
		// try to find reason for things not validating so that we can pass informative info if its not valid.
		// too much missing hr data, too little distance, missing sensor values.
		// validate assessment before doing calculations.
		paused = (activeWorkout.totalMillisPaused > 0);
		fullRoutineCompleted = false;

        RoutineDef theRoutine = activeWorkout.getRoutineDef();
        fullRoutineCompleted = activeWorkout.getElapsedTimeValue() >= theRoutine.getDurationInSeconds();

		missedHeartReadings = didMissTooManyBPMReadings();
		missedPaceReadings = didMissTooManySpeedReadings();
		missedSensorReadings = false;
		failedMinimumRequiredDistance = false;
		// Missing HR readings count against the assessment only when the routine needs HR and a
		// heart sensor is enabled. Without a sensor, HR gaps are ignored here.
		if(missedHeartReadings && theRoutine.getRequiresHrData() && SensorList.getInstance(context).isHeartSensorEnabled()) {
			// we require hr data, we do not have enough.  we do have a sensor enabled.
			if(theRoutine.getRequiresSpeedData() && !missedPaceReadings) {
				// have speed data and pace data.  use GPS/footpod readings to determine if we passed the distance or not.
				float minimumRequiredDistance = theRoutine.getMinimumRequiredDistance();
				float actualDistance = activeWorkout.getTotalDistanceValue();
				// The minimum is compared in miles, so a metric distance is treated as kilometres
				// and converted first.
				if(!Profile.getInstance(context).isUnitOfMeasureStandard()) {
					// convert to miles and compare.
					actualDistance = UnitsUtil.kilometersToMiles(actualDistance);
				}
				if(actualDistance < minimumRequiredDistance) {
					failedMinimumRequiredDistance = true;
				}
			}
			else {
				// we don't have hr data, we don't have speed data, this assessment is not valid.
				missedSensorReadings = true;
			}
		}
		// Covers routines driven only by pace. They are checked only when GPS or a foot pod is
		// enabled.
		if(!missedSensorReadings && !theRoutine.getRequiresHrData() && theRoutine.getRequiresSpeedData() && (SensorList.getInstance(context).isGPSSensorEnabled() || SensorList.getInstance(context).isFootPodSensorEnabled())) {
			if(missedPaceReadings) {
				// we missed pace readings on a routine that is all pace driven.
				missedSensorReadings = true;
			}
			else {
				float minimumRequiredDistance = theRoutine.getMinimumRequiredDistance();
				float actualDistance = activeWorkout.getTotalDistanceValue();
				if(!Profile.getInstance(context).isUnitOfMeasureStandard()) {
					// convert to miles and compare.
					actualDistance = UnitsUtil.kilometersToMiles(actualDistance);
				}
				if(actualDistance < minimumRequiredDistance) {
					failedMinimumRequiredDistance = true;
				}
			}
		}
		DebugLog.i(TAG, String.format("Paused: %b  Completed: %b  MissedReadings: %b", paused, fullRoutineCompleted, missedSensorReadings));

		// Equivalent to not paused, fully completed, and no missed sensor readings.
		assessmentCompleted =!(paused || !fullRoutineCompleted || missedSensorReadings);
		
		return assessmentCompleted;
	}
	
	/**
	 * Only the first matching reason is kept, in this priority. If missedSensorReadings is set but
	 * neither inner condition holds, no reason is set at this step.
	 */
	private void setFailureReason() {
        RoutineDef theRoutine = activeWorkout.getRoutineDef();
		if(paused) {
			setStrFailureReason("Workout was paused during assessment");
		}   
		else if( !fullRoutineCompleted) {
			setStrFailureReason("Assessment was stopped before completion");
		}
		else if( missedSensorReadings ) {
			if(missedHeartReadings && theRoutine.getRequiresHrData()){
				setStrFailureReason( "Heartrate readings were missing" );
			}
			else if( missedPaceReadings && theRoutine.getRequiresSpeedData()) {
				setStrFailureReason( "Pace readings were missing" );
			}
		}
		else if(vO2MaxInvalid) {
			setStrFailureReason( "VO2Max is below minimum calculation" );
		}
		else if(failedMinimumRequiredDistance) {
			setStrFailureReason( "Failed to complete minimum distance" );
		}

		DebugLog.i(TAG, "Failure Reason: " + getStrFailureReason());
		
	}

	/**
	 * Scans from the newest snapshot back. A reading of -1 counts as missing.
	 */
	private boolean didMissTooManyBPMReadings() {
        boolean tooManyMissed = false;
		int count = activeWorkout.getSnapshotCount();
		int nMissed = 0;
        int nMissedInARow = 0;
        int maxMissedInARow = 0;
        int nMissedLast10Snapshots = 0;
		for(int i=count -1 ; i >=0 ;i--) {
			if(activeWorkout.getSnapshotBPMAtIndex(i) == -1) {
				nMissed++;
                nMissedInARow++;
                // i > count-10 covers the last 9 indexes. With 100 snapshots that is 91 through
                // 99. One miss there fails the check.
                if(i > count-10) {
                    // last 10 readings are bad
                    nMissedLast10Snapshots++;
                }

			}
            else {
                maxMissedInARow = Math.max( maxMissedInARow, nMissedInARow);
                nMissedInARow = 0;
            }
		}
        // include a run of missed readings that reaches the first snapshot
        maxMissedInARow = Math.max( maxMissedInARow, nMissedInARow);
		// Fails on a run of more than 20 misses, on more than 10% missed (for example more than 20
		// of 200), or on any miss near the end.
		if(maxMissedInARow > 20 || nMissed > (0.10 * (double) count) || nMissedLast10Snapshots > 0) {
			// too many missed heart readings.  consider this assessment invalid.
			tooManyMissed = true;
		}

        DebugLog.i(TAG, "didMisstooManyBPMReadings: "+tooManyMissed );
		return tooManyMissed;
	}
	private boolean didMissTooManySpeedReadings() {
		boolean tooManyMissed = false;
		int count = activeWorkout.getSnapshotCount();
		int nMissed = 0;
        int nMissedInARow = 0;
        int maxMissedInARow = 0;
		for(int i=count -1 ; i >=0 ;i--) {
			if(activeWorkout.getSnapshotSpeedAtIndex(i) == -1) {
				nMissed++;
                nMissedInARow++;

			}
            else {
                maxMissedInARow = Math.max( maxMissedInARow, nMissedInARow);
                nMissedInARow = 0;
            }
		}
        // include a run of missed readings that reaches the first snapshot
        maxMissedInARow = Math.max( maxMissedInARow, nMissedInARow);
		// Same run and percentage limits as for heart rate, with no end-of-workout rule.
		if(maxMissedInARow > 20 || nMissed > (0.10 * (double) count)) {
			// too many missed speed readings.  consider this assessment invalid.
			tooManyMissed = true;
		}
		DebugLog.i(TAG, "didMisstooManySpeedReadings: "+tooManyMissed );
		return tooManyMissed;
	}

	/**
	 * Writes every value, then creates or reuses the heart zone set and makes it the profile
	 * default.
	 */
	public void saveToProfile(Workout workout) {
		// Save VO2Max, LactateThreshold, FitnessLevel, FitRank, HrmMax, RestingHrm and the heart zones
		saveVO2ToProfile();
		saveLTHRToProfile();
		saveFitnessLevelToProfile();
		saveMHRToProfile();
		saveRHRToProfile();
        saveHeartZones(workout);
	}

	public void saveVO2ToProfile() {
		// Rounded to a whole number. Locale.US keeps the digits ASCII whatever the device locale.
		int dVO2Max = Math.round(vO2Max);
		String vo2Max = String.format(Locale.US, "%d", dVO2Max);
		if(dVO2Max != 0) {
			DebugLog.i(TAG, "Setting VO2 to profile: " + vo2Max);
			Profile.getInstance(context).setVO2Max(vo2Max);
		}

	}
	public void saveFitnessLevelToProfile() {
		int nFitnessLevel = fitnessLevel;
		int nFitRank = fitRank;
		// Values of 0 or less are not written, so a missing result doesn't overwrite the profile.
		if(nFitnessLevel > 0) {
			DebugLog.i(TAG, "Setting FitnessLevel to profile: " + nFitnessLevel);
			Profile.getInstance(context).setFitnessLevel(""+nFitnessLevel);
		}
		if(nFitRank != 0) {
			DebugLog.i(TAG, "Setting FitRank to profile: " + nFitRank);
			Profile.getInstance(context).setFitRank(""+nFitRank);
			Profile.getInstance(context).setFitRankInt(nFitRank);
		}

	}
	public void saveLTHRToProfile() {
		float fLTHR = ((float) Math.round(lthr));
		// Rounded before formatting, so 169.6 is saved as "170". Values of 0 or less are not
		// written.
		String strLT = String.format( "%.0f", fLTHR );
		if( fLTHR > 0) {
			DebugLog.i(TAG, "Setting LTHR to profile: " + strLT );
			Profile.getInstance(context).setLactateThreshold(strLT);
		}
	}
	public void saveMHRToProfile() {
		int maxHR = Math.round(this.maxHR);
		String strMaxHR = String.format( "%d", maxHR );
		// A max HR of 0 means none was found and is not written.
		if( maxHR != 0 ) {
			DebugLog.i(TAG, "Setting MaxHr to profile: " + strMaxHR);
			Profile.getInstance(context).setHeartRateMax(strMaxHR);
		}
	}
	public void saveRHRToProfile() {
		int restingHR = Math.round(this.restingHR);
		if(restingHR != 0) {
			DebugLog.i(TAG, "Setting Resting HR to profile: " + restingHR);
			Profile.getInstance(context).setHeartRateSitting("" + restingHR);
		}
	}

	public void saveHeartZones(Workout workout) {
		DebugLog.i(TAG, String.format("save hrzs with hrzid : %s", hrzId ));

		// Looking up by the permanent id means a second save reuses the set made the first time
		// instead of adding a duplicate.
		TargetHeartZoneSet theZoneSet = TargetHeartZoneSetList.getInstance(context).getZoneSetByPermanentId(hrzPermId);
		if(theZoneSet == null) {
			// not found by permanent ID.  create the zones and add them to the list.
			theZoneSet = createHeartZones(workout);
			if(theZoneSet != null) {
				theZoneSet.setPermanentId(hrzPermId);           // set perm id.
				TargetHeartZoneSetList.getInstance(context).addZoneSet(theZoneSet);
				DebugLog.i(TAG, "adding zone set");
			}
		}
		if(theZoneSet != null) {
			String strId = theZoneSet.getId();
			DebugLog.i(TAG, String.format("setting default id: %s", strId));
			Profile.getInstance(context).setDefaultHeartRateZoneSetId(strId);

			// hrzId follows the list's own id for the set, which can differ from the permanent id.
			hrzId = theZoneSet.getId(); // set the temp id.
			// Links these results to the workout only when a zone set exists.
			workout.assessmentResults = this;       // set this for this workout.

		}

        // The list is saved even when no zone set was found or created.
        TargetHeartZoneSetList.save(context);
	}

	/**
	 * Returns null when the routine asks for neither kind of zones, or when the needed value is
	 * not above 0.
	 */
	public TargetHeartZoneSet createHeartZones(Workout workout) {
        RoutineDef theRoutine = workout.getRoutineDef();
        if(theRoutine.getShouldCreateHeartZonesFromLactateThreshold()) {
			DebugLog.i(TAG, "Create Zones from Lactate Threshold");
			String strRoutineName = workout.getRoutineDef().getName();
			String strDate = workout.getDate();
			String strTime = workout.getTimeHourMinute();
			String strZoneSetName = String.format( "%s %s %s", strRoutineName, strDate, strTime );
			DebugLog.i(TAG, "LTHR: " + lthr );
			if( lthr > 0 ) {
				// need float passed in for LT
				return TargetHeartZoneSetList.createHeartZoneSetFromLactateThreshold( context, lthr, strZoneSetName );
			}
		}
		else if(theRoutine.getShouldCreateHeartZonesFromMaxHr()) {
			DebugLog.i(TAG, "Create Zones from Max HR");
			String strRoutineName = workout.getRoutineDef().getName();
			String strDate = workout.getDate();
			String strTime = workout.getTimeHourMinute();
			String strZoneSetName = String.format( "%s %s %s", strRoutineName, strDate, strTime );
			int age =  Profile.getInstance(context).getAge();
			DebugLog.i(TAG, "Age from Profile: "+age);
			// Capped at 210 and at 240 minus age. At age 40 the cap is 200, so a measured 205
			// becomes 200.
			float fMaxHR = Math.min( Math.min( maxHR, 210f), 220 - age + 20 );
			// Resting HR minus 5. If resting HR is 0, this is -5.
			float fMinHR = restingHR - 5.0f;
			DebugLog.i(TAG, "MaxHr: " + fMaxHR + " and MinHr: " + fMinHR);
			if( fMaxHR > 0 ) {
				return TargetHeartZoneSetList.createHeartZoneSetFromMaxHR( context, fMaxHR, fMinHR, strZoneSetName );
			}			
		}

		DebugLog.i(TAG, "createHeartZones: failure to create zones." );
		return null;		
	}

	// accessors
	public boolean isCompleted() {
		return successful;
	}

	public String getStrFailureReason() {
		return strFailureReason;
	}

	public void setStrFailureReason(String strFailureReason) {
		this.strFailureReason = strFailureReason;
	}

	public float getVO2Max() {
		return vO2Max;
	}

	public void setVO2Max(float vO2Max) {
		this.vO2Max = vO2Max;
	}

	public float getLthr() {
		return lthr;
	}

	public void setLthr(float lthr) {
		this.lthr = lthr;
	}

	public int getFitnessLevel() {
		return fitnessLevel;
	}

	public void setFitnessLevel(int fitnessLevel) {
		this.fitnessLevel = fitnessLevel;
	}

	public int getFitRank() {
		return fitRank;
	}

	public void setFitRank(int fitRank) {
		this.fitRank = fitRank;
	}

	public float getMaxHR() {
		return maxHR;
	}

	public void setMaxHR(float maxHR) {
		this.maxHR = maxHR;
	}

	public float getRestingHR() {
		return restingHR;
	}

	public void setRestingHR(float restingHR) {
		this.restingHR = restingHR;
	}

	public String getHrzId() {
		return hrzId;
	}

	public void setHrzId(String hrzId) {
		this.hrzId = hrzId;
	}


	/**
	 * successful is stored as a string, and both readers expect it in that form. Null ids and a
	 * null reason are left out.
	 */
	JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONUtils.put(json, "fitnessLevel", fitnessLevel);
		JSONUtils.put(json, "fitRank", fitRank);
		JSONUtils.put(json, "lthr", lthr);
		JSONUtils.put(json, "v02Max", vO2Max);
		JSONUtils.put(json, "maxHR", maxHR);
		JSONUtils.put(json, "restingHR", restingHR);
		JSONUtils.put(json, "successful", Boolean.toString(successful));
		if(strFailureReason != null) {
			JSONUtils.put(json, "failureReason", strFailureReason);
		}
		if(hrzId != null) {
			JSONUtils.put(json, "hrzID", hrzId);
		}
		if(pzId != null) {
			JSONUtils.put(json, "pzID", pzId);
		}
		if(hrzPermId != null) {
			JSONUtils.put(json, "hrzPermID", hrzPermId);
		}
		if(pzPermId != null) {
			JSONUtils.put(json, "pzPermID", pzPermId);
		}

		// Logs the JSON with an indent of 3.
		DebugLog.i(TAG, JSONUtils.toString(json, 3 ) );

		return json;
	}

	/**
	 * Restores saved results without a workout, so only the accessors and the save methods that
	 * use no workout data are usable.
	 */
	public static AssessmentResults fromJson(Context context, JSONObject obj) {
		AssessmentResults assigned = new AssessmentResults(context);
		assigned.fitnessLevel = JSONUtils.getInt(obj, "fitnessLevel" );
		assigned.fitRank = JSONUtils.getInt(obj, "fitRank" );
		assigned.lthr = JSONUtils.getFloat(obj, "lthr" );
		assigned.vO2Max = JSONUtils.getFloat(obj, "v02Max" );
		assigned.maxHR = JSONUtils.getFloat( obj, "maxHR" );
		assigned.restingHR = JSONUtils.getFloat(obj, "restingHR" );
		assigned.successful = JSONUtils.getBoolean(obj, "successful" );
		assigned.strFailureReason = JSONUtils.getString(obj, "failureReason" );
		assigned.hrzId = JSONUtils.getString(obj, "hrzID" );
		assigned.pzId = JSONUtils.getString(obj, "pzID" );
		assigned.hrzPermId = JSONUtils.getString(obj, "hrzPermID" );
		assigned.pzPermId = JSONUtils.getString(obj, "pzPermID" );

		// Called only to log the restored values. The result is not used.
		assigned.toJson(); // dump

		return assigned;
	}

	/**
	 * Streaming version of fromJson with the same keys. Keys it does not know are skipped, so
	 * older or newer files still load.
	 */
	public static AssessmentResults fromJsonReader(Context context, JsonReader reader ) throws IOException {
		AssessmentResults assessmentResults = new AssessmentResults(context);

		// start our obj parse
		reader.beginObject();
		while( reader.hasNext()) {
			String name = reader.nextName();
			if(name.equals("fitnessLevel")) {
				assessmentResults.fitnessLevel = reader.nextInt();
			}
			else if(name.equals("fitRank")) {
				assessmentResults.fitRank = reader.nextInt();
			}
			else if(name.equals("lthr")) {
				assessmentResults.lthr = (float) reader.nextDouble();
			}
			else if(name.equals("v02Max")) {
				assessmentResults.vO2Max = (float) reader.nextDouble();
			}
			else if(name.equals("maxHR")) {
				assessmentResults.maxHR = (float) reader.nextDouble();
			}
			else if(name.equals("restingHR")) {
				assessmentResults.restingHR = (float) reader.nextDouble();
			}
			else if(name.equals("successful")) {
				// successful was written as a string, so it is read with nextString and parsed.
				assessmentResults.successful = Boolean.parseBoolean( reader.nextString() );
			}
			else if(name.equals("failureReason")) {
				assessmentResults.strFailureReason = reader.nextString();
			}
			else if(name.equals("hrzID")) {
				assessmentResults.hrzId = reader.nextString();
			}
			else if(name.equals("pzID")) {
				assessmentResults.pzId = reader.nextString();
			}
			else if(name.equals("hrzPermID")) {
				assessmentResults.hrzPermId = reader.nextString();
			}
			else if(name.equals("pzPermID")) {
				assessmentResults.pzPermId = reader.nextString();
			}
			else {
				reader.skipValue();
			}
		}
		reader.endObject();
		assessmentResults.toJson();
		return assessmentResults;
	}
}
