/*
 * Opens a workout recorded on the device in the workout viewer and checks what each of its pages
 * shows. Each test starts a StubServer and signs a fresh process in through WorkoutServerFixture,
 * then records one run. openFromResults then clicks the only row of the Results list and builds
 * WorkoutViewer from the intent that click started. The first test visits every pager tab so that
 * each page's fragment has a view, then checks one value per page. The second test rotates the
 * screen and checks that the rebuilt pages still show the same workout.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.fragment.workout.viewer.HistoricalChartView;
import com.elvalio.app.fragment.workout.viewer.HistoricalMapView;
import com.elvalio.app.view.ChartView;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.app.view.WorkoutViewAdapter;
import com.elvalio.app.widgets.TickerTextView;
import com.elvalio.kit.MainLooper;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The workout viewer, opened from the Results list on a workout just recorded on the device. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutViewerTest
{
	/**
	 * A new server is started for each test and stopped in tearDown, so no test sees accounts left
	 * by another.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		// Signs in before the test records a workout, so the recording and the Results list work
		// against a signed-in account.
		WorkoutServerFixture.signIn(server);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void aRecordedRunOpensOnItsStatsAndEveryPageShowsItsPart() throws Exception
	{
		// The run ended 3,600,000 ms (one hour) ago, with 30, 3.1f and 350 as its figures; they
		// come back below as "3.10 miles", "350 calories" and the "30:00" zone total.
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.RUN, new Date(System.currentTimeMillis() - 3600000L),
				30, 3.1f, 350, "Lunch run");

		final WorkoutViewer viewer = openFromResults().get();
		final WorkoutView workoutView = (WorkoutView) viewer.findViewById(R.id.workout_viewer_view);

		TabLayout tabs = (TabLayout) viewer.findViewById(R.id.workout_view_tabs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTabAt(i).getText().toString());
		// the Week page leads while no upgrade is held
		assertEquals(Arrays.asList("Week", "Notes", "Stats", "Splits", "Zones", "BPM", "Recovery", "Pace", "Elev", "Map"), titles);
		ViewPager pager = workoutView.getViewPager();
		// Index 2 is "Stats" in the title list above, so the viewer opens on stats and not on the
		// leading Week page.
		assertEquals(2, pager.getCurrentItem());

		WorkoutViewAdapter adapter = workoutView.getViewPagerAdapter();
		for (int i = 0; i < titles.size(); i++)
		{
			// Selecting each page and idling the main looper lets the pager attach that page's
			// fragment; without this, page() could return null for pages never shown.
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(titles.get(i), ((Fragment) adapter.getViews()[i]).getView());
		}
		TickerTextView ticker = (TickerTextView) page(adapter, 0).findViewById(R.id.historical_tickertextview);
		// The weekly ticker counts the single recorded workout, with the distance formatted to two
		// decimals.
		assertTrue(ticker.getText().toString().startsWith(" Your weekly stats:  1 workout     350 calories     3.10 miles"));
		assertTrue(ticker.isSelected());
		assertEquals("Lunch run", ((TextView) page(adapter, 1).findViewById(R.id.workout_notes_title)).getText().toString());
		assertTrue(((TableLayout) page(adapter, 2).findViewById(R.id.summarystats_table)).getChildCount() > 0);
		// The splits table must have exactly three child rows for this 3.1-mile run.
		assertEquals(3, ((TableLayout) page(adapter, 3).findViewById(R.id.workout_splits_table)).getChildCount());
		assertEquals("30:00", ((TextView) page(adapter, 4).findViewById(R.id.workout_timeinzones_totaltime)).getText().toString());
		// Pages 5, 7 and 8 are BPM, Pace and Elev in the title list; each must be a
		// HistoricalChartView whose chart has a primary series.
		for (int chart : new int[] {5, 7, 8})
		{
			assertTrue(adapter.getViews()[chart] instanceof HistoricalChartView);
			ChartView chartView = (ChartView) page(adapter, chart).findViewById(R.id.chart);
			assertNotNull(titles.get(chart), chartView.getPrimarySeries());
		}
		// Page 6 is Recovery; its one-minute field must show exactly this text for the recorded
		// run.
		assertEquals("153-130", ((TextView) page(adapter, 6).findViewById(R.id.bpm_1min)).getText().toString());
		// The Map page is checked only for its type, not for anything it draws.
		assertTrue(adapter.getViews()[9] instanceof HistoricalMapView);
	}

	@Test
	public void turningThePhoneKeepsTheWorkoutOnItsPages() throws Exception
	{
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.RUN, new Date(System.currentTimeMillis() - 3600000L),
				30, 3.1f, 350, "Lunch run");
		ActivityController<WorkoutViewer> controller = openFromResults();

		// Copies the current configuration so that only the orientation differs;
		// configurationChange recreates the activity unless the activity handles the change
		// itself.
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter is looked up again through controller.get(), because the activity may be a
		// new instance after the change.
		WorkoutViewAdapter adapter = ((WorkoutView) controller.get().findViewById(R.id.workout_viewer_view)).getViewPagerAdapter();
		assertTrue(((TableLayout) page(adapter, 2).findViewById(R.id.summarystats_table)).getChildCount() > 0);
		assertEquals("Lunch run", ((TextView) page(adapter, 1).findViewById(R.id.workout_notes_title)).getText().toString());
	}

	/** Opens the one workout listed on the Results tab, and waits for the viewer's pages. */
	private static ActivityController<WorkoutViewer> openFromResults()
	{
		// setup() takes the Results activity through create, start and resume before its list is
		// read.
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Waits until the list has an adapter and exactly one row, the workout recorded by the
		// calling test.
		MainLooper.waitUntil("the workout listed", 10, () -> list.getAdapter() != null && list.getChildCount() == 1);
		shadowOf(list).performItemClick(0);
		// Robolectric records the activity start instead of launching it, so the viewer is built
		// from the captured intent.
		Intent open = shadowOf(results).getNextStartedActivity();
		ActivityController<WorkoutViewer> controller = Robolectric.buildActivity(WorkoutViewer.class, open).setup();
		final WorkoutView workoutView = (WorkoutView) controller.get().findViewById(R.id.workout_viewer_view);
		// The pager adapter appears only after loading, so callers get the controller only once
		// the pages exist.
		MainLooper.waitUntil("the viewer's pages", 10, () -> workoutView.getViewPagerAdapter() != null);
		return controller;
	}

	private static View page(WorkoutViewAdapter adapter, int index)
	{
		// Casts the adapter entry to a Fragment; its view stays null until the pager has attached
		// that page.
		return ((Fragment) adapter.getViews()[index]).getView();
	}
}
