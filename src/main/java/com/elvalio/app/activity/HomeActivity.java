/*
 * The home screen keeps one selected workout type in selectedType. It is set at start-up from the
 * favourites and later by the carousel callbacks, always through showType, which also switches the
 * start button between start and add and shows or hides the indoor/outdoor choice. The start
 * button, or a select on the carousel, goes through onStartClicked to the add dialogs or to
 * startWorkout. The add dialogs mark a type as favourite and refresh the carousel; startWorkout
 * stamps the type, sets up the workout and opens WorkoutActivity. On each resume the newest
 * workout in the history is loaded in the background, but only when its id differs from the last
 * one requested, and it is handed to the map on the UI thread.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.fragment.workout.viewer.HistoricalMapView;
import com.elvalio.app.widgets.ActivitySelector;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.asynctasks.LoadWorkoutTask;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Date;

/**
 * The "home" tab: the user picks a workout type from the favourites carousel (its last entry adds
 * another type), indoors or outdoors where the type allows both, and starts a quick-start
 * workout. Above the carousel the last workout's route is shown, when Google Play services can
 * draw a map.
 */
public class HomeActivity extends Activity implements ActivitySelector.DigifitActivitySelectorDelegate, LoadWorkoutTask.LoadWorkoutTaskInterface {
	private static final String TAG = "HomeActivity";

	private ActivitySelector selector;
	private TextView workoutTitle;
	private RadioGroup locationGroup;
	private Button startButton;

	/**
	 * The type shown under the carousel. It stays null while there are no favourites, and then the
	 * start button does nothing.
	 */
	private WorkoutTypeDef selectedType;
	/**
	 * This is null when Play services are unavailable, so every map step checks it first.
	 */
	private HistoricalMapView mapView;
	/**
	 * Id of the workout last handed to LoadWorkoutTask, so resuming on the same newest workout
	 * does not load it again; a load error clears it so the next resume retries.
	 */
	private String mapWorkoutId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);

		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		workoutTitle = (TextView) findViewById(R.id.home_activity_workout_title);
		locationGroup = (RadioGroup) findViewById(R.id.home_activity_location);
		startButton = (Button) findViewById(R.id.home_activity_start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStartClicked();
			}
		});

		selector = (ActivitySelector) findViewById(R.id.home_activity_selector);
		selector.setDelegate(this);
		// With no favourites lastSelectedFavorite returns null and selectType does nothing, so
		// nothing is selected until the carousel reports a change.
		selectType(lastSelectedFavorite());

		// The map needs Google Play services; without them the area stays blank.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			mapView = new HistoricalMapView();
			mapView.setIsHomeScreen(true);
			// The map fragment is placed in the home_activity_map container; without Play services
			// nothing is added and mapView stays null.
			getFragmentManager().beginTransaction().add(R.id.home_activity_map, mapView).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/Home");
		// Because this runs on every resume, a workout finished in WorkoutActivity appears on the
		// map once the user comes back.
		showLastWorkoutOnMap();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.i(TAG, "onActivityResult: request = " + requestCode + " : resultCode = " + resultCode);
	}

	/** The favourite chosen most recently, or the first favourite. */
	WorkoutTypeDef lastSelectedFavorite() {
		WorkoutTypeDef last = null;
		for (WorkoutTypeDef def : WorkoutTypeDefManager.queryFavoriteWorkoutTypeDefinitions()) {
			// A def replaces the pick only when it has a date and the pick has none or an earlier
			// one. For example, favourites dated none, day 2 and day 1 pick the second. With equal
			// dates the earlier entry is kept, and with no dates at all the first favourite stays.
			if (last == null || (def.getLastSelectedDate() != null && (last.getLastSelectedDate() == null || def.getLastSelectedDate().after(last.getLastSelectedDate())))) {
				last = def;
			}
		}
		return last;
	}

	void selectType(WorkoutTypeDef type) {
		if (type != null) {
			// Moves the carousel to the type; showType then updates the title, button and location
			// row for it.
			selector.setSelectionByWorkoutType(type);
			showType(type);
		}
	}

	void showType(WorkoutTypeDef type) {
		selectedType = type;
		workoutTitle.setText(type.getDisplayTitle());

		// The add entry offers no location, so the row is hidden and the button reads add instead
		// of start.
		if (isAddOption(type)) {
			startButton.setText(R.string.home_add);
			locationGroup.setVisibility(View.GONE);
		} else {
			startButton.setText(R.string.home_start);
			// Only a type that can be done both ways lets the user choose.
			boolean both = !type.isWorkoutTypeDefinitionIndoorsOnly() && !type.isWorkoutTypeDefinitionOutdoorsOnly();
			locationGroup.setVisibility(both ? View.VISIBLE : View.GONE);
		}
	}

	/** The carousel's last entry (type and mode -1) is the add option, not a workout type. */
	boolean isAddOption(WorkoutTypeDef type) {
		return type.getWorkoutType() == -1 && type.getWorkoutMode() == -1;
	}

	@Override
	public void selectorDidChange(ActivitySelector.DigifitActivityDefinition definition) {
		DebugLog.i(TAG, "selectorDidChange: " + definition.getTitle());
		showType(definition.getWorkoutTypeDef());
	}

	@Override
	public void selectorDidSelect(ActivitySelector.DigifitActivityDefinition definition) {
		DebugLog.i(TAG, "selectorDidSelect: " + definition.getTitle());
		// A select on the carousel starts at once, so selecting the add entry opens the add dialog
		// straight away.
		showType(definition.getWorkoutTypeDef());
		onStartClicked();
	}

	void onStartClicked() {
		if (selectedType == null) {
			return;
		}
		if (isAddOption(selectedType)) {
			showAddActivityDialog();
		} else {
			startWorkout(selectedType);
		}
	}

	void startWorkout(WorkoutTypeDef type) {
		WorkoutType.WorkoutLocation location;
		// A restricted type decides the location itself, and only a type allowed both ways reads
		// the radio group. Any checked id other than indoors, or no check at all, means outdoors.
		if (type.isWorkoutTypeDefinitionIndoorsOnly()) {
			location = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_INDOORS;
		} else if (type.isWorkoutTypeDefinitionOutdoorsOnly()) {
			location = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS;
		} else if (locationGroup.getCheckedRadioButtonId() == R.id.home_activity_indoors) {
			location = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_INDOORS;
		} else {
			location = WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS;
		}

		// Remembered so the carousel opens on this type next time.
		type.setLastSelectedDate(new Date());
		WorkoutTypeDefManager.save();

		AppAnalyticsManager.getInstance().trackPageView(String.format("/Home_Start_%s", type.getAnalyticsPageName()));

		// The workout is set up on the shared WorkoutManager before WorkoutActivity is launched.
		// The result comes back to onActivityResult, which only logs it.
		WorkoutManager.getInstance(this).setupWorkout(type, true, location);
		startActivityForResult(new Intent(this, WorkoutActivity.class), WorkoutActivity.WORKOUT_LAUNCHED);
	}

	/** Lists the types not yet in the carousel, plus a custom type by name. */
	void showAddActivityDialog() {
		// Non-favourite types, in the order queryAllWorkoutTypeDefinitions returns them; the click
		// handler indexes into this list.
		final ArrayList<WorkoutTypeDef> others = new ArrayList<WorkoutTypeDef>();
		for (WorkoutTypeDef def : WorkoutTypeDefManager.queryAllWorkoutTypeDefinitions()) {
			if (!def.isFavorite()) {
				others.add(def);
			}
		}
		// One slot more than the other types, for the custom entry, so the dialog has at least one
		// item even when every type is a favourite. For example, three other types fill indexes 0
		// to 2 and the custom entry sits at 3.
		String[] names = new String[others.size() + 1];
		for (int i = 0; i < others.size(); i++) {
			names[i] = others.get(i).getDisplayTitle();
		}
		names[others.size()] = getString(R.string.home_add_custom);

		new AlertDialog.Builder(this)
				.setTitle(R.string.home_add_title)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Indexes below the list size map back to a type; the last index is the
						// custom entry.
						if (which < others.size()) {
							addFavorite(others.get(which));
						} else {
							showCustomActivityDialog();
						}
					}
				})
				.show();
	}

	void showCustomActivityDialog() {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.home_add_custom_title)
				.setView(name)
				.setPositiveButton(R.string.home_add_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String text = name.getText().toString().trim();
						// A name that is empty or only spaces creates nothing.
						if (text.length() > 0) {
							addFavorite(WorkoutTypeDefManager.createNewCustomTypeNamed(text));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	void addFavorite(WorkoutTypeDef type) {
		type.setFavorite(true);
		WorkoutTypeDefManager.save();
		// The carousel is refreshed after the favourite is saved, so it holds the new entry before
		// selectType moves to it.
		selector.refresh();
		selectType(type);
	}

	/** Hands the last workout to the map once it is loaded; a workout without GPS has no route. */
	void showLastWorkoutOnMap() {
		if (mapView == null) {
			return;
		}
		WorkoutSummary last = WorkoutHistory.getInstance(getApplicationContext()).getTheLastWorkout();
		// An empty history leaves the map untouched, and the same newest workout is not reloaded.
		if (last != null && !last.workoutId.equals(mapWorkoutId)) {
			mapWorkoutId = last.workoutId;
			// The activity serves as both the context and the listener for the load.
			new LoadWorkoutTask(this, this, last).execute();
		}
	}

	/**
	 * The start, progress, cancel and connection callbacks need no action here.
	 */
	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadProgress(int percentComplete) {
	}

	@Override
	public void onLoadFinished(final Workout w) {
		// A local workout finishes loading on the task's worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// mapView is checked again here because it is read on the UI thread; a workout
				// without GPS data leaves the map as it was.
				if (mapView != null && w.hasGPSData()) {
					mapView.setDataModel(w);
				}
			}
		});
	}

	@Override
	public void onLoadCancelled() {
	}

	@Override
	public void onLoadError(String errorMessage) {
		DebugLog.e(TAG, "last workout not loaded: " + errorMessage);
		// Clearing the id lets the next resume try the same workout again.
		mapWorkoutId = null;
	}

	@Override
	public void onConnectionEstablished() {
	}
}
