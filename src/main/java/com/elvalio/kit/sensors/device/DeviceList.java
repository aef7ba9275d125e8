/*
 * Builds the device set at construction: three fixed devices, then a BLE device only when the
 * factory finds support. It hands the devices out one at a time through a shared cursor. A walk
 * starts with getFirstDevice and ends when getNextDevice returns null.
 */
package com.elvalio.kit.sensors.device;

import android.content.Context;

import java.util.ArrayList;

public class DeviceList {
	private ArrayList<ElvalioDeviceInterface> devices = new ArrayList<ElvalioDeviceInterface>();
	private int iterator = 0;
	
	public DeviceList(Context context) {
		generateDeviceList(context);
	}
	
	public void generateDeviceList(Context context){
		//AndroidDevice
		AndroidDevice androidDevice = new AndroidDevice(context);
		addDevice(androidDevice);
		
		//Bluetooth
		BTDevice btDevice = new BTDevice(context);
		addDevice(btDevice);
		
		ZephyrDevice zephyrDevice = new ZephyrDevice(context);
		addDevice(zephyrDevice);
		
		//if device has any support of BLE, add BLE as a connectivity option.
		BLEDevice bleDevice = BLEDeviceFactory.getBLEDevice(context);
		if(bleDevice != null){
			addDevice(bleDevice);
		}

	}
	
	public void addDevice(ElvalioDeviceInterface device) {
		devices.add(device);
	}

	public ElvalioDeviceInterface getFirstDevice() {
		iterator = 0;
		if (!devices.isEmpty()) {
			return devices.get(0);
		} else {
			return null;
		}
	}
	
	public ElvalioDeviceInterface getNextDevice() {
		iterator++;
		// Example with four devices: the cursor yields indices 1 to 3, then 4 returns null, and
		// further calls keep returning null.
		if (devices.size() >= iterator + 1) {
			return devices.get(iterator);
		} else {
			return null;
		}
	}

}
