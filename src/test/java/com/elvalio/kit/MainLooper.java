package com.elvalio.kit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Test helper: waits for background work (threads, AsyncTasks, timers that post to the main looper) while running
 * the PAUSED main looper, so what the work posts back is handled.
 */
public final class MainLooper
{
	private MainLooper()
	{
	}

	/** Idles the main looper until the condition holds; fails when it doesn't within the given seconds. */
	public static void waitUntil(String what, int seconds, Callable<Boolean> condition)
	{
		// The long literal keeps the product from overflowing int; 3 seconds is already
		// 3,000,000,000.
		long end = System.nanoTime() + seconds * 1000000000L;
		try
		{
			while (true)
			{
				// Runs whatever the background work has posted before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				// The deadline is checked only after the condition, so a condition that holds
				// right at the deadline still passes.
				assertTrue("timed out waiting for " + what, System.nanoTime() < end);
				Thread.sleep(50);
			}
		}
		catch (RuntimeException | Error e)
		{
			// Assertion failures and runtime exceptions pass through unchanged; checked exceptions
			// from the condition are wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
