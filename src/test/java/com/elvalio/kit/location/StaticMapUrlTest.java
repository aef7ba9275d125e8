/*
 * Builds the static map address for a two-point path and checks the exact URL string.
 */
package com.elvalio.kit.location;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The static map address for a workout's path. */
@RunWith(RobolectricTestRunner.class)
public class StaticMapUrlTest
{
	private static Location at(double latitude, double longitude)
	{
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void theMapAddressDrawsTheGivenPath()
	{
		ArrayList<Location> path = new ArrayList<Location>();
		path.add(at(40.0, -105.25));
		path.add(at(40.5, -105.5));

		// %7C is the URL-encoded pipe that separates the style fields and the points. Each point
		// appears as latitude,longitude in the order it was added.
		assertEquals("https://maps.googleapis.com/maps/api/staticmap?path=color:0xff0000ff%7Cweight:3%7C40.0,-105.25%7C40.5,-105.5&size=150x150",
				GoogleStaticMapsUtil.getStaticMapWithPath(path));
	}
}
