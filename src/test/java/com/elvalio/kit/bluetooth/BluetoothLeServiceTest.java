package com.elvalio.kit.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import com.elvalio.kit.sensors.ActiveSensor;
import com.elvalio.kit.sensors.Sensor;
import com.elvalio.kit.sensors.device.StandardBLEDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

	/**
	 * getRemoteDevice accepts only a valid colon-separated address.
	 */
	private static final String ADDRESS = "00:11:22:AA:BB:CC";

	@Test
	public void heartRateMeasurementsReachTheSensorDevice() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Binds to BluetoothLeService then reach this very instance instead of a new one.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));

		// The sensor offers the heart rate service with its measurement and CCCD.
		BluetoothGattService hrService = new BluetoothGattService(BluetoothLeService.HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BluetoothLeService.HEART_RATE_MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// Without the CCCD descriptor the device has nothing to write the enable value to, and the
		// check at 826 would fail.
		measurement.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		hrService.addCharacteristic(measurement);

		// A workout starts with a paired BLE heart rate sensor: the device binds the service,
		// which connects over GATT.
		StandardBLEDevice device = new StandardBLEDevice(app);
		Sensor sensor = new Sensor();
		sensor.setType(1);
		sensor.setSensorId(ADDRESS);
		ArrayList<ActiveSensor> sensors = new ArrayList<ActiveSensor>();
		sensors.add(new ActiveSensor(sensor));
		device.startForWorkout(sensors, 60);
		// Lets the bind and the GATT connect posted to the main looper run.
		shadowOf(Looper.getMainLooper()).idle();

		// The first GATT opened for the address is the one the service connected.
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		// The service is added before the connection is reported, so the discovery that follows
		// finds it.
		shadowGatt.addDiscoverableService(hrService);
		// Lets the device's request for notifications on the measurement succeed.
		shadowGatt.allowCharacteristicNotification(measurement);

		// Connected: services are discovered and the device asks for notifications.
		shadowGatt.notifyConnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(device.isConnected());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowGatt.getLatestWrittenBytes());

		// Flags bit 0 clear: uint8 heart rate (the byte after it is other data).
		notify(shadowGatt, gatt, measurement, new byte[] { 0x16, 72, 0x05 });
		// With bit 0 clear only the byte after the flags is read, so 72 gives 72 bpm and 0x05 is
		// ignored.
		assertEquals(72f, device.getBPM().getDataValue(), 0f);

		// Flags bit 0 set: little-endian uint16 heart rate.
		notify(shadowGatt, gatt, measurement, new byte[] { 0x17, 0x2C, 0x01 });
		// 0x2C + 0x01 * 256 = 44 + 256 = 300, above the uint8 limit of 255, which proves the
		// 16-bit path was used.
		assertEquals(300f, device.getBPM().getDataValue(), 0f);
	}

	/** What the Bluetooth stack does when the sensor sends a notification. */
	private static void notify(ShadowBluetoothGatt shadowGatt, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
		// The value is set on the characteristic and also passed, so it is there whichever of the
		// two the callback reads.
		characteristic.setValue(value);
		shadowGatt.getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
		// Work the callback posts to the main looper runs before the BPM is read.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
