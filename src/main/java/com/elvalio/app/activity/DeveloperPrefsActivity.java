package com.elvalio.app.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.util.AlertUtil;

/**
 * The purpose of this activity is to allow developers to manage and app settings or preferences.
 */
public class DeveloperPrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "DeveloperPrefsActivity";

    // Keys for preferences
    private static final String RESET_BASE_API_URL_KEY = "reset_base_api_url";

    // instance vars
    DeviceConfig deviceConfig;
    ListPreference baseAPIUrl;

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup environment
        DebugLog.i(TAG, "onCreate()");
        deviceConfig = DeviceConfig.getInstance(this);

        // Adjust ActionBar Title and set pretty icon
        getActionBar().setTitle("Developer Settings");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

        // Customize Shared Preferenced config
        PreferenceManager prefMgr = getPreferenceManager();
        // Points the preference screen at the same "device_config_file" store used below, so the
        // preference widgets read and write the values DeviceConfig uses. Mode 0 is private.
        prefMgr.setSharedPreferencesName("device_config_file");
        prefMgr.setSharedPreferencesMode(0);

        // Initialize GUI (not required)
        addPreferencesFromResource(R.layout.prefs_developer_settings);
        getListView().setBackgroundColor(Color.BLACK);
        getListView().setCacheColorHint(Color.BLACK);

        // Initialize properties from the current values
        baseAPIUrl = (ListPreference) findPreference("base_api_url");
        // The summary is filled at start because the ListPreference does not show the current URL
        // on its own.
        updateBaseAPIUrlSummary();

        // Handle reset base URl
        findPreference(RESET_BASE_API_URL_KEY).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Perform Reset
                deviceConfig.resetBaseAPIUrl();
                updateBaseAPIUrlSummary();
                return true;
            }
        });

        // Remaining key / values are maintained automatically
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getSharedPreferences("device_config_file", 0).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        getSharedPreferences("device_config_file", 0).unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Handles button selection of the menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
        
        // Home closes the screen
        case android.R.id.home:
            finish();
            // Home returns false after finishing, so the action is not reported as handled.
            retVal = false;
            break;

        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }


    /**
     * Reacts to changes of the base API URL and the data mode preferences.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Pause any callback
        getSharedPreferences("device_config_file", 0).unregisterOnSharedPreferenceChangeListener(this);

        // Update the UI fields if needed.

        if (key.equals("base_api_url")) {
            updateBaseAPIUrlSummary();
        } else if (key.equals("data_mode")) {
            // Only a change to "data_mode" shows an alert, one for the simulation mode and one for
            // the sensor mode; other keys just update their summaries.
            if ( deviceConfig.isSimulationMode() ) {
                simulatorEnabled();
            } else {
                simulatorDisabled();
            }

        }

        // Keep an eye on things again
        getSharedPreferences("device_config_file", 0).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Updates the summary hint that shows the current base API URL.
     */
    void updateBaseAPIUrlSummary() {
        String s = deviceConfig.getBaseAPIUrl();
        baseAPIUrl.setSummary(s);
    }
    
    /**
     * Displays an informational alert when simulation mode is enabled.
     */
    void simulatorEnabled() {
        AlertUtil.show(this, "Elvalio Simulation Mode", "Choosing Simulation mode will tell Elvalio to create simulated sensor data for display during your workouts.", null);
    }
    
    /**
     * Displays an informational alert that sensors may now be used.
     */
    void simulatorDisabled() {
        AlertUtil.show(this, "Elvalio Sensors Mode", "You may now use Elvalio with your Bluetooth/GPS sensors. Go to Settings. Select \"My Sensors\". Enable the sensors you would like to use.", null);
    }

}
