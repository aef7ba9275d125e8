package com.elvalio.kit.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.JSONSync;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A class that masks the implementation of getting account information from Shared Preferences
 *
 * Even though this is a java object, I still want to personify the concept that it is a user's
 * account information, therefore, only 1 should exist throughout the program.  This object will
 * use a static instance to only ever have 1 instance of the same user's account information.
 */
public class ElvalioAccount implements JSONSync {
    private static final String TAG = "ElvalioAccount";

    // Preference file Key
    public static final String ACCOUNT_PREFS = "digifit_account_file";

    // Preference Keys
    private static final String ACCOUNT_DEVICEID = "acctdeviceid";
    private static final String ACCOUNT_INSTALL_VERSION = "acctInstallVersion";
    private static final String ACCOUNT_ID = "acctid";
    private static final String ACCOUNT_GROUPPATH = "acctgrouppath";
    private static final String ACCOUNT_LOGIN = "acctlogin";
    private static final String ACCOUNT_USERNAME = "acctusername";
    private static final String ACCOUNT_STATUS = "acctstatus";
    private static final String ACCOUNT_EMAIL = "acctemail";
    private static final String REGISTRATION_CONFIRMED = "regconfirm";
    private static final String ACCOUNT_INFO_LAST_SYNC_DATE = "accountinfolastsyncdate";
    private static final String ACCOUNT_LAST_SYNC_DATE_FOR_ZONES = "lastsyncdatezones";
    private static final String ACCOUNT_WORKOUT_LAST_SYNC_DATE = "lastsyncdateworkout";
    private static final String ACCOUNT_LAST_FULL_SYNC_DATE = "lastsyncdateforfullsync";

    // Weblocker API subpaths
    public static final String ACCOUNT_GET = "account/get_account";
    public static final String ACCOUNT_UPDATE = "account/update";

    // Singleton instance
    private static ElvalioAccount account = null;
    private SharedPreferences sp;
    private Context context;

    /**
     * Factory method that checks if an instance of the account exists yet, else create it
     *
     * This is a singleton class, and is the ONLY way that the program can get access to
     * the class and information.
     */
    public static ElvalioAccount getInstance(Context context) {
        // Not synchronized; two threads reaching this at once may each build an instance.
        if (null == account) {
            account = new ElvalioAccount(context);
        }
        return account;
    }

    // private constructor
    private ElvalioAccount(Context context) {
        DebugLog.i(TAG, "Initializing user's account");
        // Preferences are read through the caller's context, while the application context is kept
        // so the singleton does not hold an Activity.
        this.sp = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();
    }

    /**
     * This method will clear out all of the account's information from the phone, essentially
     * logging out of the account and starting a brand new one.
     */
    public void clear() {
        // Only clears when a singleton exists; after this the next getInstance call builds a fresh
        // object, but this instance still holds its preferences and context.
        if (account != null) {
            account = null;
            // Clearing removes every key in ACCOUNT_PREFS, including the device id, so
            // hasRegistered returns false afterwards; the uniqueTimestamp kept through PrefUtil is
            // not touched.
            SharedPreferences.Editor spe = this.sp.edit();
            spe.clear();
            spe.commit();
        }
    }

    public String getUniqueTimestamp() {
        long timestamp;

        // The first call stores the current time and every later call returns that same value, so
        // it stays fixed until that PrefUtil entry is removed. A stored value of exactly -1 is
        // treated as absent.
        if (PrefUtil.getLong(context, "uniqueTimestamp") != -1L) {
            timestamp = PrefUtil.getLong(context, "uniqueTimestamp");
        } else {
            timestamp = System.currentTimeMillis();
            PrefUtil.putLong(context, "uniqueTimestamp", timestamp);
        }

        return "" + timestamp;
    }

    public String getInstallVersion() {
        return getStringValueForKey(ACCOUNT_INSTALL_VERSION);
    }

    public void setInstallVersion(String version) {
        setStringValueForKey(ACCOUNT_INSTALL_VERSION, version);
    }

    public float getInstallVersionFloat() {
        String version = getInstallVersion();
        // No stored version gives 0; a stored value that is not a number gives 20 instead.
        float verfloat = 0;
        if (version != null) {
            try {
                verfloat = Float.parseFloat(version);
            }
            catch (NumberFormatException nfe) {
                DebugLog.e(TAG, "NumberFormatException: " + nfe);
                verfloat = 20;
            }
        }
        return verfloat;
    }

    public String getDeviceId() {
        return getStringValueForKey(ACCOUNT_DEVICEID);
    }

    public void setDeviceId(String deviceId) {
        setStringValueForKey(ACCOUNT_DEVICEID, deviceId);
    }

    public String getGroupPath() {
        return getStringValueForKey(ACCOUNT_GROUPPATH);
    }

    public void setGroupPath(String groupPath) {
        setStringValueForKey(ACCOUNT_GROUPPATH, groupPath);
    }

    public boolean hasRegistered() {
        String deviceId = getDeviceId();
        // Registration is judged only by a stored device id, not by the confirmed flag.
        if (deviceId != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRegistrationConfirmed() {
        return getBoolValueForKey(REGISTRATION_CONFIRMED);
    }

    public void setRegistrationConfirmed() {
        setBoolValueForKey(REGISTRATION_CONFIRMED, true);
    }

    public String getLogin() {
        return getStringValueForKey(ACCOUNT_LOGIN);
    }

    public void setLogin(String login) {
        setStringValueForKey(ACCOUNT_LOGIN, login);
    }

    public String getUsername() {
        return getStringValueForKey(ACCOUNT_USERNAME);
    }

    public void setUsername(String username) {
        setStringValueForKey(ACCOUNT_USERNAME, username);
    }

    public String getStatus() {
        return getStringValueForKey(ACCOUNT_STATUS);
    }

    public void setStatus(String status) {
        setStringValueForKey(ACCOUNT_STATUS, status);
    }

    public String getEmail() {
        return getStringValueForKey(ACCOUNT_EMAIL);
    }

    public void setEmail(String email) {
        DebugLog.i(TAG, "setEmail: " + email);
        setStringValueForKey(ACCOUNT_EMAIL, email);
    }

    public String getAccountId() {
        return getStringValueForKey(ACCOUNT_ID);
    }

    public void setAccountId(String acctId) {
        DebugLog.i(TAG, "account id: " + acctId);
        setStringValueForKey(ACCOUNT_ID, acctId);
    }

    public String getLastSyncDateForAccount() {
        String lastSyncDateForAccount = getStringValueForKey(ACCOUNT_INFO_LAST_SYNC_DATE);
        if (lastSyncDateForAccount == null) {
            // Missing value falls back to the epoch string, so the null branch in
            // getNextDateForAccountSync can never be taken and the first request asks for one
            // second past the epoch.
            lastSyncDateForAccount = "1970-01-01T00:00:00";
        }
        return lastSyncDateForAccount;
    }

    public void setLastSyncDateForAccount(String lastSyncDate) {
        setStringValueForKey(ACCOUNT_INFO_LAST_SYNC_DATE, lastSyncDate);
    }

    public String getNextDateForAccountSync() {
        String hasNoSyncHappenedYet = getLastSyncDateForAccount();
        String nextSyncDate;
        if (hasNoSyncHappenedYet == null) {
            nextSyncDate = "1970-01-01T00:00:00";
        } else {
            // the next sync date for account is one second after the last value retrieved
            DebugLog.i(TAG, "getNextDateForAccountSync() before dateutil: " + hasNoSyncHappenedYet);
            // Worked example: a last sync of "2014-03-05T10:00:00" yields "2014-03-05T10:00:01",
            // so the server is asked only for changes after the value already held.
            nextSyncDate = DateUtil.formatDateUTC(DateUtil.addTimeInterval(DateUtil.dateFromUTCDateTimeString(hasNoSyncHappenedYet), 1000));
            DebugLog.i(TAG, "getNextDateForAccountSync() after dateutil: " + nextSyncDate);
        }

        return nextSyncDate;
    }

    public String getNextDateForUpgradesSync() {
        // Upgrades reuse the zones sync date rather than having a key of their own.
        String hasNoSyncHappenedYet = getLastSyncDateForZones();
        String nextSyncDate;
        if (hasNoSyncHappenedYet == null) {
            nextSyncDate = "1970-01-01T00:00:00";
        } else {
            // the next sync date for upgrades is one second after the last zones sync date
            nextSyncDate = DateUtil.formatDateUTC(DateUtil.addTimeInterval(DateUtil.dateFromUTCDateTimeString(hasNoSyncHappenedYet), 1000));
        }

        return nextSyncDate;
    }

    public String getLastSyncDateForWorkout() {
        return getStringValueForKey(ACCOUNT_WORKOUT_LAST_SYNC_DATE);
    }

    public void setLastSyncDateForWorkout(String lastSyncDate) {
        setStringValueForKey(ACCOUNT_WORKOUT_LAST_SYNC_DATE, lastSyncDate);
    }

    public String getNextDateForWorkoutSync() {
        String hasNoSyncHappenedYet = getLastSyncDateForWorkout();
        String nextSyncDate;
        if (hasNoSyncHappenedYet == null) {
            nextSyncDate = "1970-01-01T00:00:00";
        } else {
            // the next sync date for workout is one second after the last value retrieved
            nextSyncDate = DateUtil.formatDateUTC(DateUtil.addTimeInterval(DateUtil.dateFromUTCDateTimeString(hasNoSyncHappenedYet), 1000));
        }

        return nextSyncDate;
    }

    public void resetLastSyncDateForWorkout() {
        // Storing the epoch string instead of removing the key makes the next workout request ask
        // for one second past the epoch.
        setLastSyncDateForWorkout("1970-01-01T00:00:00");
    }

    public String getLastSyncDateForZones() {
        return getStringValueForKey(ACCOUNT_LAST_SYNC_DATE_FOR_ZONES);
    }

    public void setLastSyncDateForZones(String lastSyncDate) {
        setStringValueForKey(ACCOUNT_LAST_SYNC_DATE_FOR_ZONES, lastSyncDate);
    }

    public String getNextDateForZonesSync() {
        String hasNoSyncHappenedYet = getLastSyncDateForZones();
        String nextSyncDate;
        if (hasNoSyncHappenedYet == null) {
            nextSyncDate = "1970-01-01T00:00:00";
        } else {
            // the next sync date for zones is one second after the last value retrieved
            nextSyncDate = DateUtil.formatDateUTC(DateUtil.addTimeInterval(DateUtil.dateFromUTCDateTimeString(hasNoSyncHappenedYet), 1000));
        }

        return nextSyncDate;
    }

    public void setLastFullSyncDate(String lastFullSyncDate) {
        setStringValueForKey(ACCOUNT_LAST_FULL_SYNC_DATE, lastFullSyncDate);
    }

    public String getLastFullSyncDate() {
        return getStringValueForKey(ACCOUNT_LAST_FULL_SYNC_DATE);
    }

    public boolean hasPerformedSyncYet() {
        String hasNoSyncHappenedYet = getStringValueForKey(ACCOUNT_LAST_FULL_SYNC_DATE);
        // Only the full sync key counts; account, zone or workout sync dates do not.
        if (hasNoSyncHappenedYet == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This method will return the String value stored in the shared preferences
     *
     * @param key      the key of the data to be retrieved
     * @return  the String value from Shared Preferences given the key
     */
    String getStringValueForKey(String key) {
        return this.sp.getString(key, null);
    }

    /**
     * This method will set the String value to be stored in the shared preferences
     *
     * @param key       the key to store this data
     * @param value     the value of the data
     */
    void setStringValueForKey(String key, String value) {
        SharedPreferences.Editor spe = this.sp.edit();
        spe.putString(key, value);
        // commit writes synchronously and reports the result, which is logged; a failed write is
        // not retried or reported to the caller.
        if (spe.commit()) {
            DebugLog.i(TAG, "putStringValueForKey: key = " + key + ": value = " + value + " was successful");
        } else {
            DebugLog.e(TAG, "SEVERE: putStringValueForKey: key = " + key + ": value = " + value + " was unsuccessful");
        }
    }

    /**
     * This method will return the boolean value stored in the shared preferences
     */
    boolean getBoolValueForKey(String key) {
        // A missing key reads as false.
        return this.sp.getBoolean(key, false);
    }

    /**
     * Method that will set the key with the given boolean value
     */
    void setBoolValueForKey(String key, boolean value) {
        SharedPreferences.Editor spe = this.sp.edit();
        spe.putBoolean(key, value);
        if (spe.commit()) {
            DebugLog.i(TAG, "putBoolValueForKey: key = " + key + ": value = " + value + " was successful");
        } else {
            DebugLog.e(TAG, "SEVERE: putBoolValueForKey: key = " + key + ": value = " + value + " was unsuccessful");
        }
    }

    /**
     * Method that will return the integer value of the given key
     */
    int getIntValueForKey(String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        return this.sp.getInt(key, -1);
    }

    /**
     * Method that will store the given int value with the given key
     */
    void setIntValueForKey(String key, int value) {
        SharedPreferences.Editor spe = this.sp.edit();
        spe.putInt(key, value);
        if (spe.commit()) {
            DebugLog.i(TAG, "putIntValueForKey: key = " + key + ": value = " + value + " was successful");
        } else {
            DebugLog.e(TAG, "SEVERE: putIntValueForKey: key = " + key + ": value = " + value + " was unsuccessful");
        }
    }

    /**
     * Method that will remove the given value stored with the given key.
     */
    void removeEntryForKey(String key) {
        SharedPreferences.Editor spe = this.sp.edit();
        spe.remove(key);
        if (spe.commit()) {
            DebugLog.i(TAG, "removeEntryForKey: key = " + key + " was successful");
        } else {
            DebugLog.e(TAG, "SEVERE: removeEntryForKey: key = " + key + " was unsuccessful");
        }
    }

    /*
    Methods for JSONSync implementation
     */

    @Override
    public String getSyncDesc() {
        return "Retrieving Account Information...";
    }

    @Override
    public Object jsonForSendRequest() {
        DebugLog.i(TAG, "jsonForSendRequest()");
        String lastSyncDateForAccount = getLastSyncDateForAccount();
        DebugLog.i(TAG, "Last Sync Date for Account = " + lastSyncDateForAccount);
        Date lastSyncDate = DateUtil.dateFromUTCDateTimeString(lastSyncDateForAccount);
        DebugLog.i(TAG, "Last Sync Date for Account after utility = " + lastSyncDate.toString());

        boolean hasProfileChanged =
            Profile.getInstance(context).hasProfileDataChangedSinceSyncDate(lastSyncDate);
        DebugLog.i(TAG, "Has profile changed: " + hasProfileChanged);

        // retrieve the profile's json table only when it changed since the last sync
        JSONObject profileJson = null;
        if (hasProfileChanged) {
            profileJson = Profile.getInstance(context).getProfileDataForSync();
        }

        // this is the header text to be sent with each request
        String jsonHeader =
            "{\"deviceId\":\"" + this.getDeviceId() + "\"," + "\"account\": {\"profile\":";


        // Returns null when the profile has not changed, so no send body is built; a changed
        // profile yields {"deviceId":"...","account": {"profile":{...}}}. The device id is
        // inserted unescaped and reads "null" before registration.
        return (profileJson == null) ?
                null
                : jsonHeader + profileJson.toString() + "}}";
    }

    @Override
    public Object jsonForGetRequest() {
        DebugLog.i(TAG, "jsonForGetRequest()");
        // the request asks for account information changed since the next sync date
        String dateFrom = getNextDateForAccountSync();

        String accountJSONObj = "{\"deviceId\":\"" + this.getDeviceId() + "\"," +
                "\"account\": {" +
                    "\"dateFrom\":\"" + dateFrom + "\"" +
                "}" +
            "}";
        return accountJSONObj;
    }

    @Override
    public void responseFromSend(JSONObject dictionaryResponse) {
        DebugLog.i(TAG, "responsefromSend()");

        if (dictionaryResponse.has("error")) {
            // handle 'error' response from send
            JSONObject errorJSONObj = JSONUtils.getJSONObject(dictionaryResponse, "error");
            String code = JSONUtils.getString(errorJSONObj, "code");
            String msg = JSONUtils.getString(errorJSONObj, "message");
            DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, msg));
        } else {
            // handle 'successful' response to 'send'
            String sSyncDate = JSONUtils.getString(dictionaryResponse, "syncDate");
            DebugLog.i(TAG, "SyncDate from server in utc string: " + sSyncDate);
            Date syncDate = DateUtil.dateFromUTCDateTimeString(sSyncDate);
            DebugLog.i(TAG, "SyncDate from server after dateutil: " + syncDate.toString());
            // The server's sync date is stored as given, and the profile change date is set to the
            // same moment so the next send skips an unchanged profile.
            setLastSyncDateForAccount(sSyncDate);
            Profile.getInstance(context).setProfileDataChangeDate(syncDate);
        }
    }

    @Override
    public void responseFromGet(JSONObject dictionaryResponse) {
        DebugLog.i(TAG, "responseFromGet(): " + JSONUtils.toString(dictionaryResponse, 3));

        if (dictionaryResponse.has("error")) {
            // handle 'error' response from get
            JSONObject errorJSONObj = JSONUtils.getJSONObject(dictionaryResponse, "error");
            String code = JSONUtils.getString(errorJSONObj, "code");
            String msg = JSONUtils.getString(errorJSONObj, "message");
            DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", code, msg));
        } else {
            // handle 'successful' response to 'get'
            DebugLog.i(TAG, "getAccountInfo() successful");
            JSONObject accountJSONObj = JSONUtils.getJSONObject(dictionaryResponse, "account");
            // A JSON object with at most one key is treated as carrying no account data; nothing
            // is stored and the sync date is not advanced in that case.
            if (accountJSONObj == null || accountJSONObj.length() <= 1) {
                // Nothing to parse from this data...
                return;
            }

            DebugLog.i(TAG, "account: " + JSONUtils.getString(accountJSONObj, "login"));

            // time standardization
            String sSyncDate = JSONUtils.getString(dictionaryResponse, "syncDate");
            DebugLog.i(TAG, "SyncDate from server in utc string: " + sSyncDate);
            Date syncDate = DateUtil.dateFromUTCDateTimeString(sSyncDate);
            DebugLog.i(TAG, "SyncDate from server after dateutil: " + syncDate.toString());

            // set registration information as confirmed
            String confirmed = JSONUtils.getString(accountJSONObj, "confirmed");
            // The confirmed flag is only ever set here, never cleared, whatever the server
            // reports.
            if (confirmed != null && confirmed.toUpperCase(Locale.US).equals("TRUE")) {
                this.setRegistrationConfirmed();
                DebugLog.i(TAG, "setting user's registration as confirmed.");
            }

            // update user's email address
            String email = JSONUtils.getString(accountJSONObj, "email");
            // Empty emails are ignored, so the stored address is kept.
            if (email != null && email.length()>0) {
                this.setEmail(email);
                DebugLog.i(TAG, "updating user's email.");
            }

            // update user's account Id
            String acctId = JSONUtils.getString(accountJSONObj, "id");
            if (acctId != null) {
                this.setAccountId(acctId);
                DebugLog.i(TAG, "updating user's account id");
            }

            // update last sync date to response's sync date from server
            DebugLog.i(TAG,"setting user account last sync date: " + sSyncDate);
            // Stored before the profile is applied, so the date advances even if the profile
            // update does not take effect.
            this.setLastSyncDateForAccount(sSyncDate);

            // update user's profile information
            JSONObject profileJSONObj = JSONUtils.getJSONObject(accountJSONObj, "profile");
            if (profileJSONObj != null && profileJSONObj.length()>0) {
                Profile.getInstance(context).updateProfileDataFromSync(profileJSONObj.toString());
                // Marking the profile changed at the sync date keeps data just received from being
                // sent straight back.
                Profile.getInstance(context).setProfileDataChangeDate(syncDate);
                DebugLog.i(TAG, "updating user's profile information.");
            }

            // fall back to the device's time zone when the profile carries none
            String timeZone = JSONUtils.getString(profileJSONObj, "timezone");
            if (timeZone == null) {
                // update user's current timezone
                Profile.getInstance(context).updateProfileWithCurrentTimeZone();
                DebugLog.i(TAG, "updating user's current time zone.");
            }
        }
    }

    @Override
    public String urlStringForSend() {
        // The stored application context is passed, not the one given to getInstance.
        Context context = this.context;
        return DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_UPDATE);
    }

    @Override
    public String urlStringForGet() {
        Context context = this.context;
        return DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_GET);
    }
}
