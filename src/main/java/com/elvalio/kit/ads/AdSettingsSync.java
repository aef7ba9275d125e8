/*
 * Fetches ad-frequency and campaign settings from the web API through the JSONSync contract and
 * stores them in AdSettings. urlStringForGet and jsonForGetRequest supply the request, and
 * responseFromGet applies the reply. On the send side both the URL and the body are null. The
 * request reports the device, account, app and the currently stored campaign, and the reply
 * overwrites only the fields it contains.
 */
package com.elvalio.kit.ads;

import android.content.Context;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.weblocker.JSONSync;

import java.util.Locale;

import org.json.JSONObject;

public class AdSettingsSync implements JSONSync {
    public static final String AD_SETTINGS_GET = "app-settings/ad_frequency";
    private static final String TAG = "AdSettingsSync";

    private Context context;

    private static AdSettingsSync adSettingsSync = null;
    private AdSettings adSettings = null;

    /**
     * Only the context from the first getInstance call is used, and only its application context
     * is kept.
     */
    private AdSettingsSync(Context context){
        this.context = context.getApplicationContext();
        adSettings = AdSettings.getInstance(context);
    }

    public static AdSettingsSync getInstance(Context context){
        if(adSettingsSync == null){
            adSettingsSync = new AdSettingsSync(context);
        }
        return adSettingsSync;
    }

    @Override
    public String getSyncDesc() {
        return "Retrieving Content Settings...";
    }

    /**
     * Builds {deviceId, settings:{appName, accountID, appVersion, adCampaign, adCampaignStartDate,
     * device}}. The app name is lowercased with Locale.US so the value does not change with the
     * device language, as it could for the Turkish dotted and dotless i.
     */
    @Override
    public Object jsonForGetRequest() {
        ElvalioAccount account = ElvalioAccount.getInstance(context);

        JSONObject obj = new JSONObject();
        JSONUtils.put(obj, "deviceId", account.getDeviceId());

        JSONObject settingsObj = new JSONObject();

        JSONUtils.put(settingsObj, "appName", AppBuild.getAppName().toLowerCase(Locale.US));
        JSONUtils.put(settingsObj, "accountID", account.getAccountId());
        JSONUtils.put(settingsObj, "appVersion", AppBuild.getAppVersion());
        // On first run these two values are AdSettings' defaults: NONE and the date the defaults
        // were written.
        JSONUtils.put(settingsObj, "adCampaign", adSettings.getAdCampaign());
        JSONUtils.put(settingsObj, "adCampaignStartDate", adSettings.getAdCampaignStartDate());
        JSONUtils.put(settingsObj, "device", AppBuild.getDeviceName());

        JSONUtils.put(obj, "settings", settingsObj);

        return obj;
    }

    @Override
    public Object jsonForSendRequest() {
        return null;
    }

    /**
     * Logs the error and stores nothing when the reply has an error object; logs and stores
     * nothing when there is no settings object. Otherwise each field is written only if present,
     * so absent fields keep their stored values. The start date is read from adCampaignDate, not
     * from the adCampaignStartDate name used in the request.
     */
    @Override
    public void responseFromGet(JSONObject dictionaryResponse) {
        DebugLog.i(TAG, "responseFromGet()" + JSONUtils.toString(dictionaryResponse, 3));

        if(dictionaryResponse.has("error")){
            JSONObject errorObj = JSONUtils.getJSONObject(dictionaryResponse, "error");
            String code = JSONUtils.getString(errorObj, "code");
            String message = JSONUtils.getString(errorObj, "message");
            DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));
        } else {
            JSONObject settingsObj = JSONUtils.getJSONObject(dictionaryResponse, "settings");
            if(settingsObj == null){
                DebugLog.e(TAG, "AdSettings came back null");
            } else {
                if(settingsObj.has("checkBackDate")){
                    String checkBackDateString = JSONUtils.getString(settingsObj, "checkBackDate");
                    adSettings.setCheckBackDate(checkBackDateString);
                }
                if(settingsObj.has("adCampaignDate")){
                    String campaignStartDateString = JSONUtils.getString(settingsObj, "adCampaignDate");
                    adSettings.setAdCampaignStartDate(campaignStartDateString);
                }
                if(settingsObj.has("adCampaign")){
                    String campaign = JSONUtils.getString(settingsObj, "adCampaign");
                    adSettings.setAdCampaign(campaign);
                }

                // Frequencies sit under adDisplayEveryN, keyed by level. Under
                // AdSettings.shouldDisplayAd, a value of 0 stops ads for that level and N shows
                // one on every Nth counted view.
                JSONObject frequencyObj = JSONUtils.getJSONObject(settingsObj, "adDisplayEveryN");
                if(frequencyObj != null){
                    if(frequencyObj.has("pro")){
                        int adFrequencyPro = JSONUtils.getInt(frequencyObj, "pro");
                        adSettings.setAdFrequencyPro(adFrequencyPro);
                    }
                    if(frequencyObj.has("upgraded")){
                        int adFrequencyUpgraded = JSONUtils.getInt(frequencyObj, "upgraded");
                        adSettings.setAdFrequencyUpgraded(adFrequencyUpgraded);
                    }
                    if(frequencyObj.has("free")){
                        int adFrequencyFree = JSONUtils.getInt(frequencyObj, "free");
                        adSettings.setAdFrequencyFree(adFrequencyFree);
                    }
                }

                // The full stored state is logged only in testing mode.
                if(DeviceConfig.getInstance(context).isTestingMode()){
                    DebugLog.i(TAG, "Stored AdSettings: " + adSettings.toString());
                }
            }
        }

    }

    /**
     * This sync sends nothing, so this only logs an error if one comes back.
     */
    @Override
    public void responseFromSend(JSONObject dictionaryResponse) {
        DebugLog.i(TAG, "responseFromSend()");
        if(dictionaryResponse.has("error")){
            JSONObject errorObj = JSONUtils.getJSONObject(dictionaryResponse, "error");
            String code = JSONUtils.getString(errorObj, "code");
            String message = JSONUtils.getString(errorObj, "message");
            DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, message));
        }
    }

    /**
     * Resolves the app-settings/ad_frequency path against the API base chosen by DeviceConfig.
     */
    @Override
    public String urlStringForGet() {
        return DeviceConfig.getInstance(context).getWeblockerAPI(AD_SETTINGS_GET);
    }

    @Override
    public String urlStringForSend() {
        return null;
    }
}
