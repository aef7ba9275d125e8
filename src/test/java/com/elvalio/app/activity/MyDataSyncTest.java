/*
 * Runs a full sync against a stub server and checks that it works both ways. A new profile name
 * and a new zone set made on the phone go up. A pro subscription and a workout held on the server
 * come down, which turns pro on and puts the workout in the cloud history. The server is started
 * before the test and stopped after it, and `signIn` binds the app to the server account. The
 * final check fixes the order of the calls.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.AccountTestSupport.signIn;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDataSyncTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = AccountTestSupport.start(app);
	}

	@After
	public void tearDown() throws Exception
	{
		AccountTestSupport.stop(app, server);
	}

	@Test
	public void fullSyncSendsLocalChangesAndBringsDownTheServersData() throws Exception
	{
		StubServer.Account nia = server.createAccount("nia@example.com", "secret77", "nia@example.com");
		server.grantSubscription("nia@example.com", "PRIVILEGE_ID_PRO", -1);
		// The workout is put on the server before sign-in so the sync has something to bring down.
		// The id 7001 is the one looked up afterwards.
		nia.list("workouts").put(new JSONObject("{\"id\":\"7001\",\"date\":\"2026-01-05T07:30:00\","
				+ "\"summary\":{\"calories\":\"250\",\"elapsedSeconds\":\"1800\",\"ecomodule\":\"2\"},\"description\":{}}"));
		signIn(app, server, nia);
		// Tracking is switched on before the name is set, so that the name change is among the
		// tracked changes the sync sends.
		Profile.getInstance(app).beginTrackingProfileDataChanges();
		Profile.getInstance(app).setName("Nia Ross");
		TargetHeartZoneSet zones = TargetHeartZoneSetList.createHeartZoneSetFromMaxHR(app, 190, 60, "Mine");
		TargetHeartZoneSetList.getInstance(app).addZoneSet(zones);
		// Pro is still off here, so a true result after the sync can only come from the server's
		// subscription.
		assertFalse(ElvalioAppPrivileges.isProEnabled(app));

		final MyDataSync sync = Robolectric.buildActivity(MyDataSync.class).setup().get();
		// The sync activity finishes itself when it is done, so the test polls for that with a
		// limit of 15.
		waitUntil("the sync to finish", 15, sync::isFinishing);

		assertEquals(MyDataSync.RESULT_SYNC_COMPLETE, shadowOf(sync).getResultCode());
		assertEquals("Nia Ross", nia.profile.getString("name"));
		assertEquals("Mine", nia.list("zoneSets").getJSONObject(0).getString("name"));
		assertTrue(ElvalioAppPrivileges.isProEnabled(app));
		assertNotNull(WorkoutHistory.getInstance(app).getCloudWorkoutById("7001"));
		assertNotNull(ElvalioAccount.getInstance(app).getLastFullSyncDate());
		// The fetch must come right after the update. `indexOf` returns -1 for a missing call, so
		// if the update were missing, the fetch would have to be at index 0.
		assertEquals(server.calls().indexOf("account/update") + 1, server.calls().indexOf("account/get_account"));
	}
}
