/*
 * Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT, not on Maven Central), written from
 * ZephyrDevice, its only caller: the HxM is a classic-Bluetooth serial (SPP) device sending framed packets
 * (STX 0x02, message id, DLC, payload, CRC-8, ETX 0x03), the general data packet (id 0x26) once a second.
 */
package zephyr.android.HxMBT;

import android.os.Handler;

/**
 * Base listener for subclasses to override Connected; by default it passes the event on to the listener given
 * (which may be null).
 */
public class ConnectListenerImpl implements ConnectedListener<BTClient> {

	protected final Handler handler;
	private final ConnectedListener<BTClient> next;

	public ConnectListenerImpl(Handler handler, ConnectedListener<BTClient> next) {
		this.handler = handler;
		this.next = next;
	}

	@Override
	public void Connected(ConnectedEvent<BTClient> eventArgs) {
		if (next != null) {
			next.Connected(eventArgs);
		}
	}
}
