/*
 * Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT, not on Maven Central), written from
 * ZephyrDevice, its only caller: the HxM is a classic-Bluetooth serial (SPP) device sending framed packets
 * (STX 0x02, message id, DLC, payload, CRC-8, ETX 0x03), the general data packet (id 0x26) once a second.
 */
package zephyr.android.HxMBT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects to an HxM over RFCOMM in its constructor (so IsConnected() answers straight away); start() runs the
 * thread that tells the connected listeners.
 */
public class BTClient extends Thread {

	/** The standard Serial Port Profile UUID. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothDevice device;
	private final CopyOnWriteArrayList<ConnectedListener<BTClient>> listeners = new CopyOnWriteArrayList<ConnectedListener<BTClient>>();
	private BluetoothSocket socket;
	private BTComms comms;

	public BTClient(BluetoothAdapter adapter, String address) {
		device = adapter.getRemoteDevice(address);
		adapter.cancelDiscovery();
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			comms = new BTComms(socket.getInputStream());
		} catch (IOException e) {
			Close();
		}
	}

	public void addConnectedEventListener(ConnectedListener<BTClient> listener) {
		listeners.add(listener);
	}

	public void removeConnectedEventListener(ConnectedListener<BTClient> listener) {
		listeners.remove(listener);
	}

	public boolean IsConnected() {
		return comms != null;
	}

	@Override
	public void run() {
		if (!IsConnected()) {
			return;
		}
		ConnectedEvent<BTClient> event = new ConnectedEvent<BTClient>(this);
		for (ConnectedListener<BTClient> listener : listeners) {
			listener.Connected(event);
		}
	}

	/**
	 * Closes the socket, which also ends the reading of any ZephyrProtocol on it.
	 */
	public void Close() {
		comms = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public BTComms getComms() {
		return comms;
	}
}
