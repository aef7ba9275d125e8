/*
 * Connects to a chest-strap heart-rate monitor over classic Bluetooth through the HxMBT client
 * library and exposes its readings through ElvalioDeviceInterface. startForWorkout resolves the
 * strap's address and calls connect, which retries on a background thread until a BTClient is
 * connected or disconnect is called. Once a client is connected, ConnectedListener decodes
 * incoming packets and posts heart rate and instant speed to mHandler, which stores them in
 * fields. getBPM later reads the stored heart rate. The connect thread and disconnect share the
 * lock on this object and the volatile disconnected flag. Only heart rate is reported; the other
 * data getters return null.
 */
package com.elvalio.kit.sensors.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

import zephyr.android.HxMBT.BTClient;
import zephyr.android.HxMBT.ConnectListenerImpl;
import zephyr.android.HxMBT.ConnectedEvent;
import zephyr.android.HxMBT.ZephyrPacketArgs;
import zephyr.android.HxMBT.ZephyrPacketEvent;
import zephyr.android.HxMBT.ZephyrPacketListener;
import zephyr.android.HxMBT.ZephyrProtocol;

public class ZephyrDevice implements ElvalioDeviceInterface {

	private final static String TAG = "ZephyrDevice";
	/**
	 * Message codes that ConnectedListener posts and mHandler switches on; each code is paired
	 * with the bundle key defined on the line after it.
	 */
	private static final int HEART_RATE = 0x100;
	private static final String HEART_RATE_KEY = "hr_key";
	private static final int INSTANT_SPEED = 0x101;
	private static final String INSTANT_SPEED_KEY = "instant_speed_key";
	/**
	 * Twelve seconds in milliseconds; checkZephyrConnectionStatus uses it as the maximum silence
	 * before the heart rate is treated as lost.
	 */
	private static final long MAXIMUM_TIME_BETWEEN_PACKETS = 12 * 1000;

	/**
	 * Track Zephyr connection
	 */
	boolean connected = false;
	/**
	 * Becomes true only in getBPM when a positive heart rate is read, and is cleared by
	 * reconnectLostSensor.
	 */
	boolean hasReceivedSensorData = false;
	/**
	 * Written only while holding the lock on this object, by the connect thread or by disconnect.
	 */
	BTClient zephyrClient;
	ConnectedListener connListener;

	/**
	 * Values
	 */
	int zephyrHeartRate = 0;
	double zephyrInstantSpeed = 0.0;

	/**
	 * Disconnect flag
	 */
	private volatile boolean disconnected = false;

	/**
	 * Error Info
	 */
	String errorInfo;

	/**
	 * Sensor Active types
	 */
	boolean bpmActive;
	boolean cadenceActive;
	boolean speedActive;
	boolean powerActive;
	boolean footPodActive;
	boolean distanceActive;
	boolean locationActive;

	/**
	 * Static, so the timestamp is shared by every instance. Its starting value of 0 makes any
	 * staleness check that runs before the first packet treat the data as stale.
	 */
	static long lastPacketReceivedTime = 0;

	/**
	 * Bluetooth adapter
	 */
	private BluetoothAdapter mBluetoothAdapter;

	// The connected device
	private BluetoothDevice mDevice;

	public ZephyrDevice(Context context) {
		// getDefaultAdapter returns null on hardware without Bluetooth; isDeviceEnabled reports
		// that case through errorInfo.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public String getDeviceName() {
		return TAG;
	}

	@Override
	public int getConnectionType() {
		return 5;
	}

	public boolean connectAccessory() {
		// Only checks that the adapter is enabled and records the result in connected; no
		// connection to the strap is opened here.
		boolean success = false;
		DebugLog.i(TAG, "connectAccessory() called:");

		//Ensure Bluetooth is enabled
		if (!mBluetoothAdapter.isEnabled()) {
			connected = false;
			errorInfo = "Bluetooth not enabled. Please Enable";
		} else {
			connected = true;
			success = true;
		}

		return success;
	}
	
	public int getConnectionState() { return 0; }

	@Override
	public boolean isDeviceEnabled() {
		boolean deviceEnabled = true;
		if (mBluetoothAdapter == null) {
			DebugLog.i(TAG,"BLUETOOTH NOT SUPPORTED ON THIS DEVICE!");
			deviceEnabled = false;
			errorInfo = "Bluetooth not supported on this device";    		
		}
		else if(!mBluetoothAdapter.isEnabled())
		{
			DebugLog.i(TAG,"Bluetooth not enabled");
			errorInfo = "Bluetooth not enabled.";
			deviceEnabled = false;
		}
		return deviceEnabled;
	}

	@Override
	public String getErrorInfo() {
		return errorInfo;
	}

	@Override
	public void startForWorkout(ArrayList<ActiveSensor> sensorArray,int units) {
		DebugLog.i(TAG,"startForWorkout");
		if(sensorArray != null){
			for(int i = 0; i < sensorArray.size(); i++){
				ActiveSensor sensor = sensorArray.get(i);
				// Only type 1 entries are used, the same type doesSupportSensorType accepts. The
				// sensor id is taken as a Bluetooth address, and getRemoteDevice throws
				// IllegalArgumentException if it is not a valid one. Each matching entry replaces
				// mDevice and starts another connect thread.
				if (sensor.getType() == 1) {
					mDevice = mBluetoothAdapter.getRemoteDevice(sensor.getSensorId());
					connect();
				}
			}
		}
	}

	@Override
	public void connect() {
		DebugLog.i(TAG,"connect() : running connection in a thread");

		new Thread(new Runnable() 
		{ 
			@Override
			public void run() 
			{
				// The loop ends once a connected client has been stored or disconnect has set the
				// flag. A client that did not connect is simply dropped and the attempt is
				// repeated.
				while(!disconnected && zephyrClient==null){
					// The client connects outside the lock, so disconnect() never waits for it.
					BTClient client = new BTClient(mBluetoothAdapter, mDevice.getAddress());
					// The lock is this device, the same object disconnect() locks, so a client
					// that connected after disconnect() is closed instead of kept.
					synchronized(ZephyrDevice.this){
						// Checked under the lock so that a client which connected after
						// disconnect, or after another thread had already stored a client, is
						// closed rather than stored.
						if(client.IsConnected() && (disconnected || zephyrClient != null)) {
							client.Close();
						}
						else if(client.IsConnected()) {
							DebugLog.i(TAG,"Starting Connection");
							zephyrClient = client;
							connListener = new ConnectedListener(mHandler);
							zephyrClient.addConnectedEventListener(connListener);
							zephyrClient.start();
						}
					}
					// The retry waits 2000 ms. An interrupt during the sleep is swallowed, so the
					// loop continues until one of its exit conditions holds.
					if(zephyrClient == null && !disconnected) {
						DebugLog.e(TAG,"Unable To Connect");
						try {
							//pause for a couple seconds
							Thread.sleep(2000);
						} catch (InterruptedException e) {}
					}
				}
			}
		}).start();
	}

	@Override
	public void disconnect() {
		DebugLog.i(TAG,"disconnect() called:");
		// The volatile flag is set before the lock is taken. A connect thread still inside its
		// attempt therefore sees it once it reaches the locked check and closes its new client.
		disconnected = true;
		synchronized(this) {
			if(zephyrClient != null) {
				zephyrClient.removeConnectedEventListener(connListener);
				// The listener is removed and the client is closed before the reference is
				// dropped.
				zephyrClient.Close();
			}
			connListener = null;
			zephyrClient = null;
		}
		// Cleared outside the lock. Note that getBPM sets it back to true whenever a positive
		// reading is returned.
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
		boolean result = false;
		if (type == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * Zephyr Can NEVER support GPS
	 */
	@Override
	public boolean doesSupportGPS() {
		return false;
	}

	/**
	 * Zephyr Does Nothing for GPS
	 */
	@Override
	public void raiseGPSAccuracyFilter() {

	}

	/**
	 * Zephyr Does Nothing for GPS
	 */
	@Override
	public void setGPSAccuracyFilter(int accuracyInMeters) {

	}

	/**
	 * Zephyr Does Nothing for GPS
	 */
	@Override
	public void setGPSSmoothingWindow(int seconds) {

	}

	@Override
	public void setReasonableSpeedFilter(float maxMPH) {

	}

	@Override
	public void setBikeWheelCircumferenceInFeet(float wc) {

	}

	@Override
	public void retryConnection() {
		DebugLog.i(TAG,"retryConnection()");
	}

	@Override
	public void reconnectLostSensor(ActiveSensor sensor) {
		DebugLog.i(TAG,"reconnectLostSensor()");
		disconnect();
		// Cleared so hasReceivedSensorData reports false until getBPM reads a positive heart rate
		// from the new connection.
		hasReceivedSensorData = false;
		// disconnect() sets the flag that stops the connection loop
		disconnected = false;
		// The flag must already be false here; otherwise the new thread's loop would exit on its
		// first check without trying to connect.
		connect();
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

	@Override
	public void setBPMActive(boolean b) {
		bpmActive = b;
	}

	@Override
	public void setCadenceActive(boolean b) {
		cadenceActive = b;
	}

	@Override
	public void setSpeedActive(boolean b) {
		speedActive = b;
	}

	@Override
	public void setPowerActive(boolean b) {
		powerActive = b;
	}

	@Override
	public void setFootPodActive(boolean b) {
		footPodActive = b;
	}

	@Override
	public void setDistanceActive(boolean b) {
		distanceActive = b;
	}

	@Override
	public void setLocationActive(boolean b) {
		locationActive = b;
	}

	@Override
	public boolean isBPMActive() {
		return bpmActive;
	}

	@Override
	public boolean isCadenceActive() {
		return cadenceActive;
	}

	@Override
	public boolean isSpeedActive() {
		return speedActive;
	}

	@Override
	public boolean isPowerActive() {
		return powerActive;
	}

	@Override
	public boolean isFootPodActive() {
		return footPodActive;
	}

	@Override
	public boolean isDistanceActive() {
		return distanceActive;
	}

	@Override
	public boolean isLocationActive() {
		return locationActive;
	}

	@Override
	public BPMItem getBPM() {
		BPMItem item = new BPMItem();
		// Runs before the read so a stale value is zeroed first. Example: last packet at 100000 ms
		// and a call at 113000 ms gives a gap of 13000, which exceeds 12000, so the item carries 0
		// and neither connected nor hasReceivedSensorData is set.
		checkZephyrConnectionStatus();
		int bpm = zephyrHeartRate;
		if(bpm > 0){
			connected = true;
			hasReceivedSensorData = true;
		}
		DebugLog.i(TAG,"BPM: "+bpm);
		item.setDataValue(bpm);
		return item;
	}

	private void checkZephyrConnectionStatus() {
		// The comparison is strict, so a gap of exactly 12000 ms still counts as fresh. Only the
		// heart rate is zeroed; zephyrInstantSpeed keeps its last value.
		if(System.currentTimeMillis() - lastPacketReceivedTime > MAXIMUM_TIME_BETWEEN_PACKETS){
			DebugLog.i(TAG, "Zephyr packet has not been received within last " + MAXIMUM_TIME_BETWEEN_PACKETS/1000 + " seconds. Connection Lost!");
			zephyrHeartRate = 0;
		}
	}

	/**
	 * Not Supported
	 */
	@Override
	public CadenceItem getCadence() {
		return null;
	}

	/**
	 * Not Supported
	 */
	@Override
	public SpeedItem getSpeed() {
		return null;
	}

	/**
	 * Not Supported
	 */
	@Override
	public PowerItem getPower() {
		return null;
	}

	/**
	 * Not Supported
	 */
	@Override
	public FootPodStrideCountItem getFootPodStrideCount() {
		return null;
	}

	/**
	 * Not Supported
	 */
	@Override
	public FootPodSpeedItem getFootPodSpeed() {
		return null;
	}

	/**
	 * Not Supported
	 */
	@Override
	public FootPodDistanceItem getFootPodDistance() {
		return null;
	}

	/**
	 * Not Supported
	 */
	@Override
	public LocationItem getLocation() {
		return null;
	}

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this device. Its handleMessage runs on that thread, so the value fields are written there
	 * rather than on the Bluetooth thread. Message codes other than the two cases are ignored.
	 */
	private final Handler mHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case HEART_RATE:
				// Bundle.getInt returns 0 when the key is absent, and getBPM treats 0 as no
				// reading.
				zephyrHeartRate = msg.getData().getInt(HEART_RATE_KEY);
				DebugLog.i(TAG, "Zephyr Heart Rate Info is " + zephyrHeartRate);	
				break;

			case INSTANT_SPEED:
				zephyrInstantSpeed = msg.getData().getDouble(INSTANT_SPEED_KEY);
				DebugLog.i(TAG, "Zephyr Speed Info is: " + zephyrInstantSpeed);	
				break;
			}
		}
	};

	/**
	 * Static nested class, so it reaches the device's state only through the handler given to it,
	 * plus the static lastPacketReceivedTime.
	 */
	private static class ConnectedListener extends ConnectListenerImpl {

		/*
		 * Summary Data Packet Type
		 */
		private Handler handler = null;
		/**
		 * Packets with this message ID are the only ones decoded. Packets with any other ID still
		 * refresh lastPacketReceivedTime.
		 */
		private static final int HR_SPD_DIST_PACKET = 0x26;
		/**
		 * A single decoder instance is reused for every packet this listener receives.
		 */
		private HRSpeedDistPacketInfo HRSpeedDistPacket = new HRSpeedDistPacketInfo();

		public ConnectedListener(Handler handler) {
			super(handler, null);
			this.handler = handler;
		}

		@Override
		public void Connected(ConnectedEvent<BTClient> eventArgs) {
			DebugLog.i(TAG,"Connected to "+eventArgs.getSource().getDevice().getName());

			//Creates a new ZephyrProtocol object and passes it the BTComms object
			ZephyrProtocol _protocol = new ZephyrProtocol(eventArgs.getSource().getComms());

			_protocol.addZephyrPacketEventListener(new ZephyrPacketListener() {
				@Override
				public void ReceivedPacket(ZephyrPacketEvent eventArgs) 
				{
					// Stamped for every packet before the ID is checked. This is what keeps
					// checkZephyrConnectionStatus from zeroing the heart rate while the strap is
					// sending.
					lastPacketReceivedTime = System.currentTimeMillis();
					ZephyrPacketArgs msg = eventArgs.getPacket();

					switch (msg.getMsgID())	
					{
					case HR_SPD_DIST_PACKET:
						byte [] DataArray = msg.getBytes();
						// Masking keeps the low 8 bits as an unsigned value from 0 to 255. For
						// example, a byte value of -76 becomes 180.
						int HRate = HRSpeedDistPacket.GetHeartRate(DataArray) & 0xff;
						Message text1 = ConnectedListener.this.handler.obtainMessage(HEART_RATE);
						Bundle b1 = new Bundle();
						b1.putInt(HEART_RATE_KEY, HRate);
						text1.setData(b1);
						// sendMessage queues the message to the handler's thread, so the heart
						// rate is stored asynchronously rather than during this callback.
						ConnectedListener.this.handler.sendMessage(text1);

						double InstantSpeed = HRSpeedDistPacket.GetInstantSpeed(DataArray);
						Message text2 = ConnectedListener.this.handler.obtainMessage(INSTANT_SPEED);
						// Both messages share b1, so the heart-rate message's bundle also gains
						// the speed key. Each case in mHandler reads only its own key, so the
						// extra entry has no effect.
						b1.putDouble(INSTANT_SPEED_KEY, InstantSpeed);
						text2.setData(b1);
						ConnectedListener.this.handler.sendMessage(text2);
					}
				}
			});
		}
	}
}
