package com.elvalio.app.activity;

import android.app.Application;

import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncStatusObject;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the viewer and Results tests: a fresh app signed in to the stand-in server and the
 * workout sync the Sync button runs.
 */
public final class WorkoutServerFixture
{
	/**
	 * There are no instances; the class has static helpers only.
	 */
	private WorkoutServerFixture()
	{
	}

	/** A new process whose user is signed in to the server (as login leaves it). */
	public static StubServer.Account signIn(StubServer server) throws Exception
	{
		// These singletons are forgotten so that each one is built afresh on next use, as in a new
		// process, and no account or data carries over from an earlier test.
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class, Profile.class, WorkoutHistory.class, ActivityBestsList.class,
				ActivitySummaryList.class, AdSettings.class, TargetHeartZoneSetList.class);
		Application app = RuntimeEnvironment.getApplication();
		// The app is pointed at the server's API before any account is stored on the device.
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		StubServer.Account account = server.createAccount("rider", "secret77", "rider@example.com");
		// The session the server opens for the account is stored as the device id, the same state
		// login leaves.
		ElvalioAccount.getInstance(app).setDeviceId(server.openSession(account));
		ElvalioAccount.getInstance(app).setAccountId(account.id);
		return account;
	}

	/** Sends the workouts recorded on the device and takes the server's listing (MyDataSync's workout part). */
	public static void syncWorkouts()
	{
		SyncManager syncManager = new SyncManager(RuntimeEnvironment.getApplication());
		// Only the workouts part of the sync is configured.
		syncManager.configure(SyncManager.WORKOUTS_SYNC);
		// Every callback is ignored, so a failed step shows only in what the caller checks
		// afterwards.
		syncManager.beginSyncing(new SyncManager.SyncStepListener()
		{
			public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject data) {}
			public void syncStepFailed(SyncManager.SyncStep syncStep, String errorMessage) {}
			public void syncCompleted(boolean sessionExpired) {}
			public void onSyncStatus(SyncStatusObject status) {}
		});
	}
}
