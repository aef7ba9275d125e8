/*
 * Drives the phone's accelerometer and GPS through Robolectric shadows and checks what the sleep
 * monitor, the pedometer, the location sensor and a GPSTester pass on. Each sensor gets a listener
 * that only appends to one of the three lists, and the assertions read those lists after the
 * sensor is stopped. The SensorManager and accelerometer fields are set at the start of the test
 * and used by every shake call, so they must exist before any sensor starts.
 */
package com.elvalio.kit.sensors.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.location.GPSTester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneSensorsTest
{
	/**
	 * Z values, step counts and fixes handed to the listeners, in order of arrival.
	 */
	private final List<Float> motions = new ArrayList<Float>();
	private final List<Integer> steps = new ArrayList<Integer>();
	private final List<Location> fixes = new ArrayList<Location>();
	private SensorManager sensors;
	private Sensor accelerometer;

	@Test
	public void accelerometerAndGpsReadingsReachEachSensorsListeners() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NewProcess.forget(DeviceConfig.class, AndroidSensorPedometer.class);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registering this accelerometer with the shadow manager lets shake deliver events to
		// whatever sensor listens to it.
		shadowOf(sensors).addSensor(accelerometer);

		AndroidSensorSleep sleep = new AndroidSensorSleep(app);
		sleep.addListener(new Motion());
		sleep.start();
		shake(0.5f, 3);
		sleep.stop();
		// Three readings arrive while started and one after stop. A count of 3 means the reading
		// after stop never reaches the listener, and the first z, 0.5, is passed on unchanged.
		shake(0.7f, 1);
		assertEquals(3, motions.size());
		assertEquals(0.5f, motions.get(0), 0.001f);

		// a walk: the phone's z reading swings 1.6 g, a step each swing (held for the 3 readings the pedometer averages)
		AndroidSensorPedometer pedometer = AndroidSensorPedometer.getInstance(app);
		pedometer.addListener(new Steps());
		pedometer.start();
		// Two resting readings come first, then seventeen groups of three readings that alternate
		// between peak and trough, sent back to back.
		shake(1.5f, 2);
		for (int i = 0; i < 17; i++)
			shake(i % 2 == 0 ? 17f : 1.5f, 3);
		for (int i = 0; i < 4; i++)
		{
			shake(17f, 3);
			// The pause puts 400 ms of real time between each of the last four swings. The test
			// requires only that the last reported count is at least 2.
			Thread.sleep(400);
			shake(1.5f, 3);
		}
		pedometer.stop();
		assertFalse(steps.isEmpty());
		assertTrue(steps.get(steps.size() - 1) >= 2);

		// GPS fixes 20 m apart every 5 s
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AndroidSensorLocation location = new AndroidSensorLocation(app);
		location.addListener(new Fixes());
		location.start();
		GPSTester tester = new GPSTester(app);
		tester.startRun();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++)
			shadowOf(locations).simulateLocation(fix(40.0 + i * 0.00018, now - (2 - i) * 5000));
		// Idling the main looper delivers the simulated fixes to the registered listeners before
		// the sensor is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		location.stop();
		// (not tester.stopRun(): Robolectric refuses the GpsStatus calls from SDK 30 on whatever the target SDK)

		assertEquals(2, fixes.size());
		// The listener receives two of the three fixes, and the last reading is the third fix at
		// 40.00036. Both the sensor and the tester total 40 m, which is 40 / 1609.34 ≈ 0.0249
		// miles, checked within 0.002.
		assertEquals(40.00036, location.getLastReading().getLatitude(), 1e-9);
		assertEquals(40 / 1609.34, location.getAccumulatedDistanceInMiles(), 0.002);
		assertEquals(40 / 1609.34, tester.getAccumulatedDistanceInMiles(), 0.002);
		assertEquals(40.00036, tester.getLastReading().getLatitude(), 1e-9);
	}

	/**
	 * Sends one accelerometer event, x 0.1, y 0.2 and the given z, to every registered listener,
	 * repeated readings times.
	 */
	private void shake(float z, int readings)
	{
		for (int i = 0; i < readings; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.1f, 0.2f, z }).build());
	}

	/**
	 * Unlike LocationFixFilterTest's helper, this one takes an absolute time rather than an age.
	 */
	private static Location fix(double latitude, long time)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(-105.0);
		fix.setAccuracy(10f);
		fix.setTime(time);
		return fix;
	}

	/**
	 * Keeps only the z value of each motion and ignores errors.
	 */
	private class Motion implements AndroidSensorActivityMonitor.AndroidSensorActivityMonitorListener
	{
		@Override
		public void activityMonitorSensorDidReceiveMotion(AndroidSensorActivityMonitorData motion)
		{
			motions.add(motion.getZ());
		}

		@Override
		public void activityMonitorSensorDidReceiveError(String message)
		{
		}
	}

	/**
	 * Keeps each reported step count. Distance, speed, motion and errors are ignored.
	 */
	private class Steps implements AndroidSensorPedometer.AndroidSensorPedometerListener
	{
		@Override
		public void activityMonitorSensorDidReceiveSteps(int count)
		{
			steps.add(count);
		}

		@Override
		public void activityMonitorSensorDidReceiveDistance(float distance)
		{
		}

		@Override
		public void activityMonitorSensorDidReceiveSpeed(float speed)
		{
		}

		@Override
		public void activityMonitorSensorDidReceiveMotion(AndroidSensorActivityMonitorData motion)
		{
		}

		@Override
		public void activityMonitorSensorDidReceiveError(String message)
		{
		}
	}

	/**
	 * Keeps every reading. Errors and quality readings are ignored.
	 */
	private class Fixes implements AndroidSensorLocation.AndroidSensorLocationListener
	{
		@Override
		public void locationSensorDidReceiveReading(Location newLocation)
		{
			fixes.add(newLocation);
		}

		@Override
		public void locationSensorDidReceiveError(String errorString)
		{
		}

		@Override
		public void locationSensorDidReceiveQualityReading(Location newLocation, float qualityValue, float timeSinceLastGoodLocation)
		{
		}
	}
}
