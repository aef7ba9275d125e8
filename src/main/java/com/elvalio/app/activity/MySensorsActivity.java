/*
 * Lists the shared SensorList through an adapter that reads it by position on every redraw, so
 * each change only has to call notifyDataSetChanged: a toggle, a delete, a pairing result of 255
 * or a resume. Turning a sensor on also turns off the others that disableSensorsOtherThan picks,
 * then saves the list. Deleting asks for confirmation first, and the phone's GPS entry refuses
 * deletion. The three pairing launchers share one request code, so a 255 result from any of them
 * redraws the list.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.Sensor;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.sensors.SensorTypes;
import com.elvalio.kit.util.AlertUtil;

/**
 * The paired sensors (SensorList): each row turns a sensor on or off and shows its battery; a long
 * press deletes it. New sensors are paired by the wizard or by hand (classic or LE); a result of
 * 255 from those screens means a sensor was added. The result of this screen is always OK, and
 * its callers rebuild their views for the changed sensors.
 */
public class MySensorsActivity extends Activity implements AdapterView.OnItemLongClickListener {

	private static final String TAG = "MySensorsActivity";

	/**
	 * Shared by the wizard, classic and LE pairing launches; onActivityResult does not tell them
	 * apart.
	 */
	static final int PAIRING_REQUEST_CODE = 1;

	private SensorList sensorList;
	private SensorsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sensors_activity);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("My Sensors");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		sensorList = SensorList.getInstance(getApplicationContext());
		adapter = new SensorsAdapter();
		ListView listView = (ListView) findViewById(R.id.my_sensors_activity_listview);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);

		// The result is set once here, so every way of leaving the screen returns OK.
		setResult(RESULT_OK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/mySensors");
		// Redrawing on each resume picks up sensor changes made while the screen was hidden.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.i(TAG, "onActivityResult: request = " + requestCode + " : resultCode = " + resultCode);
		// Other results need no redraw here, since the next resume redraws anyway.
		if (requestCode == PAIRING_REQUEST_CODE && resultCode == 255) {
			adapter.notifyDataSetChanged();
		}
	}

	public void onSensorWizardClicked(View view) {
		BluetoothPairingWizardActivity.launchForResult(this, PAIRING_REQUEST_CODE);
	}

	public void onPairClassicClicked(View view) {
		BluetoothPairingActivity.launchClassicPairingForResult(this, PAIRING_REQUEST_CODE);
	}

	public void onPairLeClicked(View view) {
		BluetoothPairingActivity.launchLePairingForResult(this, PAIRING_REQUEST_CODE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The list position is the SensorList index, which is also what getItemId returns.
		final Sensor sensor = sensorList.getSensor(position);
		// The phone's own GPS is not a paired device and stays in the list.
		if (sensor.isThisStandardGPSSensor()) {
			AlertUtil.show(this, "My Sensors", "Location/GPS cannot be deleted. Turn it off instead.", null);
			// Returning true consumes the long press, so it goes no further.
			return true;
		}
		new AlertDialog.Builder(this).setMessage("Delete " + sensor.getName() + "?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deleting by the captured sensor's id removes the sensor named in the
						// dialog, even if positions changed while it was open.
						sensorList.deleteSensorById(sensor.getId());
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("Cancel", null).create().show();
		return true;
	}

	void setSensorEnabled(Sensor sensor, boolean enabled) {
		sensor.setSensorEnabled(enabled);
		// Only one sensor of a kind is used in a workout.
		if (enabled) {
			sensorList.disableSensorsOtherThan(sensor);
		}
		// Saved after both the enable and any disabling, so the whole change persists together.
		SensorList.save(getApplicationContext());
		adapter.notifyDataSetChanged();
	}

	private class SensorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sensorList.getNum();
		}

		@Override
		public Object getItem(int position) {
			return sensorList.getSensor(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, matching the index used by getSensor.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Rows are inflated only when no view is offered for reuse; a reused row gets every
			// field set again below.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.my_sensors_activity_paired_sensor_list_item, parent, false);
			}
			// The sensor is read fresh on each bind and captured for this row's switch listener.
			final Sensor sensor = sensorList.getSensor(position);

			((ImageView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_image))
					.setImageResource(SensorTypes.getSensorIconId(sensor.getType()));
			((TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_primary_text))
					.setText(sensor.getName());
			((TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_secondary_text))
					.setText(SensorTypes.getSensorTypeString(sensor.getType()) + " - "
							+ SensorTypes.getSensorConnectionTypeString(sensor.getConnectionType()));
			((TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_detail_text))
					.setText(sensor.isThisStandardGPSSensor() ? "" : "Battery: " + sensor.getBatteryLevelDescription());

			CompoundButton switchButton = (CompoundButton) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_switch);
			// Made visible on every bind, so a reused row always shows its switch.
			switchButton.setVisibility(View.VISIBLE);
			// The old listener is removed before the state is set, so a recycled row reports no change.
			switchButton.setOnCheckedChangeListener(null);
			switchButton.setChecked(sensor.getSensorEnabled());
			// The new listener is tied to this position's sensor, so a reused row never toggles
			// the sensor it showed before.
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setSensorEnabled(sensor, isChecked);
				}
			});
			return row;
		}
	}
}
