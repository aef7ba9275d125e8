/*
 * Asks a user whose account is already stored to re-enter the password, sends the stored username
 * and the new password to the account cloud API on a background AsyncTask, and stores the returned
 * device id on success. The int field currentDialog records which alert is up, so
 * onSaveInstanceState and restoreDialog can bring that alert back after a configuration change. A
 * value of -1 means the opening message has not been dismissed, and -2 means no alert is pending.
 * The running task is carried across recreation through onRetainNonConfigurationInstance, and its
 * activity field is pointed at the new instance so results reach the screen that is showing.
 * Server replies come back through onReauthenticated and network failures through
 * onConnectionError.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.util.AlertUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class UserReauthenticationActivity extends Activity {

	private static final String TAG = "UserReauthenticationActivity";
	private static final int DIALOG_LOGIN_SUCCESS = 0;
	private static final int DIALOG_LOGIN_ERROR = 1;
	private static final int DIALOG_LOGIN_EMPTY = 2;
	private static final int DIALOG_REAUTHENTICATE_MESSAGE = 3;

	private EditText username;
	private EditText password;
	private AccountTask mAccountTask;
	/**
	 * Which alert is showing: one of the DIALOG_ constants 0 to 3, -1 before the opening message
	 * is dismissed, or -2 once any alert has been dismissed. It is the only dialog state written
	 * to the instance bundle.
	 */
	private int currentDialog = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_existing_user);

		// Start analytics tracking
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("Re-authenticate");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		LayerDrawable bg = (LayerDrawable) this.getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);
		
		// get the existing account information
		String loginName = ElvalioAccount.getInstance(this).getUsername();
		username = (EditText) findViewById(R.id.username_text);
		// With a stored username the field is filled and locked, so only the password can change;
		// without one the field is hidden, and goClicked then sends whatever text the hidden field
		// holds.
		if (loginName != null) {
			DebugLog.i(TAG, "Username available: " + loginName);
			username.setText(loginName);
			username.setEnabled(false);
		} else {
			DebugLog.i(TAG, "Username not available, Account id = " + ElvalioAccount.getInstance(this).getAccountId());
			username.setVisibility(View.GONE);
		}

		password = (EditText) findViewById(R.id.password_text);

		// The saved dialog type is restored; the password is not kept outside the app, so it is
		// typed again after a rotation.
		if (savedInstanceState != null) {
			currentDialog = savedInstanceState.getInt("dialogType");
		}

		// The opening message is shown only while currentDialog is still -1. Because
		// showReauthenticateMessage(true) leaves it at -1, a rotation before the user dismisses it
		// saves -1 and this line shows it again, while the -2 set on dismissal keeps it from
		// returning.
		if (currentDialog == -1) showReauthenticateMessage(true);
		
		// A task kept by onRetainNonConfigurationInstance survives the rotation; rebinding
		// activity makes its onPostExecute and onHttpError call this new instance instead of the
		// destroyed one.
		mAccountTask = (AccountTask) getLastNonConfigurationInstance();
		if (mAccountTask != null) mAccountTask.activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppAnalyticsManager.getInstance().trackPageView("/registration_userReauthenticate");
		restoreDialog();

		// The progress dialog was dismissed in onRetainNonConfigurationInstance before the old
		// window went away, so a task that is still running needs it shown again here.
		if (mAccountTask != null && mAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			DebugLog.i(TAG, "running already, restoring dialog");
			mAccountTask.showDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());

		if (currentDialog >= 0) AlertUtil.dismissAlert();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mAccountTask != null) {
			// Only the progress dialog is dismissed; the task itself keeps running and is returned
			// so the next instance can pick it up.
			if (mAccountTask.getStatus() == AsyncTask.Status.RUNNING) mAccountTask.cancelDialog();
		}

		return mAccountTask;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// restoreDialog reads this value back in the next onResume, after onCreate has restored
		// it.
		state.putInt("dialogType", currentDialog);
	}

	private void restoreDialog() {
		// Re-shows the alert recorded in currentDialog; -1 and -2 fall to default, since the
		// opening message is handled in onCreate.
		switch (currentDialog) {
		case DIALOG_LOGIN_SUCCESS:
			showLoginSuccessDialog();
			break;
		case DIALOG_LOGIN_ERROR:
			showLoginErrorDialog();
			break;
		case DIALOG_LOGIN_EMPTY:
			showLoginEmptyDialog();
			break;
		case DIALOG_REAUTHENTICATE_MESSAGE:
			showReauthenticateMessage(false);
			break;
		default:
			break;
		}
	}

	private void showReauthenticateMessage(boolean initial) {
		// On the first display currentDialog is left alone so the -1 check in onCreate covers
		// recreation; when restoring from state 3 it records 3 so the message survives another
		// rotation.
		if (!initial) {
			currentDialog = DIALOG_REAUTHENTICATE_MESSAGE;
		}

		AlertUtil.show(this, "Session Expired", "Please validate your account for security purposes. Enter password", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// -2 marks that an alert was dismissed, so neither onCreate nor restoreDialog
				// shows one again.
				currentDialog = -2;
			}
		});
	}

	private void showLoginSuccessDialog() {
		currentDialog = DIALOG_LOGIN_SUCCESS;

		AlertUtil.show(this, "Success", "Thank You.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				currentDialog = -2;
				Toast.makeText(getApplicationContext(), "Account Authenticated", Toast.LENGTH_LONG).show();

				// Closing the success alert is the only path in this class that finishes the
				// activity after a login.
				finish();
			}
		});
	}

	private void showLoginErrorDialog() {
		currentDialog = DIALOG_LOGIN_ERROR;

		AlertUtil.show(this, "Failed", "Password is not correct", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				currentDialog = -2;
			}
		});
	}

	private void showLoginEmptyDialog() {
		currentDialog = DIALOG_LOGIN_EMPTY;

		AlertUtil.show(this, "Field Required", "All fields must be populated.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				currentDialog = -2;
			}
		});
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

	public void helpClicked(View v) {
		AppAnalyticsManager.getInstance().trackPageView("/registration_startEmail_troubleshoot");
		Intent i = new Intent(getApplicationContext(), AccountRecoverActivity.class);
		startActivity(i);
	}
	
	public void goClicked(View v) {
		// Only an empty password is rejected with the empty-field alert. Spaces are stripped from
		// the username before sending, so "a b" is sent as "ab".
		if (password.getText().length() > 0) {
			String usernameString = null;
			if (username.getText() != null) {
				usernameString = username.getText().toString().replace(" ", "");
			}
			
			String passwordString = password.getText().toString();

			// The task is kept in mAccountTask so it can be retained across a rotation and its
			// progress dialog restored.
			mAccountTask = (AccountTask) new AccountTask().execute(usernameString, passwordString);
		} else {
			showLoginEmptyDialog();
		}
	}

	/**
	 * Reads the "response" object of the server JSON. A "deviceId" key means success, and the id
	 * is stored on the account before the success alert. An "error" key shows the wrong-password
	 * alert, and a reply with neither key shows nothing.
	 */
	void onReauthenticated(String response) {
		DebugLog.i(TAG, "onLogin: " + response);
		JSONObject obj = JSONUtils.getJSONObjectFromString(response);
		JSONObject jsonResp = JSONUtils.getJSONObject(obj, "response");

		if (jsonResp.has("deviceId")) {
			String deviceId = JSONUtils.getString(jsonResp, "deviceId");
			
			ElvalioAccount.getInstance(this).setDeviceId(deviceId);

			AppAnalyticsManager.getInstance().trackPageView("/registration_userReauthenticate_success");
			showLoginSuccessDialog();
		} else if (jsonResp.has("error")) {
			AppAnalyticsManager.getInstance().trackPageView("/registration_userReauthenticate_error");
			showLoginErrorDialog();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the request code or result, the main tabs screen is started with
		// FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance of it, and
		// this screen finishes.
		Intent i = new Intent(this, DigifitTabs.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	void onConnectionError(String reason) {
		AppAnalyticsManager.getInstance().trackPageView("/registration_userReauthenticate_connectionerror");
		Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
	}


	//Perform the login task in a separate thread
	private class AccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener {
		final Object lock = new Object();

		private String login;
		private String password;
		/**
		 * Declared volatile so the worker thread sees the instance set by a recreated activity in
		 * onCreate; it starts as the activity that created the task.
		 */
		volatile UserReauthenticationActivity activity = UserReauthenticationActivity.this;

		public void showDialog() {
			AlertUtil.showProgress(activity, "Checking Account", "Please Wait...");
		}

		public void cancelDialog() {
			if (AlertUtil.isShowing()) AlertUtil.dismissProgress();
		}

		@Override
		public void onPreExecute() {
			showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			synchronized (lock) {
				login = params[0];
				password = params[1];
			}

			// The task passes itself as the HttpListener, so the API can report failures through
			// onHttpError. A null response leaves msg null.
			HttpResponse response = new ElvalioAccountCloudAPI(getApplicationContext(), this).authenticateWithLogin(login, password);
			String msg = null;
			if (response != null) {
				try {
					msg = HttpConnection.getStringFromResponse(response);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					// A body that cannot be read goes down the same connection-error path, and msg
					// stays null so onPostExecute skips onReauthenticated.
					onHttpError(e.getMessage());
				}
			}
			
			return msg;
		}

		@Override
		public void onPostExecute(String result) {
			// The progress dialog is dismissed for every result. A null result, as when no
			// response came back or the body failed to read, ends here without an alert.
			cancelDialog();

			if (result != null) activity.onReauthenticated(result);
		}

		@Override
		public void onConnectionEstablished() {
		}

		@Override
		public void onHttpError(final String reason) {
			DebugLog.i(TAG, "onHttpError");
			// doInBackground calls this on the worker thread, so the dialog and toast work is
			// posted to the UI thread of the activity currently bound.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelDialog();
					activity.onConnectionError(reason);
				}
			});
		}
	}

}
