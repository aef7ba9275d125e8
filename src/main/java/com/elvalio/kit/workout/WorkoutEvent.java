/*
 * WorkoutEvent pairs an event type with an untyped payload, and maps string event names to enum
 * values. getEventTypeAsEnum builds its lookup table on the first call and reuses it afterwards.
 * Only some of the enum values can be reached by name; the rest have to be set directly through
 * setEventType.
 */
package com.elvalio.kit.workout;

import java.util.HashMap;
import java.util.Map;

public class WorkoutEvent {

    private WorkoutEventType workoutEventType;
    /**
     * The payload is untyped, so the receiver must know which Java type goes with each event type
     * before casting.
     */
    private Object value;
    /**
     * Static and shared by all instances; it stays null until the first call to getEventTypeAsEnum
     * fills it.
     */
    static Map<String, WorkoutEventType> eventTypeMap = null;

    public WorkoutEventType getEventType() {
        return workoutEventType;
    }
    public void setEventType(WorkoutEventType workoutEventType) {
        this.workoutEventType = workoutEventType;
    }

    public Object getValue() {
        return value;
    }
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Only the values listed in getEventTypeAsEnum can come from a string name; values such as
     * WORKOUTPAUSED or WORKOUTSPEED have to be set directly.
     */
    public enum WorkoutEventType {
        WORKOUTLAUNCHED,
        WORKOUTSTARTED,
        WORKOUTENDED,
        WORKOUTPAUSED,
        WORKOUTRESUMED,
        PREWORKOUTTIMER,
        WORKOUTTIMER,
        RECOVERYSTARTED,
        RECOVERYENDED,
        ROUTINEPHASELAUNCHED,
        ROUTINEPHASESTARTED,
        ROUTINEPHASECOMPLETE,
        ROUTINESEGMENTLAUNCHED,
        ROUTINESEGMENTSTARTED,
        ROUTINESEGMENTTRANSITIONSTARTED,
        ROUTINESEGMENTTRANSITIONCOMPLETE,
        ROUTINESEGMENTCOMPLETE,
        ROUTINEINTERVALSTARTED,
        ROUTINEINTERVALCOMPLETE,
        ROUTINECOMPLETE,
        ROUTINETRIGGER_FIRED,
        WORKOUTLOCATIONCHANGED,
        WORKOUTBPMCHANGED,
        WORKOUTDISTANCE,
        WORKOUTSTEPS,
        WORKOUTSPEED
    }

    /**
     * The lookup is an exact, case-sensitive HashMap match. Unknown names, for example "Start" or
     * "pause", return null rather than throwing an error, so callers must check for null.
     */
    public static WorkoutEventType getEventTypeAsEnum(String eventTypeString) {
        if(eventTypeMap == null){
            eventTypeMap = new HashMap<>();
            eventTypeMap.put("start", WorkoutEvent.WorkoutEventType.WORKOUTSTARTED);
            eventTypeMap.put("end", WorkoutEvent.WorkoutEventType.WORKOUTENDED);
            eventTypeMap.put("timeElapsed", WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
            eventTypeMap.put("distanceElapsed", WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
            eventTypeMap.put("phaseLaunched", WorkoutEvent.WorkoutEventType.ROUTINEPHASELAUNCHED);
            eventTypeMap.put("phaseStarted", WorkoutEvent.WorkoutEventType.ROUTINEPHASESTARTED);
            eventTypeMap.put("phaseComplete", WorkoutEvent.WorkoutEventType.ROUTINEPHASECOMPLETE);
            eventTypeMap.put("segmentLaunched", WorkoutEvent.WorkoutEventType.ROUTINESEGMENTLAUNCHED);
            eventTypeMap.put("segmentStarted", WorkoutEvent.WorkoutEventType.ROUTINESEGMENTSTARTED);
            eventTypeMap.put("segmentComplete", WorkoutEvent.WorkoutEventType.ROUTINESEGMENTCOMPLETE);
            eventTypeMap.put("intervalStarted", WorkoutEvent.WorkoutEventType.ROUTINEINTERVALSTARTED);
            eventTypeMap.put("intervalComplete", WorkoutEvent.WorkoutEventType.ROUTINEINTERVALCOMPLETE);
        }
        return eventTypeMap.get(eventTypeString);
    }

}
