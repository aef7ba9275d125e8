/*
 * Runs a pairing wizard that finds one sensor over Bluetooth and adds it to the shared SensorList.
 * startWizard first runs the LE scanner when one exists, reporting paired devices and then
 * discovering, and that scanner's discovery-finished event starts the classic phase. The classic
 * discovery-finished event triggers analyzeDevices. currentScanningProcess records the active
 * phase; scanner callbacks are accepted only from that phase's scanner, and found devices are
 * collected in verifiedDevices, one per address. The outcome reaches registered listeners as a
 * scan-complete count, a status text or an error.
 */
package com.elvalio.kit.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.SensorList;

import java.util.ArrayList;

public class SensorScanner implements BluetoothScanner.BluetoothScannerListener {
	
	// ////////////////////////////////////////////////////////////////////////
	// FINALS
	// ////////////////////////////////////////////////////////////////////////

	private static final String TAG = "SensorScanner";

	/**
	 * Values of currentScanningProcess; -1 means no phase is active, and callbacks arriving then
	 * are logged and dropped.
	 */
	private static final int SCAN_PROCESS_LE = 0;
	private static final int SCAN_PROCESS_CLASSIC = 1;

	// ////////////////////////////////////////////////////////////////////////
	// INNER CLASSES
	// ////////////////////////////////////////////////////////////////////////

	public static interface SensorScannerInterface {
		public void onScanComplete(int numOfDevices);

		public void onStatusChanged(String msg);

		public void onError(String msg);
	}

	// ////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// ////////////////////////////////////////////////////////////////////////

	private Context context;
	/**
	 * Iterated directly by the notify methods, so a listener must not add or remove listeners from
	 * inside a callback.
	 */
	private ArrayList<SensorScannerInterface> listeners;
	private int currentScanningProcess = -1;

	BluetoothScanner leScanner;
	BluetoothScanner classicScanner;
	/**
	 * True only when getLeScanner returned a scanner; otherwise only the classic phase runs.
	 */
	private boolean isLeSupported = false;

	SensorList sensorList;
	/**
	 * Candidates from the current wizard run, cleared at each start and deduplicated by address.
	 */
	ArrayList<SupportedDevice> verifiedDevices;

	// ////////////////////////////////////////////////////////////////////////
	// METHODS (CONSTRUCTORS)
	// ////////////////////////////////////////////////////////////////////////

	public SensorScanner(Context context) {
		// Keeps the application context, so the scanners created from it are not bound to the
		// caller's activity.
		this.context = context.getApplicationContext();
		instantiate();
	}

	private void instantiate() {
		listeners = new ArrayList<SensorScannerInterface>();
		sensorList = SensorList.getInstance(context);
		verifiedDevices = new ArrayList<SupportedDevice>();
		classicScanner = new BluetoothClassicScanner(context, this);

		leScanner = BluetoothScanner.getLeScanner(context, this); // function
																	// will
																	// determine
																	// the scanner
																	// type

		if (null != leScanner) {
			isLeSupported = true;
		}
	}

	public void addListener(SensorScannerInterface listener) {
		listeners.add(listener);
	}

	public void removeListener(SensorScannerInterface listener) {
		listeners.remove(listener);
	}

	/**
	 * With an empty list nothing happens; otherwise the first device is bonded or added exactly as
	 * for a single result, which lets a caller take the first of several found devices.
	 */
	public void addFirstDeviceFoundToSensorList() {
		if (verifiedDevices == null || verifiedDevices.size() == 0) {
			return;
		} else {
			onOneDeviceFound();
		}

	}

	private void notifyScanComplete(int numOfDevices) {
		for (SensorScannerInterface listener : listeners) {
			if (listener != null) {
				listener.onScanComplete(numOfDevices);
			}
		}
	}

	private void notifyStatusChanged(String msg) {
		for (SensorScannerInterface listener : listeners) {
			if (listener != null) {
				listener.onStatusChanged(msg);
			}
		}
	}

	private void notifyError(String msg) {
		for (SensorScannerInterface listener : listeners) {
			if (listener != null) {
				listener.onError(msg);
			}
		}
	}

	private void setScanProcess(int process) {
		currentScanningProcess = process;
	}

	private boolean isScanningLeDevices() {
		return currentScanningProcess == SCAN_PROCESS_LE;
	}

	private boolean isScanningClassicDevices() {
		return currentScanningProcess == SCAN_PROCESS_CLASSIC;
	}

	public void startWizard() {

		if (!classicScanner.isAdapterEnabled()) {
			notifyError("Bluetooth not enabled");
			return;
		}
		// if heartsensor available, don't scan and just bind to the current
		// available heart sensor
		else if (sensorList.hasHeartSensor()) {
			// An existing heart sensor skips scanning and is reported as one device found.
			notifyScanComplete(1);
			return;
		}

		/**
		 * we need to pick which scanner runs first:
		 * 
		 * The logic is currently:
		 * 
		 * If BLE:
		 * - run BLE scanner
		 * - when complete
		 * - run Classic scanner
		 * - add devices to complete after Classic scanner is complete
		 * 
		 * Else Classic:
		 * - run Classic scanner
		 * - add devices to complete after scanner is complete
		 * 
		 */

		synchronized (verifiedDevices) {
			// Clearing here keeps devices from an earlier run out of this run's count.
			verifiedDevices.clear();
		}

		// Check if LE is supported
		if (isLeSupported) {
			retrieveAllBluetoothLeDevices();
		} else {
			retrieveAllBluetoothClassicDevices();
		}

	}

	public void stopWizard() {
		// The phase is reset before cancelling, so any callback that arrives during or after the
		// cancel is treated as not scanning.
		setScanProcess(-1);

		if (classicScanner != null) {
			classicScanner.cancelScan();
		}

		if (leScanner != null) {
			leScanner.cancelScan();
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// BLUETOOTH LOGIC
	// ////////////////////////////////////////////////////////////////////////

	private void retrieveAllBluetoothLeDevices() {
		DebugLog.i(TAG, "retrieveAllBluetoothLeDevices()");

		setScanProcess(SCAN_PROCESS_LE);
		notifyStatusChanged("Scanning Low Energy Devices");

		// Paired devices are reported before discovery starts, so bonded sensors count even if
		// discovery does not find them again.
		leScanner.retrievePairedDevices();
		leScanner.startScanningDevices();

	}

	private void retrieveAllBluetoothClassicDevices() {
		DebugLog.i(TAG, "retrieveAllBluetoothClassicDevices()");

		setScanProcess(SCAN_PROCESS_CLASSIC);
		notifyStatusChanged("Scanning Bluetooth Classic Devices");

		classicScanner.retrievePairedDevices();
		classicScanner.startScanningDevices();
	}

	/**
	 * add device to list of verifiedDevices
	 * 
	 * @param unknownDevice
	 */
	private void addDevice(SupportedDevice unknownDevice) {

		boolean isInList = false;
		synchronized (verifiedDevices) {
			// device is already known,
			for (int i = 0; i < verifiedDevices.size(); i++) {

				SupportedDevice knownDevice = verifiedDevices.get(i);

				// Matching is by address only; when a sensor is reported by both the LE and
				// classic phases, the earlier LE entry is kept.
				if (unknownDevice.getAddress()
						.equals(knownDevice.getAddress())) {
					isInList = true;
					DebugLog.i(TAG, "addDeviceToList(): device already known!");
				}
			}
			if (!isInList) {
				verifiedDevices.add(unknownDevice);
			}
		}

	}

	/**
	 * decides the outcome by the number of devices found
	 */
	private void analyzeDevices() {

		DebugLog.i(TAG, "analyzeDevices()");
		int numDevicesFound = verifiedDevices.size();

		DebugLog.i(TAG, "NumDevicesFound: " + numDevicesFound);

		// There are three outcomes: 0 devices reports scan complete with 0, 3 devices reports 3
		// and leaves the choice to the listener, and exactly 1 is bonded or added automatically.
		if (numDevicesFound <= 0) {
			onNoDevicesFound();
		} else if (numDevicesFound > 1) {
			onMultipleDevicesFound();
		} else {
			onOneDeviceFound();
		}

		// Marks the wizard idle; late callbacks from either scanner are then ignored.
		setScanProcess(-1);
	}

	/**
	 * no devices were found
	 */
	private void onNoDevicesFound() {
		notifyScanComplete(0);
	}

	/**
	 * one device found, auto bind it
	 */
	private void onOneDeviceFound() {
		DebugLog.i(TAG, "onOneDeviceFound()");

		SupportedDevice device = verifiedDevices.get(0);

		// A paired device goes straight into the sensor list and completion is reported now. An
		// unpaired one starts bonding, and completion then follows from onDeviceBonded, or an
		// error from onBondingFailed.
		if (device.isPaired()) {
			DebugLog.i(TAG, "Device is paired: " + device);

			if (device.isLeDevice()) {
				sensorList.createAndAddBluetoothLeDevice(device.getDevice());
			} else {
				sensorList.createAndAddBluetoothClassicDevice(device.getDevice());
			}

			notifyScanComplete(1);
		} else {
			DebugLog.i(TAG, "Device is not paired: " + device);

			if (device.isLeDevice()) {
				startBondingLe(device.getDevice());
			} else {
				startBondingClassic(device.getDevice());
			}
		}

	}

	/**
	 * multiple devices were found
	 */
	private void onMultipleDevicesFound() {
		notifyScanComplete(verifiedDevices.size());

	}

	/**
	 * clear scanner and create the bond
	 * 
	 * @param device
	 */
	private void startBondingLe(BluetoothDevice device) {
		String prompt = "Pairing with Bluetooth Smart Device";
		notifyStatusChanged(prompt);
		if (leScanner != null) {
			leScanner.cancelScan();
		}

		if (leScanner != null) {
			leScanner.createBond(device);
		}
	}
	
	private void startBondingClassic(BluetoothDevice device) {
		String prompt = BluetoothClassicHelper.getPairingMessageForDevice(device);
		notifyStatusChanged(prompt);
		// always cancel scanner when initiating pairing
		classicScanner.cancelScan();

		classicScanner.createBond(device);
	}

	// ////////////////////////////////////////////////////////////////////////
	// UTIL
	// ////////////////////////////////////////////////////////////////////////

	public void destroy() {
		if (classicScanner != null) {
			classicScanner.destroy();
		}

		if (leScanner != null) {
			leScanner.destroy();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// INTERFACE
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public void onDeviceFound(BluetoothScanner.ScannerId scannerId, BluetoothDevice device) {

		DebugLog.i(TAG, "onDeviceFound(): " + scannerId + " Found Device: "
				+ device);

		// only keep devices reported by the scanner that is actively
		// scanning.

		if (isScanningLeDevices()) {

			// A report from the other scanner during this phase, for example a classic device
			// while the LE phase runs, is dropped.
			if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {

				// The sensor type is passed as 1 here; the LE flag records which phase found the
				// device.
				SupportedDevice knownDevice = SupportedDevice
						.createSupportedDevice(device, true, // isLe
								1);

				addDevice(knownDevice);

			}

		} else if (isScanningClassicDevices()) {

			if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_CLASSIC) {

				SupportedDevice knownDevice = SupportedDevice
						.createSupportedDevice(device, false, // isLe
								1);

				addDevice(knownDevice);

			}

		} else {

			DebugLog.e(TAG, "NOT ACTIVELY SCANNING");

		}

	}

	@Override
	public void onDiscoveryFinished(BluetoothScanner.ScannerId scannerId) {
		DebugLog.i(TAG, "onDiscoveryFinished(): " + scannerId);

		if (isScanningLeDevices()) {

			if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {

				// The LE scan is cancelled so the LE scanner stops listening before classic
				// discovery begins.
				if (leScanner != null) {
					leScanner.cancelScan();
				}

				retrieveAllBluetoothClassicDevices();

			}

		} else if (isScanningClassicDevices()) {

			if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_CLASSIC) {

				// Only the end of classic discovery decides the outcome, since it is always the
				// last phase.
				analyzeDevices();

			}

		} else {

			DebugLog.e(TAG, "NOT ACTIVELY SCANNING");

		}

	}

	@Override
	public void onDeviceBonded(BluetoothScanner.ScannerId scannerId, BluetoothDevice device) {
		DebugLog.i(TAG, "onDeviceBonded(): " + device);

		// The scanner that completed the bond decides whether an LE or a classic sensor is
		// created.
		if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {
			sensorList.createAndAddBluetoothLeDevice(device);
		} else {
			sensorList.createAndAddBluetoothClassicDevice(device);
		}

		notifyScanComplete(1);
	}

	@Override
	public void onBondingFailed(BluetoothScanner.ScannerId scannerId, String message) {
		DebugLog.i(TAG, "onBondingFailed(): " + message);
		// The scanner's message is only logged; listeners always receive the same generic error
		// text.
		notifyError("Bonding Failed");
	}

}
