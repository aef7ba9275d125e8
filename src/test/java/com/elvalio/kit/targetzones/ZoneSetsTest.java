/*
 * Checks the built-in zone set's display name and the isOrdered check on three five-zone sets: the
 * built-in one, one derived from a lactate threshold, and one built by hand with overlapping
 * zones.
 */
package com.elvalio.kit.targetzones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.profile.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heart-rate zone sets the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class ZoneSetsTest
{
	private Application app;
	private TargetHeartZoneSetList list;

	@Before
	public void setUp() throws Exception
	{
		NewProcess.forget(Profile.class, TargetHeartZoneSetList.class);
		app = RuntimeEnvironment.getApplication();
		// The profile is created before the zone list is fetched, so the list starts with a
		// profile already in place.
		Profile.getInstance(app);
		list = TargetHeartZoneSetList.getInstance(app);
	}

	@Test
	public void theBuiltInSetIsNamedAsTheZoneListShowsIt()
	{
		// The expected name ends in the registered sign, U+00AE.
		assertEquals("Digifit\u00ae", list.getZoneSetById(TargetHeartZoneSetList.DIGIFIT_DEFAULT_ZONES).getName());
	}

	@Test
	public void fiveZoneSetsTellWhetherTheirZonesAreInOrder()
	{
		TargetHeartZoneSet overlapping = list.createZoneSetWithId(null);
		// One low/high pair per zone. Zone 1 runs 100–130 and zone 2 runs 120–140, so they overlap
		// by 10 bpm, while the later zones only touch at 140, 150 and 160.
		float[] bounds = { 100, 130, 120, 140, 140, 150, 150, 160, 160, 170 };
		for (int i = 0; i < 5; i++)
			overlapping.addZoneToZoneSet(overlapping, "Zone " + (i + 1), "Zone " + (i + 1), 2, bounds[2 * i], bounds[2 * i + 1], 0, "Zone " + (i + 1));

		assertTrue(list.getZoneSetById(TargetHeartZoneSetList.DIGIFIT_DEFAULT_ZONES).isOrdered());
		// A lactate threshold of 160 is expected to give zones in order.
		assertTrue(TargetHeartZoneSetList.createHeartZoneSetFromLactateThreshold(app, 160, "Threshold").isOrdered());
		// The only overlap is between zones 1 and 2, and the set is expected not to count as
		// ordered.
		assertFalse(overlapping.isOrdered());
	}
}
