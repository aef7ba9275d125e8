package com.elvalio.kit.routines;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.workout.WorkoutEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Header: RoutineTrigger
 *
 * Purpose: Wrapper class for a singular performance trigger with a routine. These will be plugged into
 *              a list object held by the larger RoutineSubSection class.
 *
 */
public class RoutineTrigger {

    /**
     * Enumeration performable actions types
     */
    public enum ActionType {

        /**
         * Each value's comment names the content label that travels with it in the action content.
         */
        VOICE,      // voice engine audio snippet, attachment = voiceContentLabel
        VISUAL,     // visual alert, attachment = visualContentLabel
        VIDEO,      // video demo, attachment = videoContentLabel
        SHOWIMAGE,  // show image, attachment = imgContentLabel
        STARTRECOVERY,  // transition to recovery phase
        ENDWORKOUT  // end the workout
    }

    /**
     * Quick static dictionary for mapping action enumerations to their content string tags from json maps
     */
    static Map<String,ActionType> actionTypeMap = null;

    /** Interface for whatever endpoint is driving these triggers **/
    public interface TriggerHandler {
        /**
         * Called with the trigger itself, so the handler can read the action type and its content.
         */
        public void processTriggerAction(RoutineTrigger trigger);
    }

    /** Enum - Event source flag **/
    WorkoutEvent.WorkoutEventType eventType;
    /** The threshold needs to be broken to trigger the action **/
    float thresholdValue;
    /** Type of action **/
    ActionType actionType;
    /** Attached content for between () on the trigger line **/
    String strActionContent;
    /** If true, once the trigger is actioned, not complete reset of workout interval or section will
     * fire it off again until it is completely reset **/
    boolean onlyTriggerOnce;
    /** If onlyTriggerOnce is true, then this turns true after the first time triggered and stays that way **/
    boolean hasBeenTriggered;

    /** Getters & Setters **/
    public WorkoutEvent.WorkoutEventType getEventType() { return eventType; }
    public void setEventType(WorkoutEvent.WorkoutEventType eventType) { this.eventType = eventType; }
    public float getThresholdValue() { return thresholdValue; }
    public void setThresholdValue(float thresholdValue) { this.thresholdValue = thresholdValue; }
    public ActionType getActionType() { return actionType; }
    public void setActionType(ActionType actionType) { this.actionType = actionType; }
    public String getActionContent() { return strActionContent; }
    public void setActionContent(String strContent) { this.strActionContent = strContent; }

    /**
     * Are we only supposed to trigger this action once per life cycle of the routine
     * @return Single use only flag
     */
    boolean onlyTriggerOnce() {
        return onlyTriggerOnce;
    }
    void setOnlyTriggerOnce(boolean onlyTriggerOnce) { this.onlyTriggerOnce = onlyTriggerOnce; }
    /**
     * Returns true if this trigger has been used already and should not be used again
     * @return Trigger spent
     */
    boolean hasBeenTriggered() {
        return hasBeenTriggered;
    }
    /**
     * Callers reset this to false when the routine is reset, so a single-use trigger can fire
     * again.
     */
    void setHasBeenTriggered(boolean hasBeenTriggered) {
        this.hasBeenTriggered = hasBeenTriggered;
    }

    /**Default Constructor**/
    public RoutineTrigger() {
    }

    /**
     * JSON serialization, currently does nothing. See fromJson for reading JSON input
     * @param dict - dictionary to translate class to content string
     */
    void toJson(JSONObject dict) {
        //nothing as yet
    }

    /**
     * Parses the JSON String held within the input JSONObject to set the class variables
     * @param dict - dictionary to translate class to content string
     */
    void fromJson(JSONObject dict) {
        // Each key is optional, so a missing key leaves that field at its current value rather
        // than clearing it.
        if (dict.has("event")) {
            String eventString = JSONUtils.getString(dict, "event");
            // The event string is converted by WorkoutEvent, so an unrecognised name becomes
            // whatever that lookup returns.
            WorkoutEvent.WorkoutEventType eventType = WorkoutEvent.getEventTypeAsEnum(eventString);
            this.setEventType(eventType);
        }
        if (dict.has("threshold")) {
            // The threshold is read as a float, so a JSON integer such as 5 is stored as 5.0.
            this.setThresholdValue(JSONUtils.getFloat(dict, "threshold"));
        }
        if (dict.has("action")) {
            String actionString = JSONUtils.getString(dict, "action");
            ActionType action = getTriggerActionTypeAsEnum(actionString);
            this.setActionType(action);
        }
        // The content is stored as given, with no check that it suits the action type.
        if (dict.has("content")) {
            this.setActionContent(JSONUtils.getString(dict, "content"));
        }
    }

    /**
     * Statically checks a map
     * @param actionString - action tag from the JSON input
     * @return the descriptive enum
     */
    static ActionType getTriggerActionTypeAsEnum(String actionString) {
        ActionType action = null;
        // The map is filled on first lookup and then reused by every later call.
        if (actionTypeMap == null) {
            actionTypeMap = new HashMap<String, ActionType>();
            actionTypeMap.put("voiceAlert", ActionType.VOICE);
            actionTypeMap.put("visualAlert", ActionType.VISUAL);
            actionTypeMap.put("video", ActionType.VIDEO);
            actionTypeMap.put("showImage", ActionType.SHOWIMAGE);
        }
        // An action tag not in the map, including null, yields null, and fromJson then stores that
        // null as the action type.
        action = actionTypeMap.get(actionString);
        return action;
    }
} // End class decl.
