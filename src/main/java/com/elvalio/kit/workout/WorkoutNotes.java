/*
 * Stores the notes a user adds to a workout: title, free-text comments and four integer scales,
 * plus optional overrides for calories, distance and elapsed seconds, kept as strings where null
 * means no override. fromJson reads these from a JSONObject. toJson and toJsonStream write the
 * same keys in the same order, skipping any override that is null. The three getXxxEdited methods
 * parse the override strings on demand and return 0 when the override is absent or unparseable, so
 * callers pair them with the matching isXxxEdited check.
 */
package com.elvalio.kit.workout;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class WorkoutNotes {
    public String title;
    public String comments;
    public int rating;
    public int intensity;
    public int mood;
    public int weather;
    public String calories;         // null=no edit, a value: override/edit this value
    public String distance;         // distance in miles: null=no edit, a value: override/edit this value
    public String elapsedSeconds;   // elapsed seconds: null=no edit, a value: override/edit this value
    /**
     * Tag used for every DebugLog call in this class.
     */
    private static final String TAG = "WorkoutNotes";

    public WorkoutNotes(){
        // blank notes; edit values start as null (not edited)
        title = "";
        comments = "";
        rating = 0;
        intensity = 0;
        mood = 0;
        weather = 0;
        calories = null;
        distance = null;
        elapsedSeconds = null;
    }

    /**
     * If jobj is null, fromJson returns at once, so strings stay null and ints stay 0 instead of
     * the "" and 0 set by the no-arg constructor.
     */
    public WorkoutNotes(JSONObject jobj){
        fromJson(jobj);
    }

    public void fromJson(JSONObject jobj){
        if(jobj == null) {
            // no notes to start with..
            DebugLog.e(TAG,"Notes json is null..");
            return;
        }

        // Title and comments are decoded here and encoded again in both writers, so a value
        // survives a write and read round trip in the same form.
        title = StringUtil.decodeStringForJSON(JSONUtils.getString(jobj,"title"));
        comments = StringUtil.decodeStringForJSON(JSONUtils.getString(jobj,"comments"));
        rating = JSONUtils.getInt(jobj,"rating");
        intensity = JSONUtils.getInt(jobj,"intensity");
        mood = JSONUtils.getInt(jobj,"mood");
        weather = JSONUtils.getInt(jobj,"weather");
        calories = JSONUtils.getString(jobj, "calories");
        elapsedSeconds = JSONUtils.getString(jobj, "elapsedSeconds");

        // check not just for the new name of distance, but also either of the older names..
        if(jobj.has("distance")){
            distance = JSONUtils.getString(jobj, "distance");
        }
        else if(jobj.has("footpodDistance")){
            distance = JSONUtils.getString(jobj, "footpodDistance");
        }
        else if(jobj.has("miles")){
            distance = JSONUtils.getString(jobj, "miles");
        }
    }

    public JSONObject toJson(){
        JSONObject jobj = new JSONObject();

        JSONUtils.put(jobj,"title",StringUtil.encodeStringForJSON(title));
        JSONUtils.put(jobj,"comments",StringUtil.encodeStringForJSON(comments));
        JSONUtils.put(jobj,"rating",rating);
        JSONUtils.put(jobj,"intensity",intensity);
        JSONUtils.put(jobj,"mood",mood);
        JSONUtils.put(jobj,"weather",weather);
        // Each override is written only when it is non-null, so a later read leaves that value
        // unedited rather than storing an empty edit.
        if(calories != null) {
            JSONUtils.put(jobj, "calories", calories);
        }
        if(distance != null) {
            JSONUtils.put(jobj, "distance", distance);
        }
        if(elapsedSeconds != null) {
            JSONUtils.put(jobj, "elapsedSeconds", elapsedSeconds);
        }

        // Pretty-prints the whole object with an indent of 3 on every serialization.
        DebugLog.d(TAG,JSONUtils.toString(jobj,3));

        return jobj;
    }

    /**
     * Writes exactly one JSON object with the same keys as toJson. The caller supplies the writer
     * positioned where a value is expected and stays responsible for flushing and closing it.
     */
    public void toJsonStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("title").value(StringUtil.encodeStringForJSON(title));
        writer.name("comments").value(StringUtil.encodeStringForJSON(comments));
        writer.name("rating").value(rating);
        writer.name("intensity").value(intensity);
        writer.name("mood").value(mood);
        writer.name("weather").value(weather);

        if(calories != null) {
            writer.name("calories").value(calories);
        }
        if(distance != null) {
            writer.name("distance").value(distance);
        }
        if(elapsedSeconds != null) {
            writer.name("elapsedSeconds").value(elapsedSeconds);
        }

        writer.endObject();
    }

    /**
     * Only the title, comments and four scales are checked. Notes that carry just a calories,
     * distance or elapsed-seconds override still report empty. A null title or comments, as left
     * by fromJson(null), counts as blank.
     */
    public boolean isEmpty(){
        boolean rc = true;

        // check all fields; if any not level/blank, then this is not empty
        if(title != null && !title.equals("")) rc = false;
        if(comments != null && !comments.equals("")) rc = false;
        if(rating != 0) rc = false;
        if(intensity != 0) rc = false;
        if(mood != 0) rc = false;
        if(weather != 0) rc = false;

        return rc;
    }

    public boolean isCaloriesEdited() {
        return (calories != null) ;
    }

    /**
     * Returns 0 both when there is no override and when the string is not a number (for example
     * "abc" is logged and gives 0). Use isCaloriesEdited to tell a genuine 0 override apart from
     * none.
     */
    public float getCaloriesEdited() {
        float parsed = 0f;
        if(calories != null) {
            try {
                parsed = Float.parseFloat(calories);
            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "NumberFormatException: " + e);
            }
        }
        return parsed;
    }

    public boolean isDistanceEdited() {
        return (distance != null) ;
    }

    /**
     * The override is stored in miles. When isUnitOfMeasureStandard is false, the parsed value is
     * converted to kilometers. Conversion runs only after a successful parse, so a bad string
     * still returns 0 in either unit.
     */
    public float getDistanceEdited(boolean isUnitOfMeasureStandard) {
        float parsed = 0f;
        if(distance != null) {
            try {
                parsed = Float.parseFloat(distance);
                if(!isUnitOfMeasureStandard){
                    parsed = UnitsUtil.milesToKilometers(parsed);
                }
            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "NumberFormatException: " + e);
            }
        }
        return parsed;
    }

    public boolean isElapsedSecondsEdited() {
        return (elapsedSeconds != null) ;
    }

    /**
     * Integer.parseInt accepts only whole numbers, so "1800" gives 1800 while "1800.5" throws, is
     * logged, and gives 0.
     */
    public int getElapsedSecondsEdited() {
        int parsed = 0;
        if(elapsedSeconds != null) {
            try {
                parsed = Integer.parseInt(elapsedSeconds);
            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "NumberFormatException: " + e);
            }
        }
        return parsed;
    }
}
