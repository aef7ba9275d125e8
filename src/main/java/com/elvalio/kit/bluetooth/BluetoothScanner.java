package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.device.BLEDeviceFactory;

public abstract class BluetoothScanner
{
	public enum ScannerId
	{
		BLUETOOTH_SCANNER_LE,
		BLUETOOTH_SCANNER_CLASSIC
	}

	private static final String TAG = "BluetoothScanner";

	BluetoothScannerListener listener;
	Context context;
	BluetoothAdapter bluetoothAdapter;
	
	public static interface BluetoothScannerListener
	{
		void onDeviceFound(final ScannerId scannerId, final BluetoothDevice device);
		void onDiscoveryFinished(final ScannerId scannerId);
		void onDeviceBonded(final ScannerId scannerId, final BluetoothDevice device);
		void onBondingFailed(final ScannerId scannerId, final String error);
	}
	
	/**
	 * Choice order: standard Android BLE, then the HTC stack, then Samsung v2; returns null if
	 * none is supported.
	 */
	public static BluetoothScanner getLeScanner(Context context, BluetoothScannerListener listener)
	{
		BluetoothScanner scan = null;
		
		if(BLEDeviceFactory.BLEDeviceHelper.checkStandardBLESupport(context))
		{
			scan = new BluetoothLeScanner(context, listener);
		}
		else if(BLEDeviceFactory.BLEDeviceHelper.checkHtcBLESupport())
		{
			scan = new HtcLeScanner(context, listener);
		}
		else if(BLEDeviceFactory.BLEDeviceHelper.checkSamsungVersion2BLESupport())
		{
			scan = new SamsungV2LeScanner(context, listener);
		}
		else
		{
			DebugLog.e(TAG, "This device does not support any BLE functionality!");
		}
		
		return scan;
	}
	
	
	/**
	 * Instantiates a new bluetooth scanner.
	 *
	 * @param c the c
	 * @param listener the listener
	 */
	public BluetoothScanner(Context c, BluetoothScannerListener listener)
	{
		// The application context is kept so the scanner does not hold on to an Activity.
		this.context = c.getApplicationContext();
		this.listener = listener;
		// This may be null on hardware without Bluetooth; only isAdapterEnabled checks for that.
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	

	/**
	 * Returns the bluetooth adapter status of the device.
	 *
	 * @return true, if successful
	 */
	public boolean isAdapterEnabled()
	{
		boolean b = false;
		if(bluetoothAdapter != null) { b = bluetoothAdapter.isEnabled(); }
		DebugLog.i(TAG, "isAdapterEnabled():" + b);
		
		return b;
	}
	
	/**
	 * Called before destruction.
	 */
	public void destroy()
	{
		// After destroy, all callbacks below become no-ops because the listener is null.
		listener = null;
	}
	
	/**
	 * Start scanning for nearby bluetooth devices.
	 */
	public abstract void startScanningDevices();
	
	/**
	 * Retrieve bonded devices.
	 */
	public abstract void retrievePairedDevices();
	
	/**
	 * This method will be called on bonding.
	 *
	 * @param device the device
	 * @return true, if bonding successful
	 */
	public abstract boolean createBond(final BluetoothDevice device);
	
	/**
	 * Unpair the selected device.
	 *
	 * @param device the device
	 * @return true, if successful
	 */
	public abstract boolean removeBond(final BluetoothDevice device);
	
	/**
	 * Cancel the Bonding process for the selected device.
	 */
	public abstract void cancelBonding();
	
	/**
	 * Cancel scanning.
	 */
	public abstract void cancelScan();

	/**
	 * Gets the scanner id.
	 *
	 * @return the scanner id
	 */
	public abstract ScannerId getScannerId();

	/**
	 * On device found.
	 *
	 * @param device the device
	 */
	void onDeviceFound(final BluetoothDevice device)
	{
		// Each callback carries getScannerId() so one listener can serve both LE and classic
		// scanners.
		if(listener != null)
		{
			listener.onDeviceFound(getScannerId(), device);
		}
	}
	
	/**
	 * On discovery finished.
	 */
	void onDiscoveryFinished()
	{
		if(listener != null)
		{
			listener.onDiscoveryFinished(getScannerId());
		}
	}
	
	/**
	 * On device bonded.
	 *
	 * @param device the device
	 */
	void onDeviceBonded(final BluetoothDevice device)
	{
		if(listener != null)
		{
			listener.onDeviceBonded(getScannerId(), device);
		}
	}
	
	/**
	 * On bonding failed.
	 *
	 * @param error the error
	 */
	void onBondingFailed(final String error)
	{
		if(listener != null)
		{
			listener.onBondingFailed(getScannerId(), error);
		}
	}
	
}
