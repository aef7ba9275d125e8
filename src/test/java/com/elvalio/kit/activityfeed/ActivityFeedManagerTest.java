/*
 * Seeds a StubServer account with two workout records, runs the activity-feed sync operation
 * through the sync queue, and checks the feed that is kept afterwards. The record with _action 'A'
 * must become the one Workout item, holding its id, title, GPS distance, type and share id. The
 * record with _action 'D' must yield no item. ActivityFeedManager's singleton is forgotten after
 * the drain, so the query is made by a new instance.
 */
package com.elvalio.kit.activityfeed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.weblocker.SyncQueueDriver;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedManagerTest
{
	private StubServer server;

	@After
	public void stopServer()
	{
		// server stays null when the test fails before the stub server has started.
		if (server != null)
			server.stop();
	}

	@Test
	public void theFeedOfTheAccountsWorkoutsIsSyncedAndKept() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Forgotten before use, so config, account, queue and feed are made new against this
		// test's Application and server.
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class, SyncQueue.class, ActivityFeedManager.class);
		server = StubServer.start();
		// Points the API at the stub server before any request is queued.
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		StubServer.Account account = server.createAccount("feeder", "secret12", "feeder@example.com");
		// The session the stub server opens for the account is stored as the account's device id.
		ElvalioAccount.getInstance(app).setDeviceId(server.openSession(account));
		// two workouts as workout/upload keeps them, the second one deleted later
		account.list("workouts").put(new JSONObject("{id:'5001', tempId:'TID1', date:'2026-03-01T07:00:00', shareId:'w5001', _action:'A',"
				+ " summary:{ecomodule:'128', elapsedSeconds:'1800', calories:'310', primarySourceSpeedDistance:'gps', gps_distance:'3.1'},"
				+ " description:{title:'Morning run', mood:'3'}}"));
		account.list("workouts").put(new JSONObject("{id:'5002', tempId:'TID2', date:'2026-03-02T07:00:00', _action:'D', summary:{ecomodule:'2'}}"));

		// Adding only queues the operation; the test relies on drain to carry it out before the
		// feed is read.
		SyncQueue.add(new ActivityFeedSyncOperation(), app);
		SyncQueueDriver.drain(app);

		NewProcess.forget(ActivityFeedManager.class);
		List<ActivityFeedItem> feed = ActivityFeedManager.getInstance(app).queryAllFeedItems();
		assertEquals(1, feed.size());
		ActivityFeedItem run = feed.get(0);
		assertEquals(ActivityFeedItem.ActivityFeedItemType.Workout, run.getActivityFeedItemType());
		assertEquals("5001", run.valueForKey("workoutID"));
		assertEquals("Morning run", run.valueForKey("workoutTitle"));
		// The distance comes through as the same text given in gps_distance.
		assertEquals("3.1", run.valueForKey("workoutDistanceMiles"));
		assertEquals("128", run.valueForKey("workoutType"));
		assertEquals("w5001", run.valueForKey("workoutShareId"));
	}
}
