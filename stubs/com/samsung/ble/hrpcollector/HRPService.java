/*
 * Stand-in for Samsung's BLE heart-rate collector service (part of Samsung's BLE SDK, not on Maven Central):
 * only the members SamsungV2LeScanner and SamsungVersion2BLEDevice call. Unreachable at run time:
 * BLEDeviceFactory picks the Samsung path only when Samsung's GATT framework class is present, which it
 * never is here. The service binds and keeps its handlers; with no Samsung stack it finds, connects to and
 * reports no device.
 */
package com.samsung.ble.hrpcollector;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

public class HRPService extends Service {

	public class LocalBinder extends Binder {
		public HRPService getService() {
			return HRPService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private Handler mActivityHandler;
	private Handler mDeviceListHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Receives what=1 connect, 2 disconnect, 3 ready, 4 value. */
	public void setActivityHandler(Handler handler) {
		mActivityHandler = handler;
	}

	/** Receives what=5 for each device found by a scan. */
	public void setDeviceListHandler(Handler handler) {
		mDeviceListHandler = handler;
	}

	public boolean connect(BluetoothDevice device, boolean autoConnect) {
		return false;
	}

	public void disconnect(BluetoothDevice device) {
	}

	public void scan(boolean start) {
	}

	public boolean isBLEDevice(BluetoothDevice device) {
		return device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
	}

	public boolean getBodySensorLoc(BluetoothDevice device) {
		return false;
	}

	public boolean enableHRNotification(BluetoothDevice device) {
		return false;
	}

	public boolean disableNotification(BluetoothDevice device) {
		return false;
	}
}
