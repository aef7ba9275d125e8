/*
 * Announces data-model changes inside the app through the support library's LocalBroadcastManager.
 * Each Notify overload builds an Intent with one fixed action and a "type" extra, and adds "id",
 * "info" and "shareId" only when those arguments are passed. Receivers registered through
 * DataModelListener.Register filter on that same action.
 */
package com.elvalio.kit.datamodel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public interface DataModelBroadcaster {

	
/**
 * Member classes of an interface are implicitly public and static, so callers use
 * DataModelBroadcaster.Notify directly.
 */
static class Notify {
	
	public static void notifyDataModelChanged(Context context, String type)
	{
		Intent intent = new Intent();
		intent.putExtra("type", type);
		// Must equal the filter action in DataModelListener.Register, or nothing is delivered.
		intent.setAction("com.itmp.digifit-data-model-changed");
		  LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void notifyDataModelChanged(Context context, String type, String uuid)
	{
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("id", uuid);
		intent.setAction("com.itmp.digifit-data-model-changed");
		  LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void notifyDataModelChanged(Context context, String type, String uuid, String info)
	{
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("id", uuid);
		intent.putExtra("info", info);
		intent.setAction("com.itmp.digifit-data-model-changed");
		  LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * On the receiving side, extras an overload does not add read back as null.
	 */
	public static void notifyDataModelChanged(Context context, String type, String uuid, String info, String shareId)
	{
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("id", uuid);
		intent.putExtra("info", info);
		intent.putExtra("shareId", shareId);
		intent.setAction("com.itmp.digifit-data-model-changed");
		  LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
}



}
