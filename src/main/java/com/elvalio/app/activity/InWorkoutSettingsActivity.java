/*
 * Builds a preference screen for one workout type. The type is looked up from the ViewType extra
 * with mode 0, and the screen's storage is pointed at that type's WorkoutProfile file before any
 * row is inflated. Daylight mode bypasses that file and goes to the Profile. The lap row closes
 * the screen with a result, and the voice row opens VoicePrefsActivity for the same type number.
 */
package com.elvalio.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.elvalio.app.R;
import com.elvalio.app.widgets.pref.NumberPickerPreference;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

/**
 * Settings reachable during a workout, for the workout type given in the "ViewType" extra: laps
 * (page, alerts, auto lap), daylight mode and the voice settings. The lap settings live in that
 * type's WorkoutProfile file. "Lap" returns result code 1, which asks WorkoutActivity for a new
 * lap.
 */
public class InWorkoutSettingsActivity extends PreferenceActivity {
	/**
	 * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a lap request
	 * apart from a plain close.
	 */
	private static final int RESULT_LAP = 1;

	private WorkoutTypeDef workoutType;
	private WorkoutProfile wProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen needs the ViewType extra, since getExtras is null when the intent carries no
		// extras. The definition is always looked up with mode 0.
		workoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition(getIntent().getExtras().getInt("ViewType"), 0);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(workoutType.getDisplayTitle());

		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		wProfile = WorkoutProfile.getInstance(this, workoutType.getWorkoutType());
		// The file must be named before the preferences are inflated, so they read and write the
		// workout type's own file, the one WorkoutProfile reads.
		PreferenceManager preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName(wProfile.getStringForWorkoutType(workoutType.getWorkoutType()));
		// MODE_PRIVATE matches the mode used elsewhere when the same per-type file is opened.
		preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.layout.in_workout_settings);
		getListView().setBackgroundColor(Color.BLACK);
		getListView().setCacheColorHint(Color.BLACK);

		findPreference("inWorkoutLap").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The result is set before finish so that the caller receives 1 rather than the
				// default.
				setResult(RESULT_LAP);
				finish();
				return true;
			}
		});

		// Daylight mode is a profile setting, not a per-type one.
		CheckBoxPreference daylight = (CheckBoxPreference) findPreference("daylightEnabled");
		// The checkbox starts from the Profile value, not from the per-type file it is bound to.
		// Each change is copied back to the Profile, and returning true also lets the row store
		// the value in the per-type file.
		daylight.setChecked(Profile.getInstance(this).isDaylightEnabled());
		daylight.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Profile.getInstance(InWorkoutSettingsActivity.this).setDaylightEnabled((Boolean) newValue);
				return true;
			}
		});

		NumberPickerPreference lapDistance = (NumberPickerPreference) findPreference("autoLapDistance");
		lapDistance.setPreferenceType(NumberPickerPreference.LAP_DISTANCE);
		// Each picker needs both its kind and the workout type to know which lap value to show and
		// write.
		lapDistance.setWorkoutType(workoutType);
		NumberPickerPreference lapDuration = (NumberPickerPreference) findPreference("autoLapDuration");
		lapDuration.setPreferenceType(NumberPickerPreference.LAP_DURATION);
		lapDuration.setWorkoutType(workoutType);

		findPreference("inWorkoutVoice").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(InWorkoutSettingsActivity.this, VoicePrefsActivity.class);
				// Passes the same type number this screen was opened with, so the voice settings
				// apply to the same type.
				i.putExtra("ViewType", workoutType.getWorkoutType());
				startActivity(i);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView(String.format("/%s_inWorkoutSettings", workoutType.getAnalyticsPageName()));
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
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
