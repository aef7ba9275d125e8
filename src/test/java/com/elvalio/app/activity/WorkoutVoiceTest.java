/*
 * Records a simulated workout with WorkoutDriver, ends it from the pause dialog, then steps the
 * clock in 20 ms ticks. It checks that VoiceFeedback first speaks the completion message and then
 * exactly one praise message before its queue is empty. The tests run with WorkoutDriver's
 * instrumented packages, and the last workout is stopped after each test so that none carries over
 * into the next.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvalio.app.R;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.voice.VoiceFeedback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class WorkoutVoiceTest
{
	@After
	public void stopTheWorkout()
	{
		WorkoutDriver.stopLast();
	}

	@Test
	public void theEndOfALongWorkoutIsSpokenAndThenPraised() throws Exception
	{
		WorkoutDriver driver = new WorkoutDriver().simulation();
		driver.record(128);
		WorkoutDriver.advance(Duration.ofMinutes(16));
		// The clock advanced 16 minutes; waiting for more than 900 seconds (15 × 60) allows some
		// margin below that.
		MainLooper.waitUntil("16 minutes of workout", 5, () -> driver.workoutSeconds() > 15 * 60);

		driver.slideToPause();
		driver.tapPauseDialog(R.id.pause_end);
		VoiceFeedback voice = VoiceFeedback.getInstance(driver.app);
		assertEquals(Arrays.asList("BEGIN_VOICE_MESSAGE", "WorkoutComplete", "END_VOICE_MESSAGE"), voice.getMessageInPlay().getVoiceMessageComponents());
		// One message is queued behind the one now playing; the loop below finds it to be the
		// praise.
		assertEquals(1, voice.getMessageQueue().size());

		// each clip is a 120 ms tone: the praise follows the first message, then the queue is done
		List<List<String>> heard = new ArrayList<List<String>>();
		// Runs at most 20 ticks of 20 ms, which is 400 ms of clock, and stops early once nothing
		// is playing.
		for (int step = 0; step < 20 && voice.getMessageInPlay() != null; step++)
		{
			// Compares the component lists by reference, so a message that stays in play over
			// several ticks is added only once.
			if (heard.isEmpty() || heard.get(heard.size() - 1) != voice.getMessageInPlay().getVoiceMessageComponents())
				heard.add(voice.getMessageInPlay().getVoiceMessageComponents());
			WorkoutDriver.advance(Duration.ofMillis(20));
		}
		assertEquals(2, heard.size());
		// Index 1 skips the leading BEGIN_VOICE_MESSAGE marker and picks the message word itself.
		assertTrue(heard.toString(), Arrays.asList("GoodJob", "Wohoo", "YouDidIt", "Congratulations", "Kudos", "YouRock").contains(heard.get(1).get(1)));
		assertNull(voice.getMessageInPlay());
		assertEquals("COMPLETE", voice.getMessageInPlayStatus());
		assertTrue(voice.isMessageQueueEmpty());
	}
}
