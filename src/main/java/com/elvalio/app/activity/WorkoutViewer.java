package com.elvalio.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.share.FacebookActivity;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.asynctasks.DeleteWorkoutTask;
import com.elvalio.kit.asynctasks.LoadWorkoutTask;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutSummary;

/**
 * WorkoutViewer
 *
 * Shows a saved workout in a WorkoutView in historical mode: notes, stats, splits, zones, charts,
 * recovery, map and so on. A workout not yet synced ("TID" id) is read from its local file, a
 * synced one is fetched from workout/snapshots. The notes editor on the Notes page edits or
 * deletes the workout through this screen, and the Share action opens the Facebook share screen.
 */
public class WorkoutViewer extends AppCompatActivity implements WorkoutView.WorkoutViewListener,
		LoadWorkoutTask.LoadWorkoutTaskInterface, DeleteWorkoutTask.DeleteWorkoutTaskInterface {

	private static final String TAG = "WorkoutViewer";

	private static final String WORKOUT_ID_KEY = "workoutId";

	private static final int MENU_SHARE = 1;

	private WorkoutView workoutView;
	private WorkoutSummary summary;
	private Workout workout;
	private ProgressDialog progDialog;

	public static void launch(Context context, String workoutId) {
		Intent i = new Intent(context, WorkoutViewer.class);
		i.putExtra(WORKOUT_ID_KEY, workoutId);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_viewer);

		workoutView = (WorkoutView) findViewById(R.id.workout_viewer_view);

		String workoutId = getIntent().getStringExtra(WORKOUT_ID_KEY);
		summary = WorkoutHistory.getInstance(this).getWorkoutById(workoutId);
		if (summary == null) {
			DebugLog.e(TAG, "No workout in history with id " + workoutId);
			Toast.makeText(this, "This workout no longer exists.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		getSupportActionBar().setTitle(summary.getWorkoutTypeDef().getDisplayTitle());

		new LoadWorkoutTask(this, this, summary).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Nothing to share until the workout has loaded.
		menu.findItem(MENU_SHARE).setEnabled(workout != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SHARE) {
			shareOnFacebook();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The share screen posts the workout's page with these four texts, e.g. "Morning run",
	 * "Run", "3.10 mi in 30:00, 350 calories".
	 */
	void shareOnFacebook() {
		Intent i = new Intent(this, FacebookActivity.class);
		i.putExtra("link", workout.getShareUrl());
		i.putExtra("name", workout.getDesc());
		i.putExtra("caption", workout.getWorkoutTypeDef().getDisplayTitle());
		i.putExtra("description", String.format("%s %s in %s, %s calories", workout.getTotalDistance().trim(),
				workout.getTotalDistanceTitle(), workout.getElapsedTime(), workout.getCalories()));
		startActivity(i);
	}

	void showWorkout(Workout loadedWorkout) {
		workout = loadedWorkout;
		// The presenter and listener must be set before setup, which hands them to the pages.
		workoutView.setWorkoutPresenter(workout);
		workoutView.setListener(this);
		workoutView.setup(workout.getWorkoutTypeDef(), WorkoutView.DATAMODE_HISTORICAL);
		invalidateOptionsMenu();
	}

	void dismissProgress() {
		if (progDialog != null) {
			progDialog.dismiss();
			progDialog = null;
		}
	}

	// ------------------------------
	// LoadWorkoutTaskInterface
	// ------------------------------
	@Override
	public void onLoadStarted() {
		progDialog = new ProgressDialog(this);
		progDialog.setCancelable(true);
		progDialog.setTitle("Workout");
		progDialog.setMessage("Loading...");
		progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDialog.setMax(100);
		progDialog.show();
	}

	@Override
	public void onLoadProgress(int percentComplete) {
		if (progDialog != null) {
			progDialog.setProgress(percentComplete);
		}
	}

	/**
	 * Called on the worker thread for a workout read from its file, on the main thread otherwise.
	 */
	@Override
	public void onLoadFinished(final Workout w) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				showWorkout(w);
			}
		});
	}

	@Override
	public void onLoadCancelled() {
		finish();
	}

	@Override
	public void onLoadError(final String errorMessage) {
		DebugLog.e(TAG, "onLoadError: " + errorMessage);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Toast.makeText(WorkoutViewer.this, "Unable to load this workout. Please try again.", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void onConnectionEstablished() {
	}

	// ------------------------------
	// WorkoutViewListener
	// ------------------------------
	@Override
	public void onDeleteWorkout() {
		new DeleteWorkoutTask(this, this, summary).execute();
	}

	@Override
	public void onRefreshViews() {
		workoutView.getViewPagerAdapter().refreshAllViews();
	}

	@Override
	public void startNewLapWithLapType(int lapType) {
		// laps are only taken during a live workout
	}

	// ------------------------------
	// DeleteWorkoutTaskInterface
	// ------------------------------
	@Override
	public void onDeleteStarted() {
		progDialog = new ProgressDialog(this);
		progDialog.setCancelable(true);
		progDialog.setTitle("Task");
		progDialog.setMessage("Deleting activity.");
		progDialog.show();
	}

	@Override
	public void onDeleteFinished() {
		dismissProgress();
		finish();
	}

	@Override
	public void onDeleteCancelled() {
	}

	@Override
	public void onDeleteError(String errorMessage) {
		DebugLog.e(TAG, "onDeleteError: " + errorMessage);
		// An HTTP error is reported from the worker thread, then again on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Toast.makeText(WorkoutViewer.this, "Error Deleting : Please try again...", Toast.LENGTH_LONG).show();
			}
		});
	}
}
