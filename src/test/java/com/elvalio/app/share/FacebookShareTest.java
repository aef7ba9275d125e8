/*
 * Records a workout, syncs it to a StubServer, opens it in WorkoutViewer and follows the share
 * path. The share menu item starts FacebookActivity with link, name, caption and description
 * extras, and the friend and page buttons pass them on to FacebookFriendsList and
 * FacebookPagesList. setUp signs in against a fresh server and saves the Facebook SDK's executor.
 * tearDown clears the access token, puts the executor back and stops the server, because the token
 * and executor are static SDK state that outlives each test's Application.
 */
package com.elvalio.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvalio.app.R;
import com.elvalio.app.activity.WorkoutServerFixture;
import com.elvalio.app.activity.WorkoutViewer;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.workout.RecordedWorkouts;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.stubserver.StubServer;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Executor;

/** Sharing a synced workout from the viewer: the Facebook screen and its friends and pages lists get the workout's texts. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest
{
	private StubServer server;
	/**
	 * The SDK's executor as it was before the test; the test swaps in one that drops requests, and
	 * tearDown restores this one.
	 */
	private Executor graphExecutor;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		WorkoutServerFixture.signIn(server);
		graphExecutor = FacebookSdk.getExecutor();
	}

	@After
	public void tearDown()
	{
		AccessToken.setCurrentAccessToken(null);
		FacebookSdk.setExecutor(graphExecutor);
		server.stop();
	}

	@Test
	public void theViewersShareOpensFacebookWithTheWorkoutForFriendsAndPages() throws Exception
	{
		// The numbers come back in the expected description below: 3.1 as 3.10 mi, 30 as 30:00 and
		// 350 as calories.
		RecordedWorkouts.record(RuntimeEnvironment.getApplication(), WorkoutType.RUN, new Date(System.currentTimeMillis() - 3600000L),
				30, 3.1f, 350, "Lunch run");
		WorkoutServerFixture.syncWorkouts();
		// The synced workout's cloud id, by which the viewer is opened and with which the share
		// link must end.
		String id = WorkoutHistory.getInstance(RuntimeEnvironment.getApplication()).getCloudWorkouts().get(0).workoutId;
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkoutViewer.class).putExtra("workoutId", id);
		WorkoutViewer viewer = Robolectric.buildActivity(WorkoutViewer.class, open).setup().get();
		WorkoutView workoutView = (WorkoutView) viewer.findViewById(R.id.workout_viewer_view);
		// Runs the main looper for up to 10 s until the viewer's pager adapter exists, so the menu
		// is used only once the pages are loaded.
		MainLooper.waitUntil("the viewer's pages", 10, () -> workoutView.getViewPagerAdapter() != null);

		// Clicking menu item 1 starts the share screen as a new activity, so the started intent is
		// taken from the shadow and checked.
		shadowOf(viewer).clickMenuItem(1);
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
		// The link is passed as the failure message, so a mismatch shows the whole link.
		assertTrue(share.getStringExtra("link"), share.getStringExtra("link").endsWith("/share/workout/w" + id + ".html"));
		assertEquals("Lunch run", share.getStringExtra("name"));
		assertEquals("Run", share.getStringExtra("caption"));
		assertEquals("3.10 mi in 30:00, 350 calories", share.getStringExtra("description"));

		// signed in to Facebook earlier: the sharing choices show instead of the login button; Graph
		// requests stay waiting for an answer (no Internet here)
		FacebookSdk.setExecutor(new Executor()
		{
			// Drops each request without running it, so no Graph call completes and no callback
			// changes the screens.
			public void execute(Runnable request)
			{
			}
		});
		// A current token is set before FacebookActivity is built, so it shows the logged-in
		// choices and hides the login button.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "1234", "42", null, null, null, null, null));
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, share).setup().get();
		assertEquals(View.GONE, facebook.findViewById(R.id.facebook_login_button).getVisibility());
		assertEquals(View.VISIBLE, facebook.findViewById(R.id.facebook_logged_in).getVisibility());

		facebook.findViewById(R.id.friend_button).performClick();
		Intent friends = shadowOf(facebook).getNextStartedActivity();
		assertEquals(FacebookFriendsList.class.getName(), friends.getComponent().getClassName());
		// Each of the four texts must reach the friends list unchanged.
		for (String text : new String[] {"link", "name", "caption", "description"})
			assertEquals(share.getStringExtra(text), friends.getStringExtra(text));
		// Building the list checks only that it gets an adapter and the expected title.
		FacebookFriendsList friendsList = Robolectric.buildActivity(FacebookFriendsList.class, friends).setup().get();
		assertNotNull(((ListView) friendsList.findViewById(R.id.friends_list)).getAdapter());
		assertEquals("Share with Friends", friendsList.getActionBar().getTitle());

		facebook.findViewById(R.id.page_button).performClick();
		Intent pages = shadowOf(facebook).getNextStartedActivity();
		assertEquals(FacebookPagesList.class.getName(), pages.getComponent().getClassName());
		// For the pages list only the link is compared.
		assertEquals(share.getStringExtra("link"), pages.getStringExtra("link"));
		FacebookPagesList pagesList = Robolectric.buildActivity(FacebookPagesList.class, pages).setup().get();
		assertEquals("Share with Pages", pagesList.getActionBar().getTitle());
	}
}
