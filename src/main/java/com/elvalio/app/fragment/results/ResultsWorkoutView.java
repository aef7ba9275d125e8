/*
 * Shows the saved workout history as a list, with an image in its place when there are no
 * workouts, and lets the user open, delete or sync workouts. onCreateView inflates the layout,
 * loads the list through setupListViewData and wires tap, long-press and sync handlers. The data
 * field is the one list shared by the adapter, the click handlers and deleteWorkout, so list
 * positions always index into it. A long press confirms, then runs DeleteWorkoutTask, whose
 * callbacks show and dismiss a progress dialog and ask the host ResultsActivity to refresh all
 * views. refresh reloads data from WorkoutHistory and rebuilds the adapter only when the history
 * differs or is flagged as changed.
 */
package com.elvalio.app.fragment.results;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.MyDataSync;
import com.elvalio.app.activity.ResultsActivity;
import com.elvalio.app.activity.WorkoutViewer;
import com.elvalio.app.activity.registration.LaunchActivity;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.asynctasks.DeleteWorkoutTask;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ResultsWorkoutView extends Fragment implements WorkoutFragment, DeleteWorkoutTask.DeleteWorkoutTaskInterface{
	/**
	 * Tag for the DebugLog calls in setupListViewData and the pending-workout message in getView;
	 * the other log calls pass a literal string instead.
	 */
	private static final String TAG = "WorkoutLiveLapView";

	private ListView listView;
	private ImageView imageView;
	private RelativeLayout headerView;
	private WorkoutView.WorkoutViewListener listener;
	/**
	 * Snapshot from WorkoutHistory.sortedWorkouts(); the adapter reads this field on every call,
	 * so replacing it only shows on screen once setAdapter runs again.
	 */
	private ArrayList<WorkoutSummary> data;
	private WorkoutHistory workoutHistory;
	/**
	 * Created in onDeleteStarted; onDeleteFinished and onDeleteError dismiss it, so they rely on
	 * onDeleteStarted having run first for the same task.
	 */
	private ProgressDialog progDialog;

	private WorkoutResultsCustomAdapter adapter;

	public ResultsWorkoutView() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View v = inflater.inflate(R.layout.results_workouts,container, false);

		// These three views must be found before setupListViewData runs, because it sets their
		// visibility straight away.
		this.listView = (ListView) v.findViewById(android.R.id.list);
		this.headerView = (RelativeLayout) v.findViewById(R.id.list_header);
		this.imageView = (ImageView) v.findViewById(R.id.no_workouts_image);

		// Data is loaded before the listeners are attached; the listeners only read data when the
		// user touches a row.
		setupListViewData();
		setListViewClickListener();
		setListViewLongClickListener();

		v.findViewById(R.id.sync_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppAnalyticsManager.getInstance().trackEvent( "ButtonClick", "resultsSyncTap", "", 0 );
				// Registered users go to the sync screen; anyone else gets a toast and the
				// launch/registration screen instead.
				boolean hasRegistered = ElvalioAccount.getInstance(getActivity()).hasRegistered();

				if ( hasRegistered ) {
					//Launch sync activity
					Intent i = new Intent(getActivity(), MyDataSync.class);
					getActivity().startActivity(i);	
				} else {
					//Launch Registration Activity
					Toast.makeText(getActivity(), "Register for free to use backup syncing.", Toast.LENGTH_LONG).show();

					Intent i = new Intent( getActivity(), LaunchActivity.class );
					getActivity().startActivity(i);
				}
			}
		});

		return v;
	}

	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Pulls data from the workout DB and creates the ListView Adapter, displays the ListView
	 * Shows the NO_WORKOUT view if the database is empty.
	 */
	public void setupListViewData() {
		// Called from onCreateView, when the fragment is attached, so getActivity() is available
		// for the history singleton.
		workoutHistory = WorkoutHistory.getInstance(getActivity());
		data = workoutHistory.sortedWorkouts();

		// On an empty history no adapter is created, so adapter stays null until refresh finds new
		// data and calls setAdapter.
		if(data.isEmpty()){
			DebugLog.i(TAG, "No activity history data");
			imageView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
		} else {
			setAdapter();
		}
	}

	/**
	 * Helper method for setting the ListView to the new custom Adapter
	 */
	void setAdapter(){
		// A fresh adapter is set rather than notifying the old one; it reads the current data
		// field, so it shows whatever list refresh just loaded.
		adapter = new WorkoutResultsCustomAdapter();
		listView.setAdapter(adapter);
		if (data.size() > 0){
			imageView.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Default ListView Adapter Class, has overrides/abstract definitions that populate the ListView with Workout Data
	 */
	public class WorkoutResultsCustomAdapter extends BaseAdapter{

		/**
		 * Resolved when the adapter is constructed, so the fragment must be attached to an
		 * activity at that point.
		 */
		private LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public long getItemId(int position) { return position;	}

		@Override
		public int getCount(){ return data.size(); }

		@Override
		public Object getItem(int position){ return data.get(position); }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WorkoutSummary summary = (WorkoutSummary) getItem(position);
			ViewHolder holder = null;

			// Recycled rows keep their ViewHolder in the tag; every field set below must be set on
			// both branches so that no old row's content is left behind.
			if ( convertView == null ) {
				convertView = inflater.inflate(R.layout.workout_results_item, null);
				holder = new ResultsWorkoutView.ViewHolder(convertView);
				convertView.setTag( holder );
			} else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Titled workouts show the title, then "date | duration" on the second line, using a
			// fixed US-locale pattern of weekday, month, day and 12-hour time.
			if (summary.notesTitle != null && !summary.notesTitle.equals("")){//with title
				TextView primaryText = holder.getPrimaryText();
				primaryText.setText(summary.notesTitle);
				SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM dd h:mm a", Locale.US);
				String timeStamp = dateFormat.format(summary.startTime);
				String formattedDuration = StringUtil.getFormattedDuration(summary.elapsedSeconds);


				TextView secondaryText = holder.getSecondaryText();
				secondaryText.setText(String.format("%s | %s", timeStamp, formattedDuration));
			}
			else
			{//no title
				/*
				 * Do the scrub for things with no Title
				 */
				
				String formattedTimeStamp = StringUtil.formatTimeStamp(DateUtil.formatDate(summary.startTime));;
				TextView primaryText = holder.getPrimaryText();
				primaryText.setText(formattedTimeStamp);

				String secondaryString ="";
				DebugLog.i("ResultsWorkoutView", "summary.distance: "+summary.distance);
				// Distance is treated as miles: with standard units 3.1 gives "3.10 mi  ",
				// otherwise it is converted, giving about "4.99 km  ". With zero distance and zero
				// seconds the second line is left empty.
				if ( summary.distance > 0 ) {
					DebugLog.i("ResultsWorkoutView", "units standard?: "+Profile.getInstance(ResultsWorkoutView.this.getActivity()).isUnitOfMeasureStandard());
					if ( Profile.getInstance(getActivity()).isUnitOfMeasureStandard() ) {
						secondaryString += String.format("%1.2f mi  ", summary.distance);
					}
					else {
						secondaryString += String.format("%1.2f km  ", UnitsUtil.milesToKilometers(summary.distance));
					}
					DebugLog.i("ResultsWorkoutView", "secondary string: "+secondaryString);
				}
				if ( summary.elapsedSeconds > 0 ) {
					secondaryString += StringUtil.getFormattedDuration(summary.elapsedSeconds);
				}	

				TextView secondaryText = holder.getSecondaryText();
				secondaryText.setText(secondaryString);
			}

			/*
			 * Build drawable
			 */
			ImageView workoutImageView = holder.getWorkoutImage();
			// A completed assessment gets its type icon with the assessment badge layered on top;
			// every other workout gets the plain type icon.
			if ( summary.isAssessment() && summary.isCompletedAssessment() ) {
				workoutImageView.setImageDrawable( getWorkoutTypeAssessmentDrawable( getActivity(), summary.getWorkoutTypeDef() ) );
			} else {
				int resourceId = ElvalioWorkoutTypes.getImageResourceByWorkoutType( getActivity(), summary.getWorkoutTypeDef() );
				workoutImageView.setImageResource( resourceId );
			}
			
			// Unsynced workouts get the heart marker; resource 0 clears it so a recycled row
			// doesn't keep a marker from an earlier workout.
			if ( summary.isNewWorkoutSinceLastSync() ) {
				DebugLog.i(TAG, "Workout with title \""+summary.notesTitle+"\" is locally stored");
				holder.getPendingImage().setImageResource(R.drawable.yellow_heart);
			} else {
				holder.getPendingImage().setImageResource(0);
			}

			return convertView;
		}
	}

	/**
	 * Caches each row's child views on first use, so findViewById runs once per view per row while
	 * the row is being recycled.
	 */
	private static class ViewHolder {
		private View row = null;

		/*
		 * Row view cache.
		 */
		private TextView primaryText   = null;
		private TextView secondaryText = null;
		private ImageView workoutImage = null;
		private ImageView pendingImage = null;

		public ViewHolder(View row) {
			this.row = row;
		}

		TextView getPrimaryText() {
			if (primaryText == null) {
				primaryText = (TextView) row.findViewById(R.id.workout_item_primary_text);
			}

			return primaryText;
		}

		TextView getSecondaryText() {
			if (secondaryText == null) {
				secondaryText = (TextView)row.findViewById(R.id.workout_item_secondary_text);
			}

			return secondaryText;
		}

		ImageView getWorkoutImage() {
			if (workoutImage == null) {
				workoutImage = (ImageView)row.findViewById(R.id.workout_item_image_icon);
			}

			return workoutImage;
		}

		ImageView getPendingImage() {
			if (pendingImage == null) {
				pendingImage = (ImageView)row.findViewById(R.id.workout_item_pending_icon);
			}

			return pendingImage;
		}
	}

	public void setListViewClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes data directly, so it opens the workout shown at that
				// row in the current snapshot.
				WorkoutViewer.launch( getActivity(), data.get(position).workoutId );
			}
		};

		listView.setOnItemClickListener(listener);
	}

	public void setListViewLongClickListener() {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Copied into a final local so the dialog's OK handler can use it after this
				// method returns.
				final int index = position;
				AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
				builder.setTitle("Delete this Activity?");
				builder.setMessage( "Caution: There will be no backup." )
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The index is read only when OK is pressed, so it refers to whatever data
						// holds at that moment.
						deleteWorkout(index);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});

				builder.create().show();
				// Returning true consumes the long press, so onItemClick does not also fire and
				// open the workout.
				return true;
			}
		};

		listView.setOnItemLongClickListener(listener);
	}

	public void deleteWorkout(int position) {
		String workoutId = data.get(position).workoutId;
		// The summary is looked up again by id in WorkoutHistory, and that object is the one the
		// task receives.
		WorkoutSummary summary = workoutHistory.getWorkoutById(workoutId);

		DeleteWorkoutTask task = new DeleteWorkoutTask(this.getActivity(), this, summary);
		task.execute();
	}

	private static Drawable getWorkoutTypeAssessmentDrawable( Context context, WorkoutTypeDef workoutType ) {
		// LayerDrawable draws index 0 first, so the assessment icon in slot 1 sits over the
		// workout-type icon.
		Drawable[] layers = new Drawable[ 2 ];
		layers[ 0 ] = context.getResources().getDrawable( ElvalioWorkoutTypes.getImageResourceByWorkoutType( context, workoutType ) );
		layers[ 1 ] = context.getResources().getDrawable( R.drawable.assessment_icon_med );

		return new LayerDrawable( layers );
	}

	@Override
	public void onDeleteStarted() {
		// A new dialog is built for each deletion; it is cancelable, so the user can close it
		// before the task reports back.
		progDialog = new ProgressDialog( getActivity() );
		progDialog.setCancelable( true );
		progDialog.setTitle( "Task" );
		progDialog.setMessage( "Deleting activity." );
		progDialog.show();
	}

	@Override
	public void onDeleteFinished() {
		progDialog.dismiss();
		((ResultsActivity)getActivity()).refreshAllViews();
	}

	@Override
	public void onDeleteCancelled() {	}

	@Override
	public void onDeleteError( String errorMsg ) {
		progDialog.dismiss();

		Toast.makeText( getActivity(), "Error Deleting : Please try again...", Toast.LENGTH_LONG).show();
	}

	@Override
	public void refresh() {
		DebugLog.i("ResultsWorkoutView","refresh()");
		// Reloads when the stored list no longer equals the history's list, when the history is
		// flagged as changed, or when only one workout is shown, which forces a rebuild even when
		// the lists compare equal.
		if(!data.equals(workoutHistory.sortedWorkouts()) || workoutHistory.isChanged()||data.size() == 1) {
			// The changed flag is cleared before the reload, so the next refresh reloads only if
			// the history is flagged again or differs.
			workoutHistory.setChanged(false);
			data = workoutHistory.sortedWorkouts();
			setAdapter();
		}
	}

	@Override
	public void setListener(WorkoutView.WorkoutViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataModel(WorkoutPresenter workout) { }

	@Override
	public void setSeriesType(int seriesType) { }

	@Override
	public void setDaylightMode(boolean isDaylightEnabled) { }

	@Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent, boolean isUserScrolling) { }

	@Override
	public void onSelected(boolean selected) { }
}
