/*
 * Scans for Bluetooth LE devices that advertise the heart rate service and passes scan results to
 * the listener. Below API 21 it uses the adapter's startLeScan with this object as the callback.
 * Newer versions use the LE scanner, with low-latency settings and a filter for the same service.
 * Bonding needs no platform call here: createBond just reports success.
 */
package com.elvalio.kit.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import com.elvalio.kit.development.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
@TargetApi(18)
public class BluetoothLeScanner extends BluetoothScanner implements BluetoothAdapter.LeScanCallback
{
	private static final String TAG = "BluetoothLeScanner";
	
	public static final UUID HR_SERVICE = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
	
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Created without a Looper argument, so it uses the constructing thread's Looper, and the
	 * timeout callback runs there.
	 */
	private Handler mHandler = new Handler();

	private ScanCallback leScanCallback;
	private android.bluetooth.le.BluetoothLeScanner newApiScanner;
	private ScanSettings settings;
	private ArrayList<ScanFilter> filters;
	
	/**
	 * Instantiates a new bluetooth scanner.
	 *
	 * @param c the c
	 * @param listener the listener
	 */
	public BluetoothLeScanner(Context c, BluetoothScannerListener listener)
	{
		super(c, listener);
		
		if(android.os.Build.VERSION.SDK_INT >= 21)
		{
			newApiScanner = bluetoothAdapter.getBluetoothLeScanner();

			settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			
			// The only filter passes advertisements carrying the heart rate service UUID.
			ScanFilter hrFilter = new ScanFilter.Builder()
				.setServiceUuid(ParcelUuid.fromString(HR_SERVICE.toString()))
				.build();
					
			filters = new ArrayList<ScanFilter>();
			filters.add(hrFilter);
		}
	}
	

	/* (non-Javadoc)
	 * @see com.elvalio.kit.bluetooth.BluetoothScanner#startScanningDevices()
	 */
	@SuppressLint("NewApi")
	@Override
	public void startScanningDevices()
	{
		// After 10 s the listener is told discovery finished; the scan itself runs until
		// cancelScan.
		mHandler.postDelayed(new Runnable() {
			@Override
      public void run() {
				onDiscoveryFinished();
      }
		}, SCAN_PERIOD);
		
		if(android.os.Build.VERSION.SDK_INT < 21)
		{
			bluetoothAdapter.startLeScan(new UUID[] { HR_SERVICE }, this);
		}
		else
		{
			// A new callback is made for each start, and cancelScan stops the scan with this same
			// instance.
			leScanCallback = new ScanCallback()
			{
				public void onScanResult(int callbackType, ScanResult result)
				{
					BluetoothDevice device = result.getDevice();
					onDeviceFound(device);
				}
				
				// Batch results are only logged, never reported to the listener.
				public void onBatchScanResults(List<ScanResult> results)
				{
					for(ScanResult result : results) { DebugLog.d(TAG, "onScanResults: " + result); }
				}
				
				public void onScanFailed(int errorCode)
				{
					DebugLog.e(TAG, "onScanFailed: " + errorCode);
				}
			};
			
			newApiScanner = bluetoothAdapter.getBluetoothLeScanner();
			newApiScanner.startScan(filters, settings, leScanCallback);
		}
	}

	/* (non-Javadoc)
	 * @see com.elvalio.kit.bluetooth.BluetoothScanner#cancelScan()
	 */
	@Override
	public void cancelScan()
	{
		if(android.os.Build.VERSION.SDK_INT < 21)
		{
			bluetoothAdapter.stopLeScan(this);
		}
		else
		{
			// The callback stays null until a scan has started on the newer API, so there is
			// nothing to stop before that.
			if(leScanCallback != null)
			{
				newApiScanner.stopScan(leScanCallback);
			}
		}
	}
    
    
	/**
	 * Empty, so no bonded devices are ever reported for LE.
	 */
	@Override
	public void retrievePairedDevices()
	{
	}
	
	@Override
	public void cancelBonding()
	{
		// NOT IMPLEMENTED AT THIS TIME.
	}


	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		onDeviceFound(device);
	}
	
	/**
	 * Reports the device as bonded and returns true without any platform bond.
	 */
	public boolean createBond(BluetoothDevice device)
	{
		onDeviceBonded(device);

		return true;
	}
	
	/**
	 * Returns true without doing anything.
	 */
	public boolean removeBond(BluetoothDevice devise)
	{
		return true;
	}

	
	@Override
	public ScannerId getScannerId()
	{
		return BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE;
	}
}
