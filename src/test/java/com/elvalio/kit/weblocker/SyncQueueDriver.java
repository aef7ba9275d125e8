package com.elvalio.kit.weblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test helper for the kit's services: runs the sync service SyncQueue starts, and drops singletons (a new process).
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
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
		{
			if (next.getComponent() == null || !SyncQueue.DigifitSyncIntentService.class.getName().equals(next.getComponent().getClassName()))
				continue;
			Robolectric.buildService(SyncQueue.DigifitSyncIntentService.class, next).create().get().onHandleIntent(next);
			runs++;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return runs;
	}

	/** Forgets the singletons of these classes (their static fields of their own type), as a new process would. */
	public static void newProcess(Class<?>... classes) throws IllegalAccessException
	{
		for (Class<?> type : classes)
		{
			for (Field field : type.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type)
				{
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}
}
