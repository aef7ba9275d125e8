/*
 * Connects to a heart rate monitor through the HTC Bluetooth HRM client library, driven by
 * broadcast intents. connect() registers regReceiver for five library actions and creates the
 * client. The library's registered broadcast sets appRegistered and calls connectToGatt(), which
 * starts a background connection to mDevice. Later broadcasts set the inherited connected flag and
 * copy each measurement's heart rate into bleHeartRate. disconnect() unregisters the receiver,
 * cancels the background connection, deregisters and finishes the client.
 */
package com.elvalio.kit.sensors.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.ActiveSensor;
import com.htc.android.bluetooth.le.profile.hrm.BluetoothHrmClient;

public class HtcBLEDevice extends BLEDevice {

	private static final String TAG = "HtcBLEDevice";
	
	/**
	 * Created in startGattService() and null until connect() runs, which is why connectToGatt(),
	 * checkSensorLocation() and disconnect() each test it first.
	 */
	private BluetoothHrmClient mHeartRateMonitor = null;
	/**
	 * Set only by the registered broadcast in regReceiver; until then connectToGatt() does
	 * nothing.
	 */
	private boolean appRegistered = false;
	
	public HtcBLEDevice(Context appContext) {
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
		intentFilter.addAction("com.htc.action.hrm_registered");
		intentFilter.addAction("com.htc.action.hrm_connected");
		intentFilter.addAction("com.htc.action.hrm_disconnected");
		intentFilter.addAction("com.htc.action.hrm_measurement");
		intentFilter.addAction("com.htc.action.hrm_body_sensor_location");
		
        // The receiver is registered before the client is created, so a registration broadcast
        // that results from creating the client can be received.
        context.registerReceiver(regReceiver, intentFilter);
        
        mHeartRateMonitor = new BluetoothHrmClient(context);
        
	}
	
	@Override
	void connectToGatt() {
		DebugLog.i(TAG, "connectToGatt()");
		// A call that fails either check is skipped, and the connection is attempted again only
		// when the registered broadcast arrives and calls this method.
		if (mHeartRateMonitor != null && appRegistered) {
            DebugLog.i(TAG, "connectToGatt() calling connectBackground() to device: "+mDevice);
            mHeartRateMonitor.connectBackground(mDevice);
        }
	}
	
	@Override
	void checkSensorLocation() {
		// onReceive handles the hrm_body_sensor_location broadcast by logging the location text;
		// nothing is stored.
		if (connected && mHeartRateMonitor != null){
			mHeartRateMonitor.readBodySensorLocationCharacteristic(mDevice);
	    } else {
	    	DebugLog.i(TAG, "checkSensorLocation: not connected yet");
	    	
	    }
	}
	
	
	@Override
	public void connect() {
		DebugLog.i(TAG, "connect()");
		startGattService();
	}
	
	@Override
	public void disconnect() {
		DebugLog.i(TAG, "disconnect()");
		// unregisterReceiver throws when the receiver is not registered, for example when
		// disconnect() runs without a prior connect(); the empty catch lets the rest of the
		// teardown continue.
		try {	
			context.unregisterReceiver(regReceiver);
		}
		catch (Exception e){}
		
		if (mHeartRateMonitor != null && mDevice != null){
			mHeartRateMonitor.cancelBackgroundConnection(mDevice);
			try {
				// deregister() declares InterruptedException; catching it here lets finish() below
				// still run.
				mHeartRateMonitor.deregister();
			} catch (InterruptedException e) {
			}
		}
		
		// Checked apart from mDevice, so the client is finished even when no device was set.
		if (mHeartRateMonitor != null)
			mHeartRateMonitor.finish();
		
		// Set here directly because, with the receiver unregistered, no disconnected broadcast can
		// arrive to clear it.
		connected = false;
	}
	
	@Override
	public void retryConnection() {
	}
	
	/**
	 * Receives the HRM library broadcasts; registered programmatically in
	 * startGattService(), not in the manifest.
	 */
	
	 private final BroadcastReceiver regReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	
	        	// Registration completes asynchronously, so this is the point where
	        	// connectToGatt() can first pass its appRegistered check.
	        	if (intent.getAction().equals("com.htc.action.hrm_registered")) {
	                DebugLog.i(TAG, "Received app Register Intent");
	                appRegistered = true;
	                connectToGatt();
	            }
	        	else if (intent.getAction().equals("com.htc.action.hrm_connected")) {
	        		DebugLog.i(TAG, "Received HRM Connected Intent");
	                connected = true;
	            }

	        	else if (intent.getAction().equals("com.htc.action.hrm_measurement")) {

	            	// Integer.MIN_VALUE marks a missing extra; hrmMeasurementValue is copied into
	            	// bleHeartRate without a check, so a measurement without extra_hrmvalue stores
	            	// MIN_VALUE.
	            	int hrmMeasurementValue = intent.getIntExtra("extra_hrmvalue", Integer.MIN_VALUE);
	            	int energyExpendedValue = intent.getIntExtra("extra_energy_expended", Integer.MIN_VALUE);
	            	int[] rrIntervalValue = intent.getIntArrayExtra("extra_rr_interval");
	            	int hrmSensorContactStatus = intent.getIntExtra("extra_sensor_contact_status", Integer.MIN_VALUE);

	            	// Only the first RR entry is logged here, or "n/a" when the array is null or
	            	// empty.
	            	DebugLog.i(TAG, " HRMVALUE = " + hrmMeasurementValue + "  ENERGY_EXPENDED= " + energyExpendedValue + "  RR_INTERVAL= " + (rrIntervalValue != null && rrIntervalValue.length > 0 ? String.valueOf(rrIntervalValue[0]) : "n/a") + "  HRMSENSORCONTACTSTATUS = " + hrmSensorContactStatus);
	            	
	            	if (rrIntervalValue != null) {
	            		StringBuffer sb = new StringBuffer();
	            		for (int i = 0; i < rrIntervalValue.length; i++) {
	            			// The first -1 marks the end of the valid entries; anything after it
	            			// is not printed.
	            			if (rrIntervalValue[i] == -1) {
	            				sb.append("  "); // there are no more rr beats
	            				break;
	            			}
	            			// Converts 1/1024-second units to milliseconds with integer division,
	            			// for example 800 * 1000 / 1024 = 781 (781.25 truncated) and 1024
	            			// gives 1000.
	            			sb.append(rrIntervalValue[i] * 1000 / 1024);
	            			sb.append("  ");
	            		}
	            		DebugLog.i(TAG, "RR Interval: " + sb);
	            		// An array holding only -1 means the sensor sent no RR intervals.
	            		if (rrIntervalValue.length == 1 && rrIntervalValue[0]== -1) {
	            			DebugLog.i(TAG, "Not Supported");
	            		}
	            	}
	            	
	              	// Stored for every measurement broadcast, whatever the RR data held.
	              	bleHeartRate = hrmMeasurementValue;
	                
	            }   else if (intent.getAction().equals("com.htc.action.hrm_disconnected")) {
	            	DebugLog.i(TAG, "Disconnected");
	            	connected = false;
	            
	            }else if (intent.getAction().equals("com.htc.action.hrm_body_sensor_location")) {
					int bodySensorLoc = intent.getIntExtra("extra_location", Integer.MIN_VALUE);
					// A missing extra_location reaches the helper as Integer.MIN_VALUE.
					DebugLog.i(TAG, "Sensor Location: "+ BLEDeviceFactory.BLEDeviceHelper.getStringSensorLocation(bodySensorLoc));
					
	            }        
	        }
	    };
	    
	@Override
	public void reconnectLostSensor(ActiveSensor sensor) {
		
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		
	}

}
