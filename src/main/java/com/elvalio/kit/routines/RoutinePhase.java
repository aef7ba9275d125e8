/*
 * Models one phase of a workout routine as an ordered list of segments plus a list of event
 * triggers, filled from JSON by fromJson, which parses each segment through
 * RoutineSegment.fromJson. Phase totals in seconds and miles walk every segment's intervals and
 * multiply by that segment's repeat count. The inner LiveRoutinePhase wraps a phase for a running
 * workout: it mirrors each segment with a LiveRoutineSegment, tracks the current segment by index
 * and passes matching phase triggers to a caller-supplied handler. getNextIntervalInSequence keeps
 * its position in three phase fields, so a sequence must be started by passing null and then
 * advanced one call at a time.
 */
package com.elvalio.kit.routines;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.workout.WorkoutEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//-----------------------------------------------------------------------------
public class RoutinePhase {

    /**
     * Runtime view of one phase: it holds playback state (started flag, current segment, timing),
     * while the wrapped RoutinePhase stays the source of names, segments and triggers.
     */
    public class LiveRoutinePhase {

        ArrayList<RoutineSegment.LiveRoutineSegment> aryActiveSegments;  //one per segment in the phase.
        RoutinePhase routinePhase;
        int workoutType;
        boolean hasStarted;
        boolean isMainPhase;
        int currentActiveSegment; //index into aryActiveSegments;
        float startingSeconds;
        float elapsedSeconds; //this occurs within this particular phase... not in the entire workout;

        /**
         * Live segments are built once, in the phase's segment order, so index k here matches
         * getSegment(k); segments added to the phase afterwards are not mirrored.
         */
        public LiveRoutinePhase(RoutinePhase thePhase) {
            routinePhase = thePhase;

            //create matching instantiations of LiveRoutineSegment objects;
            aryActiveSegments = new ArrayList<RoutineSegment.LiveRoutineSegment>();

            int numSegments = routinePhase.getNumSegments();
            for (int k=0; k < numSegments; k++) {
                RoutineSegment segment = routinePhase.getSegment(k);
                // LiveRoutineSegment is an inner class, so it is created through the segment
                // instance it wraps.
                RoutineSegment.LiveRoutineSegment theActiveSegment = segment.new LiveRoutineSegment(segment);
                aryActiveSegments.add(theActiveSegment);
            }

        }


        //-------------------------------------------------------
        // Getters / Setters...
        //-------------------------------------------------------
        public RoutinePhase getRoutinePhase() {
            return routinePhase;
        }

        public String getName() {
            return routinePhase.getName();
        }

        public String getDisplayName() {
            return routinePhase.getDisplayName();
        }


        public void setIsMainPhase(boolean isMain) {
            isMainPhase = isMain;
        }
        public boolean isMainPhase() {
            return isMainPhase;
        }

        public void setDurationOverrideAmount(float durationAmount, String strDurationUnits) {
        }

        public boolean hasStarted() {
            return hasStarted;
        }

        public void startPhase() {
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
         * Collects, in segment order, the content of the first VIDEO trigger of each segment that
         * has one; segments without a video trigger add nothing, so the result can be shorter than
         * the segment list.
         */
        public ArrayList<String> requestVideoUrlsForRoutineSegments() {
            ArrayList<String> videoUrls = new ArrayList<String>();

            int numSegments = aryActiveSegments.size();
            for (int i=0; i < numSegments; i++) {
                RoutineSegment.LiveRoutineSegment segment = aryActiveSegments.get(i);

                if (segment.hasVideo()) {
                    String videoUrlString = segment.getVideoName();
                    videoUrls.add(videoUrlString);
                }
            }
            return videoUrls;
        }

        /**
         * Reads index 0 directly, so a phase with no segments throws IndexOutOfBoundsException
         * here.
         */
        public RoutineSegment.LiveRoutineSegment getFirstSegment() {
            return aryActiveSegments.get(0);
        }


        /**
         * currentActiveSegment starts at the int default of 0, so before any setCurrentSegment
         * call the first segment counts as current; a value of -1 yields null.
         */
        RoutineSegment.LiveRoutineSegment getCurrentSegment() {
            RoutineSegment.LiveRoutineSegment theActiveSegment = null;
           if (currentActiveSegment != -1) {
               theActiveSegment = aryActiveSegments.get(currentActiveSegment);
           }
            return theActiveSegment;
        }

        /**
         * Finds the segment with indexOf; a segment not in this phase gives -1 and leaves the
         * current index unchanged rather than clearing it.
         */
        void setCurrentSegment(RoutineSegment.LiveRoutineSegment theSegment) {
            int index = aryActiveSegments.indexOf(theSegment);
            if (index >= 0) {
                currentActiveSegment = index;
            }
        }

        /**
         * Returns null when there is no current segment or the current one is last; with 3
         * segments and current index 2, the check 2 < 2 fails.
         */
        RoutineSegment.LiveRoutineSegment getNextSegment() {
            RoutineSegment.LiveRoutineSegment theActiveSegment = null;
            if ((currentActiveSegment != -1) && (currentActiveSegment < aryActiveSegments.size() - 1))  {
                theActiveSegment = aryActiveSegments.get(currentActiveSegment+1);
            }
            return theActiveSegment;
        }
        RoutineSegment.LiveRoutineSegment getPreviousSegment() {
            RoutineSegment.LiveRoutineSegment theActiveSegment = null;
            if ((currentActiveSegment != -1) && (currentActiveSegment > 0))  {
                theActiveSegment = aryActiveSegments.get(currentActiveSegment-1);
            }
            return theActiveSegment;
        }

        /**
         * Calls the handler for every phase trigger whose event type equals theEvent, in list
         * order; nothing records that a trigger fired, so each call dispatches all matches again.
         */
        public void checkTriggersForEvent(WorkoutEvent.WorkoutEventType theEvent, RoutineTrigger.TriggerHandler theHandler) {
            //NOTE: not all segments or intervals must have a trigger;

            int count = routinePhase.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routinePhase.getTriggerAtIndex(i);


                WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
                if (eventType == theEvent) {
                    DebugLog.i(TAG, "LiveSegment checkTriggersForDistanceElapsed. found trigger");
                    theHandler.processTriggerAction(theTrigger);
                }
            }
        }

        /**
         * Dispatches WORKOUTTIMER triggers whose threshold, truncated to int, is at or below
         * seconds. A threshold of 30.9 becomes 30, so it fires when seconds is 30 and again on
         * every later call with a larger value.
         */
        public void checkTriggersForSecondsElapsed(int seconds, RoutineTrigger.TriggerHandler theHandler) {
            //NOTE: not all segments or intervals must have a trigger;

            int count = routinePhase.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routinePhase.getTriggerAtIndex(i);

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
         * Like the seconds check but for WORKOUTDISTANCE triggers, comparing the float threshold
         * with no truncation; a threshold of 1.5 fires for any distance of 1.5 or more.
         */
        public void checkTriggersForDistanceElapsed(float distance, RoutineTrigger.TriggerHandler theHandler) {
            //NOTE: not all segments or intervals must have a trigger;

            int count = routinePhase.getTriggerCount();
            for (int i=0; i < count; i++) {
                RoutineTrigger theTrigger = routinePhase.getTriggerAtIndex(i);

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

    }

    //-----------------------------------------------------------------------------
    //Class RoutinePhase;
    //-----------------------------------------------------------------------------
    private static final String TAG = RoutinePhase.class.getSimpleName();

	String name;
    String displayName;
	String description;
	ArrayList<RoutineSegment> arySegments;
    ArrayList<RoutineTrigger> aryTriggers;  //for event-based data;


    //Used by iterator..
    int iteratorCurrentSegmentIndex;
    /**
     * The repeat counter is 1-based, running from 1 up to the segment's repeat count, while both
     * indices are 0-based.
     */
    int iteratorCurrentSegmentRepeat;
    int iteratorCurrentIntervalIndex;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Prefers a non-empty displayName; otherwise it maps the name, matching "warmup" and
     * "warmdown" ignoring case but the "Core" and "Run" prefixes case-sensitively. For example
     * "WARMUP" gives "Warm Up" and "Run3" gives "Run", while "core" or a null name gives "Unknown
     * phase".
     */
    public String getDisplayName() {
        String displayNameString = "Unknown phase";
        if (displayName != null && !displayName.equals("")) {
            displayNameString = displayName;
        } else {
            //check if type is known
            if (name != null) {
                if (name.compareToIgnoreCase("warmup") == 0) {
                    displayNameString = "Warm Up";
                } else if (name.compareToIgnoreCase("warmdown") == 0) {
                    displayNameString = "Warm Down";
                } else if (name.startsWith("Core")) {
                    displayNameString = "Core";
                } else if (name.startsWith("Run")) {
                    displayNameString = "Run";
                }
            }
        }

        return displayNameString;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDescription() {
        return description;
    }
	public void setDescription(String description) {
		this.description = description;
	}

    public String getId() {
        return null;
    }

    public String getActivityType() {
        return null;
    }

	/**
	 * Sums every interval's seconds times its segment's repeat count; a segment repeated 2 times
	 * with intervals of 30 and 60 seconds adds 2*30 + 2*60 = 180.
	 */
	public float getTotalDurationSeconds() {
		float durationInSeconds = 0;
		
		int numSegments = 	this.arySegments.size();
		for (int j=0; j<numSegments; j++) {
			RoutineSegment segment = this.arySegments.get(j);
			
			int numIntervals = segment.getNumIntervals();
			for (int i=0; i<numIntervals; i++) {
				RoutineInterval interval = segment.getInterval(i);
				float intervalSeconds = interval.getTotalDurationSeconds();
                durationInSeconds += (segment.getNumRepeats() * intervalSeconds);
			}
		}
		return durationInSeconds;
	}
	/**
	 * Only intervals measured in miles count, each multiplied by its segment's repeats; a segment
	 * with 3 repeats, a 0.5-mile interval and a 60-second interval adds 1.5.
	 */
	float getTotalDurationMiles() {
		float durationInMiles = 0;
		
		int numSegments = 	this.arySegments.size();
		for (int j=0; j<numSegments; j++) {
			RoutineSegment segment = this.arySegments.get(j);
			
			int numIntervals = segment.getNumIntervals();
			for (int i=0; i<numIntervals; i++) {
				RoutineInterval interval = segment.getInterval(i);
				
				if (interval.getDurationUnits() == RoutineInterval.RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_MILES) {
					float duration = interval.getDuration();
                    durationInMiles += (segment.getNumRepeats() * duration);
				}
			}
		}
		return durationInMiles;
	}
	
	boolean hasDistanceBasedIntervals() {
		boolean hasDistance = false;
		
		int numSegments = 	this.arySegments.size();
		for (int j=0; j<numSegments; j++) {
			RoutineSegment segment = this.arySegments.get(j);
			
			int numIntervals = segment.getNumIntervals();
			for (int i=0; i<numIntervals; i++) {
				RoutineInterval interval = segment.getInterval(i);
				
				if (interval.getDurationUnits() == RoutineInterval.RoutineIntervalDurationUnits.ROUTINEINTERVAL_DURATIONUNITS_MILES) {
					hasDistance = true;
                    // The break leaves only the inner loop; the outer loop keeps scanning, but the
                    // flag is never reset to false, so the result is the same.
                    break;
				}
			}
		}
		return hasDistance;
	}
	
	
	/**
	 * Walks intervals in playback order, replaying each segment's interval list once per repeat.
	 * Passing null restarts at segment 0, repeat 1, interval 0; any non-null argument just
	 * advances the stored position and is not itself checked. With segment A (2 repeats, intervals
	 * a,b) and B (1 repeat, interval c), successive calls yield a, b, a, b, c, then null.
	 */
	RoutineInterval getNextIntervalInSequence(RoutineInterval currentInterval) {
		
		RoutineInterval nextInterval = null;
		
		if (currentInterval != null) {
			//we have a previous interval.. so increment to the next one...
			this.iteratorCurrentIntervalIndex++;		
		} else {
			//first time; 
			//Reset indices for the iterator. (assume 0)
			iteratorCurrentSegmentIndex = 0;
			iteratorCurrentSegmentRepeat = 1;
			iteratorCurrentIntervalIndex = 0;	
		}
		
		// Loops until an interval is found, so a segment with no intervals is passed over after
		// cycling through its repeats instead of ending the sequence.
		while (nextInterval == null) {
			RoutineSegment segment = null;
			if (this.iteratorCurrentSegmentIndex < this.arySegments.size()) {
				segment = this.getSegment(this.iteratorCurrentSegmentIndex);
			}
			
			if (segment == null) {
				//Done... no more segments
				break;
			}
			
			int num = segment.getNumIntervals();
			
			if (iteratorCurrentIntervalIndex < num) {
				//We are good.. the next position is within the current segment
				nextInterval = segment.getInterval(iteratorCurrentIntervalIndex);
			} else {
				//segment is done: we have a few possibilities.
				if (iteratorCurrentSegmentRepeat < segment.getNumRepeats()) {
					//More repeats.. so increment to next repeat!  
					iteratorCurrentSegmentRepeat++;		
					// Restarting at interval 0 replays the same segment; because the first pass
					// happens before any repeat comparison, a repeat count of 0 or 1 still gives
					// exactly one pass.
					iteratorCurrentIntervalIndex = 0;
								
				} else {
					//no more repeats.. Next Segment...
					iteratorCurrentSegmentIndex++;
                    // Both counters reset so the next loop turn starts the new segment at its
                    // first interval and first repeat.
                    iteratorCurrentIntervalIndex = 0;
                    iteratorCurrentSegmentRepeat = 1;
				}
			}
		}
		return nextInterval;
	}
	
	void addSegment(RoutineSegment theSegment) {
		this.arySegments.add(theSegment);
	}

	/**
	 * Inserts a segment at index. The index must be between 0 and the size, inclusive.
	 */
	void insertSegment(RoutineSegment theSegment, int index) {
		this.arySegments.add(index,theSegment);
	}

	public RoutineSegment getSegment(int index) {
		return this.arySegments.get(index);
	}
	public int getNumSegments() {
		return this.arySegments.size();
	}

    /**
     * Counts intervals over all segments for a single pass, ignoring repeats, unlike the duration
     * totals.
     */
    public int getNumIntervals() {
        int numIntervals = 0;
        for (int i=0; i < this.arySegments.size(); i++) {
            RoutineSegment seg = this.arySegments.get(i);
            numIntervals += seg.getNumIntervals();
        }
        return numIntervals;
    }

	void deleteSegment(int index) {
		this.arySegments.remove(index);		
	}
	
	void clear() {
		this.arySegments.clear();
	}
	/**
	 * Both indices must be in range or nothing happens. The element is removed before reinsertion,
	 * so toIndex refers to the shortened list: moving 0 to 2 in [A,B,C] gives [B,C,A].
	 */
	void  moveSegment(int indexInterval, int toIndex)  {
		if ((indexInterval >= 0) && (indexInterval < this.arySegments.size()) && (toIndex >= 0) && (toIndex < this.arySegments.size())) {
			RoutineSegment interval = this.arySegments.get(indexInterval);
			this.arySegments.remove(indexInterval);
			this.arySegments.add(toIndex, interval);
		}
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
     * Returns null for an index at or beyond the end; a negative index still reaches ArrayList.get
     * and throws.
     */
    RoutineTrigger getTriggerAtIndex(int index) {
        RoutineTrigger trigger = null;
        if (index < aryTriggers.size()) {
            trigger = aryTriggers.get(index);
        }
        return trigger;
    }

	public RoutinePhase() {
        arySegments = new ArrayList<RoutineSegment>();
        aryTriggers = new ArrayList<RoutineTrigger>();
	}
	
	//----------------------------------------------------------------------------
	//Serialize phase to JSON strings
	//----------------------------------------------------------------------------
	void toJson(JSONObject dict) {
		
	}

	//----------------------------------------------------------------------------
	//Build phase from JSON strings
	//----------------------------------------------------------------------------
	void fromJson(JSONObject dict) {
		
		// Each scalar key is applied only when present, so missing keys keep earlier values;
		// "title" becomes the name that getDisplayName falls back on.
		if (dict.has("title")) {
			this.setName(JSONUtils.getString(dict,"title"));
		}
		
		if (dict.has("description")) {
			this.setDescription(JSONUtils.getString(dict,"description"));
		}

        if (dict.has("display_name")) {
            this.setDisplayName(JSONUtils.getString(dict,"display_name"));
        }

		RoutineSegment theSegment;
	
		// A present "setList" replaces all existing segments, each element parsed into a fresh
		// RoutineSegment; when the lookup yields null the current segments are kept.
		JSONArray segmentsArray = JSONUtils.getJSONArray(dict, "setList");
		if (segmentsArray != null) {
			this.arySegments.clear();
			
			int count = segmentsArray.length();
			for (int i=0; i < count; i++) {
				
				JSONObject segmentDict = JSONUtils.getJSONObjectFromArray(segmentsArray, i);
				theSegment = new RoutineSegment();
				theSegment.fromJson(segmentDict);
				this.addSegment(theSegment);	
			}
		} 


        // The same replace-or-keep rule applies to "triggerList", the list that the
        // LiveRoutinePhase trigger checks read.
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
