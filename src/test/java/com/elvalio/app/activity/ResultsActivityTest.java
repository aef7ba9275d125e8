/*
 * Checks the Results screen against workouts recorded locally and synced to a stub server, with an
 * account signed in before each test. Each test records and syncs workouts, builds
 * ResultsActivity, and then polls views with MainLooper.waitUntil, because lists and figures
 * arrive asynchronously. showAllTime moves the view pager to a page, waits for that page's load,
 * switches it to the all-time range, waits again, and returns the page's view for the assertions.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.ResultsView;
import com.elvalio.app.view.WorkoutViewAdapter;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.workout.RecordedWorkouts;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The Results tab: the workout list, Summary and My Best from the server, and the summary of one workout type. */
@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest
{
	private StubServer server;
	private StubServer.Account account;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		account = WorkoutServerFixture.signIn(server);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void theListSummaryAndMyBestShowARunAndARideFromTheServer() throws Exception
	{
		recordAndSyncARunAndARide();
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Newest first: the ride, one hour old, lists above the run from two hours ago.
		MainLooper.waitUntil("both workouts listed", 10, () -> list.getChildCount() == 2);
		assertEquals("Hill ride", text(list.getChildAt(0), R.id.workout_item_primary_text));
		assertEquals("Easy run", text(list.getChildAt(1), R.id.workout_item_primary_text));

		View summary = showAllTime(results, 1, R.id.results_summary_swipe_refresh_layout);
		ViewGroup totals = (ViewGroup) summary.findViewById(R.id.results_summary_table);
		// The totals are sums of the two records: count 2, distance 3.1 + 12 = 15.10, time 30 + 45
		// minutes = 1:15:00, and 350 + 500 = 850 for the last figure.
		assertEquals("2", text(totals.getChildAt(0), R.id.results_summary_table_item_right_text));
		assertEquals("15.10", text(totals.getChildAt(1), R.id.results_summary_table_item_right_text));
		assertEquals("1:15:00", text(totals.getChildAt(2), R.id.results_summary_table_item_right_text));
		assertEquals("850", text(totals.getChildAt(3), R.id.results_summary_table_item_right_text));
		// There is one row per workout type, run and bike.
		assertEquals(2, ((ViewGroup) summary.findViewById(R.id.results_summary_by_workout_type_list)).getChildCount());

		// Page 2 of the pager holds My Best.
		showAllTime(results, 2, R.id.results_bests_swipe_refresh_layout);
		View distance = results.findViewById(R.id.results_best_distance_table);
		assertEquals(View.VISIBLE, distance.getVisibility());
		assertEquals("Longest Distance", text(distance, R.id.results_best_table_layout_header));
		ViewGroup rows = (ViewGroup) distance.findViewById(R.id.results_best_table_layout_table);
		assertEquals(2, rows.getChildCount());
		// Longest distance ranks the 12.00 ride above the 3.10 run.
		assertEquals("12.00", text(rows.getChildAt(0), R.id.results_best_table_item_primary_text));
		assertEquals("Hill ride", text(rows.getChildAt(0), R.id.results_best_table_item_third_text));
		assertEquals("3.10", text(rows.getChildAt(1), R.id.results_best_table_item_primary_text));
		View time = results.findViewById(R.id.results_best_time_table);
		// The best time is the 45-minute ride, shown without hours here, unlike the 1:15:00 total.
		assertEquals("45:00", text(((ViewGroup) time.findViewById(R.id.results_best_table_layout_table)).getChildAt(0),
				R.id.results_best_table_item_primary_text));
	}

	@Test
	public void aWorkoutTypeOfTheSummaryOpensItsOwnSummary() throws Exception
	{
		recordAndSyncARunAndARide();
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		View summary = showAllTime(results, 1, R.id.results_summary_swipe_refresh_layout);
		ViewGroup types = (ViewGroup) summary.findViewById(R.id.results_summary_by_workout_type_list);
		// The row order is not fixed, so the index picks whichever of the two rows is not Run,
		// which is the bike.
		int index = text(types.getChildAt(0), R.id.results_summary_by_workout_type_item_workout_type_text).equals("Run") ? 1 : 0;
		types.getChildAt(index).performClick();

		Intent open = shadowOf(results).getNextStartedActivity();
		ResultsSummaryByWorkoutTypeActivity byType = Robolectric.buildActivity(ResultsSummaryByWorkoutTypeActivity.class, open).setup().get();
		ViewGroup totals = (ViewGroup) byType.findViewById(R.id.results_summary_by_workout_type_summary_table);
		// The totals fill in after a load and are ready once there are four rows.
		MainLooper.waitUntil("the totals", 10, () -> totals.getChildCount() == 4);
		// Only the ride counts here: one workout, 12.00, 45 minutes shown as 0:45:00, and 500.
		assertEquals("1", text(totals.getChildAt(0), R.id.results_summary_table_item_right_text));
		assertEquals("12.00", text(totals.getChildAt(1), R.id.results_summary_table_item_right_text));
		assertEquals("0:45:00", text(totals.getChildAt(2), R.id.results_summary_table_item_right_text));
		assertEquals("500", text(totals.getChildAt(3), R.id.results_summary_table_item_right_text));
	}

	@Test
	public void aLongPressDeletesTheWorkoutOnTheServerAndEmptiesTheList() throws Exception
	{
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.RUN, new Date(System.currentTimeMillis() - 3600000L),
				30, 3.1f, 350, "Easy run");
		WorkoutServerFixture.syncWorkouts();
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		MainLooper.waitUntil("the workout listed", 10, () -> list.getChildCount() == 1);

		// Calls the long-press listener directly for row 0; the confirm dialog's positive button
		// then deletes the workout.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		View empty = results.findViewById(R.id.no_workouts_image);
		MainLooper.waitUntil("the empty list", 10, () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// The server's entry remains but is marked with _action D, and the local history is
		// emptied as well.
		assertEquals("D", account.list("workouts").getJSONObject(0).getString("_action"));
		assertEquals(0, WorkoutHistory.getInstance(results).getNumberOfWorkouts());
	}

	@Test
	public void anEmptyHistoryShowsTheNoWorkoutsPicture()
	{
		// With nothing recorded, the picture replaces the list and its header right after setup,
		// with no wait.
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		assertEquals(View.VISIBLE, results.findViewById(R.id.no_workouts_image).getVisibility());
		assertEquals(View.GONE, results.findViewById(android.R.id.list).getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.list_header).getVisibility());
	}

	private static void recordAndSyncARunAndARide()
	{
		// Both workouts fall within the last two hours, so the all-time range includes them, and
		// the ride is the newer one.
		long now = System.currentTimeMillis();
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.RUN, new Date(now - 2 * 3600000L), 30, 3.1f, 350, "Easy run");
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.BIKE, new Date(now - 3600000L), 45, 12f, 500, "Hill ride");
		WorkoutServerFixture.syncWorkouts();
	}

	/** Opens the page, waits for its first load, taps All and waits for the server's figures. */
	private static View showAllTime(ResultsActivity results, int page, int refreshId) throws Exception
	{
		ResultsView resultsView = (ResultsView) results.findViewById(R.id.results_view);
		WorkoutViewAdapter adapter = (WorkoutViewAdapter) ((android.support.v4.view.ViewPager) resultsView.findViewById(R.id.workout_view_pager)).getAdapter();
		((android.support.v4.view.ViewPager) resultsView.findViewById(R.id.workout_view_pager)).setCurrentItem(page);
		// The adapter's entries are fragments, and the view is read after the pager has moved to
		// the page.
		View view = ((Fragment) adapter.getViews()[page]).getView();
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(refreshId);
		// The first wait lets the page's initial load end before the range changes, so the second
		// wait follows the all-time load.
		MainLooper.waitUntil("the refresh", 10, () -> !refresh.isRefreshing());
		view.findViewById(R.id.results_timeframe_all).performClick();
		MainLooper.waitUntil("the refresh", 10, () -> !refresh.isRefreshing());
		return view;
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
