package com.elvalio.kit.app;

import android.app.Application;

import com.elvalio.kit.development.DebugLog;

/**
 * Page, event and custom-variable tracking. No analytics service is linked into this build, so
 * everything it is told is written to the debug log.
 */
public class AppAnalyticsManager
{
	private static final String TAG = "AppAnalyticsManager";

	private static AppAnalyticsManager instance = null;

	private AppAnalyticsManager()
	{
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AppAnalyticsManager getInstance()
	{
		if (instance == null)
			instance = new AppAnalyticsManager();
		return instance;
	}

	/**
	 * The application is not used; this returns the same instance as getInstance().
	 */
	public static AppAnalyticsManager getInstance(Application application)
	{
		return getInstance();
	}

	public void startTrackingActivity(String name)
	{
		DebugLog.d(TAG, "start activity: " + name);
	}

	public void finishTrackingActivity(String name)
	{
		DebugLog.d(TAG, "finish activity: " + name);
	}

	public void trackPageView(String page)
	{
		DebugLog.d(TAG, "page view: " + page);
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		DebugLog.d(TAG, String.format("event: %s / %s / %s / %d", category, action, label, value));
	}

	/**
	 * Sets a custom variable; slots are 1..5 and the name must be given. Returns false if it was
	 * not set.
	 */
	public boolean trackCustomVar(int slot, String name, String value, int scope)
	{
		// e.g. slot 0 or 6, or a null name, returns false and logs nothing.
		if (slot < 1 || slot > 5 || name == null)
			return false;
		DebugLog.d(TAG, String.format("custom var %d (scope %d): %s = %s", slot, scope, name, value));
		return true;
	}
}
