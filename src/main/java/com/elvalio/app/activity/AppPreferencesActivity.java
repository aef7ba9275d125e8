/*
 * Shows the app's settings screen, backed by the private "digifit_profile_file" preferences file
 * and built from the app_preferences resource plus a debug-logging category added in code.
 * onCreate points the preference manager at that file, sets the Bluetooth auto-off checkbox from
 * the profile and wires the sync log entry to open SyncLogActivity. onResume and onPause register
 * and unregister this activity as a change listener on the same file, so Bluetooth auto-off
 * changes are logged and sent to analytics only while the screen is in the foreground. Analytics
 * tracking of the activity starts in onCreate and ends in onDestroy. The debug-log checkbox writes
 * its state to DeviceConfig, and the send entry opens DataModeActivity only once logging is on.
 */
package com.elvalio.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;

public class AppPreferencesActivity extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Tag passed to DebugLog for this screen's log lines.
	 */
	private static final String TAG = "AppPreferencesActivity";

	/**
	 * Key of the XML preference that opens SyncLogActivity, looked up in onCreate.
	 */
	public static final String SYNC_LOG_KEY = "syncLog";

	/**
	 * Source of the Bluetooth auto-off state, read both when the checkbox is set up and when a
	 * change is reported.
	 */
	private Profile profile;
	private CheckBoxPreference bluetoothAutoOff;

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// track analytics
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(this.getClass().getSimpleName());

		// Taken from the application context, so the profile reference does not hold onto this
		// activity.
		profile = Profile.getInstance(this.getApplicationContext());

		getActionBar().setTitle("App Preferences");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// style the actionbar
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		// The file name and mode must be set before addPreferencesFromResource, so that the XML
		// preferences read and write "digifit_profile_file", the same file onResume listens on.
		PreferenceManager prefMgr = getPreferenceManager();
		prefMgr.setSharedPreferencesName("digifit_profile_file");
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.layout.app_preferences);

		getListView().setBackgroundColor(Color.BLACK);
		// The cache colour hint matches the black background, so the list does not show the
		// default hint colour while scrolling.
		getListView().setCacheColorHint(Color.BLACK);

		bluetoothAutoOff = (CheckBoxPreference) findPreference("bluetoothAutoOff");
		// The checkbox shows the profile's stored value rather than relying only on the XML
		// default.
		bluetoothAutoOff.setChecked(profile.isBluetoothAutoOffEnabled());

		//Set the click listener for launching the SyncLogActivity
		Preference syncLogPref = findPreference(SYNC_LOG_KEY);
		syncLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(AppPreferencesActivity.this, SyncLogActivity.class);
				startActivity(i);
				// Returning true marks the click as handled.
				return true;
			}
		});

		// Must run after addPreferencesFromResource, because it looks up the inflated
		// "pref_screen" root to attach its category.
		addDebugLoggingPreference();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Uses the analytics instance already set up with the application in onCreate.
		AppAnalyticsManager.getInstance().trackPageView("/appPreferences");

		SharedPreferences sharedPref = getSharedPreferences("digifit_profile_file", MODE_PRIVATE);
		// Registered here and removed in onPause, so change callbacks only arrive while the screen
		// is visible.
		sharedPref.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sharedPref = getSharedPreferences("digifit_profile_file", MODE_PRIVATE);
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// track analytics
		AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                // Home finishes the screen and returns false even though the item was acted on.
                retVal = false;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Only the Bluetooth auto-off key is reported. The state comes from the profile rather
    	// than the sharedPreferences argument, so the log and event show whatever the profile
    	// returns after the change.
    	if (key.equals("bluetoothAutoOff")) {
    		DebugLog.i(TAG, String.format("Bluetooth Auto Off %s", (profile.isBluetoothAutoOffEnabled()?"Enabled" : "Disabled")));
    		AppAnalyticsManager.getInstance().trackEvent("ButtonClick", (profile.isBluetoothAutoOffEnabled()?"appPreferences_bluetoothAutoOff_on" : "appPreferences_bluetoothAutoOff_off"), "", 0);
    	}
	}

	/**
	 * Add the checkbox preference that determines
	 * whether we will enable or disable debug logging
	 */
	private void addDebugLoggingPreference() {
		//create preference category
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle("Debug Logging");
		// This key lets the category be found again by findPreference once it has been added to
		// the root screen.
		category.setKey("debug_logging_category");
		PreferenceScreen rootScreen =
				(PreferenceScreen) getPreferenceManager().findPreference("pref_screen");
		// Added to the root screen before its children, so the lookups by key at the end of this
		// method can find it.
		rootScreen.addPreference(category);

		//create checkbox preference on debug logging
		final CheckBoxPreference debugLogPreference = new CheckBoxPreference(this);
		final Preference sendDebugLogPreference = new Preference(this);
		final Preference clearDebugLogPreference = new Preference(this);

		debugLogPreference.setTitle("Debug Log");
		sendDebugLogPreference.setTitle("Send Debug Log");
		clearDebugLogPreference.setTitle("Clear Debug Log");

		debugLogPreference.setSummaryOn("Enabled");
		debugLogPreference.setSummaryOff("Disabled");
		sendDebugLogPreference.setSummary("Issues? Please make sure Debug Log is enabled, then reproduce the issue. Once you have successfully reproduced the issue, tap here (Send Debug Log). NOTE: In the email, please include a short description/summary of the issue/s that you encountered.");

		//Set default value
		debugLogPreference.setChecked((DeviceConfig.getInstance(this).isDebugLoggingEnabled()));

		//Set checkbox click listener
		debugLogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A CheckBoxPreference passes its new value as a Boolean.
				boolean newChecked = (Boolean) newValue;
				DeviceConfig.getInstance(getApplicationContext())
					.setDebugLoggingEnabled(newChecked);
				((CheckBoxPreference)preference).setChecked(newChecked);
				// Returning true accepts the change.
				return true;
			}
		});

		//Set send debug log click listener
		sendDebugLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		        AppAnalyticsManager.getInstance().trackPageView("/sendDebugLogging");

				//if debug logging is enabled, then send debug log
				//else, ask the user to enable it first
				if (DeviceConfig.getInstance(getApplicationContext())
					.isDebugLoggingEnabled()) {
					Intent i = new Intent(AppPreferencesActivity.this, DataModeActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(AppPreferencesActivity.this, "Please enable Debug Log, reproduce issue, then tap here again to send the logging.", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		//Set clear debug log click listener
		clearDebugLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Empties the stored debug log. Logging stays enabled or disabled as it was.
				DebugLog.getInstance(getApplicationContext()).clearLog();
				return true;
			}
		});

		//Add debug logging preferences to the category
		((PreferenceCategory)findPreference("debug_logging_category")).addPreference(debugLogPreference);
		((PreferenceCategory)findPreference("debug_logging_category")).addPreference(sendDebugLogPreference);
		((PreferenceCategory)findPreference("debug_logging_category")).addPreference(clearDebugLogPreference);
	}
}
