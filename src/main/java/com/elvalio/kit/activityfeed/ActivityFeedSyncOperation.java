/*
 * Runs the activity feed sync as a SyncOperation: sync gets a new ActivityFeedManagerSync, sends
 * its GET request through HttpConnection and passes the response to handleDataFromGet with that
 * sync object. The outcome sets the status: no request means fatal, no response means retry, a
 * false result from the handler means fatal, and anything else means OK. fromJson restores the
 * cancelled flag, id and tag, and marks the operation cancelled when any of them is missing.
 */
package com.elvalio.kit.activityfeed;

import android.content.Context;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.weblocker.SyncOperation;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ActivityFeedSyncOperation extends SyncOperation implements HttpConnection.HttpListener
{

	public ActivityFeedSyncOperation()
	{
		// Passes a fixed name and tag to SyncOperation.
		super( "activityfeed", "ActivityFeedSyncOperation" );
	}
	
	@Override
	public SyncOperation createSyncOperationWithOperation()
	{
        // Copies no state: each new operation starts from the constructor defaults.
        return new ActivityFeedSyncOperation();
	}

	/**
	 * Both listener callbacks are empty; sync judges the result only from getResponse.
	 */
	@Override
	public void onConnectionEstablished()
	{
		
	}

	@Override
	public void onHttpError( String reason )
	{
		
	}

	
	@Override
	public SyncStatus sync( Context context )
	{
        ActivityFeedManager.ActivityFeedManagerSync activitySyncObject = ActivityFeedManager.getSyncingInstance( context );
        String url = activitySyncObject.urlStringForGet();
        Object request = activitySyncObject.jsonForGetRequest();
        
        if( request == null )
        {
            return SyncStatus.SYNC_STATUS_FATAL;
        }
        else
        {
        	HttpConnection connection = new HttpConnection( this );
        	connection.request(url, request, false);
            
            HttpResponse response = connection.getResponse();
            
            if( response == null )
            {
                return SyncStatus.SYNC_STATUS_RETRY;
            }
            else
            {
                Boolean result = handleDataFromGet( response, activitySyncObject );
                
                // The handler result decides success; a false result is fatal, not a retry.
                return !result ? SyncStatus.SYNC_STATUS_FATAL : SyncStatus.SYNC_STATUS_OK;
            }
        }
	}
	
	
	@Override
	public void toJson( JSONObject dictionary )
	{
        // A null dictionary is skipped instead of being passed to the superclass.
        if (dictionary != null)
        {
        	super.toJson( dictionary );
        }
	}

	@Override
	public void fromJson( JSONObject dict )
	{
        // Each missing key sets isCancelled to true. Example: a cancelled value of false with no
        // id still ends cancelled, and the id keeps its earlier value.
        Boolean isCancelled = JSONUtils.getBoolean( dict, SyncOperationIsCancelledKey ); 
        if( isCancelled != null )
        {
        	this.isCancelled = isCancelled;
        }
        else
        {
        	this.isCancelled = true;
        }
        
        String id = JSONUtils.getString( dict, SyncOperationIdKey );
        if( id != null )
        {
        	this.id = id;
        }
        else
        {
        	this.isCancelled = true;
        }
        
        String TAG = JSONUtils.getString( dict, SyncOperationTagKey );
        if( TAG != null )
        {
           this.TAG = TAG;
        }
        else
        {
        	this.isCancelled = true;
        }
	}

}
