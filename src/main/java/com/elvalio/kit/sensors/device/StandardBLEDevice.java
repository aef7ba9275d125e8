/*
 * Connects to a heart rate monitor through the app's BluetoothLeService, which reports GATT events
 * as broadcasts. connect() registers mGattUpdateReceiver and binds the service;
 * onServiceConnected() initializes it and calls connectToGatt() with mDevice's address. A
 * services-discovered broadcast enables heart-rate notifications, and data broadcasts parse the
 * heart rate text into bleHeartRate. A disconnected broadcast unregisters, unbinds and connects
 * again unless disconnect() has cleared alwaysRetryConnection.
 */
package com.elvalio.kit.sensors.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elvalio.kit.bluetooth.BluetoothLeService;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.ActiveSensor;

public class StandardBLEDevice extends BLEDevice {

	private static final String TAG = "StandardBLEDevice";
	
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Read only by retryConnection(); once disconnect() clears it, nothing in this class sets it
	 * back.
	 */
	private boolean alwaysRetryConnection = true;
	
	public StandardBLEDevice(Context appContext) {
		super(appContext);
	}
	
	@Override
	public String getDeviceName() {
		return TAG;
	}
	
	@Override
	void startGattService() {

		DebugLog.i(TAG, "startGattService()");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvalio.kit.BluetoothLeService.ACTION_GATT_CONNECTED");
	    intentFilter.addAction("com.elvalio.kit.BluetoothLeService.ACTION_GATT_DISCONNECTED");
	    intentFilter.addAction("com.elvalio.kit.BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
	    intentFilter.addAction("com.elvalio.kit.BluetoothLeService.ACTION_DATA_AVAILABLE");
	    
	    context.registerReceiver(mGattUpdateReceiver, intentFilter);
	    
	    Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		// Bound without startService, unlike a started service, so unbinding in stopService() is
		// the only teardown needed here.
		context.bindService(gattServiceIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	void connectToGatt() {
		
		// These lines only log; getName() may be null for a device whose name is not yet known.
		DebugLog.i(TAG, "Device Name: "+mDevice.getName());
		DebugLog.i(TAG, "Device class: "+mDevice.getBluetoothClass());
		DebugLog.i(TAG, "Device bond state: "+mDevice.getBondState());

		if (mBluetoothLeService != null) {
		    mBluetoothLeService.connect(mDevice.getAddress());
		}
	}
	
	@Override
	void checkSensorLocation() {
		
	}
	
	@Override
	public void connect() {
		DebugLog.i(TAG, "connect()");
		startGattService();
	}

	private void stopService() {
		
		// Each call has its own try so a failed unregister still lets unbind run; both throw
		// IllegalArgumentException when nothing is registered or bound, for example on a second
		// disconnect().
		try {
	      context.unregisterReceiver(mGattUpdateReceiver);
	    }
		catch (IllegalArgumentException e) {
	      DebugLog.e(TAG, "IllegalArgumentException: "+ e);
	    }
		
		try {
	      context.unbindService(this);
	    }
		catch (IllegalArgumentException e) {
	      DebugLog.e(TAG, "IllegalArgumentException: "+ e);
	    }
	    
		// Nulling the reference makes connectToGatt() skip its connect call until a new binding
		// supplies the service.
		mBluetoothLeService = null;
		connected = false;
	}
	
	@Override
	public void disconnect() {
		DebugLog.i(TAG, "disconnect()");
		stopService();
		alwaysRetryConnection = false;
		connected = false;
	}
	
	@Override
	public void retryConnection() {
		DebugLog.i(TAG, "retryConnection()");
		if (alwaysRetryConnection) {
			stopService();
			connect();
		}
	}
	
	
	
	
	//--------------------------------------------------------------
	// Basic BLE Service
	
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		
		mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		
		// A failed initialize is only logged; connectToGatt() is still called.
		if (!mBluetoothLeService.initialize()) {
			DebugLog.e(TAG, "Unable to initialize Bluetooth");
		}
		connectToGatt();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		mBluetoothLeService = null;
	}
	
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.elvalio.kit.BluetoothLeService.ACTION_GATT_CONNECTED".equals(action)) {
				DebugLog.i(TAG, "connected");
				connected = true;
				
			} else if ("com.elvalio.kit.BluetoothLeService.ACTION_GATT_DISCONNECTED".equals(action)) {
				DebugLog.i(TAG, "disconnected");
				// retryConnection() unregisters the receiver this code runs in and registers it
				// again through connect(); connected is cleared afterwards either way.
				retryConnection();
				connected = false;
				
			} else if ("com.elvalio.kit.BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// Notifications are enabled only once the service list is known, since the heart
				// rate characteristic must have been discovered first.
				mBluetoothLeService.enableHRNotifications(true);

			} else if ("com.elvalio.kit.BluetoothLeService.ACTION_DATA_AVAILABLE".equals(action)) {
				String data = intent.getStringExtra("com.elvalio.kit.BluetoothLeService.EXTRA_DATA");
				
				// the heart rate arrives as a string and has to be parsed
				try {
					// parseInt turns "72" into 72; a null or non-numeric extra such as "72 bpm"
					// throws and stores 0 below.
					bleHeartRate = Integer.parseInt(data);
				}
				catch (NumberFormatException e) {
					DebugLog.e(TAG, "NumberFormatException: "+ e);
					bleHeartRate = 0;
				}	
			}
		}
	};
	
	@Override
	public void reconnectLostSensor(ActiveSensor sensor) {
		
	}
	
}
