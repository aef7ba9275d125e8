/*
 * Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT, not on Maven Central), written from
 * ZephyrDevice, its only caller: the HxM is a classic-Bluetooth serial (SPP) device sending framed packets
 * (STX 0x02, message id, DLC, payload, CRC-8, ETX 0x03), the general data packet (id 0x26) once a second.
 */
package zephyr.android.HxMBT;

public class ZephyrPacketEvent {

	private final ZephyrPacketArgs packet;

	public ZephyrPacketEvent(ZephyrPacketArgs packet) {
		this.packet = packet;
	}

	public ZephyrPacketArgs getPacket() {
		return packet;
	}
}
