package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WSplit;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.ArrayList;

/**
 * Splits tab: a scrolling table with one row per split, plus a totals row pinned in a separate
 * footer table.
 */
public class HistoricalSplitsView extends Fragment implements WorkoutFragment {

	private static final String TAG = "WorkoutSplitsView";
	private static final Typeface TEXT_STYLE = Typeface.create(Typeface.DEFAULT,Typeface.BOLD);
	
	private final int TEXT_SIZE = 16;
	
    // ------------------------------
	// Model
	// ------------------------------
	private WorkoutPresenter workout;
	
    private WorkoutView.WorkoutViewListener listener;
	
    // ------------------------------
	// Splits tab
	// ------------------------------
	// Table Layout
	private TableLayout mainTable, footerTable;
	
	// For manipulating the data and formatting
	private ArrayList<SplitTableItem> tableItems;
	
	// The number of splits for this Workout
	private int numberOfSplits = 0;
	
    public HistoricalSplitsView() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.workout_historical_splits, container, false);
        
        // ---------------------------
        // Table Layout for the SPLITS
        // We have a main Scrolling table along with a footer table that is 
        // pinned to the bottom. 
        // ---------------------------
        mainTable = (TableLayout) v.findViewById(R.id.workout_splits_table);
        footerTable = (TableLayout) v.findViewById(R.id.workout_splits_footer_table);
        
        setupSplitsTable();
        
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
	
	// -----------------------------------------------------------------------
	// setupSplitsTable()
	// Sets up the splits table
	// -----------------------------------------------------------------------
	public void setupSplitsTable() {
		
		DebugLog.i(TAG, "Setting Up Splits Table");
		
		// Rows are only built once; existing rows mean an earlier call already filled the tables.
		if (mainTable.getChildCount() > 0 || footerTable.getChildCount() > 0) {
			return;
		}
		// No table when splits are missing or when there are none.
		if (workout.getSplitsArray() == null || workout.getSplitsArray().isEmpty()){
			return;
		}
		
		tableItems = new ArrayList<SplitTableItem>();
		
		// Add title row.
		SplitTableItem titleRow = new SplitTableItem();
		titleRow.currentSplit = "Split";
		titleRow.distance = "Distance";
		titleRow.time = "Time";
		// Run, walk and hike workouts show pace; all other types show speed.
		titleRow.pace = workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike() ? "Pace" : "Speed";
		titleRow.bpm = "BPM";
		
		tableItems.add(titleRow);
	
		// Get the workout splits data.
		ArrayList<WSplit> splits = workout.getSplitsArray();
		
		for (int i=0;i<splits.size();i++) {
			
			// Add the splits data to the table.
			SplitTableItem nextSplit = new SplitTableItem();
			
			nextSplit.currentSplit = String.format("%d",i+1);
			nextSplit.time = StringUtil.formatSeconds(splits.get(i).getTotalSeconds(),false,false);
			nextSplit.distance = workout.getDistanceStringForLap(i);
			nextSplit.pace = workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike() ? workout.getPaceStringForLap(i) : workout.getSpeedStringForLap(i);
			nextSplit.bpm = workout.getBPMStringForLap(i);
			tableItems.add(nextSplit);
		}
		
		// Total distance from the last split's footpod or GPS total
		float totalDistance;
		if (workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
			
			// Reads the last split; the check above ensures the list is not empty.
			totalDistance = splits.get(splits.size()-1).getTotalFootpodDistance();
			
		} else {
			
			totalDistance = splits.get(splits.size()-1).getTotalGPSDistance();
		}

		// Convert to KM if necessary.
		if (!Profile.getInstance(getActivity()).isUnitOfMeasureStandard()) {
			totalDistance = UnitsUtil.milesToKilometers(totalDistance);
		}
		
		// Create footer with Workout data
		SplitTableItem footerRow = new SplitTableItem();			
		// The footer repeats the last split's number and time, e.g. "4" and that split's time.
		footerRow.currentSplit = tableItems.get(tableItems.size()-1).currentSplit;
		// Negative totals show as "0.00"; values use two decimals, e.g. 3.1 gives "3.10".
		if (totalDistance >= 0.0f) {
			footerRow.distance = String.format("%.2f",totalDistance);
		} else {
			footerRow.distance = "0.00";
		}
		footerRow.time = tableItems.get(tableItems.size()-1).time;
		
		footerRow.pace = workout.getAvgSpeed();
		footerRow.bpm = String.format("%1.0f",workout.getAvgBPM());
		
		// Set the number of splits
		this.numberOfSplits = splits.size();
		
		DebugLog.i(TAG, "Number of Splits: " + numberOfSplits);
		
		// Add footer as LAST item in the array.
		tableItems.add(footerRow);

		// -----------------------------------
		// Add items and dynamically build the table...
		// -----------------------------------
		
		// Initialize TextView array
		TextView[][] tableColumns = new TextView[tableItems.size()][4];
		
		// Create the basics of the table
		TableRow[] tableRows = new TableRow[tableItems.size()];
		
		// Bottom padding for each row
		int spacing = 10 * (int)(getResources().getDisplayMetrics().density);
		
		// Row 0 is the title row and the last row is the footer; both are drawn in white.
		for (int i=0;i<tableItems.size();i++) {
			
			// Create table row.
			tableRows[i] = new TableRow(getActivity());
			
			tableRows[i].setPadding(0, 0, 0, spacing);
			
			for (int j=0;j<4;j++) {
				
				// Set the column data
				tableColumns[i][j] = new TextView(getActivity());
				
				tableColumns[i][j].setGravity(Gravity.CENTER);
				tableColumns[i][j].setTypeface(TEXT_STYLE);
				tableColumns[i][j].setTextSize(TEXT_SIZE);
				tableColumns[i][j].setTextColor(ColorUtil.getChartZoneFillColor(3));
				
				// If header or footer row
				if (i == 0 || i == tableItems.size()-1) {
					tableColumns[i][j].setTextColor(0xFFFFFFFF);
				}
				
				// Get the string for this item.
				SplitTableItem item = tableItems.get(i);
				
				// ---------------------------------------
				// Set the string TEXT value here
				// ---------------------------------------
				if (j == 0) {
					tableColumns[i][j].setText(item.currentSplit);
				} else if (j == 1) {
					tableColumns[i][j].setText(item.distance);
				} else if (j == 2) {
					tableColumns[i][j].setText(item.time);
				} else if (j == 3) {
					// Only four columns are shown, so the last column holds either BPM or
					// pace/speed, not both. BPM is chosen for workout types 1 and 4, or when there
					// is heart data but no GPS.
					if (workout.getWorkoutType() == 1 || 
						workout.getWorkoutType() == 4 ||
						(workout.hasHeartData() && !workout.hasGPSData())) {
						tableColumns[i][j].setText(item.bpm);
					} else { 
						tableColumns[i][j].setText(item.pace);
					}
				}
				
				// Add column
				tableRows[i].addView(tableColumns[i][j]);
				
			} // for j
			
			// If this is the footer row, add it to the FOOTER table.
			if (i < tableItems.size()-1) {
				mainTable.addView(tableRows[i]);
			} else {
				// Add the row 
				footerTable.addView(tableRows[i]);				
			}
			
		} // for i
		
	} // setupSplitsTable
	
	
    // ---------------------------------------------------------------------
    // SplitTableItem class
    // Used internally for managing the Splits data.
    // ---------------------------------------------------------------------
	private static class SplitTableItem {
		String currentSplit;
		String time;
		String distance;
		String pace;
		String bpm; 
	}
	
	// ------------------------------
	// WorkoutFragment Interface
	// ------------------------------
    @Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrentLap, boolean isWorkoutActive) {

	}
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
	public void setSeriesType(int selectedSeries) {
		
	}
	@Override
	public void setDaylightMode(boolean isDaylightEnabled) {
		
	}
	@Override
	public void onSelected(boolean isSelected) {
		
	}

    
}
