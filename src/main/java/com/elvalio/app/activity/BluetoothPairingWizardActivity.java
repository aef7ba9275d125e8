package com.elvalio.app.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.bluetooth.BluetoothClassicHelper;
import com.elvalio.kit.bluetooth.BluetoothClassicScanner;
import com.elvalio.kit.bluetooth.BluetoothScanner;
import com.elvalio.kit.bluetooth.SupportedDevice;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.sensors.SensorTypes;
import com.elvalio.kit.util.AlertUtil;

import java.util.ArrayList;

/**
 * Allows user to pair a new Bluetooth device to the apps master list of devices. A SupportedDevice instance is
 * really just a wrapper for the real thing, but adds additional info.
 * 
 * The wizard first scans for Bluetooth LE devices (when supported) and then for Bluetooth Classic devices. If exactly
 * one device is found it is handled automatically, otherwise the found devices are presented to the user for a final
 * selection.
 * 
 * When this activity is launched, the caller just needs to send the Context they are running in:
 * 
 * Intent i = new Intent(getApplicationContext(), BluetoothPairingWizardActivity.class);
 */
public class BluetoothPairingWizardActivity extends Activity implements BluetoothScanner.BluetoothScannerListener {

    // Constants
    private static final String TAG = "BluetoothPairingWizardActivity";
    /**
     * Request code for the system Bluetooth enable dialog; onActivityResult matches on it to
     * restart the wizard or finish.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Values of currentScanningProcess; -1 means no scan is running, and onDeviceFound and
     * onDiscoveryFinished ignore callbacks that do not match the current value.
     */
    private static final int SCAN_PROCESS_LE = 0;
    private static final int SCAN_PROCESS_CLASSIC = 1;

    /**
     * Set once in onCreate from whether an LE scanner could be obtained; when false the wizard
     * goes straight to the Classic scan and leScanner stays null.
     */
    private boolean isLeSupported = false;
    private BluetoothScanner leScanner;
    private BluetoothScanner scanner;
    /**
     * Starts at -1 so the first onResume with Bluetooth on schedules the wizard; analyzeDevices
     * sets it back to -1 so a retry tap can start a new run.
     */
    private int currentScanningProcess = -1;
    /**
     * Posts the delayed wizard start from onResume; onPause removes it so it never runs while
     * paused or after destroy.
     */
    private final Handler wizardHandler = new Handler();
    private final Runnable startWizardRunnable = new Runnable() {

        @Override
        public void run() {
            startWizard();
        }
    };
    ProgressBar scanningView;
    ImageView scanningCompleteView;
    TextView scanningText;
    TextView chooseAvailableSensorTextView;
    LinearLayout upgradeHint;
    ListView deviceListView;
    /**
     * Devices found by both scan phases, unique by address; the list adapter and item clicks index
     * into it by position, so it only changes on the UI thread in addDevice.
     */
    ArrayList<SupportedDevice> verifiedDevices;
    DevicesListAdapter deviceListAdapter;

    /**
     * Launch activity
     */
    public static void launch(Activity activity) {
        Intent i = new Intent(activity.getApplicationContext(), BluetoothPairingWizardActivity.class);
        activity.startActivity(i);
    }

    /**
     * Launch activity for result, will end up in your onActivityResult
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity.getApplicationContext(), BluetoothPairingWizardActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    // Basic Android Activity methods

    /**
     * onCreate : actually creates the UI screen for the first time, should only execute once. Set presentation layout
     * and execute any UI initialization code here if needed.
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sensors_bluetooth_pairing_wizard_activity);
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

        // Environment initialization
        getActionBar().setTitle("Sensor Wizard");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

        // A null return means LE is not available on this device; every later use of leScanner
        // outside the LE-only path checks for null.
        leScanner = BluetoothScanner.getLeScanner(this, this);
        if (leScanner != null) {
            isLeSupported = true;
        }
        // The Classic scanner is always created and is also used in onResume to check whether the
        // Bluetooth adapter is enabled.
        scanner = new BluetoothClassicScanner(this, this);

        // View initialization (extract IDs for all views so we can set views visibility as needed during operation)
        scanningView = (ProgressBar) findViewById(R.id.my_sensors_bluetooth_pairing_activity_scanning);
        scanningCompleteView = (ImageView) findViewById(R.id.my_sensors_bluetooth_pairing_activity_scan_complete);
        scanningText = (TextView) findViewById(R.id.my_sensors_bluetooth_pairing_activity_scan_text);
        upgradeHint = (LinearLayout) findViewById(R.id.my_sensors_bluetooth_pairing_activity_upgrade_hint);
        chooseAvailableSensorTextView = (TextView) findViewById(R.id.my_sensors_bluetooth_pairing_wizard_activity_choose_sensor_text);

        // Setup device list
        deviceListView = (ListView) findViewById(R.id.my_sensors_bluetooth_pairing_activity_device_listview);

        verifiedDevices = new ArrayList<SupportedDevice>();
        deviceListAdapter = new DevicesListAdapter();
        deviceListView.setAdapter(deviceListAdapter);
        // The position maps directly into verifiedDevices because the adapter reads the same list
        // in the same order.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                DebugLog.i(TAG, "onItemClick(): user selected device");
                SupportedDevice device = verifiedDevices.get(position);
                handleSelectedDevice(device);
            }
        });

        // Adjust views based on sensors privilege
        if (ElvalioAppPrivileges.isSensorsEnabled(getApplicationContext())) {
            upgradeHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * onResume: called for on-going initialization. Called every time your activity is about to become fully visible.
     * Typically this is called everytime a user is returning to the view by whatever means.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppAnalyticsManager.getInstance().trackPageView("/bluetoothPairingWizardActivity");

        // If Bluetooth not enabeld, make sure and require that it is enabled
        if (!scanner.isAdapterEnabled()) {
            // Request Bluetooth enable
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // If our Bluetooth is enabled, and we haven't kicked off our wizard then ensure we run the wizard
        else if (currentScanningProcess == -1) {
            // The wizard starts one second after resume rather than immediately. A pending start
            // is removed in onPause, so only one start is ever pending.
            wizardHandler.postDelayed(startWizardRunnable, 1000);
        }
        // Otherwise we were already scanning and when we resume we simply continue where we left off (i.e.,
        // {currentScanningProcess})

    }

    @Override
    protected void onPause() {
        super.onPause();
        wizardHandler.removeCallbacks(startWizardRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());

        // Both bonding attempts and scans are cancelled on teardown so no scanner callbacks reach
        // this destroyed activity; the LE scanner is skipped when LE was not supported.
        cancelBondingClassic();
        scanner.cancelScan();
        scanner.destroy();

        if (leScanner != null) {
            cancelBondingLe();
            leScanner.cancelScan();
            leScanner.destroy();
        }
    }

    /**
     * Result of the Bluetooth enable activity. If bluetooth now enabled, then start the wizard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
            // Any result other than RESULT_OK, including the user backing out of the system
            // dialog, closes the wizard because scanning needs Bluetooth.
            if (resultCode == Activity.RESULT_OK) {
                showToast("Bluetooth now enabled");
                // If our Bluetooth is enabled, and we haven't kicked off our wizard then ensure we run the wizard
                startWizard();
            } else {
                showToast("Bluetooth not enabled");
                finish();
            }
            break;

        }
    }

    /**
     * Handles selection of options in the menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {

        // Menu: Home Selected
        case android.R.id.home:
            setResultAndFinish(false);
            break;

        // Finds us to the right place
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }

    /**
     * Back leaves the wizard without a sensor having been added.
     */
    @Override
    public void onBackPressed() {
        setResultAndFinish(false);
    }

    /**
     * Reports the outcome to a caller that used launchForResult: 255 when a sensor was added,
     * RESULT_CANCELED otherwise.
     */
    void setResultAndFinish(boolean hasSensorBeenAdded) {

        int resultCode = RESULT_CANCELED;
        if (hasSensorBeenAdded) {
            resultCode = 255;
        }

        setResult(resultCode);
        finish();
    }

    // Wizard Logic Methods

    /**
     * Updates our views for scanning state (i.e., user triggered refresh or if new scan, as opposed to a temporary
     * interruption due to user viewing instructions)
     */
    private void updateViewsForScanning() {
        scanningView.setVisibility(View.VISIBLE);
        scanningCompleteView.setVisibility(View.INVISIBLE);
        scanningText.setText("Scanning Devices");
    }

    /**
     * Updates our views to indicate scanning Bluetooth LE devices.
     */
    private void updateViewsForScanningLe() {
        scanningText.setText("Scanning Low Energy Devices");
    }

    /**
     * Updates our views to indicate scanning Bluetooth classic devices.
     */
    private void updateViewsForScanningClassic() {
        scanningText.setText("Scanning Bluetooth Classic Devices");
    }

    /**
     * Updates views for scanning completed (e.g., we have a list now).
     */
    private void updateViewsForScanningComplete() {
        scanningView.setVisibility(View.INVISIBLE);
        scanningCompleteView.setVisibility(View.VISIBLE);
        scanningText.setText("Scan Complete\n(Tap to Retry)");
    }

    /**
     * Sets BLE or Classic scanning state.
     * @param scanProcess can be in possibles {-1, 0, 1} {-1} is no scan running. {0} Bluetooth LE scan in progress.
     *        {1} Bluetooth classic scan in progress.
     */
    private void setScanProcess(int scanProcess) {
        currentScanningProcess = scanProcess;
    }

    /**
     * Returns true while the Bluetooth LE scan is in progress.
     * @return true if currently scanning for LE devices.
     */
    private boolean isScanningLeDevices() {
        return currentScanningProcess == SCAN_PROCESS_LE;
    }

    /**
     * Returns true if we are currently retrieving paired devices or scanning for classic devices
     * @return what you would expect
     */
    private boolean isScanningClassicDevices() {
        return currentScanningProcess == SCAN_PROCESS_CLASSIC;
    }

    // View interaction methods

    /**
     * Handles tap to upgrade hint. Sends user to the My Upgrades page.
     * @param view
     */
    public void onUpgradeHintClicked(View view) {
        Intent i = new Intent(this, MyUpgradesActivity.class);
        startActivity(i);
    }

    /**
     * Handler for scan devices trigger event.
     * @param view
     */
    public void onScanDevicesClicked(View view) {
        // Taps on the scan status are ignored while an LE or Classic scan is running, so a retry
        // can only begin after analyzeDevices resets the state to -1.
        if (currentScanningProcess == -1) {
            startWizard();
        }
        // User tapped refresh / retry.
    }

    /**
     * Starts a single call wizard. This performs start to finish the handling of
     * either LE or classic pairing.
     */
    private void startWizard() {
        // Both paths end in analyzeDevices: the LE path continues into the Classic scan from
        // onDiscoveryFinished, so the Classic scan always runs last.
        updateViewsForScanning();
        // Each run starts with an empty list, so a retry counts only the devices it finds.
        verifiedDevices.clear();
        deviceListAdapter.notifyDataSetChanged();

        // Scan Bluetooth Low Energy devices (when supported)
        if (isLeSupported) {
            retrieveAllBluetoothLeDevices();
        }
        // Scan Bluetooth Classic devices (when LE is not supported)
        else {
            retrieveAllBluetoothClassicDevices();
        }
    }

    /**
     *  Looks for existing BLE devices.
     */
    private void retrieveAllBluetoothLeDevices() {
        DebugLog.i(TAG, "retrieveAllBluetoothLeDevices()");
        // The state is set before scanning starts so that callbacks fired during
        // retrievePairedDevices already pass the isScanningLeDevices filter.
        setScanProcess(SCAN_PROCESS_LE);
        updateViewsForScanningLe();

        // Retrieve any added devices, we could check each device against a list of our device signatures
        // but at this time we are only interested if at least once device is found.
        leScanner.retrievePairedDevices();

        // Scan for new devices
        leScanner.startScanningDevices();
    }

    /**
     * Looks for Bluetooth Classic devices. Retrieves the already paired devices and scans for new ones.
     */
    private void retrieveAllBluetoothClassicDevices() {
        DebugLog.i(TAG, "retrieveAllBluetoothClassicDevices()");
        // Switching to the Classic state makes any late LE callbacks fall outside the filters in
        // onDeviceFound and onDiscoveryFinished.
        setScanProcess(SCAN_PROCESS_CLASSIC);
        updateViewsForScanningClassic();

        // Get paired devices
        scanner.retrievePairedDevices();

        // Scan for new devices
        scanner.startScanningDevices();
    }

    /**
     * Method performs analysis on all devices found during the scanning process.
     */
    private void analyzeDevices() {
        DebugLog.i(TAG, "analyzeDevices()");
        // Devices found in both phases of this run are counted together.
        updateViewsForScanningComplete();

        int numDevicesFound = verifiedDevices.size();
        DebugLog.i(TAG, "NumDevicesFound: " + numDevicesFound);

        // Zero devices offers a retry dialog; more than one waits for the user to tap a list item;
        // exactly one is handled without asking.
        if (numDevicesFound <= 0) {
            onNoDevicesFound();
        } else if (numDevicesFound > 1) {
            onMultipleDevicesFound();
        } else {
            // Only 1 unique device found
            onOneDeviceFound();
        }

        // Marks the run as finished so a retry tap or a later onResume can start the wizard again.
        setScanProcess(-1);
    }

    /**
     * "No devices found" dialog handler displays to user. User can retry scanning again if desired.
     */
    private void onNoDevicesFound() {
        DebugLog.i(TAG, "No Devices Found!");

        // The first button restarts the whole wizard; the second closes the activity with no
        // result set.
        AlertUtil.showWithCancel(this, "Sensor Wizard:", "No Devices Found!", "Try again?", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startWizard();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Handles a single found device by selecting it directly.
     */
    private void onOneDeviceFound() {
        DebugLog.i(TAG, "One Device Found");
        // Automatically attempt to pair with the found device
        handleSelectedDevice(verifiedDevices.get(0));
    }

    /**
     * Method called if multiple devices found. The user chooses one from the list.
     */
    private void onMultipleDevicesFound() {
        DebugLog.i(TAG, "More than one device found!");
        chooseAvailableSensorTextView.setVisibility(View.VISIBLE);
        chooseAvailableSensorTextView.setText("Choose Available Sensor");
        showToast("If device you are looking for is not listed, please try again, or manually search." );
    }

    /**
     * Handles the users selection of a device. Basically this assumes a device was just tapped by the user.
     * @param device is the device (may be "known" aka paired) to handle.
     */
    private void handleSelectedDevice(SupportedDevice device) {

        // Handle Bluetooth LE devices, if device already bonded no need to pair again, if no bonded then pair
        if (device.isLeDevice()) {
            // An already bonded device skips bonding and is added to the sensor list right away;
            // otherwise onDeviceBonded adds it once bonding succeeds.
            if (device.isPaired()) {
                // Go ahead and select it, user already is done with this device
                onPairedDeviceSelected(device);
            } else {
                startBondingLe(device.getDevice());
            }
        } else {
            if (device.isPaired()) {
                // Add and complete
                onPairedDeviceSelected(device);
            } else {
                // Classic paring
                startBondingClassic(device.getDevice());
            }
        }
    }

    /**
     * Attempts to create a bond with the specified BLE device. Note: it is already known that the device is not already
     * bonded. Starts a spinning wheel dialog that can be canceled as well.
     * @param device is to bond to
     */
    private void startBondingLe(final BluetoothDevice device) {
        String message = "Pairing with Bluetooth Smart Device";

        // Display Cancel Spinning Wheel Dialog
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelBondingLe();
            }
        };
        AlertUtil.showProgressWithCancel(this, "Bluetooth Low Energy:", message, buttonListener);

        // Ensure scanner stopped during pairing
        if (leScanner != null) {
            // Scanning is stopped before createBond so discovery does not run while the bond is
            // being made.
            leScanner.cancelScan();
        }

        // Pair / Bond to device (will result in either success or failure handler
        if (leScanner != null) {
            // The result arrives through onDeviceBonded or onBondingFailed; the progress dialog
            // stays up until the user cancels it or the activity is destroyed.
            leScanner.createBond(device);
        }
    }

    /**
     * Starts bonding with a classic Bluetooth device.
     * @param device is the device we would like to pair with.
     */
    private void startBondingClassic(final BluetoothDevice device) {

        // Build dialog message
        String message = BluetoothClassicHelper.getPairingMessageForDevice(device);

        // Create simple message display with callback on cancel by user
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelBondingClassic();
            }
        };

        AlertUtil.showProgressWithCancel(this, "Bluetooth Pairing:", message, buttonListener);

        // Cancel scanning when pairing with a classic device
        scanner.cancelScan();

        // Pair / Bond to device (will result in either the bonded or the bonding failed callback)
        scanner.createBond(device);
    }

    /**
     * Cancel bonding to the currently pending BLE device. Cancel triggerd from the UI. Dismisses the progress dialog.
     */
    private void cancelBondingLe() {
        AlertUtil.dismissProgress();
        if (leScanner != null) {
            leScanner.cancelBonding();
        }
    }

    /**
     * Canceling pairing to classic device.
     */
    private void cancelBondingClassic() {
        // The progress dialog is dismissed first so the UI clears even though the scanner cancel
        // may fail.
        AlertUtil.dismissProgress();
        scanner.cancelBonding();
    }

    /**
     * Handles choice of a paired device. Adds the device to the sensor list and tells the user, then finishes with a
     * result once the user acknowledges.
     * @param device is the paired device to add.
     */
    private void onPairedDeviceSelected(SupportedDevice device) {

        // Handle Smart Devices
        if (device.isLeDevice()) {
            // Select the sensor to the user's list
            SensorList.getInstance(getApplicationContext()).createAndAddBluetoothLeDevice(device.getDevice());
        }
        // Handle Bluetooth Classic
        else {
            // A device that is neither LE nor already known as LE is stored as Classic; the flag
            // comes from the SupportedDevice wrapper.
            SensorList.getInstance(getApplicationContext()).createAndAddBluetoothClassicDevice(device.getDevice());
        }

        // Acknowledge pairing to user
        AlertUtil.show(this, "Sensor Wizard Complete: ", "Successfully added device: " + device.getName(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss our alert
                dialog.dismiss();
                // Take results home
                setResultAndFinish(true);
            }
        });
    }

    // Bluetooth Scanner Listener Callbacks

    @Override
    public void onDeviceFound(BluetoothScanner.ScannerId scannerId, BluetoothDevice device) {
        DebugLog.i(TAG, "onDeviceFound(): " + scannerId +" Found Device: "+ device);

        // Only devices from the scanner that matches the current phase are added, so a late LE
        // result during the Classic phase is dropped.
        if (isScanningLeDevices()) {
            // Only display BLE devices
            if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {
                // The true flag marks the device as LE and drives the LE branches in
                // handleSelectedDevice and onPairedDeviceSelected.
                SupportedDevice supportedDevice = SupportedDevice.createSupportedDevice(device, true, 1);
                addDevice(supportedDevice);
            }
        } else if (isScanningClassicDevices()) {
            // Only display Classic devices
            if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_CLASSIC) {
                SupportedDevice supportedDevice = SupportedDevice.createSupportedDevice(device, false, 1);
                addDevice(supportedDevice);
            }
        } else {
            DebugLog.e(TAG, "NOT ACTIVELY SCANNING");
        }
    }

    @Override
    public void onDiscoveryFinished(BluetoothScanner.ScannerId scannerId) {
        DebugLog.i(TAG, "onDiscoveryFinished(): "+ scannerId);

        if (isScanningLeDevices()) {
            // The LE discovery end moves the wizard on to the Classic scan; a Classic finish
            // during the LE phase is ignored.
            if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {
                if (leScanner != null) {
                    leScanner.cancelScan();
                }
                // Move to next step: Scan Bluetooth Classic devices (when available)
                retrieveAllBluetoothClassicDevices();
            }

        } else if (isScanningClassicDevices()) {
            // Only the end of the Classic scan completes the wizard and shows the results.
            if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_CLASSIC) {
                // Wrap up scanning UI
                analyzeDevices();
            }

        } else {
            DebugLog.e(TAG, "NOT ACTIVELY SCANNING");
        }
    }

    @Override
    public void onDeviceBonded(BluetoothScanner.ScannerId scannerId, BluetoothDevice device) {
        DebugLog.i(TAG, "onDeviceBonded(): " + device);

        SupportedDevice supportedDevice;
        // If the LE scanner reported the bond, then this was a Smart Device
        if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {
            // The bonding scanner decides whether the device is stored as LE or Classic, since the
            // wrapper is rebuilt here from the raw BluetoothDevice.
            supportedDevice = SupportedDevice.createSupportedDevice(device, true, 1);
        } else {
            supportedDevice = SupportedDevice.createSupportedDevice(device, false, 1);
        }
        onPairedDeviceSelected(supportedDevice);
    }

    @Override
    public void onBondingFailed(BluetoothScanner.ScannerId scannerId, String error) {
        // A failed bond is only logged; the progress dialog stays up until the user cancels it.
        DebugLog.i(TAG, "onBondingFailed(): " + error);
    }

    // List Management

    /**
     * Add device to the list of found devices on the UI thread. Devices with an address already in the list are
     * skipped.
     * @param device is the found device.
     */
    private void addDevice(final SupportedDevice device) {
        // Scanner callbacks can come from other threads, but the list and adapter must only change
        // on the UI thread, or the ListView may see a count that differs from the data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean alreadyInList = false;
                synchronized (verifiedDevices) {
                    // Require unique addresses in the list.
                    for (int i = 0; i < verifiedDevices.size(); i++) {
                        SupportedDevice next = verifiedDevices.get(i);
                        if (device.getAddress().equals(next.getAddress())) {
                            DebugLog.i(TAG, "addDeviceToList(): device already known!");
                            alreadyInList = true;
                        }
                    }

                    // Add the device
                    if (!alreadyInList) {
                        verifiedDevices.add(device);
                    }
                }
                // Called even when nothing was added; this only redraws the visible rows.
                deviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    // Utilities

    /**
     * Shows a transient message as a long toast.
     * @param message is the text content to display.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    // View Holder Class
    private class ViewHolder {
        private View row;
        private ImageView sensorImage = null;
        private TextView primaryText = null;
        private TextView secondaryText = null;
        private TextView detailText = null;
        private CompoundButton switchButton = null;

        public ViewHolder(View row) {
            this.row = row;
        }

        /**
         * Each child view is looked up once per row on first use and cached, so recycled rows skip
         * findViewById.
         */
        ImageView getImage() {
            if (sensorImage == null)
                sensorImage = (ImageView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_image);
            return sensorImage;
        }

        TextView getPrimaryText() {
            if (primaryText == null)
                primaryText = (TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_primary_text);
            return primaryText;
        }

        TextView getSecondaryText() {
            if (secondaryText == null)
                secondaryText = (TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_secondary_text);
            return secondaryText;
        }

        TextView getDetailText() {
            if (detailText == null)
                detailText = (TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_detail_text);
            return detailText;
        }

        CompoundButton getSwitchButton() {
            if (switchButton == null)
                switchButton = (CompoundButton) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_switch);
            return switchButton;
        }
    }

    // List Adapter
    private class DevicesListAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) BluetoothPairingWizardActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public DevicesListAdapter() {
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return verifiedDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return verifiedDevices.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                // A null parent means the row layout's own layout params are not applied; a
                // recycled row reuses the holder stored in its tag.
                row = inflater.inflate(R.layout.my_sensors_activity_paired_sensor_list_item, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Access this row's device
            SupportedDevice device = verifiedDevices.get(position);
            TextView primaryText = holder.getPrimaryText();
            primaryText.setText(device.getName());

            TextView secondaryText = holder.getSecondaryText();
            secondaryText.setText(device.getAddress());

            TextView detailText = holder.getDetailText();
            // The detail text and switch are reset on every bind because recycled rows may still
            // show values set by other layouts that use this item.
            detailText.setText("");

            ImageView sensorImage = holder.getImage();
            sensorImage.setImageResource(SensorTypes.getSensorIconId(device.getSensorType()));

            CompoundButton switchButton = holder.getSwitchButton();
            switchButton.setVisibility(View.GONE);

            return row;
        }
    }

}
