/*
 * Implements ElvalioDeviceInterface for sensor type 1. startForWorkout() calls connect() for each
 * type-1 entry, connect() only logs, and disconnect() clears the connected flag. Among the
 * supported-metric queries, only doesSupportBPM() answers true, and getBPM() hands back a BPMItem
 * holding 0; every other reading getter returns null. The GPS and filter setters have no effect,
 * and the active flags are only stored and echoed back.
 */
package com.elvalio.kit.sensors.device;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.ActiveSensor;
import com.elvalio.kit.sensors.dataelement.BPMItem;
import com.elvalio.kit.sensors.dataelement.CadenceItem;
import com.elvalio.kit.sensors.dataelement.FootPodDistanceItem;
import com.elvalio.kit.sensors.dataelement.FootPodSpeedItem;
import com.elvalio.kit.sensors.dataelement.FootPodStrideCountItem;
import com.elvalio.kit.sensors.dataelement.LocationItem;
import com.elvalio.kit.sensors.dataelement.PowerItem;
import com.elvalio.kit.sensors.dataelement.SpeedItem;

import java.util.ArrayList;

public class AntDevice implements ElvalioDeviceInterface {

	private static final String TAG = "AntDevice";

	private Context context;
	/**
	 * Starts false and is set only in disconnect(), again to false; connect() does not change it.
	 */
	boolean connected = false;
	/**
	 * Not assigned in this class, so hasReceivedSensorData() returns the default false.
	 */
	boolean hasReceivedSensorData;

	/**
	 * The setters write these flags and the getters read them back; no reading getter depends on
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
	 * Not assigned in this class, so getErrorInfo() returns null.
	 */
	String errorInfo;

	public AntDevice(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public String getDeviceName() {
		return TAG;
	}

	@Override
	public int getConnectionType() {

		return 6;
	}

	/**
	 * A public method outside the interface overrides; it reports 0 with no state behind it.
	 */
	public int getConnectionState() {

		return 0;
	}

	@Override
	public boolean isDeviceEnabled() {

		// Reports enabled without checking any hardware or setting.
		return true;
	}

	@Override
	public String getErrorInfo() {

		return errorInfo;
	}

	@Override
	public void startForWorkout(ArrayList<ActiveSensor> sensorArray, int sensorCount) {
		
		DebugLog.i(TAG, "startForWorkout");

		// A null list is skipped; entries of other types fall through the switch untouched.
		if (sensorArray != null) {

			for (int i = 0; i < sensorArray.size(); i++) {

				ActiveSensor activeSensor = sensorArray.get(i);

				switch (activeSensor.getType()) {
				
				case 1:
					// Calls connect() once per matching entry; since connect() only logs,
					// duplicate entries just log repeatedly.
					connect();
					break;
				
				}
			}
		}
	}


	@Override
	public void connect() {

		DebugLog.i(TAG, "connect()");

	}

	@Override
	public void disconnect() {

		DebugLog.i(TAG, "disconnect()");
		// Clears the flag even if connect() was never called.
		connected = false;
	}

	@Override
	public boolean isConnected() {

		return connected;
	}

	@Override
	public boolean hasReceivedSensorData() {

		return hasReceivedSensorData;
	}

	@Override
	public boolean doesSupportSensorType(int type) {
		// Matches the type value that startForWorkout() connects for.
		return (type == 1);
	}

	@Override
	public boolean doesSupportGPS() {
		// With this returning false, the GPS filter setters below do nothing.
		return false;
	}

	@Override
	public void raiseGPSAccuracyFilter() {

		// No GPS supported...
	}
	

	@Override
	public void setGPSAccuracyFilter(int accuracyInMeters) {
		// No GPS supported.
	}
	
	@Override
	public void setGPSSmoothingWindow(int seconds) {
		// No GPS supported.
	}

	@Override
	public void setReasonableSpeedFilter(float maxMPH) {

	}


    @Override
    public void setBikeWheelCircumferenceInFeet(float circumferenceInFeet)
    {
        
    }
	
	@Override
	public void retryConnection() {

		DebugLog.i(TAG, "retryConnection()");
	}

    @Override
    public void reconnectLostSensor(ActiveSensor sensor)
    {
        DebugLog.i(TAG, "reconnectLostSensor");
    }

    @Override
    public boolean doesSupportBPM()
    {
        // Paired with getBPM(), which is the only reading getter here that returns an item.
        return true;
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
    public boolean doesSupportLocation()
    {
        return false;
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
        // The value is fixed at 0 and widened to float by setDataValue(); sensorId, date and the
        // string form stay at their defaults of 0 and null.
        int bpm = 0;
        BPMItem bpmObj = new BPMItem();
        DebugLog.i(TAG, "BPM: " + bpm);
        bpmObj.setDataValue(bpm);
        return bpmObj;
        
    }

    @Override
    public CadenceItem getCadence()
    {
        // Unsupported readings return null, so callers must null-check the result or consult the
        // matching doesSupport method first.
        return null;
    }

    @Override
    public SpeedItem getSpeed()
    {
        return null;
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
    public FootPodDistanceItem getFootPodDistance()
    {
        return null;
    }

    @Override
    public LocationItem getLocation()
    {
        // Returns null rather than a LocationItem with invalid values, unlike
        // AndroidDevice.getLocation().
        return null;
    }

}
