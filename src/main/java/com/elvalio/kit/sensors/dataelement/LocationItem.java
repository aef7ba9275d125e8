package com.elvalio.kit.sensors.dataelement;

import android.location.Location;

/**
 * Location info (coordinate/elevation) gets passed around in this Object.
 * 
 * Invalid readings are denoted by the INVALIDVALUE constants below.
 * Caller should check these values before using any of the gps readings.
 * Such as...
 * 
 * 	if (loc.isValidCoordinate() && loc.altitudeInFeetAboveSeaLevel != LocationItem.ALTITUDE_INVALIDVALUE){
 *	    // process lat/lon/elevation
 * }
 */
public class LocationItem extends DeviceItem {
	
    /**
     * These sentinels lie outside the valid ranges (latitude ±90, longitude ±180), so they cannot
     * collide with real readings.
     */
    public static final float LATITUDE_INVALIDVALUE = -91;
	public static final float LONGITUDE_INVALIDVALUE = -181;
	public static final float ALTITUDE_INVALIDVALUE = -999999;
	
	public Location currentCoordinate;
	
	public boolean distanceActive;

	public float altitudeInFeetAboveSeaLevel;
	float altitudeAccuracyInFeet;
	float courseDirection;
	
	
	/**
	 * Returns false if currentCoordinate is null; AndroidDevice leaves it null when no reading is
	 * available.
	 */
	public boolean isValidCoordinate(){
		boolean valid = true;
		
		if (currentCoordinate == null){
		    return false;
		}
		
		// Only the pair of both sentinels counts as invalid; a single sentinel value still passes.
		if (currentCoordinate.getLatitude() == LATITUDE_INVALIDVALUE && currentCoordinate.getLongitude() == LONGITUDE_INVALIDVALUE){
		    valid = false;
		}
		
		return valid;
	}
	

	public void setCurrentCoordinate(Location curLoc) {
		currentCoordinate = curLoc;
		
	}

	public Location getCurrentCoordinate() {
		
		return currentCoordinate;
	}

    public boolean isDistanceActive()
    {
        return distanceActive;
    }

    public void setDistanceActive(boolean active)
    {
        distanceActive = active;
    }
}
