/*
 * Base for a sync unit that carries an id, a tag and a cancelled flag, can write those to JSON,
 * and does its own network work through the abstract sync method, which returns OK, RETRY or
 * FATAL. Subclasses supply creation, JSON restore and the sync itself. The protected handlers
 * parse a server reply the way SyncManager does and hand its "response" object to a JSONSync. They
 * return false when the body can't be read, lacks a "response" object, or carries error code 1113,
 * and true otherwise.
 */
package com.elvalio.kit.weblocker;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public abstract class SyncOperation {
    
    // Keys
    protected static String SyncOperationIdKey		= "id";
    protected static String SyncOperationTagKey		= "tag";
    protected static String SyncOperationIsCancelledKey = "isCancelled";
    
    /**
     * Used by the no-arg constructor and by setId(null), so getId returns this placeholder instead
     * of null after those paths.
     */
    protected static String undefinedId				= "undefined";
    
    // Data
    protected String id;
    protected String TAG;
    /**
     * Both constructors assign it, so isCancelled does not return null.
     */
    protected Boolean isCancelled;
    
    /**
     * With this constructor the operation starts cancelled and TAG stays null; the two-argument
     * constructor gives a live operation.
     */
    public SyncOperation() {
        this.id = undefinedId;
        this.isCancelled = true;
    }
    
    public SyncOperation(String theId, String className) {
        this.id		= theId;
        this.TAG 	= className;
        this.isCancelled = false;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String newId) {
        if (newId == null)
            id = undefinedId;
        else
            id = newId;
    }
    
    public Boolean isCancelled() {
        return isCancelled;
    }
    
    /**
     * Only sets the flag, and no method here clears it again; sync implementations see it through
     * isCancelled.
     */
    public void cancel() {
        isCancelled = true;
    }
    
    
    protected Boolean handleData(HttpResponse response, JSONSync syncingObject)
	{
		// Always uses the send variant; replies that must reach responseFromGet need
		// handleDataFromGet directly.
		return handleDataFromSend(response, syncingObject);
	}
    
    protected Boolean handleDataFromSend(HttpResponse response, JSONSync syncingObject)
	{
        String stringResponse = null;
		
        try {
            stringResponse = HttpConnection.getStringFromResponse(response);
            DebugLog.i("HttpConnection", stringResponse);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        if (stringResponse == null) {
            DebugLog.e(TAG, "handleData() failed with retrieving data from response");
            return false;
        }
        else {
            JSONObject jsonString = JSONUtils.getJSONObjectFromString(stringResponse);
            JSONObject dictionaryResponse = JSONUtils.getJSONObject(jsonString,"response");
            // A body that is not JSON or lacks "response" fails like a missing one.
            if (dictionaryResponse == null) {
                DebugLog.e(TAG, "handleData() failed with parsing the response");
                return false;
            }
			
            String code = null;
            
            if (dictionaryResponse.has("error")) {
                JSONObject errorObject = JSONUtils.getJSONObject(dictionaryResponse,"error");
				
                code = JSONUtils.getString(errorObject,"code");
                String message = JSONUtils.getString(errorObject,"message");
				
                DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));
				
                // A reply with code "1113" returns false without reaching responseFromSend. Any
                // other error code still passes the dictionary on and returns true.
                if (code.equals("1113")) {
                    return false;
                }
            }
            
            syncingObject.responseFromSend(dictionaryResponse);
        }
        
        return true;
	}
    
    protected Boolean handleDataFromGet(HttpResponse response, JSONSync syncingObject)
	{
        String stringResponse = null;
        
        try {
            stringResponse = HttpConnection.getStringFromResponse(response);
            DebugLog.i("HttpConnection", stringResponse);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        if (stringResponse == null) {
            DebugLog.e(TAG, "handleData() failed with retrieving data from response");
            return false;
        }
        else {
            JSONObject jsonString = JSONUtils.getJSONObjectFromString(stringResponse);
            JSONObject dictionaryResponse = JSONUtils.getJSONObject(jsonString,"response");
            // A body that is not JSON or lacks "response" fails like a missing one.
            if (dictionaryResponse == null) {
                DebugLog.e(TAG, "handleData() failed with parsing the response");
                return false;
            }
			
            String code = null;
            
            if (dictionaryResponse.has("error")) {
                JSONObject errorObject = JSONUtils.getJSONObject(dictionaryResponse,"error");
				
                code = JSONUtils.getString(errorObject,"code");
                String message = JSONUtils.getString(errorObject,"message");
				
                DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));
				
                if (code.equals("1113")) {
                    return false;
                }
            }
            
            // Mirrors handleDataFromSend step for step, except that the object's get handler
            // receives the reply.
            syncingObject.responseFromGet(dictionaryResponse);
        }
        
        return true;
	}
    
    
    public abstract SyncOperation createSyncOperationWithOperation();
    
    public abstract void fromJson(JSONObject dict);
    
    public void toJson(JSONObject dict) {
        // Does nothing for a null dict. isCancelled is written as a Boolean, and TAG may be null
        // after the no-arg constructor.
        if (dict != null) {
            JSONUtils.put(dict, SyncOperationIdKey, id);
            JSONUtils.put(dict, SyncOperationTagKey, TAG);
            JSONUtils.put(dict, SyncOperationIsCancelledKey, isCancelled);
        }
    }
    
    
    public abstract SyncStatus sync(Context context) throws IOException;
    
    /**
     * The three outcomes sync can report to its caller.
     */
    public enum SyncStatus {
        SYNC_STATUS_OK, SYNC_STATUS_RETRY, SYNC_STATUS_FATAL
    };
    
}
