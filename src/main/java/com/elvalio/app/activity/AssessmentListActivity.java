/*
 * Lists the assessment routines that suit the workout type passed in the ViewType extra, and
 * starts an assessment for the row the user taps. onCreate resolves the workout type and fills
 * data once through setUpAssessmentData. Each onResume builds a fresh adapter over that list and
 * checks the cardio-assessment privilege; when the privilege is off, the user is sent to upgrades
 * or the activity closes. A tap stores the chosen routine in the shared RoutineDefinitions
 * instance and launches AssessmentLaunchActivity for a result. A WORKOUT_LAUNCHED reply is passed
 * back to this activity's own caller before it finishes.
 */
package com.elvalio.app.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.routines.RoutineDefinitions;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.ArrayList;

/**
 * Activity will present a list of Routines to the end user
 * who can then select which routine will be used to run a 
 * Fitness Assessment
 */
public class AssessmentListActivity extends ListActivity {

	private final static String TAG = "AssessmentListActivity";
	
	/**
	 * Replaced on every onResume. It reads the data field directly, so it holds no copy of the
	 * list.
	 */
	private AssessmentListAdapter adapter;
	/**
	 * Filtered routines in display order. A row position is the index used by both getView and
	 * onListItemClick. The list is filled only once, from onCreate.
	 */
	private ArrayList<RoutineDef> data = new ArrayList<RoutineDef>();
	private RoutineDefinitions routineDefinitions;
	/**
	 * Workout type chosen by the caller. It drives both the routine filtering and the icon shown
	 * on every row.
	 */
	private WorkoutTypeDef workoutType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assessment_list);

		getListView().setBackgroundColor(Color.BLACK);
		getListView().setCacheColorHint(Color.BLACK);        

		AppAnalyticsManager.getInstance(this.getApplication()).startTrackingActivity(this.getClass().getSimpleName());
		
		getActionBar().setTitle("Fitness Assessments");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		LayerDrawable bg = (LayerDrawable) this.getResources().getDrawable(R.drawable.ui_actionbar_bg);
		this.getActionBar().setBackgroundDrawable(bg);

		// The ViewType extra is read through getExtras(), so the launching intent must carry
		// extras. The second argument 0 is passed as given.
		workoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition(getIntent().getExtras().getInt("ViewType"), 0);
		routineDefinitions = RoutineDefinitions.getInstance();
		
		setUpAssessmentData();
		
	}

	/**
	 * Walks every routine and appends the qualifying ones, keeping the definitions' order. A
	 * routine qualifies when it is an assessment and its own workout type either equals the
	 * selected one or is 1. Two cases are then skipped.
	 */
	void setUpAssessmentData() {
		for (RoutineDef route : routineDefinitions.getRoutinesArray()) {
			
        	int workoutTypeRoutine = route.getWorkoutType();
        	
        	//find assessment routines that match the workout type, or whose workout type is 1

        	if (workoutTypeRoutine == workoutType.getWorkoutType() || workoutTypeRoutine == 1)
        	{
        		if ( route.isAssessment() )
        		{
        			// When the selected workout type is 128 or 2, the routine with id
        			// CP30CardioAssess is left out.
        			if ( (workoutType.getWorkoutType() == 128 || workoutType.getWorkoutType() == 2) && route.getId().equals("CP30CardioAssess"))
        				continue; 
        			else if ( workoutType.isWorkoutTypeDefinitionRunWalkHike() && ((Profile.getInstance(this).isUnitOfMeasureStandard() && route.getId().equals(String.format("%s%d", "RockportWalkingAssessMetric", workoutTypeRoutine)))
        					|| (!Profile.getInstance(this).isUnitOfMeasureStandard() && route.getId().equals(String.format("%s%d", "RockportWalkingAssess", workoutTypeRoutine)))))
        					continue; 
        					
	        		// Reached only when neither skip applied. For run, walk or hike types, the
	        		// Rockport id that does not match the profile's units is dropped. For example,
	        		// with standard units and a routine of type 4, RockportWalkingAssessMetric4 is
	        		// skipped; with non-standard units, RockportWalkingAssess4 is skipped.
	        		data.add(route);
        		}
        	}
        }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so while the privilege is off the upgrade prompt reappears each
		// time the activity returns to the front.
		AppAnalyticsManager.getInstance().trackPageView("/assessmentList");
		adapter = new AssessmentListAdapter();
		setListAdapter(adapter);
		
		if ( ElvalioAppPrivileges.isCardioAssessmentsEnabled(getApplicationContext()) == false )
		{
			DebugLog.i(TAG, "Cardio Assessments are DISABLED");
			// Both buttons cancel the dialog and finish this activity. Proceeding also opens
			// MyUpgradesActivity before finishing.
			AlertUtil.showWithCancel(this, "In-App Upgrades", "Upgrade required to use Fitness Assessments", "Proceed to In-App Upgrades",
					new DialogInterface.OnClickListener() { // on proceed
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							AssessmentListActivity.this.startActivity(new Intent(AssessmentListActivity.this, MyUpgradesActivity.class));
							finish();
						}
					}, 
					new DialogInterface.OnClickListener() { // on cancel
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();				
						}
					});
			}
		else
			DebugLog.i(TAG, "Cardio Assessments are ENABLED");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with startTrackingActivity in onCreate, using the same simple class name as the
		// key.
		AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {	
		   // CHECK_IF_WORKOUT_LAUNCHED is the request code used in onListItemClick to launch
		   // AssessmentLaunchActivity. A result of WORKOUT_LAUNCHED from it is passed up to this
		   // activity's own caller before finishing, so the whole chain can close.
		   case WorkoutActivity.CHECK_IF_WORKOUT_LAUNCHED:
			   if ( resultCode == WorkoutActivity.WORKOUT_LAUNCHED ) {
				   setResult(resultCode); // tell parent that we're done with ourself...
				   finish();
			   }
			   break;

		    default:
		        break;
		}
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        super.onListItemClick(l, v, pos, id);
        // The choice is handed over through the RoutineDefinitions singleton, not the intent; only
        // the workout type travels as the ViewType extra. pos indexes data directly, which matches
        // the order getView draws.
        RoutineDefinitions.getInstance().setSelectedRoutine( data.get(pos) );
        
        Intent i = new Intent(getApplicationContext(),AssessmentLaunchActivity.class);
        i.putExtra("ViewType", workoutType.getWorkoutType());		
        startActivityForResult(i, WorkoutActivity.CHECK_IF_WORKOUT_LAUNCHED);
    }
	
	/**
	 * Caches a row's child views. Each view is looked up with findViewById once, on its first
	 * request, and then reused.
	 */
	private class ViewHolder {
		private View row;
        private ImageView workoutImage = null;
        private TextView primaryText = null;
        private TextView secondaryText = null;
        
        public ViewHolder(View row) {
            this.row = row;
        }

        ImageView getWorkoutImage() {
            if (workoutImage == null) {
                workoutImage = (ImageView) row.findViewById(R.id.assessment_list_item_image_icon);
            }

            return workoutImage;
        }

        TextView getPrimaryText() {
            if (primaryText == null) {
                primaryText = (TextView) row.findViewById(R.id.assessment_list_item_primary_text);
            }
            return primaryText;
        }

        TextView getSecondaryText() {
            if (secondaryText == null) {
                secondaryText = (TextView) row.findViewById(R.id.assessment_list_item_secondary_text);
            }
            return secondaryText;
        }
	}
		
    private class AssessmentListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public AssessmentListAdapter() {
            // Obtained once per adapter and reused for every row inflated in getView.
            inflater = (LayoutInflater) AssessmentListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }   

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Rows are recycled. A null convertView is inflated and tagged with a new ViewHolder;
            // otherwise the holder already stored in its tag is reused.
            final RoutineDef routine = data.get(position);
            ViewHolder holder = null;
            View view = convertView;
            
            if (view == null) {
                view = inflater.inflate(R.layout.assessment_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } 
            else {
            	holder = (ViewHolder) view.getTag();
            }
            
            if(routine.getName() != null) {

            	TextView primaryText = holder.getPrimaryText();
            	primaryText.setText(routine.getName());
               
            	TextView secondaryText = holder.getSecondaryText();
            	
            	// Minutes come from integer division by 60 and seconds from the remainder. A zero
            	// remainder gets an extra 0 appended, so 90 seconds reads 1:30 min and 120 seconds
            	// reads 2:00 min.
            	secondaryText.setText(String.format("%d:%d%s min",routine.getDurationInSeconds()/60, 
	            		routine.getDurationInSeconds()%60, 
	            		(routine.getDurationInSeconds()%60 == 0) ? "0" : ""));
            }
            
            ImageView workoutImageView = holder.getWorkoutImage();
            // The icon comes from the activity's workout type, not the routine, so every row shows
            // the same image.
            workoutImageView.setImageResource(ElvalioWorkoutTypes.getImageResourceByWorkoutType(getApplicationContext(), workoutType));
         
            return view;
        }
    }

}
