/*
 * Shows heart-rate recovery for a finished workout: a chart in recovery mode plus the drop in
 * heart rate at one and two minutes. setDataModel and setSeriesType only store values.
 * onCreateView reads them once to build the chart and fill the text cells, so both must be set
 * before the view is created. refresh does nothing, so nothing updates afterwards. The container
 * passed to onCreateView is cast to ViewPager, so the fragment has to be hosted in one.
 */
package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.ChartAdapter;
import com.elvalio.app.view.ChartView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutPresenter;

public class HistoricalRecoveryView extends Fragment implements WorkoutFragment {

	
	private WorkoutPresenter workout;
	private WorkoutView.WorkoutViewListener listener;
	/**
	 * Series index passed to createChart when the view is built; a later change has no effect on a
	 * view that already exists.
	 */
	private int seriesType;
	
    private ChartView chart;
    private ChartAdapter chartAdapter;
    
    
    public HistoricalRecoveryView() {
    	
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 
        final View v = inflater.inflate(R.layout.workout_historical_recovery, container, false);
        
        chart = (ChartView) v.findViewById(R.id.chart);
        // The chart gets the pager as its parent; a container of any other type makes this cast
        // throw.
        chart.setViewParent((ViewPager)container);
        
        chartAdapter = new ChartAdapter(v.getContext());
        chartAdapter.setChart(chart);
        // Heart rate recovery chart mode
        chartAdapter.setDataMode(ChartAdapter.CHART_DATAMODE_RECOVERY);
        // Requires the presenter to be a Workout instance.
        chartAdapter.setWorkout((Workout) workout);
		chartAdapter.createChart(seriesType);
        chart.redrawChart();
        
        // Recovery heart rates at 0, 60 and 120 seconds, rounded to whole BPM.
        int bpm0 = Math.round(workout.getBPMForRecoveryWithSeconds(0));
        int bpm60 = Math.round(workout.getBPMForRecoveryWithSeconds(60));
        int bpm120 = Math.round(workout.getBPMForRecoveryWithSeconds(120));
        
        // The drop is the start rate minus the later rate. For example, 160 at 0 s and 128 at 60 s
        // gives a drop of 32, and the range text reads 160-128.
        int bpmDrop60 = bpm0-bpm60;
        int bpmDrop120 = bpm0-bpm120;
     
        // Recovery percentages from the presenter, rounded to whole numbers and shown with a
        // percent sign.
        int per60 = Math.round(workout.getPercentForRecoveryWithSeconds(60));
        int per120 = Math.round(workout.getPercentForRecoveryWithSeconds(120));
        
        TextView txt = (TextView) v.findViewById(R.id.recovery_1min);
        txt.setText("1 min");
        txt = (TextView) v.findViewById(R.id.percent_1min);
        txt.setText(per60+"%");
        txt = (TextView) v.findViewById(R.id.range_1min);
        txt.setText(""+bpmDrop60);
        txt = (TextView) v.findViewById(R.id.bpm_1min);
        txt.setText(bpm0+"-"+bpm60);
        
        txt = (TextView) v.findViewById(R.id.recovery_2min);
        txt.setText("2 min");
        txt = (TextView) v.findViewById(R.id.percent_2min);
        txt.setText(per120+"%");
        txt = (TextView) v.findViewById(R.id.range_2min);
        txt.setText(""+bpmDrop120);
        txt = (TextView) v.findViewById(R.id.bpm_2min);
        txt.setText(bpm0+"-"+bpm120);
        
        // A reading of exactly -1.0 at 120 seconds hides all four two-minute cells. The one-minute
        // cells have no such check and are always shown.
        float followupHR = workout.getBPMForRecoveryWithSeconds(120);
        if (followupHR == -1.0f) {
        	v.findViewById(R.id.recovery_2min).setVisibility(View.INVISIBLE);
        	v.findViewById(R.id.percent_2min).setVisibility(View.INVISIBLE);
        	v.findViewById(R.id.range_2min).setVisibility(View.INVISIBLE);
        	v.findViewById(R.id.bpm_2min).setVisibility(View.INVISIBLE);
        }
        
        return v;
    } // onCreateView
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		
	} // onResume
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	// ------------------------------
	// WorkoutFragment Interface
	// ------------------------------
    @Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrentLap, boolean isWorkoutActive) {

	}
	/**
	 * Left empty, so the chart and figures only change when onCreateView runs again.
	 */
	@Override
	public void refresh() {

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
