package com.elvalio.kit.workout;

import android.content.Context;
import android.location.Location;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.json.JsonStreamerListener;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.sensors.SensorService;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.CalculatorUtil;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workout implements WorkoutPresenter, JsonStreamer.JsonStreamable {
	private final static String TAG = "WorkoutObject";

	/**
	 * Application-wide context, passed to the profile, zone set list, device config and account
	 * singletons.
	 */
	private Context context;
	
	/**
	 * Start of the workout. Every date formatter below formats it, so it must be set before they
	 * are called; fromJson fills it from the workout date.
	 */
	Date startTime;
	Date lastChangeDate;
	/**
	 * Periodic readings in recording order. getAvgBPMFromEndOfWorkout and getSnapshotForSplit walk
	 * it by index and expect elapsedSeconds to grow with the index.
	 */
	ArrayList<WSnapshot> snapshotArray;
	/**
	 * Readings taken after the workout ends. The recovery lookups scan it in list order for the
	 * first entry whose elapsedSeconds reaches a requested offset.
	 */
	ArrayList<WSnapshot> aryRecoverySnapshots;
	/**
	 * Each split stores totals counted from the workout start, not per lap. Per-lap values come
	 * from subtracting the previous split, and the last split is the baseline for the current lap.
	 */
	ArrayList<WSplit> splitsArray;
	/**
	 * Tags are written escaped by StringUtil.encodeStringForJSON and decoded on read. addTag and
	 * hasTags cope with the list being set to null through setTags.
	 */
	ArrayList<String> aryTags;
	Date syncTransactionDate;
	
	/**
	 * When the notes report an edited value, the calorie, elapsed-time and distance getters return
	 * that value instead of the recorded one.
	 */
	WorkoutNotes notes;
	
	/**
	 * Latest heart rate. Zero or less means no reading, and getCurrBPM rewrites such a value to
	 * -1.
	 */
	float currBPM;
	float maxBPM;
	float minBPM;
	/**
	 * totalBeats and bpmReadCount are running sums. Their ratio is the average heart rate overall,
	 * and after subtracting a split's sums it is the lap average.
	 */
	float totalBeats;
	/**
	 * Total calories, kept up by calcCalories or loaded from the summary.
	 */
	float calories;
	/**
	 * Fat share of the calories; only evaluateCalories fills it.
	 */
	float fatCalories;
	float bpmReadCount;
	String workoutId;
    /**
     * Resolved lazily from workoutType by getWorkoutTypeDef, or set directly by the WorkoutTypeDef
     * overload of setWorkoutType.
     */
    private WorkoutTypeDef workoutTypeDef;
	/**
	 * Numeric workout type. isBike is true only when it equals 2. summaryFromJson may replace a
	 * stored 1024 with the type it finds by title.
	 */
	int workoutType;
	/**
	 * An indoor location makes hasGPSData report true at the first usable latitude.
	 */
	WorkoutType.WorkoutLocation workoutLocation;
	/**
	 * clearData sets this to -1 while the RPM sums go to 0; the average is totalRPM divided by
	 * numRpmReadings.
	 */
	float currRPM;		
	float maxRPM;		
	float totalRPM;	
	float numRpmReadings;	
	/**
	 * clearData sets this to -1. getMPHValue shows values strictly between 0 and 1 as 0.
	 */
	float currMPH;
	/**
	 * Highest speed in mph. The max getters convert it per profile and zero values strictly
	 * between 0 and 1.
	 */
	float maxspeed;
    /**
     * Distance in miles. Getters convert it to kilometres for metric profiles, and writeSummary
     * saves it under the primary source key.
     */
    float distance;
	/**
	 * clearData sets this to -1 while the power sums go to 0; average power is totalWatts over
	 * wattsReadCount.
	 */
	float watts;
	float totalWatts;
	float maxWatts;
	float wattsReadCount;
	float footPodStrideCount;
	int steps;
	int strides;
	float spm;

	/**
	 * Seconds of workout so far. Average speed, pace, calories per minute and the current-lap
	 * duration all divide by it or subtract from it.
	 */
	int elapsedSeconds;
	boolean isManualEntry;
	/**
	 * The current-lap speed and pace take elapsedSeconds minus this value off the lap duration. It
	 * is saved as footpodElapsedSecondsInterval.
	 */
	int elapsedSecondsForReadingInterval;
	boolean isRecording;
	/**
	 * Planned length. getRemainingTime counts down from it and stops at zero.
	 */
	int totalDurationSeconds;
	/**
	 * Zone set used by the zone lookups. It can be null, and those lookups then return null or a
	 * placeholder.
	 */
	TargetHeartZoneSet heartZoneSet;
	RoutineDef routineDef;
	/**
	 * A non-null value marks the workout as an assessment, which adds the routine and results to
	 * the saved JSON.
	 */
	AssessmentResults assessmentResults;

	protected Profile profile;

	/**
	 * Sum of the heart-rate calorie increments from calcCalories. It can sit at zero or below
	 * while readings are low.
	 */
	float runningCalorieCalc;
	float bmrPerMinute;

	/**
	 * Calories estimated from BMR the last time the running sum was not positive. calcCalories
	 * adds it back once the sum turns positive.
	 */
	float lastBMRCalorieCalc;

	float currentSplitDistance;
	int elapsedMillisCurrentSplit;
	Date startTimeCurrentSplit;
	Location currentCoordinate;   //current coordinate if gps is being used
	float currentSplitAvgSpeed;

	/**
	 * Cached from the profile by clearData. calcCalories does nothing while this is not positive.
	 */
	float age;
	/**
	 * Altitudes are stored in feet. -999999 means no reading, and clearData sets all six fields to
	 * it.
	 */
	float altitudeStart;
	float altitudeEnd;
	float altitudeCurrent;
	float altitudeMax;
	float altitudeMin;
	float altitudeAvg;
	/**
	 * Prefix for the distance and max speed keys in the saved summary, for example gps_distance.
	 * summaryFromJson restores gps when the key is missing.
	 */
	String primarySourceSpeedDistance = "gps";

	int timeInOtherZones;
	int timeInAboveZones;
	int timeInBelowZones;
	String dateUTC;
	String createDevice;
	String createAppVersion;
	String createIOSVersion;
	String createAndroidVersion;
	String pace = "";
	/**
	 * Share id read by fromJson. getShareUrl builds a per-workout link only when it is non-empty.
	 */
	public String shareId;
	public boolean sharePermission;
	/**
	 * While this is true, getRecoveryTimeRemainingInSeconds reads dateRecoveryStarted, so that
	 * date must be set together with the flag.
	 */
	boolean inRecovery;
    Date dateRecoveryStarted;
	/**
	 * Selects the upload JSON form in toJsonStream and the suffixed file name in getFileName.
	 */
	boolean isStreamingUploadMode;
    float totalRecoveryBeats;
    float bpmRecoveryReadCount;
	long totalMillisPaused;	// milliseconds paused
	
	/**
	 * Prefix for ids made by generateTempId. isWorkoutIdTemporary looks for it anywhere in the id.
	 */
	public final static String WORKOUT_RECORD_TEMP_ID_PREFIX = "TID";
	/**
	 * Appended to the workout id by getFileName while in streaming upload mode.
	 */
	public final static String WORKOUT_RECORD_TEMP_ARCHIVE_FILE_SUFFIX = "streaming_mode_temp_file";
	
	/**
	 * Working record for calcNetAltitudeGain, one per accepted snapshot. fAvgElevation starts as
	 * the point's own elevation and is smoothed only for waypoints.
	 */
	class ElevationRecord {
		float fDistance;
		float fElevation;
		float fDuration;
		float fAvgElevation;
		boolean isWaypoint;
		int nAveragedPoints;
	}

	public Workout(Context context) {
		// The stored reference is the application context, not the caller's context; initData then
		// builds the empty lists.
		this.context = context.getApplicationContext();
		initData();
	}

	/**
	 * Sets up only the lists, notes and profile. Totals, altitude markers and the zone set are
	 * left for clearData, so a workout about to record must go through initWorkoutStart.
	 */
	void initData() {
		profile = Profile.getInstance(context);
		notes = new WorkoutNotes();
		snapshotArray = new ArrayList<WSnapshot>();
		splitsArray = new ArrayList<WSplit>();
		aryRecoverySnapshots = new ArrayList<WSnapshot>();
		aryTags = new ArrayList<String>();
		assessmentResults = null;
	}

	/**
	 * Resets every recording total for a fresh workout. Current RPM, speed and power go to -1
	 * while their sums go to 0, so "no reading yet" can be told apart from a real zero.
	 */
	void clearData() {
		createDevice = null;
		createAndroidVersion = null;
		createAppVersion = null;
		createIOSVersion = null;
		assessmentResults = null;
		
		isRecording = false;
		currBPM = 0;
		maxBPM = 0;
		minBPM = 0;
		totalBeats = 0;
		calories = 0;
		bpmReadCount = 0;
		
		currRPM = -1;		
		maxRPM = 0;		
		totalRPM = 0;
		numRpmReadings = 0;
		
		distance = 0;		
		currMPH = -1;
		maxspeed = 0;	
		
		watts = -1;
		totalWatts = 0;
		wattsReadCount = 0;
		maxWatts = 0;		

		footPodStrideCount = 0;

		totalDurationSeconds = 0;
		elapsedSeconds = 0;
		elapsedSecondsForReadingInterval = 0;

		runningCalorieCalc = 0;	
		bmrPerMinute = 0;
		lastBMRCalorieCalc = 0;

		// Age is read once here, so a profile change during recording does not reach calcCalories.
		age = profile.getAge();
		
		//ensure that the lists are new (zero elements)
		snapshotArray = new ArrayList<WSnapshot>();
		// These lists, like the snapshot list above, are replaced rather than cleared, so a list
		// handed out earlier by a getter keeps its old contents.
		splitsArray = new ArrayList<WSplit>();
		aryRecoverySnapshots = new ArrayList<WSnapshot>();

		//now set the selected zone set from value in profile
		String strHRZId = profile.getDefaultHeartRateZoneSetId();
		// The zone set may be null when the profile id does not resolve. The zone-description
		// methods check heartZoneSet for null before reading it.
		heartZoneSet = TargetHeartZoneSetList.getInstance(context).getZoneSetById(strHRZId);
		if (heartZoneSet == null) {
			DebugLog.e(TAG, "getZoneSetById: returned null");
		}

		// Replacing the notes drops any edited calories, time or distance.
		notes = new WorkoutNotes();

		// The -999999 marker makes the altitude string getters print -- and keeps the averaging
		// and ascent code from using these fields.
		altitudeCurrent = -999999;
		altitudeStart = altitudeCurrent;
		altitudeEnd = altitudeCurrent;
		altitudeMax = altitudeCurrent;
		altitudeMin = altitudeCurrent;
		altitudeAvg = altitudeCurrent;
	}

	/**
	 * Counts down a 120-second recovery window from dateRecoveryStarted; for example 45 seconds
	 * after the start it returns 75. Outside recovery it returns 0.
	 */
	@Override
	public int getRecoveryTimeRemainingInSeconds(){
	    int seconds = 0;
	    if(inRecovery){
            seconds = 120-(int)((System.currentTimeMillis()-dateRecoveryStarted.getTime())/1000);
        }

        DebugLog.i(TAG, dateRecoveryStarted+" : "+seconds+" elapsed.");
	    return seconds;
    }

	@Override
	public int getWorkoutType() {
		return workoutType;
	}

    @Override
    public WorkoutTypeDef getWorkoutTypeDef() {
        // Resolved once from workoutType with a second argument of 0 and cached.
        // setWorkoutType(int) leaves this cache unchanged.
        if(workoutTypeDef == null) {
            workoutTypeDef = WorkoutTypeDefManager.getWorkoutTypeDefinition(workoutType, 0);
        }
        return workoutTypeDef;
    }

	@Override
	public boolean isAssessment() {
		return (assessmentResults != null);
	}

	@Override
	public boolean isAssessmentCompleted() {
		if (assessmentResults == null) {
			return false;
		}
		else {
			return assessmentResults.isCompleted();
		}
	}

	@Override
	public void setRoutine(RoutineDef routine) {
		routineDef = routine;
	}

	@Override
	public RoutineDef getRoutineDef() {
		return routineDef;
	}

	@Override
	public ArrayList<WSnapshot> getSnapshotArray() {
		return snapshotArray;
	}

	@Override
	public int getSnapshotCount() {
		int count = 0;
		// setSnapshotArray allows a null list, and this count returns 0 for it.
		if (snapshotArray != null)
			count = snapshotArray.size();
		return count;
	}

	@Override
	public ArrayList<WSnapshot> getRecoverySnapshotArray() {
		return aryRecoverySnapshots;
	}

	@Override
	public boolean shouldShowRecovery() {
	    // Recovery is shown when a positive heart rate exists in a recovery reading at or after 60
	    // seconds. Below 110 seconds the lookup gives -1 when none exists.
	    return getBPMForRecoveryWithSeconds(60) > 0 ;
	}

	@Override
	public float getSnapshotBPMAtIndex(int index) {
		// Throws for an index outside the list, so callers loop only within getSnapshotCount.
		WSnapshot ss = snapshotArray.get(index);
		return ss.getCurrBPM();
	}
	
	@Override
	public float getSnapshotSpeedAtIndex(int index) {
		float fSpeed;
		// Run, walk and hike types report the snapshot's pace and others its bike speed, both in
		// the profile's unit. didMissAnySpeedReadings looks for -1 in this value.
		if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
	        WSnapshot ss = snapshotArray.get(index);
	        fSpeed = ss.getPace(profile.isUnitOfMeasureStandard());
	        
        }
        else {
            fSpeed = snapshotArray.get(index).getBikeSpeed(profile.isUnitOfMeasureStandard());
        }
	        
	        
		return fSpeed;
	}


	@Override
	public void initWorkoutStart() {
		// Only totals are reset; start time, id, type and location stay as the caller set them.
		clearData();
	}


	@Override
	public String getShareUrl() {
		// Picks one of three hosts by the app build that is running. Each host gives a per-workout
		// page when shareId is non-empty and its landing page otherwise.
		String url;
		DebugLog.i(TAG, "sharedId: "+shareId);
		if(AppBuild.isISpinBuild()) {
			if(shareId != null && !shareId.equals("")) {
				DebugLog.i(TAG, "AppBuild.isSpinBuild, shareId != null or empty");
				url = "http://tracker-a.example/app/share/workout/"+shareId+".html";
			}
			else {
				DebugLog.i(TAG, "AppBuild.isSpinBuild, no shareId?");
				url = "http://tracker-a.example/app/";
			}
		}
		else if(AppBuild.isBeColoradoBuild()) {
			if(shareId != null && !shareId.equals("")) {
				DebugLog.i(TAG, "AppBuild.isBeColoradoBuild, shareId != null or empty");
				url = "https://tracker-b.example/move/share/workout/"+shareId+".html";
			}
			else {
				DebugLog.i(TAG, "AppBuild.isBeColoradoBuild, no shareId?");
				url = "http://tracker-b.example/move/";
			}
		}
		else {
			if(shareId != null && !shareId.equals("")) {
				url = "https://tracker-c.example/site/share/workout/"+shareId+".html";
			}
			else {
				url = "https://tracker-c.example/";
			}
		}

		return url;
	}

	@Override
	public String getDesc() {
		String desc;

		// Only an empty title falls back to the start time, written with weekday, month, day,
		// year, hour and AM/PM; a null title is returned as it is.
		if (!"".equals(notes.title)) {
			desc = notes.title;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("E',' MMM dd',' yyyy hh:mm a", Locale.US);
			desc = dateFormat.format(startTime);
		}
		return desc;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Override
	public String getDate() {
		// All date strings use Locale.US, so month and weekday names stay English whatever the
		// device locale is.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
		return dateFormat.format(startTime);
	}

	@Override
	public String getShortMonthDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
		return dateFormat.format(startTime);
	}

    public String getShortDate() {
        DebugLog.i(TAG, "this.startTime: "+this.startTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
        DebugLog.i(TAG, "dateFormat.format: "+dateFormat.format(this.startTime));
        return dateFormat.format(this.startTime);
    }

	@Override
	public String getTime() {
		// The AM/PM symbols are replaced with lower-case ones, so the text ends in am or pm.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, h:mma", Locale.US);
		DateFormatSymbols sym = dateFormat.getDateFormatSymbols();
		sym.setAmPmStrings(new String[]{"am","pm"});
		dateFormat.setDateFormatSymbols(sym);

		return dateFormat.format(startTime);
	}
	
	@Override
	public String getTimeHourMinute() {
		// Hour and minute come from one formatter and the lower-cased marker from another, and the
		// two are joined with no space between them.
		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm", Locale.US);
		String timeString = dateFormat.format(startTime);

		SimpleDateFormat dateFormat1 = new SimpleDateFormat("a", Locale.US);
		DateFormatSymbols sym = dateFormat1.getDateFormatSymbols();
		sym.setAmPmStrings(new String[]{"am","pm"});
		dateFormat1.setDateFormatSymbols(sym);
		String ampmString = dateFormat1.format(startTime);
		
		return String.format("%s%s", timeString, ampmString);
	}
	
	@Override
	public String getTimeOfDay() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm", Locale.US);
		// Unlike the getters above, this method and the next format the current clock time, not
		// the start time.
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	@Override
	public String getTimeOfDayTitle() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("a", Locale.US);
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	@Override
	public float getAvgBPM() {
		// Stays 0 when no reading has been counted, which avoids dividing by zero.
		float avg = 0;
		if (bpmReadCount > 0)
			avg = totalBeats / bpmReadCount;
		return avg;
	}

	@Override
	public String getCurrBPM() {
		String s;
		// A non-positive reading shows -- and is also stored back as -1, so getCurrBPMValueAsInt
		// returns -1 after this call.
		if (currBPM <= 0) {
			s = "--";
			currBPM = -1;
		} 
		else
			s = "" + (int)currBPM;
		return s;
	}
	
	@Override
	public int getCurrBPMValueAsInt() {
		return Math.round(currBPM);
	}

	@Override
	public float getLastWorkoutBPMValue() {
		// Walks back from the newest snapshot to the first positive heart rate. Returns 0 when
		// there is none.
		float fBPM = 0;

		int count = getSnapshotCount();

		if (count > 0) {
			for(int i = count - 1; i >= 0; i--) {
				float fBPMTest = getSnapshotBPMAtIndex(i);
				if(fBPMTest > 0) {
					fBPM = fBPMTest;
					break;
				}
			}
		}

		return fBPM;
	}

	@Override
	public float getAvgBPMFromEndOfWorkout(int timeSpanInSeconds) {
		// Averages the positive heart rates of snapshots within the last timeSpanInSeconds of
		// elapsedSeconds and stops at the first older one. For example, with elapsedSeconds 600
		// and a span of 30, snapshots from 570 to 600 count and one at 567 ends the loop.
		float fBPM = 0;

		float fTotalDurationInSeconds = getElapsedSeconds();

		int count = getSnapshotCount();

		if (count > 0) {
			float fTotalBPM = 0;
			int nReadings = 0;
			for(int i = count - 1; i >= 0; i--) {
				WSnapshot theSnapshot = snapshotArray.get(i);
				float fElapsed = theSnapshot.elapsedSeconds;
				float fSpanFromEnd = fTotalDurationInSeconds - fElapsed;
				if(fSpanFromEnd > timeSpanInSeconds) {
					break;
				}

				float fBPMTest = theSnapshot.getCurrBPM();
				if(fBPMTest > 0) {
					fTotalBPM += fBPMTest;
					nReadings += 1;
				}
			}
			if(nReadings > 0) {
				fBPM = fTotalBPM / nReadings;
			}
		}

		return fBPM;
	}

	@Override
	public float getHighestAvgBPMValueForConsecutiveReadings(int numReadings) {
		// Slides a window of numReadings snapshots along the list and keeps the best average of
		// positive readings in any window. With fewer than numReadings + 1 snapshots it uses the
		// overall average. For example, 10 snapshots with numReadings 4 give windows starting at
		// indexes 0 through 6.
		float fHighestAvgBPM = 0;

		int count = getSnapshotCount();

		if (count > 0) {
			if(count < numReadings + 1) {
				fHighestAvgBPM = getAvgBPM();
			}
			else {
				for (int i = 0; i < count - numReadings + 1; ++i) {
					float fTotalBPM = 0;
					int nReadings = 0;

					for (int j = 0; j < numReadings; ++j) {
						WSnapshot theSnapshot = snapshotArray.get(i+j);
						float fBPMTest = theSnapshot.getCurrBPM();
						if(fBPMTest > 0) {
							fTotalBPM += fBPMTest;
							nReadings += 1;
						}
					}

					if(nReadings > 0) {
						float fAvgBPM = fTotalBPM / nReadings;
						if (fAvgBPM > fHighestAvgBPM) {
							fHighestAvgBPM = fAvgBPM;
						}
					}
				}
			}
		}
		DebugLog.i(TAG, "getHighestAvgBPMValueForConsecutiveReadings(): "+ fHighestAvgBPM);
		return fHighestAvgBPM;
	}

	@Override
	public boolean didMissAnyBPMReadings() {
		// True when any snapshot holds exactly -1, the no-reading marker; readings of 0 do not
		// count as missed.
		boolean b = false;

		int count = getSnapshotCount();
		for(int i = count - 1; i >= 0; i--) {
			float fBPMTest = getSnapshotBPMAtIndex(i);
			if(fBPMTest == -1) {
				b = true;
				break;
			}
		}

		return b;
	}

	@Override
	public boolean didMissAnySpeedReadings() {
		// Uses the per-type pace or speed from getSnapshotSpeedAtIndex and reports true on any
		// exact -1.
		boolean b = false;

		int count = getSnapshotCount();
		for(int i = count - 1; i >= 0; i--) {
			float fSpeedTest = getSnapshotSpeedAtIndex(i);
			if(fSpeedTest == -1) {
				b = true;
				break;
			}
		}

		return b;
	}

	@Override
	public String getCalories() {
		// Shows - for no calories and the rounded total otherwise. An edited value in the notes
		// wins even when the recorded total is zero.
		String s;
		if (calories <= 0.0)
			s = "-";
		else
        s = Integer.toString(Math.round(calories));
        if(notes.isCaloriesEdited())
        {
            s = Integer.toString(Math.round(notes.getCaloriesEdited()));
        }
		return s;
	}
	
	@Override
	public float getCaloriesValue() {
        return calories;
    }
	
	@Override
	public float getFatCalories() {
		return fatCalories;
	}
	
	@Override
	public float getRollingCaloriesPerMinuteValue() {
        // Calories per minute over a recent window: the change in cumulative calories between the
        // newest snapshot and the one at index n - 10, or index 0, divided by the minutes between
        // them. With three or fewer snapshots both ends are the newest one, so the result stays 0.
        // For example, 80 and 85 calories at 540 and 600 seconds give 5 per minute.
        float calsPerLastMinute = 0.0f;

        int n = snapshotArray.size();
        if(n > 0) {
			WSnapshot lastSnap = snapshotArray.get(n - 1);
			float caloriesLast = lastSnap.getCalories();
			float timeLast = lastSnap.elapsedSeconds;
			float caloriesFirst = caloriesLast;
			float timeFirst = timeLast;

			int rollingAverageInMinutes = 10;
			int firstIndex = Math.max(0, n - rollingAverageInMinutes);
			if(firstIndex >= 0 && n > 3) {
				WSnapshot rollingMinSnapshot = snapshotArray.get(firstIndex);
				timeFirst = rollingMinSnapshot.elapsedSeconds;
				caloriesFirst = rollingMinSnapshot.getCalories();
			}

			float deltaCalories = caloriesLast - caloriesFirst;
			float deltaMinutes = (timeLast - timeFirst) / 60.0f;
			if(deltaMinutes > 0) {
				calsPerLastMinute = deltaCalories / deltaMinutes;
			}
		}

		return calsPerLastMinute;
    }

	@Override
	public String getRollingCaloriesPerMinute() {
		// Shows - only when the total is exactly zero; otherwise the rolling rate rounded to a
		// whole number.
		String s;
		if (calories == 0) {
			s = "-";
		} 
		else {
			float calsPerMinute = getRollingCaloriesPerMinuteValue();
			s = Integer.toString(Math.round(calsPerMinute));
		}
		return s;
	}

	@Override
	public String getAverageCaloriesPerMinute() {
		// Total calories divided by elapsed minutes, to one decimal. With no elapsed time, or a
		// non-positive quotient, the total itself is shown. For example, 150 calories over 1800
		// seconds gives 5.0.
		String s;
		if (calories <= 0.0f) {
			s = "-";
		} 
		else {
			float f = calories;
			float elapsedMinutes = (float) elapsedSeconds / 60;
			if(elapsedMinutes != 0) {
				f = calories / elapsedMinutes;
				if(f <= 0.0f) 
					f = calories;
			}
			
			s = String.format(Locale.US, "%1.1f", f);
		}
		return s;
	}

	@Override
	public float getAvgRPM() {
		float avg = 0;
		if (numRpmReadings > 0)
			avg = totalRPM / numRpmReadings;
		return avg;
	}
	
	@Override
	public float getAvgWatts() {
		float avg = 0;
		if (wattsReadCount > 0)
			avg = totalWatts / wattsReadCount;
		return avg;
	}
	
	@Override
	public int getElapsedTimeValue() {
        // Edited elapsed seconds from the notes replace the recorded value.
        int sec = elapsedSeconds;
        if(notes.isElapsedSecondsEdited())
        {
            sec = notes.getElapsedSecondsEdited();
        }

		return sec;
	}

	@Override
	public String getElapsedTime() {
		// Any positive time is formatted by StringUtil.formatSeconds; zero or less shows --:--.
		String sTime;

        int seconds = getElapsedTimeValue();
		if (seconds > 0) {
			sTime = StringUtil.formatSeconds(seconds, false, false);
		} 
		else { 
			sTime = "--:--";
		}

		return sTime;
	}

	@Override
	public String getFinalSnapshotTime() {
		// Uses the elapsed time of the last snapshot, which can differ from elapsedSeconds. With
		// no snapshots it falls back to getElapsedTime, edited value included.
		String sTime;

		if(snapshotArray.size() > 0) {
			int seconds = snapshotArray.get(snapshotArray.size() - 1).getElapsedSeconds();
			if (seconds > 0) {
				sTime = StringUtil.formatSeconds(seconds, false, false);
			}
			else {
				sTime = "--:--";
			}
		}
		else {
			sTime = getElapsedTime();
		}
		return sTime;
	}

    @Override
	public String getRemainingTime() {
        // The difference is taken in long and held at zero before formatting.
        long l = totalDurationSeconds - elapsedSeconds;
        
        if (l < 0)
        {
        	l = 0;
        }
        
		return StringUtil.formatSeconds((int)l, false, false);
	}
	
	@Override
	public String getBPMPercent() {
		// Current heart rate as a whole percentage of the zone set's maximum; for example 150 of
		// 190 gives 79%. Without a zone set the value stays 0 and shows 0%, and a negative reading
		// shows -.
		float f = 0;
		float maxHR = 0;
		if (heartZoneSet != null)
		{
			maxHR = heartZoneSet.getMaxBPM();
			
			DebugLog.i(TAG, "current heart zone set max bpm is: " + maxHR);
			
			f = currBPM/maxHR;
			
			f *= 100;
		}
		
		String s;
		if (f < 0)
			s = "-";
		else
			s = String.format("%1.0f%%", f);
		return s;
	}
    
	@Override
	public float getTotalDistanceValueInStandard() {
		// Distance in miles. The edited distance is asked for in standard units so the result
		// stays in miles.
		float fDistance = distance;

        if(notes.isDistanceEdited())
        {
            fDistance = notes.getDistanceEdited(true);
        }

		return fDistance;
	}

	@Override
	public float getTotalDistanceValue() {
		// Converts miles to kilometres for metric profiles. An edited distance is taken from the
		// notes already in the profile's unit.
		float fDistance;

		if (profile.isUnitOfMeasureStandard())
			fDistance = distance;
		else
			fDistance = UnitsUtil.milesToKilometers(distance);

        if(notes.isDistanceEdited())
        {
            fDistance = notes.getDistanceEdited(profile.isUnitOfMeasureStandard());
        }
		
        return fDistance;
	}

	@Override
	public void setTotalDistanceValue(float distance) {
		// Expects miles, the unit every distance getter converts from.
		this.distance = distance;
	}

	@Override
	public String getTotalDistance() {
		// Exactly zero shows -.--. Values of 100 or more keep one decimal and smaller ones two, so
		// 12.3456 shows 12.35 and 123.456 shows 123.5.
		float fDistance = getTotalDistanceValue();
		String s;

		if (fDistance == 0.0f)
			s = "-.--";
		else if (fDistance >= 100)
			s = String.format("%3.1f", fDistance);
		else
			s = String.format("%3.2f", fDistance);

		return s;
	}
	

	@Override
	public String getTotalDistanceTitle() {
		String t;
		if (profile.isUnitOfMeasureStandard())
			t = "mi";
		else
			t = "km";
		return t;
	}

	@Override
	public String getSpeed() {
		// Run, walk and hike types show a pace in minutes per unit and other types a speed in mph
		// or kph; the next five getters split the same way.
		String s = "";

        if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			s = getFootPodSpeed();
        }
        else {
        	s = getMPH();
        }
		
		return s;
	}

	@Override
	public float getSpeedValue() {
		float fSpeed;

        if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			fSpeed = getFootPodSpeedValue();
        }
        else {
        	fSpeed = getMPHValue();
        }

		return fSpeed;
	}

	@Override
	public String getSpeedTitle() {
		String s = "";

        if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			s = getFootPodSpeedTitle();
        }
        else {
        	s = getMPHTitle();
        }
		
		return s;
	}

	@Override
	public String getAvgSpeed() {
		String s = "";

        if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			s = getFootPodAvgSpeed();
        }
        else {
        	s = getAvgMPH();
        }
		
		return s;
	}

	@Override
	public float getAvgSpeedValue() {
		float fSpeed;

        if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			fSpeed = getFootPodAvgSpeedValue();
        }
        else {
        	fSpeed = getAvgMPHValue();
        }
        
		return fSpeed;
	}

    @Override
	public String getAvgSpeedTitle() {
		String t = "";

        if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			t = getFootPodAvgSpeedTitle();
        }
        else {
        	t = getAvgMPHTitle();
        }
		
		return t;
	}    
    
    /**
     * In testing mode, or before any snapshot exists, currMPH goes through getAdjustedPace.
     * Otherwise the pace is smoothed over the latest snapshots.
     */
    private float getFootPodSpeedValue() {
    	float fPaceInMinsPerMile = 0.0f;
    	
    	
    	if(DeviceConfig.getInstance(context).isTestingMode()) {
    		fPaceInMinsPerMile = getAdjustedPace(currMPH, profile.isUnitOfMeasureStandard());
    	}
    	else {
			if(snapshotArray.size() == 0) {
				fPaceInMinsPerMile = getAdjustedPace(currMPH, profile.isUnitOfMeasureStandard());
			}
			else {
	        	fPaceInMinsPerMile = getFootPodAvgSpeedSmoothedFromSnapshotIndex(snapshotArray.size() - 1);
			}
    	}
    	
    	return fPaceInMinsPerMile;
    }    
    
    private String getFootPodSpeed() {
        float fSpeed = getFootPodSpeedValue();

        int minutes = 0;
        int seconds = 0;
		String s;
        // Zero or less shows --:--. Otherwise the value is split into whole minutes and truncated
        // seconds, so 8.5 gives 8:30 and 8.999 gives 8:59.
        if (fSpeed <= 0.0f) {
			s = "--:--";
		}
		else {
			minutes = (int)fSpeed;
			float fSeconds = 60*(fSpeed - minutes);
			seconds = (int)fSeconds;
			s = String.format("%01d:%02d", minutes, seconds);      
		}
		return s;
    }    

    /**
     * Average pace as elapsed minutes per mile or kilometre; for example 1800 seconds over 3 miles
     * gives 10.0. Anything above 60 minutes per unit is reported as 0.
     */
    private float getFootPodAvgSpeedValue() {
        float fSpeed;

        if(distance <= 0) {
        	fSpeed = 0.0f;
        }
        else {
			float minsElapsed = elapsedSeconds / 60.0f;
			
			float fDistance = 0.0f;
			if(profile.isUnitOfMeasureStandard())
				fDistance = distance;
			else
				fDistance = UnitsUtil.milesToKilometers(distance);
			
			fSpeed = minsElapsed / fDistance;
			DebugLog.i(TAG, "minsElapsed = " + minsElapsed + ".. Distance = " + fDistance + "... speed = " + fSpeed);
	
			if(fSpeed > 60.0) {  // make sure we're not displaying something like 8000 or 5000 minutes / mile because no distance was recorded
				fSpeed = 0.0f;
			}
        }

        return fSpeed;
    }
    
    /**
     * Splits minutes and seconds the same way as getFootPodSpeed, but prints 0:00 rather than
     * --:-- when there is no distance.
     */
    private String getFootPodAvgSpeed() {
		float avgSpeed = 0;
		int minutes = 0;
        int seconds = 0;
		if(distance > 0.0f) {
			avgSpeed = getFootPodAvgSpeedValue();
			
			minutes = (int)avgSpeed;
			float fSeconds = 60*(avgSpeed - minutes);
			seconds = (int)fSeconds;
		}

		return String.format("%01d:%02d", minutes, seconds);
    }

    /**
     * Averages the pace of up to 15 snapshots ending at indexLast, which is 45 seconds at three
     * seconds each. For example, indexLast 4 averages the five snapshots 0 to 4. Only an indexLast
     * of -1 yields 0.
     */
    private float getFootPodAvgSpeedSmoothedFromSnapshotIndex(int indexLast) {
    	float fPaceTotal = 0.0f;

    	int nSmoothingSpanInSeconds = 45;
    	int nSmoothingSpan = nSmoothingSpanInSeconds/3;  //snapshots are taken every three seconds
    	
    	int nDataPoints = indexLast + 1;
    	float fSmoothedPace;
    	if(nDataPoints == 0) {
    		fSmoothedPace = 0.0f;
    	}
    	else {
        	int nCountActual = Math.min(nSmoothingSpan, nDataPoints);
        	
    		for(int i=0; i<nCountActual; i++) {
                int nIndex = nDataPoints - 1 - i;
	        	WSnapshot lastSnapshot = snapshotArray.get(nIndex);
		        float fPace = lastSnapshot.getPace(profile.isUnitOfMeasureStandard());
		        if(fPace != -1) {
		        	fPaceTotal += fPace;
		        }
	        } 
	        
			fSmoothedPace = fPaceTotal/nCountActual;
    	}   		
    	

    	
    	return fSmoothedPace;
    }
    
	private String getMPH() {
		String s;

		float fSpeed = getMPHValue();
        // Zero or negative speed, including the -1 marker, shows 0.0.
        if (fSpeed <= 0.0f) {
			s = "0.0";
		}
		else {
			s = String.format("%1.1f", fSpeed);
		}

		return s;
	}

    private float getMPHValue() {
        // Speeds strictly between 0 and 1 mph are set to 0 before any kph conversion, so 0.7 shows
        // 0 while 1.0 stays.
        float fCurrSpeedInMPH = currMPH;
        if (fCurrSpeedInMPH < 1 && fCurrSpeedInMPH > 0)
            fCurrSpeedInMPH = 0;

        float fSpeed;
        if (profile.isUnitOfMeasureStandard())
            fSpeed = fCurrSpeedInMPH;
        else
            fSpeed = UnitsUtil.mphToKph(fCurrSpeedInMPH);

        return fSpeed;
    }
	
	private String getAvgMPH() {
		String s;
		
		float avgSpeed = getAvgMPHValue();
		s = String.format("%3.1f", avgSpeed);

		return s;
	}

		
	/**
	 * Distance divided by elapsed hours; for example 10 miles in 2400 seconds gives 15.0 mph.
	 * Results strictly between 0 and 1 become 0, and with no distance or no elapsed time the
	 * result is 0.
	 */
	private float getAvgMPHValue() {
		float avgSpeed = 0;
		
		float fMiles = distance;
		if(fMiles > 0.0f) {
			float minsElapsed = elapsedSeconds / 60.0f;

			float fDistance = 0.0f;
			if(profile.isUnitOfMeasureStandard())
				fDistance = fMiles;
			else
				fDistance = UnitsUtil.mphToKph(fMiles);

			float hrsElapsed = minsElapsed/60.0f;
			if(hrsElapsed > 0)
				avgSpeed = fDistance / hrsElapsed;

		    float fCurrSpeed = getMPHValue();
            DebugLog.i(TAG, String.format("getAvgMPHValue: elapsed:%d hrsElapsed:%f fDistance:%f avgSpeed:%f currSpeed:%f",
                    elapsedSecondsForReadingInterval, hrsElapsed, fDistance, avgSpeed, fCurrSpeed));

			if(avgSpeed < 1 && avgSpeed > 0) {
				avgSpeed = 0;
			}
		}
		return avgSpeed;
	}

    @Override
    public int convertPaceToTimeInSeconds(float fPace) {
		// Turns the fractional minutes into seconds, so 7.5 gives 7 * 60 + 30 = 450; part seconds
		// are dropped.
		int minutes = (int)fPace;
		float fFractionalSeconds = 60*(fPace - minutes);
		return (int)(60*minutes+fFractionalSeconds);
	}

	/**
	 * Paces above 60 minutes per mile are set to 0 before conversion to minutes per kilometre for
	 * metric profiles.
	 */
	private float getAdjustedPace(float paceInMinsPerMile, boolean isUnitOfMeasureStandard) {
		float pace = 0.0f;
		
		if(paceInMinsPerMile > 60.0) {
			paceInMinsPerMile = 0.0f;
		}
		
		if (isUnitOfMeasureStandard) {
			pace = paceInMinsPerMile;
		}
		else {
			pace = UnitsUtil.minPerMileToMinPerKilometer(paceInMinsPerMile);
		}
		return pace;
	}

	@Override
	public String getAvgMPHForSummary() {
		// Distance per elapsed hour, with miles converted to kilometres for metric profiles.
		// Values strictly between 0 and 1 show 0.0.
		String s;
		
		float avgSpeed = 0;
		
		float fMiles = distance;
		if(fMiles > 0.0f) {
			float minsElapsed = elapsedSeconds / 60.0f;
			
			float fDistance = 0.0f;
			if(profile.isUnitOfMeasureStandard())
				fDistance = fMiles;
			else
				fDistance = UnitsUtil.milesToKilometers(fMiles);

			float hrsElapsed = minsElapsed/60.0f;
			if(hrsElapsed > 0)
				avgSpeed = fDistance / hrsElapsed;

			if(avgSpeed < 1 && avgSpeed > 0) {
				avgSpeed = 0;
			}
		}
		s = String.format("%1.1f", avgSpeed);

		return s;
	}

	@Override
	public float getMaxSpeedValue() {
		// Only bike workouts report a max speed. Others get 0 here and a null title from
		// getMaxSpeedTitle.
		float fSpeed = 0.0f;
		if(isBike()) {
			fSpeed = getMaxMPHValue();
		}

		return fSpeed;
	}

	@Override
	public String getMaxSpeedTitle() {
		String s = null;
		if(isBike()) {
			s = getMaxMPHTitle();
		}

		return s;
	}

	@Override
	public String getMaxMPH() {
		String s;

		float fSpeed = getMaxMPHValue();

		s = String.format("%1.1f", fSpeed);

		return s;
	}

	/**
	 * Highest speed in the profile's unit; values strictly between 0 and 1 mph become 0 first.
	 */
	public float getMaxMPHValue() {
		float fSpeed;

		float maxMPH = maxspeed;
		if(maxMPH < 1 && maxMPH > 0)
			maxMPH = 0;

		if (profile.isUnitOfMeasureStandard())
			fSpeed = maxMPH;
		else
			fSpeed = UnitsUtil.mphToKph(maxMPH);

		return fSpeed;
	}

	@Override
	public float getMaxMPHValueInStandard() {
		// Same floor as getMaxMPHValue, but the result stays in mph.
		float fSpeed;

		float maxMPH = maxspeed;
		if(maxMPH < 1 && maxMPH > 0)
			maxMPH = 0;
		fSpeed = maxMPH;
		
		return fSpeed;
	}

	@Override
	public boolean isHRMUsedAndWorking() {
		return hasHeartData();
	}

	@Override
	public boolean isGPSUsedForSpeedAndDistance() {
		return hasGPSData();
	}

	/**
	 * True as soon as any snapshot carries a positive heart rate.
	 */
	public boolean hasHeartData() {
		boolean b = false;
		
		int n = snapshotArray.size();
		for(int i = 0; i < n; ++i) {
			WSnapshot ss = snapshotArray.get(i);
			if(ss.getCurrBPM() > 0) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * GPS counts as used only when two usable fixes differ in position, so a list that repeats one
	 * position reports false. Indoor workouts report true at the first usable latitude.
	 */
	public boolean hasGPSData() {
		boolean b = false;
		
		double firstGoodLatitude = -1;
		double firstGoodLongitude = -1;
		
		int n = snapshotArray.size();
		for(int i = 0; i < n; ++i) {
			WSnapshot ss = snapshotArray.get(i);
			double lat = ss.getLatitude();
			double lon = ss.getLongitude();
			
			if (lat != -1 && lat != -91)  // skip readings without a usable latitude
			{
				if(isLocationIndoors()) {
					return true;
				}
				else if (firstGoodLatitude == -1 || firstGoodLongitude == -1) {
					firstGoodLatitude = lat;
					firstGoodLongitude = lon;
				}
				else if (lat != firstGoodLatitude || lon != firstGoodLongitude)
				{
					b = true;
					break;
				}
			}
		}
		return b;
	}
	
	/**
	 * Needs GPS data that moved and a gap between the stored minimum and maximum altitude.
	 */
	public boolean hasElevationData() {
		boolean b = false;
		
		if (this.hasGPSData() && altitudeMin != altitudeMax) {
			b = true;
		}			
			
		return b;
	}
		
	@Override
	public int getNumMileSplits() {
		// Counts mile or kilometre splits from snapshot distances. A split is counted, and the
		// start point moves, whenever the distance from the start point reaches one unit, and the
		// final snapshot always closes one more. For example, snapshots at 0, 0.6, 1.1, 1.7 and
		// 2.05 miles count 2.
		int splitsFound = 0;
	
		int snapshots = snapshotArray.size();
		if(snapshots>0) {
			WSnapshot startSnapshot = snapshotArray.get(0);
	
			float splitBoundary;
			if (profile.isUnitOfMeasureStandard()) {
				splitBoundary = 1.0f;
			}
			else {
				// One kilometre in miles, because snapshot distances are kept in miles.
				splitBoundary = 0.6213712f;
			}
	
			boolean splitFound = false;
	
			for(int snapshotIndex = 0; snapshotIndex < snapshots && !splitFound; snapshotIndex++) {
				WSnapshot endSnapshot  = snapshotArray.get(snapshotIndex);
				float distanceStart = startSnapshot.miles;
				float distanceEnd = endSnapshot.miles;
				float distanceBetweenStartEnd = distanceEnd - distanceStart;
	
				if (distanceBetweenStartEnd >= splitBoundary || snapshotIndex == snapshots - 1) {
					splitsFound++;
					
					// set the start index for next loop iteration
					startSnapshot = endSnapshot;
				}
			}
		}
		return splitsFound;
	}

	@Override
	public WSnapshot getSnapshotForSplit(WSplit split) {
	    // If the snapshot at the clamped start index is earlier than the split, the method walks
	    // forward and keeps the last snapshot still earlier than the split. If it is later, it
	    // walks back and keeps the earliest one still later. An exact match at the start index is
	    // returned as it is. For example, a 300-second split starts at index 110.
	    WSnapshot result = null;

	    if (!snapshotArray.isEmpty() && split != null) {
			result = snapshotArray.get(0);

			//split must contain a seconds value
			int numSnapshots = snapshotArray.size();
			int startIndex = split.getTotalSeconds()/3 + 10; //only iterate over a sample of the snapshots by jumping near the time specified
			int boundedStartIndex = Math.min(numSnapshots-1, Math.max(0, startIndex)); // constrain within available bounds
			final WSnapshot boundedSnapshot = snapshotArray.get(boundedStartIndex);

			if (boundedSnapshot.elapsedSeconds == split.getTotalSeconds()) {
				result = boundedSnapshot;
			}
			else if (boundedSnapshot.elapsedSeconds < split.getTotalSeconds()) {
				for (int i = boundedStartIndex; i < snapshotArray.size(); i++) {
					WSnapshot nextSnapshot = snapshotArray.get(i);
					if (nextSnapshot.elapsedSeconds < split.getTotalSeconds()) {
						result = nextSnapshot;
					} else {
						break;
					}
				}
			} else { // else split is lower time than snapshot
				for (int i = boundedStartIndex; i >= 0; i--) {
					WSnapshot nextSnapshot = snapshotArray.get(i);
					if (nextSnapshot.elapsedSeconds > split.getTotalSeconds()) {
						result = nextSnapshot;
					} else {
						break;
					}
				}
			}
		}

		return result;
	}

	@Override
	public int getRecovery2MinDrop() {
	    // Drop from the last workout heart rate to the recovery reading at 120 seconds; for
	    // example 160 - 125 = 35. Returns -1 when no recovery reading is found.
	    int drop = -1;

	    float beginBPM = getBPMForRecoveryWithSeconds(0);
	    float endBPM = getBPMForRecoveryWithSeconds(120);

	    if (endBPM != -1) {
	        drop = (int)(beginBPM - endBPM);
	    }
	    
	    return drop;
	}

	/**
	 * Percentage fall from the last workout heart rate to the first recovery reading at or after
	 * s; 160 to 120 gives 25. It needs at least one workout snapshot. From 110 seconds up it
	 * retries one second earlier until a reading matches or s drops below 110, and it then returns
	 * -1.
	 */
	public float getPercentForRecoveryWithSeconds(int s) {
	    int countAllSnaphots = snapshotArray.size();
	    float f = -1;
	    float lastBPM = getSnapshotBPMAtIndex(countAllSnaphots-1);
	    for (final WSnapshot snap : aryRecoverySnapshots)
	    {
	        if (snap.elapsedSeconds >= s)
	        {
	            float recoveryBPM = snap.getCurrBPM();
	            f = 100.f * (lastBPM-recoveryBPM)/lastBPM ;
	            return f;
	        }
	    }
	    
	    if (s < 110)
	    {
	        // give it a 10 sec grace period, then give up
	        f = -1;
	    }
	    else
	    {
	        return getPercentForRecoveryWithSeconds(s-1);
	    }
	    
	    return f;
	}

	
	/**
	 * An s of 0 means the last workout reading when snapshots exist. Otherwise it uses the first
	 * recovery reading at or after s, with the same step-back search from 110; for s = 120 and
	 * readings only up to 115, it tries 120, 119 and so on until 115 matches.
	 */
	public float getBPMForRecoveryWithSeconds(int s) {
	    float f = -1;
	    if(s==0){
            int n = snapshotArray.size();
            if (n!=0) {
				return getSnapshotBPMAtIndex(n - 1);
			}
        }

	    for (final WSnapshot snap : aryRecoverySnapshots)
	    {
	        if (snap.elapsedSeconds >= s)
	        {
	            f = snap.getCurrBPM();
	            return f;
	        }
	    }
	    
	    if (s < 110)
	    {
	        // give it a 10 sec grace period, then give up
	        f = -1;
	    }
	    else
	    {
	        return getBPMForRecoveryWithSeconds(s-1);
	    }
	    
	    return f;
	}

	@Override
	public String getDistanceStringForLap(int i) {
		// The conversion happens here, so getDistanceValueForLap stays in miles.
		float distance = getDistanceValueForLap(i);
	    if(!profile.isUnitOfMeasureStandard()) {
			distance = UnitsUtil.milesToKilometers(distance);
		}
		return String.format("%1.2f", distance);
	} 

	@Override
    public float getDistanceValueForLap(int i) {
		// Cumulative distance of split i minus that of split i - 1. It uses foot pod totals for
		// run, walk and hike types and GPS totals otherwise, and gives 0 for an index outside the
		// list. For example, cumulative 2.1 and 3.2 miles give 1.1 for the second lap.
		float distance = 0.0f;
		
		if(splitsArray.size() <= i || i<0) {
			return distance;
		}
		
		WSplit split = splitsArray.get(i);
		
		WSplit previousSplit = null;
		if (i > 0) {
			previousSplit = splitsArray.get(i-1);
		}
		
		
	    if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
	    	distance = split.getTotalFootpodDistance();
	    	
	    	if(previousSplit != null) {
	    		distance = distance-previousSplit.getTotalFootpodDistance();
	    	}
	    }
	    else {
	    	distance = split.getTotalGPSDistance();
	    	
	    	if(previousSplit != null) {
	    		distance = distance-previousSplit.getTotalGPSDistance();
	    	}
	    }
	    
		return distance;
	} 

	
	@Override
	public String getBPMStringForLap(int i) {
        // A -1 from getBPMValueForLap means the lap had no readings and shows -.
        int bpm = (int) getBPMValueForLap(i);
        String strBPM = "-";
        if(bpm != -1) {
            strBPM = String.format("%d", bpm);
        }
		return strBPM;
	} 

	@Override
	public float getBPMValueForLap(int i) {
	    // Lap average heart rate from the beats and read counts of split i minus those of split i
	    // - 1; for example (9000 - 4500) / (60 - 30) = 150. Returns -1 when the lap had no
	    // readings and 0 for an index past the end.
	    if (splitsArray.size() <= i) {
            return 0.0f;
        }

		float bpm = 0.0f;
		
		WSplit split = splitsArray.get(i);
		
		WSplit previousSplit = null;
		if (i > 0) {
			previousSplit = splitsArray.get(i-1);
		}

		float bpmRC = split.getBpmReadCount();
		if (previousSplit != null) {
			bpmRC = bpmRC - previousSplit.getBpmReadCount();
		}
		
		float tB = split.getTotalBeats();
		if (previousSplit != null) {
			tB = tB - previousSplit.getTotalBeats();
		}
		

		if (bpmRC != 0.0f) {
			bpm = tB/bpmRC;
		}
        else {
		    bpm = -1.0f;
        }
		
		return bpm;
	} 

	
	@Override
	public String getDurationStringForLap(int i) {
		
		// Hours are not wrapped, so 3725 seconds gives 1:02:05.
		int elapsed = getDurationValueForLap(i);

		return String.format("%01d:%02d:%02d", (elapsed/3600),(elapsed/60)%60,(elapsed)%60);
	} 

	@Override
    public int getDurationValueForLap(int i) {
        // Seconds of split i minus those of split i - 1; 0 for an index outside the list.
        int elapsed = 0;

        if(splitsArray.size() > i && i>=0) {
			WSplit split = splitsArray.get(i);

			WSplit previousSplit = null;
			if (i > 0) {
				previousSplit = splitsArray.get(i - 1);
			}

            elapsed = split.getTotalSeconds();

            if (previousSplit != null) {
                elapsed = elapsed - previousSplit.getTotalSeconds();
            }
        }

        return elapsed;
    }

	@Override
	public String getSpeedStringForLap(int i) {
		
		float avgSpeed = getSpeedValueForLap(i);
		return String.format("%1.2f", avgSpeed);
	}

	@Override
    public float getSpeedValueForLap(int i) {
		// Lap distance over lap hours in the profile's unit; for example 1.1 miles in 264 seconds
		// gives 15.0 mph. Speeds strictly between 0 and 1 become 0.
		float avgSpeed = 0;
		
		float fDistance = getDistanceValueForLap(i);
		
		if(!profile.isUnitOfMeasureStandard()) {
			fDistance = UnitsUtil.milesToKilometers(fDistance);
		}
		
		int seconds = getDurationValueForLap(i);
		float minsElapsed = seconds / 60.0f;
		float hrsElapsed = minsElapsed/60.0f;
		if(hrsElapsed>0)
		{
			avgSpeed = fDistance / hrsElapsed;
			if(avgSpeed < 1 && avgSpeed > 0)
				avgSpeed = 0;
		}
	
		return avgSpeed;
	} 

	
	@Override
	public String getPaceStringForLap(int i) {
		float avgSpeed = getPaceValueForLap(i);
		
		// The total seconds are rounded before the split, so 7:59.6 rolls over to "8:00".
		int totalSeconds = Math.round(60*avgSpeed);
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;


		return String.format("%01d:%02d", minutes, seconds);
	}
	
	@Override
    public float getPaceValueForLap(int i) {
		// Lap minutes per mile or kilometre; for example 540 seconds over 1 mile gives 9.0. Values
		// above 60, including a lap with no distance, are reported as 0.
		float avgSpeed = 0;
		float fDistance = getDistanceValueForLap(i);
		if(!profile.isUnitOfMeasureStandard()) {
			fDistance = UnitsUtil.milesToKilometers(fDistance);
		}
		
		int seconds = getDurationValueForLap(i);
		
		float minsElapsed = seconds/60.0f;
		
		
		if(minsElapsed/60.0f > 0) {
			avgSpeed = minsElapsed/fDistance;
			
			if(avgSpeed > 60.0f) {  // make sure we're not displaying something like 8000 or 5000 minutes / mile because no distance was recorded
				avgSpeed = 0.0f;
			}
		}

		return avgSpeed;
	}

	@Override
	public String getPreviousLapDistanceString() {
		// Each previous-lap getter formats the last split, or returns a zero placeholder before
		// any split exists.
		String d = "0.00";
        if(!splitsArray.isEmpty())
        {
			d = getDistanceStringForLap(splitsArray.size() - 1);
        }
		return d;
	}

	@Override
	public String getPreviousLapDurationString() {
		String d = "0:00:00";
        if(!splitsArray.isEmpty())
        {
			d = getDurationStringForLap(splitsArray.size() - 1);
        }
		return d;
	}

	@Override
	public String getPreviousLapSpeedString() {
	    // Lap speed uses two decimals here, while the current-lap speed string uses one.
	    String d = "0.00";

        //mph
       if(!splitsArray.isEmpty())
        {
			d = getSpeedStringForLap(splitsArray.size() - 1);
        }
		return d;
	}
	
	@Override
	public String getPreviousLapPaceString() {
	    String d = "0:00";

		//pace
       if(!splitsArray.isEmpty())
        {
			d = getPaceStringForLap(splitsArray.size() - 1);
       }
		return d;
	}
	
	/**
	 * The current lap is the current elapsed time distance minus the last recorded lap.
	 * Meaning you get the last recorded lap (representing a total distance since the start time)
	 * and subtract it from the current distance to get the current lap distance.
	 */
	
	public String getCurrentLapDistanceString(){
        // The conversion happens here; getCurrentLapDistanceValue stays in miles.
        float distance = getCurrentLapDistanceValue();
		if(!profile.isUnitOfMeasureStandard()) {
		    distance = UnitsUtil.milesToKilometers(distance);
        }

        return String.format("%1.2f", distance);
	}

	/**
	 * Total distance in miles, edited value included, minus the last split's cumulative foot pod
	 * or GPS distance depending on the workout type. Before any split it is the whole distance.
	 */
	public float getCurrentLapDistanceValue() {
		WSplit split = null;
		if(!splitsArray.isEmpty()){
			split = splitsArray.get(splitsArray.size()-1);
		}

		float distance = getTotalDistanceValueInStandard();

	    if(getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
	        if(split != null) {
				distance -= split.getTotalFootpodDistance();
			}
	    }
	    else {
	        if(split != null) {
	            distance -= split.getTotalGPSDistance();
	        }
	    }
		
		return distance;
	}
	
	/**
	 * The cast truncates toward zero, so 149.9 shows 149.
	 */
	public String getCurrentLapBPMString(){
	    return String.format("%d", (int) getCurrentLapBPMValue());
	}
	
	/**
	 * Average heart rate since the last split: running totals minus that split's totals. Returns 0
	 * rather than -1 when the lap has no reading.
	 */
	public float getCurrentLapBPMValue(){
        float bpm;
        WSplit split = null;
                
        if(!splitsArray.isEmpty()) {
            split = splitsArray.get(splitsArray.size()-1);
        }

        float bpmRC = bpmReadCount;
        if (split != null) {
			bpmRC = bpmRC - split.getBpmReadCount();
		}
		
		float tB = totalBeats;
		if (split != null) {
			tB = tB - split.getTotalBeats();
		}
		

		if (bpmRC != 0.0f) {
			bpm = tB/bpmRC;
		}
        else {
            bpm = 0.0f;
        }
        
		return bpm;
	}
	
	
	public String getCurrentLapDurationString(){
        int elapsed = getCurrentLapDurationValue();
        return String.format("%01d:%02d:%02d", (elapsed/3600),(elapsed/60)%60,(elapsed)%60);
	}

	/**
	 * elapsedSeconds minus the last split's cumulative seconds; before any split it is the whole
	 * workout time.
	 */
	public int getCurrentLapDurationValue() {
        WSplit split = null;
		if(!splitsArray.isEmpty()){
			split = splitsArray.get(splitsArray.size()-1);
		}

		int elapsed = elapsedSeconds;

		if (split != null) {
			elapsed = elapsed - split.getTotalSeconds();
		}
		
		return elapsed;
	}

	/**
	 * The lap time used is the lap duration minus (elapsedSeconds -
	 * elapsedSecondsForReadingInterval). For example, a 300-second lap with elapsedSeconds 1200
	 * and an interval value of 1197 uses 297 seconds. Speeds strictly between 0 and 1 become 0.
	 */
	public float getCurrentLapSpeedValue() {
		float avgSpeed = 0;
		float fDistance = getCurrentLapDistanceValue();
		if(!profile.isUnitOfMeasureStandard()) {
			fDistance = UnitsUtil.milesToKilometers(fDistance);
		}
		
		int seconds = getCurrentLapDurationValue();
		float minsElapsed = (seconds - (elapsedSeconds - elapsedSecondsForReadingInterval)) / 60.0f;
		float hrsElapsed = minsElapsed/60.0f;
		if(hrsElapsed>0)
		{
			avgSpeed = fDistance / hrsElapsed;
			if(avgSpeed < 1 && avgSpeed > 0)
				avgSpeed = 0;
		}
	
		return avgSpeed;
	}
	
	public String getCurrentLapSpeedString(){
		float avgSpeed = getCurrentLapSpeedValue();
		return String.format("%1.1f", avgSpeed);
	}
		
	/**
	 * Same adjusted lap time as the speed, in minutes per unit; values above 60 are reported as 0.
	 */
	public float getCurrentLapPaceValue() {
		float avgSpeed = 0;
		float fDistance = getCurrentLapDistanceValue();
		if(!profile.isUnitOfMeasureStandard()) {
			fDistance = UnitsUtil.milesToKilometers(fDistance);
		}
		
		int seconds = getCurrentLapDurationValue();
		float minsElapsed = (seconds - (elapsedSeconds - elapsedSecondsForReadingInterval))/60.0f;
		
		
		if(minsElapsed/60.0f > 0) {
			avgSpeed = minsElapsed/fDistance;
			
			if(avgSpeed > 60.0f) {  // make sure we're not displaying something like 8000 or 5000 minutes / mile because no distance was recorded
				avgSpeed = 0.0f;
			}
		}

		return avgSpeed;
	}
	 		
	/**
	 * Seconds are rounded before the split into minutes and seconds, as in getPaceStringForLap.
	 */
	public String getCurrentLapPaceString()
	{
		float avgSpeed = getCurrentLapPaceValue();
		
		int totalSeconds = Math.round(60*avgSpeed);
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		
		return String.format("%01d:%02d", minutes, seconds);
	}
	
	/**
	 * The four last-mile-split getters return the current-lap strings unchanged.
	 */
	public String getFootPodElapsedTimeForLastMileSplit() {
		return getCurrentLapDurationString();
	}

	public String getBikerAvgSpeedForLastMileSplit() {
		return getCurrentLapSpeedString();
	}
	
	public String getBikerDistanceForLastMileSplit() {
		return getCurrentLapDistanceString();
	}

	public String getBikerElapsedTimeForLastMileSplit() {
		return getCurrentLapDurationString();
	}

	/**
	 * Adds one reading's worth of heart-rate calories per call, so it must run once per sensor
	 * reading. The per-minute rate is divided by 60 / interval in integer division; for example 9
	 * cal/min at a 3-second interval adds 0.45. Nothing happens without a positive age or when the
	 * profile lacks VO2max or weight.
	 */
	@Override
	public void calcCalories() {
		if (age > 0 && profile.getVO2Max() != null && profile.getWeight() != null) {

			// Daily BMR spread over 1440 minutes; this local hides the field of the same name.
			float bmrPerMinute = profile.getBMR()/1440.0f;
			float vO2Max = Float.parseFloat(profile.getVO2Max());
			float weightInKgs = profile.getWeightInKgs();
			boolean isFemale = profile.isFemale();

			DebugLog.i(TAG, String.format("calcCalories: age = %1.0f, gender = %s, weight = %1.0f, vO2Max = %1.1f, currBPM = %1.0f", age, isFemale?"Female":"Male", weightInKgs, vO2Max, currBPM));

			float calsPerMin = CalculatorUtil.getCalories(currBPM, isFemale, age, weightInKgs, vO2Max);
			int secondsBetweenReadings = SensorService.getReadingIntervalInSeconds();
			float fCals = calsPerMin/(60/secondsBetweenReadings);
	
			DebugLog.i(TAG, "CalorieCalc: " + fCals);
	
			runningCalorieCalc += fCals;
	
			// While the running sum is not positive, calories follow BMR for the elapsed minutes
			// instead; 300 seconds at 1.2 per minute gives 6. That figure stays as a base once the
			// sum turns positive, so the total does not fall back.
			if (runningCalorieCalc <= 0) {
				calories = (elapsedSeconds/60.0f)*bmrPerMinute;
				DebugLog.i(TAG, "CalorieCalc: Running total less than zero: adjusting with bmrPerMinute: calories final: " + calories);
				// this helps us subtract this correctly once the runningCalorieCalc is greater 0 again
				lastBMRCalorieCalc = calories;
			} 
			else {
				calories = runningCalorieCalc + lastBMRCalorieCalc;
				DebugLog.i(TAG, "CalorieCalc: calories final: " + calories);
			}
		}
	}

	/**
	 * Recomputes fat calories from scratch over all snapshots. Each snapshot's calorie increment
	 * is multiplied by a fat share taken from its heart rate as a percentage of the zone set
	 * maximum. The share is 66.66 for missing readings or low effort and follows separate
	 * piecewise curves for men and women. It is then clamped to 2 through 66.66.
	 */
	@Override
	public void evaluateCalories() {
		// fat Calories calculation only valid if there is a heart zone set and heart zone data
		// sum the snapshots to create a running total of fat calories
		if (this.hasHeartData() && this.getTargetHeartZoneSet() != null) {
			float fatCals = 0;
			float totalCalsLastSnap = 0;
			TargetHeartZoneSet zoneSet = this.getTargetHeartZoneSet();
			int maxHR = (int)zoneSet.getMaxBPM();
	
			for(int i = 0; i < snapshotArray.size(); i++) {
				WSnapshot snap = snapshotArray.get(i);
				//total_calories when recorded
				float totalCalsThisSnap = snap.getCalories();
				//cals per interval
				float cals = totalCalsThisSnap - totalCalsLastSnap;
				totalCalsLastSnap = totalCalsThisSnap;
	
				float bpm = snap.getCurrBPM();
				float fatPercent = 66.66f;
				if (bpm > 0) {
					// For example, 150 bpm against a maximum of 190 is 78.9 percent, which maps to
					// about 64.6. Men then get a share of about 25.9 and women about 32.4.
					float mhrPercent = 100 * bpm/maxHR;
					float vo2Percent = 1.5472f * mhrPercent - 57.53f;

					// Gender is read from the profile singleton for every snapshot, not cached.
					if (!Profile.getInstance(context).isFemale()) {
						if (vo2Percent < 48 && vo2Percent >= 41) {
							fatPercent = -0.0497f * (vo2Percent * vo2Percent) + 3.8528f * vo2Percent - 23.55f;
						}
						else if (vo2Percent >= 48) {
							fatPercent = -1.2746f * vo2Percent + 108.24f;
						}
					}
					else {  // female
						if (vo2Percent < 53 && vo2Percent >= 41) {
							fatPercent = -0.0497f * (vo2Percent * vo2Percent) + 3.8528f * vo2Percent - 13.55f;
						}
						else if (vo2Percent >= 53) {
							fatPercent = -1.59f * vo2Percent + 135.11f;
						}
					}
				}
				if (fatPercent < 2) {
					fatPercent = 2;
				}
				if (fatPercent > 66.66f) {
					fatPercent = 66.66f;
				}
				
				float fatCal = fatPercent * cals/100.0f;
				fatCals += fatCal;
			}
	
			this.fatCalories = fatCals;
		}
	}
	
	/**
	 * True when the current reading is within one beat of either zone edge, so an edge at 140
	 * matches 139 to 141. It truncates the reading, while isBPMInZone rounds it.
	 */
	@Override
    public boolean isBPMStraddlingZone(TargetHeartZone theZone)
    {
        int nBPM = (int)currBPM;
        int nLowerBPM = getZoneBPMRangeLow(theZone);
        int nUpperBPM = getZoneBPMRangeHigh(theZone); 
        
        boolean b;
        if ((nBPM >= nLowerBPM - 1 && nBPM <= nLowerBPM + 1) ||
        	(nBPM >= nUpperBPM - 1 && nBPM <= nUpperBPM + 1)) 
	    {
        	b = true;
	    } 
	    else 
	    {
	    	b = false;
	    }
        
        return b;
    }
    
    /**
     * Inclusive at both ends, with the reading rounded, so 139.6 counts for a zone that starts at
     * 140.
     */
    @Override
    public boolean isBPMInZone(TargetHeartZone theZone)
    {
        boolean b = false;
        int nLowerBPM = getZoneBPMRangeLow(theZone);
        int nUpperBPM = getZoneBPMRangeHigh(theZone);
        
        int nBPM = getCurrBPMValueAsInt();
        if (nBPM >= nLowerBPM && nBPM <= nUpperBPM)
        {
            b = true;
        }
        
        return b;
    }
    
    @Override
    public int getZoneBPMRangeLow(TargetHeartZone theZone)
    {
        return (int)theZone.getMinBPM();
    }
    
    @Override
    public int getZoneBPMRangeHigh(TargetHeartZone theZone)
    {
        return (int)theZone.getMaxBPM();
    }
    
    /**
     * Returns the first zone in set order that contains the reading, so overlapping zones resolve
     * to the earlier one.
     */
    @Override
    public TargetHeartZone getZoneSettingForCurrentBPM()
    {
        TargetHeartZone hz = null;
        TargetHeartZoneSet zs = heartZoneSet;
        
        // we want the first zone in the list that contains the current BPM
        if (zs == null) {
            return hz;
        }
        
        int n = zs.getNum();
		for(int i = 0; i < n; i++) {
        	hz = zs.getTargetHeartZone(i);
			if(isBPMInZone(hz))
            {
                //then we have our setting
                break;
            }
            else
            {
                // not the setting, move on
                hz = null;
            }
        }
        
        return hz;
    }

    /**
     * Among zones whose lower edge is above the reading, returns the one with the lowest lower
     * edge, which is the nearest zone above. Returns null when the reading is not below any zone.
     */
    @Override
    public TargetHeartZone getLowestBPMRangeSettingIfBPMIsBelow()
    {
        TargetHeartZone hz = null;
        TargetHeartZoneSet zs = heartZoneSet;
        
        int nBPM = getCurrBPMValueAsInt();
        // now walk the list looking for the lowest zone
        int lastLowBPM = Integer.MAX_VALUE;
        if (zs == null) {
            return hz;
        }
        
        int n = zs.getNum();
			
		for(int i = 0; i < n; i++) {
            TargetHeartZone hzTemp = zs.getTargetHeartZone(i);
            int nTempBPM = getZoneBPMRangeLow(hzTemp);
            if (nBPM < nTempBPM && nTempBPM < lastLowBPM)
            {
                lastLowBPM = nTempBPM;
                hz = hzTemp;
            }
        }
        
        return hz;
    }

    /**
     * Returns the zone with the highest upper edge that is still under the reading, or null when
     * no zone ends below it.
     */
    @Override
    public TargetHeartZone getHighestBPMRangeSettingIfBPMIsAbove() 
    {
        TargetHeartZone hz = null;
        TargetHeartZoneSet zs = heartZoneSet;
        
        int nBPM = getCurrBPMValueAsInt();
        // now walk the list looking for the highest zone
        int lastHighBPM = 0;
        if (zs == null) {
            return hz;
        }
        
        int n = zs.getNum();
			
		for(int i = 0; i < n; i++) {
            TargetHeartZone hzTemp = zs.getTargetHeartZone(i);
            int nTempBPM = getZoneBPMRangeHigh(hzTemp);
            if (nBPM > nTempBPM && nTempBPM > lastHighBPM)
            {
                lastHighBPM = nTempBPM;
                hz = hzTemp;
            }
        }
        
        return hz;
    }

    /**
     * Shows the matching zone, or the nearest zone prefixed with < when the reading is under it
     * and with > when it is above. Shows zone -- when not recording, without a reading, or without
     * a zone set.
     */
    @Override    
    public String getDescriptionForBPMRelationToCurrentZone()
    {
        String sLevel = "zone --";
        
        if (isRecording()) 
        {            
            if (getCurrBPMValueAsInt() > 0)
            {
                String prefix = "";
                
                TargetHeartZone hz = getZoneSettingForCurrentBPM();
                if (hz == null)
                {
                    hz = getLowestBPMRangeSettingIfBPMIsBelow();
                    if (hz != null)
                    {
                        prefix = "<";
                    }
                    else
                    {
                        hz = getHighestBPMRangeSettingIfBPMIsAbove();
                        if (hz != null)
                        {
                            prefix = ">";
                        }
                    }
                }
                
                if (hz != null) {
                    sLevel = String.format("%s%s", prefix, hz.getDesc());
                }                
            }
        }
        
        return sLevel;
    }
	
	/**
	 * Outside any zone it shows the first zone of the set prefixed with <, whether the reading is
	 * above or below the set.
	 */
	@Override    
    public String getDescriptionCurrentZone() {
        String sDesc;
        if (!isRecording())
        {
            sDesc = "-";
        }
        else
        {
            sDesc = "-";
            TargetHeartZone hz = getZoneSettingForCurrentBPM();
            if (hz != null) {
                sDesc = String.format("%s", hz.getDesc());
            }
            else {
                TargetHeartZoneSet zs = heartZoneSet;
                hz = (zs == null) ? null : zs.getTargetHeartZone(0);
                if (hz != null) {
                    sDesc = String.format("< %s", hz.getDesc());
                }
            }
        }
        
        return sDesc;
    }

	/**
	 * Same rule as getDescriptionCurrentZone, using the zone name instead of its description.
	 */
	@Override    
	public String getNumberCurrentZone() {
		String sDesc;
		if (!isRecording())
		{
			sDesc = "-";
		}
		else
		{
			sDesc = "-";
			TargetHeartZone hz = getZoneSettingForCurrentBPM();
			if (hz != null) {
				sDesc = String.format("%s", hz.getName());
			}
			else {
				TargetHeartZoneSet zs = heartZoneSet;
				hz = (zs == null) ? null : zs.getTargetHeartZone(0);
				if (hz != null) {
					sDesc = String.format("< %s", hz.getName());
				}
			}
		}
		
		return sDesc;
	}
	
	/**
	 * Same rule again; only the not-recording placeholder differs.
	 */
	@Override    
    public String getRangeCurrentZone()
    {
        String sDesc;
        if (!isRecording())
        {
            sDesc = "-- - --";
        }
        else
        {
            sDesc = "-";
            TargetHeartZone hz = getZoneSettingForCurrentBPM();
            if (hz != null) {
                sDesc = String.format("%s", hz.getDesc());
            }
            else {
                TargetHeartZoneSet zs = heartZoneSet;
                hz = (zs == null) ? null : zs.getTargetHeartZone(0);
                if (hz != null) {
                   sDesc = String.format("< %s", hz.getDesc());
                }
            }
        }
        
        return sDesc;
    }

	@Override
	public String getMilesTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "mi";
		else
			s = "km";
		return s;
	}

	/**
	 * Unit titles follow the profile's unit setting at the moment of the call.
	 */
	@Override
	public String getMPHTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "mph";
		else
			s = "kph";
		return s;
	}

	@Override
	public String getOdometerTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "total mi";
		else
			s = "total km";
		return s;
	}

	@Override
	public String getCaloriesTitle() {
		String s;
		s = "cals";
		return s;
	}

	@Override
	public String getAverageCaloriesPerMinuteTitle() {
		String s;
		s = "avg cpm";
		return s;
	}

	@Override
	public String getRollingCaloriesPerMinuteTitle() {
		String s;
		s = "cpm";
		return s;
	}

	/**
	 * Returns mph whatever the profile's unit is.
	 */
	@Override
	public String getCurrMPHTitle() {
		String s;
		s = "mph";
		return s;
	}

	@Override
	public String getCurrBPMTitle() {
		String s;
		s = "bpm";
		return s;
	}

	@Override
	public String getRideElapsedTimeTitle() {
		return "Ride Time";
	}

	@Override
	public String getRPMTitle() {
		String s;
		s = "rpm";
		return s;
	}

	@Override
	public String getElapsedTimeTitle() {
		String s;
		s = "";
		return s;
	}

	@Override
	public String getAvgBPMTitle() {
		String s;
		s = "avg bpm";
		return s;
	}

	@Override
	public String getRemainingTimeTitle() {
		String s;
        s = "rem";
		return s;
	}

	@Override
	public String getMaxBPMTitle() {
		String s;
		s = "max bpm";
		return s;
	}

	@Override
	public String getMinBPMTitle() {
		String s;
		s = "min bpm";
		return s;
	}

	@Override
	public String getBPMPercentTitle() {
		String s;
		s = "mhr";
		return s;
	}

	@Override
	public String getWattsTitle() {
		String s;
		s = "watts";
		return s;
	}

	@Override
	public String getMaxWattsTitle() {
		String s;
		s = "max watts";
		return s;
	}

	@Override
	public String getAvgWattsTitle() {
		String s;
		s = "avg watts";
		return s;
	}

	@Override
	public String getTotalMilesTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "Total Miles";
		else
			s = "Total Km";
		return s;
	}

	@Override
	public String getTotalElapsedTimeTitle() {
		String s;
		s = "Total Time";
		return s;
	}

	@Override
	public String getAvgMPHTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "avg mph";
		else
			s = "avg kph";
		return s;
	}

	@Override
	public String getFootPodElapsedTimeForLastMileSplitTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard()) {
		}
		
		s = "cur";
		
		return s;
	}

	@Override
	public String getFootPodAvgSpeedForLastMileSplitTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "cur /mi";
		else
			s = "cur /km";
		return s;
	}

	@Override
	public String getFootPodDistanceForLastMileSplitTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard()) {
		}
		
		s = "cur";
		
		return s;
	}

	@Override
	public String getBikerElapsedTimeForLastMileSplitTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard()) {
		}
		
		s = "cur";
		
		return s;
	}

	@Override
	public String getBikerDistanceForLastMileSplitTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard()) {
		}
		
		s = "cur";
		
		return s;
	}

	@Override
	public String getBikerAvgSpeedForLastMileSplitTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "cur avg mph";
		else
			s = "cur avg kph";
		return s;
	}

	@Override
	public String getBikerDistanceTitle() {
		return getMilesTitle();
	}

	@Override
	public String getAvgRPMTitle() {
		String s;
		s = "avg rpm";
		return s;
	}

	@Override
	public String getMaxMPHTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "max mph";
		else
			s = "max kph";
		return s;
	}

	@Override
	public String getMaxRPMTitle() {
		String s;
		s = "max rpm";
		return s;
	}

	@Override
	public String getTimeRemainingInTargetZoneTitle() {
		String s;

		s = "rem in zone";

		return s;
	}

	@Override
	public String getTargetZoneBPMRangeTitle() {
		return "";
	}

	@Override
	public String getRangeCurrentZoneTitle() {
		return "";
	}

    @Override
    public String getFootPodDistanceTitle() {
        String s;
        if (profile.isUnitOfMeasureStandard())
            s = "mi";
        else
            s = "km";
        return s;
    }
    
    @Override
    public String getFootPodSpeedTitle() {
        String s;
        if (profile.isUnitOfMeasureStandard())
            s = "/mi";
        else
            s = "/km";
        return s;
    }
    
    @Override
    public String getFootPodStrideCountTitle() {
        String s;
        s = "strides";
        return s;
    }

    @Override
    public String getFootPodAvgStridesTitle() {
        String s;
        s = "spm";
        return s;
    }

	@Override
	public String getFootPodStepCountTitle() {
		String s;
		s = "steps";
		return s;
	}

	@Override
	public String getFootPodAvgStepsTitle() {
		String s;
		s = "spm";
		return s;
	}

    @Override
    public String getFootPodAvgSpeedTitle() {
        String s;
        if (profile.isUnitOfMeasureStandard())
            s = "avg /mi";
        else
            s = "avg /km";
        return s;
    }    
    
    /**
     * For metric profiles the stored feet become metres, the -999999 marker included, so any
     * marker check has to look at the stored field.
     */
    @Override
    public float getAltitudeStartValue() {
    	float altitude = this.altitudeStart;
    	if(!profile.isUnitOfMeasureStandard()) {
			altitude = UnitsUtil.feetToMeters(altitude);
		}
    	return altitude;
    }
    
    @Override
    public float getAltitudeEndValue() {
    	float altitude = this.altitudeEnd;
    	if(!profile.isUnitOfMeasureStandard()) {
			altitude = UnitsUtil.feetToMeters(altitude);
		}
    	
    	return altitude;
    }
    
    @Override
    public float getAltitudeCurrentValue() {
    	float altitude = this.altitudeCurrent;
    	if (!profile.isUnitOfMeasureStandard()) {
			altitude = UnitsUtil.feetToMeters(altitude);
		}
    	
    	return altitude;
    }
    
    @Override
    public float getAltitudeMaxValue() {
    	float altitude = altitudeMax;
    	if (!profile.isUnitOfMeasureStandard()) {
			altitude = UnitsUtil.feetToMeters(altitude);
		}
    	
    	return altitude;
    }
    
    @Override
    public float getAltitudeMinValue() {
    	float altitude = altitudeMin;
    	if(!profile.isUnitOfMeasureStandard()) {
			altitude = UnitsUtil.feetToMeters(altitude);
		}
    	
    	return altitude;
    }

	/**
	 * Compares the stored minimum and maximum only, so two -999999 markers read as no change.
	 */
	@Override
	public boolean didAltitudeChangeDuringWorkout() {
		boolean b = false;
		
		if (altitudeMin != altitudeMax) {
			b = true;
		}

		return b;
	}
    
	/**
	 * Averages every snapshot altitude not equal to -999999, in the profile's unit. With none it
	 * returns -999999, which getAltitudeAvg prints as --.
	 */
	@Override
    public float getAltitudeAvgValue() {
    	float altitude = -999999;
    	float totalAltitude = 0;
    	int countAltitudeReadings = 0;
		int count = snapshotArray.size();

		for(int i = 0; i < count; i++) {
			WSnapshot snap = snapshotArray.get(i);
			
			float altitudeSnap = snap.getAltitudeInUnits(profile.isUnitOfMeasureStandard());
			if(altitudeSnap != -999999) {
				totalAltitude += altitudeSnap;
				countAltitudeReadings++;
			}
		}
    	
		if (countAltitudeReadings > 0) {
			altitude = totalAltitude / countAltitudeReadings;
		}
    	
    	
    	return altitude;
    }
    
    @Override
    public String getAltitudeStart() {
    	String strFormat = "--";
    	float altitude = getAltitudeStartValue();
    	// The sentinel check uses the stored value, before unit conversion.
    	if(this.altitudeStart != -999999) {
    		strFormat = "" + (int)altitude;
    	}
    	
    	return strFormat;
    }
	
    @Override
	public String getAltitudeEnd() {
		String strFormat = "--";
		float altitude = getAltitudeEndValue();
		if(this.altitudeEnd != -999999) {
			strFormat = "" + (int)altitude;
		}
		
		return strFormat;
	}
	
	@Override
	public String getAltitudeCurrent() {
		String strFormat = "--";
		float altitude = getAltitudeCurrentValue();
		if(this.altitudeCurrent != -999999) {
			strFormat = "" + (int)altitude;
		}
		
		return strFormat;
	}
	
	@Override
	public String getAltitudeMax() {
		String strFormat = "--";
		float altitude = getAltitudeMaxValue();
		if(this.altitudeMax != -999999) {
			strFormat = "" + (int)altitude;
		}
		
		return strFormat;
	}
	
	@Override
	public String getAltitudeMin() {
		String strFormat = "--";
		float altitude = getAltitudeMinValue();
		if(this.altitudeMin != -999999) {
			strFormat = "" + (int)altitude;
		}
		
		return strFormat;
	}
	
    @Override
	public String getAltitudeAvg() {
    	String strFormat = "--";
    	float altitude = getAltitudeAvgValue();
    	if (altitude != -999999) {
    		strFormat = "" + (int)altitude;
    	}
    	
    	return strFormat;
    }	
    
    /**
     * Adds up the rises between snapshots at least 0.25 miles apart, each one compared with the
     * last snapshot counted. For example, altitudes 100, 120 and 110 at 0, 0.3 and 0.6 miles add
     * 20 and then 0.
     */
    @Override
    public String getAltitudeAscent() {
		final float minDistanceBetweenSnapshots = 0.25f;
		float totalAltitudeAscent = 0.0f;
		WSnapshot snapFirst = null;
		WSnapshot snapSecond = null;
		
		int count = snapshotArray.size();
	
		for(int i = 0; i < count; i++) {
			WSnapshot snap = snapshotArray.get(i);
			
			if(snap.getAltitudeInUnits(profile.isUnitOfMeasureStandard()) != -999999)
			{
				snapSecond = snap;
				if (snapFirst == null) 
				{
					snapFirst = snapSecond;
				}
				else 
				{
					float distanceFromSnapFirst = snapSecond.miles - snapFirst.miles;
					if (distanceFromSnapFirst >= minDistanceBetweenSnapshots) 
					{
						totalAltitudeAscent += Math.max(0, snapSecond.getAltitudeInUnits(profile.isUnitOfMeasureStandard()) - snapFirst.getAltitudeInUnits(profile.isUnitOfMeasureStandard()));
						snapFirst = snapSecond;
					}
				}
			}
		}
		
		// A trailing reading closer than 0.25 miles to the last counted one still adds its rise.
		if(snapFirst != snapSecond) 
		{
			if (snapFirst != null && snapSecond != null) {
				totalAltitudeAscent += Math.max(0, snapSecond.getAltitudeInUnits(profile.isUnitOfMeasureStandard()) - snapFirst.getAltitudeInUnits(profile.isUnitOfMeasureStandard()));
			}
				
		}
		
        return String.format("%1.0f", totalAltitudeAscent);
	}	
    
    /**
     * Same walk as getAltitudeAscent, summing falls instead of rises.
     */
    @Override
	public String getAltitudeDescent() {
		final float minDistanceBetweenSnapshots = 0.25f;
		float totalAltitudeDescent = 0.0f;
		WSnapshot snapFirst = null;
		WSnapshot snapSecond = null;
		
		int count = snapshotArray.size();
	
		for(int i = 0; i < count; i++) {
			WSnapshot snap = snapshotArray.get(i);
			
			if(snap.getAltitudeInUnits(profile.isUnitOfMeasureStandard()) != -999999) {
				snapSecond = snap;
		
				if (snapFirst == null) {
					snapFirst = snapSecond;
				}
				else {
					float distanceFromSnapFirst = snapSecond.miles - snapFirst.miles;
					if (distanceFromSnapFirst >= minDistanceBetweenSnapshots) {
						float altitudeDifference = Math.max(0, snapFirst.getAltitudeInUnits(profile.isUnitOfMeasureStandard()) - snapSecond.getAltitudeInUnits(profile.isUnitOfMeasureStandard()));
						totalAltitudeDescent += altitudeDifference;
						snapFirst = snapSecond;
					}
				}
			}
		}
		
		if(snapFirst != snapSecond) {
			if (snapFirst != null && snapSecond != null) {
				totalAltitudeDescent += Math.max(0, snapFirst.getAltitudeInUnits(profile.isUnitOfMeasureStandard()) - snapSecond.getAltitudeInUnits(profile.isUnitOfMeasureStandard()));
			}
		}
		
		return String.format("%1.0f", totalAltitudeDescent);
	}
	
	/**
	 * Sums rises, or falls when isAscendedData is false, between smoothed waypoints. Snapshots
	 * that pass the time, distance and altitude checks become records. A record becomes a waypoint
	 * when it is more than 0.25 miles past the last waypoint, or when it is the final record and
	 * more than 0.125 past. Each waypoint's altitude is averaged with the records within 0.125
	 * miles of it.
	 */
	public String calcNetAltitudeGain(boolean isAscendedData) 
	{
		final float minimumDistanceMoved = 0.01f;
		final float fMinDistanceBetweenWaypoints = 0.25f;
		final float fWaypointSmoothingWindow = fMinDistanceBetweenWaypoints / 2.0f;
		float result = 0.0f;
		boolean isUnitOfMeasureStandard = profile.isUnitOfMeasureStandard();
	
		int snapCount = snapshotArray.size();
		ElevationRecord aryElevationRecord[] = new ElevationRecord[snapCount];
		int count = 0;
		// lastMeasurementMarker starting at -100 makes the first kept record a waypoint.
		float priorDistance = -100.0f;
		float priorTime = -100.0f;
		float lastMeasurementMarker = -100.0f;
	

		int i = 0;
		for( ; i < snapCount; i++) {
			WSnapshot snap = snapshotArray.get(i);
			
			float currTime = snap.getElapsedSeconds();
			float currDistance  = snap.getMiles();
			float currElevation = snap.getAltitudeInUnits(isUnitOfMeasureStandard);	
	
			if(currTime > priorTime && (currDistance > priorDistance + minimumDistanceMoved) && currElevation != -999999) {
				aryElevationRecord[count] = new ElevationRecord();
				aryElevationRecord[count].fDistance = currDistance;
				aryElevationRecord[count].fDuration = currTime;
				aryElevationRecord[count].fElevation = currElevation;
				aryElevationRecord[count].isWaypoint = false;
				aryElevationRecord[count].nAveragedPoints = 0;
				aryElevationRecord[count].fAvgElevation = currElevation;

				// For example, with the last waypoint at 1.0 mile, a record at 1.3 becomes a
				// waypoint, and a final record at 1.2 does too because it is beyond the 0.125
				// window.
				boolean isWaypoint = ((i == snapCount - 1) && (currDistance - lastMeasurementMarker > fWaypointSmoothingWindow)) ||
						(currDistance > lastMeasurementMarker + fMinDistanceBetweenWaypoints);
				
				if(isWaypoint) {
					aryElevationRecord[count].isWaypoint = true;
					lastMeasurementMarker = currDistance;
				}

				count++;
	
			}

		}
	
		if(count > 0) {
			
            for(i = 0; i < count; i++) {
            	if(aryElevationRecord[i].isWaypoint) {
	            	int nPointsAveraged = 1;
	                float waypointDistance = aryElevationRecord[i].fDistance;

                    int j = i - 1;
	        	    // This loop starts before i, because fAvgElevation already holds the waypoint's
	        	    // own altitude, which nPointsAveraged counts from the start.
	        	    for( ; j >= 0; j--) {
        	    		// Neighbours are gathered outward from the waypoint, and each walk stops
        	    		// at the first record 0.125 miles or more away; records at 0.9, 1.0 and
        	    		// 1.1 around a waypoint at 1.0 are all averaged.
        	    		if(Math.abs(waypointDistance - aryElevationRecord[j].fDistance) < fWaypointSmoothingWindow) {
		                	aryElevationRecord[i].fAvgElevation += aryElevationRecord[j].fElevation;
		                	nPointsAveraged++;
                    	}
                    	else {
                    		break;
                    	}
	        	    }
	        	    
                    j = i + 1;
                    for( ; j < count; j++) {
	        	    	if(Math.abs(waypointDistance - aryElevationRecord[j].fDistance) < fWaypointSmoothingWindow) {
		                	aryElevationRecord[i].fAvgElevation += aryElevationRecord[j].fElevation;
		                	nPointsAveraged++;
		                	
                    	}
                    	else {
                    		break;
                    	}
                    }
	
	                aryElevationRecord[i].nAveragedPoints = nPointsAveraged;
	                aryElevationRecord[i].fAvgElevation /= nPointsAveraged;
                }
               
            }
        
            
            // The first record is a waypoint, so the comparison starts from its smoothed value.
            // For example, waypoints averaging 100, 112 and 108 feet give an ascent of 12 and a
            // descent of 4.
            float fAltitudeFirst = aryElevationRecord[0].fAvgElevation;
            for(i = 1; i < count; i++) {
            	if(aryElevationRecord[i].isWaypoint) {
            		
            		float fAltitudeSecond = aryElevationRecord[i].fAvgElevation;
			
            		result += isAscendedData ? 
	    							  Math.max(0, fAltitudeSecond - fAltitudeFirst) :
	    							  Math.max(0, fAltitudeFirst - fAltitudeSecond);
	    				
	    			fAltitudeFirst = fAltitudeSecond;
            	}
            }
		}
	
		DebugLog.i(TAG, "calcNetAltitudeGain(): Is Ascended Data: " + isAscendedData + " & Value: " + String.format("%1.0f", result));
        return String.format("%1.0f", result);
	}

    /**
     * The elevation titles are the same in both unit systems; the unit word comes from
     * getAltitudeUnitsTitle.
     */
    @Override
	public String getAltitudeStartTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "elev start";
		else
			s = "elev start";

		return s;
	}

    @Override
	public String getAltitudeEndTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "elev end";
		else
			s = "elev end";

		return s;
	}

    @Override
	public String getAltitudeCurrentTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "elev";
		else
			s = "elev";

		return s;
	}

    @Override
	public String getAltitudeMaxTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "elev high";
		else
			s = "elev high";

		return s;
	}

    @Override
	public String getAltitudeMinTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "elev low";
		else
			s = "elev low";

		return s;
	}

    @Override
	public String getAltitudeAvgTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "elev avg";
		else
			s = "elev avg";

		return s;
	}

    @Override
	public String getAltitudeUnitsTitle() {
		String s;
		if (profile.isUnitOfMeasureStandard())
			s = "feet";
		else
			s = "meters";

		return s;
	}

	@Override
	public AssessmentResults getAssessmentResults() {
		return assessmentResults;
	}

	/**
	 * Stores the given list itself, so later changes to that list show up in this workout.
	 */
	@Override
	public void setSnapshotArray(ArrayList<WSnapshot> snapshotArray) {
		this.snapshotArray = snapshotArray;
	}

	@Override
	public ArrayList<WSplit> getSplitsArray() {
		return splitsArray;
	}

	@Override
	public void setSplitsArray(ArrayList<WSplit> splitsArray) {
		this.splitsArray = splitsArray;
	}

	/**
	 * Formats startTime when no UTC string has been loaded or set.
	 */
	@Override
	public String getDateUTC() {
		return (dateUTC == null) ? DateUtil.formatDateUTC(startTime) : dateUTC;
	}

	@Override
	public void setDateUTC(String dateUTC) {
		this.dateUTC = dateUTC;
	}

	@Override
	public String getWorkoutId() {
		return workoutId;
	}

	@Override
	public void setWorkoutId(String workoutId) {
		this.workoutId = workoutId;
	}

	@Override
	public void setWorkoutType(int workoutType) {
		this.workoutType = workoutType;
	}

    /**
     * Sets both the def and its numeric type. A null def clears the cache and keeps the old
     * number, so getWorkoutTypeDef resolves it again from that number.
     */
    public void setWorkoutType(WorkoutTypeDef workoutType) {
        this.workoutTypeDef = workoutType;
        if(workoutType != null) {
            this.workoutType = workoutType.getWorkoutType();
        }
    }

    @Override
	public WorkoutType.WorkoutLocation getWorkoutLocation() {
		return workoutLocation;
	}

	/**
	 * Compares by identity, so a null location returns false.
	 */
	@Override
	public boolean isLocationIndoors() {
		return workoutLocation == WorkoutType.WorkoutLocation.WORKOUT_LOCATION_INDOORS;
	}

	/**
	 * Reads the cached field, not getWorkoutTypeDef, so it is false until a def has been cached.
	 */
	@Override
	public boolean supportsOutdoor() {
		return (workoutTypeDef == null ? false : workoutTypeDef.supportsOutdoor);
	}

	@Override
	public void setWorkoutLocation(WorkoutType.WorkoutLocation location) {
		workoutLocation = location;
	}
	
	@Override
	public ArrayList<String> getTags() {
		return aryTags;
	}

	@Override
	public void setTags(ArrayList<String> tags) {
		this.aryTags = tags;
	}

	/**
	 * Recreates the list if setTags left it null.
	 */
	@Override
	public void addTag(String tag) {
		if (aryTags == null) {
			aryTags = new ArrayList<String>();
		}
		aryTags.add(tag);
	}

	@Override	
	public void clearTags() {
		this.aryTags = new ArrayList<String>();
	}
	
	/**
	 * False for both a null list and an empty one.
	 */
	@Override
	public boolean hasTags() {
		boolean ret = false;

		// only perform check for existing values
		if (aryTags != null) {
			ret = aryTags.size() > 0 ? true : false;
		}
		return ret;
	}
	
	@Override
	public Date getSyncTransactionDate() {
		return syncTransactionDate;
	}

	@Override
	public void setSyncTransactionDate(Date syncTransactionDate) {
		this.syncTransactionDate = syncTransactionDate;
	}

	@Override	
	public Date getLastChangeDate() {
		return lastChangeDate;
	}

	@Override
	public void setLastChangeDate(Date lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	@Override
	public float getMaxBPM() {
		return maxBPM;
	}

	@Override
	public void setMaxBPM(float maxBPM) {
		this.maxBPM = maxBPM;
	}

	@Override
	public float getMinBPM() {
		return minBPM;
	}

	@Override
	public void setMinBPM(float minBPM) {
		this.minBPM = minBPM;
	}

	@Override
	public float getTotalBeats() {
		return totalBeats;
	}
	

	@Override
	public void setTotalBeats(float totalBeats) {
		this.totalBeats = totalBeats;
	}

	@Override
	public void setCalories(float calories) {
		this.calories = calories;
	}

	@Override
	public float getBpmReadCount() {
		return bpmReadCount;
	}

	@Override
	public void setBpmReadCount(float bpmReadCount) {
		this.bpmReadCount = bpmReadCount;
	}

	@Override	
	public float getCurrRPM() {
		return currRPM;
	}

	@Override
	public void setCurrRPM(float currRPM) {
		this.currRPM = currRPM;
	}

	@Override
	public float getMaxRPM() {
		return maxRPM;
	}

	@Override
	public void setMaxRPM(float maxRPM) {
		this.maxRPM = maxRPM;
	}

	@Override
	public float getTotalRPM() {
		return totalRPM;
	}

	@Override
	public void setTotalRPM(float totalRPM) {
		this.totalRPM = totalRPM;
	}

	@Override	
	public float getMaxWatts() {
		return maxWatts;
	}

	@Override
	public void setMaxWatts(float maxWatts) {
		this.maxWatts = maxWatts;
	}
	
	@Override	
	public float getTotalWatts() {
		return totalWatts;
	}

	@Override
	public void setTotalWatts(float totalWatts) {
		this.totalWatts = totalWatts;
	}

	@Override
	public void setSteps(int steps) {
		this.steps = steps;
	}

	@Override	
	public int getSteps() {
		return steps;
	}

	@Override
	public void setStrides(int strides) {
		this.strides = strides;
	}

	@Override
	public int getStrides() {
		return strides;
	}

	@Override
	public void setSPM(float spm) {
		this.spm = spm;
	}

	@Override
	public float getSPM() {
		return spm;
	}
	
	@Override	
	public float getNumRpmReadings() {
		return numRpmReadings;
	}

	@Override
	public void setNumRpmReadings(float numRpmReadings) {
		this.numRpmReadings = numRpmReadings;
	}

	@Override	
	public Location getCurrentCoordinate() {
		return currentCoordinate;
	}

	@Override
	public void setCurrentCoordinate(Location currentCoordinate) {
		this.currentCoordinate = currentCoordinate;
	}

	@Override	
	public int getElapsedSeconds() {
		return elapsedSeconds;
	}

	@Override
	public void setElapsedSeconds(int elapsedSeconds) {
		this.elapsedSeconds = elapsedSeconds;
	}

	@Override
	public int getTotalDurationSeconds() {
		return totalDurationSeconds;
	}

	@Override
	public void setTotalDurationSeconds(int totalDurationSeconds) {
		this.totalDurationSeconds = totalDurationSeconds;
	}

	@Override	
	public int getElapsedSecondsForReadingInterval() {
		return elapsedSecondsForReadingInterval;
	}

	@Override
	public void setElapsedSecondsForReadingInterval(int elapsedSecondsForReadingInterval) {
		this.elapsedSecondsForReadingInterval = elapsedSecondsForReadingInterval;
	}

	@Override	
	public int getTimeInOtherZones() {
		return timeInOtherZones;
	}

	@Override
	public void setTimeInOtherZones(int timeInOtherZones) {
		this.timeInOtherZones = timeInOtherZones;
	}

	@Override	
	public int getTimeInAboveZones() {
		return timeInAboveZones;
	}

	@Override
	public void setTimeInAboveZones(int timeInAboveZones) {
		this.timeInAboveZones = timeInAboveZones;
	}

	@Override	
	public int getTimeInBelowZones() {
		return timeInBelowZones;
	}

	@Override
	public void setTimeInBelowZones(int timeInBelowZones) {
		this.timeInBelowZones = timeInBelowZones;
	}

	@Override	
	public TargetHeartZoneSet getTargetHeartZoneSet() {
		return heartZoneSet;
	}
	
	@Override	
	public void setTargetHeartZoneSet(TargetHeartZoneSet heartZoneSet) {
		this.heartZoneSet = heartZoneSet;
	}

	
	@Override
	public WorkoutNotes getNotes() {
		return notes;
	}
	
	@Override
	public void setNotes(WorkoutNotes notes) {
		this.notes = notes;
	}

	@Override
	public boolean isManualEntry() {
		return isManualEntry;
	}

	@Override
	public void setIsManualEntry(boolean isManualEntry){
		this.isManualEntry = isManualEntry;
	}

	@Override	
	public boolean isBike() {
		return (workoutType == 2);
	}


	@Override	
	public void setIsRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
	
	@Override	
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Shows - only for an exact zero total. Fractions are truncated, so 152.9 shows 152.
	 */
	@Override
	public String getCaloriesForZonePreference() {
		float fCalories = getCaloriesForZonePreferenceValue();
		String s;
	    if (fCalories == 0.0f) {
			s = "-";
	    } 
	    else {
	        s = "" + (int)fCalories;
	    } 
	    
	    return s;
	}

	/**
	 * Rates above 1 are rounded to whole numbers and lower rates keep one decimal, so 5.6 shows 6
	 * and 0.74 shows 0.7.
	 */
	@Override
	public String getAverageCaloriesPerMinuteForZonePreference() {
		float fCalsPerMinute = getAverageCaloriesPerMinuteForZonePreferenceValue();
		String s;
		if (fCalsPerMinute == 0.0f) {
		    s = "-";
		}
		else if (fCalsPerMinute > 1.0f) {
			s = "" + Math.round(fCalsPerMinute);
		}
		else {
			s = String.format("%1.1f", fCalsPerMinute);
		}
		
		return s;
	}

	@Override
	public String getRollingCaloriesPerMinuteForZonePreference() {
		float fCalsPerMinute = getRollingCaloriesPerMinuteForZonePreferenceValue();
		String s;
		if (fCalsPerMinute == 0.0f) {
		    s = "-";
		} 
		else {
			s = String.format("%1.1f", fCalsPerMinute);
		}
	
		return s;
	}
	
	/**
	 * Returns the plain calorie total; this method applies no zone preference.
	 */
	@Override
    public float getCaloriesForZonePreferenceValue() {
        return calories;
    }
	
	/**
	 * With no elapsed time it falls back to the truncated total, so 150.7 calories at 0 seconds
	 * gives 150; otherwise it gives calories per minute.
	 */
	@Override
    public float getAverageCaloriesPerMinuteForZonePreferenceValue() {
        float f = 0.0f;
		float fCalories = getCaloriesForZonePreferenceValue();
		if (fCalories != 0.0f) {
			f = (int)fCalories;
			float elapsedMinutes = (float) elapsedSeconds / 60;
			if (elapsedMinutes > 0.0) {
				f = fCalories / elapsedMinutes;
			}
		}
		
		return f;
    }
	
	@Override
	public String getAverageCaloriesPerMinuteForZonePreferenceTitle() {
		String s;
		s = "avg cpm";
	    return s;
	}

	@Override
    public float getRollingCaloriesPerMinuteForZonePreferenceValue() {
        return getRollingCaloriesPerMinuteValue();
    }

	@Override
	public String getRollingCaloriesPerMinuteForZonePreferenceTitle() {
		String s;
		s = "cpm";
		return s;
	}

	/**
	 * The id is the prefix plus the current time in milliseconds, so two calls within the same
	 * millisecond produce the same id.
	 */
	public void generateTempId(){
		long timeInt = System.currentTimeMillis();
		workoutId = Workout.WORKOUT_RECORD_TEMP_ID_PREFIX+timeInt;
		DebugLog.i("Workout", "TEMP ID: "+workoutId);
	}

	/**
	 * Needs a non-null workoutId. The prefix may appear anywhere in the id.
	 */
	public boolean isWorkoutIdTemporary() {
		boolean isTemporaryWorkout = false;
		if(workoutId.contains(Workout.WORKOUT_RECORD_TEMP_ID_PREFIX)){
			isTemporaryWorkout = true;
		}
		return isTemporaryWorkout;
	}

	@Override
	public String getShareId() {
		return shareId;
	}

	@Override
	public String getDirectoryName() {
		return "workouts";
	}

	/**
	 * In streaming upload mode the suffix is appended to the id, so the upload copy and the
	 * archive copy go to different file names.
	 */
	@Override
	public String getFileName() {
		String id = workoutId;
		if(isStreamingUploadMode){
			id = id+Workout.WORKOUT_RECORD_TEMP_ARCHIVE_FILE_SUFFIX;
		}

		return id;
	}

	public boolean isStreamingUploadMode(){
		return isStreamingUploadMode;
	}

	public void setStreamingUploadMode(boolean mode){
		this.isStreamingUploadMode = mode;
	}

	/**
	 * Writes one root object holding a workout object with dates, ids, tags, the zone set if any,
	 * notes, splits, snapshots, recovery snapshots and the summary, plus the routine and results
	 * for assessments. Upload mode adds a device id and temp id fields and writes elements with
	 * their own streaming writers. Archive mode writes the plain id and uses Gson for each
	 * element. The writer is closed in finally, even after a failed write.
	 */
	public void toJsonStream(JsonWriter writer, JsonStreamerListener listener) throws IOException{
		writer.setLenient(true);
		Gson gson = new Gson();
		try {
			writer.beginObject();
			if(isStreamingUploadMode){
				writer.name("deviceId").value(ElvalioAccount.getInstance(context).getDeviceId());
			}
			writer.name("workout");
			writer.beginObject();
			writer.name("date").value(DateUtil.formatDate(this.startTime));
			writer.name("dateUTC").value(getDateUTC());
			writer.name("manual").value(Boolean.toString(isManualEntry));
			if(isStreamingUploadMode()){
				writer.name("tempId").value(workoutId);
				writer.name("type").value(String.valueOf(workoutType));
				writer.name("action").value("A");
				// packageCount is 0 for manual entries and 1 otherwise.
				writer.name("packageCount").value(isManualEntry ? "0" : "1");
			}
			else{
				writer.name("id").value(workoutId);
			}

			// tags
			writer.name("tags");
			writer.beginArray();
			for(final String tag : aryTags){
				// Each tag is escaped here, and tagsFromJson applies the matching decode.
				writer.value(StringUtil.encodeStringForJSON(tag));
			}
			writer.endArray();
			// heart zone set
			if(this.heartZoneSet != null){
				writeZoneSet(writer);
			}
			// notes
			writer.name("description");
			// The name is already written, so notes must emit exactly one JSON value.
			notes.toJsonStream(writer);

			// splits
			writer.name("splits");
			writer.beginArray();
			for(final WSplit split : splitsArray){
				if(isStreamingUploadMode()){
					split.toJsonStream(writer);
				}
				else{
					gson.toJson(split, WSplit.class, writer);
				}
			}
			writer.endArray();

			// snapshots
			DebugLog.i(TAG, "About to write snapshots: "+snapshotArray.size());
			writer.name("snapshots");
			writer.beginArray();
			int index = 0;
			for(final WSnapshot snap : snapshotArray){
				DebugLog.i(TAG, "Snapshots: at index: "+index);
				if(isStreamingUploadMode()){
					DebugLog.i(TAG, snap.toString());
					snap.toJsonStream(writer, index, primarySourceSpeedDistance);
				}
				else{
					DebugLog.i(TAG, "Snapshots Archival: "+snap);
					gson.toJson(snap, WSnapshot.class, writer);
				}
				index++;
			}
			writer.endArray();

			// recovery snaps
			writer.name("recoverySnaps");
			writer.beginArray();
			index = 0;
			for(final WSnapshot snap : aryRecoverySnapshots){

				if(isStreamingUploadMode()){
					snap.toJsonStream(writer, index, primarySourceSpeedDistance);
				}
				else{
					gson.toJson(snap, WSnapshot.class, writer);
				}
				index++;
			}
			writer.endArray();

			// summary
			writeSummary(writer);

			// The assessment sections are written only when assessmentResults is set, and
			// writeRoutine then also needs routineDef to be non-null.
			if(isAssessment()){
				writeRoutine(writer);
				writeAssessmentResults(writer);
			}
			writer.endObject(); // workout
			writer.endObject(); // root
		} finally{
			writer.close();
		}
	}

	/**
	 * Zones are written as zone1, zone2 and so on, one object each, with the bpm bounds as
	 * whole-number strings. The id key is tempId in upload mode and id otherwise.
	 */
	void writeZoneSet(JsonWriter writer) throws IOException{
		writer.name("customZoneSet");
		writer.beginObject();

		// properties
		if(heartZoneSet.getDescription() != null){
			writer.name("description").value(heartZoneSet.getDescription());
		}
		if(isStreamingUploadMode()){
			writer.name("tempId").value(heartZoneSet.getId());
		}
		else{
			writer.name("id").value(heartZoneSet.getId());
		}
		writer.name("name").value(heartZoneSet.getName());

		// Write Zones
		for(int i = 0; i < heartZoneSet.getZones().size(); i++){
			writer.name("zone" + (i + 1));
			writer.beginObject();

			TargetHeartZone next = heartZoneSet.getTargetHeartZone(i);

			writer.name("zoneNumber").value(next.getZoneNumber());
			writer.name("bpmMin").value(String.format("%d", (int)next.getMinBPM()));
			writer.name("bpmMax").value(String.format("%d", (int)next.getMaxBPM()));

			if(next.getDesc() != null){
				writer.name("name").value(next.getDesc());
			}

			writer.endObject(); // Looping Zone
		}
		writer.endObject(); // Close Zone
	}

	/**
	 * Reads routineDef with no null check; toJsonStream calls it only for assessments, where a
	 * routine must have been set.
	 */
	void writeRoutine(JsonWriter writer) throws IOException{
		// write root object and primary children
		writer.name("routine");
		writer.beginObject();

		writer.name("routineDef");
		writer.beginObject();
		if(routineDef.getId() !=null){
			writer.name("id").value(routineDef.getId());
		}
		// Every flag is written as the string true or false, not as a JSON boolean.
		writer.name("assessment").value(Boolean.toString(routineDef.isAssessment()));
		writer.name("createheartzonesfromlactatethreshold").value(Boolean.toString(routineDef.getShouldCreateHeartZonesFromLactateThreshold()));
		writer.name("createheartzonesfrommaxhr").value(Boolean.toString(routineDef.getShouldCreateHeartZonesFromMaxHr()));
		writer.name("name").value(routineDef.getName());
		writer.name("requireshrdata").value(Boolean.toString(routineDef.getRequiresHrData()));
		writer.name("requiresspeeddata").value(Boolean.toString(routineDef.getRequiresSpeedData()));
		writer.name("shouldcalcrestinghr").value(Boolean.toString(routineDef.getShouldCalcRestingHr()));
		writer.name("shouldcalcvo2max").value(Boolean.toString(routineDef.getShouldCalcVO2Max()));
		writer.name("suppressstandardvoicealerts").value(Boolean.toString(routineDef.getShouldSuppressStandardVoiceAlerts()));
		writer.name("v02maxcalcmethod").value(String.valueOf(routineDef.getVO2MaxCalcMethod()));
		writer.name("workoutType").value(String.valueOf(routineDef.getWorkoutType()));
		writer.endObject();
		writer.endObject(); // Close Routine
	}

	/**
	 * failureReason and the four zone ids are written only when they are non-null.
	 */
	void writeAssessmentResults(JsonWriter writer) throws IOException{
		DebugLog.i(TAG, "Assessment Results: "+assessmentResults.toJson());
		writer.name("assessmentResults");
		writer.beginObject();

		// Assessment Results
		writer.name("fitnessLevel").value(assessmentResults.fitnessLevel);
		writer.name("fitRank").value(assessmentResults.fitRank);
		writer.name("lthr").value(assessmentResults.lthr);
		writer.name("v02Max").value(assessmentResults.vO2Max);
		writer.name("maxHR").value(assessmentResults.maxHR);
		writer.name("restingHR").value(assessmentResults.restingHR);
		writer.name("successful").value(Boolean.toString(assessmentResults.successful));
		if(assessmentResults.strFailureReason != null){
			writer.name("failureReason").value(assessmentResults.strFailureReason);
		}

		// Assessment Zone Results
		if(assessmentResults.hrzId != null){
			writer.name("hrzID").value(assessmentResults.hrzId);
		}

		if(assessmentResults.pzId != null){
			writer.name("pzID").value(assessmentResults.pzId);
		}

		// Assessment Zone Local Permanent String IDs
		if(assessmentResults.hrzPermId != null){
			writer.name("hrzPermID").value(assessmentResults.hrzPermId);
		}
		if(assessmentResults.pzPermId != null){
			writer.name("pzPermID").value(assessmentResults.pzPermId);
		}
		writer.endObject(); // End Assessment Results
	}

	/**
	 * Every value is written as a string, numbers included. Distance and max speed go under keys
	 * prefixed by primarySourceSpeedDistance, for example gps_distance, and summaryFromJson reads
	 * the same keys back.
	 */
	void writeSummary(JsonWriter writer) throws IOException{
		DebugLog.i(TAG, "Begin writing summary");
		writer.name("summary");
		writer.beginObject();

		writer.name("altitudeavg").value(String.valueOf(altitudeAvg));
		writer.name("altitudecurrent").value(String.valueOf(altitudeCurrent));
		writer.name("altitudeend").value(String.valueOf(altitudeEnd));
		writer.name("altitudemax").value(String.valueOf(altitudeMax));
		writer.name("altitudemin").value(String.valueOf(altitudeMin));
		writer.name("altitudestart").value(String.valueOf(altitudeStart));
		// Ascent and descent are computed from the snapshots at write time, not taken from stored
		// fields.
		writer.name("altitudeAscent").value(String.valueOf(getAltitudeAscent()));
		writer.name("altitudeDescent").value(String.valueOf(getAltitudeDescent()));
		writer.name("calories").value(String.valueOf(calories));
		writer.name("elapsedSeconds").value(String.valueOf(elapsedSeconds));
		writer.name("primarySourceSpeedDistance").value(primarySourceSpeedDistance);
		writer.name(String.format("%s_distance", primarySourceSpeedDistance)).value(String.valueOf(distance));
		writer.name(String.format("%s_maxspeed", primarySourceSpeedDistance)).value(String.valueOf(maxspeed));

		writer.name("maxBPM").value(String.valueOf(maxBPM));
		writer.name("minBPM").value(String.valueOf(minBPM));
		writer.name("readCountBPM").value(String.valueOf(bpmReadCount));
		writer.name("maxRPM").value(String.valueOf(maxRPM));
		writer.name("totalRPM").value(String.valueOf(totalRPM));
		writer.name("readCountRPM").value(String.valueOf(numRpmReadings));
		writer.name("footpodElapsedSecondsInterval").value(String.valueOf(elapsedSecondsForReadingInterval));
		writer.name("startTime").value(DateUtil.formatDate(startTime));
		writer.name("totalBeats").value(String.valueOf(totalBeats));
		writer.name("totalDurationSeconds").value(String.valueOf(totalDurationSeconds));

		// A type that WorkoutTypeDefManager does not count as original is saved as 1024 along with
		// its title, which summaryFromJson uses to find the type again.
		int wType = workoutType;
		String workoutTypeName = null;
		if (!WorkoutTypeDefManager.isWorkoutTypeDefinitionAnOriginalWorkoutType(workoutTypeDef)) {
			wType = 1024;
			workoutTypeName = workoutTypeDef.getTitle();
		}

		writer.name("ecomodule").value(String.valueOf(wType));

		if (workoutTypeName != null){
			writer.name("otherWorkoutTypeName").value(workoutTypeName);
		}

		String isLocationIndoors;
		if(isLocationIndoors()){
			isLocationIndoors = "YES";
		}
		else{
			isLocationIndoors = "NO";
		}
		writer.name("isLocationIndoors").value(isLocationIndoors);

		// These fields describe the device writing the file, not the createDevice and version
		// values loaded by fromJson.
		writer.name("createAndroidVersion").value(DeviceConfig.getAndroidVersion());
		writer.name("createAppVersion").value(AppBuild.getAppName()+AppBuild.getAppVersion());
		writer.name("createDevice").value(DeviceConfig.getDeviceInfo());
		// Only the GPS and heart sensor flags come from the data; the other sensor flags are
		// written as NO.
		if(isStreamingUploadMode()){
			String gpsSensor;
			if(hasGPSData()){
				gpsSensor = "YES";
			}
			else{
				gpsSensor = "NO";
			}
			String heartSensor;
			if(hasHeartData()){
				heartSensor = "YES";
			}
			else{
				heartSensor = "NO";
			}
			writer.name("gpsSensor").value(gpsSensor);
			writer.name("heartSensor").value(heartSensor);
			writer.name("cadenceSensor").value("NO");
			writer.name("footPodSensor").value("NO");
			writer.name("powerSensor").value("NO");
			writer.name("speedAndCadenceSensor").value("NO");
			writer.name("speedSensor").value("NO");
			if(isAssessmentCompleted()){
				writer.name("isCompletedAssessment").value("YES");
			}
			else{
				writer.name("isCompletedAssessment").value("NO");
			}
		}
		writer.endObject(); // Summary
	}

	/**
	 * Walks the token stream once. The snapshots, recoverySnaps and splits arrays go to the stream
	 * helpers, which add straight to the lists, so those lists must start empty. Every other token
	 * is appended to jsonModel as text, and commas are added by peeking at the next token. In
	 * finally the text is parsed and passed to fromJson, even when reading threw.
	 */
	@Override
	public void fromJsonStream(JsonReader reader, JsonStreamerListener listener) throws IOException, JsonSyntaxException{
		reader.setLenient(true); // this allows for values without delimiters..
		String jsonModel = "";
		int memberStart = 0;
		try{
			while(true){
				JsonToken token = reader.peek();
		
				switch (token){
					case BEGIN_ARRAY:
						reader.beginArray();
						jsonModel += "[";
						break;
					// A comma follows a closing bracket unless the enclosing object closes next.
					case END_ARRAY:
						reader.endArray();
						jsonModel += "]";
						JsonToken arrayPeek = reader.peek();
						if(arrayPeek != JsonToken.END_OBJECT){
							jsonModel += ",";
						}
						break;
					case BEGIN_OBJECT:
						reader.beginObject();
						jsonModel += "{";
						break;
					// A comma follows a closing brace unless the parent closes or the document
					// ends next.
					case END_OBJECT:
						reader.endObject();
						jsonModel += "}";
						JsonToken objectPeek = reader.peek();
						if(objectPeek != JsonToken.END_OBJECT &&
						   objectPeek != JsonToken.END_DOCUMENT) {
							jsonModel += ",";
						}
						break;
					case NAME:
						String name = reader.nextName();
						// These three names are consumed together with their arrays, so neither
						// reaches jsonModel and fromJson never sees them.
						if (name.equals("snapshots")) {
							streamSnapshots(reader, listener);
						} else if(name.equals("recoverySnaps")){
							streamRecoverySnapshots(reader);
						} else if(name.equals("splits")){
							streamSplits(reader);
						} else{
							// memberStart marks where this member begins, so a null value can cut
							// the member out again.
							memberStart = jsonModel.length();
							jsonModel += JSONObject.quote(name);
							jsonModel += ":";
						}
						break;
					case STRING:
						// Strings are re-quoted with JSONObject.quote so that escapes survive the
						// rebuild.
						String s = reader.nextString();
						jsonModel += JSONObject.quote(s);
						JsonToken stringPeek = reader.peek();
						if(stringPeek != JsonToken.END_OBJECT &&
						   stringPeek != JsonToken.END_ARRAY) {
							jsonModel += ",";
						}
						break;
					case NUMBER:
						// Numbers are read as text and wrapped in quotes, so 42 becomes "42";
						// booleans below are handled the same way.
						String n = reader.nextString();
						jsonModel += "\""+n+"\"";
						JsonToken numberPeek = reader.peek();
						if(numberPeek != JsonToken.END_OBJECT &&
						   numberPeek != JsonToken.END_ARRAY) {
							jsonModel += ",";
						}
						break;
					case BOOLEAN:
						boolean b = reader.nextBoolean();
						jsonModel += "\""+b+"\"";
						JsonToken booleanPeek = reader.peek();
						if(booleanPeek != JsonToken.END_OBJECT &&
						   booleanPeek != JsonToken.END_ARRAY) {
							jsonModel += ",";
						}
						break;
					// A null member is left out with its name, so the key reads as absent; a null in
					// an array keeps its place.
					case NULL:
						reader.nextNull();
						JsonToken nullPeek = reader.peek();
						// For example, text ending in ,"x": is cut back to the comma before "x",
						// and that comma is dropped too when the object closes next.
						if(jsonModel.endsWith(":")) {
							jsonModel = jsonModel.substring(0, memberStart);
							if(nullPeek == JsonToken.END_OBJECT && jsonModel.endsWith(",")) {
								jsonModel = jsonModel.substring(0, jsonModel.length() - 1);
							}
						} else {
							jsonModel += "null";
							if(nullPeek != JsonToken.END_OBJECT &&
							   nullPeek != JsonToken.END_ARRAY) {
								jsonModel += ",";
							}
						}
						break;
					case END_DOCUMENT:
						return;
				}
			}
		} finally{
			reader.close();
			// This runs even when the loop ended with an exception; that exception still
			// propagates once fromJson returns.
			JSONObject jsonObject = JSONUtils.getJSONObjectFromString(jsonModel);
			fromJson(jsonObject);
		}
	}

	/**
	 * Adds each parsed snapshot to snapshotArray. A NumberFormatException drops only that
	 * snapshot, while any other failure stops the load with an IOException. A value that is not an
	 * array is only logged.
	 */
	void streamSnapshots(
			JsonReader reader, JsonStreamerListener listener)
			throws IOException, JsonSyntaxException{
		DebugLog.i(TAG, "Streaming Snapshots");
		if(reader.peek() != JsonToken.BEGIN_ARRAY){
			DebugLog.e(TAG, "Other item for snapshots found: "+reader.toString());
		} else{
			Gson gson = new Gson();
			reader.beginArray();
			// Expected snapshot count for progress, for example 600 / 3 = 200 at a three-second
			// interval.
			float approximateNumberOfSnapshots = elapsedSeconds/SensorService.getReadingIntervalInSeconds();
			int i = 0;
			while(reader.hasNext()){
				try{
					WSnapshot snap = gson.fromJson(reader, WSnapshot.class);
					DebugLog.i(TAG, "Snapshot load: "+snap);
					snapshotArray.add(snap);
				} catch(NumberFormatException e){
					DebugLog.e(TAG, "streamSnapshots: NumberFormatException: on snapshot "+i+" : "+e);
				} catch(Exception e){
					DebugLog.e(TAG, "Fatal Exception: parsing snapshots: " + e);
					throw new IOException();
				}
				if(listener != null){
					listener.onProgress((int)((i/approximateNumberOfSnapshots)*100));
				}
				i++;
			}
			reader.endArray();
		}
	}

	/**
	 * Same as streamSnapshots for recovery readings, but with no per-item error handling and no
	 * progress; streamSplits below follows the same pattern for splits.
	 */
	void streamRecoverySnapshots(JsonReader reader) throws IOException, JsonSyntaxException{
		DebugLog.i(TAG, "Streaming Recovery Snapshots");
		if(reader.peek() != JsonToken.BEGIN_ARRAY){
			DebugLog.e(TAG, "Other item for recovery snapshots found: "+reader.toString());
		} else{
			Gson gson = new Gson();
			reader.beginArray();
			while(reader.hasNext()){
				WSnapshot snap = gson.fromJson(reader, WSnapshot.class);
				aryRecoverySnapshots.add(snap);
			}
			reader.endArray();
		}
	}

	void streamSplits(JsonReader reader) throws IOException{
		DebugLog.i(TAG, "Streaming Splits");
		if(reader.peek() != JsonToken.BEGIN_ARRAY){
			DebugLog.e(TAG, "Other item for splits found: "+reader.toString());
		} else{
			Gson gson = new Gson();
			reader.beginArray();
			while(reader.hasNext()){
				WSplit split = gson.fromJson(reader, WSplit.class);
				splitsArray.add(split);
			}
			reader.endArray();
		}
	}
	
	/**
	 * Accepts either the bare object or one wrapped in a response member. An error member is only
	 * logged and leaves the workout unchanged. Otherwise fields are overwritten from the workout
	 * member, and the zone set, assessment results and routine are replaced only when their keys
	 * are present, so earlier values survive when they are missing.
	 */
	public void fromJson(JSONObject obj) {
		if(obj == null){
			DebugLog.e(TAG, "fromJson: data passed in is null");
		}
		else{
			DebugLog.i(TAG, "JSONModel: "+ JSONUtils.toString(obj, 3));
			JSONObject response;
			if(obj.has("response")){
				response = obj;
                obj = JSONUtils.getJSONObject(response, "response");    
			}
            
			if(obj.has("error")){
                JSONObject error = JSONUtils.getJSONObject(obj, "error");
                String code = JSONUtils.getString(error, "code");
                String message = JSONUtils.getString(error, "message");
                DebugLog.e(TAG, String.format("Server error: Code=%s, and Message=%s",code,message));
			}
			else{
                JSONObject workoutObj = JSONUtils.getJSONObject(obj, "workout");

				// The date is parsed with a pattern that carries no zone, while dateUTC is kept
				// exactly as given.
				startTime = DateUtil.dateFromString(JSONUtils.getString(workoutObj, "date"), "yyyy-MM-dd'T'HH:mm:ss");
				dateUTC = JSONUtils.getString(workoutObj, "dateUTC");
                shareId = JSONUtils.getString(workoutObj, "shareId");
                sharePermission = JSONUtils.getBoolean(workoutObj, "sharePermission");
                isManualEntry = JSONUtils.getBoolean(workoutObj, "manual");
                summaryFromJson(JSONUtils.getJSONObject(workoutObj, "summary"));

				// Tags are appended to the existing list, not swapped in.
				tagsFromJson(JSONUtils.getJSONArray(workoutObj, "tags"));

                notes = new WorkoutNotes(JSONUtils.getJSONObject(workoutObj, "description"));

                if(workoutObj.has("customZoneSet")) {
					DebugLog.i(TAG, "Getting Heart Zone Set");
					heartZoneSet = new TargetHeartZoneSet(JSONUtils.getJSONObject(workoutObj, "customZoneSet"));
				}

				if(workoutObj.has("assessmentResults")){
					DebugLog.i(TAG, "Getting Assessment Results");
					assessmentResults = AssessmentResults.fromJson(context, JSONUtils.getJSONObject(workoutObj, "assessmentResults"));
				}

				if(workoutObj.has("routine")){
					DebugLog.i(TAG, "Getting Routine");
					routineDef = new RoutineDef(JSONUtils.getJSONObject(workoutObj, "routine"));
				}
            }
		}
	}

	/**
	 * A type of 1024 is resolved by the saved title when the manager knows that title; otherwise
	 * 1024 remains the type.
	 */
	void summaryFromJson(JSONObject obj) {
		workoutType = JSONUtils.getInt(obj, "ecomodule");
		if (workoutType == 1024) {
			final String otherWorkoutTypeName = JSONUtils.getString(obj, "otherWorkoutTypeName");
			if(otherWorkoutTypeName!=null){
				WorkoutTypeDef workoutTypeDef = WorkoutTypeDefManager.getWorkoutTypeDefinitionForWorkoutTypeTitle(otherWorkoutTypeName);
				if(workoutTypeDef != null){
					workoutType = workoutTypeDef.getWorkoutType();
				}
			}
		}
        // The cached def is rebuilt from the final number, so it matches the type just read.
        this.workoutTypeDef = WorkoutTypeDefManager.getWorkoutTypeDefinition(this.workoutType, 0);
        elapsedSeconds = JSONUtils.getInt(obj, "elapsedSeconds");
		maxBPM = JSONUtils.getFloat(obj, "maxBPM");
		minBPM = JSONUtils.getFloat(obj, "minBPM");
		calories = JSONUtils.getFloat(obj, "calories");
		totalBeats = JSONUtils.getFloat(obj, "totalBeats");
		bpmReadCount = JSONUtils.getFloat(obj, "readCountBPM");
		maxRPM = JSONUtils.getFloat(obj, "maxRPM");
		totalRPM = JSONUtils.getFloat(obj, "totalRPM");
		numRpmReadings = JSONUtils.getFloat(obj, "readCountRPM");
		elapsedSecondsForReadingInterval = JSONUtils.getInt(obj, "footpodElapsedSecondsInterval");
		footPodStrideCount = JSONUtils.getFloat(obj, "footpodStrideCount");
		altitudeCurrent = JSONUtils.getFloat(obj, "altitudecurrent");
		altitudeEnd = JSONUtils.getFloat(obj, "altitudeend");
		altitudeMax = JSONUtils.getFloat(obj, "altitudemax");
		altitudeMin = JSONUtils.getFloat(obj, "altitudemin");
		altitudeStart = JSONUtils.getFloat(obj, "altitudestart");
		// Only the exact string YES selects indoors.
		if(obj.has("isLocationIndoors")){
			final String isLocationIndoors = JSONUtils.getString(obj, "isLocationIndoors");
			if(isLocationIndoors != null && isLocationIndoors.equals("YES"))
				workoutLocation = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_INDOORS;
			else
				workoutLocation = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS;
		}
		else{
			// if it doesn't exist in the data, then set it to outdoors (default)
			workoutLocation = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS;
		}

		primarySourceSpeedDistance = JSONUtils.getString(obj, "primarySourceSpeedDistance");
		if (primarySourceSpeedDistance == null) {
			primarySourceSpeedDistance = "gps";
		}
		DebugLog.i(TAG, "Primary Source: "+primarySourceSpeedDistance);
		// Distance and max speed are read from the keys prefixed with primarySourceSpeedDistance,
		// which is gps when absent. They fall back to the legacy keys maxMPH and miles only when
		// the value is 0.
		distance = JSONUtils.getFloat(obj, String.format("%s_distance", primarySourceSpeedDistance));
		DebugLog.i(TAG, "value found: Summary distance = "+distance);
		maxspeed = JSONUtils.getFloat(obj, String.format("%s_maxspeed", primarySourceSpeedDistance));
		if (obj.has("maxMPH") && maxspeed == 0) {
			maxspeed = JSONUtils.getFloat(obj, "maxMPH");
			DebugLog.i(TAG, "Legacy value found: Summary maxspeed = "+maxspeed);
		}
		if (obj.has("miles") && distance == 0) {
			distance = JSONUtils.getFloat(obj, "miles");
			DebugLog.i(TAG, "Legacy value found: Summary distance = "+distance);
			}
		createAndroidVersion = JSONUtils.getString(obj, "createAndroidVersion");
		DebugLog.i(TAG, "CreateAndroidVersion: "+createAndroidVersion);
		createAppVersion = JSONUtils.getString(obj, "createAppVersion");
		DebugLog.i(TAG, "CreateAppVersion: "+createAppVersion);
		createDevice = JSONUtils.getString(obj, "createDevice");
		DebugLog.i(TAG, "CreateDevice: "+createDevice);
	}

	/**
	 * Each readable entry is decoded and appended; a missing array is only logged.
	 */
	void tagsFromJson(JSONArray ary) {
		if(ary==null){
			DebugLog.e(TAG, "No Tags Array found.");
		}
		else{
			for(int i = 0; i < ary.length(); i++){
				try{
					String tag = StringUtil.decodeStringForJSON(ary.getString(i));
					aryTags.add(tag);
				} catch(JSONException e){
					// skip tags that can't be read
				}
			}
		}
	}
	
	/**
	 * For example, a record loaded with only createDevice set returns false.
	 */
	@Override
    public boolean checkLegacySpeedSupport() {
        // workouts without any creation info are treated as legacy records
        if(!isIOSCreatedWorkout() &&
           createAppVersion == null &&
           createAndroidVersion == null &&
           createDevice == null){
            return true;
        }

        return false;
    }

	@Override
	public boolean isIOSCreatedWorkout(){
		return this.createIOSVersion != null;
	}
}
