/*
 * Keeps the ad-display policy and its counters in a private SharedPreferences file and decides,
 * once per workout view, whether an ad is shown. One shared instance reads and writes every value
 * straight through to preferences, so the state survives restarts. On first creation it seeds a
 * campaign, two dates and a frequency for each account level. AdSettingsSync later overwrites
 * those values from the server, and checkAdSettingsForAutoSync starts a sync depending on the
 * stored check-back date.
 */
package com.elvalio.kit.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.SyncManager;

import java.util.Date;

public class AdSettings {
    /**
     * Name of the preferences file that holds every ad value; clear() erases the whole file, so
     * any other keys kept in it are removed too.
     */
    public static final String ACCOUNT_PREFS = "digifit_account_file";
    private static final String TAG = "AdSettings";

    private static final String AD_WORKOUT_VIEWCOUNT = "workoutViewCount";
    private static final String AD_DISPLAYCOUNT = "adDisplayCount";
    private static final String AD_CAMPAIGN = "adCampaign";
    private static final String AD_CAMPAIGN_STARTDATE = "adCampaignStartDate";
    private static final String AD_CAMPAIGN_CHECKBACKDATE = "adCampaignCheckBackDate";
    private static final String AD_FREQUENCY_FREE = "adFrequencyFree";
    private static final String AD_FREQUENCY_UPGRADED = "adFrequencyUpgraded";
    private static final String AD_FREQUENCY_PRO = "adFrequencyPro";

    /**
     * Process-wide instance; clear() resets it to null, so the next getInstance call rebuilds it
     * and writes the defaults again.
     */
    private static AdSettings adSettings = null;
    private SharedPreferences sp;
    private Context context;
    /**
     * The getters return these fields only as fallbacks: for int keys when the key is absent or
     * stored as -1, and for string keys when the key is absent.
     */
    private int workoutViewCount;
    private int adDisplayCount;
    private String adCampaign;
    private String adCampaignStartDate;
    private String checkBackDate;
    private int adFrequencyFree;
    private int adFrequencyUpgraded;
    private int adFrequencyPro;

    private AdSettings(Context context){
        // Preferences are opened from the caller's context, but only the application context is
        // kept in the field, so a passed Activity is not held by the instance.
        sp = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();

        // A missing campaign marks a fresh or cleared store, so defaults are written only then and
        // never replace values the server has already saved.
        if(getAdCampaign() == null)
            setDefaults();
    }

    /**
     * Lazily creates the single instance; any context passed on later calls is ignored.
     */
    public static AdSettings getInstance(Context context){
        if(adSettings == null){
            adSettings = new AdSettings(context);
        }
        return adSettings;
    }

    /**
     * Does nothing without an account id. Otherwise it parses the stored check-back date and
     * starts a SyncManager run only when DateUtil.timeIntervalSinceDate(now, checkBackDate) is
     * negative. A missing or unparsable date skips the sync.
     */
    public void checkAdSettingsForAutoSync(){
        ElvalioAccount account = ElvalioAccount.getInstance(context);
        if(account.getAccountId() == null){
            return;
        }

        Date checkBackDate = null;
        String checkBackDateString = getCheckBackDate();
        if(checkBackDateString!=null)
            checkBackDate = DateUtil.dateFromString(checkBackDateString, "yyyy-MM-dd'T'HH:mm:ss");

        if(checkBackDate != null && DateUtil.timeIntervalSinceDate(new Date(), checkBackDate) < 0){
            SyncManager syncManager = new SyncManager(context);
            syncManager.configure(3);
            syncManager.beginSyncing(null);
        }
    }

    /**
     * Acts only while the shared instance is set: it removes every key in the file with a
     * synchronous commit and then drops the instance.
     */
    public void clear(){
        if(adSettings != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            adSettings = null;
        }
    }

    /**
     * Seeds campaign NONE and today's date for both the start and check-back dates. Frequencies
     * are 1 for free, 3 for partially upgraded and 0 for fully upgraded accounts. By
     * shouldDisplayAd's rule, free accounts see an ad on each counted view, upgraded ones on every
     * third, and pro accounts see none.
     */
    private void setDefaults() {
        DebugLog.i(TAG, "Setting AdSettings Defaults");

        setAdCampaign("NONE");

        setAdCampaignStartDate(DateUtil.formatDate(new Date()));
        setCheckBackDate(DateUtil.formatDate(new Date()));

        setAdFrequencyFree(1);
        setAdFrequencyUpgraded(3);
        setAdFrequencyPro(0);
    }

    /**
     * Both decides and records, so call it once per workout view. Testing mode always returns true
     * without touching the counters. Otherwise the view counter is bumped only when the frequency
     * for the account's level is nonzero, and an ad is due when the new count is a multiple of
     * that frequency. Example: with frequency 3 and a stored count of 5, the count becomes 6, 6 %
     * 3 == 0, so the display count rises and the method returns true; from 6 it becomes 7 and
     * returns false.
     */
    public boolean shouldDisplayAd(){
        boolean displayAd = false;

        int workoutViewCount = getWorkoutViewCount();
        int adFrequency = 0;
        int adDisplayCount = getAdDisplayCount();

        if(DeviceConfig.getInstance(context).isTestingMode()){
            displayAd = true;
        }
        else {
            // Pick the ad frequency for the account's upgrade level
            if (ElvalioAppPrivileges.isAccountFullyUpgraded(context)) {
                adFrequency = getAdFrequencyPro();
            } else if (ElvalioAppPrivileges.isAccountPartiallyUpgraded(context)) {
                adFrequency = getAdFrequencyUpgraded();
            } else {
                adFrequency = getAdFrequencyFree();
            }

            // If ad Frequency is 0, it means no ads ever at this level
            if (adFrequency != 0) {
                // The new count is saved before the modulo test, so views are tallied even when no
                // ad follows.
                workoutViewCount += 1;
                setWorkoutViewCount(workoutViewCount);

                // Determine if an ad should be shown
                if (workoutViewCount % adFrequency == 0) {
                    adDisplayCount += 1;
                    setAdDisplayCount(adDisplayCount);
                    displayAd = true;
                }
            }
        }
        return displayAd;
    }

    //WorkoutViewCount
    public int getWorkoutViewCount(){
        // Each int getter reads preferences twice. A stored -1 is treated like an absent key and
        // yields the field fallback instead.
        return (getIntValueForKey(AD_WORKOUT_VIEWCOUNT) == -1 ? workoutViewCount : getIntValueForKey(AD_WORKOUT_VIEWCOUNT));
    }
    public void setWorkoutViewCount(int workoutViewCount){
        setIntValueForKey(AD_WORKOUT_VIEWCOUNT, workoutViewCount);
    }

    //Ad Display Count
    public int getAdDisplayCount() {
        return (getIntValueForKey(AD_DISPLAYCOUNT) == -1 ? adDisplayCount : getIntValueForKey(AD_DISPLAYCOUNT));
    }
    public void setAdDisplayCount(int adDisplayCount) {
        setIntValueForKey(AD_DISPLAYCOUNT, adDisplayCount);
    }

    //Ad Campaign
    public String getAdCampaign() {
        // String getters fall back to the field only when the key is absent, since null is their
        // only sentinel.
        return (getStringValueForKey(AD_CAMPAIGN) == null ? adCampaign : getStringValueForKey(AD_CAMPAIGN));
    }
    public void setAdCampaign(String adCampaign) {
        setStringValueForKey(AD_CAMPAIGN, adCampaign);
    }

    //Ad Campaign Start Date
    public String getAdCampaignStartDate() {
        return (getStringValueForKey(AD_CAMPAIGN_STARTDATE) == null ? adCampaignStartDate : getStringValueForKey(AD_CAMPAIGN_STARTDATE));
    }
    public void setAdCampaignStartDate(String adCampaignStartDate) {
        setStringValueForKey(AD_CAMPAIGN_STARTDATE, adCampaignStartDate);
    }

    //Check Back Date
    public String getCheckBackDate() {
        return (getStringValueForKey(AD_CAMPAIGN_CHECKBACKDATE) == null ? checkBackDate : getStringValueForKey(AD_CAMPAIGN_CHECKBACKDATE));
    }
    public void setCheckBackDate(String checkBackDate) {
        setStringValueForKey(AD_CAMPAIGN_CHECKBACKDATE, checkBackDate);
    }

    //Ad Frequency Free
    public int getAdFrequencyFree() {
        return (getIntValueForKey(AD_FREQUENCY_FREE) == -1 ? adFrequencyFree : getIntValueForKey(AD_FREQUENCY_FREE));
    }
    public void setAdFrequencyFree(int adFrequencyFree) {
        setIntValueForKey(AD_FREQUENCY_FREE, adFrequencyFree);
    }

    //Ad Frequency Upgraded
    public int getAdFrequencyUpgraded() {
        return (getIntValueForKey(AD_FREQUENCY_UPGRADED) == -1 ? adFrequencyUpgraded : getIntValueForKey(AD_FREQUENCY_UPGRADED));
    }
    public void setAdFrequencyUpgraded(int adFrequencyUpgraded) {
        setIntValueForKey(AD_FREQUENCY_UPGRADED, adFrequencyUpgraded);
    }

    //Ad Frequency Pro
    public int getAdFrequencyPro() {
        return (getIntValueForKey(AD_FREQUENCY_PRO) == -1 ? adFrequencyPro : getIntValueForKey(AD_FREQUENCY_PRO));
    }
    public void setAdFrequencyPro(int adFrequencyPro) {
        setIntValueForKey(AD_FREQUENCY_PRO, adFrequencyPro);
    }

    /**
     * Built from the getters, so it shows the persisted values; AdSettingsSync logs it in testing
     * mode.
     */
    @Override
    public String toString(){
        String adSettings = "";
        adSettings += "workoutViewCount: " + getWorkoutViewCount();
        adSettings += "\nadDisplayCount: " + getAdDisplayCount();
        adSettings += "\nadFrequencyFree: " + getAdFrequencyFree();
        adSettings += "\nadFrequencyUpgraded: " + getAdFrequencyUpgraded();
        adSettings += "\nadFrequencyPro: " + getAdFrequencyPro();
        adSettings += "\nadCampaign: " + getAdCampaign();
        adSettings += "\nadCampaignStartDate: " + getAdCampaignStartDate();
        adSettings += "\ncheckBackDate: " + getCheckBackDate();

        return adSettings;
    }

    /**
     * -1 is the absence sentinel for every int key, so a genuinely stored -1 cannot be told apart
     * from a missing value.
     */
    private int getIntValueForKey(String key){
        return sp.getInt(key, -1);
    }

    /**
     * commit() writes synchronously on the calling thread, so each setter blocks until its single
     * key is saved, and shouldDisplayAd may commit twice in one call.
     */
    private void setIntValueForKey(String key, int value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private String getStringValueForKey(String key){
        return sp.getString(key, null);
    }

    private void setStringValueForKey(String key, String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
