/*
 * Drives a simulated 12-minute run past an 11-minute all-time best held on the stub server, then
 * checks the achievement screen that ending the run opens. The stub account, the bests list and
 * the workout driver share the app process, so the bests must finish loading before recording
 * starts. Teardown stops the last driver and then the server.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.kit.MainLooper;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class NewAchievementMetActivityTest
{
	private StubServer server;

	@After
	public void stop()
	{
		WorkoutDriver.stopLast();
		server.stop();
	}

	@Test
	public void aRunLongerThanTheAllTimeBestShowsItsNewAchievement() throws Exception
	{
		server = StubServer.start();
		final WorkoutDriver driver = new WorkoutDriver().simulation();
		// The workout added to this account's list next is dated 86,400,000 ms (24 h) before now
		// and has 660 elapsed seconds; it is the best the new run must beat.
		StubServer.Account account = WorkoutServerFixture.signIn(server);
		// an 11-minute run from yesterday is the account's longest
		account.list("workouts").put(new JSONObject().put("id", "4001").put("date", StubServer.format(new Date(System.currentTimeMillis() - 86400000L)))
				.put("summary", new JSONObject().put("ecomodule", "128").put("elapsedSeconds", "660")));
		// the Results tab's My Best page keeps the all-time bests
		final ActivityBestsList bests = ActivityBestsList.getInstance(driver.app);
		// The first call passes true, and the wait below polls with false until a list comes back,
		// so the old best is known before the new workout ends.
		bests.getBests(ActivityBestsList.ActivityBestsType.ALL_TIME, null, null, null, true);
		MainLooper.waitUntil("the bests to load", 10, () -> bests.getBests(ActivityBestsList.ActivityBestsType.ALL_TIME, null, null, null, false) != null);

		driver.record(128);
		WorkoutDriver.advance(Duration.ofMinutes(12));
		// 700 sits under the 720 seconds advanced, which leaves slack, and above the stored 660.
		MainLooper.waitUntil("12 minutes of workout", 5, () -> driver.workoutSeconds() > 700);
		driver.slideToPause();
		driver.tapPauseDialog(R.id.pause_end);

		// Ending from the pause dialog starts the achievement screen; its intent carries the
		// workout type and is built into a separate activity here.
		Intent met = driver.nextStarted(NewAchievementMetActivity.class);
		assertEquals(128, met.getIntExtra("workoutType", 0));
		NewAchievementMetActivity screen = Robolectric.buildActivity(NewAchievementMetActivity.class, met).setup().get();
		assertEquals("My Best Run", text(screen, R.id.workout_type_title));
		assertEquals("Longest Workout", text(screen, R.id.row1_right));
		// The shown time must exceed 700 s, so it beats the 660 s best; the raw text serves as the
		// failure message.
		assertTrue(text(screen, R.id.row1_left), Integer.parseInt(text(screen, R.id.row1_left)) > 700);
		assertEquals("All Time Best!", text(screen, R.id.row2_right));
		// Only two achievement rows are filled, so the third stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.row3_right).getVisibility());
		screen.findViewById(R.id.new_achievement_met_done).performClick();
		assertTrue(screen.isFinishing());
	}

	private static String text(NewAchievementMetActivity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
