/*
 * Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT, not on Maven Central), written from
 * ZephyrDevice, its only caller: the HxM is a classic-Bluetooth serial (SPP) device sending framed packets
 * (STX 0x02, message id, DLC, payload, CRC-8, ETX 0x03), the general data packet (id 0x26) once a second.
 */
package zephyr.android.HxMBT;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads framed packets from a connected client's stream on its own thread and hands each good one (CRC and
 * ETX checked) to the listeners. Reading ends when the stream closes (BTClient.Close()).
 */
public class ZephyrProtocol {

	static final int STX = 0x02;
	static final int ETX = 0x03;

	private final CopyOnWriteArrayList<ZephyrPacketListener> listeners = new CopyOnWriteArrayList<ZephyrPacketListener>();

	private final BTComms comms;
	private boolean reading;

	public ZephyrProtocol(BTComms comms) {
		this.comms = comms;
	}

	/** The first listener starts the reading, so no packet is read before anyone listens. */
	public synchronized void addZephyrPacketEventListener(ZephyrPacketListener listener) {
		listeners.add(listener);
		if (reading || comms == null) {
			return;
		}
		reading = true;
		final InputStream in = comms.getInputStream();
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					readPackets(in);
				} catch (IOException e) {
				}
			}
		}, "ZephyrProtocol");
		reader.setDaemon(true);
		reader.start();
	}

	private void readPackets(InputStream in) throws IOException {
		while (true) {
			// Anything before STX is skipped, which also resynchronises after a bad frame.
			if (next(in) != STX) {
				continue;
			}
			int msgId = next(in);
			int dlc = next(in);
			byte[] payload = new byte[dlc];
			for (int i = 0; i < dlc; i++) {
				payload[i] = (byte) next(in);
			}
			int crc = next(in);
			int end = next(in);
			if (end != ETX || crc != crc8(payload)) {
				continue;
			}
			ZephyrPacketEvent event = new ZephyrPacketEvent(new ZephyrPacketArgs(msgId, payload));
			for (ZephyrPacketListener listener : listeners) {
				listener.ReceivedPacket(event);
			}
		}
	}

	private static int next(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("stream closed");
		}
		return b;
	}

	/** CRC-8 over the payload: polynomial 0x8C (bit-reversed form), initial value 0. */
	static int crc8(byte[] payload) {
		int crc = 0;
		for (byte b : payload) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
			}
		}
		return crc;
	}
}
