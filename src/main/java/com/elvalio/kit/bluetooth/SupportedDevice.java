/*
 * Holds a found Bluetooth device together with whether the LE phase found it and a sensor type
 * number; address, name and pairing state are read live from the wrapped device.
 */
package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothDevice;

public class SupportedDevice {
	
	private BluetoothDevice device;
	private boolean isLeDevice = false;
	private int sensorType;

	/**
	 * Private, so instances come only from createSupportedDevice.
	 */
	private SupportedDevice() {
		//private constructor
	}
	
	// factory pattern for creation of SupportedDevice
	public static SupportedDevice createSupportedDevice(BluetoothDevice device, boolean isLeDevice, int sensorType) {
			
		SupportedDevice supportedDevice = new SupportedDevice();
		
		supportedDevice.device = device;
		supportedDevice.isLeDevice = isLeDevice;
		supportedDevice.sensorType = sensorType;
		
		return supportedDevice;
	}

	// property methods...

	public BluetoothDevice getDevice() {
		return this.device;
	}

	public boolean isLeDevice() {
		return this.isLeDevice;
	}

	public int getSensorType() {
		return this.sensorType;
	}

	public String getAddress() {
		return device.getAddress();
	}

	public String getName() {
		return device.getName();
	}

	public boolean isPaired() {
		// Only BOND_BONDED counts as paired; a bond still in progress returns false.
		return (device.getBondState() == BluetoothDevice.BOND_BONDED);
	}

}
