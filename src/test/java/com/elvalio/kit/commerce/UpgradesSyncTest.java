/*
 * Runs the upgrades sync against a local stub server and checks which products and privileges it
 * leaves on the device. Before each test, setUp clears the cached singletons, starts a new server,
 * creates an account and opens its session. In each test, serverHolds adds subscription records to
 * that account and syncUpgrades runs the sync while recording each reported step. The assertions
 * then read StoreProducts and ElvalioAppPrivileges, and in one case the server's list and calls.
 */
package com.elvalio.kit.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncStatusObject;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Upgrades sync (subscription/list, grant_subscription_access) and the products it leaves on the device. */
@RunWith(RobolectricTestRunner.class)
public class UpgradesSyncTest
{
	/**
	 * Milliseconds in a day; the first factor is a long, so the product uses long arithmetic.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private Application app;
	private StubServer server;
	private StubServer.Account account;
	/**
	 * Sync step numbers in the order onSyncStatus reports them. The last test compares them with
	 * the get and send step constants.
	 */
	private final List<Integer> stepsReported = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception
	{
		// These classes are passed to NewProcess.forget before any getInstance call below, so
		// config, account, profile and products set by an earlier test in the same JVM are not
		// read here.
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class, Profile.class, StoreProducts.class);
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		account = server.createAccount("ann", "secret77", "ann@example.com");
		// The device id is set to the session the server opened, so the sync runs as this account.
		ElvalioAccount.getInstance(app).setDeviceId(server.openSession(account));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * The purchase date is now minus boughtMillisAgo in the server's format, and the duration in
	 * days is sent as a string. When method is null, putOpt leaves the key out.
	 */
	private void serverHolds(String moduleId, int days, long boughtMillisAgo, JSONObject method) throws Exception
	{
		account.list("subscriptions").put(new JSONObject()
				.put("purchaseDate", StubServer.format(new Date(System.currentTimeMillis() - boughtMillisAgo)))
				.put("duration", String.valueOf(days))
				.put("module", new JSONObject().put("moduleId", moduleId))
				.putOpt("method", method));
	}

	/**
	 * The tests assert right after this returns, so they rely on beginSyncing having finished by
	 * then. Only onSyncStatus records anything; the other callbacks are ignored.
	 */
	private void syncUpgrades()
	{
		SyncManager syncManager = new SyncManager(app);
		syncManager.configure(SyncManager.UPGRADES_SYNC);
		syncManager.beginSyncing(new SyncManager.SyncStepListener()
		{
			public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject data) {}
			public void syncStepFailed(SyncManager.SyncStep syncStep, String errorMessage) {}
			public void syncCompleted(boolean sessionExpired) {}
			public void onSyncStatus(SyncStatusObject status)
			{
				stepsReported.add(status.getSyncStep());
			}
		});
	}

	@Test
	public void aYearBoughtTenDaysAgoStillGrantsAndAMonthBoughtLongerAgoHasExpired() throws Exception
	{
		// A 365-day subscription bought 10.5 days ago leaves 354.5 days, and the test expects 354.
		serverHolds("PRIVILEGE_ID_SENSORSENABLED", 365, 10 * DAY + DAY / 2, null);
		// This 30-day subscription was bought 31 days ago, so it has run out. Privilege 10001
		// should then not count as purchased.
		serverHolds("PRIVILEGE_ID_CARDIOASSESSMENTS", 30, 31 * DAY, null);

		syncUpgrades();

		assertTrue(ElvalioAppPrivileges.isSensorsEnabled(app));
		StoreProduct sensors = StoreProducts.getInstance(app).getProductForPrivilegeId(10002);
		assertEquals(354, sensors.calcDaysRemaining());
		// A second call must give the same count as the first.
		assertEquals(354, sensors.calcDaysRemaining());
		assertFalse(StoreProducts.getInstance(app).getProductForPrivilegeId(10001).hasPurchased());
	}

	@Test
	public void theServersAddMethodIsKeptOnTheDevice() throws Exception
	{
		serverHolds("PRIVILEGE_ID_PRO", -1, DAY, new JSONObject().put("methodId", "PRIVILEGE_ADDMETHOD_GRANDFATHERED"));

		syncUpgrades();

		assertEquals("PRIVILEGE_ADDMETHOD_GRANDFATHERED",
				StoreProducts.getInstance(app).getProductForPrivilegeId(10004).getServerNameForPrivilegeAddMethodId());
	}

	@Test
	public void aPurchaseTheServerLacksIsSentInAStepReportedAsTheSendStep() throws Exception
	{
		// Only the device holds this purchase; the server's list is empty.
		StoreProducts.getInstance(app).addProduct(10002, true, 1);

		syncUpgrades();

		assertTrue(server.calls().contains("subscription/grant_subscription_access"));
		assertEquals(1, account.list("subscriptions").length());
		// The get step must be reported first, then the send step, and nothing else.
		assertEquals("[" + SyncManager.SYNC_STEP_GET_SUBSCRIPTION_LIST + ", " + SyncManager.SYNC_STEP_SEND_SUBSCRIPTION_LIST + "]",
				stepsReported.toString());
	}
}
