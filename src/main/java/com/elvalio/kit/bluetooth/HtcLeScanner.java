/*
 * Finds Bluetooth LE devices through the platform's classic discovery broadcasts and keeps only
 * devices that BleAdapter.getDeviceType reports as LE. It passes those devices, and the end of
 * discovery, to the base class handlers. startScanningDevices registers the receiver and starts
 * discovery, and cancelScan stops discovery and unregisters it, so the two are meant to be called
 * in pairs. Bonding is not performed: createBond reports the device as bonded at once.
 */
package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvalio.kit.development.DebugLog;
import com.htc.android.bluetooth.le.gatt.BleAdapter;

import java.util.Set;

public class HtcLeScanner extends BluetoothScanner {
	
	private static final String TAG = "HtcLeScanner";
	
	public HtcLeScanner(Context context, BluetoothScannerListener listener) {
		super(context, listener);
	}

	/**
	 * Receives both found-device and discovery-finished broadcasts; a found device whose type is
	 * not LE, such as a classic headset, is dropped here.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive (Context context, Intent intent) {

			String intentAction = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(intentAction)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            int type = BleAdapter.getDeviceType(device);
	            if (type==BluetoothDevice.DEVICE_TYPE_LE) {
	            	onDeviceFound(device);
	            }
	        	
			}
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intentAction)) {
				onDiscoveryFinished();	
			}
		}
	};
	
	private void register() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter);
	}

	private void unregister() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, for
		// example when cancelScan runs before any scan was started; it is caught and logged.
		try {
			context.unregisterReceiver(mReceiver);			
		} catch (IllegalArgumentException e){
			DebugLog.e(TAG, "IllegalArgumentException: "+e);
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	public void startScanningDevices() {	
		DebugLog.i(TAG, "startScanningDevices()");
		
		register();	
		// A discovery already in progress is cancelled so that the new one starts from the
		// beginning.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
		
	}
	
	public void cancelScan() {	
		DebugLog.i(TAG, "cancelScan()");
				
		if (bluetoothAdapter.isDiscovering()){
			bluetoothAdapter.cancelDiscovery();
		}
		
		unregister();
	}
	
	/**
	 * adds all paired bluetooth LE devices to known list
	 * 
	 */
	public void retrievePairedDevices() {
		
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		for(BluetoothDevice device : pairedDevices) {
			if (BleAdapter.getDeviceType(device)==BluetoothDevice.DEVICE_TYPE_LE) {
				onDeviceFound(device);
			}
		}
	}
	
	public boolean createBond(BluetoothDevice device) {
		onDeviceBonded(device);
		return true;
	}
	
	@Override
	public void cancelBonding() {
	}
	
	/**
	 * not implemented with Htc LE
	 */
	public boolean removeBond(BluetoothDevice device) {
		
		return true;
	}
	
	@Override
	public ScannerId getScannerId() {
		return ScannerId.BLUETOOTH_SCANNER_LE;
	}

	
}
