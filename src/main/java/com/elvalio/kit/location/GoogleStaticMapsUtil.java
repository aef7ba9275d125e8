/*
 * Builds a static map URL that draws the given locations as a single path, with the style settings
 * first and each point joined by an encoded pipe.
 */
package com.elvalio.kit.location;

import android.location.Location;

import java.util.ArrayList;

public class GoogleStaticMapsUtil {

	public static final String GOOGLE_STATIC_MAPS_URL = "https://maps.googleapis.com/maps/api/staticmap";

	public static String getStaticMapWithPath(ArrayList<Location> pathLocations){

		String pathKey       = "?path=";
					
		String colorAndWeight = "color:0xff0000ff"+ "%7C" + "weight:3";

		StringBuilder sbPath = new StringBuilder();
		sbPath.append(pathKey);
		sbPath.append(colorAndWeight);

		// Example: points (1.0,2.0) and (3.0,4.0) give
		// "?path=color:0xff0000ff%7Cweight:3%7C1.0,2.0%7C3.0,4.0"; an empty list leaves only the
		// style settings.
		for (Location c : pathLocations){
			sbPath.append("%7C");
			String lat = ""+c.getLatitude();
			String lon = ""+c.getLongitude();
			sbPath.append( String.format("%s,%s", lat, lon ));
		}

		sbPath.append("&size=150x150");

		return GOOGLE_STATIC_MAPS_URL + sbPath.toString();
	}
}
