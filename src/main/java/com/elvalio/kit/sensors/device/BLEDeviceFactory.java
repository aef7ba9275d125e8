package com.elvalio.kit.sensors.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elvalio.kit.development.DebugLog;

/**
 * Picks one BLE implementation for the running device, or none.
 */
public class BLEDeviceFactory {
	private static final String TAG = "BLEDeviceFactory";
	
	
	//TODO review to support more versions of different BLE structs
	public static BLEDevice getBLEDevice(Context context){
		BLEDevice device = null;
		
		// The order sets priority: the platform's standard BLE is preferred over the vendor
		// libraries when more than one is present.
		if(BLEDeviceHelper.checkStandardBLESupport(context)){
			//normal BLE style
			device = new StandardBLEDevice(context);
		}else if(BLEDeviceHelper.checkHtcBLESupport()){
			//HTC specific BLE struct
			device = new HtcBLEDevice(context);
		}else if(BLEDeviceHelper.checkSamsungVersion2BLESupport()){
			//Samsung specific BLE struct
			device = new SamsungVersion2BLEDevice(context);
		}else{
			//device has no support
			DebugLog.e(TAG, "This device does not support any BLE functionality!");
		}
		
		// Null means no BLE support; DeviceList then leaves BLE out.
		return device;
	}
	
	public static class BLEDeviceHelper{
		/*
		 * Returns true if any of the supported BLE implementations is available on this device.
		 */
		public static boolean checkBLESupport(Context context){
			return checkStandardBLESupport(context) || checkHtcBLESupport() || checkSamsungVersion2BLESupport();

		}
		
		public static boolean checkStandardBLESupport(Context context){
			// Uses the PackageManager feature flag, so this depends on the platform reporting BLE,
			// not on the adapter being on.
			boolean hasStandardBLESupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			DebugLog.i(TAG, "checkStandardBLESupport(): "+ hasStandardBLESupport);
			
			return hasStandardBLESupport;
		}
		
		public static boolean checkSamsungVersion2BLESupport() {
			//Check for the Samsung structs
			boolean hasSamsungGattBLE = false;

			// Probing by class name detects the library at runtime without linking against it; any
			// failure counts as unsupported.
			try {
				//samsung version 2
				Class.forName("com.samsung.android.sdk.bt.gatt.BluetoothGattService");
				hasSamsungGattBLE = true;
			} catch (Exception e) {
				//class not present, no Samsung BLE support
			}
			DebugLog.i(TAG, "checkSamsungVersion2BLESupport(): "+ hasSamsungGattBLE);

			return hasSamsungGattBLE;
		}
		
		
		public static boolean checkHtcBLESupport() {
			//HTC BLE library is not checked for, so this is never supported
			return false;
		}
		
		public static String getStringSensorLocation(int intLocation) {
			
			String strLocation;
			// Maps the standard heart rate body sensor location codes 0 to 6; any other value
			// gives "Unknown".
			switch (intLocation) {
			case 0:
				strLocation = "Other";
				break;
			case 1:
				strLocation = "Chest";
				break;
			case 2:
				strLocation = "Wrist";
				break;
			case 3:
				strLocation = "Finger";
				break;
			case 4:
				strLocation = "Hand";
				break;
			case 5:
				strLocation = "Ear Lobe";
				break;
			case 6:
				strLocation = "Foot";
				break;
			default:
				strLocation = "Unknown";
				break;
			}
			
			return strLocation;
		}
	}
}
