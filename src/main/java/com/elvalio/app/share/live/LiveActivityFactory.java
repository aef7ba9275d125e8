/*
 * Keeps one shared LiveActivityTracker: the first getActiveSession call builds a LiveActivity,
 * later calls return it and ignore their arguments until releaseSession clears it.
 */
package com.elvalio.app.share.live;

import android.content.Context;

public class LiveActivityFactory 
{
	private static LiveActivityTracker activeSession;
	
	public synchronized static LiveActivityTracker getActiveSession(Context context, LiveActivityTracker.LiveActivityTrackerListener listener)
	{
		if(activeSession == null)
		{
			activeSession = new LiveActivity(context, listener);
		}
		
		return activeSession;			
	}
	
	static void releaseSession()
	{
		activeSession = null;
	}
}
