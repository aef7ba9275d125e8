/*
 * Verifies that notes typed in the viewer's notes editor are saved in the local workout history,
 * uploaded into the server account's workout description, and shown on the notes page. It also
 * verifies that a later save is refused once the server no longer holds the workout. The test
 * signs in through WorkoutServerFixture, records and syncs one run, and opens that synced run in
 * WorkoutViewer. Each test gets a newly started StubServer, stopped afterwards.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.NotesEditor;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.workout.RecordedWorkouts;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Notes of a synced workout, edited on its Notes page: saved in the history and sent with workout/upload. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutNotesTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void ratingMoodWeatherIntensityAndCommentGoUpAndShowOnTheNotesPage() throws Exception
	{
		// The returned account gives direct access to the server's workout list, which is read and
		// changed further down.
		StubServer.Account account = WorkoutServerFixture.signIn(server);
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.RUN, new Date(System.currentTimeMillis() - 7200000L),
				25, 2.5f, 300, "");
		WorkoutServerFixture.syncWorkouts();
		// Only one run was recorded, so the first cloud workout is that run. Its workoutId is the
		// extra the viewer is opened with.
		WorkoutSummary synced = WorkoutHistory.getInstance(RuntimeEnvironment.getApplication()).getCloudWorkouts().get(0);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkoutViewer.class).putExtra("workoutId", synced.workoutId);
		WorkoutViewer viewer = Robolectric.buildActivity(WorkoutViewer.class, open).setup().get();
		WorkoutView workoutView = (WorkoutView) viewer.findViewById(R.id.workout_viewer_view);
		// The adapter appears only after the viewer has loaded. By then the workout/snapshots
		// request checked next must have been made.
		MainLooper.waitUntil("the viewer's pages", 10, () -> workoutView.getViewPagerAdapter() != null);
		assertTrue(server.calls().contains("workout/snapshots"));
		// Entry 1 of the adapter's views is the notes page, a Fragment. Its root view holds the
		// edit button and the title and comments text views checked below.
		View notesPage = ((Fragment) workoutView.getViewPagerAdapter().getViews()[1]).getView();

		notesPage.findViewById(R.id.workout_notes_edit_button).performClick();
		// The editor is taken as the latest dialog, so it must be fetched right after the click,
		// before any other dialog opens.
		NotesEditor editor = (NotesEditor) ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.notes_editor_workout_title)).setText("Hill repeats");
		((EditText) editor.findViewById(R.id.notes_editor_workout_comments)).setText("Windy at the top");
		// The selectors clicked (four, five, two, four) must reach the server as rating 4, mood 5,
		// weather 2 and intensity 4.
		editor.findViewById(R.id.notes_rating_selector_four).performClick();
		editor.findViewById(R.id.notes_mood_selector_five).performClick();
		editor.findViewById(R.id.notes_weather_selector_two).performClick();
		editor.findViewById(R.id.notes_intensity_selector_four).performClick();
		editor.findViewById(R.id.notes_editor_save_button).performClick();

		// The local history is checked first. Once the title shows there, the description of the
		// server's first workout is read.
		MainLooper.waitUntil("the notes saved", 10, () -> "Hill repeats".equals(WorkoutHistory.getInstance(viewer).getWorkoutById(synced.workoutId).notesTitle));
		JSONObject notes = account.list("workouts").getJSONObject(0).getJSONObject("description");
		assertEquals("Hill repeats", notes.getString("title"));
		assertEquals("Windy at the top", notes.getString("comments"));
		assertEquals(4, notes.getInt("rating"));
		assertEquals(5, notes.getInt("mood"));
		assertEquals(2, notes.getInt("weather"));
		assertEquals(4, notes.getInt("intensity"));
		assertEquals("Hill repeats", ((TextView) notesPage.findViewById(R.id.workout_notes_title)).getText().toString());
		assertEquals("Windy at the top", ((TextView) notesPage.findViewById(R.id.workout_notes_comments)).getText().toString());

		// An edit of a workout deleted on the server meanwhile is refused: the saving dialog closes with the error.
		account.list("workouts").remove(0);
		// The workout was just removed from the server's list, so this second save has no workout
		// to update on the server.
		notesPage.findViewById(R.id.workout_notes_edit_button).performClick();
		NotesEditor again = (NotesEditor) ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.notes_editor_workout_title)).setText("Hill sprints");
		again.findViewById(R.id.notes_editor_save_button).performClick();
		// Right after the save click, the latest dialog is the saving dialog. Once it closes, the
		// connection error toast is expected.
		Dialog saving = ShadowDialog.getLatestDialog();
		MainLooper.waitUntil("the refusal", 10, () -> !saving.isShowing());
		assertEquals("Connection Error: Please Try Again", ShadowToast.getTextOfLatestToast());
	}
}
