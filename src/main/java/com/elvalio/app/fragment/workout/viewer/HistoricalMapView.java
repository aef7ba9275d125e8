/*
 * Shows a finished workout's route on a Google map and lays three toggle buttons over it for
 * scroll lock, satellite view and the distance display. The map arrives asynchronously: onCreate
 * requests it, onMapReady wraps it in a WorkoutMap and draws the workout, and onMapLoaded sets the
 * loaded flag. setDataModel draws at once when workoutMap already exists and otherwise leaves
 * drawing to onMapReady, so the host may supply the workout before or after the map is ready.
 * Toggle clicks and refresh act on workoutMap and do nothing until it exists.
 */
package com.elvalio.app.fragment.workout.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutMap;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.DensityTool;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class HistoricalMapView extends MapFragment implements WorkoutFragment, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
	private static final String TAG = "HistoricalMapView";

	private WorkoutMap workoutMap;
	private GoogleMap googleMap;
    private FrameLayout rootLayout;
    private WorkoutPresenter workout;
    private WorkoutView.WorkoutViewListener listener;

	private boolean isHomeScreen;
	private boolean isMapLoaded;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The map is delivered later to onMapReady, and until then workoutMap stays null.
		getMapAsync(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return super.onCreateView(inflater, container, bundle);
	}


	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Relies on the view MapFragment creates being a FrameLayout; the cast throws otherwise.
		// The toggle overlay is added to it as the top layer.
		rootLayout = (FrameLayout)v;
		addToggles();
	}


	public void onAttach(Context context) {
        super.onAttach(context);
    }

	@Override
	public void onResume() {
    	super.onResume();
    }
    
    public void onPause() {
        super.onPause();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
		DebugLog.i(TAG,"onMapReady: "+googleMap);
		this.googleMap = googleMap;
		// The camera starts at a fixed point at zoom level 0, the widest view, before the workout
		// is drawn.
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng (41.850033, -87.6500523), 0));
		workoutMap = new WorkoutMap(getActivity(), googleMap);
        // Draws whatever presenter setDataModel has supplied so far; a later setDataModel call
        // draws again.
        workoutMap.showHistoricalWorkout(workout);
		// Registered after the first draw, so onMapLoaded runs once the map has finished
		// rendering.
		googleMap.setOnMapLoadedCallback(this);
	}

    @Override
    public void onMapLoaded() {
		// Set before the home screen check, so isMapLoaded reports true on any screen; only the
		// home screen gets the second draw.
		isMapLoaded = true;
        if(isHomeScreen) {
            workoutMap.showHistoricalWorkout(workout);
        }
    }

    public GoogleMap getGoogleMap() {
		return this.googleMap;
	}

	public boolean isMapLoaded() {
		return isMapLoaded;
	}

	/**
	 * Redraws only after onMapReady has created workoutMap; earlier calls are ignored.
	 */
	public void refresh(){
		if(workoutMap!=null)workoutMap.redraw();
	}

	@Override
	public void setListener(WorkoutView.WorkoutViewListener l) {
		this.listener = l;
	}

	@Override
	public void setDataModel(WorkoutPresenter workout) {
		this.workout = workout;
        if(workoutMap != null) {
            workoutMap.showHistoricalWorkout(workout);
        }
	}

	@Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean force, boolean paintAll) {

	}

	/**
	 * Must be set before the map finishes loading for onMapLoaded to do its extra draw.
	 */
	public void setIsHomeScreen(boolean isHomeScreen) {
		this.isHomeScreen = isHomeScreen;
	}

	@Override
	public void setSeriesType(int seriesType) {

	}

	@Override
	public void onSelected(boolean selected) {

	}

	@Override
	public void setDaylightMode(boolean daylightOn) {

	}

	void addToggles() {
        // A full-size overlay, so the toggles can be pinned to its corners with RelativeLayout
        // rules.
        RelativeLayout toggleLayout = new RelativeLayout(getActivity());
        toggleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		final ToggleButton mapLockToggle = new ToggleButton(getActivity());
        final ToggleButton satelliteToggle = new ToggleButton(getActivity());
        final ToggleButton lapsToggle = new ToggleButton(getActivity());

		// Empty text in all three states leaves only each button's background drawable visible.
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
		
        RelativeLayout.LayoutParams mapToggleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, while width and height go through DensityTool.adjustToDensity,
        // from 58 by 50 for the lock button. Lock sits top-left, satellite top-right and laps
        // bottom-right.
        mapToggleParams.topMargin = 10;
        mapToggleParams.leftMargin = 10;
        mapToggleParams.width = DensityTool.adjustToDensity(getActivity(), 58);
        mapToggleParams.height = DensityTool.adjustToDensity(getActivity(), 50);
        mapToggleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mapToggleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams satelliteToggleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        satelliteToggleParams.topMargin = 10;
        satelliteToggleParams.rightMargin = 5;
        satelliteToggleParams.width = DensityTool.adjustToDensity(getActivity(), 140);
        satelliteToggleParams.height = DensityTool.adjustToDensity(getActivity(), 35);
        satelliteToggleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        satelliteToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams lapsToggleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lapsToggleParams.bottomMargin = 10;
        lapsToggleParams.rightMargin = 5;
        lapsToggleParams.width = DensityTool.adjustToDensity(getActivity(), 140);
        lapsToggleParams.height = DensityTool.adjustToDensity(getActivity(), 35);
        lapsToggleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lapsToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mapLockToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before onMapReady only flip the button's checked state; the map is not
				// told.
				if(workoutMap == null) return;
				// Checked means scrolling is enabled.
				if(mapLockToggle.isChecked()){
					workoutMap.setScrollingEnabled(true);
				}
				else{
                    workoutMap.setScrollingEnabled(false);
				}
			}
		});
        satelliteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(workoutMap == null) return;
                // No redraw follows here, unlike the laps toggle.
                if(satelliteToggle.isChecked()){
                    workoutMap.setSatelliteModeOn(true);
                }
                else{
                    workoutMap.setSatelliteModeOn(false);
                }
            }
        });

		lapsToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(workoutMap == null) return;
				if(lapsToggle.isChecked()){
					// The distance setting shows through the redraw that follows in both branches.
					workoutMap.setDistanceOn(true);
					workoutMap.redraw();
				}
				else{
                    workoutMap.setDistanceOn(false);
                    workoutMap.redraw();
				}
			}
		});
        toggleLayout.addView(mapLockToggle, mapToggleParams);
        toggleLayout.addView(satelliteToggle, satelliteToggleParams);
        toggleLayout.addView(lapsToggle, lapsToggleParams);
        rootLayout.addView(toggleLayout);
	}
}
