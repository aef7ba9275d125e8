/*
 * Stand-in for the Zephyr HxM SDK's general data packet reader (not on Maven Central), in the package where
 * ZephyrDevice finds it without an import. It reads the payload of an HxM general data packet (message 0x26,
 * 55 bytes, integers little-endian) as zephyr.android.HxMBT.ZephyrPacketArgs.getBytes() gives it.
 */
package com.elvalio.kit.sensors.device;

public class HRSpeedDistPacketInfo {

	/** Payload offsets: heart rate (bpm, one unsigned byte) and instantaneous speed (1/256 m/s, two bytes). */
	private static final int HEART_RATE = 9;
	private static final int INSTANT_SPEED = 49;

	public HRSpeedDistPacketInfo() {
	}

	/** The heart rate byte as sent; the caller masks it with 0xff. */
	public byte GetHeartRate(byte[] payload) {
		return payload[HEART_RATE];
	}

	/** Instantaneous speed in metres per second. */
	public double GetInstantSpeed(byte[] payload) {
		int raw = (payload[INSTANT_SPEED] & 0xff) | ((payload[INSTANT_SPEED + 1] & 0xff) << 8);
		return raw / 256.0;
	}
}
