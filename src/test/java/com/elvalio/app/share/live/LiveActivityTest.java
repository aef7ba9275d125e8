/*
 * Drives one live-tracking session end to end against a local stub server under Robolectric. The
 * test signs in, turns on the debug and live-tracking settings, then starts, feeds and ends a
 * session obtained from LiveActivityFactory. Each step is followed by SyncQueueDriver.drain before
 * the server-side account is checked. The assertions cover the started id matching the stored
 * session, the snapshot count after each drain, the end marker, and that the factory hands out a
 * new session once the old one has ended.
 */
package com.elvalio.app.share.live;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.app.activity.WorkoutServerFixture;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.weblocker.SyncQueueDriver;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Live tracking as WorkoutActivity drives it (debug builds with the developer setting on): a session
 * starts with the workout, each snapshot goes up, and the session ends with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		NewProcess.forget(SyncQueue.class);
		// Releasing any session left from an earlier test makes getActiveSession below build a new
		// one for this account.
		LiveActivityFactory.releaseSession();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void aSessionStartsGetsTheSnapshotsAndEndsOnTheServer() throws Exception
	{
		StubServer.Account account = WorkoutServerFixture.signIn(server);
		Application app = RuntimeEnvironment.getApplication();
		DeviceConfig.getInstance(app).setDebugBuild(true);
		// Both settings are turned on before the session is created, and commit writes the
		// preference synchronously so it is visible at once.
		app.getSharedPreferences(DeviceConfig.DEVICE_CONFIG_FILE, 0).edit().putBoolean(DeviceConfig.LIVE_TRACKING_ENABLED_KEY, true).commit();
		final List<String> started = new ArrayList<String>();
		LiveActivityTracker session = LiveActivityFactory.getActiveSession(app, new LiveActivityTracker.LiveActivityTrackerListener()
		{
			public void onLiveActivitySessionStarted(String id)
			{
				started.add(id);
			}

			public void onLiveActivitySessionError(String error)
			{
			}

			public void onLiveActivitySessionEnded()
			{
			}
		});

		session.startActivity();
		SyncQueueDriver.drain(app);
		assertEquals(1, started.size());
		JSONObject onServer = account.list("live_sessions").getJSONObject(0);
		assertEquals(started.get(0), onServer.getString("live_workout_session_id"));

		session.postActivityData(new WSnapshot(131, 0.25f, 9.5f, 30, 40.01, -105.02, 150, 5280).toJson());
		SyncQueueDriver.drain(app);
		session.postActivityData(new WSnapshot(135, 0.3f, 9.4f, 36, 40.02, -105.03, 180, 5281).toJson());
		SyncQueueDriver.drain(app);
		// Two posts, each drained on its own, give two stored snapshots, one per post.
		assertEquals(2, onServer.getJSONArray("snapshots").length());

		// a snapshot still queued when the workout ends goes up before the end
		session.postActivityData(new WSnapshot(137, 0.35f, 9.3f, 42, 40.03, -105.04, 210, 5282).toJson());
		session.endActivity();
		SyncQueueDriver.drain(app);
		assertEquals(3, onServer.getJSONArray("snapshots").length());
		assertEquals(true, onServer.has("ended"));
		// the next workout gets a session of its own
		assertEquals(false, session == LiveActivityFactory.getActiveSession(app, null));
	}
}
