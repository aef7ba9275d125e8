package com.elvalio.kit.health;

import android.content.Context;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.JSONSync;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestingPulseSync implements JSONSync
{
	private static final String TAG = "RestingPulseSync";
	
	public static final String HEALTH_UPLOAD       = "health/upload_by_timestamp";
	public static final String HEALTH_GET_BY_TIMESTAMP   = "health/get_by_timestamp";
	
	/**
	 * Lazy singleton with no synchronization; concurrent first calls can create two instances.
	 */
	public static RestingPulseSync instance = null;
	public  static RestingPulseSync getInstance(Context context)
	{
		if( instance == null )
		{
			instance = new RestingPulseSync( context );
		}
		
		return instance;
	}
	
	private RestingPulseSync(Context context)
	{
		// Keeps the application context so the singleton does not hold an Activity.
		this.context = context.getApplicationContext();
	}
	
	//-----------------------------------------------------------------
	// Overrides: Sync Interface
	//-----------------------------------------------------------------
	
	public String getSyncDesc()
	{
		return "Retrieving Health";
	}

    /**
     * This sync only fetches; the send side returns null and does nothing.
     */
    public String urlStringForSend()
	{
		return null;
	}
	
	public Object jsonForSendRequest()
	{
		return null;
	}
	
	public void responseFromSend(JSONObject dictionaryResponse)
	{
		// Not used
	}
	
	public String urlStringForGet()
	{
		return DeviceConfig.getInstance(context).getWeblockerAPI(HEALTH_GET_BY_TIMESTAMP);
	}
	
	/**
	 * Returns the request as a JSON string, not a JSONObject. If a put fails, whatever was added
	 * before the failure is still sent.
	 */
	public Object jsonForGetRequest()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("deviceId", ElvalioAccount.getInstance(context).getDeviceId());
			
			JSONObject healthItems = new JSONObject();
			JSONArray typeArray = new JSONArray();
			
			typeArray.put("BP");
			typeArray.put("WT");
			
			healthItems.put("type", typeArray);
			// The epoch start date asks the server for every BP and WT item ever recorded.
			healthItems.put("dateFrom", "1970-01-01T00:00:00");
			jsonObject.put("healthItems", healthItems);
		}
		catch(JSONException e)
		{
			DebugLog.e(TAG, "JSONException: " + e);
		}
		
		return jsonObject.toString();
	}
	
	public void responseFromGet(JSONObject dictionaryResponse)
	{
		if(dictionaryResponse.has("error"))
		{
			JSONObject errorDict = JSONUtils.getJSONObject(dictionaryResponse, "error");
			
			String code = JSONUtils.getString(errorDict, "code");
			String message = JSONUtils.getString(errorDict, "message");
			
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));
		}
		else
		{
			// If the response has no "healthItems" array, getJSONArray returns null and nothing
			// is updated.
			JSONArray healthItems = JSONUtils.getJSONArray(dictionaryResponse, "healthItems");
			
			if(healthItems != null && healthItems.length() != 0)
			{
				// RESTING PULSE
				
				// Get the most recent pulse that was measured
				Date criticalDate = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
				
				String restingPulse = null;
				
				// Look for an entry that is most recent and has a pulse
				for(int i = 0; i < healthItems.length(); ++i)
				{
					JSONObject healthItem = JSONUtils.getJSONObjectFromArray(healthItems, i);
					
					String dateString = JSONUtils.getString(healthItem, "dateUTC");
					
					// Items whose dateUTC is missing or unparseable give a null date and are
					// skipped.
					Date newDate = DateUtil.dateFromString(dateString, "yyyy-MM-dd'T'HH:mm:ss");
					
					// If the timestamp is after the current timestamp, grab the pulse
					if(newDate != null && newDate.after(criticalDate))
					{
						// The date advances only when the item has a pulse, so the result is the
						// pulse from the newest item that carries one.
						if(healthItem.has("measures"))
						{
							JSONObject measures = JSONUtils.getJSONObject(healthItem, "measures");
							if(measures.has("pulse"))
							{
								criticalDate = newDate;
								restingPulse = JSONUtils.getString(measures, "pulse");
							}
						}
					}
				}
				
				if(restingPulse != null)
				{
					// The profile is only updated when some chosen item carried a pulse; otherwise
					// the stored value is kept.
					Profile.getInstance(context).setHeartRateSitting(restingPulse);
				}
				
				// CURRENT WEIGHT
				
				// Get the most recent weight that was measured
				criticalDate = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
				
				String weight = null;
				
				// Look for an entry that is most recent and has a weight
				for(int i = 0; i < healthItems.length(); ++i)
				{
					JSONObject healthItem = JSONUtils.getJSONObjectFromArray(healthItems, i);
					
					String dateString = JSONUtils.getString(healthItem, "dateUTC");
					
					Date newDate = DateUtil.dateFromString(dateString, "yyyy-MM-dd'T'HH:mm:ss");
					
					// If the timestamp is after the current timestamp, grab the weight
					if(newDate != null && newDate.after(criticalDate))
					{
						criticalDate = newDate;
						
						if(healthItem.has("measures"))
						{
							JSONObject measures = JSONUtils.getJSONObject(healthItem, "measures");
							if(measures.has("weight"))
							{
								weight = JSONUtils.getString(measures, "weight");
							}
						}
					}
				}
				
				DebugLog.i(TAG, "finished resting pulse sync");
				
				// Do nothing with the weight for now...
			}
		}
	}

	//-----------------------------------------------------------------
	// Members
	//-----------------------------------------------------------------
	
	private Context context;
}
