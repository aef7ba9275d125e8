/*
 * Checks the foreground notification WorkoutService shows while a simulated workout records, and
 * that the notification goes away when the workout ends. The service intent the workout started is
 * taken from the shadow application and run through a ServiceController, because Robolectric only
 * records startService calls. The notification's content intent must reopen WorkoutActivity with
 * clear-top. Ending the workout from the pause dialog must request that the service stop.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.elvalio.app.R;
import com.elvalio.app.service.WorkoutService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class WorkoutNotificationTest
{
	@After
	public void stopTheWorkout()
	{
		WorkoutDriver.stopLast();
	}

	@Test
	public void aRecordingWorkoutKeepsANotificationThatReopensItsScreen() throws Exception
	{
		WorkoutDriver driver = new WorkoutDriver().simulation();
		driver.record(128);

		Intent started = shadowOf(driver.app).getNextStartedService();
		assertEquals(WorkoutService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		ServiceController<WorkoutService> service = Robolectric.buildService(WorkoutService.class, started).create().startCommand(0, 1);
		Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertNotNull(shown);
		assertEquals("Current workout in progress.", shadowOf(shown).getContentText().toString());
		// The saved intent is the one wrapped inside the notification's PendingIntent.
		Intent reopen = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(WorkoutActivity.class.getName(), reopen.getComponent().getClassName());
		// singleTop and clear-top: it brings back the running screen rather than a second one restarting the workout
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The launch mode is read from the manifest's activity info, next to the flag on the
		// intent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, driver.app.getPackageManager().getActivityInfo(new ComponentName(driver.app, WorkoutActivity.class), 0).launchMode);

		// ending the workout stops the service, which takes the notification down
		driver.slideToPause();
		driver.tapPauseDialog(R.id.pause_end);
		assertEquals(WorkoutService.class.getName(), shadowOf(driver.app).getNextStoppedService().getComponent().getClassName());
		// The stop request is only recorded, so the service is destroyed by hand before its
		// notification is looked up.
		service.destroy();
		NotificationManager notifications = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The lookup uses R.string.name as the notification id.
		assertNull(shadowOf(notifications).getNotification(R.string.name));
	}
}
