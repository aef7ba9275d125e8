/*
 * Logs a user in with an email or username, a password and an optional employee id through the
 * account cloud API on a background AsyncTask, then stores the returned account data and moves on
 * to the data sync screen. On success it replaces any stored account and profile. When the reply
 * carries a group path, it first offers to finish enrollment or to continue without it. The
 * currentDialog field, the typed email and employee id, and the last server error are saved in the
 * instance state so restoreDialog can re-show the same alert after a configuration change. The
 * running task is carried across through onRetainNonConfigurationInstance, and once the sync
 * screen returns, onActivityResult opens the main tabs and closes this screen.
 */
package com.elvalio.app.activity.registration.becolorado;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.MyDataSync;
import com.elvalio.app.activity.registration.AccountRecoverActivity;
import com.elvalio.app.activity.registration.EulaActivity;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.AlertUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class BeColoradoLoginActivity extends Activity {

	private static final String TAG = "BeColoradoLoginActivity";
	private static final int DIALOG_LOGIN_SUCCESS = 0;
	private static final int DIALOG_LOGIN_ERROR = 1;
	private static final int DIALOG_LOGIN_EMPTY = 2;
	private static final int DIALOG_LOGIN_EMPLOYEE_ID_EMPTY = 3;

	private EditText emailUsername;
	private EditText password;
	private EditText employeeId;
	private AccountTask mAccountTask;
	/**
	 * Code and message from the server's last error reply. They are saved with the instance state,
	 * so a restored error alert shows the same text.
	 */
	private String errorCode;
	private String errorMessage;
	/**
	 * Which alert is showing: one of the DIALOG_ constants 0 to 3, or -1 when none is. Each
	 * alert's buttons reset it to -1.
	 */
	private int currentDialog = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.becolorado_registration_login);
		DebugLog.i(TAG, "onCreate()");

		// Start analytics tracking
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		emailUsername = (EditText) findViewById(R.id.becolorado_registration_login_email_username_text);
		password = (EditText) findViewById(R.id.becolorado_registration_login_password_text);
		employeeId = (EditText) findViewById(R.id.becolorado_registration_login_employee_id_text);

		// Only the dialog type, email, employee id and error details are read back; the password
		// is not saved in the bundle.
		if (savedInstanceState != null) {
			currentDialog = savedInstanceState.getInt("dialogType");
			emailUsername.setText(savedInstanceState.getString("username"));
			employeeId.setText(savedInstanceState.getString("employeeId"));
			errorCode = savedInstanceState.getString("errorCode");
			errorMessage = savedInstanceState.getString("errorMessage");
		}

		getActionBar().setTitle("Login");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		LayerDrawable bg = (LayerDrawable) this.getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);
		
		// A task retained over a rotation is rebound here so its onPostExecute delivers the reply
		// to this instance rather than the destroyed one.
		mAccountTask = (AccountTask) getLastNonConfigurationInstance();
		if (mAccountTask != null) mAccountTask.activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppAnalyticsManager.getInstance().trackPageView("/Registration_BeColorado_ExistingLogin.html");
		restoreDialog();

		// The progress dialog was dismissed in onRetainNonConfigurationInstance, so a task that is
		// still running needs it shown again on the new window.
		if (mAccountTask != null && mAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			DebugLog.i(TAG, "running already, restoring dialog");
			mAccountTask.showDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());

		// Any tracked alert (0 to 3) is dismissed along with the activity; -1 means none is
		// recorded.
		if (currentDialog != -1) AlertUtil.dismissAlert();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mAccountTask != null) {
			// Only the progress dialog is dismissed; the task keeps running and is handed to the
			// next instance.
			if (mAccountTask.getStatus() == AsyncTask.Status.RUNNING) mAccountTask.cancelDialog();
		}

		return mAccountTask;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		state.putInt("dialogType", currentDialog);
		state.putString("username", emailUsername.getText().toString());
		state.putString("employeeId", employeeId.getText().toString());
		state.putString("errorCode", errorCode);
		state.putString("errorMessage", errorMessage);
	}

	private void restoreDialog() {
		// Re-shows the alert recorded before recreation. showLoginErrorDialog uses the
		// errorMessage restored in onCreate, so its text matches the one shown before.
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
		case DIALOG_LOGIN_EMPLOYEE_ID_EMPTY:
			showLoginEmployeeIdEmpty();
			break;
		default:
			break;
		}
	}

	private void showLoginSuccessDialog() {
		currentDialog = DIALOG_LOGIN_SUCCESS;

		AlertUtil.show(this, "Success", "You have successfully logged in.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				currentDialog = -1;
				// Marks the license agreement as accepted, then opens the sync screen for a result
				// so that onActivityResult can continue to the main tabs.
				PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");

				Intent i = new Intent(getApplicationContext(), MyDataSync.class);
				startActivityForResult(i, 0);
			}
		});
	}

	/**
	 * Performs the same steps as the success alert's button, for the paths that skip that alert: a
	 * login reply without group_path and the "No Thanks" choice.
	 */
	private void startApp() {
		PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");

		Intent i = new Intent(getApplicationContext(), MyDataSync.class);
		startActivityForResult(i, 0);
	}
	
	private void showLoginErrorDialog() {
		currentDialog = DIALOG_LOGIN_ERROR;

		AlertUtil.show(this, "Failed", errorMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}

	private void showLoginEmptyDialog() {
		currentDialog = DIALOG_LOGIN_EMPTY;

		AlertUtil.show(this, "Field Required", "All fields must be populated.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}
	
	private void showLoginEmployeeIdEmpty() {
		currentDialog = DIALOG_LOGIN_EMPLOYEE_ID_EMPTY;

		// A two-button alert. "Yes" opens the enrollment screen with the typed email, and "No
		// Thanks" continues into the app as a plain login success.
		AlertUtil.showWithCancel(this, "Please Complete Enrollment", "This account is not currently enrolled in the Move. Program. Would you like to finish your enrollment and start earning incentives?", "Yes", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						currentDialog = -1;
						Intent i = new Intent(BeColoradoLoginActivity.this, BeColoradoNewUserActivity.class);
						i.putExtra("emailExtra", emailUsername.getText().toString().replace(" ", ""));
						startActivity(i);
					}
				}, "No Thanks", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						currentDialog = -1;
						AppAnalyticsManager.getInstance().trackPageView("/Registration_BeColorado_ExistingLoginSuccess.html");
						startApp();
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

	public void forgotPasswordClicked(View v) {
		AppAnalyticsManager.getInstance().trackPageView("/Registration_BeColorado_ExistingLoginTroubleshoot.html");
		Intent i = new Intent(getApplicationContext(), AccountRecoverActivity.class);
		startActivity(i);
	}
	
	public void nextClicked(View v) {
		//close the input keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

		// Email and password are required. The employee id may be empty and is still passed as the
		// third parameter.
		if (emailUsername.getText().length() > 0 && password.getText().length() > 0) {
			String usernameString = emailUsername.getText().toString().replace(" ", "");
			String passwordString = password.getText().toString();
			String employeeIdString = employeeId.getText().toString();

			mAccountTask = (AccountTask) new AccountTask().execute(usernameString, passwordString, employeeIdString);
		} else {
			showLoginEmptyDialog();
		}
	}

	public void termsOfServiceClicked(View v) {
		DebugLog.i(TAG, "onTermsOfService()");
		final Intent intent = new Intent(this, EulaActivity.class);
		startActivity(intent);
	}

	public void cancelClicked(View v) {
		DebugLog.i(TAG, "cancel clicked");
		
		finish();
	}
	
	/**
	 * Reads the "response" object of the server reply, which has three outcomes. A "deviceId" key
	 * replaces the stored account with the new login. An "error" key records the error and shows
	 * it. A reply with neither key does nothing.
	 */
	void onLogin(String response) {
		DebugLog.i(TAG, "onLogin: " + response);
		JSONObject obj = JSONUtils.getJSONObjectFromString(response);
		JSONObject jsonResp = JSONUtils.getJSONObject(obj, "response");

		if (jsonResp.has("deviceId")) {
			DebugLog.i(TAG, "Login successful.");

			// clear any previously stored account and profile info before storing the new login
			ElvalioAccount.getInstance(getApplicationContext()).clear();
			Profile.getInstance(getApplicationContext()).clear();
		
			// set the install version
			ElvalioAccount.getInstance(this).setInstallVersion(ElvalioAppBuild.getAppVersion(this));
			
			// These setters run after both clear calls, so the values they store belong to this
			// login.
			String deviceId = JSONUtils.getString(jsonResp, "deviceId");
			ElvalioAccount.getInstance(this).setDeviceId(deviceId);

			// The account block is optional; without it, username, email and account id are not
			// set by this reply.
			if (jsonResp.has("account")) {
				JSONObject account = JSONUtils.getJSONObject(jsonResp, "account");
				
				DebugLog.i(TAG, "Setting Username/email to account: " + JSONUtils.toString(account, 3));
				
				String login = JSONUtils.getString(account, "login");
				ElvalioAccount.getInstance(this).setUsername(login);
				String email = JSONUtils.getString(account, "email");
				ElvalioAccount.getInstance(this).setEmail(email);
				String accountId = JSONUtils.getString(account, "id");
				ElvalioAccount.getInstance(this).setAccountId(accountId);
			}

			// A group_path in the reply routes to the enrollment prompt instead of starting the
			// app directly; without one the app starts at once.
			if (jsonResp.has("group_path")) {
				String groupPath = JSONUtils.getString(jsonResp, "group_path");
				ElvalioAccount.getInstance(this).setGroupPath(groupPath);
				
				showLoginEmployeeIdEmpty();
			} else {
				AppAnalyticsManager.getInstance().trackPageView("/Registration_BeColorado_ExistingLoginSuccess.html");
				startApp();
			}
		} else if (jsonResp.has("error")) {
			// The error code becomes part of the tracked page name: a code C is tracked as
			// /Registration_BeColorado_ExistingLoginError_C.html.
			JSONObject error = JSONUtils.getJSONObject(jsonResp, "error");
			errorCode = JSONUtils.getString(error, "code");
			errorMessage = JSONUtils.getString(error, "message");

			DebugLog.i(TAG, "Login error: code: " + errorCode + " and message: " + errorMessage);
			AppAnalyticsManager.getInstance().trackPageView("/Registration_BeColorado_ExistingLoginError_" + errorCode + ".html");
			showLoginErrorDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached when the sync screen started by startApp or the success alert returns. Whatever
		// the result, the main tabs are opened with FLAG_ACTIVITY_CLEAR_TOP and this screen
		// finishes.
		Intent i = new Intent(this, DigifitTabs.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	void onConnectionError(String reason) {
		AppAnalyticsManager.getInstance().trackPageView("/Registration_BeColorado_ExistingLoginError_ConnectionFailure.html");
		Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();

		// After a connection failure, the screen orientation is set to follow the device sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}


	//Perform the login task in a separate thread
	private class AccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener {
		final Object lock = new Object();

		private String username;
		private String password;
		private String employeeId;
		/**
		 * Set by onCreate when the task is carried over, so onPostExecute delivers to the current
		 * instance.
		 */
		BeColoradoLoginActivity activity = BeColoradoLoginActivity.this;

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
				username = params[0];
				password = params[1];
				// With only two parameters, employeeId stays null; nextClicked always passes
				// three.
				if (params.length > 2) {
					employeeId = params[2];
				}
			}

			// The task passes itself as the HttpListener so the API can report failures through
			// onHttpError. A null response leaves msg null.
			HttpResponse response = new ElvalioAccountCloudAPI(getApplicationContext(), this).authenticateBeColoradoUser(username, password, employeeId);
			String msg = null;
			if (response != null) {
				try {
					msg = HttpConnection.getStringFromResponse(response);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					// A body that cannot be read is reported as a connection error, and msg stays
					// null so onPostExecute skips onLogin.
					onHttpError(e.getMessage());
				}
			}
			
			return msg;
		}

		@Override
		public void onPostExecute(String result) {
			// The progress dialog is dismissed for every result. A null result ends here without
			// calling onLogin.
			cancelDialog();

			if (result != null) activity.onLogin(result);
		}

		@Override
		public void onConnectionEstablished() {
		}

		@Override
		public void onHttpError(final String reason) {
			DebugLog.i(TAG, "onHttpError");
			// doInBackground calls this on the worker thread when the body cannot be read, so the
			// dialog and toast work is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelDialog();
					activity.onConnectionError(reason);
				}
			});
		}
	}

}
