/*
 * Common contract for GPS data sources: start and stop a run, read the latest fix, elevation and
 * speed, set filters, and track accumulated distance.
 */
package com.elvalio.kit.location;

import android.location.Location;

public interface GPSDataInterface {

	public abstract void startRun();

	public abstract void stopRun();
	
	public abstract float getElevation();
	
	public abstract float getMph();
	
	public abstract Location getLastReading();

	public abstract void raiseGPSAccuracyFilter();

	public abstract void setReasonableSpeedFilter(float mph);
	
	public abstract float getAccumulatedDistanceInMiles();

	public abstract void clearAccumulatedDistance();

}
