/*
 * Edits the user profile on a preference screen whose rows never hold the values themselves. Each
 * change listener writes straight to the Profile or to a WorkoutProfile and returns false, so the
 * row keeps nothing; refreshValues then redraws every row from the stored values. The
 * number-picker rows store their values on their own, so the activity listens for changes to the
 * Profile file while resumed and to the chosen lap type's file until it is destroyed. Choosing a
 * lap workout type changes which file is watched and which type the lap pickers and the auto lap
 * row use.
 */
package com.elvalio.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.elvalio.app.R;
import com.elvalio.app.widgets.pref.NumberPickerPreference;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Edits the Profile: name, gender, birth date, units, height, weight, goal weight, fitness level,
 * VO2max and heart rates, plus the auto lap settings of one workout type. Every value is written to
 * the Profile (or the workout type's WorkoutProfile) as soon as it is chosen; the Profile records
 * the change date, and the next sync sends the profile up with account/update.
 * With the extra "isNewUser" (from registration) leaving the screen opens the tabs.
 */
public class MyProfileActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These are the row keys in the my_profile XML; the casts below expect each key to name the
	 * row class it is cast to.
	 */
	static final String NAME = "profileName";
	static final String GENDER = "profileGender";
	static final String BIRTH_DATE = "profileBirthDate";
	static final String UNIT_OF_MEASURE = "profileUnitOfMeasure";
	static final String HEIGHT = "profileHeight";
	static final String WEIGHT = "profileWeight";
	static final String WEIGHT_GOAL = "profileWeightGoal";
	static final String FITNESS_LEVEL = "profileFitnessLevel";
	static final String VO2_MAX = "profileVO2Max";
	static final String HEART_RATE_MAX = "profileHeartRateMax";
	static final String HEART_RATE_RESTING = "profileHeartRateResting";
	static final String LAP_WORKOUT_TYPE = "profileLapWorkoutType";
	static final String AUTO_LAP_TYPE = "profileAutoLapType";
	static final String LAP_DISTANCE = "profileLapDistance";
	static final String LAP_DURATION = "profileLapDuration";

	private Profile profile;
	/**
	 * Taken from the launching intent; it also picks the action bar title and the analytics page.
	 */
	private boolean isNewUser;
	/** Workout type whose lap settings are shown */
	private WorkoutTypeDef lapWorkoutType;
	/** The lap pickers write to that workout type's own file, which tells when to refresh too */
	private SharedPreferences lapPreferences;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		isNewUser = getIntent().getBooleanExtra("isNewUser", false);
		profile = Profile.getInstance(getApplicationContext());
		// Edits made here must carry a change date so that the next sync sends them, also when
		// the tabs (which turn tracking on) have not run yet.
		profile.beginTrackingProfileDataChanges();

		getActionBar().setTitle(isNewUser ? "Set Up Your Profile" : "My Profile");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		addPreferencesFromResource(R.xml.my_profile);
		getListView().setBackgroundColor(Color.BLACK);
		getListView().setCacheColorHint(Color.BLACK);

		((NumberPickerPreference) findPreference(HEIGHT)).setPreferenceType(NumberPickerPreference.HEIGHT);
		((NumberPickerPreference) findPreference(WEIGHT)).setPreferenceType(NumberPickerPreference.WEIGHT);
		((NumberPickerPreference) findPreference(WEIGHT_GOAL)).setPreferenceType(NumberPickerPreference.WEIGHT_GOAL);
		((NumberPickerPreference) findPreference(VO2_MAX)).setPreferenceType(NumberPickerPreference.VO2_MAX);
		((NumberPickerPreference) findPreference(LAP_DISTANCE)).setPreferenceType(NumberPickerPreference.LAP_DISTANCE);
		((NumberPickerPreference) findPreference(LAP_DURATION)).setPreferenceType(NumberPickerPreference.LAP_DURATION);

		// Lap settings are kept per workout type; only the original types have their own file.
		WorkoutTypeDefManager.getInstance();
		// Parallel lists: titles[i] is the text shown and types[i] is the workout type number
		// stored as the row value. Only mode-0 original types are listed.
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();
		for (WorkoutTypeDef def : WorkoutTypeDefManager.queryAllWorkoutTypeDefinitions()) {
			if (def.getWorkoutMode() == 0 && def.isWorkoutTypeDefinitionAnOriginalWorkoutType()) {
				titles.add(def.getDisplayTitle());
				types.add(Integer.toString(def.getWorkoutType()));
			}
		}
		ListPreference lapType = (ListPreference) findPreference(LAP_WORKOUT_TYPE);
		lapType.setEntries(titles.toArray(new String[titles.size()]));
		lapType.setEntryValues(types.toArray(new String[types.size()]));
		// The screen opens on the first listed type every time, whatever type was chosen on an
		// earlier visit.
		setLapWorkoutType(Integer.parseInt(types.get(0)));

		// Birth date, height, weights, VO2max and the lap pickers get no listener here; their
		// changes reach the screen through onSharedPreferenceChanged.
		String[] keys = { NAME, GENDER, UNIT_OF_MEASURE, FITNESS_LEVEL, HEART_RATE_MAX, HEART_RATE_RESTING,
				LAP_WORKOUT_TYPE, AUTO_LAP_TYPE };
		for (String key : keys) {
			findPreference(key).setOnPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView(isNewUser ? "/profileNewUser" : "/profile");
		// The picker dialogs write to the Profile themselves; its file tells when to refresh.
		getSharedPreferences(Profile.PROFILE_PREFERENCES, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		// Redrawing on resume catches changes made while the screen was paused.
		refreshValues();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the Profile file is released on pause; lapPreferences stays registered until
		// onDestroy or until setLapWorkoutType replaces it.
		getSharedPreferences(Profile.PROFILE_PREFERENCES, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lapPreferences.unregisterOnSharedPreferenceChangeListener(this);
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up goes through onBackPressed, so a new user reaches the tabs by either route.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// A new user goes on into the app, as "get started" on the thank-you screen does.
		if (isNewUser) {
			Intent i = new Intent(this, DigifitTabs.class);
			// If DigifitTabs is already in the task, CLEAR_TOP removes the activities above it
			// instead of stacking a second copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key is ignored, so any change in either watched file redraws every row.
		refreshValues();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// Every value is handled as a trimmed string, for example " 72 " becomes "72".
		String value = newValue.toString().trim();

		if (NAME.equals(key)) {
			profile.setName(value);
		} else if (GENDER.equals(key)) {
			profile.setGender(value);
		} else if (UNIT_OF_MEASURE.equals(key)) {
			profile.setUnitOfMeasure(value);
		} else if (FITNESS_LEVEL.equals(key)) {
			profile.setFitnessLevel(value);
		} else if (HEART_RATE_MAX.equals(key) || HEART_RATE_RESTING.equals(key)) {
			// Only whole beats per minute are taken.
			if (!value.matches("[0-9]{2,3}")) {
				// Two or three digits are needed, so 45 and 190 pass while 5, 1000 and 72.5 are
				// refused, and the row keeps showing the stored value.
				return false;
			}
			if (HEART_RATE_MAX.equals(key)) {
				profile.setHeartRateMax(value);
			} else {
				// The resting rate is stored through the Profile's sitting heart rate.
				profile.setHeartRateSitting(value);
			}
		} else if (LAP_WORKOUT_TYPE.equals(key)) {
			setLapWorkoutType(Integer.parseInt(value));
			return false; // setLapWorkoutType has set the value
		} else if (AUTO_LAP_TYPE.equals(key)) {
			// The auto lap type is written to the file of the type currently chosen for laps, not
			// to a fixed type.
			WorkoutProfile.getInstance(this, lapWorkoutType.getWorkoutType()).setAutoLapType(value);
		}
		refreshValues();
		return false; // refreshValues has shown the stored value
	}

	@SuppressWarnings("deprecation")
	void setLapWorkoutType(int workoutType) {
		// The definition is always looked up with mode 0, the same mode used to build the list.
		lapWorkoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition(workoutType, 0);
		if (lapPreferences != null) {
			// The old file is released first, so changes in only one type's file trigger a redraw.
			lapPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		lapPreferences = getSharedPreferences(WorkoutProfile.getInstance(this, workoutType).getStringForWorkoutType(workoutType), MODE_PRIVATE);
		lapPreferences.registerOnSharedPreferenceChangeListener(this);
		((NumberPickerPreference) findPreference(LAP_DISTANCE)).setWorkoutType(lapWorkoutType);
		((NumberPickerPreference) findPreference(LAP_DURATION)).setWorkoutType(lapWorkoutType);
		ListPreference lapType = (ListPreference) findPreference(LAP_WORKOUT_TYPE);
		// Setting the value in code does not call onPreferenceChange, so this cannot loop back
		// into setLapWorkoutType.
		lapType.setValue(Integer.toString(workoutType));
		lapType.setSummary(lapWorkoutType.getDisplayTitle());
		refreshValues();
	}

	/**
	 * Shows the stored values as the rows' summaries (and values of the list and text rows).
	 */
	@SuppressWarnings("deprecation")
	void refreshValues() {
		// True means US units: feet and inches, pounds and miles; false means metres, kilograms
		// and kilometres.
		boolean standard = profile.isUnitOfMeasureStandard();

		EditTextPreference name = (EditTextPreference) findPreference(NAME);
		name.setText(profile.getName());
		name.setSummary(profile.getName());

		setList(GENDER, profile.getGender());
		setList(UNIT_OF_MEASURE, standard ? "US" : "Metric");
		setList(FITNESS_LEVEL, Integer.toString(profile.getFitnessLevelInt()));

		// The birth date is stored as a UTC date-time string and parsed back into a Date only for
		// display.
		Date birthDate = profile.getBirthDate() == null ? null : DateUtil.dateFromUTCDateTimeString(profile.getBirthDate());
		findPreference(BIRTH_DATE).setSummary(birthDate == null ? "Not set" : DateUtil.formatDate(birthDate, "MMMM d, yyyy"));

		String height = profile.getHeight();
		if (height == null) {
			findPreference(HEIGHT).setSummary("Not set");
		} else if (standard) {
			// Height is stored in inches. In US units it is floored first, so "70.9" gives 70 and
			// shows "5 ft 10 in"; metric converts the unfloored value.
			int inches = (int) Math.floor(Double.parseDouble(height));
			findPreference(HEIGHT).setSummary(String.format("%d ft %d in", inches / 12, inches % 12));
		} else {
			findPreference(HEIGHT).setSummary(String.format("%.2f m", UnitsUtil.inchesToMeters(Float.parseFloat(height))));
		}
		// The Profile gives the weight in either unit, so no conversion is done here.
		findPreference(WEIGHT).setSummary(profile.getWeight() == null ? "Not set"
				: String.format("%.1f %s", standard ? profile.getWeightInLbs() : profile.getWeightInKgs(), standard ? "lb." : "kg."));
		String goal = profile.getWeightGoal();
		// The goal is stored in pounds, so US units show it as stored and metric converts it to
		// kilograms.
		findPreference(WEIGHT_GOAL).setSummary(goal == null ? "Not set"
				: String.format("%.1f %s", standard ? Float.parseFloat(goal) : UnitsUtil.poundsToKilograms(Float.parseFloat(goal)), standard ? "lb." : "kg."));
		findPreference(VO2_MAX).setSummary(profile.getVO2Max() == null ? "Not set" : profile.getVO2Max());
		setText(HEART_RATE_MAX, profile.getHeartRateMax());
		setText(HEART_RATE_RESTING, profile.getHeartRateSitting());

		if (lapWorkoutType != null) {
			WorkoutProfile workoutProfile = WorkoutProfile.getInstance(this, lapWorkoutType.getWorkoutType());
			setList(AUTO_LAP_TYPE, workoutProfile.getAutoLapType());
			// The lap distance is stored in miles and converted to kilometres only for metric
			// display.
			findPreference(LAP_DISTANCE).setSummary(String.format("%.1f %s",
					standard ? workoutProfile.autoLapDistance() : UnitsUtil.milesToKilometers(workoutProfile.autoLapDistance()), standard ? "Miles" : "Kilometers"));
			int seconds = workoutProfile.autoLapDuration();
			// For example, a stored duration of 125 seconds shows as "2:05".
			findPreference(LAP_DURATION).setSummary(String.format("%d:%02d", seconds / 60, seconds % 60));
		}
	}

	@SuppressWarnings("deprecation")
	private void setList(String key, String value) {
		ListPreference list = (ListPreference) findPreference(key);
		list.setValue(value);
		// When the stored value matches no entry, getEntry is null and the raw value is shown
		// instead.
		list.setSummary(list.getEntry() != null ? list.getEntry() : value);
	}

	@SuppressWarnings("deprecation")
	private void setText(String key, String value) {
		EditTextPreference text = (EditTextPreference) findPreference(key);
		text.setText(value);
		// A null rate shows "Not set"; otherwise the value is shown with bpm, for example "72
		// bpm".
		text.setSummary(value == null ? "Not set" : value + " bpm");
	}
}
