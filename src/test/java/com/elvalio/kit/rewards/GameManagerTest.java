/*
 * Records experience and a badge through GameManager's static methods, then rebuilds the
 * singleton. The checks show that the points, history, earned badge and definitions were stored
 * and reloaded.
 */
package com.elvalio.kit.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvalio.kit.NewProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest
{
	@Test
	public void pointsAndBadgesEarnedAreKeptInTheArchive() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NewProcess.forget(GameManager.class);
		GameManager game = GameManager.getInstance(app);
		game.addGameExperienceDefinition(new GameExperienceDefinition("Workout", "Finish a workout", 10, "icon_run", "exp/workout"));
		game.addGameBadgeDefinition(new GameBadgeDefinition("First run", "running", "Your first run", "badge_run", "badge/first"));

		// The 3 here and the definition's 10 points give the balance of 30. The unknown path adds
		// no points and no history entry, so the history holds one record.
		GameManager.recordGameExperience("exp/workout", 3);
		GameManager.recordGameExperience("exp/unknown");
		GameManager.recordEarnedBadge("badge/first");

		// Forgetting the instance and getting it again means the assertions read what GameManager
		// stored, not the objects still in memory.
		NewProcess.forget(GameManager.class);
		GameManager reloaded = GameManager.getInstance(app);
		assertEquals(30, reloaded.getExperiencePointsBalance());
		assertEquals(1, reloaded.getExperienceHistory().size());
		assertTrue(reloaded.hasPendingExperiencePoints());
		assertEquals("First run", reloaded.getEarnedBadges().get(0).badgeDefinition.getName());
		assertEquals(10, reloaded.getGameExperienceDefinitionByPath("exp/workout").experiencePointsValue);
	}
}
