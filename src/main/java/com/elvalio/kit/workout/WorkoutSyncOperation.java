/*
 * A queued sync step for one workout id, carrying an action code "A", "U" or "D". Only "A" does
 * any work in sync. It selects the workout in WorkoutHistory, gets a URL and request body from it,
 * sends them through HttpConnection, and lets handleData turn the response into OK or RETRY. Every
 * other action ends FATAL. toJson and fromJson store the action next to the base fields, so a
 * reloaded queue can rebuild the operation.
 */
package com.elvalio.kit.workout;

import android.content.Context;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.weblocker.SyncOperation;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class WorkoutSyncOperation extends SyncOperation implements HttpConnection.HttpListener {
    
    /**
     * Sentinel for codes other than A, U or D. sync treats it as fatal.
     */
    private final static String undefinedAction = "undefinedAction";
    private String action;
    private static final String WorkoutSyncOperationActionKey = "action";

    // for SyncQueue, which rebuilds a reloaded queue's operations by class name and then fromJson
    public WorkoutSyncOperation() {
        // Uses the base class's undefinedId. fromJson is expected to fill in the real values
        // afterwards.
        this(undefinedId, undefinedAction);
    }

    /**
     * theAction must be non-null, because equals is called on it. Any unknown code is stored as
     * undefinedAction.
     */
    public WorkoutSyncOperation(String theId, String theAction) {
        
        super(theId, "WorkoutSyncOperation");
        
        if( (theAction.equals( "A")) ||
            (theAction.equals( "U")) ||
            (theAction.equals( "D")) ) {
                action = theAction;
        } else {
            action = undefinedAction;
        }
    }
    
    

    @Override
    public SyncOperation createSyncOperationWithOperation() {
        // The copy keeps the id and action only. The constructor resets base state such as
        // isCancelled.
        return new WorkoutSyncOperation(this.id, this.action);
    }


    @Override
    public SyncStatus sync(Context context) {
        
        SyncStatus status;
        
        // Delete and update are not carried out here, so they end FATAL without any network work.
        if (action.equals("D")) {
            status = SyncOperation.SyncStatus.SYNC_STATUS_FATAL;
        }
        else if(action.equals("U")) {
            status = SyncOperation.SyncStatus.SYNC_STATUS_FATAL;
        }
        else if(action.equals("A")) {
            
            WorkoutHistory history = WorkoutHistory.getInstance(context);
            // A false result means the workout could not be selected. RETRY leaves the operation
            // queued.
            Boolean result = history.setWorkoutToSync(id);
            if(!result) {
                status = SyncOperation.SyncStatus.SYNC_STATUS_RETRY;
            }
            else {
                String url = history.urlStringForSend();
                // Get any JSONRequest Data.
                Object json = history.jsonForSendRequest();
                // there is nothing to send.
                if(json == null) {
                    // A null body means there is nothing to send, so retrying would not help.
                    status = SyncOperation.SyncStatus.SYNC_STATUS_FATAL;
                }
                else {
                    // There is json data, so send it.
                    HttpConnection connection = new HttpConnection(this);
                    connection.request(url, json, false);
                    // A missing response is treated as temporary and ends in RETRY.
                    HttpResponse response = connection.getResponse();
                    if(response != null) {
                        // The handleData result alone decides between OK and RETRY.
                        Boolean successful = handleData(response, history);
                        if(!successful) {
                            status = SyncOperation.SyncStatus.SYNC_STATUS_RETRY;
                        }
                        else {
                            status = SyncOperation.SyncStatus.SYNC_STATUS_OK;
                        }
                    }
                    else {
                        status = SyncOperation.SyncStatus.SYNC_STATUS_RETRY;
                    }
                }
            }
        }
        else {
           status = SyncOperation.SyncStatus.SYNC_STATUS_FATAL;
        }
        return status;
    }

    /**
     * Both listener callbacks are empty, so sync's outcome rests only on getResponse and
     * handleData.
     */
    @Override
    public void onConnectionEstablished() {
       
    }

    @Override
    public void onHttpError(String error) {
        return;
        
    }
    
    @Override
    public void toJson(JSONObject dictionary) {
        // A null dictionary writes nothing, including none of the base fields.
        if(dictionary != null)
        {
            JSONUtils.put(dictionary, WorkoutSyncOperation.WorkoutSyncOperationActionKey, action);
            super.toJson(dictionary);
        }
    }

    @Override
    public void fromJson(JSONObject dict) {
        
        // Each missing key marks the operation cancelled. An action string present but not A, U or
        // D leaves the current action unchanged without cancelling.
        Boolean isCancelled = JSONUtils.getBoolean(dict, SyncOperation.SyncOperationIsCancelledKey );
        if(isCancelled != null) {
            this.isCancelled = isCancelled.booleanValue();
        } else {
            this.isCancelled = true;
        } 
        String id = JSONUtils.getString(dict, SyncOperation.SyncOperationIdKey);
        if(id != null) {
            this.id = id;
        } else {
            this.isCancelled = true;
        }       
        String TAG = JSONUtils.getString(dict, SyncOperation.SyncOperationTagKey);
        if(TAG != null) {
            this.TAG = TAG;
        } else {
            this.isCancelled = true;
        }       
        String action = JSONUtils.getString(dict, WorkoutSyncOperation.WorkoutSyncOperationActionKey);
        if(action != null) {
            if( (action.equals( "A") ) ||
                (action.equals( "U")) ||
                (action.equals( "D")) )
            {
                this.action = action;
            }
        } else {
            this.isCancelled = true;
        }
    }

}
