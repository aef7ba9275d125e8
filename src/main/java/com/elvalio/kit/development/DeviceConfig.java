/*
 * Keeps per-device settings in a private SharedPreferences file behind a lazily created singleton,
 * and builds service URLs from a stored host prefix. Getters read the preferences on each call and
 * setters commit synchronously, so the next read sees the new value. Several flags also depend on
 * an in-memory debug-build switch that is not persisted and must be set again after each creation,
 * including after clear. getInstance(Context) must run before the no-argument getInstance.
 */
package com.elvalio.kit.development;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class DeviceConfig {
	private final static String TAG = "DeviceConfig";
	
	public static final String WEBLOCKER_BASE_API_PREFIX = "activity-tracking";
	public static final String WEBLOCKER_DEV_API_PREFIX = "dev.activity-tracking";
	
	public static final String DEVICE_CONFIG_FILE = "device_config_file";
	public static final String BASE_API_URL_KEY = "base_api_url";
	public static final String DATA_MODE_KEY = "data_mode";
	public static final String DEBUG_LOGGING_KEY = "debug_logging";
	public static final String ENABLE_ALL_PRIVILEGES_KEY = "enable_all_privileges";
    public static final String AUTO_LOOP = "auto_loop";
    public static final String LIVE_TRACKING_ENABLED_KEY = "live_tracking_enabled";
    public static final String TESTING_MODE_KEY = "testing_mode";
    public static final String POLAR_WEARLINK_REFLECTION_CONNECT_CALL = "polar_wearlink_reflection_connect_call";
	/**
	 * Defaults to false, so until setDebugBuild(true) the privilege, testing and live-tracking
	 * getters return false and debug logging follows the stored preference.
	 */
	private boolean isDebugBuild;
	
	
	
	private static DeviceConfig instance =null;
	
	public static DeviceConfig getInstance(Context context) {
		if (instance==null) {
			DeviceConfig.instance = new DeviceConfig(context);
		}
		return instance;
	}

	public static DeviceConfig getInstance() {
		if (instance==null) 
			throw new RuntimeException("DeviceConfig instance does not exist. Be sure to call getInstance(Context) with a proper context first!");
		return instance;
	}

	
	private SharedPreferences sp;
	
	private DeviceConfig(Context context) {
		// Mode 0 is MODE_PRIVATE.
		sp= context.getSharedPreferences(DeviceConfig.DEVICE_CONFIG_FILE, 0);
	}
	
	public void setDebugBuild(boolean state)
	{
		isDebugBuild = state;
	}
	
	/**
	 * Wipes every stored key, base URL included, and drops the singleton so the next
	 * getInstance(Context) builds a new object. Callers still holding this object keep using the
	 * emptied preferences. Does nothing once the singleton is already dropped.
	 */
	public void clear() {
		if (instance!=null) {
			instance = null;
			SharedPreferences.Editor edit = this.sp.edit();
			edit.clear();
			edit.commit();
		}
	}
	
	
	public String getWeblockerAPI(String apiname) {
		String apiURLString = String.format("%s%s%s", getBaseAPIUrl(), "json/", apiname);
		DebugLog.i(TAG, "getWeblockerAPIString(): "+apiURLString);
		return apiURLString;
	}
	
	public String getInsecureWeblockerAPI(String apiname) {
		String apiURLString = String.format("%s%s%s", getInsecureBaseAPIUrl(), "json/", apiname);
		DebugLog.i(TAG, "getInsecureWeblockerAPIString(): "+apiURLString);
		return apiURLString;
	}
	
	public String getBaseAPIUrl() 
	{
		String subURL =  sp.getString(BASE_API_URL_KEY, WEBLOCKER_BASE_API_PREFIX);
		if (subURL==null)
			subURL = WEBLOCKER_BASE_API_PREFIX;
		return String.format("%s%s%s", "https://", subURL, ".example/rpc/");
	}

	public String getInsecureBaseAPIUrl() 
	{
		String subURL =  sp.getString(BASE_API_URL_KEY, WEBLOCKER_BASE_API_PREFIX);
		if (subURL==null)
			subURL = WEBLOCKER_BASE_API_PREFIX;
		return String.format("%s%s%s", "http://", subURL, ".example/rpc/");
	}
	
	public String getURLStringWithPath(String servletPath) {
		String subURL =  sp.getString(BASE_API_URL_KEY, WEBLOCKER_BASE_API_PREFIX);
		if (subURL==null)
			subURL = WEBLOCKER_BASE_API_PREFIX;

		String prefix = null;
		if (servletPath.startsWith("/"))
			prefix = String.format("%s%s%s", "https://", subURL, ".example");
		else
			prefix = String.format("%s%s%s", "https://", subURL, ".example/");
		return String.format("%s%s", prefix, servletPath);
	}
	public String getInsecureURLStringWithPath(String servletPath) {
		String subURL =  sp.getString(BASE_API_URL_KEY, WEBLOCKER_BASE_API_PREFIX);
		if (subURL==null)
			subURL = WEBLOCKER_BASE_API_PREFIX;

		// Always inserts a slash after the host, whatever servletPath starts with.
		String prefix = String.format("%s%s%s", "http://", subURL, ".example/");
		return String.format("%s%s", prefix, servletPath);
	}
	
	
	
	public boolean isBaseAPIUrl()
	{
		// True when the key is unset or holds the default prefix; after setDevAPIUrl or a custom
		// setBaseAPIUrl it is false.
		return sp.getString(DeviceConfig.BASE_API_URL_KEY, WEBLOCKER_BASE_API_PREFIX).equals(WEBLOCKER_BASE_API_PREFIX);
	}
	
	
	public void resetBaseAPIUrl() {
		SharedPreferences.Editor e = sp.edit();
		e.putString(DeviceConfig.BASE_API_URL_KEY, WEBLOCKER_BASE_API_PREFIX);
		e.commit();
	}
	
	public void setDevAPIUrl() {
		SharedPreferences.Editor e = sp.edit();
		e.putString(DeviceConfig.BASE_API_URL_KEY, WEBLOCKER_DEV_API_PREFIX);
		e.commit();
	}
	
	public void setBaseAPIUrl(String suburl) {
		SharedPreferences.Editor e = sp.edit();
		e.putString(DeviceConfig.BASE_API_URL_KEY, suburl);
		e.commit();
	}
	
	public boolean isEnableAllPrivileges() {
		// Release builds always get false whatever is stored; debug builds default to true when
		// the key is unset.
		if (!isDebugBuild)
			return false;		
		return sp.getBoolean(ENABLE_ALL_PRIVILEGES_KEY, true);
	}
	
	public boolean isTestingMode() {
		// Same gate as isEnableAllPrivileges, also defaulting to true.
		if (!isDebugBuild)
			return false;		
		return sp.getBoolean(TESTING_MODE_KEY, true);
	}
	
	public boolean isLiveTrackingEnabled() {
		// Same gate, but defaults to false when unset.
		if (!isDebugBuild)
			return false;		
		return sp.getBoolean(LIVE_TRACKING_ENABLED_KEY, false);
	}

	
	public boolean isSimulationMode() {
		return sp.getBoolean(DATA_MODE_KEY, false);
	}
	
	public void setSimulationMode(boolean mode) {
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(DATA_MODE_KEY, mode);
		e.commit();
	}	

	public boolean isAutoLoopMode() {
		return sp.getBoolean(AUTO_LOOP, true);
	}
	
	public void setAutoLoopMode(boolean mode) {
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(AUTO_LOOP, mode);
		e.commit();
	}	

	public boolean isDebugLoggingEnabled() {
		// The reverse gate: debug builds always log, while release builds follow the stored flag,
		// default false. DebugLog checks this before every file entry.
		if (isDebugBuild)
			return true;		
		return sp.getBoolean(DEBUG_LOGGING_KEY, false);
	}
	
	public void setDebugLoggingEnabled(boolean enabled) {
		// Logged before the new value is stored, so this message reaches the file only if logging
		// was already on.
		DebugLog.i(TAG, "setDebugLoggingEnabled(): "+enabled);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(DEBUG_LOGGING_KEY, enabled);
		e.commit();
	}	
    // Whether the Polar Wearlink connection should use the reflection-based connect call.
    public boolean usePolarWearlinkReflectionConnectCall() {
        return sp.getBoolean(POLAR_WEARLINK_REFLECTION_CONNECT_CALL, false);
    }

    public void setUsePolarWearlinkReflectionConnectCall(boolean enabled) {
        sp.edit().putBoolean(POLAR_WEARLINK_REFLECTION_CONNECT_CALL, enabled).commit();
    }
	static public String getDeviceInfo() {
		// Manufacturer and model joined by an underscore.
		return android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
	}
	static public String getAndroidVersion() {
		// Example: SDK level 28 gives "Android_28".
		return "Android_" + android.os.Build.VERSION.SDK_INT;
	}
	
}
