/*
 * Scans for LE devices through classic discovery broadcasts and asks each device, by reflection,
 * for a device type string, keeping only devices whose type equals the identifier constant.
 * Bonding also goes through reflection: createBond records the pending device and listens for
 * bond-state broadcasts, which end in onDeviceBonded or onBondingFailed. The discovery receiver
 * and the bond receiver are registered separately, and a non-null bondingDevice marks that the
 * bond receiver is in use. destroy drops a pending bond before handing over to the base class.
 */
package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvalio.kit.development.DebugLog;

import java.lang.reflect.Method;
import java.util.Set;

public class MotorolaLeScanner extends BluetoothScanner {
	
	public static final String MOTOROLA_LE_IDENTIFIER = "LE";
	
	private static final String TAG = "MotorolaLeScanner";
	
	public MotorolaLeScanner(Context context, BluetoothScannerListener listener) {
		super(context, listener);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive (Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(intentAction)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(device.getAddress() ==null) {
					DebugLog.e(TAG, "Device Action Found: address is null!");
					return;
				}
				DebugLog.i(TAG, "Action Found: Device info: "+BluetoothClassicHelper.getInfo(device));

				
				if (MotorolaLeScanner.this.isDeviceSupported(device)) {
                    MotorolaLeScanner.this.onDeviceFound(device);
				}
	        	
			}
						
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intentAction)) {
				onDiscoveryFinished();
				
			}
		}
	};
	
	/**
	 * The device whose bonding is in progress, or null; it is set just before mBondReceiver is
	 * registered and cleared when that receiver is unregistered.
	 */
	private BluetoothDevice bondingDevice;

	private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
		public void onReceive (Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Reads the field once, so the null check and the address comparison see the same
			// device; broadcasts for any other device are ignored.
			BluetoothDevice pending = bondingDevice;
			if (device == null || pending == null || !pending.getAddress().equals(device.getAddress())) {
				return;
			}
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
			// Only the final states end the bonding: BOND_BONDING, or the ERROR default when the
			// extra is missing, leaves the receiver waiting.
			if (state == BluetoothDevice.BOND_BONDED) {
				unregisterBond();
				MotorolaLeScanner.this.onDeviceBonded(device);
			} else if (state == BluetoothDevice.BOND_NONE) {
				unregisterBond();
				MotorolaLeScanner.this.onBondingFailed("Device failed to pair.");
			}
		}
	};

	private void unregisterBond() {
		// The null guard makes repeated calls harmless and skips the unregister when createBond
		// failed before registering, such as when the reflective lookup threw.
		if (bondingDevice != null) {
			bondingDevice = null;
			try {
				context.unregisterReceiver(mBondReceiver);
			} catch (IllegalArgumentException e) {
				DebugLog.e(TAG, "IllegalArgumentException: "+e);
			}
		}
	}

	/**
	 * Register the BroadcastReceiver
	 */
	private void register() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mReceiver,filter);
		
		IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver,filter2);
		
		
	}

	/**
	 * UnRegister the BroadcastReceiver
	 */
	private void unregister() {
		try {
			// Unregister broadcast listeners
			context.unregisterReceiver(mReceiver);			
		} catch (IllegalArgumentException e){
			DebugLog.e(TAG, "IllegalArgumentException: "+e);
		}
	}
	
	@Override
	public void destroy() {
		unregisterBond();
		super.destroy();
	}
	
	public void startScanningDevices() {	
		DebugLog.i(TAG, "startScanningDevices()");
		
		// register for discovery actions
		register();
		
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
		if(pairedDevices.size() > 0) {
			for(BluetoothDevice device : pairedDevices) {
				if(isDeviceSupported(device)) {
					onDeviceFound(device);
				}
			}
		}
	}
	
	public boolean createBond(BluetoothDevice device) {
		boolean bonded = false;
		
		try {
			Method mthd = device.getClass().getMethod("createBond");
			// The pending device is set and the receiver registered before createBond is invoked,
			// so a bond-state broadcast sent right after the call is not missed.
			bondingDevice = device;
			context.registerReceiver(mBondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
			bonded = ((Boolean) mthd.invoke(device)).booleanValue();
			DebugLog.i(TAG, "bonded: "+bonded);
		} catch (Exception e) {
			DebugLog.e(TAG, "isDeviceSupported(): Exception: "+e);
		}
		
		// A false return or any exception, such as the method being absent, leads here: the bond
		// receiver is dropped and the failure is reported, so callers get onBondingFailed as well
		// as false.
		if (!bonded) {
			unregisterBond();
			onBondingFailed("Device failed to pair.");
		}
		
		return bonded;
	}
	
	@Override
	public void cancelBonding() {

		
	}
	
	public boolean removeBond(BluetoothDevice device) {
		boolean bonded = false;
		
		try {
			// Calls the removeBond method by reflection; any failure yields false.
			Method mthd = device.getClass().getMethod("removeBond");
			bonded = ((Boolean) mthd.invoke(device)).booleanValue();
			DebugLog.i(TAG, "bonded: "+bonded);
		} catch (Exception e) {
			DebugLog.e(TAG, "isDeviceSupported(): Exception: "+e);
		}
		
		return bonded;
	}
	
	@Override
	public ScannerId getScannerId() {
		return ScannerId.BLUETOOTH_SCANNER_LE;
	}
	
	/**
	 * Checks through reflection whether the device reports the Motorola LE device type
	 */
	private boolean isDeviceSupported(BluetoothDevice device) {
		
		boolean supported = false;
		
		try {
			// Devices whose class has no getBluetoothDeviceType method throw here and count as
			// unsupported; a null type string or any other string also returns false.
			Method mthd = device.getClass().getMethod("getBluetoothDeviceType");
			String type = (String) mthd.invoke(device);
			DebugLog.i(TAG, "DeviceType: "+type);
			
			if (type!=null&&type.equals(MOTOROLA_LE_IDENTIFIER)) {
				supported = true;
			}
		} catch (Exception e) {
			DebugLog.e(TAG, "isDeviceSupported(): Exception: "+e);
		}
		
		return supported;
		
	}
}
