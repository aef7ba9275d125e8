/*
 * Shows four dashboard widgets for the live workout. Each widget view is wrapped in a
 * DashboardWidgetPrefs with its slot number (1 to 4) and bound to the workout presenter when the
 * view is created. refresh updates all four wrappers, and snapshots are not handled here.
 * setDataModel must be called before onCreateView, because the widgets take the presenter only at
 * that point.
 */
package com.elvalio.app.fragment.workout.live;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.app.widgets.DashboardWidget;
import com.elvalio.app.widgets.DashboardWidgetPrefs;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;

public class WorkoutLiveStatsView extends Fragment implements WorkoutFragment {

    private WorkoutPresenter workout;
    private int seriesType;
    private WorkoutView.WorkoutViewListener listener;
    /**
     * Each wrapper pairs one widget view from the layout with its slot number, 1 to 4.
     */
    private DashboardWidgetPrefs widget1;
    private DashboardWidgetPrefs widget2;
    private DashboardWidgetPrefs widget3;
    private DashboardWidgetPrefs widget4;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.workout_live_stats, container, false);

        // The slot numbers 1 to 4 are passed to the wrappers in the same order as the bpm, zone,
        // duration and caloric widget views.
        widget1 = new DashboardWidgetPrefs((DashboardWidget)v.findViewById(R.id.bpm_widget), 1);
        widget2 = new DashboardWidgetPrefs((DashboardWidget)v.findViewById(R.id.zone_widget), 2);
        widget3 = new DashboardWidgetPrefs((DashboardWidget)v.findViewById(R.id.duration_widget), 3);
        widget4 = new DashboardWidgetPrefs((DashboardWidget)v.findViewById(R.id.caloric_widget), 4);

        // Passes the presenter held at view-creation time; a later setDataModel call changes only
        // the field, not the widgets.
        widget1.setDataModel(workout);
        widget2.setDataModel(workout);
        widget3.setDataModel(workout);
        widget4.setDataModel(workout);

        return v;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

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
    public void refresh() {

        // Needs onCreateView to have run, because the four wrappers are assigned only there.
        widget1.update();
        widget2.update();
        widget3.update();
        widget4.update();
    }

    ///////////////////////////////////////////////////////////////
    //  Callbacks
    ///////////////////////////////////////////////////////////////

    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent, boolean isUserScrolling) {
    }

    ///////////////////////////////////////////////////////////////

    @Override
    public void setListener(WorkoutView.WorkoutViewListener listener) {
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
        // The argument is not used; refresh asks each widget wrapper to update itself.
        refresh();
    }
    @Override
    public void onSelected(boolean isSelected) {
    }
}
