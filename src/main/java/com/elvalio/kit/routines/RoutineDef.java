/*
 * Holds a workout routine definition: flags for the data it needs and what to compute afterwards,
 * plus a list of triggers. processWorkoutEvent sends each workout event to a scan of the triggers
 * for that event type. Matching triggers play a voice message through the WorkoutManager
 * singleton, and timer and distance triggers can also begin recovery. Timer and distance triggers
 * fire when a value crosses a threshold, judged against the last value seen, which is kept in
 * fields between calls, so each check depends on the previous event of its type. toJson and
 * fromJson convert a subset of the fields to and from an object nested under "routineDef".
 */
package com.elvalio.kit.routines;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.workout.WorkoutEvent;
import com.elvalio.kit.workout.WorkoutManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoutineDef
{
	private static final String TAG = "RoutineDef";
	public static final String ROUTINE_RECORD_TEMP_ID_PREFIX = "TEMP";
	public static final int ROUTINE_VO2MAX_CALCMETHOD_DONTCALC = 0;
	public static final int ROUTINE_VO2MAX_CALCMETHOD_DIGIFIT = 1;
	public static final int ROUTINE_VO2MAX_CALCMETHOD_KLINE = 2;
	public static final int ROUTINE_VO2MAX_CALCMETHOD_COOPER = 3;
	public static final int ROUTINE_VO2MAX_CALCMETHOD_LACTATETHRESHOLD = 4;
	public static final int ROUTINE_BPMVALUE_UNDEFINED = -1;
	public static final int ROUTINE_DS_DEFAULT = 1;
	public static final int ROUTINE_DS_USER = 2;
	public static final int ROUTINE_DS_NEWLEAF = 3;
	public static final int ROUTINE_DS_QUICKSTART = 4;
	public static final int ROUTINE_BASE_TIME = 0;
	public static final int ROUTINE_BASE_MUSIC = 1;
	public static final String kRoutine_ErrorDownloadStatus = "EDownload";
	public static final String kRoutine_ErrorUploadStatus = "EUpload";
	public static final String kRoutine_PendingDownloadStatus = "PDownload";
	public static final String kRoutine_PendingUploadStatus = "PUpload";
	public static final String kRoutine_PendingDeletedStatus = "PD";
	public static final String kRoutine_ErrorDeleteStatus = "EDelete";
	
	int dataSource;
	boolean isAssessment;
	String name;
	String id;
	boolean requiresHrData;
	boolean requiresSpeedData;
	boolean shouldCalcVO2Max;
	boolean shouldCalcRestingHr;
	boolean shouldCreateHeartZonesFromMaxHr;
	boolean showPostWorkoutAssessmentResults;
	/**
	 * Holds the VO2max method code passed to setVO2MaxCalcMethod or read from the
	 * "v02maxcalcmethod" key, whose second character is a zero.
	 */
	int vo2MaxCalcMethodDigifit;
	float minimumRequiredDistance;
	String routineInfoUrl;
	String routineInfoResource;
	boolean shouldSuppressStandardVoiceAlerts;
	float effortAdjustmentFactor;
	boolean shouldCreateHeartZonesFromLactateThreshold;
	int workoutType;
	int durationInSeconds;
	
	/**
	 * Triggers in insertion order; every scan walks the whole list, so several triggers with the
	 * same event type and threshold all fire on one event.
	 */
	ArrayList<RoutineTrigger> aryTriggers;
	
	// Last values seen by processWorkoutEvent, used to detect threshold crossings
	int lastElapsedSeconds;
	/**
	 * Both values start at Java's default of zero, so a threshold of zero never passes the strict
	 * lower-bound test, while any positive threshold can fire on the first event.
	 */
	float lastDistance;
	int iteratorCurrentSegmentRepeat;
	int iteratorCurrentSegmentIndex;
	int iteratorCurrentIntervalIndex;

	/**
	 * Every constructor creates aryTriggers itself, because addTrigger and the check methods
	 * dereference it without a null test.
	 */
	RoutineDef()
	{
		this.aryTriggers = new ArrayList<RoutineTrigger>();
	}

	/**
	 * Fills fields through fromJson, which also logs the object rebuilt by toJson; the trigger
	 * list stays empty because fromJson reads no triggers.
	 */
	public RoutineDef(JSONObject obj)
	{
		this.aryTriggers = new ArrayList<RoutineTrigger>();
		this.fromJson(obj);
	}
	
	RoutineDef(String name)
	{
		this.name = name;
		this.aryTriggers = new ArrayList<RoutineTrigger>();
	}
	
	/**
	 * Appends without a duplicate check, so a trigger added twice fires twice.
	 */
	void addTrigger(RoutineTrigger trigger)
	{
		this.aryTriggers.add(trigger);
	}
	
	int getTriggerCount()
	{
		return this.aryTriggers.size();
	}
	
	/**
	 * Delegates to ArrayList.get, so an index outside 0 to count-1 throws
	 * IndexOutOfBoundsException rather than returning null.
	 */
	RoutineTrigger getTriggerAtIndex(int index)
	{
		return this.aryTriggers.get(index);
	}
	
	/**
	 * Plays every VOICE trigger registered for WORKOUTLAUNCHED, in list order; triggers of this
	 * type with any other action are ignored.
	 */
	private void checkTriggersForWorkoutLaunch()
	{
		int count = getTriggerCount();
		for (int i = 0; i < count; i++)
		{
			RoutineTrigger theTrigger = getTriggerAtIndex(i);
			if (theTrigger.getEventType() == WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED)
			{
				RoutineTrigger.ActionType theAction = theTrigger.getActionType();
				if (theAction  == RoutineTrigger.ActionType.VOICE)
				{
					String strActionContent = theTrigger.getActionContent();
					WorkoutManager.getInstance().playVoiceMessage(strActionContent, "Assessment");
				}
			}
		}
	}
	
	/**
	 * Same scan as checkTriggersForWorkoutLaunch, applied to RECOVERYSTARTED triggers.
	 */
	private void checkTriggersForRecoveryStart()
	{
		int count = getTriggerCount();
		for (int i = 0; i < count; i++)
		{
			RoutineTrigger theTrigger = getTriggerAtIndex(i);
			if (theTrigger.getEventType() == WorkoutEvent.WorkoutEventType.RECOVERYSTARTED)
			{
				RoutineTrigger.ActionType theAction = theTrigger.getActionType();
				if (theAction  == RoutineTrigger.ActionType.VOICE)
				{
					String strActionContent = theTrigger.getActionContent();
					WorkoutManager.getInstance().playVoiceMessage(strActionContent, "Assessment");
				}
			}
		}
	}
	
	/**
	 * Same scan as checkTriggersForWorkoutLaunch, applied to RECOVERYENDED triggers.
	 */
	private void checkTriggersForRecoveryEnd()
	{
		int count = getTriggerCount();
		for (int i = 0; i < count; i++)
		{
			RoutineTrigger theTrigger = getTriggerAtIndex(i);
			if (theTrigger.getEventType() == WorkoutEvent.WorkoutEventType.RECOVERYENDED)
			{
				RoutineTrigger.ActionType theAction = theTrigger.getActionType();
				if (theAction  == RoutineTrigger.ActionType.VOICE)
				{
					String strActionContent = theTrigger.getActionContent();
					WorkoutManager.getInstance().playVoiceMessage(strActionContent, "Assessment");
				}
			}
		}
	}

	/**
	 * Fires each WORKOUTTIMER trigger whose threshold lies in the half-open range
	 * (lastElapsedSeconds, seconds]. For example, with last 29, now 31 and threshold 30 it fires,
	 * and the next tick, with last 31, does not, so each trigger fires once even when ticks skip
	 * seconds.
	 */
	private void checkTriggersForSecondsElapsed(int seconds, int lastElapsedSeconds)
	{
		DebugLog.i(TAG, "checkTriggersForSecondsElapsed() : " + seconds + " | " + lastElapsedSeconds );
		
		int count = getTriggerCount();
		for (int i = 0; i < count; i++)
		{
			RoutineTrigger theTrigger = getTriggerAtIndex(i);
			if (theTrigger.getEventType() == WorkoutEvent.WorkoutEventType.WORKOUTTIMER)
			{
				// The float threshold is truncated toward zero, so 30.9 behaves as 30.
				int nThreshold = (int)theTrigger.getThresholdValue();
				if ((lastElapsedSeconds < nThreshold) && (nThreshold <= seconds))
				{
					RoutineTrigger.ActionType theAction = theTrigger.getActionType();
					DebugLog.i(TAG, "Action: " + theAction);
					if (theAction  == RoutineTrigger.ActionType.VOICE)
					{
						String strActionContent = theTrigger.getActionContent();
						WorkoutManager.getInstance().playVoiceMessage(strActionContent, "Assessment");
					}
					else if (theAction  == RoutineTrigger.ActionType.STARTRECOVERY)
					{
						// begin recovery
						WorkoutManager.getInstance().beginRecovery();
					}
				}
			}
		}
	}

	/**
	 * Uses the same half-open crossing test as the timer check, on float distance: with last 0.98,
	 * now 1.02 and threshold 1.0 it fires. The threshold is compared with no unit conversion
	 * against whatever getWorkoutElapsedDistanceValue reports.
	 */
	private void checkTriggersForDistanceElapsed(float fDistance, float fLastDistance)
	{
		int count = getTriggerCount();
		for (int i = 0; i < count; i++)
		{
			RoutineTrigger theTrigger = getTriggerAtIndex(i);
			if (theTrigger.getEventType() == WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE)
			{
				float fThreshold = theTrigger.getThresholdValue();
				if ((fLastDistance < fThreshold) && (fThreshold <= fDistance))
				{
					RoutineTrigger.ActionType theAction = theTrigger.getActionType();
					if (theAction  == RoutineTrigger.ActionType.VOICE)
					{
						String strActionContent = theTrigger.getActionContent();
						// Here a VOICE trigger with null content is skipped instead of being
						// passed to playVoiceMessage.
						if (strActionContent != null)
						{
							WorkoutManager.getInstance().playVoiceMessage(strActionContent, "Assessment");
						}
					}
					else if (theAction  == RoutineTrigger.ActionType.STARTRECOVERY)
					{
						// begin recovery
						WorkoutManager.getInstance().beginRecovery();
					}
				}
			}
		}
	}
	
	/**
	 * Sends one event to the matching scan; event types without a case are ignored. Elapsed time
	 * and distance are read from the WorkoutManager singleton when the event arrives, not taken
	 * from the event.
	 */
	public void processWorkoutEvent(WorkoutEvent theEvent)
	{
		DebugLog.i(TAG, "processWorkoutEvent: "+theEvent.getEventType());
		WorkoutEvent.WorkoutEventType eventType = theEvent.getEventType();
		int seconds;
		float fDistance;
		switch (eventType)
		{
			case WORKOUTLAUNCHED:
				
				checkTriggersForWorkoutLaunch();
				break;
				
			case RECOVERYSTARTED:
				
				checkTriggersForRecoveryStart();
				break;

			case RECOVERYENDED:
				
				checkTriggersForRecoveryEnd();
				break;

			case WORKOUTTIMER:
				
				seconds = WorkoutManager.getInstance().getWorkoutElapsedTimeValue();
				checkTriggersForSecondsElapsed(seconds, lastElapsedSeconds);
				// Stored only after the check, so the check compares against the previous tick;
				// doing it first would make the range (seconds, seconds] empty, and no timer
				// trigger would ever fire.
				lastElapsedSeconds = seconds;
				break;
			
			case WORKOUTDISTANCE:
				
				fDistance= WorkoutManager.getInstance().getWorkoutElapsedDistanceValue();
				checkTriggersForDistanceElapsed(fDistance, lastDistance);
				// Same ordering as the timer case, for the same reason.
				lastDistance = fDistance;
				break;
		}
	}
	
	/**
	 * Convert RoutineDef to a JSON object wrapped under "routineDef"
	 */
	public JSONObject toJson()
	{
		// Booleans and ints are written as strings, for example "true" and "3", not as JSON
		// booleans or numbers. id, dataSource, the distance, URL, resource, effort and duration
		// fields and the triggers are not written.
		JSONObject json = new JSONObject();
		
		JSONObject innerObj = new JSONObject();

		JSONUtils.put(innerObj, "name", name);
		JSONUtils.put(innerObj, "assessment", Boolean.toString(isAssessment));
		JSONUtils.put(innerObj, "createheartzonesfromlactatethreshold", Boolean.toString(shouldCreateHeartZonesFromLactateThreshold));
		JSONUtils.put(innerObj, "createheartzonesfrommaxhr", Boolean.toString(shouldCreateHeartZonesFromMaxHr));
		JSONUtils.put(innerObj, "requireshrdata", Boolean.toString(requiresHrData));
		JSONUtils.put(innerObj, "requiresspeeddata", Boolean.toString(requiresSpeedData));
		JSONUtils.put(innerObj, "shouldcalcrestinghr", Boolean.toString(shouldCalcRestingHr));
		JSONUtils.put(innerObj, "shouldcalcvo2max", Boolean.toString(shouldCalcVO2Max));
		JSONUtils.put(innerObj, "suppressstandardvoicealerts", Boolean.toString(shouldSuppressStandardVoiceAlerts));
		JSONUtils.put(innerObj, "v02maxcalcmethod", String.valueOf(vo2MaxCalcMethodDigifit));
		JSONUtils.put(innerObj, "workoutType", String.valueOf(workoutType));
		
		JSONUtils.put(json, "routineDef", innerObj);
		// Logs the wrapper on every call, including the call made from fromJson.
		DebugLog.i(TAG, JSONUtils.toString(json, 3));
		return json;
	}
	
	/**
	 * Read fields from the "routineDef" object, then log the result via toJson()
	 */
	public void fromJson(JSONObject obj)
	{
		// Expects the fields nested under "routineDef", the shape toJson writes. Each field below
		// is assigned unconditionally from whatever JSONUtils returns; fields not read here keep
		// their current values.
		JSONObject routineDef = JSONUtils.getJSONObject(obj, "routineDef");
		isAssessment = JSONUtils.getBoolean(routineDef, "assessment");
		shouldCreateHeartZonesFromLactateThreshold = JSONUtils.getBoolean(routineDef, "createheartzonesfromlactatethreshold");
		shouldCreateHeartZonesFromMaxHr = JSONUtils.getBoolean(routineDef, "createheartzonesfrommaxhr");
		name = JSONUtils.getString(routineDef, "name");
		requiresHrData = JSONUtils.getBoolean(routineDef, "requireshrdata");
		requiresSpeedData = JSONUtils.getBoolean(routineDef, "requiresspeeddata");
		shouldCalcRestingHr = JSONUtils.getBoolean(routineDef, "shouldcalcrestinghr");
		shouldCalcVO2Max = JSONUtils.getBoolean(routineDef, "shouldcalcvo2max");
		shouldSuppressStandardVoiceAlerts = JSONUtils.getBoolean(routineDef, "suppressstandardvoicealerts");
		vo2MaxCalcMethodDigifit = JSONUtils.getInt(routineDef, "v02maxcalcmethod");
		workoutType = JSONUtils.getInt(routineDef, "workoutType");
		
		// The returned object is discarded; the call only produces the log line.
		toJson();
	}
	
	public void setWorkoutType(int workoutType)
	{
		this.workoutType = workoutType;
	}
	
	public int getWorkoutType()
	{
		return workoutType;
	}
	
	public void setDataSource(int dataSource)
	{
		this.dataSource = dataSource;
	}
	
	public int getDataSource()
	{
		return dataSource;
	}
	
	public int getDurationInSeconds()
	{
		return durationInSeconds;
	}
	
	public void setDurationInSeconds(int durationInSeconds)
	{
		this.durationInSeconds = durationInSeconds;
	}
	
	public void setAssessment(boolean b)
	{
		isAssessment = b;
	}
	
	public boolean isAssessment()
	{
		return isAssessment;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setRequiresHrData(boolean requiresHrData)
	{
		this.requiresHrData = requiresHrData;
	}
	
	public boolean getRequiresHrData()
	{
		return requiresHrData;
	}
	
	public void setRequiresSpeedData(boolean requiresSpeedData)
	{
		this.requiresSpeedData = requiresSpeedData;
	}
	
	public boolean getRequiresSpeedData()
	{
		return requiresSpeedData;
	}
	
	public void setMinimumRequiredDistance(float minimumRequiredDistance)
	{
		this.minimumRequiredDistance = minimumRequiredDistance;
	}
	
	public float getMinimumRequiredDistance()
	{
		return minimumRequiredDistance;
	}
	
	/**
	 * Stores the code without checking it against any range.
	 */
	public void setVO2MaxCalcMethod(int vo2MaxCalcMethodDigifit)
	{
		this.vo2MaxCalcMethodDigifit = vo2MaxCalcMethodDigifit;
	}
	
	public int getVO2MaxCalcMethod()
	{
		return vo2MaxCalcMethodDigifit;
	}
	
	public void setShowPostWorkoutAssessmentResults(boolean showPostWorkoutAssessmentResults)
	{
		this.showPostWorkoutAssessmentResults = showPostWorkoutAssessmentResults;
	}
	
	public boolean getShowPostWorkoutAssessmentResults()
	{
		return showPostWorkoutAssessmentResults;
	}
	
	public void setShouldCreateHeartZonesFromMaxHr(boolean shouldCreateHeartZonesFromMaxHr)
	{
		this.shouldCreateHeartZonesFromMaxHr = shouldCreateHeartZonesFromMaxHr;
	}
	
	public boolean getShouldCreateHeartZonesFromMaxHr()
	{
		return shouldCreateHeartZonesFromMaxHr;
	}
	
	public void setShouldCalcVO2Max(boolean shouldCalcVO2Max)
	{
		this.shouldCalcVO2Max = shouldCalcVO2Max;
	}
	
	public boolean getShouldCalcVO2Max()
	{
		return this.shouldCalcVO2Max;
	}
	
	public void setShouldCalcRestingHr(boolean shouldCalcRestingHr)
	{
		this.shouldCalcRestingHr = shouldCalcRestingHr;
	}
	
	public boolean getShouldCalcRestingHr()
	{
		return shouldCalcRestingHr;
	}
	
	public void setRoutineInfoURL(String routineInfoUrl)
	{
		this.routineInfoUrl = routineInfoUrl;
	}
	
	public String getRoutineInfoURL()
	{
		return routineInfoUrl;
	}
	
	public void setRoutineInfoResource(String routineInfoResource)
	{
		this.routineInfoResource = routineInfoResource;
	}
	
	public String getRoutineInfoResource()
	{
		return routineInfoResource;
	}
	
	public void setShouldSuppressStandardVoiceAlerts(boolean shouldSuppressStandardVoiceAlerts)
	{
		this.shouldSuppressStandardVoiceAlerts = shouldSuppressStandardVoiceAlerts;
	}
	
	public boolean getShouldSuppressStandardVoiceAlerts()
	{
		return shouldSuppressStandardVoiceAlerts;
	}
	
	public void setEffortAdjustmentFactor(float effortAdjustmentFactor)
	{
		this.effortAdjustmentFactor = effortAdjustmentFactor;
	}
	
	public float getEffortAdjustmentFactor()
	{
		return effortAdjustmentFactor;
	}
	
	public void setShouldCreateHeartZonesFromLactateThreshold(boolean shouldCreateHeartZonesFromLactateThreshold)
	{
		this.shouldCreateHeartZonesFromLactateThreshold = shouldCreateHeartZonesFromLactateThreshold;
	}
	
	public boolean getShouldCreateHeartZonesFromLactateThreshold()
	{
		return shouldCreateHeartZonesFromLactateThreshold;
	}

	
}
