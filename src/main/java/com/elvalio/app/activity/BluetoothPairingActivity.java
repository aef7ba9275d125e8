/*
 * Lets the user pick a Bluetooth device and register it as a sensor, in either classic or LE mode,
 * chosen by the extra the launch helpers set. onCreate builds the matching BluetoothScanner and
 * wires up the device list. onResume either asks the system to turn Bluetooth on or has the
 * scanner retrieve paired devices. The scanner calls back through the BluetoothScannerListener
 * methods, which add found devices to deviceArray on the UI thread, update the scan views or
 * complete bonding. Choosing a paired device, or finishing a bond, adds it to SensorList and ends
 * with result 255; back and up end with 0.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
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

public class BluetoothPairingActivity extends Activity implements BluetoothScanner.BluetoothScannerListener {

	private static final String TAG = "BluetoothPairingActivity";
	/**
	 * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * Modes can be:  PAIRING_MODE_CLASSIC or PAIRING_MODE_LE
	 */
	private final static String BLUETOOTH_PAIRING_MODE_BUNDLE_KEY = "bluetooth_pairing_mode_bundle_key";
	private final static int PAIRING_MODE_CLASSIC = 1;
	private final static int PAIRING_MODE_LE = 2;
	/**
	 * Stays 0 until onCreate reads a valid extra. At 0, isScanningLeDevices and
	 * isScanningClassicDevices both return false.
	 */
	private int mode = 0;

	TextView scanningText;
	LinearLayout upgradeHint;
	ImageView scanningCompleteView; 
	ProgressBar scanningView;
	ListView deviceListView;
	/**
	 * Devices shown in the list, unique by address. The list is changed only inside addDevice, on
	 * the UI thread while synchronized on itself, and is read by position from the adapter and the
	 * click listener.
	 */
	ArrayList<SupportedDevice> deviceArray;
	DevicesListAdapter deviceListAdapter;
	TextView chooseAvailableSensorTextView;
	
	/**
	 * Null when the mode is missing or unknown, or when the factory returned none; onResume and
	 * onDestroy check for this before use.
	 */
	private BluetoothScanner scanner;
	
	
	/**
	 * The four launch helpers differ only in the mode put in the extras and in whether the caller
	 * asks for a result. The for-result forms let the caller read the 255 or 0 set by
	 * setResultAndFinish.
	 */
	public static void launchClassicPairing (Activity hostActivity) {
		Intent i = new Intent(hostActivity.getApplicationContext(), BluetoothPairingActivity.class);
		Bundle b = new Bundle();
		b.putInt(BLUETOOTH_PAIRING_MODE_BUNDLE_KEY, PAIRING_MODE_CLASSIC);
		i.putExtras(b);
		hostActivity.startActivity(i);
		
	}
	
	public static void launchLePairing (Activity hostActivity) {
		Intent i = new Intent(hostActivity.getApplicationContext(), BluetoothPairingActivity.class);
		Bundle b = new Bundle();
		b.putInt(BLUETOOTH_PAIRING_MODE_BUNDLE_KEY, PAIRING_MODE_LE);
		i.putExtras(b);
		hostActivity.startActivity(i);	
	}
	
	public static void launchClassicPairingForResult (Activity hostActivity, int requestCode) {
		Intent i = new Intent(hostActivity.getApplicationContext(), BluetoothPairingActivity.class);
		Bundle b = new Bundle();
		b.putInt(BLUETOOTH_PAIRING_MODE_BUNDLE_KEY, PAIRING_MODE_CLASSIC);
		i.putExtras(b);
		hostActivity.startActivityForResult(i,requestCode);
		
	}
	
	public static void launchLePairingForResult (Activity hostActivity, int requestCode) {
		Intent i = new Intent(hostActivity.getApplicationContext(), BluetoothPairingActivity.class);
		Bundle b = new Bundle();
		b.putInt(BLUETOOTH_PAIRING_MODE_BUNDLE_KEY, PAIRING_MODE_LE);
		i.putExtras(b);
		hostActivity.startActivityForResult(i, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_sensors_bluetooth_pairing_activity);
		
		AppAnalyticsManager.getInstance(this.getApplication()).startTrackingActivity(this.getClass().getSimpleName());
		
		getActionBar().setTitle("Bluetooth Pairing");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		LayerDrawable bg = (LayerDrawable) this.getResources().getDrawable(R.drawable.ui_actionbar_bg);
		this.getActionBar().setBackgroundDrawable(bg);
				
		// Bundle.getInt returns 0 for a missing key, so a missing or zero mode ends the activity
		// here. finish() does not stop the later lifecycle calls, which is why onResume and
		// onDestroy guard on scanner.
		if (getIntent().getExtras() == null || (getIntent().getExtras().getInt(BLUETOOTH_PAIRING_MODE_BUNDLE_KEY) == 0)) {
			DebugLog.e(TAG, "BluetoothPairingActivity requires mode to instantiate!");
			finish();
		}
		else {
			mode = getIntent().getExtras().getInt(BLUETOOTH_PAIRING_MODE_BUNDLE_KEY);
			
			// A mode other than 1 or 2 leaves scanner null, which leads to the finish below.
			if (mode == PAIRING_MODE_CLASSIC)
				scanner = new BluetoothClassicScanner(this,this);
			else if (mode == PAIRING_MODE_LE)
				scanner = BluetoothScanner.getLeScanner(this,this);
			
			if (scanner == null) { 	    	
		    	DebugLog.e(TAG, "Scanner is null!");
		    	finish();
		    }
			else {	
			    	
				scanningView = (ProgressBar)findViewById(R.id.my_sensors_bluetooth_pairing_activity_scanning);
				scanningCompleteView = (ImageView)findViewById(R.id.my_sensors_bluetooth_pairing_activity_scan_complete);
				scanningText = (TextView)findViewById(R.id.my_sensors_bluetooth_pairing_activity_scan_text);
				upgradeHint = (LinearLayout)findViewById(R.id.my_sensors_bluetooth_pairing_activity_upgrade_hint);
				chooseAvailableSensorTextView = (TextView)findViewById(R.id.my_sensors_bluetooth_pairing_activity_choose_sensor_text);
				deviceListView = (ListView)findViewById(R.id.my_sensors_bluetooth_pairing_activity_device_listview);
				
				deviceArray = new ArrayList<SupportedDevice>();
				deviceListAdapter = new DevicesListAdapter();
				deviceListView.setAdapter(deviceListAdapter);
				deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
						DebugLog.i(TAG,"onItemClick(): user selected device");
						// position indexes deviceArray, the same list the adapter draws from.
						SupportedDevice device = deviceArray.get(position);
						
						// A device already paired is registered at once. Otherwise bonding begins,
						// and its outcome arrives in onDeviceBonded or onBondingFailed.
						if (device.isPaired()) {
							onPairedDeviceSelected(device);
						}
						else {
							// stop scanning before bonding
							scanner.cancelScan();
							startBonding(device.getDevice());
						}
					}
					
				});
				
				// The upgrade hint stays visible unless the sensors privilege is on.
				if (ElvalioAppPrivileges.isSensorsEnabled(getApplicationContext()))
					upgradeHint.setVisibility(View.GONE);
		    }
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
       
    }

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/bluetoothPairingActivity");
    	
    	// On each resume, a disabled adapter triggers the system enable prompt, and its answer is
    	// handled in onActivityResult; an enabled adapter has the scanner retrieve paired devices.
    	if (scanner != null) {
    		 // Enable Bluetooth if necessary
    		if (!scanner.isAdapterEnabled()) {
    			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);	
    		}
    		else {
    			scanner.retrievePairedDevices();
    		}
		}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
        
        // The scan is cancelled before the scanner is destroyed. Both steps are skipped when
        // onCreate ended early without a scanner.
        if (scanner != null) {
        	scanner.cancelScan();
            scanner.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_ENABLE_BT:
                // When the user accepts, paired devices are retrieved as in onResume. When the
                // user refuses, a toast is shown and the activity closes.
                if(resultCode == Activity.RESULT_OK) {
                    showToast("Bluetooth now enabled");
                    if (scanner != null)
                    	scanner.retrievePairedDevices();
                }
                else {
                    showToast("Bluetooth not enabled");
                    finish();
                }
         }

    }
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and back both go through setResultAndFinish(false), so the caller receives
                // result 0.
                setResultAndFinish(false);
                return false;
        }
        
        return super.onOptionsItemSelected(item);
    }	
    
    @Override
    public void onBackPressed() {
    	setResultAndFinish(false);
    }
    
    void setResultAndFinish(boolean hasSensorBeenAdded) {
    	
    	// 255 when a sensor was added; otherwise 0, which equals Activity.RESULT_CANCELED.
    	setResult(hasSensorBeenAdded == true ? 255 : 0);
    	finish();
    }
    
    /**
     * Shows the spinner and hides the done icon while a scan runs. updateViewsForScanComplete
     * reverses both and leaves the sensor prompt visible.
     */
    private void updateViewsForScanning() {
    	scanningView.setVisibility(View.VISIBLE);
    	scanningCompleteView.setVisibility(View.INVISIBLE);
    	scanningText.setText("Scanning Devices");
    	chooseAvailableSensorTextView.setVisibility(View.VISIBLE);
    }
    
    private void updateViewsForScanComplete() {
    	scanningView.setVisibility(View.INVISIBLE);
    	scanningCompleteView.setVisibility(View.VISIBLE);
    	scanningText.setText("Scan Complete\nTap to Retry");
    }
    
    private boolean isScanningLeDevices() {
    	return mode == PAIRING_MODE_LE;
    }
    
    private boolean isScanningClassicDevices() {
    	return mode == PAIRING_MODE_CLASSIC;
    }
    
    public void onUpgradeHintClicked( View view )
    {
    	Intent i = new Intent(this, MyUpgradesActivity.class);
		startActivity(i);
    }
    
    /**
     * Takes a View so it can serve as a click handler. It starts a new scan each time, including
     * after a finished scan shows Tap to Retry.
     */
    public void onScanDevicesClicked( View view )
    {
    	onScanDevices();
    }
    
    private void onScanDevices() {
    	
    	updateViewsForScanning();
    	scanner.startScanningDevices();
    }
    
    /**
     * Entered through onDiscoveryFinished. It switches the views to the finished state before
     * cancelling the scan.
     */
    private void onScanComplete() {
    	updateViewsForScanComplete();
    	scanner.cancelScan();
    }
    
    /**
     * Opens a cancellable progress dialog with a device-specific message, then asks the scanner to
     * bond. The dialog's cancel button runs cancelBonding.
     */
    private void startBonding(BluetoothDevice device) {
    	String message = BluetoothClassicHelper.getPairingMessageForDevice(device);
    	AlertUtil.showProgressWithCancel(this, 
    			"Bluetooth Pairing:", 
    			message, 
    			new DialogInterface.OnClickListener() { @Override
    				public void onClick(DialogInterface dialog, int which) {
    				cancelBonding();
    			};});
    	scanner.createBond(device);
    }
  
    /**
     * Shared exit for bonding. User cancel, success and failure all dismiss the progress dialog
     * and tell the scanner to stop bonding.
     */
    private void cancelBonding() {
    	AlertUtil.dismissProgress();
		scanner.cancelBonding();
    }

	@Override
	public void onDeviceFound(BluetoothScanner.ScannerId scannerId, BluetoothDevice device) {
		DebugLog.i(TAG,"onDeviceFound(): " + scannerId + " Found Device: " + device);
		
		// A result is kept only when the reporting scanner matches the mode, so LE mode ignores
		// classic results and the reverse. The boolean passed is true for LE and false for
		// classic; the 1 is passed as given.
		if (isScanningLeDevices()) {
			if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE) {
				SupportedDevice supportedDevice = SupportedDevice.createSupportedDevice(device, true, 1);
				addDevice(supportedDevice);
			}
		}
		else if (isScanningClassicDevices()) {
			if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_CLASSIC) {
				SupportedDevice supportedDevice = SupportedDevice.createSupportedDevice(device, false, 1);
				addDevice(supportedDevice);
			}
		}
		else {
			// Reached only when mode is neither value.
			DebugLog.e(TAG,"How did we get here...?");
		}
		
		
	}

	@Override
	public void onDiscoveryFinished(BluetoothScanner.ScannerId scannerId) {
		DebugLog.i(TAG,"onDiscoveryFinished()");
		onScanComplete();
	}

	@Override
	public void onDeviceBonded(BluetoothScanner.ScannerId scannerId, BluetoothDevice device) {
		DebugLog.i(TAG,"onDeviceBonded()");
		cancelBonding();
		SupportedDevice supportedDevice;
		
		// The LE flag is rebuilt from the scanner that reported the bond, so
		// onPairedDeviceSelected picks the matching SensorList method.
		if (scannerId == BluetoothScanner.ScannerId.BLUETOOTH_SCANNER_LE)
			supportedDevice = SupportedDevice.createSupportedDevice(device, true, 1);
		else
			supportedDevice = SupportedDevice.createSupportedDevice(device, false, 1);
		
		onPairedDeviceSelected(supportedDevice);
	}
	
	@Override
	public void onBondingFailed(BluetoothScanner.ScannerId scannerId, String error) {
		DebugLog.e(TAG,"onBondingFailed: " + error);
		cancelBonding();
	}
	
	private void onPairedDeviceSelected(SupportedDevice device) {
		// Both the paired-tap path and the bond path end here. The device is added to SensorList
		// by its kind, a toast names it, and the activity finishes with result 255.
		if (device.isLeDevice())
			SensorList.getInstance(getApplicationContext()).createAndAddBluetoothLeDevice(device.getDevice());
		else
			SensorList.getInstance(getApplicationContext()).createAndAddBluetoothClassicDevice(device.getDevice());
		
		showToast("Device Selected: " + device.getName());
		setResultAndFinish(true);
	}
	
	private void addDevice(final SupportedDevice device) {
		// The update is posted to the UI thread, so the adapter's list only changes there,
		// whichever thread delivered the callback.
		runOnUiThread(new Runnable() { @Override
			public void run() {
				boolean alreadyInList = false;
				synchronized (deviceArray) {
					// Linear search by address. For example, a device whose address already
					// appears sets alreadyInList and is not added again. The loop still runs to
					// the end after a match.
					for (int i = 0; i < deviceArray.size(); i++) {
						SupportedDevice next = deviceArray.get(i);
						
						// skip devices whose address is already in the list
						if (device.getAddress().equals(next.getAddress())) {
							DebugLog.i(TAG,"addDeviceToList(): device already known!");
							alreadyInList = true;
						}
					}
					
					if (!alreadyInList) {
						deviceArray.add(device);
					}
				}
				// Called even when nothing was added, which redraws the unchanged list.
				deviceListAdapter.notifyDataSetChanged();
			};
		});
		
	}
	
	

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
	
	
	/**
	 * Caches a row's child views. Each one is looked up once, on first use, and then reused.
	 */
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

        ImageView getImage() {
            if (sensorImage == null) {
                sensorImage = (ImageView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_image);
            }

            return sensorImage;
        }

        TextView getPrimaryText() {
            if (primaryText == null) {
                primaryText = (TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_primary_text);
            }
            return primaryText;
        }

        TextView getSecondaryText() {
            if (secondaryText == null) {
                secondaryText = (TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_secondary_text);
            }
            return secondaryText;
        }
        
        TextView getDetailText() {
            if (detailText == null) {
                detailText = (TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_detail_text);
            }
            return detailText;
        }
        
        CompoundButton getSwitchButton() {
            if (switchButton == null) {
            	switchButton = (CompoundButton) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_switch);
            }
            return switchButton;
        }
	}
	
	private class DevicesListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public DevicesListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {

            return deviceArray.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceArray.get(position);
        }   

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;

            // A null convertView is inflated and tagged with a new holder; a recycled row reuses
            // the holder from its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.my_sensors_activity_paired_sensor_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } 
            else {
            	holder = (ViewHolder) view.getTag();
            }

            final SupportedDevice device = deviceArray.get(position);
            
            TextView primaryText = holder.getPrimaryText();
            primaryText.setText(device.getName());
           
            TextView secondaryText = holder.getSecondaryText();
            secondaryText.setText(device.getAddress());
            
            // The detail text is blanked and the switch hidden, so this shared row layout shows
            // only icon, name and address. A recycled row therefore keeps no stale detail.
            holder.getDetailText().setText("");

            ImageView sensorImage = holder.getImage();
            // The icon is chosen from the device's sensor type through SensorTypes.
            sensorImage.setImageResource( SensorTypes.getSensorIconId(device.getSensorType()) );

            holder.getSwitchButton().setVisibility(View.GONE);
            
            return view;
        }
    }
}
