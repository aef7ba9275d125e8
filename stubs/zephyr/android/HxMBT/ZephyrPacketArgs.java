/*
 * Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT, not on Maven Central), written from
 * ZephyrDevice, its only caller: the HxM is a classic-Bluetooth serial (SPP) device sending framed packets
 * (STX 0x02, message id, DLC, payload, CRC-8, ETX 0x03), the general data packet (id 0x26) once a second.
 */
package zephyr.android.HxMBT;

/**
 * One received packet: its message id and its payload (the DLC bytes between the header and the CRC).
 */
public class ZephyrPacketArgs {

	private final int msgId;
	private final byte[] payload;

	public ZephyrPacketArgs(int msgId, byte[] payload) {
		this.msgId = msgId;
		this.payload = payload;
	}

	public int getMsgID() {
		return msgId;
	}

	public byte[] getBytes() {
		return payload;
	}
}
