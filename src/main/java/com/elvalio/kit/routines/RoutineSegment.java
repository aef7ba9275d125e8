/*
 * Models one segment of a routine as an ordered list of intervals played numRepeats times, plus
 * event triggers, filled from JSON by fromJson, which parses each interval through
 * RoutineInterval.fromJson. The inner LiveRoutineSegment expands that definition for a running
 * workout, creating one live interval per interval per repeat, and tracks start, transition and
 * timing state. Trigger checks on the live segment read the wrapped segment's trigger list and
 * pass every match to a caller-supplied handler. The same list also marks a segment as having a
 * video, through its first VIDEO trigger.
 */
package com.elvalio.kit.routines;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.workout.WorkoutEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//-----------------------------------------------------------------------------
public class RoutineSegment {

    /**
     * Runtime wrapper for a segment; its started and transition flags can be reset, so the same
     * live object can be restarted and its transition replayed.
     */
    public class LiveRoutineSegment {

        ArrayList<RoutineInterval.LiveRoutineInterval> aryActiveIntervals;  //one per interval per repeat in the segment.
        RoutineSegment routineSegment;
        int         workoutType;
        boolean     hasStarted;
        /**
         * Set by setTransitionCompleted and cleared by resetTransitionCompleted.
         */
        boolean     hasTransitionCompleted;
        int         currentActiveInterval; //index into aryActiveIntervals;
        float       startingSeconds;
        float       elapsedSeconds;
        /**
         * Extra seconds that getTotalDuration adds on top of one pass through the intervals.
         */
        float       transitionSeconds;

        /**
         * Repeats are unrolled: with 3 repeats and intervals [a,b] the list is a,b,a,b,a,b, so
         * interval i of repeat r sits at r*2+i. A repeat count of 0 or less gives an empty list,
         * and each entry is a new live object even when it wraps the same RoutineInterval.
         */
        public LiveRoutineSegment(RoutineSegment theSegment) {
            routineSegment = theSegment;

            //create matching instantiations of LiveRoutineInterval objects;
            aryActiveIntervals = new ArrayList<RoutineInterval.LiveRoutineInterval>();

            RoutineInterval interval;
            RoutineInterval.LiveRoutineInterval theActiveInterval;
            for (int r=0; r<routineSegment.getNumRepeats(); r++) {
                int numIntervals = routineSegment.getNumIntervals();
                for (int i=0; i<numIntervals; i++) {
                    interval = routineSegment.getInterval(i);
                    theActiveInterval = interval.new LiveRoutineInterval(interval);  //inner class instantiation
                    aryActiveIntervals.add(theActiveInterval);
                }
            }
        }


        //-------------------------------------------------------
        // Getters / Setters...
        //-------------------------------------------------------
        public RoutineSegment getRoutineSegment() {
            return routineSegment;
        }
        public String getName() {
            return routineSegment.getName();
        }
        public String getInstruction() {
            return routineSegment.getInstruction();
        }

        public boolean hasStarted() {
            return hasStarted;
        }
        public void resetStarted() {
            hasStarted = false;
        }


        public void setTransitionSeconds(float seconds) {
            transitionSeconds = seconds;
        }
        public float getTransitionSeconds() {
            return transitionSeconds;
        }

        /**
         * Counts one pass through the intervals, not multiplied by repeats: intervals of 60 and 30
         * seconds with 10 transition seconds give 100 even when the segment repeats.
         */
        public float getTotalDuration() {
            //time within the segment plus the transition
            float totalDuration = routineSegment.getTotalDurationForSegment();
            return totalDuration + transitionSeconds;
        }

        public void setTransitionCompleted() {
            hasTransitionCompleted = true;
        }
        public boolean hasTransitionCompleted() {
            return hasTransitionCompleted;
        }
        public void resetTransitionCompleted() {
            hasTransitionCompleted = false;
        }

        public void startSegment() {
            hasStarted = true;
        }

        public float getStartingSeconds() {
            return startingSeconds;
        }
        public void setStartingSeconds(float seconds) {
            startingSeconds = seconds;
        }
        public float getElapsedSeconds() {
            return elapsedSeconds;
        }
        public void setElapsedSeconds(float elapsedSeconds) {
            this.elapsedSeconds = elapsedSeconds;
        }


        /**
         * Dispatches every segment trigger whose event type equals theEvent, in list order; fired
         * triggers are not tracked, so repeated calls dispatch them again.
         */
        void checkTriggersForEvent(WorkoutEvent.WorkoutEventType theEvent, RoutineTrigger.TriggerHandler theHandler) {
            //NOTE: not all segments or intervals must have a trigger;

            int count = routineSegment.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routineSegment.getTriggerAtIndex(i);

                WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
                if (eventType == theEvent) {
                    DebugLog.i(TAG, "LiveSegment checkTriggersForDistanceElapsed. found trigger");
                    theHandler.processTriggerAction(theTrigger);
                }
            }
        }

        /**
         * Matches WORKOUTTIMER triggers whose threshold, cast to int, is at or below seconds; a
         * threshold of 45.7 becomes 45 and fires at 45 and on every later call.
         */
        void checkTriggersForSecondsElapsed(int seconds, RoutineTrigger.TriggerHandler theHandler) {
            //NOTE: not all segments or intervals must have a trigger;

            int count = routineSegment.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routineSegment.getTriggerAtIndex(i);

                WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
                if (eventType == WorkoutEvent.WorkoutEventType.WORKOUTTIMER) {
                    int nThreshold = (int)theTrigger.getThresholdValue();

                    if (nThreshold <= seconds) {
                        DebugLog.i(TAG, "LiveSegment checkTriggersForDistanceElapsed. found trigger");
                        theHandler.processTriggerAction(theTrigger);
                    }
                }
            }
        }

        /**
         * Compares WORKOUTDISTANCE thresholds as floats with no truncation, firing every one at or
         * below distance on each call.
         */
        void checkTriggersForDistanceElapsed(float distance, RoutineTrigger.TriggerHandler theHandler) {
            //NOTE: not all segments or intervals must have a trigger;

            int count = routineSegment.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routineSegment.getTriggerAtIndex(i);

                WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
                if (eventType == WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE) {
                    float threshold = theTrigger.getThresholdValue();

                    if (threshold <= distance) {
                        DebugLog.i(TAG, "LiveSegment checkTriggersForDistanceElapsed. found trigger");
                        theHandler.processTriggerAction(theTrigger);
                    }
                }
            }
        }


        /**
         * True when any segment trigger has the VIDEO action; the scan stops at the first one.
         */
        public boolean hasVideo() {

            boolean found = false;

            //NOTE: not all segments or intervals must have a trigger;

            int count = routineSegment.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routineSegment.getTriggerAtIndex(i);
                RoutineTrigger.ActionType theAction = theTrigger.getActionType();

                if (theAction == RoutineTrigger.ActionType.VIDEO) {
                    found = true;
                    break;
                }
            }

            return found;
        }


        /**
         * Returns the action content of the first VIDEO trigger, the same trigger hasVideo finds,
         * or null when there is none.
         */
        public String getVideoName() {

            String strVideoName = null;
            //NOTE: not all segments or intervals must have a trigger;

            int count = routineSegment.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routineSegment.getTriggerAtIndex(i);
                RoutineTrigger.ActionType theAction = theTrigger.getActionType();
                String strActionContent = theTrigger.getActionContent();

                if (theAction == RoutineTrigger.ActionType.VIDEO) {
                    strVideoName = strActionContent;
                    break;
                }
            }
            return strVideoName;
        }

    }


    //-----------------------------------------------------------------------------
    //Class RoutineSegment;
    //-----------------------------------------------------------------------------
    private static final String TAG = RoutineSegment.class.getSimpleName();

	String name;
	String description;
	String instruction;
	/**
	 * Stays 0 unless set or loaded from "repeats", in which case LiveRoutineSegment builds no live
	 * intervals for the segment.
	 */
	int numRepeats;
	boolean required;
	
	ArrayList<RoutineInterval> aryIntervals; 
    ArrayList<RoutineTrigger>  aryTriggers;  //for event-based data;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public int getNumRepeats() {
		return numRepeats;
	}
	public void setNumRepeats(int repeats) {
		this.numRepeats = repeats;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	void addInterval(RoutineInterval theInterval) {
		this.aryIntervals.add(theInterval);
	}

	void insertInterval(RoutineInterval theInterval, int index) {
		this.aryIntervals.add(index,theInterval);
	}

	RoutineInterval getInterval(int index) {
		return this.aryIntervals.get(index);
	}
	int getNumIntervals() {
		return this.aryIntervals.size();
	}

    void deleteInterval(int index) {
        this.aryIntervals.remove(index);
    }
    /**
     * Both indices must be in range or nothing happens; removal comes first, so moving index 0 to
     * 2 in [a,b,c] gives [b,c,a].
     */
    void  moveInterval(int indexInterval, int toIndex)  {
        if ((indexInterval >= 0) && (indexInterval < this.aryIntervals.size()) && (toIndex >= 0) && (toIndex < this.aryIntervals.size())) {
            RoutineInterval interval = this.aryIntervals.get(indexInterval);
            this.aryIntervals.remove(indexInterval);
            this.aryIntervals.add(toIndex, interval);
        }
    }
    void clear() {
        this.aryIntervals.clear();
    }


    /**
     * Sums each interval's seconds once, e.g. 60 + 30 = 90 whatever numRepeats is;
     * RoutinePhase.getTotalDurationSeconds is the total that multiplies by repeats.
     */
    public float getTotalDurationForSegment() {

        //sum of a single pass through the intervals
        float total = 0;
        for (int j=0; j< getNumIntervals(); j++) {
            RoutineInterval interval = getInterval(j);
            total += interval.getTotalDurationSeconds();
        }

        return total;
    }


    void clearTriggers() {
        aryTriggers.clear();
    }
    void addTrigger(RoutineTrigger trigger)  {
        aryTriggers.add(trigger);
    }

    int getTriggerCount() {
        return aryTriggers.size();
    }
    /**
     * Returns null for an index at or past the end; a negative index throws from ArrayList.get.
     */
    RoutineTrigger getTriggerAtIndex(int index) {
        RoutineTrigger trigger = null;
        if (index < aryTriggers.size()) {
            trigger = aryTriggers.get(index);
        }

        return trigger;
    }


	//----------------------------------------------------------------------------
	//init 
	//----------------------------------------------------------------------------
	public RoutineSegment() {
		// Both lists start empty, so counts are 0 and a fromJson call without "intervalList"
		// leaves the segment with no intervals.
		aryIntervals = new ArrayList<RoutineInterval>();
        aryTriggers  = new ArrayList<RoutineTrigger>();
	}

	
	//----------------------------------------------------------------------------
	//Serialize segment to JSON strings
	//----------------------------------------------------------------------------
	void toJson(JSONObject dict) {

	}

	//----------------------------------------------------------------------------
	//Build segment from JSON strings
	//----------------------------------------------------------------------------
	void fromJson(JSONObject dict) {
		
		//primary
		if (dict.has("title")) {
			// Scalar keys are applied only when present; absent keys keep their current values.
			this.setName(JSONUtils.getString(dict,"title"));
		}
		
		if (dict.has("description")) {
			this.setDescription(JSONUtils.getString(dict,"description"));
		}

		if (dict.has("repeats")) {
			this.setNumRepeats(JSONUtils.getInt(dict,"repeats"));
		}

		
		if (dict.has("required")) {
			this.setRequired(JSONUtils.getBoolean(dict,"required"));
		}	
		
		if (dict.has("instruction")) {
			this.setInstruction(JSONUtils.getString(dict,"instruction"));
		}

		// default intervals
		RoutineInterval theInterval;
		
		// A present "intervalList" replaces all intervals in array order, each element parsed into
		// a fresh RoutineInterval; a null lookup keeps the current list.
		JSONArray intervalsArray = JSONUtils.getJSONArray(dict, "intervalList");
		if (intervalsArray != null) {
            this.aryIntervals.clear();

            int count = intervalsArray.length();
			for (int i=0; i < count; i++) {
				
				JSONObject intervalDict = JSONUtils.getJSONObjectFromArray(intervalsArray, i);
				theInterval = new RoutineInterval();
				theInterval.fromJson(intervalDict);
				this.addInterval(theInterval);	
			}
		} 


        // The same replace-or-keep rule applies to "triggerList", the list read by the live
        // trigger checks, hasVideo and getVideoName.
        JSONArray triggerArray = JSONUtils.getJSONArray(dict, "triggerList");
        if (triggerArray != null) {
            this.aryTriggers.clear();

            int count = triggerArray.length();
            for (int i=0; i < count; i++) {

                JSONObject triggerDict = JSONUtils.getJSONObjectFromArray(triggerArray, i);
                RoutineTrigger trig = new RoutineTrigger();
                trig.fromJson(triggerDict);
                this.addTrigger(trig);
            }
        }

	}
	
}
