/*
 * Tests what a workout keeps after it ends: the summary WorkoutHistory builds, the calories
 * ActiveWorkout.stopWorkout estimates, and what ActiveWorkoutBackup.restoreWorkoutFromCSVBackup
 * brings back after a crash. The run helper builds unsaved type 128 workouts with one snapshot per
 * given second. setUp forgets the shared instances these paths use before each test.
 */
package com.elvalio.kit.workout;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.sensors.SensorService;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.voice.ElvalioAudioClipPlayer;
import com.elvalio.kit.voice.VoiceFeedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The numbers a finished workout keeps: its summary, its calorie estimate, and what a crash backup brings back. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTotalsTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class, Profile.class, StoreProducts.class, WorkoutHistory.class,
				TargetHeartZoneSetList.class, SensorList.class, VoiceFeedback.class, ElvalioAudioClipPlayer.class, WorkoutManager.class);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Snapshot i has 120 bpm, 0.01 * i miles, calories i, the given second and altitude 5280 + 20
	 * * i.
	 */
	private Workout run(String id, int... snapshotSeconds)
	{
		Workout workout = new Workout(app);
		workout.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0));
		workout.workoutId = id;
		workout.startTime = new Date();
		for (int i = 0; i < snapshotSeconds.length; i++)
			workout.getSnapshotArray().add(new WSnapshot(120, 0.01f * i, 6, i, 40.0, -105.0, snapshotSeconds[i], 5280 + 20 * i));
		return workout;
	}

	@Test
	public void aLocalSummaryTakesEveryEditedValue()
	{
		Workout workout = run("LOCAL-1", 3);
		workout.elapsedSeconds = 1800;
		workout.calories = 300;
		workout.distance = 3.0f;
		// The notes hold edited values as strings. The summary is expected to take 3.5, 2100 and
		// 250 from them instead of the recorded 3.0, 1800 and 300.
		workout.getNotes().elapsedSeconds = "2100";
		workout.getNotes().calories = "250";
		workout.getNotes().distance = "3.5";

		WorkoutHistory.getInstance(app).addWorkout(workout);

		WorkoutSummary summary = WorkoutHistory.getInstance(app).getLocalWorkoutById("LOCAL-1");
		assertEquals(3.5f, summary.distance, 0.001f);
		assertEquals(2100, summary.elapsedSeconds);
		assertEquals(250f, summary.calories, 0.001f);
	}

	private float estimatedCalories(String unitOfMeasure)
	{
		Profile.getInstance(app).setUnitOfMeasure(unitOfMeasure);
		ActiveWorkout activeWorkout = new ActiveWorkout(app, WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0));
		// Sensors, a SensorService and the recording flag are set up directly, so stopWorkout runs
		// as it would for a workout being recorded.
		activeWorkout.buildActiveSensorsForWorkout();
		activeWorkout.sensorService = new SensorService(app);
		activeWorkout.recording = true;
		Workout workout = activeWorkout.getWorkout();
		// Both calls use the same 3.1 miles in 1800 s, so only the unit setting differs between
		// them.
		workout.getSnapshotArray().add(new WSnapshot(-1, 3.1f, 6, -1, 40.0, -105.0, 1800, 5280));
		workout.elapsedSeconds = 1800;
		workout.distance = 3.1f;
		activeWorkout.stopWorkout();
		return workout.calories;
	}

	@Test
	public void theCalorieEstimateDoesNotDependOnTheUnitsShown()
	{
		float standard = estimatedCalories("US");
		float metric = estimatedCalories("Metric");

		// The US and Metric estimates may differ by at most 0.5 calories.
		assertEquals(standard, metric, 0.5f);
	}

	@Test
	public void aBackupOfTheNextWorkoutHoldsAllItsSnapshots()
	{
		Workout first = run("FIRST", 3, 6, 9);
		ActiveWorkoutBackup.openWorkoutBackupFile(app, first);
		ActiveWorkoutBackup.appendWorkoutData(first);
		// The first backup is closed the way a finished workout's would be, while the second is
		// left open, as after a crash.
		ActiveWorkoutBackup.closeWorkoutBackupFile(app, null);
		Workout second = run("SECOND", 3, 6);
		ActiveWorkoutBackup.openWorkoutBackupFile(app, second);
		ActiveWorkoutBackup.appendWorkoutData(second);

		// The restore must bring back the second workout with both its snapshots: an elapsed time
		// of 6 s matches its last snapshot, not its first (3 s) and not the first workout's 9 s.
		ActiveWorkoutBackup.restoreWorkoutFromCSVBackup(app);

		assertEquals(6, WorkoutHistory.getInstance(app).getLocalWorkoutById("SECOND").elapsedSeconds);
	}

	@Test
	public void aRestoredWorkoutKeepsItsAltitudeRange()
	{
		// Three snapshots give altitudes of 5280, 5300 and 5320 ft.
		Workout crashed = run("CRASHED", 3, 6, 9);
		ActiveWorkoutBackup.openWorkoutBackupFile(app, crashed);
		ActiveWorkoutBackup.appendWorkoutData(crashed);

		ActiveWorkoutBackup.restoreWorkoutFromCSVBackup(app);

		Workout restored = new Workout(app);
		restored.setWorkoutId("CRASHED");
		// Reads back the workout file the restore wrote, found by the workout's id.
		new JsonStreamer(app, null).readJsonObjectFromFile(restored);
		assertEquals(5280f, restored.altitudeMin, 0.01f);
		assertEquals(5320f, restored.altitudeMax, 0.01f);
	}
}
