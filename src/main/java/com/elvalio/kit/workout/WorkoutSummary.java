/*
 * Holds the totals for one workout (heart rate, cadence, power, footpod, distance, time, calories)
 * together with its sync state. The fields are filled in one of two ways: fillValuesWithWorkout
 * copies them from a live Workout, and fillValuesWithJsonDictionary reads a server dictionary in
 * which "description" values override "summary" values. isEqualToWorkout compares the fields one
 * by one, and isEqual puts an identity check in front of it. The status and workoutId fields drive
 * the sync checks, and toJSON serializes the instance fields with Gson.
 */
package com.elvalio.kit.workout;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.StringUtil;
import com.google.gson.Gson;

import java.util.Date;

import org.json.JSONObject;

public class WorkoutSummary {
    
    /**
     * Codes stored in status. hasInvalidStatus accepts exactly these values plus the literal ""
     * and reports every other string as invalid.
     */
    public static final String kWorkoutSummary_PendingDeletedStatus = "PD";
    public static final String kWorkoutSummary_ErrorDeleteStatus = "EDelete";
    public static final String kWorkoutSummary_OKStatus = "";
    public static final String kWorkoutSummary_PendingPicturesUploadStatus = "PPictureUpload";
    public static final String kWorkoutSummary_ErrorDownloadStatus = "EDownload";
    public static final String kWorkoutSummary_PendingDownloadStatus = "PDownload";
    public static final String kWorkoutSummary_PendingUpdateStatus = "PUpdate";
    public static final String kWorkoutSummary_ErrorUploadStatus = "EUpload";
    public static final String kWorkoutSummary_PendingUploadStatus = "PUpload";  
    
    public float maxBPM;                // highest heart rate reading
    public float minBPM;                // lowest heart rate reading
    public float calories;
    /**
     * Paired with totalBeats by getAverageBPM. It is stored as a float even though it counts
     * readings.
     */
    public float readCountBPM;          // number of heart rate readings taken
    public float totalBeats;            // sum of heart rate readings
    /**
     * The RPM and Watt groups each hold a maximum, a running total and a reading count. Only the
     * JSON path sets the Watt values.
     */
    float maxRPM;
    float totalRPM;
    float readCountRPM;
    float maxWatt;
    float totalWatt;
    float readCountWatt;
    float footpodTotalSpeed;
    float footpodStrideCount;
    int footpodElapsedSecondsInterval;
    float footpodSpeed;
    float watt;
    /**
     * In the JSON path, this is replaced by description.elapsedSeconds when that key is present.
     */
    public int elapsedSeconds;
    int totalDurationSeconds;
    int otherzonetimes;
    /**
     * Workout type code, one of the WorkoutType constants. getWorkoutType returns it, and it is
     * the key used to resolve workoutTypeDef.
     */
    private int ecomodule;
    boolean isgpsonly;
    int routineId;
    public Date startTime;
    public String notesTitle;

    /**
     * From a Workout this is the standard-unit total. From JSON it comes from a source-prefixed
     * key, from the legacy "miles" key, or from a description override, in that order of
     * precedence.
     */
    public float distance;
    float maxspeed;
    /**
     * Defaults to "gps", but fillValuesWithJsonDictionary always overwrites it. There, null
     * selects the legacy keys and any other value becomes the key prefix.
     */
    String primarySourceSpeedDistance = "gps";
    

    /**
     * isNewWorkoutSinceLastSync treats a null id, an empty id, or an id containing "TID" as new.
     */
    public String workoutId;
    String fileName;
    /**
     * Set through updateErrorStatus. It must be non-null before hasInvalidStatus or
     * hasErrorUploadStatus runs, because both call equals on it.
     */
    public String status;
    Date syncTransactionDate;
    boolean isContainPictures;
    int readCountFootpod;
    float footPodCalibrationFactor;
    float speedCadenceCalibrationFactor;
    
    int errorCode;
    String errorMessage;
    public int recovery2MinDrop;
    /**
     * May be null. getWorkoutTypeDef then looks the definition up from ecomodule on each call.
     */
    private WorkoutTypeDef workoutTypeDef; 
    
    boolean isAssessment;
    boolean isCompletedAssessment;
    
    private static final String TAG = "WorkoutSummary";
    
    
    
    //********************************
    // fillValuesWithWorkout
    //********************************
    //
    public void fillValuesWithWorkout(Workout theWorkout) {
        // fileName is given the workout id as well, so the two fields match after this method.
        // getNotes() must be non-null because it is dereferenced below.
        workoutId           =  theWorkout.getWorkoutId();
        fileName            =  theWorkout.getWorkoutId();
        maxBPM              =  theWorkout.getMaxBPM();
        minBPM              =  theWorkout.getMinBPM();
        // A calorie value the user edited in the notes takes precedence over the computed value.
        calories            =  theWorkout.getNotes().isCaloriesEdited() ? theWorkout.getNotes().getCaloriesEdited() : theWorkout.getCaloriesValue();
        readCountBPM        =  theWorkout.getBpmReadCount();
        totalBeats          =  theWorkout.getTotalBeats();
        maxRPM              =  theWorkout.getMaxRPM();
        totalRPM            =  theWorkout.getTotalRPM();
        readCountRPM        =  theWorkout.getNumRpmReadings();
        distance            =  theWorkout.getTotalDistanceValueInStandard();
        maxspeed            =  theWorkout.getMaxMPHValueInStandard();
        footpodElapsedSecondsInterval = theWorkout.getElapsedSecondsForReadingInterval();
        elapsedSeconds      = theWorkout.getElapsedTimeValue();
        totalDurationSeconds = theWorkout.getTotalDurationSeconds();
        otherzonetimes      = theWorkout.getTimeInOtherZones();
        startTime          = theWorkout.getStartTime();
        // ecomodule and workoutTypeDef are copied separately, so they stay consistent only if the
        // Workout's own values agree.
        ecomodule           = theWorkout.getWorkoutType();
        workoutTypeDef      = theWorkout.getWorkoutTypeDef();
        notesTitle          = theWorkout.getNotes().title;
        isAssessment = theWorkout.isAssessment();
        isCompletedAssessment = theWorkout.isAssessmentCompleted();
    }


    //********************************
    // fillValuesWithJsonDictionary
    //********************************
    //
    void fillValuesWithJsonDictionary(JSONObject dictionary) {
        
        // "summary" holds the aggregates. "description" holds values that, when present, replace
        // some of them further down.
        JSONObject summary = JSONUtils.getJSONObject(dictionary, "summary");
        JSONObject description = JSONUtils.getJSONObject(dictionary, "description");
        
        workoutId   = JSONUtils.getString(dictionary, "id");
        // The pattern has no time zone field.
        startTime  = DateUtil.dateFromString(JSONUtils.getString(dictionary, "date"), "yyyy-MM-dd'T'HH:mm:ss");
        
        maxBPM              = JSONUtils.getFloat(summary, "maxBPM");
        minBPM              = JSONUtils.getFloat(summary, "minBPM");
        calories            = JSONUtils.getFloat(summary, "calories");
        readCountBPM        = JSONUtils.getFloat(summary, "readCountBPM");
        totalBeats          = JSONUtils.getFloat(summary, "totalBeats");
        maxRPM              = JSONUtils.getFloat(summary, "maxRPM");
        totalRPM            = JSONUtils.getFloat(summary, "totalRPM");
        readCountRPM        = JSONUtils.getFloat(summary, "readCountRPM");

        // The source name selects which key pair holds distance and max speed. For example, "gps"
        // reads "gps_distance" and "gps_maxspeed".
        primarySourceSpeedDistance = JSONUtils.getString(summary, "primarySourceSpeedDistance");
        // A dictionary with no source name uses the older "miles" and "maxMPH" keys.
        if (primarySourceSpeedDistance == null) { //Legacy mode. Look for old keys
        	 distance            = JSONUtils.getFloat(summary, "miles");
             maxspeed            = JSONUtils.getFloat(summary, "maxMPH");
             DebugLog.i(TAG, "Grabbing legacy values.. distance = " + distance + " & maxspeed = " + maxspeed);
        }
        
        else {
        	String jsonKeyForDistance = String.format("%s_distance", primarySourceSpeedDistance);
        	distance            = JSONUtils.getFloat(summary, jsonKeyForDistance);
        	
        	String jsonKeyForMPH = String.format("%s_maxspeed", primarySourceSpeedDistance);
        	maxspeed            = JSONUtils.getFloat(summary, jsonKeyForMPH);
        	DebugLog.i(TAG, "Grabbing " + primarySourceSpeedDistance + " data.. distance = " + distance + " & maxspeed = " + maxspeed);
        }
        
        
        
        // Power and footpod values exist only in this JSON path. fillValuesWithWorkout leaves them
        // untouched.
        watt                = JSONUtils.getFloat(summary, "watts");
        maxWatt             = JSONUtils.getFloat(summary, "maxWatt");
        totalWatt           = JSONUtils.getFloat(summary, "totalWatt");
        readCountWatt       = JSONUtils.getFloat(summary, "readCountWatt");
        
        footpodElapsedSecondsInterval   = JSONUtils.getInt(summary, "footpodElapsedSecondsInterval");
        footpodStrideCount               = JSONUtils.getFloat(summary, "footpodStrideCount");
       
        
        elapsedSeconds      = JSONUtils.getInt(summary, "elapsedSeconds");
        totalDurationSeconds= JSONUtils.getInt(summary, "totalDurationSeconds");
        otherzonetimes      = JSONUtils.getInt(summary, "otherzonetimes");
        ecomodule           = JSONUtils.getInt(summary, "ecomodule");


        // For workouts of type Other, look up a more specific workout type by its title
        if (WorkoutType.OTHER == ecomodule) {
            String workoutTypeTitle = JSONUtils.getString(summary, "otherWorkoutTypeName");
            if (null != workoutTypeTitle) {
                WorkoutTypeDef typeDef = WorkoutTypeDefManager.getWorkoutTypeDefinitionForWorkoutTypeTitle(workoutTypeTitle);
                if (null != typeDef) {
                    ecomodule = typeDef.getWorkoutType();
                }
            }
        }
        // Resolved after the OTHER remap, so the definition matches the narrowed type, not OTHER.
        workoutTypeDef = WorkoutTypeDefManager.getWorkoutTypeDefinition(ecomodule, 0);
        
        // notesTitle becomes an empty string rather than null when the description has no title.
        if(JSONUtils.getString(description, "title") != null){
            notesTitle = StringUtil.decodeStringForJSON(JSONUtils.getString(description, "title"));
        } else {
            notesTitle = "";
        }
        
        // The following values in the description override the summary
        // values if they exist:
        // elapsedSeconds
        // distance or miles or footpodDistance
        // calories
        
        
        if(JSONUtils.getString(description, "elapsedSeconds") != null){
                      
            // The presence test uses getString, but the value is read with getInt.
            DebugLog.i(TAG, "Found ElapsedSeconds string in summary, setting");
            
            elapsedSeconds = JSONUtils.getInt(description, "elapsedSeconds");
        }
        
        // -1 marks "no override found yet". The keys are tried in order: distance, then miles,
        // then footpodDistance, and the first one present wins. For example, a description with
        // only "miles": 3.1 gives 3.1. A stored value of exactly -1 counts as absent, so the next
        // key is tried.
        float tempVal = -1;
        
        if(JSONUtils.getString(description, "distance") != null){
            
            DebugLog.i(TAG, "Found distance string in summary, setting");
            
            tempVal = JSONUtils.getFloat(description, "distance");
        }
        if(tempVal == -1.0){
            if(JSONUtils.getString(description, "miles") != null){
                DebugLog.i(TAG, "Found miles string in summary, setting");
                tempVal = JSONUtils.getFloat(description, "miles");
            }
        }
        
        
        if(tempVal == -1.0){
            if(JSONUtils.getString(description, "footpodDistance") != null){
                DebugLog.i(TAG, "Found footpodDistance string in summary, setting");
                tempVal = JSONUtils.getFloat(description, "footpodDistance");                
            }
        }
        
        
        // The summary distance survives unless one of the three description keys produced a value.
        if(tempVal != -1.0){
            distance = tempVal;  
        }
        if(JSONUtils.getString(description, "calories") != null){
            DebugLog.i(TAG, "Found calories string in summary, setting");
            
            // Read with getInt here, whereas the summary calories above use getFloat.
            calories = JSONUtils.getInt(description, "calories");
        }
        
        
        // "YES" sets both flags and "NO" clears both. Any other value, or a missing key, leaves
        // them as they were, which is false on a new instance.
        String assessment = JSONUtils.getString(summary, "isCompletedAssessment");
        if("YES".equals(assessment)) {
            isAssessment=true;
            isCompletedAssessment=true;
        } else if("NO".equals(assessment)) {
            isAssessment = false;
            isCompletedAssessment = false;
        }
        
        
    }



    


    /**
     * Compares float fields with ==, so a NaN never matches. For startTime, status, workoutId and
     * syncTransactionDate, a null on either side counts as a match. Fields such as notesTitle,
     * fileName, the error fields, the calibration factors and the assessment flags are not
     * compared.
     */
    boolean isEqualToWorkout(WorkoutSummary otherWorkout) 
    {

        // NOTE: Parameter otherWorkout may be nil
        boolean isEqual = ( (otherWorkout != null) &&
                            (maxBPM == otherWorkout.maxBPM) &&
                            (minBPM == otherWorkout.minBPM) &&
                            (calories == otherWorkout.calories) &&
                            (totalBeats == otherWorkout.totalBeats) &&
                            (readCountBPM == otherWorkout.readCountBPM) &&
                            (maxRPM == otherWorkout.maxRPM) &&
                            (totalRPM == otherWorkout.totalRPM) &&
                            (readCountRPM == otherWorkout.readCountRPM) &&
                            (distance == otherWorkout.distance) &&
                            (maxspeed == otherWorkout.maxspeed) &&
                            (watt == otherWorkout.watt) &&
                            (maxWatt== otherWorkout.maxWatt) &&
                            (totalWatt == otherWorkout.totalWatt) &&
                            (readCountWatt == otherWorkout.readCountWatt) &&
                            (footpodTotalSpeed == otherWorkout.footpodTotalSpeed) &&
                            (readCountFootpod == otherWorkout.readCountFootpod) &&
                            (footpodElapsedSecondsInterval == otherWorkout.footpodElapsedSecondsInterval) &&
                            (footpodSpeed == otherWorkout.footpodSpeed) &&
                            (footpodStrideCount == otherWorkout.footpodStrideCount) &&
                            (elapsedSeconds == otherWorkout.elapsedSeconds) &&
                            (totalDurationSeconds == otherWorkout.totalDurationSeconds) &&
                            (otherzonetimes == otherWorkout.otherzonetimes) &&
                            (ecomodule == otherWorkout.ecomodule) &&
                            (isgpsonly== otherWorkout.isgpsonly) &&
                            ((startTime == null) || (otherWorkout.startTime == null) || (startTime.equals(otherWorkout.startTime))) &&
                            ((status == null) || (otherWorkout.status == null)|| (status.equals(otherWorkout.status))) &&
                            ((workoutId == null) || (otherWorkout.workoutId == null) || (workoutId.equals(otherWorkout.workoutId))) &&
                            ((syncTransactionDate == null) || (otherWorkout.syncTransactionDate == null) || (syncTransactionDate.equals(otherWorkout.syncTransactionDate))) &&
                            (routineId == otherWorkout.routineId)
                          );
    
        return isEqual;
        
    }



    /**
     * Not an override of equals, so collections never call it. Object.equals (identity, since this
     * class does not override it) is tried first. The field comparison runs only for a
     * WorkoutSummary argument.
     */
    public boolean isEqual(Object anObject) {
        boolean isEqual = this.equals(anObject);
        if(isEqual == true) { return(true); }
        else if( (anObject != null) && (anObject instanceof WorkoutSummary)) {
            return(isEqualToWorkout((WorkoutSummary)anObject));
        }
        else { return(false); }
    }



    /**
     * Replaces status, code and message together, so an earlier error message never outlives a new
     * status.
     */
    public void updateErrorStatus(String strStatus, int nErrorCode, String strErrorMessage) 
    {
        status = strStatus;
        errorCode = nErrorCode;
        errorMessage = strErrorMessage;
    }



    /**
     * The null test must come first, because contains on a null id would throw. For example,
     * "TID42" and "" are new, while "8731" is not.
     */
    public boolean isNewWorkoutSinceLastSync() {
        
        if ((workoutId == null) || workoutId.contains("TID") || workoutId.length()==0)
            return(true);
        
        return(false);
    }




    /**
     * Returns false for the empty string and every kWorkoutSummary status code. Any other string,
     * such as "X", returns true.
     */
    boolean hasInvalidStatus() 
    {
    
        if (status.equals("")|| status.equals(kWorkoutSummary_PendingDeletedStatus) ||
            status.equals(kWorkoutSummary_PendingUploadStatus) ||
            status.equals(kWorkoutSummary_PendingUpdateStatus) ||
            status.equals(kWorkoutSummary_PendingDownloadStatus) ||
            status.equals(kWorkoutSummary_ErrorUploadStatus) ||
            status.equals(kWorkoutSummary_ErrorDownloadStatus) ||
            status.equals(kWorkoutSummary_ErrorDeleteStatus) ||
            status.equals(kWorkoutSummary_PendingPicturesUploadStatus) ) 
        {
            return(false);
        }
    
        return(true);
        
    }




    boolean hasErrorUploadStatus() 
    {
    
        if (status.equals(kWorkoutSummary_ErrorUploadStatus))
            return(true);
        else
            return(false);
        
    }



    public boolean isAssessment() {
        return isAssessment;
    }


    public boolean isCompletedAssessment() {
        return isCompletedAssessment;
    }



    /**
     * Math.max keeps the divisor at least 1, so zero readings never divide by zero. The cast
     * truncates: totalBeats 1505 over 10 readings gives 150.5, which becomes 150.
     */
    long getAverageBPM() 
    {
        return((long)(totalBeats / Math.max(1.0F, readCountBPM)));
    }
    
    

    
    /**
     * All fields keep Java defaults, except primarySourceSpeedDistance, until one of the fill
     * methods runs.
     */
    public WorkoutSummary() {
    }

    /**
     * Builds a new Gson each call and serializes the instance fields, including the nested
     * workoutTypeDef and the Date values.
     */
    public String toJSON(){
        Gson gson = new Gson();
        return gson.toJson(this, WorkoutSummary.class);
    }
    
    public int getWorkoutType() {
        return ecomodule;
    }

    /**
     * The fallback lookup is not stored, so it is repeated on each call while workoutTypeDef is
     * null.
     */
    public WorkoutTypeDef getWorkoutTypeDef() {
        return (workoutTypeDef == null ? 
                WorkoutTypeDefManager.getWorkoutTypeDefinition(ecomodule, 0) : 
                workoutTypeDef);
    }
}
