/*
 * Starts the workout service with a ViewType extra of 128 and checks the small icon of the last
 * notification it put in the foreground.
 */
package com.elvalio.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.elvalio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification shown while a workout records. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutServiceIconTest
{
	@Test
	public void aRunsNotificationUsesTheSmallRunIconInTheStatusBar()
	{
		// The test expects the notification's icon to follow this ViewType extra, with 128 giving
		// the small run icon.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WorkoutService.class).putExtra("ViewType", 128);
		// create then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
		// start id 1, as a system start would.
		WorkoutService service = Robolectric.buildService(WorkoutService.class, start).create().startCommand(0, 1).get();

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.drawable.icon_run_small, notification.getSmallIcon().getResId());
	}
}
