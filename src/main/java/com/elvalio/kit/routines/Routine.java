/*
 * Holds a workout routine's descriptive fields, its ordered phases and its routine-level triggers,
 * and fills them from JSON through fromJson, which hands each nested phase or trigger object to
 * that type's own fromJson. Duration, mileage, segment and interval totals are summed over the
 * phases on every call, not cached. LiveRoutine walks the phases and triggers by index to drive a
 * run.
 */
package com.elvalio.kit.routines;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Routine
{
	private static final String TAG = "Routine";
	// properties
	String id;
	String name;
	String description;
	String activityType;
	/**
	 * List order is the order in which LiveRoutine builds and steps through the phases.
	 */
	ArrayList<RoutinePhase> aryPhases = new ArrayList<>();
	/**
	 * Checked in list order on each event, so earlier triggers' actions are requested first.
	 */
	ArrayList<RoutineTrigger> aryTriggers = new ArrayList<>();

	public String getName() { return name; }
	public void setName(String strValue) { name = strValue; }

	public String getDescription() { return description; }
	public void setDescription(String strValue) { description = strValue; }

	public String getId() { return id; }
	public void setId(String strValue) { id = strValue; }

	public String getActivityType() { return activityType; }
	public void setActivityType(String strValue) { activityType = strValue; }

	//****************************************************
	// metadata -- metrics generated from all phases
	//****************************************************

	public float getTotalDurationSeconds()
	{ // add all phases total duration together and return the sum
		float   fDuration = 0;
		int    nSets = aryPhases.size();

		for( int nSet = 0; nSet < nSets; nSet++ )
		{
			RoutinePhase thePhase  = aryPhases.get(nSet);
			float   fPhaseDuration = thePhase.getTotalDurationSeconds();
			fDuration += fPhaseDuration;
		}
		return    fDuration;
	}


	public float getTotalDurationMiles()
	{ // add all sets total mileage together and return the sum
		float  fMiles = 0;
		int    nSets = aryPhases.size();

		for( int nSet = 0; nSet < nSets; nSet++ )
		{
			RoutinePhase thePhase  = aryPhases.get(nSet);
			float   fPhaseMiles = thePhase.getTotalDurationMiles();
			fMiles += fPhaseMiles;
		}
		return    fMiles;
	}

	/**
	 * Stops at the first phase reporting distance-based intervals; returns false when there are no
	 * phases.
	 */
	boolean hasDistanceBasedIntervals( )
	{
		boolean    bHasDistanceBasedIntervals = false;
		int    nSets = aryPhases.size();

		for( int nSet = 0; nSet < nSets; nSet++ )
		{
			RoutinePhase thePhase  = aryPhases.get(nSet);
			if( thePhase.hasDistanceBasedIntervals() )
			{
				bHasDistanceBasedIntervals = true; break;
			}
		}
		return    bHasDistanceBasedIntervals;
	}

	//
	//		USE METHODS
	//

	//
	// phases
	//

	public int getNumPhases()	{ return aryPhases.size(); }

	/**
	 * Sums each phase's own count; an empty routine gives 0.
	 */
	public int getNumSegments()
	{
		int    nSegments = 0;
		int    nPhases = aryPhases.size();
		for( int nPhase = 0; nPhase < nPhases; nPhase++ )
		{
			RoutinePhase thePhase  = aryPhases.get(nPhase);
			int nPhaseSegments = thePhase.getNumSegments();
			nSegments += nPhaseSegments;
		}
		return nSegments;
	}

	public int getNumIntervals()
	{
		int    nIntervals = 0;
		int    nPhases = aryPhases.size();
		for( int nPhase = 0; nPhase < nPhases; nPhase++ )
		{
			RoutinePhase thePhase  = aryPhases.get(nPhase);
			int nPhaseIntervals = thePhase.getNumIntervals();
			nIntervals += nPhaseIntervals;
		}
		return nIntervals;
	}

	/**
	 * An out-of-range index returns null rather than throwing.
	 */
	public RoutinePhase getPhase( int nIndex )
	{
		RoutinePhase thePhase = null;
		int    nPhases = getNumPhases();
		if( nIndex >= 0 && nIndex < nPhases )
		{
			thePhase  = aryPhases.get(nIndex);
		}
		return thePhase;
	}

	public void addPhase( RoutinePhase thePhase )
	{
		aryPhases.add(thePhase);
	}

	/**
	 * Does nothing when no phase equals the argument; otherwise the first equal phase is removed.
	 */
	void deletePhase( RoutinePhase thePhase )
	{
		int    nPhases = aryPhases.size();
		for( int nIndex = 0; nIndex < nPhases; nIndex++ )
		{
			RoutinePhase thePhaseTest = aryPhases.get(nIndex);
			if               ( thePhaseTest.equals(thePhase) ) // remove target
			{
				aryPhases.remove(thePhase); break;
			}
		}
	}

	void clearTriggers( )
	{
		aryTriggers.clear();

	}
	void addTrigger( RoutineTrigger theTrigger )
	{
		aryTriggers.add(theTrigger);
	}

	public int getTriggerCount()
	{
		return aryTriggers.size();
	}

	/**
	 * An index at or past the end gives null.
	 */
	RoutineTrigger getTriggerAtIndex( int nIndex )
	{
		RoutineTrigger theTrigger = null;
		if( nIndex < aryTriggers.size() )
		{
			theTrigger = aryTriggers.get(nIndex);
		}
		return theTrigger;
	}

	//****************************************************
	// json
	//****************************************************
	void toJson(JSONObject json) {
    }
	void fromJson(JSONObject json) {
		// Logs the whole incoming object, indented by 3.
		DebugLog.i(TAG, "fromJson: " + JSONUtils.toString(json, 3));
		// Only keys that are present are applied, so absent keys keep their earlier values.
		if (json.has("id")) {
			String id = JSONUtils.getString(json, "id");
			setId(id);
		}

		if (json.has("name")) {
			String name = JSONUtils.getString(json, "name");
			setName(name);
		}
		if (json.has("description")) {
			String description = JSONUtils.getString(json, "description");
			setDescription(description);
		}
		if (json.has("activityType")) {
			String activityType = JSONUtils.getString(json, "activityType");
			setActivityType(activityType);
		}

		// phases
		JSONArray phasesArray = JSONUtils.getJSONArray(json, "phaseList");
		// A missing phaseList leaves the existing phases in place; a present one, even if empty,
		// replaces all of them.
		if (phasesArray != null) {
			aryPhases.clear();
			for (int i = 0; i < phasesArray.length(); i++) {
				JSONObject phaseDict = JSONUtils.getJSONObjectFromArray(phasesArray, i);
				RoutinePhase phase = new RoutinePhase();
				phase.fromJson(phaseDict);
				addPhase(phase);
			}
		}
		// triggers
		JSONArray triggerArray = JSONUtils.getJSONArray(json, "triggerList");
		// Same rule as for phases: a present triggerList, even an empty one, replaces all existing
		// triggers.
		if (triggerArray != null) {
			aryTriggers.clear();
			for (int i = 0; i < triggerArray.length(); i++) {
				JSONObject triggerDict = JSONUtils.getJSONObjectFromArray(triggerArray, i);
				RoutineTrigger trigger = new RoutineTrigger();
				trigger.fromJson(triggerDict);
				addTrigger(trigger);
			}
		}
	}
}
