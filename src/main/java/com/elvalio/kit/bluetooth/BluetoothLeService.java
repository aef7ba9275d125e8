package com.elvalio.kit.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elvalio.kit.development.DebugLog;

import java.util.UUID;

/**
 * Bound service that talks to a standard Bluetooth LE heart-rate sensor over GATT. It reports the
 * connection, the discovered services and every heart-rate measurement as broadcasts; the
 * measurement goes as the beats per minute in text in EXTRA_DATA.
 */
public class BluetoothLeService extends Service
{
	private static final String TAG = "BluetoothLeService";

	public static final String ACTION_GATT_CONNECTED = "com.elvalio.kit.BluetoothLeService.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.elvalio.kit.BluetoothLeService.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.elvalio.kit.BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.elvalio.kit.BluetoothLeService.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.elvalio.kit.BluetoothLeService.EXTRA_DATA";

	/**
	 * Bluetooth SIG assigned numbers on the Bluetooth base UUID: 0x180D heart rate service, 0x2A37
	 * measurement, 0x2902 client characteristic configuration.
	 */
	public static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();

	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	public class LocalBinder extends Binder
	{
		public BluetoothLeService getService()
		{
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * The last client has gone: the GATT connection is closed.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returns super's value, so onRebind is not called when a client binds again later.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Returns false if the device has no Bluetooth adapter.
	 */
	public boolean initialize()
	{
		// The adapter is looked up once and kept for later calls.
		if (mBluetoothAdapter == null)
		{
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null)
				mBluetoothAdapter = manager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	/**
	 * Starts connecting to the sensor; the result arrives as ACTION_GATT_CONNECTED or
	 * ACTION_GATT_DISCONNECTED. Returns false if the connection could not be started.
	 */
	public boolean connect(String address)
	{
		if (mBluetoothAdapter == null || address == null)
		{
			DebugLog.e(TAG, "connect(): no adapter or no address");
			return false;
		}

		// The same sensor again: reuse its connection.
		if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress))
			return mBluetoothGatt.connect();

		// Any earlier connection is closed first, so at most one GATT client is held.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false connects directly now, rather than waiting for the sensor to come into
		// range.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	/**
	 * Turns heart-rate measurement notifications on or off, on the sensor (its client
	 * configuration descriptor) as well as here. Needs the services to have been discovered.
	 */
	public void enableHRNotifications(boolean enabled)
	{
		if (mBluetoothGatt == null)
			return;

		BluetoothGattService service = mBluetoothGatt.getService(HEART_RATE_SERVICE);
		if (service == null)
		{
			DebugLog.e(TAG, "enableHRNotifications(): no heart rate service");
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(HEART_RATE_MEASUREMENT);
		if (characteristic == null)
		{
			DebugLog.e(TAG, "enableHRNotifications(): no heart rate measurement");
			return;
		}

		// Only routes notifications to mGattCallback here; the sensor starts sending them once its
		// descriptor is written below.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null)
		{
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// The write completes asynchronously; Android runs one GATT operation at a time, so
			// another started before it finishes may be refused.
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	private void close()
	{
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// Cleared so the next connect opens a new connection even for the same address.
		mBluetoothDeviceAddress = null;
	}

	private void broadcast(String action, String data)
	{
		Intent intent = new Intent(action);
		if (data != null)
			intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	/**
	 * The beats per minute of a heart rate measurement: bit 0 of the flags byte says whether the
	 * value is a uint8 or a little-endian uint16. Null if the value is too short.
	 */
	static Integer parseHeartRate(BluetoothGattCharacteristic characteristic)
	{
		// e.g. bytes 00 48: flags 0, uint8 at offset 1, 72 bpm; bytes 01 2C 01: uint16
		// little-endian 0x012C, 300 bpm.
		Integer flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		if (flags == null)
			return null;
		int format = (flags & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
		return characteristic.getIntValue(format, 1);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			DebugLog.i(TAG, "onConnectionStateChange(): status " + status + " state " + newState);
			// Status is only logged; the new state alone decides which broadcast is sent.
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				broadcast(ACTION_GATT_CONNECTED, null);
				// Discovery starts on every connect; enableHRNotifications needs it done,
				// signalled by ACTION_GATT_SERVICES_DISCOVERED.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// The GATT object is kept, so connect() with the same address can reuse it.
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
			else
				DebugLog.e(TAG, "onServicesDiscovered(): status " + status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			// Notifications from any other characteristic are ignored.
			if (!HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()))
				return;
			Integer heartRate = parseHeartRate(characteristic);
			// A value too short to parse is dropped without a broadcast.
			if (heartRate != null)
				broadcast(ACTION_DATA_AVAILABLE, String.valueOf(heartRate));
		}
	};
}
