/*
 * Feeds hand-made GPS fixes straight into AndroidSensorLocation.onLocationChanged, without going
 * through the LocationManager, and reads back how many readings the sensor counts.
 */
package com.elvalio.kit.sensors.android;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which GPS fixes the phone's location sensor keeps. */
@RunWith(RobolectricTestRunner.class)
public class LocationFixFilterTest
{
	private AndroidSensorLocation sensor;

	@Before
	public void setUp() throws Exception
	{
		NewProcess.forget(DeviceConfig.class);
		sensor = new AndroidSensorLocation(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a fix near 40° N, 105° W with 5 m accuracy, timed millisAgo before now. metersNorth
	 * becomes latitude at about 111,195 m per degree, so 10 m adds about 0.00009°.
	 */
	private static Location fix(double metersNorth, long millisAgo)
	{
		Location location = new Location("gps");
		location.setLatitude(40.0 + metersNorth / 111195.0);
		location.setLongitude(-105.0);
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis() - millisAgo);
		return location;
	}

	@Test
	public void aFixCachedFromAnEarlierSessionIsLeftOut()
	{
		// Of three fixes, two hours, two seconds and zero seconds old, only one is expected to
		// count as a reading.
		sensor.onLocationChanged(fix(0, 2 * 3600 * 1000L));
		sensor.onLocationChanged(fix(0, 2000));
		sensor.onLocationChanged(fix(10, 0));

		assertEquals(1, sensor.getNumberReadings());
	}

	@Test
	public void fixesLessThanASecondApartAtRunningSpeedAreKept()
	{
		long now = System.currentTimeMillis();
		Location first = fix(0, 0);
		// Both times come from one captured now, so the gap is exactly 800 ms: 3 m in 0.8 s is
		// 3.75 m/s.
		first.setTime(now);
		Location second = fix(3, 0);
		second.setTime(now + 800);

		sensor.onLocationChanged(first);
		sensor.onLocationChanged(second);

		assertEquals(1, sensor.getNumberReadings());
	}
}
