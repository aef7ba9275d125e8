/*
 * Builds a workout with one recorded lap of 0.9993 mi in 1079 s, attaches the live Laps and
 * Compass pages to a bare activity, and checks the text they show. The lap pace is 1079 / 0.9993 ≈
 * 1079.76 s per mile, which is 17 min 59.76 s; the seconds round to 60, so the page must show
 * 18:00 and not 17:60. The latitude 37.99999 must carry the same way into 38°0'0''. The show
 * helper hands each page the workout before attaching it and then refreshes it, so text reads
 * views the refresh has filled.
 */
package com.elvalio.app.fragment.workout.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.WSplit;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Laps and Compass pages of a live workout: rounded seconds carry into the minute. */
@RunWith(RobolectricTestRunner.class)
public class LapAndCompassPagesTest
{
	@Test
	public void sixtySecondsShowAsTheNextMinute() throws Exception
	{
		// Nulls the static self-typed fields of these classes, so they are built again for this
		// test's Application and not reused from an earlier test.
		NewProcess.forget(DeviceConfig.class, Profile.class, TargetHeartZoneSetList.class);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Workout workout = new Workout(activity);
		workout.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0));
		// each lap: 0.9993 mi in 1079 s, a pace of 17 min 59.76 s
		WSplit lap = new WSplit();
		lap.setTotalFootpodDistance(0.9993f);
		lap.setTotalSeconds(1079);
		workout.getSplitsArray().add(lap);
		// The totals stand for two laps of the same size, so both the current and the previous lap
		// speed are expected to read 18:00.
		workout.setTotalDistanceValue(2 * 0.9993f);
		workout.setElapsedSeconds(2158);
		workout.setElapsedSecondsForReadingInterval(2158);
		Location here = new Location("gps");
		// 37.99999° is 37° 59' 59.964''; the seconds round to 60 and must carry through the
		// minutes into 38°0'0''.
		here.setLatitude(37.99999);
		here.setLongitude(-122.5);
		workout.setCurrentCoordinate(here);

		WorkoutLiveLapView laps = show(activity, new WorkoutLiveLapView(), workout);
		WorkoutLiveCompassView compass = show(activity, new WorkoutLiveCompassView(), workout);

		// Only the leading time and the space after it are compared; the rest of the field's text
		// is not checked.
		assertTrue(text(laps, R.id.workout_live_lap_current_speed).startsWith("18:00 "));
		assertTrue(text(laps, R.id.workout_live_lap_previous_speed).startsWith("18:00 "));
		assertEquals("38°0'0'' N, 122°30'0'' W", text(compass, R.id.workout_live_compass_location));
	}

	/**
	 * Sets the data model before the page is attached, commits synchronously so the page's view
	 * exists at once, then refreshes so the fields hold the workout's values.
	 */
	private static <T extends Fragment & WorkoutFragment> T show(Activity activity, T page, Workout workout)
	{
		page.setDataModel(workout);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		page.refresh();
		return page;
	}

	/**
	 * The page must already be attached, since getView returns null before the fragment has a
	 * view.
	 */
	private static String text(Fragment page, int id)
	{
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}
}
