/*
 * Checks that the calorie alert of a type 128 workout speaks its average-pace part exactly as
 * VoiceUtil.voiceAlertAddAvgPaceComponentToMessage builds it from the average pace. Because
 * another message already holds the player, the alert stays in the queue, where the test can read
 * it instead of having it played.
 */
package com.elvalio.kit.voice;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.VoiceUtil;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the calorie alert of a run says. */
@RunWith(RobolectricTestRunner.class)
public class CalorieAlertTest
{
	@Test
	public void theCalorieAlertSpeaksTheAveragePaceAsTheAveragePace() throws Exception
	{
		NewProcess.forget(DeviceConfig.class, Profile.class, StoreProducts.class, TargetHeartZoneSetList.class,
				VoiceFeedback.class, ElvalioAudioClipPlayer.class);
		Application app = RuntimeEnvironment.getApplication();
		// The calorie trigger is set for type 128, the same type the trigger's workout uses.
		WorkoutProfile.getInstance(app, 128).setCalories(WorkoutProfile.TPREF_CALORIESTRIGGER_100);
		VoiceTrigger trigger = new VoiceTrigger(app, new ActiveWorkout(app, WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0)));
		// another message is playing, so the alert waits in the queue
		VoiceFeedback voice = VoiceFeedback.getInstance(app);
		// An empty message marked STARTED occupies the player.
		voice.setMessageInPlay(new VoiceMessage(app).begin().end());
		voice.setMessageInPlayStatus("STARTED");

		// 100 calories crossed at 8:00 min/mile now and 9:30 min/mile on average
		trigger.voiceAlertWorkoutPassedCalorieThreshold(99, 2, 0, 1800, 480, 0f, 7.5f, 9.5f, 3.2f, false, true);

		VoiceMessage averagePace = new VoiceMessage(app).begin();
		// 570 s is 9:30, the average pace passed above, and 9.5 is that pace in minutes.
		VoiceUtil.voiceAlertAddAvgPaceComponentToMessage(averagePace, 570, 9.5f, true);
		String spoken = voice.getMessageQueue().peek().messageComponentsAsString();
		String expected = averagePace.messageComponentsAsString().substring("BEGIN_VOICE_MESSAGE::".length());
		// The expected text drops its own begin marker. The spoken message must end with exactly
		// this part followed by its end marker, so a different pace or any further part after it
		// fails the check.
		assertEquals(expected + "END_VOICE_MESSAGE::", spoken.substring(spoken.indexOf("Average::Pace::")));
	}
}
