package com.elvalio.kit.targetzones;

import android.content.Context;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.weblocker.JSONSync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs custom zone sets with the server. Local sets with status "PUpload" are sent as add or
 * update, "PD" sets are sent as deletes, and server changes are applied to the shared list.
 */
public class TargetHeartZoneSetListSync implements JSONSync
{
	private static final String TAG = "CustomZoneSetsSync";
	
	public static final String ZONESET_GET_BY_TIMESTAMP = "zone_set/get_by_timestamp";
	public static final String ZONESET_UPLOAD_BY_TIMESTAMP = "zone_set/upload_by_timestamp";
	
	private TargetHeartZoneSetList                 				list;
	private ArrayList<TargetHeartZoneSet>          				zoneSets;

	private Context context;
	
	public TargetHeartZoneSetListSync(Context context)
	{
		this.context = context.getApplicationContext();
		
		// zoneSets is the singleton's live list, so removing from it also removes the entry from
		// TargetHeartZoneSetList.
		list = TargetHeartZoneSetList.getInstance(context);
		zoneSets = list.getZoneSets();
		for(int i = 0; i < zoneSets.size(); i++) {
			TargetHeartZoneSet next = zoneSets.get(i);
			
			// Do not send digifit default zones
			if (next.getDataSource() == TargetHeartZoneSet.HRZ_DS_DIGIFIT) {
				// Removing inside an index loop shifts later elements down, so the index is
				// stepped back to check the element that moved into this position.
				zoneSets.remove(next);
				i--;
			}
		}
	}

	@Override
	public String getSyncDesc() {
		return "Retrieving Custom Zones...";
	}

	@Override
	public Object jsonForGetRequest()
	{
		DebugLog.d(TAG, "jsonForGetRequest");
		String						strRequest;

		// When a previous sync date is known, only changes since that date are requested.
		String lastSyncDate = ElvalioAccount.getInstance(context).getNextDateForZonesSync();
		if (lastSyncDate != null) // If we've already sync'd this data before...
			strRequest = "{\"deviceId\":\"" + ElvalioAccount.getInstance(context).getDeviceId() + "\",\"customZoneSets\": {\"dateFrom\":\"" + lastSyncDate + "\"}}";
		else
			strRequest = "{\"deviceId\":\"" + ElvalioAccount.getInstance(context).getDeviceId() + "\"}";

		return strRequest;
	}

	@Override
	public Object jsonForSendRequest()
	{
		DebugLog.d(TAG, "jsonForSendRequest");
		String						strRequest = null;
		JSONObject					jsonObject;
		JSONArray					jsonArray;
		String						strAction;
		boolean						bSendCustomZoneSets;

		// See if we need to send a sync zones request.  Only send if we have data to send
		// Go through all of the CustomZoneSets and see if any of them have a status of PUpload or PD
		bSendCustomZoneSets = false;
		// This only decides whether a request is needed at all.
		for(TargetHeartZoneSet next : zoneSets)
		{
			// Condition for sending new Zones
			if(!"PUpload".equals(next.getStatus()) && !"PD".equals(next.getStatus()))
				continue;
			       
			// If we come here, we have something to send
			bSendCustomZoneSets = true;
		}
		
		// If noting to send, return a null
		if(zoneSets.isEmpty() || bSendCustomZoneSets == false)
		{
			// Since we don't need to sync, don't issue any sync request
			DebugLog.i(TAG, "No zones to send.");
			// Returning null means no upload request is made.
			return null;
		}

		// Build the custom zones upload action (need an array of custom zone sets (which are just individual zone_set items)
		strRequest = "{\"deviceId\":\"" + ElvalioAccount.getInstance(context).getDeviceId() + "\", \"customZoneSets\": ";

		jsonArray = new JSONArray();
		for(TargetHeartZoneSet next : zoneSets)
		{
			// Only optionaly consider sending it if it is a resend, or it is a delete request
			if(!"PUpload".equals(next.getStatus()) && !"PD".equals(next.getStatus()))
				continue;

			// If we come here, we have something to send
			jsonObject = next.toJson();
			
			// Determine if this is an add, update, or delete
			strAction = null;
			// Status is known to be non-null here, because the filter above let through only "PD"
			// or "PUpload".
			if(next.getStatus().equals("PD"))
				strAction = "D"; 
			else if(next.getStatus().equals("PUpload")) 
		    {
    			if(next.isNewZoneSetSinceLastSync())
    				strAction = "A";
    			else
    				strAction = "U"; 
		    }
			
			// Add the action
			if(strAction != null)
				JSONUtils.put(jsonObject, "action", strAction);
			
			// Add to the array
			jsonArray.put(jsonObject);
		}
		
		// Now get the string representation of the array of custom zone sets, and just concat it together
		strRequest += jsonArray.toString();
		// The body is built by string concatenation rather than as a JSONObject, so the device id
		// is inserted unescaped.
		strRequest += "}";

		return strRequest;
	}

	@Override
	public void responseFromGet(JSONObject response)
	{
		DebugLog.d(TAG, "responseFromGet()");
		JSONArray					zoneSetsFromServer;
		JSONObject					jsonObject;
		String 						strSyncDate;
		String 						strId;
		String						strAction;
		TargetHeartZoneSet            		zoneSet;

		// Check for errors
		if(response.has("error"))
		{
			JSONObject error = JSONUtils.getJSONObject(response, "error");
			String code = JSONUtils.getString(error, "code");
			String message = JSONUtils.getString(error, "message");
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));

		} else {

			// Get our sync date
			strSyncDate = JSONUtils.getString(response, "syncDate");
			DebugLog.i(TAG, "SyncDate: " + strSyncDate);

			// Get the individual zoneSet objects out of the JSON representation
			zoneSetsFromServer = JSONUtils.getJSONArray(response, "customZoneSets");
			DebugLog.d(TAG, "Server Response contains "+zoneSetsFromServer.length()+" zoneSets");

			// If there is nothing to parse, only the sync date is recorded
			if (zoneSetsFromServer.length() == 0) {
				// The sync date moves forward only after every returned action has been handled.
				ElvalioAccount.getInstance(context).setLastSyncDateForZones(strSyncDate);

			} else {

				// Process each zone set
				for (int i = 0; i < zoneSetsFromServer.length(); i++) {
					DebugLog.i(TAG, "Size of local storage: " + list.getNum());

					// Get the specific object
					jsonObject = JSONUtils.getJSONObjectFromArray(zoneSetsFromServer, i);

					strAction = JSONUtils.getString(jsonObject, "action");
					strId = JSONUtils.getString(jsonObject, "id");

					// These lookups expect the action and the id to be present. A missing action
					// would throw a NullPointerException; an update for a missing set is skipped.
					if (strAction.equals("D")) {
						DebugLog.i(TAG, "BEGIN DidReceiveZonesGetByTimestamp delete record");
						zoneSet = list.getZoneSetById(strId);
						list.deleteZoneSet(zoneSet);

					} else if (strAction.equals("A")) {
						DebugLog.i(TAG, "DidReceiveZonesGetByTimestamp add new zone");
						zoneSet = list.createZoneSetWithId(strId);
						zoneSet.fromJson(jsonObject);
						list.addZoneSet(zoneSet);

					} else if (strAction.equals("U")) {
						DebugLog.i(TAG, "DidReceiveZonesUpdate");
						zoneSet = list.getZoneSetById(strId);
						// An update is applied in memory and is not saved here.
						if (zoneSet != null)
							zoneSet.updateWithJson(jsonObject);
					}

					DebugLog.i(TAG, String.format("END DidReceiveZonesGetByTimestamp sID : %s", strId));
				}

				ElvalioAccount.getInstance(context).setLastSyncDateForZones(strSyncDate);
			}
		}
	}

	@Override
	public void responseFromSend(JSONObject response)
	{
		DebugLog.d(TAG, "responseFromSend()");
		JSONArray					zoneSetsFromServer;
		JSONObject					jsonObject;
		String 						strSyncDate;
		String 						strId;
		String 						strTempId;
		String 						strErrorCode;
		String						strAction;
		TargetHeartZoneSet            		zoneSet;

		// Check for errors
		if(response.has("error"))
		{
			JSONObject error = JSONUtils.getJSONObject(response, "error");
			String code = JSONUtils.getString(error, "code");
			String message = JSONUtils.getString(error, "message");
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));

		} else {

			// Get our timestamp
			strSyncDate = JSONUtils.getString(response, "syncDate");
			DebugLog.i(TAG, "SyncDate: " + strSyncDate);

			// Get the individual zoneSet objects out of the JSON representation
			zoneSetsFromServer = JSONUtils.getJSONArray(response, "customZoneSets");
			DebugLog.d(TAG, "Server Response contains " + zoneSetsFromServer.length() + " zoneSets");

			if (zoneSetsFromServer.length() != 0) {

				// Process each confirmed zone set
				for (int i = 0; i < zoneSetsFromServer.length(); i++) {
					// Get the specific object
					jsonObject = JSONUtils.getJSONObjectFromArray(zoneSetsFromServer, i);
					// Get the zone set's ID
					strId = JSONUtils.getString(jsonObject, "id");
					strErrorCode = JSONUtils.getString(jsonObject, "code");

					// Newly added zone sets are still stored locally under their temporary id
					strTempId = JSONUtils.getString(jsonObject, "tempId");
					// Sets added locally are still stored under their temporary "TID" id until the
					// server confirms them, so they are looked up by that id.
					if (strTempId != null) {
						zoneSet = list.getZoneSetById(strTempId);
					} else {
						zoneSet = list.getZoneSetById(strId);
					}

					// A nonzero code puts the set back to "PUpload" so it is sent again on the
					// next upload.
					if (strErrorCode != null && Integer.parseInt(strErrorCode) != 0) {
						DebugLog.i(TAG, String.format("Upload of zone item %s failed with error code %s", strId, strErrorCode));
						zoneSet.setStatus("PUpload"); // Make sure this gets resent on the next upload

					} else {

						// Well, now that the item has been sent/uploaded, set the status to nil
						zoneSet.setStatus(null);
						strAction = JSONUtils.getString(jsonObject, "action");
						if (strAction.equals("D")) {
							list.deleteZoneSet(zoneSet);
						} else if (strAction.equals("A")) {
							DebugLog.i(TAG, String.format("Uploaded zoneset to server with new Id : %s", strId));
							DebugLog.i(TAG, String.format("Uploaded zoneset to server with tempId : %s", strTempId));

							// Update the default heart rate zone setting with the new id, if necessary
							Profile.getInstance(context).checkForDefaultHeartZoneIdChange(strTempId, strId);

							zoneSet.setId(strId);
							zoneSet.setStatus(null);
						}
					}
				}

				// Everything is saved, then the singleton is released, so the next getInstance
				// reloads from the file. This sync object must not be reused afterwards, because
				// list is now null.
				TargetHeartZoneSetList.save(context);
				list = null;
				TargetHeartZoneSetList.releaseInstance();
	
				ElvalioAccount.getInstance(context).setLastSyncDateForZones(strSyncDate);
			}
		}
	}

	@Override
	public String urlStringForGet()
	{
		return DeviceConfig.getInstance(context).getWeblockerAPI(ZONESET_GET_BY_TIMESTAMP);
	}

	@Override
	public String urlStringForSend() {
		return DeviceConfig.getInstance(context).getWeblockerAPI(ZONESET_UPLOAD_BY_TIMESTAMP);
	}
}
