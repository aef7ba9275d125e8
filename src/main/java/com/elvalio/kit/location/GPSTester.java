/*
 * Reports unfiltered GPS fixes from the platform LocationManager and adds up the straight-line
 * distance between consecutive fixes. startRun registers this object for location and GPS status
 * callbacks, and stopRun removes both. onLocationChanged stores the newest fix and its
 * elapsed-realtime timestamp, which the getters then read. On each satellite status event the time
 * since the last fix is checked, and once it reaches ten seconds both registrations are removed
 * and requested again.
 */
package com.elvalio.kit.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.UnitsUtil;

/*
 * Minimal GPS data source that reports raw GPS readings without filtering
 */
public class GPSTester implements LocationListener, GPSDataInterface, GpsStatus.Listener {

	private static final String TAG = "GPSTester";

	LocationManager  gpsLocManager;
	
	Location lastLocation;
	/**
	 * Kept across runs; only clearAccumulatedDistance resets it.
	 */
	float accumulatedDistanceInMeters;
	/**
	 * Set when no fix has arrived for ten seconds; cleared by any new fix, a first-fix event or a
	 * refresh.
	 */
	boolean isGPSFixLost;

	long lastLocationMillis; // == elapsedRealtime

	public GPSTester(Context context){
		gpsLocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void startRun() {
		DebugLog.i(TAG, "start()");
		// Clearing the previous fix means the first reading of the new run adds no distance, so
		// the gap between runs is not counted.
		lastLocation = null;
		requestUpdates();
	}
	
	public void stopRun() {
		DebugLog.i(TAG, "stop()");
		removeUpdates();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// START/STOP Tracking
	////////////////////////////////////////////////////////////////////////////////////////////////
	private void requestUpdates() {
		
		try {
			DebugLog.i(TAG, "requesting location updates");

			// A minimum time and distance of zero ask for every fix the provider produces.
			gpsLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

			gpsLocManager.addGpsStatusListener(this);
		}
		catch (IllegalArgumentException e) {
			DebugLog.i(TAG,"IllegalArgumentException: "+e);
		}
		catch (SecurityException e) {
			// location permission missing
			DebugLog.i(TAG,"SecurityException: "+e);
		}
		catch (RuntimeException e) {
			DebugLog.i(TAG,"RuntimeException: "+e);
		}

	}

	// restart GPS updates from scratch
	private void refreshUpdates() {
		isGPSFixLost = false;
		// As in startRun, dropping the old fix keeps the gap across the restart out of the
		// distance total.
		lastLocation = null;
		removeUpdates();
		requestUpdates();
	}

	private void removeUpdates() {

		DebugLog.i(TAG, "removing location updates");

		gpsLocManager.removeGpsStatusListener(this);

		try {
			gpsLocManager.removeUpdates(this);
		}
		catch (IllegalArgumentException e) {
			DebugLog.i(TAG,"IllegalArgumentException: "+e);
		}
	}

	
	/*
	 * GPSDataInterface
	 */
	public float getElevation() {  // meters
		
		// Sentinel returned until a first fix arrives.
		float altitude = -999999;
		if (lastLocation != null) {
			altitude = (float) lastLocation.getAltitude();
		} 
		return altitude;
	}
	
	public float getMph() {
		
		// -1 means no fix yet; getSpeed is in metres per second before conversion.
		float mph = -1;
		if (lastLocation != null) {
			mph = UnitsUtil.metersPerSecondToMPH(lastLocation.getSpeed());
		}
		return mph;
	}

	public Location getLastReading() {
		return lastLocation;
	}

	/**
	 * Readings are never filtered here, so both filter settings are ignored.
	 */
	public void raiseGPSAccuracyFilter() {
	}

	public void setReasonableSpeedFilter(float mph) {
	}
	
	public float getAccumulatedDistanceInMiles() {
		return UnitsUtil.metersToMiles(accumulatedDistanceInMeters);
		
	}

	public void clearAccumulatedDistance() {
		accumulatedDistanceInMeters = 0;
	}

	
	/*
	 * LocationListener
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			DebugLog.e(TAG, "onLocationChanged(): location null. returning");
		}
		else {
			DebugLog.i(TAG, "onLocationChanged(): Provider = "+location.getProvider());

			isGPSFixLost = false;

			// Distance is measured only between consecutive fixes, so the first fix after a start
			// or refresh adds nothing.
			if (lastLocation != null) {
				float distanceInMeters = lastLocation.distanceTo(location);
				accumulatedDistanceInMeters += distanceInMeters;
			}
			
			lastLocation = location;
			lastLocationMillis = SystemClock.elapsedRealtime();

		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
		DebugLog.i(TAG,"LOCATIONLISTENER: onProviderDisabled(): " + provider);
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
		DebugLog.i(TAG, "LOCATIONLISTENER: onProviderEnabled(): " + provider);
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		DebugLog.i(TAG, "LOCATIONLISTENER: onStatusChanged(): provider = " + provider + " status = " + status + " Extras: "
				+ extras);
		
	}


	/*
	 * GPSListener
	 */
	@Override
	public void onGpsStatusChanged(int event) {

		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			isGPSFixLost = false;
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

			if (lastLocation != null) { //no point in doing anything if we haven't gotten a reading
				// Example: a last fix at 5000 ms and an event at 15000 ms give 10000 >= 10000, so
				// the fix counts as lost. With no fix stored, the flag keeps its earlier value,
				// which a refresh leaves false.
				isGPSFixLost = ((SystemClock.elapsedRealtime() - lastLocationMillis) >= 10000); //10 seconds
			}
				
			if (isGPSFixLost) {
				DebugLog.e(TAG, "GPS FIX HAS BEEN LOST!!");
				DebugLog.e(TAG, "ONLOCATIONCHANGED() HAS STOPPED REPORTING");
				
				// Re-registering clears the flag and the stored fix, so the next check waits for a
				// new reading.
				refreshUpdates();
			}
			
			break;
		}
	}
}
