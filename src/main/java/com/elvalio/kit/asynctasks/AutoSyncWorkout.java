/*
 * Background service that takes the "workoutId" extra from each intent it handles and logs it;
 * each intent must carry extras, since getExtras() is used without a null check.
 */
package com.elvalio.kit.asynctasks;

import android.app.IntentService;
import android.content.Intent;

import com.elvalio.kit.development.DebugLog;

public class AutoSyncWorkout extends IntentService {
	
	private static final String TAG = "AutoSyncWorkout";
	
	public AutoSyncWorkout () {
	    super("DigifitAutoSyncWorkout");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		String workoutId = intent.getExtras().getString("workoutId");
		
		DebugLog.i(TAG, "AutoSyncing workout with id: "+workoutId);
		
		synchronized (workoutId) {}
	}
}
