/*
 * Abstract base for Bluetooth Low Energy heart-rate devices. It holds the application context, the
 * default Bluetooth adapter, the chosen remote device and shared state flags, while subclasses
 * supply connection, GATT setup and service binding. isDeviceEnabled is meant to run first,
 * because it records the reason for a failure in errorInfo and startForWorkout uses the adapter
 * without checking it. startForWorkout resolves the remote device from a matching sensor id and
 * hands off to the subclass connect(). getBPM wraps the bleHeartRate field, which this class only
 * reads, and a positive value marks the device as connected and as having received data.
 */
package com.elvalio.kit.sensors.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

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

/**
 * Base class for Bluetooth Low Energy functionality
 * 
 */
public abstract class BLEDevice implements ElvalioDeviceInterface , ServiceConnection{
	public static final String TAG = "BLEDevice";
		
	Context context;
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until startForWorkout finds a matching sensor, so a connect() call made before
	 * startForWorkout sees null here.
	 */
	BluetoothDevice mDevice;
	
	boolean connected = false;
	/**
	 * Both flags start false, and this class only sets them true, in getBPM; nothing here clears
	 * them.
	 */
	boolean hasReceivedSensorData = false;
	
	/**
	 * These flags are only stored and returned; no method in this class reads them to decide what
	 * to collect.
	 */
	boolean bpmActive, cadenceActive, speedActive, powerActive, footPodActive, distanceActive, locationActive;
	
	/**
	 * Latest heart-rate value read by getBPM; the default 0 counts as no reading there.
	 */
	int bleHeartRate;

	/**
	 * Null until isDeviceEnabled fails, and not reset when a later check passes, so getErrorInfo
	 * returns the most recent failure message.
	 */
	String errorInfo;
	

	
	public BLEDevice(Context context) {
		this.context = context.getApplicationContext();

		// Null on hardware without Bluetooth; isDeviceEnabled reports that case, and
		// startForWorkout assumes it has already been ruled out.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}


	@Override
	public abstract String getDeviceName();
	
	@Override
	public int getConnectionType() {
		return 3;
	}

	public int getConnectionState() {
		//TODO figure out connected state 
		return 0;
	}

	@Override
	public boolean isDeviceEnabled() {
		boolean isEnabled = true;
		// The null check comes first so isEnabled() is never called on a missing adapter; only the
		// first failing case sets errorInfo.
		if (mBluetoothAdapter == null) {
		    DebugLog.i(TAG, "BLUETOOTH NOT SUPPORTED ON THIS DEVICE!");
		    errorInfo = "Bluetooth not supported on this device";
		    isEnabled = false;
		} else if (!mBluetoothAdapter.isEnabled()) {
			DebugLog.i(TAG, "Bluetooth not enabled");
			errorInfo = "Bluetooth not enabled.";
			isEnabled = false;
		}

		return isEnabled;
	}
	
	@Override
	public String getErrorInfo() {
		return errorInfo;
	}
	@Override
	public void startForWorkout(ArrayList<ActiveSensor> sensorArray, int restingBPM) {		
		DebugLog.i(TAG, "startForWorkout()");
		if(sensorArray!=null){
			//look through the sensors and see that we have a BPM sensor in here.
			for(int i=0; i < sensorArray.size(); i++){
				ActiveSensor curSensor = sensorArray.get(i);
				if(curSensor.getType() == 1){
					// Every matching sensor overwrites mDevice and calls connect(), so two
					// matching entries run connect() twice and the last id wins; getRemoteDevice
					// throws IllegalArgumentException for an id that is not a valid Bluetooth
					// address.
					mDevice = mBluetoothAdapter.getRemoteDevice(curSensor.getSensorId());
					
					//connect to the heart rate monitor
					connect();		
				}else if(curSensor.getType() == 5){
					//connect to bike pod
					
				}
			}
		}	
	}	
	
	@Override
	public abstract void connect();

	@Override
	public abstract void retryConnection();
	
	@Override
	public abstract void disconnect();
	
	@Override
	public boolean isConnected() {
		return connected;
	}
	
	@Override
	public boolean hasReceivedSensorData() {
		return hasReceivedSensorData;
	}
	
	@Override
	public boolean doesSupportSensorType(int wpsType) {
		// Accepts types 1 and 5, the same two values that startForWorkout branches on.
		switch (wpsType) {
			case 1:
				return true;
			case 5:
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public boolean doesSupportGPS() {
		return false;
	}
	
	@Override
	public void raiseGPSAccuracyFilter() {
		//Not used by this device
	}
	@Override
	public void setGPSAccuracyFilter(int accuracy) {
		//Not used by this device
	}
	@Override
	public void setGPSSmoothingWindow(int window) {
		//Not used by this device
	}
	@Override
	public void setReasonableSpeedFilter(float speedFilter) {
		//Not used by this device
	}
	@Override
	public void setBikeWheelCircumferenceInFeet(float circumference) {
		//Not used by this device
	}
	
	@Override
	public boolean doesSupportBPM() {
		return true;
	}
	
	@Override
	public boolean doesSupportCadence() {
		return true;
	}
	
	@Override
	public boolean doesSupportSpeed() {
		return true;
	}
	
	@Override
	public boolean doesSupportPower() {
		return false;
	}
	
	@Override
	public boolean doesSupportFootPodStrideCount() {
		return false;
	}
	
	@Override
	public boolean doesSupportFootPodSpeed() {
		return false;
	}
	
	@Override
	public boolean doesSupportFootPodDistance() {
		return false;
	}
	
	@Override
	public boolean doesSupportLocation() {
		return false;
	}
	
	/**
	 * Below are the set/get methods for the various sensor types. Only valid if device.supports[sensor type] returns true 
	 */
	public void setBPMActive(boolean active) {
		bpmActive = active;
	}
	public void setCadenceActive(boolean active) {
		cadenceActive = active;
	}
	public void setSpeedActive(boolean active) {
		speedActive = active;
	}
	public void setPowerActive(boolean active) {
		powerActive = active;
	}
	public void setFootPodActive(boolean active) {
		footPodActive = active;
	}
	public void setDistanceActive(boolean active) {
		distanceActive = active;
	}
	public void setLocationActive(boolean active) {
		locationActive = active;
	}
	
	public boolean isBPMActive() {
		return bpmActive;
	}
	public boolean isCadenceActive() {
		return cadenceActive;
	}
	public boolean isSpeedActive() {
		return speedActive;
	}
	public boolean isPowerActive() {
		return powerActive;
	}
	public boolean isFootPodActive() {
		return footPodActive;
	}
	public boolean isDistanceActive() {
		return distanceActive;
	}
	public boolean isLocationActive() {
		return locationActive;
	}

	abstract void checkSensorLocation();
	
	/**
	 * Android calls these callbacks once a service bound with this object as its connection is
	 * connected or lost.
	 */
	public abstract void onServiceConnected(ComponentName componentName,
			IBinder iBinder);
	
	public abstract void onServiceDisconnected(ComponentName componentName);

	public abstract void reconnectLostSensor(ActiveSensor sensor);

	@Override
	public BPMItem getBPM() {
		DebugLog.i(TAG, "getBPM() called");
		BPMItem bpm = new BPMItem();

		int data = bleHeartRate;
		
		DebugLog.i(TAG, "BPM: " + data);

		// Zero or negative counts as no reading. For example, readings 0, 72, 0 leave the flags
		// false after the first call and true after the second, and the third does not clear them;
		// the item still carries the raw value, including 0.
		if (data > 0) {
			connected = true;
			hasReceivedSensorData = true;
		}
		bpm.setDataValue(data);
		return bpm;
	}
	

	/**
	 * Every data getter except getBPM returns null here; subclasses can override them.
	 */
	@Override
	public CadenceItem getCadence() {
		return null;
	}
	
	@Override
	public SpeedItem getSpeed() {
		return null;
	}

	@Override
	public PowerItem getPower() {
		return null;
	}
	
	@Override
	public FootPodStrideCountItem getFootPodStrideCount() {
		return null;
	}
	
	@Override
	public FootPodSpeedItem getFootPodSpeed() {
		return null;
	}
	
	@Override
	public FootPodDistanceItem getFootPodDistance() {
		return null;
	}
	
	@Override
	public LocationItem getLocation() {
		return null;
	}
	
	///
	/// These are BLE specific
	/// 
	abstract void startGattService();
	/**
	 * GATT hooks for subclasses; nothing in this class calls startGattService or connectToGatt, so
	 * their order is set by subclass code.
	 */
	abstract void connectToGatt();
	
	
	
}
