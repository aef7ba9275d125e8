/*
 * Records one experience and one badge, gives each a server id by looking it up through its client
 * id, then reloads GameManager. The server ids must still find both records after the reload.
 */
package com.elvalio.kit.rewards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvalio.kit.NewProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Server ids given to earned badges and experience records after they are sent. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordUpdateTest
{
	@Test
	public void serverIdsGivenToRecordsAreKept() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NewProcess.forget(GameManager.class);
		GameManager game = GameManager.getInstance(app);
		game.addGameExperienceDefinition(new GameExperienceDefinition("Workout", "Finish a workout", 10, "icon_run", "exp/workout"));
		game.addGameBadgeDefinition(new GameBadgeDefinition("First run", "running", "Your first run", "badge_run", "badge/first"));
		// One record of each kind, so get(0) below is that record.
		GameManager.recordGameExperience("exp/workout");
		GameManager.recordEarnedBadge("badge/first");

		// The update returns true here, where a record with this client id exists.
		assertTrue(game.updateBadgeRecordWithClientId(game.getEarnedBadges().get(0).clientId, "badge-900", new Date()));
		assertTrue(game.updateExperienceRecordWithClientId(game.getExperienceHistory().get(0).clientId, "exp-901", new Date()));

		// Forgetting the instance and getting it again makes the lookups below read stored records
		// rather than the objects updated above.
		NewProcess.forget(GameManager.class);
		GameManager reloaded = GameManager.getInstance(app);
		assertNotNull(reloaded.getEarnedBadgeWithServerId("badge-900"));
		assertNotNull(reloaded.getCompletedExperienceWithServerId("exp-901"));
	}
}
