package com.elvalio.kit.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.elvalio.kit.MainLooper;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.sensors.dataelement.BPMItem;
import com.elvalio.kit.sensors.dataelement.DeviceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Classic Bluetooth heart-rate straps during a workout: a paired strap's RFCOMM socket delivers its
 * packets, and SensorService's sampling hands the heart rate to its listener (the workout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClassicHeartRateSensorsTest.ShadowSerialPortDevice.class)
public class ClassicHeartRateSensorsTest
{
	/**
	 * Standard Bluetooth Serial Port Profile UUID, used here to get the same test socket the
	 * service reads.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private final Application app = RuntimeEnvironment.getApplication();
	private SensorService service;

	@After
	public void stopSensors()
	{
		// Null when a test failed before the service was made.
		if (service != null)
			service.stop();
	}

	@Test
	public void aPolarPacketReachesTheHeartRate() throws Exception
	{
		// 0xFE, length 8 and its complement, counter, status 0x70 (skin contact, full battery), heart rate 0x96
		assertEquals(150f, heartRateFrom("Polar iWL", new byte[] { (byte) 0xFE, 8, (byte) 247, 1, 0x70, (byte) 0x96, 0, 0 }), 0f);
	}

	@Test
	public void anHxmGeneralDataPacketReachesTheHeartRate() throws Exception
	{
		// STX, message 0x26, 55 payload bytes (heart rate 0x96 at payload byte 9), CRC-8 of the payload, ETX
		byte[] packet = new byte[60];
		packet[0] = 0x02;
		packet[1] = 0x26;
		packet[2] = 55;
		packet[3 + 9] = (byte) 0x96;
		packet[58] = 0x77;
		packet[59] = 0x03;
		assertEquals(150f, heartRateFrom("HXM012345", packet), 0f);
	}

	/** Pairs the strap, starts SensorService with it as a workout does, and has the strap send one packet. */
	private float heartRateFrom(String strapName, byte[] packet) throws Exception
	{
		// Both tests pair the same address, so the sensor list is rebuilt for each test.
		NewProcess.forget(SensorList.class, DeviceConfig.class);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice strap = adapter.getRemoteDevice("00:22:D0:00:00:01");
		shadowOf(strap).setName(strapName);
		SensorList.getInstance(app).createAndAddBluetoothClassicDevice(strap);
		ArrayList<ActiveSensor> sensors = new ArrayList<ActiveSensor>();
		// A classic strap's sensor id is its Bluetooth address.
		sensors.add(SensorList.getActivatedSensor(SensorList.getInstance(app).getSensorForSensorId(strap.getAddress())));

		// An array, so the anonymous listener can write the value that waitUntil reads.
		final float[] heartRate = new float[1];
		service = new SensorService(app);
		service.addListener(new SensorService.SensorServiceListener()
		{
			public void onBeginDataReceived()
			{
			}

			public void onDataReceived(DeviceItem item)
			{
				if (item instanceof BPMItem)
					heartRate[0] = ((BPMItem) item).getDataValue();
			}

			public void onEndDataReceived()
			{
			}
		});
		// The service must be started and connecting before the strap's bytes are fed.
		assertEquals(SensorService.NDR_SUCCESS, service.start(sensors));

		// This is the one test socket the service also gets, so bytes written here arrive as the
		// strap's packet.
		OutputStream strapSends = shadowOf(strap.createRfcommSocketToServiceRecord(SERIAL_PORT)).getInputStreamFeeder();
		strapSends.write(packet);
		strapSends.flush();
		// SensorService samples every 3 s; the strap's connection is made on its own thread
		MainLooper.waitUntil("a heart rate", 15, () -> heartRate[0] > 0);
		return heartRate[0];
	}

	/**
	 * Robolectric's device hands out its one test socket for secure RFCOMM only; the Polar strap's connection asks
	 * for an insecure one.
	 */
	@Implements(BluetoothDevice.class)
	public static class ShadowSerialPortDevice extends ShadowBluetoothDevice
	{
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException
		{
			// Gives insecure requests the same test socket as secure ones.
			return createRfcommSocketToServiceRecord(uuid);
		}
	}
}
