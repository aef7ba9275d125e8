/*
 * Flings the ActivitySelector to the left from item 0, once gently and once hard, and checks that
 * the hard fling moves further. itemsMovedByFling resets the selection and flings. It then steps
 * the paused main looper through 300 frames of 16 ms, 4.8 s of clock time, and returns how many
 * items the selection moved.
 */
package com.elvalio.app.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The home screen's workout type carousel. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTypeCarouselTest
{
	private static int itemsMovedByFling(ActivitySelector selector, float velocityX)
	{
		// Each fling starts from item 0, and idle runs what the selection change posted, so before
		// is read once the selection has settled.
		selector.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		int before = selector.getSelectedItemPosition();
		selector.onFling(null, null, velocityX, 0);
		// the fling re-posts itself at once, so let it run frame by frame
		for (int frame = 0; frame < 300; frame++)
		{
			// The clock advances 16 ms per frame so the fling's timed animation moves on, and
			// runOneTask runs only the next posted task.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return selector.getSelectedItemPosition() - before;
	}

	@Test
	public void aGentleLeftwardFlingMovesLessThanAHardOne()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivitySelector selector = new ActivitySelector(activity);
		activity.setContentView(selector, new ViewGroup.LayoutParams(200, 120));
		shadowOf(Looper.getMainLooper()).idle();

		int gentle = itemsMovedByFling(selector, -250);
		int hard = itemsMovedByFling(selector, -3000);

		// hard > 0 requires that a leftward fling moves the selection to higher positions at all.
		assertTrue("gentle " + gentle + ", hard " + hard, hard > 0 && gentle < hard);
	}
}
