/*
 * Describes one step of a routine: a name, a length counted in time, distance or calories, and its
 * own triggers, filled from JSON by fromJson. getTotalDurationSeconds turns that length into a
 * time estimate, converting the miles unit at a fixed pace chosen by the profile's unit system.
 * The inner LiveRoutineInterval tracks one interval during a workout: starting and elapsed time
 * and distance, plus a transition-alert flag. Its getSecondsRemaining projects the time left from
 * the pace so far and falls back to the estimate before there is any progress.
 */
package com.elvalio.kit.routines;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutineInterval
{
	private static final String TAG = "RoutineInterval";
	String name;

	String description;
	/**
	 * Null until set, and fromJson stores null for an unrecognized units string;
	 * getTotalDurationSeconds then returns the raw duration, while getSecondsRemaining takes its
	 * distance branch.
	 */
	RoutineIntervalDurationUnits durationUnits;
	/**
	 * Measured in durationUnits: seconds, distance units or calories.
	 */
	float duration;
	ArrayList<RoutineTrigger> aryTriggers = new ArrayList<RoutineTrigger>();

	public enum RoutineIntervalDurationUnits
	{
	ROUTINEINTERVAL_DURATIONUNITS_SECONDS,
	ROUTINEINTERVAL_DURATIONUNITS_MILES,
	ROUTINEINTERVAL_DURATIONUNITS_KILOMETERS,
	ROUTINEINTERVAL_DURATIONUNITS_CALORIES
	}
	
	/**
	 * Inner, non-static class, so each instance is created through an enclosing RoutineInterval.
	 * The progress fields are set by the caller; nothing here updates them from the workout.
	 */
	public class LiveRoutineInterval
	{
		RoutineInterval routineInterval;
		float elapsedDistance;
		float startingDistance;
		float startingSeconds;
		float elapsedSeconds;
		boolean transitionAlertShown;
		int totalDurationInSeconds;
		/**
		 * Passed to getTotalDurationSecondsUsingWorkoutType in the no-progress case.
		 */
		int workoutType;
		
		public LiveRoutineInterval(RoutineInterval theInterval)
		{
			this.routineInterval = theInterval;
		}
		
		RoutineInterval getInterval()
		{
			return this.routineInterval;
		}

		void setStartingSeconds(float startingSeconds)
		{
			this.startingSeconds = startingSeconds;
		}

		float getStartingSeconds()
		{
			return this.startingSeconds;
		}

		void setElapsedSeconds(float elapsedSeconds)
		{
			this.elapsedSeconds = elapsedSeconds;
		}

		float getElapsedSeconds()
		{
			return this.elapsedSeconds;
		}

		void setStartingDistance(float startingDistance)
		{
			this.startingDistance = startingDistance;
		}

		float getStartingDistance()
		{
			return this.startingDistance;
		}

		void setElapsedDistance(float elapsedDistance)
		{
			this.elapsedDistance = elapsedDistance;
		}

		float getElapsedDistance()
		{
			return this.elapsedDistance;
		}

		/**
		 * For seconds-based intervals, returns duration minus elapsed seconds, which goes negative
		 * once elapsed passes duration. For any other unit it extrapolates from the average pace
		 * so far: with duration 2.0 and 0.5 covered in 300 seconds, the pace is 600 seconds per
		 * unit, leaving 1.5 × 600 = 900 seconds.
		 */
		float getSecondsRemaining()
		{
			RoutineInterval theInterval = getInterval();
			float timeRemaining;
			if (theInterval.getDurationUnits() == RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_SECONDS)
			{
				float duration = theInterval.getDuration();
				float elapsed = getElapsedSeconds();
				timeRemaining = duration - elapsed;
			}
			else
			{
				float distance = theInterval.getDuration();
				float distanceTraveled = getElapsedDistance();
				float distanceRemaining = distance - distanceTraveled;
				float elapsedSeconds = getElapsedSeconds();
				// Either zero means no pace can be computed; testing distanceTraveled also keeps
				// the division below from dividing by zero.
				if ((distanceTraveled == 0.0) || (elapsedSeconds == 0.0))
				{
					// no progress yet, fall back to the estimated total duration
					timeRemaining = theInterval.getTotalDurationSecondsUsingWorkoutType(this.workoutType);
				}
				else
				{
					float avgPaceForInterval = elapsedSeconds/distanceTraveled;
					timeRemaining = distanceRemaining * avgPaceForInterval;
				}
			}
			return timeRemaining;
		}

		float getSecondsCompleted()
		{
			return getElapsedSeconds();
		}

		/**
		 * Truncates to whole seconds, so 12.9 is stored as 12.
		 */
		void setActualDurationSeconds(float seconds)
		{
			this.totalDurationInSeconds = (int)seconds;
		}

		float getActualDurationSeconds()
		{
			return this.totalDurationInSeconds;
		}

		void setTransitionAlertShown(boolean transitionAlertShown)
		{
			this.transitionAlertShown = transitionAlertShown;
		}

		boolean hasTransitionAlertShown()
		{
			return this.transitionAlertShown;
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDurationUnits(RoutineIntervalDurationUnits durationUnits)
	{
		this.durationUnits = durationUnits;
	}

	public RoutineIntervalDurationUnits getDurationUnits()
	{
		return this.durationUnits;
	}

	public void setDuration(float duration)
	{
		this.duration = duration;
	}

	public float getDuration()
	{
		return this.duration;
	}
	
	/**
	 * For the miles unit it uses 10 minutes per unit when the profile uses standard units and 6
	 * otherwise, so 2.0 gives 1200 or 720 seconds. Every other unit, kilometers and calories
	 * included, returns the duration unchanged.
	 */
	float getTotalDurationSeconds()
{
		float seconds = 0;
		if (getDurationUnits() == RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_MILES)
		{
			float paceToUse = 10.0f;
			if (!Profile.getInstance().isUnitOfMeasureStandard())
				paceToUse = 6.0f;
			
			seconds = 60.0f * paceToUse * getDuration();
		}
		else
		{
			seconds = getDuration();
		}
		return seconds;
}
	
	/**
	 * Produces the same estimate as getTotalDurationSeconds; workoutType does not enter the
	 * computation.
	 */
	float getTotalDurationSecondsUsingWorkoutType(int workoutType)
{
		float seconds = 0;
		if (getDurationUnits() == RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_MILES)
		{
			float paceToUse = 10.0f;
			if (!Profile.getInstance().isUnitOfMeasureStandard())
				paceToUse = 6.0f;
			
			seconds = 60.0f * paceToUse * getDuration();
		}
		else
		{
			seconds = getDuration();
		}
		return seconds;
}

	
	void toJson(JSONObject dict)
{
	}
	

	/**
	 * Only keys present in dict overwrite fields, so absent keys keep their prior values. A
	 * present triggerList replaces all triggers in order; when getJSONArray yields null, the
	 * current triggers stay.
	 */
	void fromJson(JSONObject dict)
	{
		if (dict.has("name"))
		{
			setName(JSONUtils.getString(dict, "name"));
		}
		
		if (dict.has("description"))
		{
			setDescription(JSONUtils.getString(dict, "description"));
		}
				
		if (dict.has("durationUnits"))
		{
			String unitsString = JSONUtils.getString(dict, "durationUnits");
			// An unknown string maps to null, which setDurationUnits stores as is.
			RoutineIntervalDurationUnits units = getDurationUnitsAsEnum(unitsString);
			setDurationUnits(units);
		}
		
		if (dict.has("duration"))
		{
			setDuration(JSONUtils.getFloat(dict, "duration"));
		}
		
		JSONArray triggerArray = JSONUtils.getJSONArray(dict, "triggerList");
		if (triggerArray != null)
		{
			this.aryTriggers.clear();
			for (int i=0; i < triggerArray.length(); i++)
			{
				JSONObject triggerDict = JSONUtils.getJSONObjectFromArray(triggerArray, i);
				RoutineTrigger trig = new RoutineTrigger();
				trig.fromJson(triggerDict);
				this.addTrigger(trig);
			}
		}
	}
	

	void clearTriggers()
	{
		this.aryTriggers.clear();
	}
	
	void addTrigger(RoutineTrigger trigger)
	{
		this.aryTriggers.add(trigger);
	}
	
	int getTriggerCount()
	{
		return this.aryTriggers.size();
	}
	
	/**
	 * Returns null for an index at or past the size; a negative index still throws from
	 * ArrayList.get.
	 */
	RoutineTrigger getTriggerAtIndex(int index)
	{
		RoutineTrigger trigger = null;
		if (index < this.aryTriggers.size())
			trigger = this.aryTriggers.get(index);
		return trigger;
	}
	
	/**
	 * Shared by all instances and filled lazily on the first call to getDurationUnitsAsEnum.
	 */
	static Map<String,RoutineIntervalDurationUnits> durationUnitsMap = null;
	
	/**
	 * Maps the JSON unit names: "distanceElapsed" becomes the miles unit, and no name yields
	 * kilometers. Lookups are case-sensitive and return null for any other string.
	 */
	static RoutineIntervalDurationUnits getDurationUnitsAsEnum(String durationUnits)
	{
		if (durationUnitsMap == null)
		{
			durationUnitsMap = new HashMap<String,RoutineIntervalDurationUnits>();
			durationUnitsMap.put("timeElapsed", RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_SECONDS);
			durationUnitsMap.put("distanceElapsed", RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_MILES);
			durationUnitsMap.put("caloriesElapsed", RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_CALORIES);

		}
		
		return durationUnitsMap.get(durationUnits);
	}
}
