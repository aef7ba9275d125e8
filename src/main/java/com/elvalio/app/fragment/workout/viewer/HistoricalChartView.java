package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.app.R;
import com.elvalio.app.view.ChartAdapter;
import com.elvalio.app.view.ChartView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutPresenter;

/**
 * Chart tab of a saved workout: heart rate (series 1), pace (3), speed (4) or elevation (7) over
 * the whole workout, which can be dragged and pinched. setDataModel and setSeriesType must be
 * called before the view is created.
 */
public class HistoricalChartView extends Fragment implements WorkoutFragment {

	private WorkoutPresenter workout;
	private WorkoutView.WorkoutViewListener listener;
	private int seriesType;

	private ChartView chart;
	private ChartAdapter chartAdapter;


	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public HistoricalChartView() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.workout_historical_chart, container, false);

		// This fragment must sit in a ViewPager: its container is cast to one below.
		chart = (ChartView) v.findViewById(R.id.chart);
		// The pager is told to let the chart keep horizontal drags.
		chart.setViewParent((ViewPager)container);

		chartAdapter = new ChartAdapter(v.getContext());
		chartAdapter.setChart(chart);
		chartAdapter.setDataMode(ChartAdapter.CHART_DATAMODE_HISTORICAL);
		// The presenter given to setDataModel must really be a Workout, or this cast fails.
		chartAdapter.setWorkout((Workout) workout);
		// seriesType must already be set; 0 if setSeriesType was never called.
		chartAdapter.createChart(seriesType);
		chart.redrawChart();

		return v;
	} // onCreateView


	// ------------------------------
	// WorkoutFragment Interface
	// ------------------------------
	@Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrentLap, boolean isWorkoutActive) {

	}
	/**
	 * Rebuilds the series from the workout, e.g. after its notes or type were edited.
	 */
	@Override
	public void refresh() {
		// Before onCreateView there is no adapter and nothing to rebuild.
		if (chartAdapter != null) {
			// Old points are cleared first, so the series is rebuilt from empty.
			chart.clearDataPoints();
			chartAdapter.createChart(seriesType);
		}
	}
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
	@Override
	public void setDaylightMode(boolean isDaylightEnabled) {

	}
	@Override
	public void onSelected(boolean isSelected) {

	}

}
