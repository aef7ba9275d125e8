/*
 * Shows the active workout on a map, with a header that shows the workout-type image, current
 * heart rate or distance, and elapsed time. onCreateView inflates the layout, forwards the saved
 * state to the GestureMapView and asks for the map asynchronously. onMapReady then creates the
 * WorkoutMap, and onMapLoaded draws the workout once the map has finished loading. From then on,
 * onActiveWorkoutSnapshot appends each snapshot, and three toggles built in code switch scroll
 * lock, satellite mode and distance markers. setDataModel must run before onCreateView, because
 * the view setup reads the workout.
 */
package com.elvalio.app.fragment.workout.live;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.app.view.GestureMapView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutMap;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DensityTool;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * A map display of an active workout
 */

public class WorkoutLiveMapView extends Fragment implements WorkoutFragment, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GestureMapView.OnGestureMapViewListener {

    private final static String TAG = "WorkoutLiveMapView";

    /**
     * Set by setDataModel and read in onCreateView, onMapLoaded and refresh without a null check,
     * so it must be set before the view is created.
     */
    private WorkoutPresenter workout;
    private int seriesType;
    private WorkoutView.WorkoutViewListener listener;

    private GestureMapView mapView;         // common functionality
    /**
     * Stays null until onMapReady runs, so the snapshot, tap and toggle handlers check it before
     * using it.
     */
    private WorkoutMap workoutMap;          // workout-specific functionality

    private RelativeLayout mapLayout;
    private RelativeLayout mapOverview;
    private TextView map_bpm;
    private TextView map_duration;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.workout_live_map, container, false);

        this.mapOverview = (RelativeLayout) v.findViewById(R.id.workout_live_map_overview);
        ImageView workoutTypeImage = (ImageView) v.findViewById(R.id.workout_live_map_image);
        // The first use of workout, so a missing setDataModel call fails here with a
        // NullPointerException.
        workoutTypeImage.setImageResource(ElvalioWorkoutTypes.getImageResourceByWorkoutType(getActivity(), workout.getWorkoutTypeDef()));
        this.map_bpm = (TextView) v.findViewById(R.id.workout_live_map_bpm);
        this.map_duration = (TextView) v.findViewById(R.id.workout_live_map_duration);
        this.mapView = (GestureMapView) v.findViewById(R.id.workout_live_map_map_view);

        // A MapView must receive onCreate with the saved state before getMapAsync; getMapAsync
        // returns at once and onMapReady is called later.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Routes the view's single and double taps to onSingleTap and onDoubleTap below.
        mapView.setListener(this);

        mapLayout = (RelativeLayout) v.findViewById(R.id.workout_live_map_layout);
        // addToggles adds its overlay to mapLayout, so it must come after mapLayout is looked up.
        addToggles();

        return v;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onResume() {
        super.onResume();

        // The MapView does not follow the Fragment lifecycle on its own, so each lifecycle step is
        // passed on to it.
        mapView.onResume();
    }

    public void onPause() {
        super.onPause();

        mapView.onPause();
    }

    public void onDestroy() {
        // Destroys the MapView before the Fragment's own teardown.
        mapView.onDestroy();

        super.onDestroy();
    }

    // forwarded to the MapView as its lifecycle requires
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    // GoogleMaps callbacks
    @Override
    public void onMapReady(GoogleMap googleMap) {
        DebugLog.i(TAG, "onMapReady()");

        // The moment snapshots start being accepted; any snapshot that arrives before this is
        // logged and dropped, not buffered.
        workoutMap = new WorkoutMap(getActivity(), googleMap);

        // async wait for map to parse geometry
        googleMap.setOnMapLoadedCallback(this);     // calls onMapLoaded() after parsing
    }
    @Override
    public void onMapLoaded() {
        DebugLog.i(TAG, "onMapLoaded()");

        // Drawing waits for onMapLoaded rather than onMapReady, so the workout is drawn only after
        // the map has finished loading.
        workoutMap.showLiveWorkout(workout);
    }


    @Override
    public void refresh() {
        // Daylight mode gives a white background with black text, and the reverse otherwise; both
        // values come from the same profile flag.
        int backgroundColor = Profile.getInstance(getActivity()).isDaylightEnabled() ? Color.WHITE : Color.BLACK;
        int textColor = Profile.getInstance(getActivity()).isDaylightEnabled() ? Color.BLACK : Color.WHITE;

        mapOverview.setBackgroundColor(backgroundColor);
        mapLayout.setBackgroundColor(backgroundColor);
        map_bpm.setTextColor(textColor);
        map_duration.setTextColor(textColor);

        String bpmString;
        // Only workout types 1 and 1024 can show heart rate, and only when heart data exists; for
        // example, getCurrBPM 142 gives "142 bpm". Every other case shows the total distance
        // followed by its title, separated by a space.
        if (workout.getWorkoutType() == 1 || workout.getWorkoutType() == 1024) {
            if (workout.hasHeartData()) {
                bpmString = workout.getCurrBPM() + " bpm";
            } else {
                bpmString = String.format("%s %s", workout.getTotalDistance(), workout.getTotalDistanceTitle());
            }
        } else {
            bpmString = String.format("%s %s", workout.getTotalDistance(), workout.getTotalDistanceTitle());
        }
        map_bpm.setText(bpmString);
        // Elapsed seconds are turned into display text by StringUtil.getFormattedDuration.
        map_duration.setText(StringUtil.getFormattedDuration(workout.getElapsedSeconds()));
    }

    ///////////////////////////////////////////////////////////////
    //  Callbacks
    ///////////////////////////////////////////////////////////////

    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent, boolean isUserScrolling) {
        // Until onMapReady has created workoutMap, incoming snapshots are logged as errors and
        // lost.
        if (workoutMap != null) {
            workoutMap.addSnapshot(snap);
        } else {
            DebugLog.e(TAG, "map is null!");
        }
    }

    ///////////////////////////////////////////////////////////////

    @Override
    public void setListener(WorkoutView.WorkoutViewListener listener) {
        // Stored for the WorkoutFragment contract; this class does not call it in the code shown.
        this.listener = listener;
    }
    @Override
    public void setDataModel(WorkoutPresenter workout) {
        this.workout = workout;
    }
    @Override
    public void setSeriesType(int seriesType) {
        this.seriesType = seriesType;
    }
    /**
     * Re-applies the daylight color scheme
     */
    @Override
    public void setDaylightMode(boolean isDaylightEnabled) {
        // The argument is not used; refresh reads the daylight setting from Profile itself.
        refresh();
    }
    @Override
    public void onSelected(boolean isSelected) {
    }

    /**
     * Builds a full-size RelativeLayout holding three image-only toggles: map lock at the top
     * left, satellite at the top right, and laps at the bottom right. The layout is then appended
     * to mapLayout.
     */
    void addToggles() {
        RelativeLayout toggleLayout = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        toggleLayout.setLayoutParams(toggleParams);

        final ToggleButton mapLockToggle = new ToggleButton(getActivity());
        final ToggleButton satelliteToggle = new ToggleButton(getActivity());
        final ToggleButton lapsToggle = new ToggleButton(getActivity());

        // All text values are blanked so that only the drawable background shows, in both the
        // checked and unchecked states.
        mapLockToggle.setText("");
        mapLockToggle.setTextOn("");
        mapLockToggle.setTextOff("");
        mapLockToggle.setBackgroundResource(R.drawable.map_lock_toggle);

        satelliteToggle.setText("");
        satelliteToggle.setTextOn("");
        satelliteToggle.setTextOff("");
        satelliteToggle.setBackgroundResource(R.drawable.map_satellite_toggle);

        lapsToggle.setText("");
        lapsToggle.setTextOn("");
        lapsToggle.setTextOff("");
        lapsToggle.setBackgroundResource(R.drawable.map_laps_toggle);

        RelativeLayout.LayoutParams button1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixel values, while the width and height are passed through
        // DensityTool.adjustToDensity.
        button1Params.topMargin = 10;
        button1Params.leftMargin = 10;
        button1Params.width = DensityTool.adjustToDensity(getActivity(), 58);
        button1Params.height = DensityTool.adjustToDensity(getActivity(), 50);
        button1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams button2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button2Params.topMargin = 10;
        button2Params.rightMargin = 5;
        button2Params.width = DensityTool.adjustToDensity(getActivity(), 140);
        button2Params.height = DensityTool.adjustToDensity(getActivity(), 35);
        button2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams button3Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button3Params.bottomMargin = 10;
        button3Params.rightMargin = 5;
        button3Params.width = DensityTool.adjustToDensity(getActivity(), 140);
        button3Params.height = DensityTool.adjustToDensity(getActivity(), 35);
        button3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        button3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // These click handlers ignore taps that come before onMapReady, while workoutMap is still
        // null.
        mapLockToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workoutMap == null) return;
                if (mapLockToggle.isChecked()) {
                    // When checked, map scrolling is enabled. This also decides which taps reach
                    // the map: single taps only while scrolling is off, double taps only while it
                    // is on.
                    workoutMap.setScrollingEnabled(true);
                }
                else {
                    workoutMap.setScrollingEnabled(false);
                }
            }
        });

        satelliteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workoutMap == null) return;
                if (satelliteToggle.isChecked()) {
                    // The satellite setting follows the toggle's checked state, which has already
                    // flipped when onClick runs.
                    workoutMap.setSatelliteModeOn(true);
                }
                else {
                    workoutMap.setSatelliteModeOn(false);
                }
            }
        });

        lapsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workoutMap == null) return;
                if (lapsToggle.isChecked()) {
                    // Each change to the distance setting is followed by redraw, so the map
                    // reflects the new setting straight away.
                    workoutMap.setDistanceOn(true);
                    workoutMap.redraw();
                }
                else {
                    workoutMap.setDistanceOn(false);
                    workoutMap.redraw();
                }
            }
        });

        toggleLayout.addView(mapLockToggle, button1Params);
        toggleLayout.addView(satelliteToggle, button2Params);
        toggleLayout.addView(lapsToggle, button3Params);

        // Added as the last child of mapLayout, after the views inflated from the layout file.
        mapLayout.addView(toggleLayout);

    }

    // map singleTap/doubleTap
    @Override
    public void onSingleTap(float mapX, float mapY) {
        // Single taps go to the map only while scrolling is disabled, that is, while the lock
        // toggle is unchecked.
        if (workoutMap != null && !workoutMap.isScrollingEnabled())
            workoutMap.handleSingleClick(mapX, mapY);
    }
    @Override
    public void onDoubleTap(float mapX, float mapY) {
        // Double taps go to the map only while scrolling is enabled, the opposite of the
        // single-tap case.
        if (workoutMap != null && workoutMap.isScrollingEnabled())
            workoutMap.handleDoubleClick(mapX, mapY);
    }
}
