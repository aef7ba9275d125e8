package com.elvalio.app.activity;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.ColorUtil;

/**
 * Views or edits one heart rate zone set, five zones of beats per minute. The String extra
 * "target_zone_activity_bundle_id" names the set: none makes a new set, "digifit_default_zones" is
 * the built-in set (read only), anything else is the id of a set in TargetHeartZoneSetList.
 * Saving marks the set "PUpload" so the next sync uploads it; the check box makes it the
 * profile's default set.
 */
public class ZoneActivity extends Activity {

	private static final String TAG = "ZoneActivity";

	public static final String ZONE_SET_ID_KEY = "target_zone_activity_bundle_id";

	private static final int[] NAME_IDS = { R.id.zone_activity_zone1_name, R.id.zone_activity_zone2_name,
			R.id.zone_activity_zone3_name, R.id.zone_activity_zone4_name, R.id.zone_activity_zone5_name };
	private static final int[] MIN_IDS = { R.id.zone_activity_zone1_min, R.id.zone_activity_zone2_min,
			R.id.zone_activity_zone3_min, R.id.zone_activity_zone4_min, R.id.zone_activity_zone5_min };
	private static final int[] MAX_IDS = { R.id.zone_activity_zone1_max, R.id.zone_activity_zone2_max,
			R.id.zone_activity_zone3_max, R.id.zone_activity_zone4_max, R.id.zone_activity_zone5_max };

	private TargetHeartZoneSetList zoneSetList;
	/** null while a new set has not been saved */
	private TargetHeartZoneSet zoneSet;
	private boolean isEditable;

	private EditText nameText;
	private CheckBox defaultCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_activity);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		nameText = (EditText) findViewById(R.id.zone_activity_name);
		defaultCheckBox = (CheckBox) findViewById(R.id.zone_activity_default);

		// The built-in zones are worked out from the profile's maximum heart rate.
		Profile profile = Profile.getInstance(getApplicationContext());
		zoneSetList = TargetHeartZoneSetList.getInstance(getApplicationContext());
		String id = getIntent().getStringExtra(ZONE_SET_ID_KEY);
		if (id != null) {
			zoneSet = zoneSetList.getZoneSetById(id);
			if (zoneSet == null) {
				DebugLog.e(TAG, "No zone set with id " + id);
				Toast.makeText(this, "This zone set no longer exists.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		if (zoneSet == null) {
			getActionBar().setTitle("New Zone Set");
			isEditable = true;
			for (int i = 0; i < 5; i++) {
				((TextView) findViewById(NAME_IDS[i])).setText(String.format("Zone %d", i + 1));
			}
		} else {
			getActionBar().setTitle(zoneSet.getName());
			isEditable = !zoneSet.isDigifitZones();
			nameText.setText(zoneSet.getName());
			for (int i = 0; i < 5 && i < zoneSet.getNum(); i++) {
				TargetHeartZone zone = zoneSet.getTargetHeartZone(i);
				((TextView) findViewById(NAME_IDS[i])).setText(zone.getDesc() != null ? zone.getDesc() : String.format("Zone %d", i + 1));
				((EditText) findViewById(MIN_IDS[i])).setText(String.format("%d", (int) zone.getMinBPM()));
				((EditText) findViewById(MAX_IDS[i])).setText(String.format("%d", (int) zone.getMaxBPM()));
			}
			defaultCheckBox.setChecked(zoneSet.getId().equals(profile.getDefaultHeartRateZoneSetId()));
		}

		nameText.setEnabled(isEditable);
		for (int i = 0; i < 5; i++) {
			findViewById(MIN_IDS[i]).setEnabled(isEditable);
			findViewById(MAX_IDS[i]).setEnabled(isEditable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/targetHeartRateZone");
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

	public void onSaveClicked(View view) {
		if (isEditable && !saveZones()) {
			return;
		}

		Profile profile = Profile.getInstance(getApplicationContext());
		if (defaultCheckBox.isChecked()) {
			profile.setDefaultHeartRateZoneSetId(zoneSet.getId());
		} else if (zoneSet.getId().equals(profile.getDefaultHeartRateZoneSetId())) {
			// No longer the default: the built-in set takes over again.
			profile.setDefaultHeartRateZoneSetId(null);
		}
		finish();
	}

	/**
	 * Checks the form and stores it in the set, returning false (with a message) when a value is
	 * missing or a zone ends below its start.
	 */
	private boolean saveZones() {
		String name = nameText.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "Please name this zone set.", Toast.LENGTH_SHORT).show();
			return false;
		}
		int[] min = new int[5];
		int[] max = new int[5];
		for (int i = 0; i < 5; i++) {
			try {
				min[i] = Integer.parseInt(((EditText) findViewById(MIN_IDS[i])).getText().toString().trim());
				max[i] = Integer.parseInt(((EditText) findViewById(MAX_IDS[i])).getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(this, String.format("Please enter the beats per minute of zone %d.", i + 1), Toast.LENGTH_SHORT).show();
				return false;
			}
			if (min[i] <= 0 || max[i] < min[i]) {
				Toast.makeText(this, String.format("Zone %d must end above where it starts.", i + 1), Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		boolean isNew = zoneSet == null;
		if (isNew) {
			zoneSet = zoneSetList.createZoneSetWithId(null);
			zoneSet.setDataSource(TargetHeartZoneSet.HRZ_DS_CUSTOM);
			zoneSet.setEditable(true);
			for (int i = 0; i < 5; i++) {
				String zoneName = String.format("Zone %d", i + 1);
				zoneSet.addZoneToZoneSet(zoneSet, zoneName, zoneName, TargetHeartZone.ZONE_TYPE_VALUE, min[i], max[i],
						ColorUtil.getChartZoneFillColor(i + 1), zoneName);
			}
		} else {
			for (int i = 0; i < 5; i++) {
				TargetHeartZone zone = zoneSet.getTargetHeartZone(i);
				zone.setType(TargetHeartZone.ZONE_TYPE_VALUE);
				zone.setLowerValue(min[i]);
				zone.setUpperValue(max[i]);
			}
		}
		zoneSet.setName(name);
		zoneSet.setStatus("PUpload");

		if (isNew) {
			zoneSetList.addZoneSet(zoneSet);
		} else {
			TargetHeartZoneSetList.save(getApplicationContext());
		}
		DebugLog.i(TAG, "Saved zone set " + zoneSet.getId());
		return true;
	}
}
