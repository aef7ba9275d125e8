/*
 * Keeps per-workout-type settings for spoken feedback, lap triggers and alerts in an Android
 * SharedPreferences file chosen from an integer workout type, and turns the stored display labels
 * into numbers for callers. The constructor resolves the file name, which also records the workout
 * type, and then seeds defaults the first time all three synced trigger values are absent. The
 * calorie, time and distance setters compare the old value with the new one. Only between
 * beginTrackingProfileDataChanges and endTrackingProfileDataChanges do they stamp a strictly
 * increasing UTC change date, which sync code compares with a cloud sync date. Those three values
 * go to and come from sync as a JSON object keyed by their preference keys.
 */
package com.elvalio.kit.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/*
 * This file represents all preferences for a single workout type. Each workout type has its own preference file
 * (spin shares the walk file).
 */
public class WorkoutProfile{
	private static final String TAG = "VoiceProfile";
	
	//voice preferences
    public final static String TPREF_MASTER_ONOFF = "enableFeedback";
    public final static String TPREF_LAP_SCREEN = "lapScreen";
    public final static String TPREF_LAP_VIBRATE_ALERT = "lapVibrateAlert";
    public final static String TPREF_LAP_CHIME_ALERT = "lapChimeAlert";
    public final static String TPREF_LAP_POPUP_ALERT = "lapPopupAlert";
    public final static String TPREF_VOICE_TYPE = "voiceType";
    public final static String TPREF_AUTOLAP_TYPE = "autoLapType";
    public final static String TPREF_AUTOLAP_DISTANCE = "autoLapDistance";
    public final static String TPREF_AUTOLAP_DURATION = "autoLapDuration";
    /**
     * Boolean flag read and written only by isVoiceProfileChanged and setVoiceProfileChanged, kept
     * apart from the date-based change tracking.
     */
    public final static String TPREF_PROFILE_CHANGED = "vProfileChanged";
    /**
     * Holds a UTC date string written by setProfileDataChangeDate and read back by
     * hasProfileDataChangedSinceSyncDate and getProfileNextDataChangedDate.
     */
    public final static String TPREF_DATA_CHANGED_SINCE_LAST_SYNC = "hasprofiledatachanged";

	//synced
	public final static String TPREF_CALORIES = "caloriesList";
	public final static String TPREF_ELAPSED_TIME = "elapsedTime";
	public final static String TPREF_DISTANCE = "distanceList";
    
    public final static String TPREF_HEART_ONOFF = "enableHRZone";
    public final static String TPREF_ZONE_ONOFF = "enableHRRange";
    public final static String TPREF_CURRENT_BPM_ONOFF = "currentBPM";
    public final static String TPREF_CALORIES_ONOFF = "calories";
    public final static String TPREF_DISTANCE_ONOFF = "distance";
    public final static String TPREF_TIME_ONOFF = "time";
    public final static String TPREF_PACE_ONOFF = "pace";
    public final static String TPREF_SPEED_ONOFF = "speed";
    public final static String TPREF_ELEVATION_ONOFF = "elevation";
	
	/**
	 * These labels are the values actually stored. getCalorieTrigger matches them by exact string
	 * equality, so changing a label means stored values with the old text are no longer
	 * recognised.
	 */
	public final static String TPREF_CALORIESTRIGGER_50 = "50 Calories";
	public final static String TPREF_CALORIESTRIGGER_100 = "100 Calories";
	public final static String TPREF_CALORIESTRIGGER_200 = "200 Calories";
	public final static String TPREF_CALORIESTRIGGER_500 = "500 Calories";
	public final static String TPREF_CALORIESTRIGGER_1000 = "1000 Calories";
	
	/**
	 * Matched by exact equality in getTimeTriggerInSeconds; any other stored label, such as "Off",
	 * converts to 0 seconds.
	 */
	public final static String TPREF_TIMETRIGGER_1MIN = "1 Minute";
	public final static String TPREF_TIMETRIGGER_2MIN = "2 Minutes";
	public final static String TPREF_TIMETRIGGER_3MIN = "3 Minutes";
	public final static String TPREF_TIMETRIGGER_5MIN = "5 Minutes";
	public final static String TPREF_TIMETRIGGER_10MIN = "10 Minutes";
	public final static String TPREF_TIMETRIGGER_15MIN = "15 Minutes";
	public final static String TPREF_TIMETRIGGER_20MIN = "20 Minutes";
	public final static String TPREF_TIMETRIGGER_30MIN = "30 Minutes";
	public final static String TPREF_TIMETRIGGER_1HOUR = "1 Hour";
	
	/**
	 * Each Mile and Km pair maps to the same fraction in getDistanceTriggerFraction, and
	 * updateDistanceUnits moves between them by replacing the unit word.
	 */
	public final static String TPREF_DISTANCETRIGGER_EIGHTHMILE = "1/8 Mile";
	public final static String TPREF_DISTANCETRIGGER_EIGHTHKM = "1/8 Km";
	public final static String TPREF_DISTANCETRIGGER_QUARTERMILE = "1/4 Mile";
	public final static String TPREF_DISTANCETRIGGER_QUARTERKM = "1/4 Km";
	public final static String TPREF_DISTANCETRIGGER_HALFMILE= "1/2 Mile";
	public final static String TPREF_DISTANCETRIGGER_HALFKM = "1/2 Km";
	public final static String TPREF_DISTANCETRIGGER_THREEQUARTERMILE = "3/4 Mile";
	public final static String TPREF_DISTANCETRIGGER_THREEQUARTERKM = "3/4 Km";
	public final static String TPREF_DISTANCETRIGGER_MILE = "1 Mile";
	public final static String TPREF_DISTANCETRIGGER_KM = "1 Km";
	
	/**
	 * Set as a side effect of getStringForWorkoutType, not directly by the constructor.
	 */
	private int workoutType;
	private SharedPreferences sp;
	/**
	 * Replaced by every getInstance call and set to null by clear, so it holds the most recently
	 * created instance.
	 */
	private static WorkoutProfile profile;
    /**
     * Package-private and false by default, so a new instance records no change dates until
     * beginTrackingProfileDataChanges is called.
     */
    boolean isTrackingProfileChanges;

	/**
	 * getStringForWorkoutType maps each workout-type code to one of these names, and hasData opens
	 * every one of them.
	 */
	public final static String WORKOUT_PREFERENCES_CARDIO = "digifit_voice_prefs_cardio_file";
	public final static String WORKOUT_PREFERENCES_RUN = "digifit_voice_prefs_run_file";
	public final static String WORKOUT_PREFERENCES_WALK = "digifit_voice_prefs_walk_file";
	public final static String WORKOUT_PREFERENCES_HIKE = "digifit_voice_prefs_hike_file";
	public final static String WORKOUT_PREFERENCES_BIKE = "digifit_voice_prefs_bike_file";
	public final static String WORKOUT_PREFERENCES_SPIN = "digifit_voice_prefs_walk_file";
	public final static String WORKOUT_PREFERENCES_OTHER = "digifit_voice_prefs_other_file";
	
    /**
     * Builds a new instance on every call, so each call reruns the first-run check and starts with
     * change tracking off.
     */
    public static WorkoutProfile getInstance(Context context, int workoutType){
		profile = new WorkoutProfile(context, workoutType);
    	return profile;
    }
    
    public WorkoutProfile(Context context, int workoutType){
    	// The file-name lookup must run first because it also stores workoutType, which
    	// initWorkoutProfile switches on.
    	sp = context.getSharedPreferences(getStringForWorkoutType(workoutType), Context.MODE_PRIVATE);
    	initWorkoutProfile();
    }

    /**
     * Returns the preferences file name for a workout-type code and stores the code in
     * workoutType. A code outside the seven cases yields null.
     */
    public String getStringForWorkoutType(int workoutType){
		String toReturn = null;
		this.workoutType = workoutType;
		switch(workoutType){
			case 1:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_CARDIO;
				break;
			case 128:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_RUN;
				break;
			case 4:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_SPIN;
				break;
			case 512:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_HIKE;
				break;
			case 2:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_BIKE;
				break;
			case 256:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_WALK;
				break;
			case 1024:
				toReturn = WorkoutProfile.WORKOUT_PREFERENCES_OTHER;
				break;
		}
		return toReturn;
	}
    
    /**
     * Runs from the constructor before tracking can be switched on, so the setters called here
     * store values without writing a change date.
     */
    private void initWorkoutProfile(){
    	//first time user has run this
		if(getStringValueForKey(TPREF_CALORIES) == null && getStringValueForKey(TPREF_ELAPSED_TIME) == null && getStringValueForKey(TPREF_DISTANCE) == null){//so that it doesn't go over again for subsequent calls, and not over write user preferences
			// Codes 1, 4 and 1024 get a "5 Minutes" time trigger. Codes 512, 128, 256 and 2 get a
			// "1 Mile" distance trigger. The other triggers are "Off" in both groups, and any
			// other code stores nothing.
			switch(workoutType){
				case 1:
				case 4:
				case 1024:
					setCalories("Off");
					setElapsedTime("5 Minutes");
					setDistance("Off");
					break;
				case 512:
				case 128:
				case 256:
				case 2:
					setCalories("Off");
					setElapsedTime("Off");
					setDistance("1 Mile");
					break;
			}
    	}
    }
    
    /**
     * Wipes this instance's file and drops the static reference.
     */
    public void clear(){
		// Removes every key in this file, including the change date and the three synced values.
		// initWorkoutProfile is not rerun, so later getters on this instance fall back to their
		// built-in defaults.
		profile = null;
		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		ed.commit();
	}
    
    public boolean isVoiceProfileChanged(){
    	return sp.getBoolean(TPREF_PROFILE_CHANGED, false);
    }
    
    public void setVoiceProfileChanged(boolean isChanged){
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putBoolean(TPREF_PROFILE_CHANGED, isChanged);
    	ed.commit();
    }
    
    public void setMasterSwitchOnOff(boolean flag){
		SharedPreferences.Editor ed = sp.edit();
	    ed.putBoolean(TPREF_MASTER_ONOFF, flag);
	    ed.commit();
	}
 
    
   /**************************** CUSTOM VALUES: getter and setter ************************/
    
    public String getVoiceType(){
    	// Defaults to "Female" while unset; the label is returned as stored and never converted.
    	String s = getStringValueForKey(TPREF_VOICE_TYPE);
    	if (s == null){
 			s = "Female";
 		}
 		return s;
    }
    
    public void setVoiceType(String value){
    	// The comparison runs before the write so the getter still sees the old value, or its
    	// default.
    	setProfileChangedIfValuesDifferent(getVoiceType(), value);
		setStringValueForKey(TPREF_VOICE_TYPE, value); 
    }

    public String getCalories(){
    	// Falls back to "100 Calories" when absent, which differs from the "Off" that first-run
    	// seeding stores. This default therefore shows only when seeding did not run, for example
    	// after clear or for an unmapped workout code.
    	String s = getStringValueForKey(TPREF_CALORIES);
    	if (s == null){
 			s = TPREF_CALORIESTRIGGER_100;
 		}
 		return s;
    }
    
    public void setCalories(String value){
    	// The old value comes from getCalories, which substitutes its default. Writing "100
    	// Calories" to an empty file therefore counts as no change.
    	setProfileChangedIfValuesDifferent(getCalories(), value);
		setStringValueForKey(TPREF_CALORIES, value); 
    }
    
    public String getElapsedTime(){
    	String s = getStringValueForKey(TPREF_ELAPSED_TIME);
		if (s == null){
			s = TPREF_TIMETRIGGER_5MIN;
		}
		return s;
    }
    
    public void setElapsedTime(String value){
    	setProfileChangedIfValuesDifferent(getElapsedTime(), value);
    	setStringValueForKey(TPREF_ELAPSED_TIME, value);
    }
 
    public String getDistance(){
    	String s = getStringValueForKey(TPREF_DISTANCE);
		if (s == null){
			s = TPREF_DISTANCETRIGGER_MILE;
		}
		return s;
    }
    
    public void setDistance(String value){
    	setProfileChangedIfValuesDifferent(getDistance(), value);
    	setStringValueForKey(TPREF_DISTANCE, value);
    }

    /**
     * Converts the stored label by exact match: "500 Calories" gives 500, while "Off" or any
     * unknown label gives 0.
     */
    public int getCalorieTrigger(){
    	String sCals = getCalories();
    	int iCals = 0;
    	if(TPREF_CALORIESTRIGGER_50.equals(sCals)){
    		iCals = 50;
    	}else if(TPREF_CALORIESTRIGGER_100.equals(sCals)){
    		iCals = 100;
    	}else if(TPREF_CALORIESTRIGGER_200.equals(sCals)){
    		iCals = 200;
    	}else if(TPREF_CALORIESTRIGGER_500.equals(sCals)){
    		iCals = 500;
    	}else if(TPREF_CALORIESTRIGGER_1000.equals(sCals)){
    		iCals = 1000;
    	}
    	return iCals;
    }
    
    /**
     * Returns seconds, for example "15 Minutes" gives 900 and "1 Hour" gives 3600; "Off" or an
     * unknown label gives 0.
     */
    public int getTimeTriggerInSeconds(){
    	String sTime = getElapsedTime();
    	int iTime = 0;
    	if(TPREF_TIMETRIGGER_1MIN.equals(sTime)){
    		iTime = 60; 
    	}
    	else if(TPREF_TIMETRIGGER_2MIN.equals(sTime)){
    		iTime = 120;
    	}
    	else if(TPREF_TIMETRIGGER_3MIN.equals(sTime)){
    		iTime = 180;
    	}
    	else if(TPREF_TIMETRIGGER_5MIN.equals(sTime)){
    		iTime = 300;
    	}
    	else if(TPREF_TIMETRIGGER_10MIN.equals(sTime)){
    		iTime = 600;
    	}
    	else if(TPREF_TIMETRIGGER_15MIN.equals(sTime)){
    		iTime = 900;
    	}
    	else if(TPREF_TIMETRIGGER_20MIN.equals(sTime)){
    		iTime = 1200;
    	}
    	else if(TPREF_TIMETRIGGER_30MIN.equals(sTime)){
    		iTime = 1800;
    	}
    	else if(TPREF_TIMETRIGGER_1HOUR.equals(sTime)){
    		iTime = 3600;
    	}
    	return iTime;
    }
    
    /**
     * Returns a fraction of one unit that is the same for miles and kilometres, so the caller must
     * track the unit. "3/4 Km" and "3/4 Mile" both give 0.75, and "Off" gives 0.
     */
    public float getDistanceTriggerFraction(){
    	String sDistance = getDistance();
    	float dDistance = 0;
    	if(TPREF_DISTANCETRIGGER_EIGHTHMILE.equals(sDistance)|| TPREF_DISTANCETRIGGER_EIGHTHKM.equals(sDistance)){
    		dDistance = 0.125f;
    	}else if(TPREF_DISTANCETRIGGER_QUARTERMILE.equals(sDistance)|| TPREF_DISTANCETRIGGER_QUARTERKM.equals(sDistance)){
    		dDistance = 0.25f;
    	}else if(TPREF_DISTANCETRIGGER_HALFMILE.equals(sDistance)|| TPREF_DISTANCETRIGGER_HALFKM.equals(sDistance)){
    		dDistance = 0.5f;
    	}else if(TPREF_DISTANCETRIGGER_THREEQUARTERMILE.equals(sDistance)|| TPREF_DISTANCETRIGGER_THREEQUARTERKM.equals(sDistance)){
    		dDistance = 0.75f;
    	}else if(TPREF_DISTANCETRIGGER_MILE.equals(sDistance)|| TPREF_DISTANCETRIGGER_KM.equals(sDistance)){
    		dDistance = 1.0f;
    	}
    	return dDistance;
    }
    
    /**************************** AUTO LAP: getter and setter ************************/
    
    public void setAutoLapType(String value){
    	// The auto-lap setters write directly and skip change tracking; these keys are not part of
    	// the synced set.
    	setStringValueForKey(TPREF_AUTOLAP_TYPE, value);   	
    }
    public String getAutoLapType(){
    	String s = getStringValueForKey(TPREF_AUTOLAP_TYPE);
    	if(s == null){
    		s = "Distance";
    	}
    	return s;
    }
    /**
     * "Distance" gives 1, which is also the result while unset because of the getter's default.
     * "Time" gives 2, and anything else gives 0.
     */
    public int autoLapType(){
    	String dType = getAutoLapType();
    	if("Distance".equals(dType))
			return 1;
		else if("Time".equals(dType))
			return 2;
		else
			return 0;
    }
    
    public void setAutoLapDistance(String value){
    	setStringValueForKey(TPREF_AUTOLAP_DISTANCE, value);   	
    }
    
    public String getAutoLapDistance(){
    	String s = getStringValueForKey(TPREF_AUTOLAP_DISTANCE);
    	// An unset value defaults to "5" for workout codes 2 and 4 and to "1" for every other
    	// code.
    	if(s == null){
    		if(workoutType == 2 || workoutType == 4)
    			s = "5";
    		else
    			s = "1";  
    	}
    	return s;
    }
    
    public float autoLapDistance(){
    	String dLap = getAutoLapDistance();
		// Float.parseFloat throws NumberFormatException for a non-numeric stored value, and
		// nothing here catches it.
		return Float.parseFloat(dLap);
    }

    public void setAutoLapDuration(String value){
    	setStringValueForKey(TPREF_AUTOLAP_DURATION, value);   	
    }
    
    public String getAutoLapDuration(){
    	String s = getStringValueForKey(TPREF_AUTOLAP_DURATION);
    	if(s == null){
    		// The default "600" is read as seconds by autoLapDuration.
    		s = "600";  
    	}
    	return s;
    }
    
    public int autoLapDuration(){
    	String dLap = getAutoLapDuration();
		int autoLapDuration;
		try{
			// For example, "2.5" fails parseInt, and parseFloat gives 2.5, which the cast
			// truncates to 2. 2 times 60 gives 120, which is written back so the next call parses
			// "120" directly. A value that parseFloat also rejects throws out of the catch block.
			autoLapDuration = Integer.parseInt(dLap);
		}catch(NumberFormatException e){
			// a non-integer value is treated as minutes and stored back as seconds
			DebugLog.i(TAG, "NumberFormatException: " + e);
			autoLapDuration = (int)Float.parseFloat(dLap);
			DebugLog.i(TAG, "Setting users autoLapDuration as seconds and storing");
			autoLapDuration = autoLapDuration*60;
			setAutoLapDuration(""+autoLapDuration);
		}
		return autoLapDuration;
    }
    
    public boolean isLapScreenOn(){
    	// Each boolean getter returns its own hard-coded default while its key is absent. Vibrate
    	// and popup alerts default to on, while lap screen and chime default to off.
    	return sp.getBoolean(TPREF_LAP_SCREEN, false);
    }
    
    public boolean isLapVibrateAlertOn(){
    	return sp.getBoolean(TPREF_LAP_VIBRATE_ALERT, true);
    }

    public boolean isLapChimeAlertOn(){
    	return sp.getBoolean(TPREF_LAP_CHIME_ALERT, false);
    }

    public boolean isLapPopupAlertOn(){
    	return sp.getBoolean(TPREF_LAP_POPUP_ALERT, true);
    }
    
    /**************************** BOOLEANS: getter and setter ************************/
    public boolean isMasterSwitchOn(){
    	// Defaults to on; setMasterSwitchOnOff is the only writer shown for this key.
    	return sp.getBoolean(TPREF_MASTER_ONOFF, true);
    }
    
    public boolean isHeartSwitchOn(){
    	// Heart, current BPM, distance, pace, speed and elevation default to on, while zone,
    	// calories and time default to off.
    	return sp.getBoolean(TPREF_HEART_ONOFF, true);
    }
    
    public boolean isZoneSwitchOn(){
    	return sp.getBoolean(TPREF_ZONE_ONOFF, false);
    }
    
    public boolean isCurrentBPMSwitchOn(){
    	return sp.getBoolean(TPREF_CURRENT_BPM_ONOFF, true);
    }

    public boolean isCaloriesSwitchOn(){
    	return sp.getBoolean(TPREF_CALORIES_ONOFF, false);
    }
    
    public boolean isDistanceSwitchOn(){
    	return sp.getBoolean(TPREF_DISTANCE_ONOFF, true);
    }
    
    public boolean isTimeSwitchOn(){
    	return sp.getBoolean(TPREF_TIME_ONOFF, false);
    }
    
    public boolean isPaceSwitchOn(){
    	return sp.getBoolean(TPREF_PACE_ONOFF, true);
    }
    
    public boolean isSpeedSwitchOn(){
    	return sp.getBoolean(TPREF_SPEED_ONOFF, true);
    }
    
    public boolean isElevationSwitchOn(){
    	return sp.getBoolean(TPREF_ELEVATION_ONOFF, true);
    }

	/**
	 * Builds the sync payload from the three trigger values only. It uses the preference keys as
	 * JSON keys so updateProfileDataFromSync reads the same names back. Each getter falls back to
	 * a default, so all three keys get a value.
	 */
	public JSONObject getProfileDataForSync() {				
		JSONObject profile = new JSONObject();
	
		// profile data
		String sValue = getCalories();
		if(sValue != null){
			JSONUtils.put(profile, WorkoutProfile.TPREF_CALORIES, sValue);
		}
		
		sValue = getElapsedTime();
		if(sValue != null){
			JSONUtils.put(profile, WorkoutProfile.TPREF_ELAPSED_TIME, sValue);
		}
		
		sValue = getDistance();
		if(sValue != null){
			JSONUtils.put(profile, WorkoutProfile.TPREF_DISTANCE, sValue);
		}
		
		return profile;	
	}
    
    /**
     * Rewrites only the unit word, so "1/2 Mile" becomes "1/2 Km" when isStandard is false, and
     * "Off" passes through unchanged. The write goes through setDistance, so a change date is
     * stamped when tracking is on and the label actually differs.
     */
    public void updateDistanceUnits(boolean isStandard){
    	String s = getDistance();
    	if(isStandard){
    		s = s.replace("Km", "Mile");
    		setDistance(s);
    	}else{
    		s = s.replace("Mile", "Km");
    		setDistance(s);
    	}
    }
    
    
    /**
     * Given value of sync column, read data from JSON and store locally
     */
	public void updateProfileDataFromSync(String jsonString) {
		
		// Each value found in the JSON is applied through its setter, and a key for which
		// JSONUtils.getString gives null is left untouched. Change dates are stamped only if
		// tracking is on during this call.
		JSONObject profile = JSONUtils.getJSONObjectFromString(jsonString);
		
		String sValue = JSONUtils.getString(profile, WorkoutProfile.TPREF_CALORIES);
		if(sValue != null){
			setCalories(sValue);
		}
		
		sValue = JSONUtils.getString(profile, WorkoutProfile.TPREF_ELAPSED_TIME);
		if(sValue != null){
			setElapsedTime(sValue);
		}
		
		sValue = JSONUtils.getString(profile, WorkoutProfile.TPREF_DISTANCE);
		if(sValue != null){
			setDistance(sValue);
		}
	
	}
	
	/**
	 * The assumption behind this method is that a profile data change in the cloud is denoted by a sync date.  So if
	 * an app is aware that it has synced it's profile data to the cloud, it can compare it's modified date with that of
	 * the most recent cloud sync date and decide whether or not it should download profile data from the cloud.
	 */
	public boolean hasProfileDataChangedSinceSyncDate(Date syncDateUTC){
		
		// Returns true only when a stored change date exists and is strictly later than
		// syncDateUTC. An equal or earlier stored date, or no stored date, gives false.
		DebugLog.i(TAG, "hasVoiceProfileDataChangedSinceSyncDate()");
		
		boolean result = false;
		String s = getStringValueForKey(TPREF_DATA_CHANGED_SINCE_LAST_SYNC);
		if(s != null){
		
			Date d = DateUtil.dateFromUTCDateTimeString(s);
			int iResult = d.compareTo(syncDateUTC);
			
			DebugLog.i(TAG, "Comparing: " + d.toString() + " to " + syncDateUTC.toString());
			
			if(iResult > 0){
				// the date in question is after (i.e. is more recent) than the date passed in
				result = true;
				DebugLog.i(TAG, "Date passed in is older than date stored.");
			}else{
				result = false;
				DebugLog.i(TAG, "Date passed in is more recent than date stored.");
			}
		}
		return result;
	}
	
	/**
	 * Returns the date to be used when changing a profile data value.  The prior date will be time-wise 
	 * compared to the new date and if the prior date is greater than or equal to the new date, the new date
	 * will be adjusted to be one second after the prior date.
	 */
	public Date getProfileNextDataChangedDate(){
		
		// Keeps change dates strictly increasing even when the clock is behind. If 12:00:05 is
		// stored and the clock reads 12:00:03 or 12:00:05, the result is 12:00:06; a later clock
		// reading is returned as is. Nothing is stored here.
		DebugLog.i(TAG, "getProfileNextDataChangedDate()");
		
		Date syncDateUTC = DateUtil.dateUTC();
		
		String s = getStringValueForKey(TPREF_DATA_CHANGED_SINCE_LAST_SYNC);
		if(s != null){
		
			Date d = DateUtil.dateFromUTCDateTimeString(s);
			int iResult = syncDateUTC.compareTo(d);
			
			DebugLog.i(TAG, "Comparing: " + syncDateUTC.toString() + " to " + d.toString());
			
			if(iResult <= 0){
				// current time is not after the time stored
				
				DebugLog.i(TAG, "current time is not less than stored date");
				DebugLog.i(TAG, "Date before adding one second: " + d.toString());
				d = DateUtil.addTimeInterval(d, TimeUnit.SECONDS.toMillis(1));
				DebugLog.i(TAG, "Date after adding one second: " + d.toString());
				
				syncDateUTC = d;
				
			}else{
				DebugLog.i(TAG, "current time is in descending order from stored date");
			}
		}
		
		return syncDateUTC;
	}
	
	/**
	 * Sets the date used to understand when a local or synced change to profile data has been made
	 */
	public void setProfileDataChangeDate(Date changeDateUTC){
		
		DebugLog.i(TAG, "setProfileDataChangeDate()");
		
		// Written in DateUtil's UTC text format, which both readers parse back with
		// dateFromUTCDateTimeString.
		String value = DateUtil.formatDateUTC(changeDateUTC);
		setStringValueForKey(TPREF_DATA_CHANGED_SINCE_LAST_SYNC, value);
	}
	
	/**
	 * 
	 * @param origValue the original value of profile data before change
	 * @param newValue the new value proposed to be changed to
	 */
	public void setProfileChangedIfValuesDifferent(String origValue, String newValue){
	
		// Does nothing unless tracking is on. "1 Mile" against "1 Km" stamps a new change date,
		// and equal strings or two nulls do not.
		if(isTrackingProfileChanges){
			boolean didChange = false;
			if((origValue != null && newValue == null) || (origValue == null && newValue != null)){
				// Only one value is null, therefore the two values can't be equal
				didChange = true;
			}
			
			if(origValue != null && newValue != null){
				if(!origValue.equals(newValue)){
					didChange = true;
				}
			}
			
			if(didChange){
				DebugLog.i(TAG, "setProfileChangedIfValuesDifferent: Values are different");
				// The next date is computed from the stored one before it is overwritten, so
				// repeated changes within one second still get increasing timestamps.
				setProfileDataChangeDate(getProfileNextDataChangedDate());
			}else{
				DebugLog.i(TAG, "setProfileChangedIfValuesDifferent: Values are not different");
			}
		}
	}
	
	public void beginTrackingProfileDataChanges(){
		// Tracking state lives only in this instance and is not persisted, so an instance from
		// getInstance starts with it off.
		isTrackingProfileChanges = true;
	}
	
	public void endTrackingProfileDataChanges(){
		isTrackingProfileChanges = false;
	}
	
	
	/********************************* key/value preferences *************************************/
	
	String getStringValueForKey(String key){
		// An absent key gives null, which the getters use to choose defaults and
		// initWorkoutProfile uses to detect a first run.
		return sp.getString(key, null);
	}
	
	void setStringValueForKey(String key, String value){
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		// commit writes synchronously and reports success. A failed write is only logged and the
		// method returns normally, so callers cannot tell it failed.
		if(ed.commit()){
			DebugLog.i(TAG, "putStringValueForKey: key = " + key + ": value = " + value +" was successful");
		}else{
			DebugLog.e(TAG, "SEVERE: putStringValueForKey: key = " + key + ": value = " + value +" was unsuccessful");
		}
	}

	boolean getBoolValueForKey(String key){
		// Uses false for an absent key, unlike the public switch getters, which each carry their
		// own default.
		boolean value = sp.getBoolean(key, false);
		
		DebugLog.i(TAG, "getBoolValForKey: key = " + key + ": is returning: " + value);
		
		return value;
	}
	
	void setBoolValueForKey(String key, boolean value){
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		if(ed.commit()){
			DebugLog.i(TAG, "putBoolValueForKey: key = " + key + ": value = " + value +" was successful");
		}else{
			DebugLog.e(TAG, "SEVERE: putBoolValueForKey: key = " + key + ": value = " + value +" was unsuccessful");
		}
	}
	
	void removeEntryForKey(String key){
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(key);
		if(ed.commit()){
			DebugLog.i(TAG, "removeEntryForKey: key = " + key + " was successful");
		}else{
			DebugLog.e(TAG, "SEVERE: removeEntryForKey: key = " + key + " was unsuccessful");
		}
	}

	public boolean hasData(Context context) {
        // Returns true only when all seven files hold at least one entry; any empty file makes it
        // false. The walk and spin constants name the same file, so that file is checked twice,
        // and this instance's own sp is not used.
        SharedPreferences voiceCardioPrefs = context.getSharedPreferences(WORKOUT_PREFERENCES_CARDIO,Context.MODE_PRIVATE);
        SharedPreferences voiceRunPrefs = context.getSharedPreferences(WORKOUT_PREFERENCES_RUN,Context.MODE_PRIVATE);
        SharedPreferences voiceWalkPrefs = context.getSharedPreferences(WORKOUT_PREFERENCES_WALK,Context.MODE_PRIVATE);
        SharedPreferences voiceHikePrefs = context.getSharedPreferences(WORKOUT_PREFERENCES_HIKE,Context.MODE_PRIVATE);
        SharedPreferences voiceBikePrefs= context.getSharedPreferences(WORKOUT_PREFERENCES_BIKE,Context.MODE_PRIVATE);
        SharedPreferences voiceSpinPrefs= context.getSharedPreferences(WORKOUT_PREFERENCES_SPIN,Context.MODE_PRIVATE);
        SharedPreferences voiceOtherPrefs = context.getSharedPreferences(WORKOUT_PREFERENCES_OTHER,Context.MODE_PRIVATE);
        boolean doAnyPrefsLookEmpty = 
        	voiceCardioPrefs.getAll().isEmpty() || voiceRunPrefs.getAll().isEmpty() || voiceWalkPrefs.getAll().isEmpty() || voiceHikePrefs.getAll().isEmpty()
        		|| voiceBikePrefs.getAll().isEmpty() || voiceSpinPrefs.getAll().isEmpty() || voiceOtherPrefs.getAll().isEmpty();
        return !doAnyPrefsLookEmpty;
	}

}
