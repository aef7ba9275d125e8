package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.elvalio.kit.development.DebugLog;

/**
 * The Class BluetoothClassicHelper.
 * This Class has a lot of specific vendor device related functions that can
 * be used for including and excluding devices.
 */
public class BluetoothClassicHelper
{
	/** The Constant TAG. */
	private static final String TAG = "BluetoothClassicHelper";

	/**
	 * Gets the pairing message for device.
	 *
	 * @param device the device
	 * @return the pairing message for device
	 */
	public static String getPairingMessageForDevice(final BluetoothDevice device)
	{
		// Fallback text when the name matches neither vendor check; a device matching both gets
		// the Polar message, since Polar is tested first.
		String message = "Unknown Device: try '0000' or '1234'";
		if(verifyPolar(device)) { message = "Pairing Polar: Use Pairing Code '0000'"; }
		else if(verifyZephyr(device)) { message = "Pairing Zephyr: Use Pairing Code '1234'"; }

		return message;
	}
	
	/**
	 * Gets the info.
	 *
	 * @param device the device
	 * @return the info
	 */
	public static String getInfo(final BluetoothDevice device)
	{
		// A null name or address is formatted as the text "null" rather than throwing, but a null
		// device throws.
		return String.format("%s %s", device.getName(), device.getAddress());
	}
	
	/**
	 * Returns the sensor description based upon the bluetooth device.
	 *
	 * @param device the device
	 * @return the sensor description
	 */
	public static String getSensorDescription(final BluetoothDevice device)
	{
		String type = "Unknown";
		if(verifyPolar(device)) { type = "Polar Wearlink+"; }
		else if(verifyZephyr(device)) { type = "Zephyr HxM"; }
		
		return type;
		
	}
	
	/**
	 * Gets the sensor type.
	 *
	 * @param device the device
	 * @return the sensor type
	 */
	public static int getSensorType(final BluetoothDevice device)
	{
		// -1 means unsupported; both supported vendors map to the same sensor type 1.
		int type = -1;
		if(verifyPolar(device)) { type = 1; }
		else if(verifyZephyr(device)) { type = 1; }
		
		return type;
	}
	
	/**
	 * Gets the sensor connection type.
	 *
	 * @param device the device
	 * @return the sensor connection type
	 */
	public static int getSensorConnectionType(final BluetoothDevice device)
	{
		// Unlike the sensor type, the connection type differs per vendor (2 for Polar, 5 for
		// Zephyr), so callers can tell them apart here.
		int type = -1;
		if(verifyPolar(device)) { type = 2; }
		else if(verifyZephyr(device)) { type = 5; }
		
		return type;
	}
	
	/**
	 * Verify that this device is a supported Bluetooth classic device.
	 *
	 * @param device the device
	 * @return true, if successful
	 */
	public static boolean verifyBluetoothClassicDevice(final BluetoothDevice device)
	{
		boolean rslt = false;
		
		// A null name can never match a vendor check, so it is logged separately and the result
		// stays false.
		if(device.getName() == null) 
		{
			DebugLog.e(TAG, "Device.getName() returning null!");
		}
		else if(verifyPolar(device))
		{
			rslt = true;
		}
		else if(verifyZephyr(device))
		{
			rslt = true;
		}
		
		return rslt;
	}
	
	/**
	 * Verify that this device is a Polar Heart Rate Monitor.
	 *
	 * @param device the device
	 * @return true, if successful
	 */
	public static boolean verifyPolar(final BluetoothDevice device)
	{
		boolean rslt = false;
		
		if(device != null
				&& device.getName() != null)
		{
			final String name = device.getName();

			// Substring match on the name, case-sensitive: "Polar iWL" must appear exactly as
			// written.
			if(name.contains("Polar iWL")) { rslt = true; DebugLog.i(TAG, "This device is a polar device"); }
			else { DebugLog.i(TAG, "This device is not a polar device"); }
		}
		
		return rslt;
	}
	
	/**
	 * Verify that this device is a Zephyr HxM Heart Rate Monitor.
	 *
	 * @param device the device
	 * @return true, if successful
	 */
	public static boolean verifyZephyr(final BluetoothDevice device)
	{
		boolean rslt = false;
		
		if(device != null
			&& device.getName() != null)
		{
			final String name = device.getName();
			
			// Case-sensitive: a name containing "hxm" in lower case is not accepted.
			if(name.contains("HXM")) { rslt = true; DebugLog.i(TAG, "This device is a zephyr device"); }
			else { DebugLog.i(TAG, "This device is not a zephyr device"); }			
		}
		
		return rslt;
	}
	
	/**
	 * Verify ble.
	 *
	 * @param device the device
	 * @return true, if successful
	 */
	public static boolean verifyBLE(final BluetoothDevice device)
	{
		boolean rslt = false;
		
		if(device != null && device.getName() != null)
		{
			// The null check covers the device and its name only; the class returned here is
			// dereferenced without a check.
			final BluetoothClass btc = device.getBluetoothClass();
			
			// a major device class of 0 is treated as BLE capable
			if(btc.getMajorDeviceClass() == 0)
			{
				rslt = true;
				DebugLog.i(TAG, "This device is BLE compatible");
			} 
			else
			{
				DebugLog.i(TAG, "This device is not BLE");
			}
		}
		
		return rslt;
	}
}
