/*
 * Connects to a heart rate monitor through Samsung's HRPService, which reports events as messages
 * to mHandler. connect() starts and binds the service; onServiceConnected() hands it mHandler and
 * calls connectToGatt(). When mDevice has no name, connectToGatt() starts a scan, waits 3 s,
 * re-fetches the device by address and tries again. Handler messages set connected, enable HR
 * notifications 2 s after the ready message and copy heart rates into bleHeartRate. A disconnect
 * message restarts the service unless disconnect() has cleared alwaysRetryConnection.
 */
package com.elvalio.kit.sensors.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.ActiveSensor;
import com.samsung.ble.hrpcollector.HRPService;

import java.util.ArrayList;

public class SamsungVersion2BLEDevice extends BLEDevice {

	public static final String TAG = "SamsungVersion2BLEDevice";
	
	private HRPService mService;
	/**
	 * Read only by retryConnection(); disconnect() sets it false and nothing in this class sets it
	 * back, so after disconnect() this instance no longer restarts itself.
	 */
	private boolean alwaysRetryConnection = true;
	
	public SamsungVersion2BLEDevice(Context appContext) {
		super(appContext);
	}

	@Override
	public String getDeviceName() {
		return TAG;
	}
	
	@Override
	void startGattService() {
		Intent gattServiceIntent = new Intent(context, HRPService.class);
		// Started as well as bound, so the service does not end on unbind alone; stopService()
		// therefore both unbinds and stops it.
		context.startService(gattServiceIntent);
		context.bindService(gattServiceIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	void connectToGatt() {
		DebugLog.i(TAG, "connectToGatt()");
		if (mService != null) {
			// While the name stays null this branch repeats every 3 s through
			// onRefreshDeviceComplete(), until a name appears or mService becomes null.
			if (verifyDevice()){
				DebugLog.i(TAG, "calling connect on device: "+mDevice);
				mService.connect(mDevice, false);
			} else {
				DebugLog.e(TAG, "******** DEVICE NOT VERIFIED: RESCANNING DEVICES *******");
				mService.scan(true);
				// The 3000 ms delay gives the scan time to run before onRefreshDeviceComplete()
				// stops it and retries.
				mHandler.postDelayed( new Runnable() {				
					@Override
					public void run() {
						onRefreshDeviceComplete();
					}
				}, 3000 );
			}
		}
	}
	
	@Override
	void checkSensorLocation() {
		if (mService != null){
			mService.getBodySensorLoc(mDevice);
		}
	}
	
	@Override
	public void connect() {
		DebugLog.i(TAG, "connect()");
		startGattService();
	}
	
	/**
	 * The device is disconnected while mService is still usable, then the service is unbound and
	 * stopped; nulling mService turns pending delayed work and connectToGatt() into no-ops.
	 */
	private void stopService() {
		if ( null != mService ) {
			mService.disableNotification(mDevice);
			mService.disconnect(mDevice);
            
            DebugLog.i(TAG, "UnBinding Gatt Service");
            context.unbindService(this);
            context.stopService(new Intent(context, HRPService.class));
            mService = null;
		}
	}
	
	@Override
	public void disconnect() {
		DebugLog.i(TAG, "disconnect()");
		stopService();
		// With the flag cleared, a later disconnect message (case 2) no longer restarts the
		// service.
		alwaysRetryConnection = false;
		connected = false;
	}

	@Override
	public void retryConnection() {
		DebugLog.i(TAG, "retryConnection()");
		// A full teardown followed by connect(), which rebinds and reaches connectToGatt() again
		// through onServiceConnected().
		if (alwaysRetryConnection) {
			stopService();
			connect();
		}
	}
	
	
	@Override
	public void reconnectLostSensor(ActiveSensor sensor) {
		DebugLog.i(TAG, "reconnectLostSensor()");
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		mService = ((HRPService.LocalBinder) service).getService();
		// Registers mHandler so the service's connect, disconnect, ready and value messages reach
		// this device.
		mService.setActivityHandler(mHandler);
		DebugLog.d(TAG, "onServiceConnected mService = " + mService);
		connectToGatt();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		mService = null;
	}

	
	private boolean verifyDevice() {
		boolean r = false;
		
		DebugLog.i(TAG, "Device Name: "+mDevice.getName());
		DebugLog.i(TAG, "Device class: "+mDevice.getBluetoothClass());
		DebugLog.i(TAG, "Device bond state: "+mDevice.getBondState());
		
		if (mDevice.getName() != null) {
			r = true;
		} else {
			DebugLog.e(TAG, "******** SENSOR ERROR PROBLEM DETECTED *******");
		}
		
		return r;
	}
	
	private void onRefreshDeviceComplete(){
		DebugLog.i(TAG, "******** DEVICE NOT VERIFIED: SCANNING COMPLETE *******");
		if (mService != null) {
			mService.scan(false);
			// Fetches a fresh BluetoothDevice for the same address after the scan, whose name the
			// next verifyDevice() checks.
			mDevice = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
			connectToGatt();
		} else {
			DebugLog.e(TAG, "HRP Service is null. was this connection closed?");
		}
	}
	
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 1: // HRP connect
                DebugLog.d(TAG, "mHandler.HRP_CONNECT_MSG");
                connected = true;
                break;
            case 2: // HRP disconnect
            	DebugLog.d(TAG, "mHandler.HRP_DISCONNECT_MSG");
            	// retryConnection() runs before connected is cleared, so after a restart the flag
            	// stays false until a connect message (case 1) arrives.
            	retryConnection();
            	connected = false;
                break;
            case 3: { // HRP ready
            	DebugLog.d(TAG, "mHandler.HRP_READY_MSG");
            	
            	Runnable notifyShort = new Runnable() {
    	           public void run() {
    	        	   DebugLog.i(TAG, "Enabling Hr Notifications");
    					if ( null != mService )
    					mService.enableHRNotification(mDevice);
    	           }
    	        };
    	        // Enabling waits 2000 ms after the ready message; the null check inside covers a
    	        // service released during the wait.
    	        mHandler.postDelayed(notifyShort, 2000);
            	break;
            }
            case 4: { // HRP value
            	DebugLog.d(TAG, "mHandler.HRP_VALUE_MSG");
                Bundle b = msg.getData();
                
                int bsl_value = 0;
                int hr_value = 0;
                int i = 0;
                
                byte[] bslval = b.getByteArray("com.siso.ble.hrpservice.bslval");
                hr_value = b.getInt("com.siso.ble.hrpservice.hrmval",0);
                ArrayList<Integer> rrval = b.getIntegerArrayList("com.siso.ble.hrpservice.rrval");
                
                if (bslval != null && bslval.length > 0) {                
                	// Only the first byte is used as the location code.
                	bsl_value = bslval[0];
                	DebugLog.i(TAG, "Body Sensor Location: " + BLEDeviceFactory.BLEDeviceHelper.getStringSensorLocation(bsl_value));
                }
                
                // A missing heart-rate key yields the default 0, which passes this check and
                // stores 0; only negative values are skipped.
                if (hr_value >= 0){
                	DebugLog.i(TAG, "Heart Rate: "+hr_value);
                	bleHeartRate = hr_value;
                }
                // RR values are only logged, neither converted nor stored.
                if (rrval != null && rrval.size()> 0) {
                	for (i = 0; i < rrval.size(); i++) {
                		int temp = (int)rrval.get(i);
                		DebugLog.i(TAG, "RRVal at index: "+i+" is "+temp);
                	}
                }	
                break;
            }
            default:
                // Message codes other than 1 to 4 go to the default Handler handling.
                super.handleMessage(msg);
            }


        }
    };


}
