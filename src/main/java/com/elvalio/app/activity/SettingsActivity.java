package com.elvalio.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LogoutActivity;
import com.elvalio.app.widgets.pref.SettingsPreferenceScreen;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.sensors.SensorTypes;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.ArrayList;

/**
 * The "settings" tab: a list of rows, each opening one settings screen. Voice settings and fitness
 * assessments are kept per workout type, so those two rows first ask for the type and pass it on
 * as "ViewType".
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	// Keys of the rows in R.xml.settings
	static final String MY_PROFILE = "myProfile";
	static final String MY_SENSORS = "mySensors";
	static final String MY_ZONES = "myZones";
	static final String VOICE_SETTINGS = "voiceSettings";
	static final String FITNESS_ASSESSMENTS = "fitnessAssessments";
	static final String APP_PREFERENCES = "appPreferences";
	static final String SYNC_LOG = "syncLog";
	static final String INFO_HELP = "infoHelp";
	static final String DEVELOPER_SETTINGS = "developerSettings";
	static final String LOGOUT = "logout";

	private static final String[] KEYS = { MY_PROFILE, MY_SENSORS, MY_ZONES, VOICE_SETTINGS, FITNESS_ASSESSMENTS,
			APP_PREFERENCES, SYNC_LOG, INFO_HELP, DEVELOPER_SETTINGS, LOGOUT };

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		// This runs as the content of a tab, which has no action bar of its own.
		addPreferencesFromResource(R.xml.settings);
		getListView().setBackgroundColor(Color.BLACK);
		getListView().setCacheColorHint(Color.BLACK);

		for (String key : KEYS) {
			findPreference(key).setOnPreferenceClickListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/settings");

		// The sensors row shows which sensors are turned on; -1 leaves a slot empty.
		SensorList sensors = SensorList.getInstance(getApplicationContext());
		SettingsPreferenceScreen sensorsRow = (SettingsPreferenceScreen) findPreference(MY_SENSORS);
		sensorsRow.setSensorImage1Resource(sensors.isHeartSensorEnabled() ? SensorTypes.getSensorIconId(SensorTypes.SENSOR_TYPE_BPM_OTHER) : -1);
		sensorsRow.setSensorImage2Resource(sensors.isGPSSensorEnabled() ? SensorTypes.getSensorIconId(SensorTypes.SENSOR_TYPE_GPS) : -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		AppAnalyticsManager.getInstance().trackPageView("/settings_" + key);

		if (MY_PROFILE.equals(key)) {
			startActivity(new Intent(this, MyProfileActivity.class));
		} else if (MY_SENSORS.equals(key)) {
			startActivity(new Intent(this, MySensorsActivity.class));
		} else if (MY_ZONES.equals(key)) {
			startActivity(new Intent(this, ZoneListActivity.class));
		} else if (VOICE_SETTINGS.equals(key)) {
			chooseWorkoutType("Voice Settings", VoicePrefsActivity.class);
		} else if (FITNESS_ASSESSMENTS.equals(key)) {
			chooseWorkoutType("Fitness Assessments", AssessmentListActivity.class);
		} else if (APP_PREFERENCES.equals(key)) {
			startActivity(new Intent(this, AppPreferencesActivity.class));
		} else if (SYNC_LOG.equals(key)) {
			startActivity(new Intent(this, SyncLogActivity.class));
		} else if (INFO_HELP.equals(key)) {
			startActivity(new Intent(this, GettingStartedInfoHelpActivity.class));
		} else if (DEVELOPER_SETTINGS.equals(key)) {
			startActivity(new Intent(this, DeveloperPrefsActivity.class));
		} else if (LOGOUT.equals(key)) {
			startActivity(new Intent(this, LogoutActivity.class));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Asks for one of the original workout types (the ones with their own voice settings file) and
	 * opens the screen for it.
	 */
	void chooseWorkoutType(String title, final Class<?> screen) {
		WorkoutTypeDefManager.getInstance();
		final ArrayList<WorkoutTypeDef> types = new ArrayList<WorkoutTypeDef>();
		for (WorkoutTypeDef def : WorkoutTypeDefManager.queryAllWorkoutTypeDefinitions()) {
			if (def.getWorkoutMode() == 0 && def.isWorkoutTypeDefinitionAnOriginalWorkoutType()) {
				types.add(def);
			}
		}
		String[] titles = new String[types.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = types.get(i).getDisplayTitle();
		}

		new AlertDialog.Builder(this).setTitle(title).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(SettingsActivity.this, screen);
				i.putExtra("ViewType", types.get(which).getWorkoutType());
				startActivity(i);
			}
		}).setNegativeButton("Cancel", null).show();
	}
}
