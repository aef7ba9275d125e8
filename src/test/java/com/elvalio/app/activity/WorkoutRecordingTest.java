package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.app.NoAdIdServiceApplication;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoAdIdServiceApplication.class, instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class WorkoutRecordingTest
{
	@Test
	public void aQuickStartRunRecordsSimulatedDataPausesResumesRecoversAndEnds() throws Exception
	{
		final WorkoutDriver driver = new WorkoutDriver().simulation().heartSensor();
		final WorkoutActivity screen = driver.record(128);
		final ActiveWorkout active = WorkoutManager.getInstance(driver.app).getActiveWorkout();

		// run with a heart sensor: heart rate, distance, time, speed
		final TextView bpm = tile(screen, R.id.bpm_widget);
		final TextView distance = tile(screen, R.id.zone_widget);
		final TextView timer = tile(screen, R.id.duration_widget);
		final String started = timer.getText().toString();
		WorkoutDriver.advance(Duration.ofSeconds(5));
		WorkoutDriver.until(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !timer.getText().toString().equals(started) && active.getWorkout().getSnapshotArray().size() > 1;
			}
		}, 12);
		assertTrue(bpm.getText().toString(), Integer.parseInt(bpm.getText().toString()) >= 90);
		assertTrue(distance.getText().toString(), Float.parseFloat(distance.getText().toString()) > 0);

		driver.slideToPause();
		assertTrue(active.isWorkoutPaused());
		driver.tapPauseDialog(R.id.pause_resume);
		assertTrue(active.isRecording());

		driver.slideToPause();
		driver.tapPauseDialog(R.id.pause_recovery);
		assertTrue(active.isInRecovery());
		assertEquals(View.GONE, screen.findViewById(R.id.workout_view).getVisibility());
		assertFalse(screen.getFragmentManager().findFragmentById(R.id.workout_activity_recovery_fragment).isHidden());

		// two minutes of recovery end it; its Done button ends the workout
		final Button done = (Button) screen.findViewById(R.id.cancel_button);
		WorkoutDriver.advance(Duration.ofSeconds(125));
		WorkoutDriver.until(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return done.getText().toString().equals("Done");
			}
		}, 5);
		done.performClick();

		String id = active.getWorkout().getWorkoutId();
		Intent viewer = driver.nextStarted(WorkoutViewer.class);
		assertEquals(id, viewer.getStringExtra("workoutId"));
		assertTrue(screen.isFinishing());
		assertNotEquals(null, WorkoutHistory.getInstance(driver.app).getLocalWorkoutById(id));
		assertTrue(new File(driver.app.getDir(WorkoutHistory.WORKOUTS_STORAGE, 0), id).length() > 0);
	}

	private static TextView tile(WorkoutActivity screen, int widget)
	{
		return (TextView) screen.findViewById(widget).findViewById(R.id.primary_text);
	}
}
