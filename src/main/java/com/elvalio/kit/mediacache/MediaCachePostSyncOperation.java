/*
 * Sends a POST request for JSON text and reports the result through MediaCacheManager's local
 * broadcasts. MediaCacheManager.requestJsonContent builds one and runs sync on a new thread of its
 * own. sync posts with HttpConnection and reads the body as a string. It then calls
 * handleSyncSuccessForJsonContent with that string, or handleSyncFailureForJsonContent when there
 * is no response or no body string. It returns OK only on success and FATAL otherwise.
 */
package com.elvalio.kit.mediacache;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.mediacache.MediaCacheManager.MediaCacheType;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.weblocker.SyncOperation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class MediaCachePostSyncOperation extends SyncOperation {

	private String urlString;
	private String postString;
	private MediaCacheType type;
	private InputStream data;
	public static String TAG = "MediaCachePostSyncOperation";
		
	//*******************************************************************
	//* Properties and Constructors
	//*******************************************************************
	
	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	
	public String getPostString() {
		return postString;
	}
	
	public void setPostString(String postString) {
		this.postString = postString;
	}

	public MediaCacheType getType() {
		return type;
	}
	
	public void setType(MediaCacheType type) {
		this.type = type;
	}
	
	public InputStream getData() {
		return data;
	}

	public void setData(InputStream data) {
		this.data = data;
	}
	
	public MediaCachePostSyncOperation(String urlString, String postString) {
		// The URL also serves as the operation id given to SyncOperation, and the tag string is
		// the same one MediaCacheSyncOperation passes.
		super(urlString, "MediaCacheSyncOperation");
		this.urlString = urlString;
		this.postString = postString;
		// The type is always JSON here, and data stays null because sync hands the body to the
		// manager as a string instead.
		this.type = MediaCacheType.CACHE_ITEM_TYPE_JSON;
		this.data = null;
	}
	
	@Override
	public SyncOperation createSyncOperationWithOperation() {
		// The copy keeps only the URL and POST body, and its constructor sets the type back to
		// JSON.
		return new MediaCachePostSyncOperation(urlString, postString);
	}
	
	@Override
	public SyncStatus sync(Context context) {
		
		// This starts as FATAL and becomes OK only after a body string reaches the success
		// broadcast, so each failure path returns FATAL.
		SyncStatus ret = SyncStatus.SYNC_STATUS_FATAL;
		
		HttpConnection conn = new HttpConnection(null);
		conn.request(urlString, postString, false);
		
		DebugLog.i(TAG, "handling the connection response");
		HttpResponse response = conn.getResponse();
		
		if (response == null) {
			//send failure notification
			MediaCacheManager.getInstance(context).handleSyncFailureForJsonContent();
		} else {
			
			String responseString = null;	
			
			try {
				// An IOException here leaves responseString null, and the check below turns that
				// into a failure broadcast.
				responseString = HttpConnection.getStringFromResponse(response);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (responseString == null) {
				DebugLog.e(TAG, "parsing response failed");
				//send failure notification
				MediaCacheManager.getInstance(context).handleSyncFailureForJsonContent();
			} else {
				//successfully parsed the response
				//send success response:
				MediaCacheManager.getInstance(context).handleSyncSuccessForJsonContent(responseString);
				ret = SyncStatus.SYNC_STATUS_OK;
			}
		}
		
		//at this point we passed the request back			
		return ret;
	}
	
	@Override
	public void fromJson(JSONObject dict) {
		DebugLog.i(TAG, "Method not implemented.");
	}

}
