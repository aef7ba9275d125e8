/*
 * Declares the change callback and helpers that attach or detach a receiver on the app-local
 * broadcast manager, filtered to the action DataModelBroadcaster.Notify sends.
 */
package com.elvalio.kit.datamodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public interface DataModelListener {

public void dataModelDidChange(Intent intent);

static class Register {
	static public void registerReceiver(Context context, BroadcastReceiver receiver) 
	{
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.itmp.digifit-data-model-changed"));
	}
	static public void unregisterReceiver(Context context, BroadcastReceiver receiver)
	{
		// Pass the same receiver instance that was registered.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);		
	}
}

}
