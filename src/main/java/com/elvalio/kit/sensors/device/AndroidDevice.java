/*
 * Adapts the phone's own location provider to ElvalioDeviceInterface and supplies only GPS-derived
 * speed and location. startForWorkout() scans the sensor list and calls connect() for GPS entries,
 * which starts the run on a GPSDataInterface backed by LocationServices. disconnect() stops the
 * run and drops that reference. Readings are pulled, not pushed: getSpeed() and getLocation()
 * query the interface on each call. getLocation() keeps the previous coordinate between calls, so
 * each item it returns carries the distance travelled since the last one. The per-metric active
 * flags are only stored and echoed back.
 */
package com.elvalio.kit.sensors.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.location.GPSDataInterface;
import com.elvalio.kit.sensors.ActiveSensor;
import com.elvalio.kit.sensors.dataelement.BPMItem;
import com.elvalio.kit.sensors.dataelement.CadenceItem;
import com.elvalio.kit.sensors.dataelement.FootPodDistanceItem;
import com.elvalio.kit.sensors.dataelement.FootPodSpeedItem;
import com.elvalio.kit.sensors.dataelement.FootPodStrideCountItem;
import com.elvalio.kit.sensors.dataelement.LocationItem;
import com.elvalio.kit.sensors.dataelement.PowerItem;
import com.elvalio.kit.sensors.dataelement.SpeedItem;
import com.elvalio.kit.sensors.googleplay.LocationServices;
import com.elvalio.kit.util.UnitsUtil;

import java.util.ArrayList;

public class AndroidDevice implements ElvalioDeviceInterface  {
	
	private static final String TAG = "AndroidDevice";
	
	/**
	 * Set by connect() and cleared by disconnect(); the reading methods do not check it before
	 * they use gpsDataInterface.
	 */
	boolean connected = false;
	
	/**
	 * The setters store these flags and the getters return them; no reading method here consults
	 * them.
	 */
	boolean distanceActive;
	boolean bpmActive;
	boolean cadenceActive;
	boolean speedActive;
	boolean powerActive;
	boolean footPodActive;
	boolean locationActive;
	
	/**
	 * Null until isDeviceEnabled() finds the GPS provider disabled; nothing in this class resets
	 * it afterwards.
	 */
	String errorInfo;
	
	Context context;

	/**
	 * Coordinate from the previous getLocation() call that had a reading; it is the baseline for
	 * the next distance delta.
	 */
	Location previousReading;
	boolean hasNotifiedOfFirstReading;
	
	private GPSDataInterface gpsDataInterface;
	
	/**
	 * getSpeed() writes the latest mph here, copies it to speedPrevious, then resets speed to -1
	 * before returning.
	 */
	float speed;
	float speedPrevious;
	
	public AndroidDevice(Context context) {
		// The application context is kept for getSystemService(); LocationServices is built from
		// the context exactly as passed.
		this.context = context.getApplicationContext();
		gpsDataInterface = new LocationServices(context);
	}
	

	@Override
	public String getDeviceName() {
		return TAG;
	}

	@Override
	public int getConnectionType() {
		
		return 1;
	}
	
	@Override
    public boolean isDeviceEnabled() {
        // Checks only the GPS provider, so a device whose network location is on but whose GPS is
        // off reports false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        // setup error info
        if(!enabled) {
            errorInfo = "GPS Disabled";
        }
        return enabled;
    }

	@Override
	public String getErrorInfo() {
		
		return errorInfo;
	}

	@Override
	public void startForWorkout(ArrayList<ActiveSensor> sensorArray, int sensorCount) {

		// A null list is ignored and leaves the device unconnected.
		if (sensorArray != null) {
		
			DebugLog.i(TAG, "startForWorkout() called: ");
			DebugLog.i(TAG, "startForWorkout() num sensors: " + sensorArray.size());
			
			for (int i = 0; i < sensorArray.size(); i++) {
				
				ActiveSensor activeSensor = sensorArray.get(i);
				
				DebugLog.i(TAG, "startForWorkout() sensor type: " + activeSensor.getType());
				
				// sensor type 7 is GPS
				switch (activeSensor.getType()) {

				// Each GPS entry triggers connect(), so a list with two such entries calls
				// startRun() twice.
				case 7:
					connect();
					break;
			
				default:
					break;
				}
			}
		}
		
	}

	@Override
	public void connect() {
		// Precondition: gpsDataInterface is non-null, which holds from construction until
		// disconnect() clears it.
		gpsDataInterface.startRun();
		
		connected = true; 
	}

	@Override
	public void disconnect() {
		DebugLog.i(TAG, "disconnect() called: ");
		
		// The null check makes repeated disconnect() calls harmless: only the first one stops the
		// run, and later ones just log.
		if (gpsDataInterface == null) {
			DebugLog.i(TAG, "gpsDataInterface already null");
			
		} else {
			gpsDataInterface.stopRun();
			// Once the reference is dropped, raiseGPSAccuracyFilter() and
			// setReasonableSpeedFilter() do nothing.
			gpsDataInterface = null;
		}
		
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean hasReceivedSensorData() {
		return false;
	}

	@Override
	public boolean doesSupportSensorType(int type) {
		// only GPS is supported
		return (type == 7);
	}

	@Override
	public boolean doesSupportGPS() {
		return true;
	}
	
	@Override
	public void raiseGPSAccuracyFilter() {
		// Forwarded only while the GPS interface exists, that is, between construction and
		// disconnect().
		if (gpsDataInterface != null){
			gpsDataInterface.raiseGPSAccuracyFilter();
		}
	}
	
	@Override
	public void setGPSAccuracyFilter(int accuracyInMeters) {
	}

	@Override
	public void setGPSSmoothingWindow(int seconds) {
	}


    @Override
    public void setBikeWheelCircumferenceInFeet(float circumferenceInFeet)
    {
    }
	
	@Override
	public void setReasonableSpeedFilter(float maxMPH) {
		if (gpsDataInterface != null){
			gpsDataInterface.setReasonableSpeedFilter(maxMPH);
		}
	}

	@Override
	public void retryConnection() {
		
		DebugLog.i(TAG, "retryConnection()");
	}

    @Override
    public void reconnectLostSensor(ActiveSensor sensor)
    {
        DebugLog.i(TAG, "reconnectLostSensor()");
    }

    @Override
    public boolean doesSupportBPM()
    {
        return false;
    }

    @Override
    public boolean doesSupportCadence()
    {
        return false;
    }

    @Override
    public boolean doesSupportSpeed()
    {
        return false;
    }

    @Override
    public boolean doesSupportPower()
    {
        return false;
    }

    @Override
    public boolean doesSupportFootPodStrideCount()
    {
        return false;
    }

    @Override
    public boolean doesSupportFootPodSpeed()
    {
        return false;
    }

    @Override
    public boolean doesSupportFootPodDistance()
    {
        return false;
    }

    @Override
    public boolean doesSupportLocation() {
        // location data is supplied by LocationServices
        return true;
    }
    
    @Override
    public void setBPMActive(boolean active)
    {
        bpmActive = active; 
    }

    @Override
    public void setCadenceActive(boolean active)
    {
        cadenceActive = active;
    }

    @Override
    public void setSpeedActive(boolean active)
    {
        speedActive = active;
    }

    @Override
    public void setPowerActive(boolean active)
    {
        powerActive = active; 
    }

    @Override
    public void setFootPodActive(boolean active)
    {
        footPodActive = active;
    }

    @Override
    public void setDistanceActive(boolean active)
    {
        distanceActive = active; 
    }

    @Override
    public void setLocationActive(boolean active)
    {
        locationActive = active; 
    }


    @Override
    public boolean isBPMActive()
    {
        return bpmActive;
    }

    @Override
    public boolean isCadenceActive()
    {
        return cadenceActive;
    }

    @Override
    public boolean isSpeedActive()
    {
        return speedActive; 
    }

    @Override
    public boolean isPowerActive()
    {
        return powerActive;
    }

    @Override
    public boolean isFootPodActive()
    {
        return footPodActive;
    }

    @Override
    public boolean isDistanceActive()
    {
        return distanceActive;
    }

    @Override
    public boolean isLocationActive()
    {
        return locationActive; 
    }
    
    @Override
    public BPMItem getBPM()
    {
        
        return null;
    }

    @Override
    public CadenceItem getCadence()
    {
        return null;
    }

    @Override
    public SpeedItem getSpeed()
    {  
        // Reads the current mph from the GPS interface with no null check, so this must be called
        // before disconnect().
        speed = gpsDataInterface.getMph();
        
        String str = String.format("GPS: getSpeed : speed value (smoothing): %f", speed);
        DebugLog.i(TAG, str);
       
        SpeedItem speedItem = new SpeedItem();
        speedItem.setDataValue(speed);
        // The flag marks the value as mph; sensorId 7 matches the GPS sensor type that
        // startForWorkout() connects for.
        speedItem.isSpeedInMph = true;
        speedItem.setSensorId(7);
        
        // After each call, speedPrevious holds the returned value and speed is back to -1.
        speedPrevious = speed;
        speed = -1;
        
        return speedItem;
    }

    @Override
    public PowerItem getPower()
    {
        return null;
    }

    @Override
    public FootPodStrideCountItem getFootPodStrideCount()
    {
        return null;
    }

    @Override
    public FootPodSpeedItem getFootPodSpeed()
    {
        return null;
    }

    @Override
	public FootPodDistanceItem getFootPodDistance() {
		return null;
	}
    
	@Override
	public LocationItem getLocation() {
		// The data value is the distance between the last provided coordinate and
		// the coordinate provided on the previous call.
		Location currentReading;
		LocationItem item = new LocationItem();
		// Stays 0 for the first reading and whenever no reading is available.
		float distanceInMilesSinceLastReading = 0;
		float fAltitudeInMeters;
		float fAltitudeInFeetAboveSeaLevel;
		
		DebugLog.i(TAG, "getLocation()");
		
		item.setSensorId(7);
		// Null when the interface has no reading. In that case the item comes back with only
		// sensorId set and a null coordinate, so isValidCoordinate() is false, and previousReading
		// is left untouched.
		currentReading = gpsDataInterface.getLastReading();
		
		if (currentReading != null){
			item.currentCoordinate = currentReading;
			
			// Elevation is taken from the interface rather than from the Location object, and is
			// converted from meters to feet.
			fAltitudeInMeters = gpsDataInterface.getElevation();
			fAltitudeInFeetAboveSeaLevel = UnitsUtil.metersToFeet(fAltitudeInMeters);
			item.altitudeInFeetAboveSeaLevel = fAltitudeInFeetAboveSeaLevel;
			
			
			// only provide the distance if not first reading
			// this value is a delta from last reading
			if (previousReading != null) {
				// distanceTo() returns meters. Trace: on the first call previousReading is null
				// and the value stays 0; on the second call the value is
				// metersToMiles(first.distanceTo(second)); from then on each call measures from
				// the prior reading.
				float distanceInMetersSinceLastReading = previousReading.distanceTo(currentReading);
				distanceInMilesSinceLastReading = UnitsUtil.metersToMiles(distanceInMetersSinceLastReading);
			}

			String str = String.format("getDistance : value: %f", distanceInMilesSinceLastReading);
			DebugLog.i(TAG, str);
			
			// NOTE: distance is always 0 for first reading
			item.setDataValue(distanceInMilesSinceLastReading);
			
			// this is the actual location - saved to prev loc.
	        previousReading = currentReading;
	        

		}
		
		// Always returns a new item, never null, even when there is no reading.
		return item;
	}
}
