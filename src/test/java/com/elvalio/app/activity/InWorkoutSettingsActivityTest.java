/*
 * During a recorded simulated workout, opens the in-workout settings from the workout screen.
 * Checks that those settings are bound to the number the workout was recorded with. Toggling the
 * lap screen is stored in that number's workout profile, and the voice settings open for the same
 * number. The lap row closes the settings with result code 1, which, once handed back to the
 * workout screen, records one split. `tap` finds rows by preference key, and the `@After` stops
 * the last workout started through the driver.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.elvalio.app.R;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class InWorkoutSettingsActivityTest
{
	@After
	public void stopTheWorkout()
	{
		WorkoutDriver.stopLast();
	}

	@Test
	public void theSettingsOfTheWorkoutsTypeAreKeptAndTheirLapEndsALap() throws Exception
	{
		WorkoutDriver driver = new WorkoutDriver().simulation();
		// The number given to `record` comes back as the `ViewType` extra and as the profile index
		// checked below, so all of them must agree.
		WorkoutActivity screen = driver.record(128);
		Workout workout = WorkoutManager.getInstance(driver.app).getActiveWorkout().getWorkout();

		screen.findViewById(R.id.pref_button).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(InWorkoutSettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
		// The default of 0 makes a missing extra fail this check.
		assertEquals(128, opened.intent.getIntExtra("ViewType", 0));

		InWorkoutSettingsActivity settings = Robolectric.buildActivity(InWorkoutSettingsActivity.class, opened.intent).setup().get();
		tap(settings, "lapScreen");
		// Tapping the row flips the setting, and the change is read back from the profile stored
		// for this number.
		assertTrue(WorkoutProfile.getInstance(driver.app, 128).isLapScreenOn());
		tap(settings, "inWorkoutVoice");
		Intent voice = shadowOf(settings).getNextStartedActivity();
		assertEquals(VoicePrefsActivity.class.getName(), voice.getComponent().getClassName());
		assertEquals(128, voice.getIntExtra("ViewType", 0));

		tap(settings, "inWorkoutLap");
		assertTrue(settings.isFinishing());
		assertEquals(1, shadowOf(settings).getResultCode());
		// Robolectric does not deliver the result on its own, so the settings' result code is
		// passed to the workout screen here.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
		assertEquals(1, workout.getSplitsArray().size());
		// The single split made by the lap has type 3.
		assertEquals(3, workout.getSplitsArray().get(0).getType());
	}

	/** Taps the preference's row in the settings list. */
	private static void tap(InWorkoutSettingsActivity settings, String key)
	{
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// The adapter holds the `Preference` objects themselves, so an identity comparison
			// finds the row whose key was looked up.
			if (list.getAdapter().getItem(i) == preference)
			{
				// Clicks by adapter position and then runs queued work so that the click's effects
				// are visible.
				shadowOf(list).performItemClick(i);
				WorkoutDriver.idle();
				return;
			}
		}
		throw new AssertionError(key);
	}
}
