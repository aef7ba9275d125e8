/*
 * Application subclass that publishes itself through get() when the process starts. It then sets
 * up the Facebook SDK, analytics, account and workout-type singletons. It reloads workout
 * definitions once, recording the reload in a preference flag.
 */
package com.elvalio.app.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

public class ElvalioApplication extends Application
{
	private static final String TAG = "ElvalioApplication";
	private static ElvalioApplication instance;

	public static ElvalioApplication get()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// get() returns null until this line runs; WeblockerRequest's constructor depends on it.
		instance = this;

		// Facebook - initialize SDK
		FacebookSdk.sdkInitialize(getApplicationContext());

		AppEventsLogger.activateApp(this);

		AppAnalyticsManager.getInstance(); // CREATE SHARED AnalyticsManager
		ElvalioAccount.getInstance(this);

		// Create definitions.
		WorkoutTypeDefManager.getInstance();

		// Reload activity definitions once
		String key = "3_67_activity_definitions_already_reloaded";
		boolean alreadyReloaded = PrefUtil.getBoolean(this, key);
		// The flag is written only after reloadDefinitions returns, so if that call throws, the
		// reload is tried again on the next launch.
		if (! alreadyReloaded)
		{
			WorkoutTypeDefManager.getInstance().reloadDefinitions();
			PrefUtil.putBoolean(this, key, true);
		}

	}
}
