/*
 * Finds classic Bluetooth devices through platform discovery and reports to the listener only
 * those the helper accepts as supported sensors. startScanningDevices registers one receiver for
 * found and finished broadcasts, then starts discovery; cancelScan stops discovery and unregisters
 * it. Bonded devices pass the same helper check, and bonding invokes the device's createBond and
 * removeBond methods by reflection.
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

public class BluetoothClassicScanner extends BluetoothScanner
{
	/** The Constant TAG. */
	private static final String TAG = "BluetoothClassicScanner";
	
	/**
	 * Instantiates a new bluetooth scanner.
	 *
	 * @param c the c
	 * @param listener the listener
	 */
	public BluetoothClassicScanner(Context c, BluetoothScannerListener listener)
	{
		super(c, listener);
	}

	/**
	 * Register.
	 */
	private void register()
	{
		// One receiver is registered under two filters; the single unregisterReceiver call later
		// removes both registrations.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, filter); 
	}
	
	/**
	 * Unregister.
	 */
	private void unregister()
	{
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example when cancelScan runs without a prior start; it is logged and ignored.
		try
		{
			context.unregisterReceiver(mReceiver);
		}
		catch(IllegalArgumentException iae)
		{
			DebugLog.e(TAG, "IllegalArgumentException: " + iae);
		}
	}
	
	/**
	 * Called before destruction.
	 */
	public void destroy()
	{
		super.destroy();
	}
	
	/* (non-Javadoc)
	 * @see com.elvalio.kit.bluetooth.BluetoothScanner#startScanningDevices()
	 */
	@Override
	public void startScanningDevices()
	{
		DebugLog.i(TAG, "startScanningDevices()");
		
		// Registration comes before startDiscovery so no found broadcast from this run is missed.
		register(); 
		
		// A discovery already running is cancelled first so the new one starts from the beginning.
		if(bluetoothAdapter.isDiscovering()) { bluetoothAdapter.cancelDiscovery(); }
		bluetoothAdapter.startDiscovery();
	}
	
	/* (non-Javadoc)
	 * @see com.elvalio.kit.bluetooth.BluetoothScanner#cancelScan()
	 */
	@Override
	public void cancelScan()
	{
		DebugLog.i(TAG, "cancelScan()");
		
		if(bluetoothAdapter.isDiscovering()) { bluetoothAdapter.cancelDiscovery(); }
		
		unregister();
	}
	
	// The BroadcastReceiver that listens for discovered devices and
    // for the end of discovery
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
    	public void onReceive(Context context, Intent intent)
    	{
    		String action = intent.getAction();

    		// When discovery finds a device
    		if(BluetoothDevice.ACTION_FOUND.equals(action))
    		{
    			// Get the BluetoothDevice object from the Intent
    			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    			
    			// Devices without an address are only logged; the rest go through
    			// verifyBluetoothClassicDevice, which also rejects null names, before the listener
    			// hears of them.
    			if(device.getAddress() == null) 
				{
					DebugLog.e(TAG, "Device Action Found: address is null!");
				}
				else
				{
					DebugLog.i(TAG, "Action Found: Device info: " + BluetoothClassicHelper.getInfo(device));
			
					if(BluetoothClassicHelper.verifyBluetoothClassicDevice(device))
					{
						onDeviceFound(device);
					}
				}
    		}
        	// When discovery is finished, notify the listener
    		else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
    		{
        		onDiscoveryFinished();
    		}
        }
    };
    
    
	@Override
	public void retrievePairedDevices()
	{
		// Bonded devices come straight from the adapter, with no discovery; each one that passes
		// the helper check is reported through the same onDeviceFound callback as discovered ones.
		final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if(pairedDevices.size() > 0)
		{
			for (BluetoothDevice device : pairedDevices)
			{
				if(BluetoothClassicHelper.verifyBluetoothClassicDevice(device))
				{
					onDeviceFound(device);
				}
			}
		}
	}

	@Override
	public void cancelBonding()
	{
		// NOT IMPLEMENTED AT THIS TIME.
	}
	
	public boolean createBond(BluetoothDevice devise)
	{
		boolean bonded = false;
		try
		{
			// Any failure here, including a missing method, leaves bonded false, and the listener
			// then gets onBondingFailed.
			Method m = devise.getClass().getMethod("createBond");
			bonded = (Boolean) m.invoke(devise);
			DebugLog.i(TAG, "bonded: " + bonded);
		}
		catch (Exception e)
		{
			DebugLog.e(TAG, "isDeviceSupported(): Exception: " + e);
		}
		
		if(bonded)
		{
			onDeviceBonded(devise);
		}
		else
		{
			onBondingFailed("Device failed to pair.");
		}
		
		return bonded;
	}

	/**
	 * Same reflective call for removeBond; the result is returned but no listener callback is
	 * made.
	 */
	public boolean removeBond(BluetoothDevice devise)
	{
		boolean bonded = false;
		try
		{
			Method m = devise.getClass().getMethod("removeBond");
			bonded = (Boolean) m.invoke(devise);
			DebugLog.i(TAG, "bonded: " + bonded);
		}
		catch (Exception e)
		{
			DebugLog.e(TAG, "isDeviceSupported(): Exception: " + e);
		}

		return bonded;
	}

	@Override
	public ScannerId getScannerId()
	{
		// Identifies this scanner in every listener callback.
		return BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_CLASSIC;
	}
}
