/*
 * Screen that shows when workouts were last synced and offers buttons to sync now, re-run one kind
 * of sync, reset the last sync date, clear the sync queue or re-authenticate the device. Each
 * retry handler first sends unregistered accounts to registration. Otherwise it builds a
 * SyncManager set up for one sync kind and runs it through the inner SyncTask. The non-null task
 * field blocks a second run until syncCompleted clears it. SyncTask shows a progress dialog, runs
 * the sync on a worker thread with itself as step listener, then dismisses the dialog, shows a
 * completion alert and opens re-authentication if the session expired.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LaunchActivity;
import com.elvalio.app.activity.registration.UserReauthenticationActivity;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.weblocker.SyncStatusObject;

import org.json.JSONObject;

public class SyncLogActivity extends Activity {

	private final static String TAG = "SyncLogActivity";

	private TextView lastSyncDate;

	private ElvalioAccount account;

	/**
	 * Non-null while a sync is running; every retry handler checks it so only one SyncTask runs at
	 * a time, and only syncCompleted sets it back to null.
	 */
	private SyncTask task = null;
    /**
     * Replaced by a retry handler just before it starts a task; SyncTask.doInBackground reads this
     * field, so it must be configured before execute() is called.
     */
    private SyncManager syncManager;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.sync_log_activity);
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("Sync Log");
		getActionBar().setDisplayHomeAsUpEnabled(true);
        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

		// The device id button stays visible only in debug builds.
		if ( !ElvalioAppBuild.isDebugBuild() )
		{
			((Button) findViewById( R.id.sync_log_reestablish_deviceid )).setVisibility( View.GONE );
		}

		account = ElvalioAccount.getInstance( getApplicationContext() );
		lastSyncDate = (TextView) findViewById( R.id.sync_log_last_sync_date );
	}

    @Override
    protected void onResume(){
        super.onResume();
        AppAnalyticsManager.getInstance().trackPageView("/syncLog");

		refreshLastSyncDate();
	}

    @Override
    protected void onDestroy(){
        super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
    }

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() )	{
			case android.R.id.home: {
				finish();
				return false;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Picks the label text in three cases: null means the account was never synced, the reset
	 * marker asks for a sync, and any other value is parsed as a UTC date-time string and shown
	 * through the Date's toString().
	 */
	void refreshLastSyncDate() {
		if ( account.getLastSyncDateForWorkout() == null ) {
			lastSyncDate.setText( "Account has not been synced yet.." );
		}
		else {
			String lastSyncDateString = account.getLastSyncDateForWorkout();
			// This exact epoch string is treated as a reset date, so it is shown as a prompt to
			// sync instead of being parsed.
			if ( lastSyncDateString.equals("1970-01-01T00:00:00") )	{
				lastSyncDateString = "sync date has been reset.. Sync Now.";
			}
			else {
				lastSyncDateString = DateUtil.dateFromUTCDateTimeString( lastSyncDateString ).toString();
			}

			lastSyncDate.setText( lastSyncDateString );
		}
	}

	/**
	 * Opens the MyDataSync screen for registered accounts; unregistered ones get the registration
	 * prompt instead.
	 */
	public void onSyncNow( View view ) {
		DebugLog.i(TAG,"onSyncNow()");
		if ( !account.hasRegistered() )	{
			sendUserToRegistration();
		}
		else {
			startActivity( new Intent( this, MyDataSync.class ) );
		}
	}

	public void onProfileRetry( View view ) {
		DebugLog.i(TAG,"onProfileRetry()");
		if ( !account.hasRegistered() ) {
			sendUserToRegistration();
		}
		else {
			// A tap while a sync is already running is ignored without any message.
			if ( task == null ) {
				syncManager = new SyncManager( getApplicationContext() );
				syncManager.configure( SyncManager.ACCOUNT_SYNC );
				task = (SyncTask) new SyncTask().execute();
			}
		}
	}

	public void onZonesRetry( View view ) {
		DebugLog.i(TAG,"onZonesRetry()");
		if ( !account.hasRegistered() )	{
			sendUserToRegistration();
		}
		else {
			if ( task == null ) {
				syncManager = new SyncManager( getApplicationContext() );
				syncManager.configure( SyncManager.ZONES_SYNC );
				task = (SyncTask) new SyncTask().execute();
			}
		}
	}

	public void onWorkoutsRetry( View view ) {
		DebugLog.i(TAG,"onWorkoutsRetry()");
		if ( !account.hasRegistered() )	{
			sendUserToRegistration();
		}
		else {
			if ( task == null )	{
				syncManager = new SyncManager( getApplicationContext() );
				syncManager.configure( SyncManager.WORKOUTS_SYNC );
				task = (SyncTask) new SyncTask().execute();
			}
		}
	}

	public void onResetLastSyncDate( View view ) {
		DebugLog.i( TAG, "onResetLastSyncDate()" );
		// The label is refreshed at once so it reflects whatever value the reset stored.
		account.resetLastSyncDateForWorkout();
		refreshLastSyncDate();
	}

	public void onSyncRepair( View view ) {
		DebugLog.i( TAG, "onSyncRepair()" );
		if ( !account.hasRegistered() )	{
			sendUserToRegistration();
		}
		else {
			if ( task == null )	{
                syncManager = new SyncManager(getApplicationContext());
				syncManager.configure(SyncManager.WORKOUTS_SYNC_SLOW);
				task = (SyncTask) new SyncTask().execute();
			}
		}
	}

	public void onClearSyncQueue( View view ) {
		DebugLog.i( TAG, "onClearSyncQueue()" );
		SyncQueue.getInstance( this );
		SyncQueue.clearQueue();
	}

	public void onReestablishDeviceId( View view ) {
		DebugLog.i( TAG, "onReestablishDeviceId" );
		// Opens re-authentication in a new task without checking registration, unlike the sync
		// handlers.
		startActivity( new Intent( this, UserReauthenticationActivity.class )
				.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
	}

	/**
	 * Shows a long toast explaining that syncing needs registration, then opens the launch screen.
	 */
	void sendUserToRegistration() {
		Toast.makeText( this, "Register for free to use backup syncing.",
				Toast.LENGTH_LONG ).show();
		startActivity( new Intent( this, LaunchActivity.class ) );
	}

	/**
	 * Runs one configured SyncManager pass off the UI thread and receives its step callbacks. Only
	 * syncCompleted changes the UI; step results are just logged.
	 */
	private class SyncTask extends AsyncTask<Void, Void, Void> implements SyncManager.SyncStepListener {

		@Override
		protected void onPreExecute() {
            AlertUtil.showProgress(SyncLogActivity.this, "Syncing", "Please Wait..." );
		}

		@Override
		protected Void doInBackground( Void... params ) {
            // beginSyncing runs on the worker thread and reports steps and completion back through
            // this listener.
            syncManager.beginSyncing(this);
			return null;
		}

		@Override
		public void syncStepComplete( SyncManager.SyncStep syncStep, JSONObject dictionaryResponse ) {
			DebugLog.i( TAG, "syncStepComplete()" );
		}

		@Override
		public void syncStepFailed( SyncManager.SyncStep syncStep, String error ) {
			DebugLog.i( TAG, "syncStepFailed(): " + error );
		}

		@Override
		public void syncCompleted( final boolean isSessionExpired ) {
			DebugLog.i( TAG, "syncCompleted()" );
			// UI work is posted to the main thread because the completion can be reported from the
			// worker thread; clearing task here lets the next retry start a new sync.
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
                    AlertUtil.dismissProgress();
					task = null;
                    AlertUtil.show(SyncLogActivity.this, "Sync Process Complete", "", null);
					if ( isSessionExpired )
					{
						startActivity( new Intent( SyncLogActivity.this, UserReauthenticationActivity.class ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
					}
				}
			} );
		}

        @Override
        public void onSyncStatus( SyncStatusObject status ) {}
	}
}
