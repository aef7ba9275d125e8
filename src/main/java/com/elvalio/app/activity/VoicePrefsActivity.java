/*
 * Preference screen for the spoken voice options of one workout type, chosen by the integer
 * "ViewType" intent extra. onCreate looks up that type's WorkoutProfile and points the
 * PreferenceManager at a private preferences file named after the profile's string for the type.
 * It then inflates the voice preferences and sets the distance choices to standard or metric units
 * from the user Profile. onResume fills each list's summary from the profile, falling back to the
 * list's stored value, and listens for changes until onPause. Each change refreshes that list's
 * summary and flags the profile's voice settings as changed.
 */
package com.elvalio.app.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

public class VoicePrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Copies of the profile's voice values taken in onResume; each is null when the profile has no
	 * value for it.
	 */
	private String gender;
	private String calories;
	private String elapsedTime;
	private String distance;

    /**
     * Looked up from the ViewType extra; its workout type number selects the profile, the
     * preferences file and the spoken items initPrefsForWorkoutType removes.
     */
    private WorkoutTypeDef workoutType;
	private WorkoutProfile vProfile;
	/**
	 * Name of the SharedPreferences file for this workout type; the same name is used to register
	 * and unregister the change listener.
	 */
	private String workout;

	private ListPreference genderPref;
	private ListPreference caloriePref;
	private ListPreference elapsedPref;
	private ListPreference distancePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("ViewType")){
            this.workoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition(getIntent().getExtras().getInt("ViewType"),0);
        }
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());
        getActionBar().setDisplayHomeAsUpEnabled(true);

        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

		this.vProfile = WorkoutProfile.getInstance(this,this.workoutType.getWorkoutType());
		this.workout = this.vProfile.getStringForWorkoutType(this.workoutType.getWorkoutType());
        PreferenceManager preferenceManager = getPreferenceManager();
        // Name and mode must be set before addPreferencesFromResource so the inflated preferences
        // read and write this workout type's file rather than the default one.
        preferenceManager.setSharedPreferencesName(this.workout);
        preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.layout.voice_preferences);
        getListView().setBackgroundColor(Color.BLACK);
        // Setting the cache color hint to the background color keeps the list from flashing
        // another color while it scrolls.
        getListView().setCacheColorHint(Color.BLACK);

		this.genderPref = (ListPreference) this.findPreference("voiceType");
		this.caloriePref = (ListPreference) this.findPreference("caloriesList");
		this.elapsedPref = (ListPreference) this.findPreference("elapsedTime");
		this.distancePref = (ListPreference) this.findPreference("distanceList");

		// Entries and entry values use the same array, so the stored value equals the visible
		// label and can be shown directly as a summary.
		if(Profile.getInstance(VoicePrefsActivity.this).isUnitOfMeasureStandard()){
			this.distancePref.setEntries(R.array.pref_voice_distance_standard);
			this.distancePref.setEntryValues(R.array.pref_voice_distance_standard);
		}else{
			this.distancePref.setEntries(R.array.pref_voice_distance_metric);
			this.distancePref.setEntryValues(R.array.pref_voice_distance_metric);
		}

		this.initPrefsForWorkoutType();
	}

    @Override
	protected void onResume() {
    	super.onResume();
        AppAnalyticsManager.getInstance().trackPageView(String.format("/%s_voiceSettings",this.workoutType.getAnalyticsPageName()));
		this.getSharedPreferences(this.workout,MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		// Each summary prefers the profile's value and falls back to the list's own stored value;
		// for example, if getCalories() returns null, the calories summary shows
		// caloriePref.getValue().
		if(this.vProfile.getVoiceType()!=null){
			this.gender = this.vProfile.getVoiceType();
			this.genderPref.setSummary(this.vProfile.getVoiceType());
		}else{
			this.gender = null;
			this.genderPref.setSummary(this.genderPref.getValue());
		}
		if(this.vProfile.getCalories()!=null){
			this.calories = this.vProfile.getCalories();
			this.caloriePref.setSummary(this.vProfile.getCalories());
		}else{
			this.calories =null;
			this.caloriePref.setSummary(this.caloriePref.getValue());
		}
		if(this.vProfile.getElapsedTime()!=null){
			this.elapsedTime = this.vProfile.getElapsedTime();
			this.elapsedPref.setSummary(this.vProfile.getElapsedTime());
		}else{
			this.elapsedTime=null;
			this.elapsedPref.setSummary(this.elapsedPref.getValue());
		}
		if(this.vProfile.getDistance()!=null){
			this.distance = this.vProfile.getDistance();
			this.distancePref.setSummary(this.vProfile.getDistance());
		}else{
			this.distance = null;
			this.distancePref.setSummary(this.distancePref.getValue());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        this.getSharedPreferences(this.workout,MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

    /**
     * Sets the action bar title and removes spoken items by workout type number: 2 drops pace,
     * 128, 256 and 512 drop speed, and 1 and 4 drop both. Any other number leaves the title unset
     * and both items in place.
     */
    public void initPrefsForWorkoutType() {
    	PreferenceCategory spokenCategory = (PreferenceCategory) findPreference("spoken");
    	if ( this.workoutType.getWorkoutType() == 2 )
    	{
    		getActionBar().setTitle( "Bike Voice Settings" );
    		spokenCategory.removePreference(findPreference("pace"));
    	}
    	else if ( this.workoutType.getWorkoutType() == 4 )
    	{
    		getActionBar().setTitle( "Spin Voice Settings" );
    		spokenCategory.removePreference(findPreference("pace"));
    		spokenCategory.removePreference(findPreference("speed"));
    	}
    	else if ( this.workoutType.getWorkoutType() == 128 )
    	{
    		getActionBar().setTitle( "Run Voice Settings" );
    		spokenCategory.removePreference(findPreference("speed"));
    	}
    	else if ( this.workoutType.getWorkoutType() == 512)
    	{
    		getActionBar().setTitle( "Hike Voice Settings" );
    		spokenCategory.removePreference(findPreference("speed"));
    	}
    	else if ( this.workoutType.getWorkoutType() == 1 ) {
            getActionBar().setTitle("Cardio Voice Settings");
            spokenCategory.removePreference(findPreference("pace"));
            spokenCategory.removePreference(findPreference("speed"));
        } else if ( this.workoutType.getWorkoutType() == 256 ) {
            getActionBar().setTitle("Walk Voice Settings");
            spokenCategory.removePreference( findPreference( "speed" ) );
        }
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Only the changed list's summary is refreshed; other keys skip this chain but still mark
		// the profile as changed below.
		if(key.equals("voiceType")){
			this.genderPref.setSummary(this.genderPref.getValue());
		}else if(key.equals("caloriesList")){
			this.caloriePref.setSummary(this.caloriePref.getValue());
		}else if(key.equals("elapsedTime")){
			this.elapsedPref.setSummary(this.elapsedPref.getValue());
		}else if(key.equals("distanceList")){
			this.distancePref.setSummary(this.distancePref.getValue());
		}
		// The listener is detached while the profile is flagged, so a change notification raised
		// on this file during that call does not reach this method again.
		this.getSharedPreferences(this.workout,MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		this.vProfile.setVoiceProfileChanged(true);
		this.getSharedPreferences(this.workout,MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow simply closes this screen.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
