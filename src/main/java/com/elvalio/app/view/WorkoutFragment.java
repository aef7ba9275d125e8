/*
 * Defines the page-type ids a host passes around; ResultsView, for example, hands three of them to
 * WorkoutViewAdapter. It also declares the calls through which a host supplies a presenter,
 * listener, display mode and series type, and pushes live snapshots, selection changes and
 * refreshes.
 */
package com.elvalio.app.view;

import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;

/**
 * Interface for the fragments displayed in WorkoutView instances.
 */
public interface WorkoutFragment {
    /**
     * View type IDs; each one must be unique.
     */
    int VIEWTYPE_STATS = 1;
    int VIEWTYPE_BPM_CHART = 2;
    int VIEWTYPE_PACE_CHART = 3;
    int VIEWTYPE_SPEED_CHART = 4;
    int VIEWTYPE_ELEVATION_CHART = 5;
    int VIEWTYPE_MAP = 6;
    int VIEWTYPE_SUMMARYSTATS = 7;
    int VIEWTYPE_TIMEINZONES = 8;
    int VIEWTYPE_SPLITS = 9;
    int VIEWTYPE_VIDEO = 10;
    int VIEWTYPE_BROWSER = 11;
    int VIEWTYPE_NOTES = 12;
    int VIEWTYPE_LAP = 13;
    int VIEWTYPE_PICTURE = 14;
    int VIEWTYPE_RECOVERY = 15;
    int VIEWTYPE_ASSESSMENT = 16;
    int VIEWTYPE_RESULTS_WORKOUT = 17;
    int VIEWTYPE_RESULTS_SUMMARY = 18;
    int VIEWTYPE_RESULTS_BEST = 19;
    int VIEWTYPE_AD = 20;
    int VIEWTYPE_COMPASS = 21;

    void setDataModel(WorkoutPresenter dataModel);

    void setListener(WorkoutView.WorkoutViewListener listener);

    void setDaylightMode(boolean isDaylightMode);

    void setSeriesType(int seriesType);

    /**
     * Carries both the started and paused flags with each snapshot.
     */
    void onActiveWorkoutSnapshot(WSnapshot snapshot, boolean isWorkoutStarted, boolean isWorkoutPaused);

    void onSelected(boolean isSelected);

    void refresh();
}
