/*
 * Builds a page that lists an assessment workout's results next to the matching values now in the
 * user's profile. There is one row per non-zero result plus a heart rate zone row, and each row
 * has a button that offers to copy that result into the profile. The host supplies the workout
 * through setDataModel before the view is created, because onCreateView reads it for the footer
 * and the rows. The set-all button and every row button go through showAlert, which records the
 * chosen action in currentDialog. The dialog's onClick reads that field to pick the save call, may
 * open the profile or zone screen, and then rebuilds the rows through refresh.
 */
package com.elvalio.app.fragment.workout.viewer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.activity.MyProfileActivity;
import com.elvalio.app.activity.ZoneActivity;
import com.elvalio.app.view.AssessmentResultsView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.workout.AssessmentResults;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.Locale;

/**
 * The fragment is its own dialog button listener, so each alert built in showAlert reports back to
 * onClick below.
 */
public class HistoricalAssessmentView extends Fragment implements WorkoutFragment, DialogInterface.OnClickListener {
	private static final String TAG = "HistoricalAssessmentView";


	/**
	 * Codes stored in currentDialog when an alert opens, so the shared onClick knows which result
	 * the pressed button applies to.
	 */
	public static final int ALERT_TAG_SET_ALL_PROFILE = 1;
	public static final int ALERT_TAG_SET_V02MAX_PROFILE = 2;
	public static final int ALERT_TAG_SET_FITRANK_PROFILE = 3;
	public static final int ALERT_TAG_SET_LTHR_PROFILE = 4;
	public static final int ALERT_TAG_SET_MHR_PROFILE = 5;
	public static final int ALERT_TAG_SET_RHR_PROFILE = 6;
	public static final int ALERT_TAG_SET_HR_ZONES = 7;
	public static final int ALERT_TAG_SET_PACE_ZONES = 8;

	Button setAllButton;
	TextView footer;
	Profile profile;
	AssessmentResults results;
	/**
	 * The profile's default heart rate zone set, looked up again on every rebuild; its BPM range
	 * fills the current column of the HR Zones row.
	 */
	TargetHeartZoneSet currentHeartZoneSet;
	/**
	 * Zone set built from this assessment by createHeartZones; when it is null, the HR Zones row
	 * is left out.
	 */
	TargetHeartZoneSet tempAssessmentHeartZoneSet;
	private WorkoutPresenter workout;
	private WorkoutView.WorkoutViewListener listener;
    private int seriesType;

    LinearLayout assessmentLayout;

    /**
     * Action code of the alert opened last. One field serves all alerts, so opening a new alert
     * replaces the code the next button press acts on.
     */
    private int currentDialog;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The profile is fetched once per fragment instance and reused by every rebuild of the
		// rows.
		profile = Profile.getInstance(getActivity());
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the framework adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.workout_historical_assessment, container, false);
		
		footer = (TextView)v.findViewById(R.id.workout_assessment_view_footer);
		// workout must already be set through setDataModel, since this line and addItemsToLayout
		// both dereference it during this call.
		footer.setText(workout.getRoutineDef().getName());

		setAllButton = (Button)v.findViewById(R.id.workout_assessment_view_set_all_button);
		setAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSaveAllToProfileAlert();
			}
		});
		
		assessmentLayout = (LinearLayout)v.findViewById(R.id.assessment_layout);
		// Rows go into assessmentLayout, which refresh later clears and refills the same way.
		addItemsToLayout();

		// The results dialog opens over this page when the viewer first shows the assessment.
		if (savedInstanceState == null) {
			// After a recreation such as a rotation the bundle is non-null, so the dialog is not
			// opened a second time.
			new AssessmentResultsView(getActivity(), (Workout)workout).show();
		}
		
		return v;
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
    
    /**
     * Rebuilds every row from scratch. It re-reads the results, derives the assessment zone set
     * and looks up the profile's default set, then adds one row per non-zero result in the fixed
     * order FitRank, VO2 Max, LTHR, Max HR, Resting HR, HR Zones. itemCount is both the insert
     * index and the colour selector, so rows keep that order with no gaps.
     */
    private void addItemsToLayout() {
    	LinearLayout item;
    	int itemCount = 0;

		results = workout.getAssessmentResults();
		tempAssessmentHeartZoneSet = results.createHeartZones((Workout)workout);
		currentHeartZoneSet = TargetHeartZoneSetList.getInstance(getActivity()).getZoneSetById(profile.getDefaultHeartRateZoneSetId());
		
		// Result colours cycle by row position through itemCount%4. If FitRank is zero and VO2
		// Max, LTHR and Max HR are present, those rows get green, red and orange in that order,
		// and a fifth row would wrap back to green.
		int[] colors = {ColorUtil.getWidgetColorGreen(),ColorUtil.getWidgetColorRed(),ColorUtil.getWidgetColorOrange(),ColorUtil.getWidgetColorBlue()}; 
	    
		// A zero value is treated as no result, so that metric gets no row.
		if(results.getFitRank()!=0){
			// FitRank can only be the first row, so it takes colors[0] directly. Its current
			// column falls back to the fitness level times ten when the profile has no FitRank, so
			// level 7 shows 70.
			item = inflateNewAssessmentResultItem();
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_type)).setText("FitRank");
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setText("" + results.getFitRank());
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setTextColor(colors[0]);
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_current)).setText(profile.getFitRank()==null?""+profile.getFitnessLevelInt()*10:profile.getFitRank());
            ((Button)item.findViewById(R.id.workout_assessment_view_item_set_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveFitnessRankToProfileAlert();
                }
            });
            assessmentLayout.addView(item, itemCount++);
        }
	    
	    // Results are rounded to the nearest whole number for display, so a VO2 Max of 48.6 shows
	    // as 49, while the current column shows the profile's stored text as it is.
	    if (results.getVO2Max()!=0){
	    	item = inflateNewAssessmentResultItem();
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_type)).setText("VO2 Max");
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setText("" + Math.round(results.getVO2Max()));
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setTextColor(colors[itemCount%4]);
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_current)).setText(profile.getVO2Max());
            ((Button)item.findViewById(R.id.workout_assessment_view_item_set_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveVO2MaxToProfileAlert();
                }
            });
            assessmentLayout.addView(item, itemCount++);
        }	    
	    if(results.getLthr()!=0){
	    	item = inflateNewAssessmentResultItem();
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_type)).setText("LTHR");
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setText("" + Math.round(results.getLthr()));
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setTextColor(colors[itemCount%4]);
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_current)).setText(profile.getLactateThreshold());
            ((Button)item.findViewById(R.id.workout_assessment_view_item_set_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveLTHRToProfileAlert();
                }
            });
            assessmentLayout.addView(item, itemCount++);
        }
	    
	    if(results.getMaxHR()!=0){
	    	item = inflateNewAssessmentResultItem();
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_type)).setText("Max HR");
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setText("" + Math.round(results.getMaxHR()));
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setTextColor(colors[itemCount%4]);
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_current)).setText(profile.getHeartRateMax());
            ((Button)item.findViewById(R.id.workout_assessment_view_item_set_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveMHRToProfileAlert();
                }
            });
            assessmentLayout.addView(item, itemCount++);
        }
	    
	    if(results.getRestingHR()!=0){
	    	item = inflateNewAssessmentResultItem();
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_type)).setText("Resting HR");
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setText("" + Math.round(results.getRestingHR()));
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setTextColor(colors[itemCount%4]);
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_current)).setText(profile.getHeartRateSitting());
            ((Button)item.findViewById(R.id.workout_assessment_view_item_set_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveRHRToProfileAlert();
                }
            });
            assessmentLayout.addView(item, itemCount++);
        }
	    
	    // Both BPM ranges are cast to int, which truncates, so 120.9 shows as 120.
	    // currentHeartZoneSet must be non-null whenever this row is built, since its range is read
	    // without a check.
	    if(tempAssessmentHeartZoneSet!=null){
	    	item = inflateNewAssessmentResultItem();
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_type)).setText("HR Zones");
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setText(String.format(Locale.US,"%d-%d",(int)tempAssessmentHeartZoneSet.getMinBPM(),(int)tempAssessmentHeartZoneSet.getMaxBPM()));
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_result)).setTextColor(colors[itemCount%4]);
            ((TextView)item.findViewById(R.id.workout_assessment_view_item_current)).setText(String.format(Locale.US, "%d-%d", (int) currentHeartZoneSet.getMinBPM(), (int) currentHeartZoneSet.getMaxBPM()));
            ((Button)item.findViewById(R.id.workout_assessment_view_item_set_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveHeartZonesAlert();
                }
            });
            assessmentLayout.addView(item, itemCount++);
        }
	    
	}


	/**
	 * Each of these entry points logs and opens the same three-button alert, differing only in
	 * action code and wording.
	 */
	void showSaveAllToProfileAlert() {
		DebugLog.i(TAG, "showSaveAlltoProfileAlert");
		showAlert(ALERT_TAG_SET_ALL_PROFILE, "Save to Profile", "Apply all of your assessment results to your profile?", "Set and Show Profile");
	}

	void showSaveVO2MaxToProfileAlert() {
		DebugLog.i(TAG, "showSaveV02ToProfileAlert");
		showAlert(ALERT_TAG_SET_V02MAX_PROFILE, "Save to Profile", "Apply your 'V02Max' assessment results to your profile?", "Set and Show Profile");
	}

	void showSaveFitnessRankToProfileAlert() {
		DebugLog.i(TAG, "showSaveFitnessRankToProfileAlert");
		showAlert(ALERT_TAG_SET_FITRANK_PROFILE, "Save to Profile", "Apply your 'Fitness Level' assessment results to your profile?", "Set and Show Profile");
	}

	void showSaveLTHRToProfileAlert() {
		DebugLog.i(TAG, "saveLTHRToProfile");
		showAlert(ALERT_TAG_SET_LTHR_PROFILE, "Save to Profile", "Apply your 'Lactate Threshold Level' assessment results to your profile?", "Set and Show Profile");
	}

	void showSaveMHRToProfileAlert() {
		DebugLog.i(TAG, "saveMHRToProfile");
		showAlert(ALERT_TAG_SET_MHR_PROFILE, "Save to Profile", "Apply your 'Maximum Heart Rate' assessment results to your profile?", "Set and Show Profile");
	}

	void showSaveRHRToProfileAlert() {
		DebugLog.i(TAG, "saveRHRToProfile");
		showAlert(ALERT_TAG_SET_RHR_PROFILE, "Save to Profile", "Apply your 'Resting Heart Rate' assessment results to your profile?", "Set and Show Profile");
	}

	/**
	 * The zone alert's neutral label differs because its neutral button opens the zone screen
	 * instead of the profile.
	 */
	void showSaveHeartZonesAlert() {
		DebugLog.i(TAG, "saveHeartZones");
		showAlert(ALERT_TAG_SET_HR_ZONES, "Create Zones", "Create new 'Heart Rate Zones' based on your assessment?", "Set and Show Zones");

	}

	/**
	 * Stores dialogType before building the dialog, so that onClick, shared by all three buttons,
	 * can tell which action was asked for. Positive and neutral both apply the result; button2Text
	 * labels the neutral button, which then also opens a screen.
	 */
	private void showAlert(int dialogType, String title, String message, String button2Text) {
		currentDialog = dialogType;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Set and Return", this)
				.setNeutralButton(button2Text, this)
				.setNegativeButton("Cancel", this);

		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed for every button, Cancel included, before any action runs.
		dialog.dismiss();

		// Positive and neutral both save; they differ only in the navigation that follows.
		if(which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEUTRAL) {
			switch(currentDialog) {
				case ALERT_TAG_SET_ALL_PROFILE:
					DebugLog.i(TAG, "Save All");
					// Only the set-all and zone actions pass the workout along; the single-value
					// saves take no argument.
					results.saveToProfile((Workout) workout);
					break;
				case ALERT_TAG_SET_V02MAX_PROFILE:
					DebugLog.i(TAG, "Save VO2Max");
					results.saveVO2ToProfile();
					break;
				case ALERT_TAG_SET_FITRANK_PROFILE:
					DebugLog.i(TAG, "Save FitRank");
					results.saveFitnessLevelToProfile();
					break;
				case ALERT_TAG_SET_LTHR_PROFILE:
					DebugLog.i(TAG, "Save LTHR");
					results.saveLTHRToProfile();
					break;
				case ALERT_TAG_SET_MHR_PROFILE:
					DebugLog.i(TAG, "Save MHR");
					results.saveMHRToProfile();
					break;
				case ALERT_TAG_SET_RHR_PROFILE:
					DebugLog.i(TAG, "Save Resting Heart Rate");
					results.saveRHRToProfile();
					break;
				case ALERT_TAG_SET_HR_ZONES:
					DebugLog.i(TAG, "Save Heart Zones");
					results.saveHeartZones((Workout) workout);
					break;
			}
		}
		// Neutral opens a follow-up screen after the save. The zone action opens the zone editor
		// with the new set's id under target_zone_activity_bundle_id, and every other action opens
		// the profile screen.
		if(which == DialogInterface.BUTTON_NEUTRAL) {
			Intent i;
			if(currentDialog != ALERT_TAG_SET_HR_ZONES) {
				DebugLog.i(TAG, "Start Profile Activity");
				i = new Intent(getActivity(), MyProfileActivity.class);
			} else {
				DebugLog.i(TAG, "Start CustomZones Activity");
				i = new Intent(getActivity(), ZoneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target_zone_activity_bundle_id",results.getHrzId());
				i.putExtras(bundle);
			}
			getActivity().startActivity(i);
		}
		// Rows are rebuilt after positive or neutral, so the current column is read again from the
		// profile. Cancel leaves them as they are.
		if(which != AlertDialog.BUTTON_NEGATIVE) {
			refresh();
		}
	}
    
    private LinearLayout inflateNewAssessmentResultItem() {
    	// Each row is inflated without a parent; addItemsToLayout attaches it to assessmentLayout
    	// by index.
    	return (LinearLayout)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.workout_historical_assessment_item, null);
    }
    
	@Override
	public void refresh() {
		DebugLog.i(TAG, "refreshWidgets()");
		// Clearing first matters because addItemsToLayout only adds, so a rebuild without it would
		// duplicate every row.
		assessmentLayout.removeAllViews();
		addItemsToLayout();
	}

    @Override
    public void setListener(WorkoutView.WorkoutViewListener l) {
        this.listener = l;
    }

    @Override
    public void setDataModel(WorkoutPresenter workout) {
        // Must be called before onCreateView, since view creation and every rebuild read the
        // results from this presenter and cast it to Workout where needed.
        this.workout = workout;
    }

    /**
     * Left empty, as are the selection and daylight hooks below: this page reacts to none of them.
     */
    @Override
    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean force, boolean paintAll) {

    }

    @Override
    public void onSelected(boolean selected) {

    }

    @Override
    public void setDaylightMode(boolean daylightOn) {

    }

    @Override
    public void setSeriesType(int seriesType) {
        this.seriesType = seriesType;
    }
}
