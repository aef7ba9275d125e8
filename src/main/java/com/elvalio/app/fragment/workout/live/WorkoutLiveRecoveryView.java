/*
 * Shows heart-rate recovery while it runs, then its results. During recovery, refresh shows the
 * current bpm, the change from the maximum bpm, and the recovery time remaining. onRecoveryStarted
 * builds a chart in recovery data mode, and each later snapshot extends and redraws it.
 * onRecoveryComplete hides the countdown and header and fills a table with values at 1 and 2
 * minutes. setDataModel and setSeriesType must come before onRecoveryStarted, and
 * onRecoveryComplete needs the view to exist.
 */
package com.elvalio.app.fragment.workout.live;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.ChartAdapter;
import com.elvalio.app.view.ChartView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutPresenter;

/**
 * A live-display of the heart rate recovery
 */

public class WorkoutLiveRecoveryView extends Fragment implements WorkoutFragment {

    private final static String TAG = "WorkoutLiveRecoveryView";

    /**
     * onRecoveryStarted casts this to Workout, so the presenter passed to setDataModel must be a
     * Workout instance or that call throws ClassCastException.
     */
    private WorkoutPresenter workout;
    private int seriesType;
    private WorkoutView.WorkoutViewListener listener;

    private TableLayout resultsTable;
    private ChartView chart;
    /**
     * Null until onRecoveryStarted, so snapshots that arrive before recovery begins are ignored.
     */
    private ChartAdapter chartAdapter;
    private TextView bpmCurrent;
    private TextView bpmChange;
    private TextView remaining;
    private LinearLayout chartLayout;
    private LinearLayout recoveryHeader;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.workout_live_recovery, container, false);


        this.bpmCurrent = (TextView) v.findViewById(R.id.workout_live_recovery_bpm_current);
        this.bpmChange = (TextView) v.findViewById(R.id.workout_live_recovery_bpm_change);
        this.remaining = (TextView) v.findViewById(R.id.workout_live_recovery_remaining);

        this.resultsTable = (TableLayout) v.findViewById(R.id.workout_live_recovery_table);
        this.recoveryHeader = (LinearLayout) v.findViewById(R.id.recovery_header);

        chart = (ChartView) v.findViewById(R.id.workout_live_recovery_chart);
        chartLayout = (LinearLayout) v.findViewById(R.id.chart_layout);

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

    public void onRecoveryStarted() {
        // Each call builds a new adapter that replaces the previous one, and recreates the chart
        // for the current seriesType.
        chartAdapter = new ChartAdapter(getActivity());
        chartAdapter.setChart(chart);
        chartAdapter.setDataMode(ChartAdapter.CHART_DATAMODE_RECOVERY);
        chartAdapter.setWorkout((Workout)workout);
        chartAdapter.createChart(this.seriesType);
    }

    public void onRecoveryComplete() {

        boolean isDaylightMode = com.elvalio.kit.profile.Profile.getInstance(getActivity()).isDaylightEnabled();
        // The table text colour follows the same daylight flag as refresh: black in daylight,
        // white otherwise.
        int txtCol = isDaylightMode? Color.BLACK : Color.WHITE;

        ((TextView) getView().findViewById(R.id.title_recovery)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.title_percent)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.title_range)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.title_bpm)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.recovery_1min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.percent_1min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.range_1min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.bpm_1min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.recovery_2min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.percent_2min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.range_2min)).setTextColor(txtCol);
        ((TextView) getView().findViewById(R.id.bpm_2min)).setTextColor(txtCol);

        // Switches from the live display to the results: the countdown and header are hidden and
        // the table is shown.
        this.remaining.setVisibility(View.GONE);
        this.recoveryHeader.setVisibility(View.GONE);
        this.resultsTable.setVisibility(View.VISIBLE);

        // Heart rate is sampled at 0, 60 and 120 seconds of recovery and rounded to whole bpm.
        int bpmStart = Math.round(workout.getBPMForRecoveryWithSeconds(0));
        int bpm1min = Math.round(workout.getBPMForRecoveryWithSeconds(60));
        int bpm2min = Math.round(workout.getBPMForRecoveryWithSeconds(120));
        // The drop is taken as an absolute value, so its sign is lost; for example, a start of 160
        // and 130 after one minute give a range of "30" and a bpm cell of "160-130".
        int dif1min = Math.abs(bpmStart - bpm1min);
        int dif2min = Math.abs(bpmStart - bpm2min);
        // Percentages are rounded and then made non-negative, so the table never shows a minus
        // sign.
        int perc1min = Math.abs(Math.round(workout.getPercentForRecoveryWithSeconds(60)));
        int perc2min = Math.abs(Math.round(workout.getPercentForRecoveryWithSeconds(120)));

        ((TextView) getView().findViewById(R.id.recovery_1min)).setText("1 min");
        ((TextView) getView().findViewById(R.id.percent_1min)).setText(perc1min + "%");
        ((TextView) getView().findViewById(R.id.range_1min)).setText(dif1min + "");
        ((TextView) getView().findViewById(R.id.bpm_1min)).setText(bpmStart + "-" + bpm1min);
        ((TextView) getView().findViewById(R.id.recovery_2min)).setText("2 min");
        ((TextView) getView().findViewById(R.id.percent_2min)).setText(perc2min + "%");
        ((TextView) getView().findViewById(R.id.range_2min)).setText(dif2min + "");
        ((TextView) getView().findViewById(R.id.bpm_2min)).setText(bpmStart + "-" + bpm2min);
    }

    @Override
    public void refresh() {
        // Does nothing until setDataModel has supplied a workout.
        if (workout != null) {

            boolean isDaylightMode = com.elvalio.kit.profile.Profile.getInstance(getActivity()).isDaylightEnabled();
            int bgColor = isDaylightMode ? Color.WHITE : Color.BLACK;
            int txtCol = isDaylightMode? Color.BLACK : Color.WHITE;

            chart.setDaylightMode(isDaylightMode);
            chartLayout.setBackgroundColor(bgColor);
            bpmCurrent.setTextColor(txtCol);
            bpmChange.setTextColor(txtCol);
            remaining.setTextColor(txtCol);

            this.bpmCurrent.setText(workout.getCurrBPM() + " bpm");
            // The change is the current bpm minus the maximum bpm; for example, current 130 and
            // maximum 165 give "-35 bpm".
            this.bpmChange.setText((int)(workout.getCurrBPMValueAsInt() - workout.getMaxBPM()) + " bpm");
            int remainingSeconds = workout.getRecoveryTimeRemainingInSeconds();
            // The remaining seconds are formatted by StringUtil.formatSeconds and prefixed with
            // "Recovery".
            this.remaining.setText("Recovery " + StringUtil.formatSeconds(remainingSeconds, true, false));
        }
    }

    ///////////////////////////////////////////////////////////////
    //  Callbacks
    ///////////////////////////////////////////////////////////////

    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent, boolean isUserScrolling) {
        // Each snapshot is added, the chart's span is stretched to the workout duration, and the
        // chart is redrawn.
        if (chartAdapter != null) {
            chartAdapter.addSnapshot(snap);

            DebugLog.i(TAG, "Forcing redraw of chart on snapshot");
            chartAdapter.updateChartForWorkoutDuration();

            chartAdapter.redrawChart();
        }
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
        DebugLog.i(TAG, "setDaylightMode");
        // The argument is not used; refresh reads the daylight setting from Profile itself.
        refresh();
    }
    @Override
    public void onSelected(boolean isSelected) {
    }
}
