/*
 * Declares a live activity session that is started, fed JSON data and ended, with a listener told
 * of start (with an id), errors and end.
 */
package com.elvalio.app.share.live;

import org.json.JSONObject;

public interface LiveActivityTracker 
{
	public interface LiveActivityTrackerListener
	{
		public void onLiveActivitySessionStarted(String id);
		public void onLiveActivitySessionError(String error);
		public void onLiveActivitySessionEnded();		
	}
	
	public void startActivity();
	public void postActivityData(JSONObject data);
	public void endActivity();
	
	
	
}
