/*
 * Runs an account-only sync against a StubServer and checks that a weight edited on the phone
 * since the last sync ends up both on the server and in the local profile. The server starts at
 * 176 and the phone changes the weight to 198, so applying the server's copy first would bring
 * back 176.
 */
package com.elvalio.kit.weblocker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account-only sync (Sync log's profile retry): local profile edits go up before the server's copy comes down. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRetrySyncTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class, Profile.class);
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		// Stops the stub server after each test.
		server.stop();
	}

	@Test
	public void aProfileEditMadeSinceTheLastSyncReachesTheServerAndStays() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Points the app's API at the stub server before any request is made.
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		StubServer.Account account = server.createAccount("bo", "secret77", "bo@example.com");
		account.profile.put("weight", "176");
		ElvalioAccount elvalioAccount = ElvalioAccount.getInstance(app);
		elvalioAccount.setDeviceId(server.openSession(account));
		// Sets a last-sync date well before the edit below.
		elvalioAccount.setLastSyncDateForAccount("2020-01-01T00:00:00");
		Profile profile = Profile.getInstance(app);
		// The weight change is made inside the tracking bracket, so it is recorded as an edit to
		// send up.
		profile.beginTrackingProfileDataChanges();
		profile.setWeight("198");
		profile.endTrackingProfileDataChanges();

		SyncManager syncManager = new SyncManager(app);
		syncManager.configure(SyncManager.ACCOUNT_SYNC);
		// Every callback is ignored. The assertions directly after this call expect the sync to be
		// finished by the time beginSyncing returns.
		syncManager.beginSyncing(new SyncManager.SyncStepListener()
		{
			public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject data) {}
			public void syncStepFailed(SyncManager.SyncStep syncStep, String errorMessage) {}
			public void syncCompleted(boolean sessionExpired) {}
			public void onSyncStatus(SyncStatusObject status) {}
		});

		assertEquals("198", account.profile.getString("weight"));
		// The profile, fetched again, still holds 198, so the download did not overwrite the edit.
		assertEquals("198", Profile.getInstance(app).getWeight());
	}
}
