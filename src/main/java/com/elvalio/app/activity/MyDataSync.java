package com.elvalio.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.UserReauthenticationActivity;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.weblocker.SyncStatusObject;

import java.util.Date;

import org.json.JSONObject;

/**
 * Full cloud sync with progress: profile, account, subscriptions, ad settings, zones, resting pulse
 * and workouts. The sync queue is stopped first; the steps run off the UI thread. When done, the
 * full-sync date is recorded, the queue resumes and the caller gets RESULT_SYNC_COMPLETE. An expired
 * session sends the user to re-authenticate instead.
 */
public class MyDataSync extends Activity implements SyncQueue.QueueEmptiedListener
{
	private static final String TAG = "MyDataSync";

	/** Result code for callers waiting on the sync (LaunchActivity opens the tabs on it). */
	public static final int RESULT_SYNC_COMPLETE = 255;

	private TextView statusText;
	private SyncTask task;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data_sync);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("Sync");
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		statusText = (TextView) findViewById(R.id.my_data_sync_status);

		// A sync still running from before a rotation reports to this instance from now on.
		task = (SyncTask) getLastNonConfigurationInstance();
		if (task != null)
		{
			task.activity = this;
		}
		else if (SyncQueue.prepareForFullSync(this, getApplicationContext()))
		{
			startSync();
		}
		// otherwise queueEmptied starts the sync once the queued operations are cancelled
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/myDataSync");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Keeps the running task across a rotation. It is null once the sync has finished.
		return task;
	}

	/**
	 * Called from the sync queue's service thread.
	 */
	@Override
	public void queueEmptied()
	{
		// The listener is called off the UI thread, but AsyncTask.execute and the status view
		// belong on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startSync();
			}
		});
	}

	private void startSync()
	{
		task = new SyncTask(this);
		task.execute();
	}

	void showStatus(String status)
	{
		// A step without a description leaves the last status on screen.
		if (status != null) statusText.setText(status);
	}

	void onSyncCompleted(boolean sessionExpired)
	{
		// Cleared so a rotation after this point retains no finished task.
		task = null;
		// The queue resumes whether or not the session expired.
		SyncQueue.fullSyncComplete(getApplicationContext());

		if (sessionExpired)
		{
			DebugLog.i(TAG, "session expired, asking for the password again");
			startActivity(new Intent(this, UserReauthenticationActivity.class));
		}
		else
		{
			// The full-sync date is recorded only on success, in UTC.
			ElvalioAccount.getInstance(getApplicationContext()).setLastFullSyncDate(DateUtil.formatDateUTC(new Date()));
			setResult(RESULT_SYNC_COMPLETE);
		}
		finish();
	}

	/**
	 * SyncManager runs every step synchronously on this task's thread; step callbacks arrive there
	 * too and are passed to the UI thread as progress.
	 */
	private static class SyncTask extends AsyncTask<Void, String, Boolean> implements SyncManager.SyncStepListener
	{
		/**
		 * Not final: a new instance after a rotation replaces it. The class is static, so the task
		 * holds no hidden reference to an old activity.
		 */
		MyDataSync activity;
		private final Context context;
		private boolean sessionExpired;

		SyncTask(MyDataSync activity)
		{
			this.activity = activity;
			// The application context outlives any single activity instance the task reports to.
			this.context = activity.getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			SyncManager syncManager = new SyncManager(context);
			syncManager.configure(SyncManager.FULL_SYNC);
			syncManager.beginSyncing(this);
			// syncCompleted runs on this thread inside beginSyncing, so the flag is set by the
			// time it is read.
			return sessionExpired;
		}

		@Override
		protected void onProgressUpdate(String... status)
		{
			activity.showStatus(status[0]);
		}

		@Override
		protected void onPostExecute(Boolean expired)
		{
			activity.onSyncCompleted(expired);
		}

		@Override
		public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject data)
		{
			DebugLog.i(TAG, "syncStepComplete(): " + syncStep.getSyncStep());
		}

		@Override
		public void syncStepFailed(SyncManager.SyncStep syncStep, String errorMessage)
		{
			DebugLog.e(TAG, "syncStepFailed(): " + syncStep.getSyncStep() + ": " + errorMessage);
		}

		@Override
		public void syncCompleted(boolean isSessionExpired)
		{
			sessionExpired = isSessionExpired;
		}

		@Override
		public void onSyncStatus(SyncStatusObject status)
		{
			publishProgress(status.getSyncActivityDesc());
		}
	}
}
