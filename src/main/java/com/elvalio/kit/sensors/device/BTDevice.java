/*
 * Classic Bluetooth heart-rate device that talks to one remote sensor through a
 * BluetoothConnection. startForWorkout resolves the remote device from a matching sensor id and
 * calls connect(), which builds a BluetoothConnection around that device and the Handler and then
 * starts it. getBPM polls the connection's last reading and sets connected and
 * hasReceivedSensorData on a positive value, while the Handler and disconnect() clear connected.
 * BPM is the only supported reading, and every other data getter returns null.
 */
package com.elvalio.kit.sensors.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvalio.kit.bluetooth.BluetoothConnection;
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

public class BTDevice implements ElvalioDeviceInterface{
	private static final String TAG = "BTDevice";

	private Context context;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until startForWorkout finds a matching sensor; connect() passes it unchanged to
	 * BluetoothConnection.
	 */
	private BluetoothDevice mDevice;

	boolean connected = false;
	boolean hasReceivedSensorData = false;
	
	boolean bpmActive, cadenceActive, speedActive, powerActive, footPodActive, distanceActive, locationActive;

	/**
	 * Null until connect(); getConnectionState, disconnect and getBPM each check for null, so they
	 * can be called before connect().
	 */
	private BluetoothConnection bluetoothConnection;


	/**
	 * Null until isDeviceEnabled fails, and never reset afterwards, so it holds the last failure
	 * message.
	 */
	String errorInfo;

	public BTDevice(Context context) {
		this.context = context.getApplicationContext();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


	}

	
	@Override
	public String getDeviceName() {
		return "BTDevice";
	}
	@Override
	public int getConnectionType() {
		return 2;
	}

	public int getConnectionState() {
		// Returns 0 when connect() has not yet created a connection.
		int state = 0;
		if (bluetoothConnection != null) {
			state = bluetoothConnection.getConnectionState();
		}
		return state;
	}

	@Override
	public boolean isDeviceEnabled() {
		boolean isEnabled = true;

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
		DebugLog.i(TAG, "startForWorkout");
		
		// A null or empty list does nothing; with several matching sensors, connect() runs once
		// per match and the last id is kept.
		if(sensorArray !=  null){
			for(int i = 0; i < sensorArray.size(); i++){
				ActiveSensor curSensor = sensorArray.get(i);
				if(curSensor.getType() == 1){
					// The adapter must be non-null here, which isDeviceEnabled reports;
					// getRemoteDevice throws IllegalArgumentException for an invalid address.
					mDevice = mBluetoothAdapter.getRemoteDevice(curSensor.getSensorId());
									
					connect();
				}
			}
		}
	}

	public void connect() {
		// Each call replaces the stored connection, and the previous one is not cancelled here, so
		// call disconnect() before connecting again.
		bluetoothConnection = new BluetoothConnection(context, mDevice, mHandler);
		// start() runs only while the new connection reports state 0, the same value
		// getConnectionState gives when no connection exists.
		if (bluetoothConnection.getConnectionState() == 0)	{
			bluetoothConnection.start();
		}
	}
	
	@Override
	public void disconnect(){
		DebugLog.i(TAG, "disconnect() called:");
		if(bluetoothConnection != null){
			bluetoothConnection.cancel();
		}
		// Cleared even when no connection exists; hasReceivedSensorData keeps its value.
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
	public boolean doesSupportSensorType(int wpsType) {
		// Accepts only type 1, the one type that startForWorkout connects for.
		switch (wpsType) {
			case 1:
				return true;
			default:
				return false;
		}
	}
	
	//Bluetooth doesn't provide access to Android's GPS, this device should never have it provide it.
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
	
	/**
	 * Only logs the call; no connection is created or touched.
	 */
	public void retryConnection() {
		DebugLog.i(TAG, "retryConnection()");
	}
	public void reconnectLostSensor(ActiveSensor sensor ) {
		DebugLog.i(TAG, "reconnectLostSensor");
	}
	
	@Override
	public boolean doesSupportBPM() {
		return true;
	}
	
	@Override
	public boolean doesSupportCadence() {
		return false;
	}
	
	@Override
	public boolean doesSupportSpeed() {
		return false;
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

	@Override
	public BPMItem getBPM() {
		BPMItem bpm = new BPMItem();
		
		// Stays 0 when connect() has not run, so an early getBPM returns an item holding 0 and
		// leaves both flags unchanged.
		int data = 0;
		if(bluetoothConnection != null){
			data = bluetoothConnection.getLastBPMReading();
		}
		// A positive reading is the only thing that sets connected to true, since message 4 only
		// logs; for example, readings 0 then 80 set both flags on the second call.
		if (data > 0) {
			connected = true;
			hasReceivedSensorData = true;
		}
		DebugLog.i(TAG, "BPM: " + data);
		bpm.setDataValue(data);

		return bpm;
	}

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
	
	// Receives connection state messages from the BluetoothConnection (4 = connect, 5 = disconnect)
	private final Handler mHandler = new Handler() {
		// The Handler was built without a Looper argument, so it binds to the Looper of the thread
		// that constructed this BTDevice and handleMessage runs there; constructing it on a thread
		// without a Looper throws.
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 4:
				DebugLog.i(TAG, "Connect received");
				break;
			case 5:
				DebugLog.i(TAG, "Disconnect received");
				// Only connected is cleared; hasReceivedSensorData stays true, and the next
				// positive getBPM reading sets connected again.
				if (connected) {
					connected = false;
				}
				break;
			}
		}
	};
}
