/*
 * Checks that StoryManager reads its stories back after a fresh getInstance, finds a story whose
 * id has a prefix before '|' by the part after it, and that clear keeps favorites, including their
 * flag when the same id is added again.
 */
package com.elvalio.kit.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvalio.kit.NewProcess;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryManagerTest
{
	@Test
	public void storiesAreStoredAndOnlyFavoritesOutliveAClear() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NewProcess.forget(StoryManager.class);
		StoryManager stories = StoryManager.getInstance(app);
		stories.addStoryFromDictionary(new JSONObject("{\"id\":\"plan|week1\",\"headline\":\"Week 1\",\"category\":\"theme\"}"));
		stories.addStoryFromDictionary(new JSONObject("{\"id\":\"tip\",\"headline\":\"Drink water\",\"category\":\"tip\"}"));
		assertTrue(stories.setFavorite("tip", true));
		// The story stored as "plan|week1" is expected to be found under "week1" alone.
		assertEquals("Week 1", stories.loadStoryById("week1").getTitle());

		NewProcess.forget(StoryManager.class);
		// This second getInstance follows forget, so both stories must come back from what the
		// first instance stored.
		stories = StoryManager.getInstance(app);
		assertEquals(2, stories.getStories().size());
		stories.clear();
		// After clear, the non-favorite story is gone while the favorite remains.
		assertNull(stories.loadStoryById("week1"));
		assertEquals("Drink water", stories.getFavoriteStories().get(0).getTitle());

		stories.addStoryFromDictionary(new JSONObject("{\"id\":\"tip\",\"headline\":\"Drink more water\",\"category\":\"tip\"}"));
		// Re-adding the favorite's id with a new headline is expected to keep its favorite flag.
		assertTrue(stories.loadStoryById("tip").getIsFavorite());
	}
}
