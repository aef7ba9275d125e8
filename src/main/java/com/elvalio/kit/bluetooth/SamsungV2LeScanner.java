package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elvalio.kit.development.DebugLog;
import com.samsung.ble.hrpcollector.HRPService;

import java.util.Set;

/**
 * Scans through the Samsung HRPService; the service reports devices to mHandler and scans end by a
 * timer, not by a system broadcast.
 */
public class SamsungV2LeScanner extends BluetoothScanner {

	private static final String TAG = "SamsungV2LeScanner";
	private HRPService mService = null;
	/**
	 * Set when a scan is requested before the service is bound.
	 */
	private boolean mScanPending = false;
	/**
	 * Scan length in milliseconds: 10000 ms is 10 seconds before onDiscoveryFinished is raised.
	 */
	private static final long SCAN_PERIOD = 10000;

	/**
	 * The Handler that gets messages from the Service about found devices
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				Bundle data = msg.getData();
				BluetoothDevice device = (BluetoothDevice) data.getParcelable("android.bluetooth.device.extra.DEVICE");
				data.getInt("RSSI");
				// isBleDevice returns false while the service is unbound, so devices found then
				// are dropped.
				if(SamsungV2LeScanner.this.isBleDevice(device)) {
					SamsungV2LeScanner.this.onDeviceFound(device);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		} // end handleMessage
	}; // end listener

	/**
	 * Listens for the end of discovery
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				SamsungV2LeScanner.this.onDiscoveryFinished();
			}
		}
	};

	public SamsungV2LeScanner(Context context, BluetoothScannerListener listener) {
		super(context, listener);
		// Binding starts in the constructor; until onServiceConnected runs, mService is null and
		// a requested scan is deferred.
		create();
	}


	private ServiceConnection onService = null;

	/**
	 * Create the service connection
	 */
	private void create() {
		onService = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder rawBinder) {
				DebugLog.i(TAG, "onServiceConnected()");
				mService = ((HRPService.LocalBinder) rawBinder).getService();
				if (mService != null) {
					// Device results only reach this scanner after the handler is set on the
					// service.
					mService.setDeviceListHandler(mHandler);
					if (mScanPending) {
						mScanPending = false;
						mService.scan(true);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								onDiscoveryFinished();
							}
						}, SCAN_PERIOD);
					}
				}
			}

			public void onServiceDisconnected(ComponentName classname) {
				DebugLog.i(TAG, "onServiceDisconnected()");
				mService = null;
			}
		}; // end onService
		/*
		 * To start the services
		 */
		context.startService(new Intent(context, HRPService.class));
		/*
		 * To bind to the service
		 */
		Intent bindIntent = new Intent(context, HRPService.class);
		context.bindService(bindIntent, onService, Context.BIND_AUTO_CREATE);

	}

	private void register() {
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter);
	}

	private void unregister() {
		try {
			context.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			DebugLog.e(TAG, "IllegalArgumentException: " + e);
		}
	}
	
	public void destroy() {
		super.destroy();
		
		DebugLog.i(TAG, "destroy()");
		
		// Unbinding happens before stopping the scan; mService may still be non-null here, so
		// scan(false) is sent after unbinding.
		context.unbindService(onService);
		if (mService!=null) {
			mService.scan(false);	
		}
	}
	
	public void startScanningDevices() {			
		DebugLog.i(TAG, "startScanningDevices()");
		
		register();
		
		// Without a bound service the scan and timer are deferred until the service connects.
		if(mService != null) {
			mService.scan(true);
			
			// The timer stands in for the discovery-finished broadcast; it is not removed by
			// cancelScan and will fire after 10 seconds regardless.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					onDiscoveryFinished();
				}
			}, SCAN_PERIOD);
		} else {
			mScanPending = true;
		}
	}

	public void cancelScan() {
		
		if(mService != null) {
			DebugLog.i(TAG, "cancelScan()");
			
			mService.scan(false);
		}
		mScanPending = false;
		
		unregister();
	}

	/**
	 * adds all paired bluetooth LE devices to known list
	 * 
	 */

	public void retrievePairedDevices() {
		
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		
		for (BluetoothDevice dev: pairedDevices) {
			if (SamsungV2LeScanner.this.isBleDevice(dev)) {
				SamsungV2LeScanner.this.onDeviceFound(dev);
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
	 * not implemented with Samsung LE.
	 */
	public boolean removeBond(BluetoothDevice device) {

		return true;
	}

	@Override
	public ScannerId getScannerId() {
		return ScannerId.BLUETOOTH_SCANNER_LE;
	}
	
	/**
	 * Asks the Samsung service whether the device is a BLE device
	 */
	private boolean isBleDevice(BluetoothDevice device) {
		
		boolean bonded = false;
 
		if (mService != null) {
			bonded = mService.isBLEDevice(device);
			}
		
		return bonded;
	}
}
