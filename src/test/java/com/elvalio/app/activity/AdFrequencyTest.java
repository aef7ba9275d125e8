/*
 * Checks that the workout viewer shows the ad page as often as the frequency synced from
 * StubServer allows for the account's upgrade level. Setup resets the process state and starts a
 * new server, and teardown stops it. The test syncs a returning user and records one run. It then
 * opens that run again and again through adPageShown, restores a subscription in the upgrades
 * screen, and opens the run twice more.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.SettingsTestSupport.returningUser;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.workout.RecordedWorkouts;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Ad frequency and the viewer's ad page: the server decides how often, by upgrade level. */
@RunWith(RobolectricTestRunner.class)
public class AdFrequencyTest
{
	private Application app;
	private StubServer server;
	/**
	 * Set by each adPageShown call, so the test can read the web view of the viewer opened last.
	 */
	private WorkoutViewer viewer;

	@Before
	public void setUp() throws Exception
	{
		SettingsTestSupport.newProcess();
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void theViewerShowsTheAdPageAsOftenAsTheSyncedFrequencySaysForTheUpgradeLevel() throws Exception
	{
		returningUser(app, server);
		// The frequency is set before MyDataSync runs, so the sync started next can carry it to
		// the app.
		server.adFrequency(2, 3, 0);
		final MyDataSync sync = Robolectric.buildActivity(MyDataSync.class).setup().get();
		waitUntil("the sync to finish", 20, sync::isFinishing);
		assertEquals(MyDataSync.RESULT_SYNC_COMPLETE, shadowOf(sync).getResultCode());
		// One run started an hour ago (3600000 ms). Every opening below shows this same workout
		// id.
		String run = RecordedWorkouts.record(app, WorkoutType.RUN, new Date(System.currentTimeMillis() - 3600000L), 30, 3.1f, 350, "Run")
				.getWorkoutId();

		// Unpaid: every second view shows the ad page, asked for over HTTPS since it names the account.
		assertFalse(adPageShown(run));
		assertTrue(adPageShown(run));
		String adUrl = shadowOf((WebView) viewer.findViewById(R.id.historical_adview)).getLastLoadedUrl();
		assertTrue(adUrl, adUrl.startsWith("https://") && adUrl.contains("&accountID="));

		// A subscription bought elsewhere, restored in the store: no ads at all at the pro level.
		server.grantSubscription("ann", "PRIVILEGE_ID_PRO", -1);
		MyUpgradesActivity store = Robolectric.buildActivity(MyUpgradesActivity.class).setup().get();
		click(store, R.string.upgrades_restore);
		// Waits for the subscription/list request and for AlertUtil to show no dialog, so the
		// restore has finished before the workout is opened again.
		waitUntil("the restore", 20, () -> server.calls().contains("subscription/list") && !AlertUtil.isShowing());
		assertFalse(adPageShown(run));
		// Two openings in a row, so the every-second pattern seen before cannot hide an ad here.
		assertFalse(adPageShown(run));
	}

	/**
	 * Launches the viewer for the workout and builds it from the intent the application just
	 * started. It waits for the pager adapter to exist. The ad page counts as shown when the first
	 * entry of getLayouts() equals 20.
	 */
	private boolean adPageShown(String workoutId) throws Exception
	{
		WorkoutViewer.launch(app, workoutId);
		viewer = Robolectric.buildActivity(WorkoutViewer.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final WorkoutView workoutView = (WorkoutView) viewer.findViewById(R.id.workout_viewer_view);
		waitUntil("the viewer's pages", 20, () -> workoutView.getViewPagerAdapter() != null);
		return workoutView.getLayouts().get(0) == 20;
	}
}
