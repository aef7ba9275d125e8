/*
 * Reports a live workout session to the server through the shared SyncQueue. The same object is
 * queued for a start, for updates and for an end, and currentOperation, set just before each
 * enqueue, decides which URL and body sync builds. The start goes through the get path, whose
 * response supplies the session id. Updates buffer JSON snapshots and send them in batches, but
 * only once that id is known. The end sends the account id and then releases the session through
 * LiveActivityFactory. Each public entry point does nothing while live tracking is off in
 * DeviceConfig.
 */
package com.elvalio.app.share.live;

import android.content.Context;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.network.HttpConnectionManager;
import com.elvalio.kit.weblocker.JSONSync;
import com.elvalio.kit.weblocker.SyncOperation;
import com.elvalio.kit.weblocker.SyncQueue;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveActivity extends SyncOperation implements LiveActivityTracker, JSONSync
{
	
	private static final String TAG = "LiveActivityTracker";
	private Context context;
	private LiveActivityTracker.LiveActivityTrackerListener listener;
	private String sessionId;
	
	private static final String UPDATE_ACTIVITY = "activity/live/update";
	private static final String START_ACTIVITY = "activity/live/start";
	private static final String END_ACTIVITY = "activity/live/end";
	/**
	 * snapshots collects posted data until an update body is built; snapshotsForSend keeps the
	 * batch handed to the last update body.
	 */
	private JSONArray snapshots, snapshotsForSend;
	/**
	 * Holds one of the three paths above and picks both the endpoint and the body fields, so it
	 * must be set before the object is queued.
	 */
	private String currentOperation;
	
	// for SyncQueue's reload: an operation of an earlier process has no context or session, so it comes back cancelled
	public LiveActivity()
	{
	}

	LiveActivity(Context context, LiveActivityTrackerListener listener)
	{
        super("" + System.currentTimeMillis(), "LiveActivity");
		// Only the application context is kept, so the queued object does not hold on to the
		// caller's context.
		this.context = context.getApplicationContext();		
		this.listener = listener;
		snapshots = new JSONArray();
	}
	
	@Override
	public void startActivity() 
	{	
		if(DeviceConfig.getInstance(context).isLiveTrackingEnabled())
		{
			currentOperation = START_ACTIVITY;
			SyncQueue.add(this, context);	
		}
	}
	
	@Override
	public void postActivityData(JSONObject data)
	{
		// Data posted before the start response has set sessionId is dropped, not buffered.
		if(DeviceConfig.getInstance(context).isLiveTrackingEnabled() && sessionId != null)
		{
			snapshots.put(data);
			
			// Without a network the snapshot stays in the buffer and goes out with the next update
			// that gets queued.
			if(!HttpConnectionManager.isNetworkAvailable(context))
			{
		    	DebugLog.e(TAG, "no connection available. will try next time");
			}else
			{
				currentOperation = UPDATE_ACTIVITY;
				// If this object is already queued, no second entry is added; the pending entry
				// reads the buffer when it sends, so every snapshot posted meanwhile goes out in
				// one batch.
				SyncQueue.addIfNotInQueue(this, context);								
			}		
		}		
	}

	@Override
	public void endActivity() 
	{
		if(DeviceConfig.getInstance(context).isLiveTrackingEnabled())
		{
			currentOperation = END_ACTIVITY;
			SyncQueue.add(this, context);	
		}			
	}

	@Override
	public void fromJson(JSONObject dict) 
	{
	}

	@Override
	public String getSyncDesc() 
	{
		return "";
	}

	@Override
	public SyncOperation createSyncOperationWithOperation() 
	{
		return this;
	}
	
	@Override
	public Object jsonForGetRequest() 
	{
		JSONObject dict = new JSONObject();
		JSONUtils.put(dict, "deviceId",  ElvalioAccount.getInstance(context).getDeviceId());
		
		JSONObject params = new JSONObject();
		JSONUtils.put(params, "account_id", ElvalioAccount.getInstance(context).getAccountId());
		JSONUtils.put(dict, "params", params);		

		return dict;
	}
	
	@Override
	public Object jsonForSendRequest() 
	{
		JSONObject dict = new JSONObject();
		JSONUtils.put(dict, "deviceId",  ElvalioAccount.getInstance(context).getDeviceId());
		
		JSONObject params = new JSONObject();
		JSONUtils.put(params, "live_workout_session_id", sessionId);
		
		if(UPDATE_ACTIVITY.equals(currentOperation))
		{
			// The buffer is swapped for a new array, so snapshots posted while this request is in
			// flight start the next batch.
			snapshotsForSend = snapshots;
			JSONUtils.put(params, "snapshots", snapshotsForSend);
			snapshots = new JSONArray();
		}else if(END_ACTIVITY.equals(currentOperation))
		{
			JSONUtils.put(params, "account_id", ElvalioAccount.getInstance(context).getAccountId());
		}
				
		JSONUtils.put(dict, "params", params);		
		
		return dict;
	}

	@Override
	public void responseFromGet(JSONObject dict)
	{
		DebugLog.i(TAG, "responseFromGet: " + dict);
		// A response without the session id leaves sessionId null, so later posts are ignored and
		// the listener gets the error field instead.
		sessionId = JSONUtils.getString(dict, "live_workout_session_id");
		if(sessionId != null)
		{
			listener.onLiveActivitySessionStarted(sessionId);
		}else
		{
			listener.onLiveActivitySessionError(JSONUtils.getString(dict, "error"));
		}
	}
	
	@Override
	public void responseFromSend(JSONObject dict)
	{
		DebugLog.i(TAG, "responseFromSend: " + dict);
		if(UPDATE_ACTIVITY.equals(currentOperation))
		{
		}else if(END_ACTIVITY.equals(currentOperation))
		{
			LiveActivityFactory.releaseSession();
		}
	}

	@Override
	public String urlStringForGet() 
	{
		return DeviceConfig.getInstance(context).getWeblockerAPI(START_ACTIVITY);
	}
	
	@Override
	public String urlStringForSend() 
	{
		// For an update this is the update path and for an end the end path; a start does not come
		// here, because sync sends it to the get URL.
		return DeviceConfig.getInstance(context).getWeblockerAPI(currentOperation);
	}
	
	@Override
	public SyncStatus sync(Context context) 
	{
		DebugLog.i(TAG, "sync");
		// The end shares this object with an update still queued: that entry sends the snapshots
		// as an update, and the end's own entry follows.
		if(END_ACTIVITY.equals(currentOperation) && snapshots.length() > 0)
		{
			currentOperation = UPDATE_ACTIVITY;
			// The update pass empties the buffer in jsonForSendRequest, so this recursion goes
			// only one level deep.
			SyncStatus status = sync(context);
			currentOperation = END_ACTIVITY;
			return status;
		}
		String url = null;
		Object json = null;
		
		// Only the start uses the get URL and body; update and end both use the send pair.
		if(START_ACTIVITY.equals(currentOperation))
		{
			url = urlStringForGet();
			json = jsonForGetRequest();
		}else
		{
			url = urlStringForSend();
			json = jsonForSendRequest();			
		}
		
		if(json == null)
		{
			// bad data gen before. no use to retry
	        DebugLog.e(TAG, "sync error: request null");
			return SyncStatus.SYNC_STATUS_FATAL;
		}
		
		HttpConnection http = new HttpConnection(null);
		
		http.request( url, json,  false);		
		HttpResponse response = http.getResponse();
		
		if(response == null)
		{
	        DebugLog.i(TAG, "sync error: response null");
			return SyncStatus.SYNC_STATUS_OK;
		}
		
		Boolean bSuccess;
		if(START_ACTIVITY.equals(currentOperation))
		{
			bSuccess = handleDataFromGet(response, this);			
		}else
		{
			bSuccess = handleDataFromSend(response, this);	
		}
		
		if(!bSuccess)
		{
	        DebugLog.i(TAG, "sync error: handle response failed");
			return SyncStatus.SYNC_STATUS_OK;
		}
		
        DebugLog.i(TAG, "sync success");
		return SyncStatus.SYNC_STATUS_OK;	
	}
	
}
