/*
 * Confirms and carries out logout for a registered account. onCreate closes at once with a toast
 * when no account is registered. Otherwise it counts the entries in the "workouts" directory and
 * shows a confirmation dialog. Ok deletes those files and the heart zone sets, clears preferences
 * and a series of singletons, then shows a final alert whose button returns to DigifitTabs.
 * Analytics tracking starts in onCreate, records a page view in onResume and finishes in
 * onDestroy.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.workout.WorkoutHistory;

/**
 * Display a logout dialog confirming intentions to logout of registration account.
 */
public class LogoutActivity extends Activity {
	private static final String TAG = "LogoutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.i(TAG, "onCreate()");

		// Tracking starts before the registration check, so the early-finish path also reaches the
		// finishTrackingActivity call in onDestroy.
		AppAnalyticsManager.getInstance(getApplication())
				.startTrackingActivity(getClass().getSimpleName());

		// The return after finish() stops the rest of onCreate, so no dialog is built for an
		// unregistered user.
		if (!ElvalioAccount.getInstance(getApplicationContext())
				.hasRegistered()) {
			Toast.makeText(getApplicationContext(),
					"You are not logged in.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// The count is every entry listed in the directory; with three files the message begins "3
		// locally stored workouts will be lost".
		String[] files = FileUtil.retrieveDirectory(getApplicationContext(),
				"workouts").list();
		int workoutsNotSynced = files.length;

		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Are you sure you would like to logout?");
		alert.setMessage(workoutsNotSynced
				+" locally stored workouts will be lost, including any profile changes or heart zone settings, and other data that has not been synced.");

		// Ok removes local files first, then clears preferences and the in-memory singletons, and
		// only then reports that logout succeeded.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				
				//clear local storage
				clearLocalData();

				
				//logout
				PrefUtil.clearData(getApplicationContext());
				ElvalioAccount.getInstance(getApplicationContext()).clear();
				Profile.getInstance(getApplicationContext()).clear();
				WorkoutHistory.getInstance(getApplicationContext()).clear();
				ActivitySummaryList.getInstance(getApplicationContext()).clear();
				ActivityBestsList.getInstance(getApplicationContext()).clear();
				StoreProducts.getInstance(getApplicationContext()).clear();
				AdSettings.getInstance(getApplicationContext()).clear();

				
				// Each call clears the WorkoutProfile instance returned for that numeric key;
				// seven keys are cleared in turn.
				WorkoutProfile.getInstance(getApplicationContext(), 2).clear();
				WorkoutProfile.getInstance(getApplicationContext(), 1).clear();
				WorkoutProfile.getInstance(getApplicationContext(), 512).clear();
				WorkoutProfile.getInstance(getApplicationContext(), 1024).clear();
				WorkoutProfile.getInstance(getApplicationContext(), 128).clear();
				WorkoutProfile.getInstance(getApplicationContext(), 4).clear();
				WorkoutProfile.getInstance(getApplicationContext(), 256).clear();

				
				// The activity stays open behind this alert until it is dismissed; its button
				// starts DigifitTabs with CLEAR_TOP, which drops activities above an existing
				// DigifitTabs in the task, then finishes this one.
				AlertUtil.show(LogoutActivity.this,
						"You have been logged out.", "",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
								//return to the main tabs
								Intent i = new Intent(LogoutActivity.this,
										DigifitTabs.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						});

			}
		});

		// Cancel closes the activity without touching any stored data.
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finish();
					}
				});

		alert.show();
		
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, so returning to this screen logs another page view.
        AppAnalyticsManager.getInstance().trackPageView("/registrationLogout");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
    }

	/**
	 * Clear locally stored workouts and heart zone set list.
	 */
	void clearLocalData() {
		// Heart zone sets are cleared first; then each name listed in "workouts" is deleted one by
		// one through FileUtil.deleteFile.
		TargetHeartZoneSetList.clear(getApplicationContext());
		
		//remove all workout files from storage
		String[] files = FileUtil.retrieveDirectory(getApplicationContext(),
				"workouts").list();
		// The directory is listed again here, so this loop covers the files present at Ok time,
		// not those counted when the dialog was built.
		for (int i = 0; i < files.length; i++) {
			FileUtil.deleteFile(getApplicationContext(),
					"workouts", files[i]);
		}

		// The logged number is how many names were listed, since the result of each deleteFile
		// call is not checked.
		DebugLog.i(TAG, files.length
				+ " locally stored workouts have been removed from storage");

	}

}
