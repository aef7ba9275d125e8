/*
 * Robolectric tests of recording a workout through WorkoutDriver. They cover a simulated run with
 * a heart sensor through pause, resume, recovery and saving; the heart-rate trial cut-off; a GPS
 * fix fed by hand into the running workout's LocationServices; and a rotation that keeps the timer
 * going. The workout's timers run on real threads, so each check moves Robolectric's clock with
 * advance and then polls with MainLooper.waitUntil instead of asserting at once. stopTheWorkout
 * cancels the last driver's workout after every test.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.sensors.googleplay.LocationServices;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class WorkoutRecordingTest
{
	@After
	public void stopTheWorkout()
	{
		WorkoutDriver.stopLast();
	}

	@Test
	public void aQuickStartRunRecordsSimulatedDataPausesResumesRecoversAndEnds() throws Exception
	{
		final WorkoutDriver driver = new WorkoutDriver().simulation().heartSensor();
		final WorkoutActivity screen = driver.record(128);
		final ActiveWorkout active = WorkoutManager.getInstance(driver.app).getActiveWorkout();

		// run with a heart sensor: heart rate, distance, time, speed
		final TextView bpm = tile(screen, R.id.bpm_widget);
		// In this run the zone_widget tile is the one that shows distance.
		final TextView distance = tile(screen, R.id.zone_widget);
		final TextView timer = tile(screen, R.id.duration_widget);
		// The timer text is captured before the clock moves, so that a change in the text proves
		// it ticked.
		final String started = timer.getText().toString();
		WorkoutDriver.advance(Duration.ofSeconds(5));
		// the simulated fixes come every 3 s of real time, so the distance waits for the second one
		MainLooper.waitUntil("the timer, a second snapshot and a distance", 20, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !timer.getText().toString().equals(started) && active.getWorkout().getSnapshotArray().size() > 1
						&& Float.parseFloat(distance.getText().toString()) > 0;
			}
		});
		// The reading is parsed as an integer, and a simulated heart rate of at least 90 is
		// expected.
		assertTrue(bpm.getText().toString(), Integer.parseInt(bpm.getText().toString()) >= 90);

		driver.slideToPause();
		assertTrue(active.isWorkoutPaused());
		driver.tapPauseDialog(R.id.pause_resume);
		assertTrue(active.isRecording());

		driver.slideToPause();
		driver.tapPauseDialog(R.id.pause_recovery);
		assertTrue(active.isInRecovery());
		// Recovery hides the workout view and shows the recovery fragment in its place.
		assertEquals(View.GONE, screen.findViewById(R.id.workout_view).getVisibility());
		assertFalse(screen.getFragmentManager().findFragmentById(R.id.workout_activity_recovery_fragment).isHidden());

		// two minutes of recovery end it; its Done button ends the workout
		final Button done = (Button) screen.findViewById(R.id.cancel_button);
		// Moving the clock 125 s passes the two minutes of recovery with 5 s to spare.
		WorkoutDriver.advance(Duration.ofSeconds(125));
		MainLooper.waitUntil("the Done button", 5, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return done.getText().toString().equals("Done");
			}
		});
		done.performClick();

		// The id is read before waiting, so it can be matched against the viewer's workoutId
		// extra.
		String id = active.getWorkout().getWorkoutId();
		// nextStarted polls because the save runs on an AsyncTask before WorkoutViewer is started.
		Intent viewer = driver.nextStarted(WorkoutViewer.class);
		assertEquals(id, viewer.getStringExtra("workoutId"));
		assertTrue(screen.isFinishing());
		assertNotEquals(null, WorkoutHistory.getInstance(driver.app).getLocalWorkoutById(id));
		assertTrue(new File(driver.app.getDir(WorkoutHistory.WORKOUTS_STORAGE, 0), id).length() > 0);
	}

	@Test
	public void withoutTheSensorsPrivilegeHeartRateStopsAfterTheFiveMinuteTrial() throws Exception
	{
		WorkoutDriver driver = new WorkoutDriver().simulation().heartSensor();
		driver.record(128);
		final Workout workout = WorkoutManager.getInstance(driver.app).getActiveWorkout().getWorkout();
		MainLooper.waitUntil("a heart rate reading", 8, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return workout.getBpmReadCount() > 0;
			}
		});

		// Moving the clock 301 s passes a five-minute (300 s) trial by one second.
		WorkoutDriver.advance(Duration.ofSeconds(301));
		MainLooper.waitUntil("the trial's end", 8, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "Heart Rate Trial has reached 5 minutes. Please upgrade to have permanent access to heart rate.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The read count is taken once the trial-end toast has shown, as the baseline for the
		// check below.
		final float reads = workout.getBpmReadCount();
		final int snapshots = workout.getSnapshotArray().size();
		MainLooper.waitUntil("two more snapshots", 10, new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Two more snapshots show the workout went on recording after the trial ended.
				return workout.getSnapshotArray().size() > snapshots + 1;
			}
		});
		// A delta of zero demands that the count has not moved at all.
		assertEquals(reads, workout.getBpmReadCount(), 0f);
	}

	@Test
	public void aGpsFixFromLocationServicesReachesTheWorkoutsDistance() throws Exception
	{
		final WorkoutDriver driver = new WorkoutDriver();
		// The location permission and the GPS provider are set up first, since the workout's phone
		// device is built when the workout screen opens.
		shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Simulation mode is not set, so open answers no simulation dialog, and distance comes
		// only from the fixes sent below.
		driver.open(driver.startFromHome(128));

		// the fused provider (Play services) would call onLocationChanged; here the test does
		LocationServices gps = driver.gps();
		// The first fix is sent before recording starts and only the second one is expected to add
		// distance.
		gps.onLocationChanged(fix(40.2500));
		driver.waitForRecording();
		final Workout workout = WorkoutManager.getInstance(driver.app).getActiveWorkout().getWorkout();
		gps.onLocationChanged(fix(40.2509)); // 100 m north
		MainLooper.waitUntil("the fix's distance", 8, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return workout.getTotalDistanceValue() > 0;
			}
		});
		// 0.0009° of latitude is about 100 m. The expected value divides by 1609.344 m per mile,
		// so the distance is in miles: 100 / 1609.344 ≈ 0.0621, with a tolerance of 0.005.
		assertEquals(100 / 1609.344, workout.getTotalDistanceValue(), 0.005);
	}

	@Test
	public void turningThePhoneKeepsTheRunningWorkoutOnScreen() throws Exception
	{
		WorkoutDriver driver = new WorkoutDriver().simulation().heartSensor();
		driver.record(128);

		// The current configuration is copied and only its orientation is changed.
		Configuration landscape = new Configuration(driver.workout.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		driver.workoutController.configurationChange(landscape);
		WorkoutDriver.idle();
		// The tile is looked up through controller.get() after the change, because the activity
		// may have been recreated.
		final TextView timer = tile(driver.workoutController.get(), R.id.duration_widget);
		final String shown = timer.getText().toString();
		WorkoutDriver.advance(Duration.ofSeconds(5));
		MainLooper.waitUntil("the timer to move on", 10, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !timer.getText().toString().equals(shown);
			}
		});
	}

	/**
	 * Builds a fused-provider fix at the given latitude with a fixed longitude, 5 m accuracy, and
	 * a timestamp from the current clock.
	 */
	private static Location fix(double latitude)
	{
		Location location = new Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(-74.05);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static TextView tile(WorkoutActivity screen, int widget)
	{
		// Each workout tile holds its value in a child view with the id primary_text.
		return (TextView) screen.findViewById(widget).findViewById(R.id.primary_text);
	}
}
