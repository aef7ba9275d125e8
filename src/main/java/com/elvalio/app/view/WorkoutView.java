/*
 * Hosts a tab strip and a ViewPager of workout pages, and picks which pages appear from the
 * workout type, data mode, sensor settings and the workout's recorded data. Callers must set the
 * presenter with setWorkoutPresenter, and any listener with setListener, before setup. setup
 * builds the page list from the presenter and hands both objects to a new WorkoutViewAdapter. It
 * then creates one tab per page, links tab taps and page swipes in both directions, and opens the
 * pager on a start page that depends on the mode.
 */
package com.elvalio.app.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvalio.app.R;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.elvalio.kit.workout.WorkoutType;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.util.ArrayList;

/**
 * WorkoutView - Relative layout for workout views/tabs.
 */
public class WorkoutView extends RelativeLayout {
	private static final String TAG = "WorkoutView";

	// Modes
	public static final int DATAMODE_LIVE        = 0;
	public static final int DATAMODE_HISTORICAL  = 1;
	/**
	 * createViews adds no pages for this mode, so the pager is empty.
	 */
	public static final int DATAMODE_RESULTS     = 2;

	// Limits
	private static final int MAXIMUM_TABS_BEFORE_SCROLL_ENABLED = 4;

	private WorkoutViewListener listener;
	private WorkoutPresenter workout;

	/**
	 * Layout type ids, one per tab and pager page, in display order.
	 */
	private ArrayList<Integer> layouts;

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private WorkoutViewAdapter viewAdapter;

	private int dataMode;
	/**
	 * Pager index opened in non-live modes. createViews sets it only in historical mode.
	 */
	private int startPage;

	/**
	 * Both constructors inflate the same layout into this view and look up the tab strip and
	 * pager. Nothing else is ready until setup runs.
	 */
	public WorkoutView(Context context) {
		super(context);
		View.inflate(context, R.layout.workout_view, this);

		tabLayout = (TabLayout) findViewById(R.id.workout_view_tabs);
		viewPager = (ViewPager) findViewById(R.id.workout_view_pager);
	}

	public WorkoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.workout_view, this);

		tabLayout = (TabLayout) findViewById(R.id.workout_view_tabs);
		viewPager = (ViewPager) findViewById(R.id.workout_view_pager);
	}

	/**
	 * setup can be called again: the tabs are removed and rebuilt, and a new adapter replaces the
	 * old one.
	 */
	public void setup(WorkoutTypeDef workoutType, int dataMode) {
		DebugLog.i(TAG, "setup()");

		// Build layout list for view paging
		layouts  = createViews(workoutType, dataMode);

		// Custom tabs
		tabLayout.removeAllTabs();
		for (int i = 0; i < layouts.size(); i++) {
			int layout = layouts.get(i);
			// Tab titles come from the adapter's static lookup, so tab i and page i always
			// describe the same layout.
			TabLayout.Tab tab = tabLayout.newTab().setText(WorkoutViewAdapter.getPageTitleByLayoutType(layout));
			tabLayout.addTab(tab, i);
		}

		// More than 4 tabs switch the strip to scrolling mode.
		if (layouts.size() > MAXIMUM_TABS_BEFORE_SCROLL_ENABLED) {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}

		tabLayout.setTabTextColors(ContextCompat.getColorStateList(getContext(), R.color.fragment_tab_selector));
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.indicator));

		// The view's context must be an Activity, or this cast throws.
		FragmentManager fm = ((Activity)getContext()).getFragmentManager();

		// View paging
		viewAdapter = new WorkoutViewAdapter(fm, viewPager, layouts, dataMode);
		viewAdapter.setWorkoutPresenter(workout);
		viewAdapter.setWorkoutViewListener(listener);

		viewPager.setAdapter(viewAdapter);
		// The offscreen limit equals the page count, so every page stays alive once created and
		// swiping back does not rebuild it.
		viewPager.setOffscreenPageLimit(layouts.size());

		if (dataMode == DATAMODE_LIVE) {
			// Start workouts on first page
			viewPager.setCurrentItem(0, false);
		} else {
			// Start workout summaries on first graph page (dynamic)
			viewPager.setCurrentItem(startPage, false);
		}

		// Swipes update the selected tab and tab taps move the pager, keeping the two in step.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
	}

	/**
	 * Also stores dataMode in the field. Live mode shows stats first, then an optional lap page
	 * and heart-rate chart. When GPS is on and the workout is not indoors, it adds a pace or speed
	 * chart and a map (no map for SPIN), and a compass for HIKE. Historical mode shows notes, an
	 * optional assessment, summary stats, splits, heart pages, pace/speed and elevation charts,
	 * and the map last. Any other mode returns an empty list.
	 */
	private ArrayList<Integer> createViews(WorkoutTypeDef workoutType, int datamode) {
		layouts = new ArrayList<>();
		dataMode = datamode;

		if (dataMode == DATAMODE_LIVE) {

			SensorList sensorList = SensorList.getInstance(getContext());

			layouts.add(WorkoutFragment.VIEWTYPE_STATS);

			if (WorkoutProfile.getInstance(getContext(), workoutType.getWorkoutType()).isLapScreenOn()) {
				layouts.add(WorkoutFragment.VIEWTYPE_LAP);
			}

			if (sensorList.isHeartSensorEnabled()) {
				layouts.add(WorkoutFragment.VIEWTYPE_BPM_CHART);
			}

			if (sensorList.isGPSSensorEnabledInSettingsAndPhone() && !workout.isLocationIndoors()) {
				if (workoutType.isWorkoutTypeDefinitionRunWalkHike()){
					layouts.add(WorkoutFragment.VIEWTYPE_PACE_CHART);
				} else if (workoutType.getWorkoutType() == WorkoutType.BIKE
							|| workoutType.getWorkoutType() == WorkoutType.OTHER) {
					layouts.add(WorkoutFragment.VIEWTYPE_SPEED_CHART);
				}

				if (workoutType.getWorkoutType() != WorkoutType.SPIN) {
					layouts.add(WorkoutFragment.VIEWTYPE_MAP);
				}
			}

			if (workoutType.getWorkoutType() == WorkoutType.HIKE) {
				layouts.add(WorkoutFragment.VIEWTYPE_COMPASS);
			}

		} else if (dataMode == DATAMODE_HISTORICAL) {

			layouts.add(WorkoutFragment.VIEWTYPE_NOTES);

			if (workout.isAssessmentCompleted()) {
				layouts.add(WorkoutFragment.VIEWTYPE_ASSESSMENT);
			}

			layouts.add(WorkoutFragment.VIEWTYPE_SUMMARYSTATS);

			// A single split gives no splits page. This matches WorkoutMap, which shows split
			// markers only when there is more than one split.
			if (workout.getSplitsArray() != null && workout.getSplitsArray().size() > 1) {
				layouts.add(WorkoutFragment.VIEWTYPE_SPLITS);
			}

			if (workout.hasHeartData()) {
				layouts.add(WorkoutFragment.VIEWTYPE_TIMEINZONES);
				layouts.add(WorkoutFragment.VIEWTYPE_BPM_CHART);

				if (workout.shouldShowRecovery()) {
					layouts.add(WorkoutFragment.VIEWTYPE_RECOVERY);
				}
			}

			// Without GPS data there are no pace, speed, elevation or map pages, even outdoors.
			if (workout.hasGPSData()) {
				if (!workout.isLocationIndoors()) {
					if (workoutType.isWorkoutTypeDefinitionRunWalkHike()){
						layouts.add(WorkoutFragment.VIEWTYPE_PACE_CHART);
					} else if (workoutType.isWorkoutTypeDefinitionSpeedAndDistanceTrackable()) {
						layouts.add(WorkoutFragment.VIEWTYPE_SPEED_CHART);
					}

					if (workout.hasElevationData() && !workout.isLocationIndoors()) {
						layouts.add(WorkoutFragment.VIEWTYPE_ELEVATION_CHART);
					}
				}

				// add map last
				if (workoutType.getWorkoutType() != WorkoutType.SPIN) {
					layouts.add(WorkoutFragment.VIEWTYPE_MAP);
				}
			}

			// The ad page goes in at index 0 and shifts every page by one. startPage therefore
			// skips the notes page either way: 1 without an ad and 2 with one. So the pager opens
			// on the assessment page if present, otherwise on summary stats.
			if (AdSettings.getInstance(getContext()).shouldDisplayAd()) {
				layouts.add(0, WorkoutFragment.VIEWTYPE_AD);
				startPage = 2;
			} else {
				startPage = 1;
			}

		}

		return layouts;
	}

	public ArrayList<Integer> getLayouts() {
		return layouts;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Reads the adapter back from the pager with a cast. It returns null before setup.
	 */
	public WorkoutViewAdapter getViewPagerAdapter() {
		return (WorkoutViewAdapter)viewPager.getAdapter();
	}

	public void setWorkoutPresenter(WorkoutPresenter workout) {
		this.workout = workout;
	}

	public WorkoutViewListener getListener() {
		return listener;
	}

	public void setListener(WorkoutViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host and passed to the pager adapter in setup.
	 */
	public interface WorkoutViewListener {
		void onDeleteWorkout();
		void onRefreshViews();
		void startNewLapWithLapType(int lapType);
	}
}
