/*
 * Parses a segment whose only trigger shows an image. It checks the trigger's action type and that
 * the live segment reports no video.
 */
package com.elvalio.kit.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Triggers of a routine segment read from its JSON definition. */
@RunWith(RobolectricTestRunner.class)
public class RoutineImageTriggerTest
{
	@Test
	public void aShowImageTriggerShowsAnImageAndIsNoVideo() throws Exception
	{
		RoutineSegment segment = new RoutineSegment();
		segment.fromJson(new JSONObject("{\"title\":\"Stretch\",\"repeats\":1,"
				+ "\"triggerList\":[{\"action\":\"showImage\",\"content\":\"calf_stretch\"}]}"));

		// LiveRoutineSegment is an inner class, so segment.new binds it to this segment, and the
		// same segment is also passed in.
		RoutineSegment.LiveRoutineSegment live = segment.new LiveRoutineSegment(segment);

		assertEquals(RoutineTrigger.ActionType.SHOWIMAGE, segment.getTriggerAtIndex(0).getActionType());
		assertFalse(live.hasVideo());
		assertEquals(null, live.getVideoName());
	}
}
