/*
 * Runs one sync step for plans. It gets a PlanManagerSync for the context, sends that object's URL
 * and JSON request body over an HttpConnection with itself as listener, and turns the outcome into
 * a SyncStatus. planSyncObject is set inside sync() and read by the listener callbacks, so those
 * callbacks depend on sync having run first. fromJson restores the operation's id, tag and
 * cancelled flag from stored JSON.
 */
package com.elvalio.kit.plan;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.weblocker.SyncOperation;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class PlanSyncOperation extends SyncOperation implements HttpConnection.HttpListener
{
	/**
	 * Reassigned at the start of each sync call; it stays null until then.
	 */
	private PlanManager.PlanManagerSync planSyncObject; // interface to server communication
	
	public PlanSyncOperation()
	{
		super("plan", "PlanSyncOperation");
	}

	
	// superclass override
	@Override public SyncOperation createSyncOperationWithOperation()
	{
		// Factory the superclass uses to get a fresh operation with default state.
		return new PlanSyncOperation();
	}
	
	// superclass override
	@Override public SyncStatus sync(Context context)
	{
		SyncStatus status;

        do {

        	planSyncObject = PlanManager.getSyncingInstance(context);

  	        // get command
            String strUrl = planSyncObject.urlStringForGet(); 	        
            Object request = planSyncObject.jsonForGetRequest();

  	        // A missing request body is FATAL, since retrying would build the same null, while a
  	        // missing response is RETRY.
  	        if (request == null)
            {
                status = SyncStatus.SYNC_STATUS_FATAL;
                break;
            }

  	        HttpConnection connection = new HttpConnection(this);
  	        
  	        connection.request(strUrl, request, false);
  	        HttpResponse response = connection.getResponse();
  	          
  	        if (response == null) {
                status = SyncStatus.SYNC_STATUS_RETRY;
                break;
  	        }
  	        
  	        // TODO: check code and extract resonse / retry-after header
  	        
            // If we can't parse the data into JSON, there is no reason to retry...
  	        Boolean blnParsed = handleDataFromGet(response, planSyncObject);
            // FATAL when the response cannot be handled, OK otherwise; the loop exits after this
            // branch either way.
            if (blnParsed == false)
            {
                status = SyncStatus.SYNC_STATUS_FATAL;
                break;
            }
            else
            {
            	status = SyncStatus.SYNC_STATUS_OK;
                break;
            }
            

        } while (false);
		
		
		return status;
	}
	
    @Override public void toJson(JSONObject dict)
    {
        // A null dict is ignored instead of being passed to the superclass.
        if (dict == null) {
            return;
        }
        super.toJson(dict);
    }

    
    @Override public void fromJson(JSONObject dict)
    {
        // Each of the three keys that is missing marks the operation cancelled, while the keys
        // that are present are still applied. For example, a dict with an id and a tag but no
        // cancelled flag restores both and sets isCancelled to true.
        Boolean blnIsCancelled = JSONUtils.getBoolean(dict, SyncOperationIsCancelledKey);
        if (blnIsCancelled != null) {
            isCancelled = blnIsCancelled;
        } else {
            isCancelled = true;
        }

        String id = JSONUtils.getString(dict, SyncOperationIdKey);
        if (id != null) {
            this.id = id;
        } else {
            isCancelled = true;
        }

        // The local TAG shadows the field, so this.TAG is needed to assign the inherited value.
        String TAG = JSONUtils.getString(dict, SyncOperationTagKey);
        if (TAG != null) {
            this.TAG = TAG;
        } else {
            isCancelled = true;
        }
    }
	
    
	////////////////////////////////////////////////////////////////////////////////////////
	//
	// implement HttpListener interface
	//
	
	@Override public void onConnectionEstablished()
	{
		DebugLog.d(TAG, "onConnectionEstablished()");
		// Forwards the connection events to the sync object; it throws NullPointerException if no
		// sync call has set planSyncObject yet.
		planSyncObject.onConnected();
	}
	
	@Override public void onHttpError(String errorDescription)
	{
		DebugLog.e(TAG, "onHttpError(): " + errorDescription);
		planSyncObject.onError();
	}
	//
	//
	////////////////////////////////////////////////////////////////////////////////////////
}
