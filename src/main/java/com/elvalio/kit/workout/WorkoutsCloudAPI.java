/*
 * Builds JSON request bodies for the workout web endpoints, sends them through HttpConnection and
 * interprets the replies. Each request method resolves its endpoint with
 * DeviceConfig.getWeblockerAPI and one of the path constants. It then creates a new HttpConnection
 * bound to the listener given at construction, sends the body unencrypted and returns the
 * HttpResponse. The static handle methods read such a response body and reduce it to a success
 * flag or to the "response" object. The snapshots handler instead streams the body into a
 * caller-supplied object. Delete and notes edit share the workout/upload endpoint and differ only
 * in the action value, D or U.
 */
package com.elvalio.kit.workout;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.json.JsonStreamerListener;
import com.elvalio.kit.network.HttpConnection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class WorkoutsCloudAPI {
	private static final String TAG = "WorkoutsCloudAPI";
	
	/**
	 * Path passed to getWeblockerAPI by uploadWorkoutWithId; the other constants are resolved the
	 * same way by their request methods.
	 */
	public static final String DATAPROVIDER_UPLOAD = "dataprovider/upload";
	
	public static final String WORKOUT_LIST = "workout/list";
	public static final String WORKOUT_EXPORT = "workout/export";

	public static final String WORKOUT_UPDATE = "workout/update";

	public static final String WORKOUT_UPLOAD = "workout/upload";

	public static final String WORKOUT_GET_BY_TIMESTAMP = "workout/get_by_timestamp";
	
	public static final String WORKOUT_SNAPSHOTS = "workout/snapshots";
	
	public static final String WORKOUT_SUMMARY = "workout/summary";
	
	public static final String WORKOUT_DELETE = "workout/remove";
	
	/**
	 * Given to every HttpConnection this instance creates, so all requests report to the same
	 * listener.
	 */
	private HttpConnection.HttpListener listener;
	private Context context;

	/**
	 * constructor
	 * @param ctx
	 * @param listener
	 */
    public WorkoutsCloudAPI(final Context ctx, final HttpConnection.HttpListener listener) {
    	// Keeps the application context rather than the one passed in, so an instance does not
    	// hold on to a short-lived caller context such as an Activity.
    	this.context = ctx.getApplicationContext();
    	this.listener = listener;
    }

    // ///////////////////////////////////////////////////////////////////////
	// workout/list
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Requests the workout listing from the web.
     * 
     * @param firenzeId
     * @param getAll true for all workouts, false for the first page of 20
     * @return
     */
    public HttpResponse getWorkoutsListing(final String firenzeId, final boolean getAll) {
    	DebugLog.d(TAG, "Get Workout/s");
		
		DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		String apiName = deviceConfig.getWeblockerAPI(WORKOUT_LIST);

		// build json object
		String sentStr;
		
		// Both bodies send sortOrder 1; only the paged form adds limit 20 and page 1. The values
		// are spliced in by string concatenation.
		if (getAll) {
			// All workouts
			sentStr = "{\"deviceId\":\"" + firenzeId + "\",\"workout\": {\"sortOrder\":\"1\"}}";
		} else {
			// limit to 20 workouts
			sentStr = "{\"deviceId\":\"" + firenzeId + "\",\"workout\": {\"sortOrder\":\"1\", \"limit\":\"20\", \"page\":\"1\"}}";
		}
		
		// Each call creates a new connection; request must run before getResponse, which returns
		// that request's result.
		HttpConnection conn = new HttpConnection(listener);
		
		boolean useEncryption = false;
		
		conn.request(apiName, sentStr, useEncryption);
		return conn.getResponse();
    }
    

    // ///////////////////////////////////////////////////////////////////////
	// workout/snapshots
    // ///////////////////////////////////////////////////////////////////////
    public HttpResponse getWorkoutSnapshots(final String deviceId, final String workoutId) {
    	DebugLog.i(TAG, "getWorkoutSnapshots");
		
		DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		String apiName = deviceConfig.getWeblockerAPI(WORKOUT_SNAPSHOTS);

		// Two %s slots, filled in order with the device id and the workout id.
		String queryJson = String.format("{\"deviceId\":\"%s\",\"workout\": {\"id\":\"%s\"}}", deviceId, workoutId);
		
		HttpConnection conn = new HttpConnection(listener);
		
		boolean useEncryption = false;
		conn.request(apiName, queryJson, useEncryption); 
		return conn.getResponse();
    }

    // ///////////////////////////////////////////////////////////////////////
	// workout/upload
    // ///////////////////////////////////////////////////////////////////////
    public HttpResponse postWorkoutDelete(final String deviceId, final String workoutId) {
    	// Sends to WORKOUT_UPLOAD with action D; the summary carries only className ActiveWorkout.
    	// The reply is meant for handleWorkoutDeleteServerResponse.
    	DebugLog.d(TAG, "Post Workout Delete");
		
		DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		String apiName = deviceConfig.getWeblockerAPI(WORKOUT_UPLOAD);

		String queryJson = String.format("{\"deviceId\":\"%s\",\"workout\":{\"action\":\"%s\",\"id\":\"%s\",\"summary\":{\"className\":\"ActiveWorkout\"}}}", deviceId, "D", workoutId);
		
		HttpConnection conn = new HttpConnection(listener);
		
		boolean useEncryption = false;
		conn.request(apiName, queryJson, useEncryption); 
		return conn.getResponse();
    }
    
    /**
     * Posts edited workout details. When 'customName' is null the
     * otherWorkoutTypeName field is left out of the summary.
     * 
     * @param deviceId
     * @param workoutId
     * @param detailsListJson
     * @param activityEcoModule
     * @param customName
     * @return
     */
    public HttpResponse postNotesEdit( final String deviceId, final String workoutId, final String detailsListJson,
    		final String activityEcoModule, final String customName) {
    	DebugLog.d(TAG, "Post Workout Notes Edit");
		
		DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		String apiName = deviceConfig.getWeblockerAPI(WORKOUT_UPLOAD);

		String queryJson;
		if (customName != null) {
			// escape the user-entered name so it stays a single JSON string value
			String quotedName = JSONObject.quote(customName);
			// JSONObject.quote escapes the text and adds surrounding quotes, and the substring
			// strips those quotes because the template supplies its own. Example: the input He
			// said "hi" becomes "He said \"hi\"" and then He said \"hi\".
			String escapedName = quotedName.substring(1, quotedName.length() - 1);
			// detailsListJson is inserted raw between the id member and the summary, so it must be
			// one or more complete key:value members without surrounding braces.
			queryJson = String.format("{\"deviceId\":\"%s\",\"workout\":{\"action\":\"%s\",\"id\":\"%s\",%s,\"summary\":{\"className\":\"ActiveWorkout\",\"ecomodule\":\"%s\",\"otherWorkoutTypeName\":\"%s\"}}}", deviceId, "U", workoutId, detailsListJson, 
					activityEcoModule, escapedName);
		} else {
			// Same body without otherWorkoutTypeName, so a null customName leaves the server's
			// stored name out of the request.
			queryJson = String.format("{\"deviceId\":\"%s\",\"workout\":{\"action\":\"%s\",\"id\":\"%s\",%s,\"summary\":{\"className\":\"ActiveWorkout\",\"ecomodule\":\"%s\"}}}", deviceId, "U", workoutId, detailsListJson, 
					activityEcoModule);
		}
		
		HttpConnection conn = new HttpConnection(listener);
		
		boolean useEncryption = false;
		conn.request(apiName, queryJson, useEncryption); 
		return conn.getResponse();
    }       
    
    
    // ///////////////////////////////////////////////////////////////////////
	// workout/export
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Requests an export of a workout.
     * 
     * @param firenzeId
     * @param workoutId
     * @return true if the server response carries no error
     */
    public boolean exportWorkoutWithData(final String firenzeId, final String workoutId) {    	
		// Unlike the other request methods, this one also reads the reply. It returns false for an
		// unreadable body, for a missing response object, or when an error key is present.
		DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		String apiName = deviceConfig.getWeblockerAPI(WORKOUT_EXPORT);
		String queryJson = String.format("{\"deviceId\":\"%s\",\"workout\": {\"id\":\"%s\"}}", firenzeId, workoutId);

		HttpConnection conn = new HttpConnection(listener);
		boolean useEncryption = false;
		conn.request(apiName, queryJson, useEncryption);	
		HttpResponse response = conn.getResponse();
		 
		String jsonString = null;
		try {
			// An IOException is only logged; jsonString stays null and the next check returns
			// false.
			jsonString = HttpConnection.getStringFromResponse(response);
		} catch (IOException e) {
			DebugLog.e(TAG, "IOException: " + e);
		}
		 
		if (jsonString == null) return false;
		 
		JSONObject object = JSONUtils.getJSONObjectFromString(jsonString);
		JSONObject dictionaryResponse = JSONUtils.getJSONObject(object, "response") ;
		 	
		if (dictionaryResponse == null) {
			DebugLog.e(TAG, "error parsing string into JSONObject");
			return false;
		}
		 
		// error
		if (dictionaryResponse.has("error")) {
			JSONObject errorJsonObject = JSONUtils.getJSONObject(dictionaryResponse, "error");
			 
			String code = JSONUtils.getString(errorJsonObject, "code");
			String message = JSONUtils.getString(errorJsonObject, "message");
			
			DebugLog.e(TAG, "exportWorkout() has error code: " + code + " with message: " + message);
			return false;
		}
	
		// exportWorkout seems successful
		return true;	
    }
    
    
    // ///////////////////////////////////////////////////////////////////////
    // RESPONSE HANDLING for WORKOUTS CLOUD API
    // ///////////////////////////////////////////////////////////////////////    
    public void handleWorkoutSnapshotsServerResponse(final HttpResponse response, final JsonStreamer.JsonStreamable object, final JsonStreamerListener listener) throws IOException {    	
    	// parse it  
 		DebugLog.i(TAG, "handleWorkoutSnapshotsServerResponse");
 		// Streams the entity content straight into the given JsonStreamable through JsonStreamer,
 		// using the listener parameter rather than the HTTP listener field. An IOException from
 		// reading goes to the caller.
 		DebugLog.i(TAG, "Parsing the Data");
 		long millisStart = System.currentTimeMillis();	
 		JsonStreamer streamReader = new JsonStreamer(context, listener);	
 		streamReader.readJsonObjectFromStream(object, response.getEntity().getContent());    

 		// The elapsed time is used only in the log line.
 		long millisEnd = System.currentTimeMillis();
 		long lms = millisEnd - millisStart;
 	    DebugLog.i(TAG, "Finished Parsing: " + lms + " ms");
    }
    
    
    // ///////////////////////////////////////////////////////////////////////
    // RESPONSE HANDLING for WORKOUTS CLOUD API
    // ///////////////////////////////////////////////////////////////////////    
    @SuppressWarnings("javadoc")
	public static boolean handleWorkoutDeleteServerResponse(final HttpResponse response) {
    	boolean uploadSuccess = false;
		String responseString;
		
		try {
			responseString = HttpConnection.getStringFromResponse(response);	
		} catch (IOException e) {
			DebugLog.e(TAG, "error handling workout delete");
			return uploadSuccess;
		}
		
		DebugLog.i(TAG, "response: " + responseString);
		
		// A body that is not JSON or lacks "response" is reported as a failed delete; a missing
		// "workout" is passed on as null to the calls below, and the result then depends on how
		// JSONUtils handles null.
		JSONObject object = JSONUtils.getJSONObjectFromString(responseString);
		JSONObject dictionaryResponse = JSONUtils.getJSONObject(object, "response");
		if (dictionaryResponse == null) {
			DebugLog.e(TAG, "error parsing string into JSONObject");
			return uploadSuccess;
		}
		
		if (dictionaryResponse.has("error")) {
			DebugLog.e(TAG, "Error on workout delete");
		} else {
			JSONObject dictionaryResult = JSONUtils.getJSONObject(dictionaryResponse, "workout");
			String code = JSONUtils.getString(dictionaryResult, "code");
			
			// Any code other than "0" counts as failure, and its message is only logged.
			if (code.equals("0")) {
				DebugLog.i(TAG, "Workout delete successful");
				uploadSuccess = true;
			} else {
				String message = JSONUtils.getString(dictionaryResult, "message");
				DebugLog.e(TAG, "Error: message = " + message);
			}
		}
		
		return uploadSuccess;
    }


    // ///////////////////////////////////////////////////////////////////////
    // RESPONSE HANDLING for WORKOUTS CLOUD API
    // ///////////////////////////////////////////////////////////////////////    
    @SuppressWarnings("javadoc")
	public static boolean handleNotesEditServerResponse(final HttpResponse response) {
    	boolean editSuccess = false;
		String responseString;
		
		try {
			responseString = HttpConnection.getStringFromResponse(response);	
		} catch (IOException e) {
			DebugLog.e(TAG, "error retrieving server response");
			return editSuccess;
		}
		
		DebugLog.i(TAG, "response: " + responseString);
		
		JSONObject object = JSONUtils.getJSONObjectFromString(responseString);
		JSONObject dictionaryResponse = JSONUtils.getJSONObject(object, "response");
		
		if (dictionaryResponse == null) {
			DebugLog.e(TAG, "error parsing string into JSONObject");
			return editSuccess;
		}
		
		if (dictionaryResponse.has("error")) {
			DebugLog.e(TAG, "Error on notes edit post");
		} else {
			JSONObject dictionaryResult = JSONUtils.getJSONObject(dictionaryResponse, "workout");
			String code = JSONUtils.getString(dictionaryResult, "code");
			
			// As with delete, only code "0" means success; an error key skips reading workout
			// entirely.
			if (code.equals("0")) {
				DebugLog.i(TAG, "Notes edit successful");
				editSuccess = true;
			} else {
				String message = JSONUtils.getString(dictionaryResult, "message");
				DebugLog.e(TAG, "Error: message = " + message);
			}
		}
		
		return editSuccess;
    }
 
    
    // ///////////////////////////////////////////////////////////////////////
    // RESPONSE HANDLING for WORKOUTS CLOUD API
    // ///////////////////////////////////////////////////////////////////////  
    /**
     * handle workout/upload with workoutId 
     * @param response
     * @return
     */
	@SuppressWarnings("javadoc")
	public static JSONObject handleWorkoutIdUploadServerResponse(final HttpResponse response) {
		String responseString;
		
		try {
			responseString = HttpConnection.getStringFromResponse(response);	
		} catch (IOException e) {
			DebugLog.e(TAG, "IOException: " + e);
			return null;
		}
		
		DebugLog.i(TAG, "response: " + responseString);
		JSONObject object = JSONUtils.getJSONObjectFromString(responseString);
		JSONObject dictionaryResponse = JSONUtils.getJSONObject(object, "response");
		
		// Can be null when no response object is obtained; callers must check before use.
		return dictionaryResponse;
    } 
    
    
    
    // ///////////////////////////////////////////////////////////////////////
	// data provider upload
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Uploads workout to a 3rd-party provider.
     * 
     * @param firenzeId
     * @param workoutId
     * @param providerName
     * @return
     */
    public HttpResponse uploadWorkoutWithId(final String firenzeId, final String workoutId, final String providerName) {

    	// Sends the workout id as params.resource and the provider name as params.providerName to
    	// the data-provider endpoint. The raw HttpResponse is returned, and no handler for it is
    	// shown here.
    	DebugLog.d(TAG, "Upload workout to DataProvider");
		
		DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		String apiName = deviceConfig.getWeblockerAPI(DATAPROVIDER_UPLOAD);
		
		String queryJson = "{\"deviceId\":\"" + firenzeId + "\",\"params\": {\"providerName\":" + "\"" + providerName + "\", \"resource\":" + 
			"\"" + workoutId + "\"}}";
		
		HttpConnection conn = new HttpConnection(listener);
		boolean useEncryption = false;
		conn.request(apiName, queryJson, useEncryption); 
		return conn.getResponse();
    }

}
