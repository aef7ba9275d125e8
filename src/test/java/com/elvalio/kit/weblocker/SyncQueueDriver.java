package com.elvalio.kit.weblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Test helper for the kit's services: runs the sync service SyncQueue starts.
 */
public final class SyncQueueDriver
{
	private SyncQueueDriver()
	{
	}

	/** Runs DigifitSyncIntentService for every start SyncQueue asked for (it asks again while work is left). */
	public static int drain(Application app)
	{
		int runs = 0;
		// Pulls started services until none is left, so starts the service asks for while it runs
		// are handled too.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
		{
			// Other started services are taken off the list and skipped.
			if (next.getComponent() == null || !SyncQueue.DigifitSyncIntentService.class.getName().equals(next.getComponent().getClassName()))
				continue;
			Robolectric.buildService(SyncQueue.DigifitSyncIntentService.class, next).create().get().onHandleIntent(next);
			runs++;
		}
		// Runs whatever the service posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return runs;
	}
}
