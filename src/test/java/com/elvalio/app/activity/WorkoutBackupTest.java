/*
 * Checks that a workout left running when the process dies is restored from ActiveWorkoutBackup
 * into history on the next start. A simulated workout of type 128 records until it has a backup,
 * at least two snapshots and three elapsed seconds. The driver then cancels its timers, and a
 * second WorkoutDriver clears the singletons as a new process would. Opening DigifitTabs as a
 * returning user leads to the restore. The test waits for the backup to disappear before it reads
 * the saved summary and its stored file.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvalio.kit.MainLooper;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.workout.ActiveWorkoutBackup;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutSummary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED,
		shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Children.class })
public class WorkoutBackupTest
{
	@After
	public void stopTheWorkout()
	{
		WorkoutDriver.stopLast();
	}

	@Test
	public void anUnfinishedWorkoutIsRestoredIntoHistoryWhenTheTabsResume() throws Exception
	{
		WorkoutDriver driver = new WorkoutDriver().simulation();
		driver.record(128);
		final Workout unfinished = WorkoutManager.getInstance(driver.app).getActiveWorkout().getWorkout();
		// Two snapshots and three seconds give the restored summary something to check against.
		MainLooper.waitUntil("two snapshots and 3 s", 10, () -> unfinished.getSnapshotArray().size() >= 2 && driver.workoutSeconds() >= 3);
		String id = unfinished.getWorkoutId();
		assertTrue(ActiveWorkoutBackup.doesBackupExist(driver.app));

		// the process dies mid-workout; the next start is a returning user's
		driver.stop();
		final WorkoutDriver restart = new WorkoutDriver();
		// The prefs are set on the new driver's app so that start-up skips the agreement screens,
		// as it would for a returning user.
		PrefUtil.putString(restart.app, "license_agreement", "YES");
		PrefUtil.putString(restart.app, "should_show_new_user_agreement", new Date().toString());
		Robolectric.buildActivity(DigifitTabs.class).setup();
		// The backup file going away is the sign that the restore has finished.
		MainLooper.waitUntil("the backup to be restored", 10, () -> !ActiveWorkoutBackup.doesBackupExist(restart.app));

		WorkoutSummary restored = WorkoutHistory.getInstance(restart.app).getLocalWorkoutById(id);
		assertEquals(128, restored.getWorkoutType());
		// At least 3 because the wait above required three elapsed seconds before the stop.
		assertTrue(restored.elapsedSeconds >= 3);
		// The workout's data is stored in the workouts storage directory under its id and must not
		// be empty.
		assertTrue(new File(restart.app.getDir(WorkoutHistory.WORKOUTS_STORAGE, 0), id).length() > 0);
	}
}
