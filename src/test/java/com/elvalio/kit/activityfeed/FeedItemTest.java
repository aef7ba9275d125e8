/*
 * Two checks on ActivityFeedItem. Items handed out by queryAllFeedItems must be copies, so
 * changing one's category leaves the feed's item a Message. An item built from a Workout must have
 * the Workout type and carry the workout's id. setUp forgets the singletons so each test builds
 * its feed, config and profile again for its own Application.
 */
package com.elvalio.kit.activityfeed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Feed items: the copies the feed hands out, and an item made from a workout. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		NewProcess.forget(DeviceConfig.class, Profile.class, TargetHeartZoneSetList.class, ActivityFeedManager.class);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void changingAQueriedItemLeavesTheFeedAsItWas() throws Exception
	{
		ActivityFeedManager feed = ActivityFeedManager.getInstance(app);
		// The syncing instance is given a GET response holding one message record, and the plain
		// instance then queries it.
		ActivityFeedManager.getSyncingInstance(app).responseFromGet(new JSONObject(
				"{\"records\":[{\"category\":\"message\",\"feed_data\":{}}]}"));

		// Changes the category of the returned item only.
		feed.queryAllFeedItems().get(0).setValue(ActivityFeedItem.kActivityFeedItem_Category, "story");

		// A second query must still give Message, which holds only if the first query handed out a
		// copy.
		assertEquals(ActivityFeedItem.ActivityFeedItemType.Message, feed.queryAllFeedItems().get(0).getActivityFeedItemType());
	}

	@Test
	public void anItemMadeFromAWorkoutHoldsTheWorkout()
	{
		Workout workout = new Workout(app);
		workout.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0));
		workout.setWorkoutId("W-77");
		// Type, id and start time are set before the item is made; only the type and the id are
		// checked.
		workout.setStartTime(new Date());

		ActivityFeedItem item = new ActivityFeedItem(workout);

		assertEquals(ActivityFeedItem.ActivityFeedItemType.Workout, item.getActivityFeedItemType());
		assertEquals("W-77", item.valueForKey(ActivityFeedItem.kActivityFeedItem_WorkoutID));
	}
}
