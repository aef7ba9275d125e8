/*
 * Runs the sign-up screen, where the user enters an email as login plus a password. Continue asks
 * the account cloud API whether that login is taken. A free login that passes the email and length
 * checks leads to a confirm-password dialog and then account creation. Two AsyncTask inner classes
 * make the network calls and report back through their activity field, which onCreate repoints
 * after a configuration change. The open alert is tracked in currentDialog, saved in the bundle
 * and re-shown by onResume, while onRetainNonConfigurationInstance carries the running task across
 * restarts.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncStatusObject;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * <code>NewUserActivity</code> processes <code>username</code> for NEW user.
 * 
 */
public class NewUserActivity extends Activity {
	private static final String TAG = "NewUserActivity";
	/**
	 * Values of response.account.code read in onCheck: 0 and 1 both mean the login is taken, and 2
	 * means it is free.
	 */
	private static final int ACCOUNT_EXISTS = 0;
	private static final int ACCOUNT_EMAIL_EXISTS = 1;
	private static final int ACCOUNT_DOES_NOT_EXIST = 2;
	/**
	 * Which alert is showing, as one of the DIALOG_* values, or -1 for none; each show method sets
	 * it and each alert's OK handler resets it to -1.
	 */
	private int currentDialog = -1;
	private static final int DIALOG_CONFIRM = 3;
	private static final int DIALOG_EXISTS = 4;
	private static final int DIALOG_PASSWORD_ERROR = 5;
	private static final int DIALOG_PASSWORD_LENGTH_ERROR = 6;
	private static final int DIALOG_EMAIL_ERROR = 7;
	private static final int DIALOG_FAILED = 8;
	private static final int DIALOG_EMPTY = 9;
	/**
	 * Minimum password length checked in onCheck: a 7-character password passes, while a
	 * 6-character one gets the length error.
	 */
	private static final int HIPPA_STANDARD_PASSWORD_LENGTH = 7;
	/**
	 * The most recently started tasks, kept so onResume and onRetainNonConfigurationInstance can
	 * check whether they are still running.
	 */
	private ExistingAccountTask mExistingAccountTask;
	private NewAccountTask mNewAccountTask;
	private EditText username;
	private EditText password;
	/**
	 * After onCreate this always holds ACCOUNT_EMAIL_EXISTS; onRetainNonConfigurationInstance
	 * hands back whichever task is running.
	 */
	private int task = -1;

	/**
	 * Restores the recorded dialog type and the username text from a saved bundle; the dialog
	 * itself is shown again later, in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_new_user);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());
		username = (EditText) findViewById(R.id.username_text);
		password = (EditText) findViewById(R.id.password_text);
		if (savedInstanceState != null) {
			currentDialog = savedInstanceState.getInt("dialogType");
			username.setText(savedInstanceState.getString("username"));
		}
		getActionBar().setTitle("Registration");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);
		// The retained instance may be either task type.
		Object retained = getLastNonConfigurationInstance();
		task = ACCOUNT_EXISTS;
		// Repoints a carried-over task's callbacks at this new instance, so its results reach the
		// live activity rather than the one that was torn down.
		if (retained instanceof ExistingAccountTask) {
			mExistingAccountTask = (ExistingAccountTask) retained;
			mExistingAccountTask.activity = this;
		}
		task = ACCOUNT_EMAIL_EXISTS;
		if (retained instanceof NewAccountTask) {
			mNewAccountTask = (NewAccountTask) retained;
			mNewAccountTask.activity = this;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppAnalyticsManager.getInstance().trackPageView("/registration_newUser");
		// Dialogs are re-shown here rather than in onCreate. A running task's progress dialog was
		// dismissed in onRetainNonConfigurationInstance, so it is shown again for the new window.
		restoreDialog();
		if (mExistingAccountTask != null && mExistingAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			mExistingAccountTask.showDialog();
		}
		if (mNewAccountTask != null && mNewAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNewAccountTask.showDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
		// Only dismisses through AlertUtil when an alert is recorded as open.
		if (currentDialog != -1) {
			AlertUtil.dismissAlert();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		AsyncTask task;
		if (mExistingAccountTask != null && mExistingAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			mExistingAccountTask.cancelDialog();
			task = mExistingAccountTask;
		} else {
			if (mNewAccountTask != null && mNewAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
				mNewAccountTask.cancelDialog();
			}
			task = mNewAccountTask;
		}
		return task;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The password is not kept outside the app: after a restart its field is empty, and a
		// reopened confirm dialog compares against that.
		state.putInt("dialogType", currentDialog);
		state.putString("username", username.getText().toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up in the action bar closes this screen.
			finish();
			retValue = false;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	/**
	 * Re-shows whatever alert currentDialog names, and each show method sets currentDialog again;
	 * -1 or any other value shows nothing.
	 */
	private void restoreDialog() {
		switch (currentDialog) {
		case DIALOG_CONFIRM:
			showConfirmDialog();
			break;
		case DIALOG_EXISTS:
			showAlreadyExistsDialog();
			break;
		case DIALOG_PASSWORD_ERROR:
			showPasswordErrorDialog();
			break;
		case DIALOG_EMAIL_ERROR:
			showEmailErrorDialog();
			break;
		case DIALOG_PASSWORD_LENGTH_ERROR:
			showPasswordLengthErrorDialog();
			break;
		case DIALOG_FAILED:
			showFailedDialog();
			break;
		case DIALOG_EMPTY:
			showEmptyDialog();
			break;
		}
	}

	/**
	 * Compares the text typed into this dialog with the password field. A match starts account
	 * creation; a mismatch closes this dialog and shows the mismatch alert.
	 */
	private void showConfirmDialog() {
		currentDialog = DIALOG_CONFIRM;
		// Captured once when the dialog opens, so later edits to the password field do not change
		// what the confirmation must match.
		final String initialPassword = password.getText().toString();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		alert.setTitle("Confirm Password");
		input.setSingleLine(true);
		input.setInputType(0x81);// text | textPassword
		input.setTransformationMethod(new PasswordTransformationMethod());
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String confirmPassword = input.getText().toString();
				if (initialPassword.equals(confirmPassword)) {
					onPasswordConfirm();
				} else {
					dialog.cancel();
					AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");
					showPasswordErrorDialog();
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	private void showAlreadyExistsDialog() {
		currentDialog = DIALOG_EXISTS;
		AlertUtil.show(this, "Failed", "Account already exists. Please choose another email address.",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						currentDialog = -1;
					}
				});
	}

	private void showPasswordErrorDialog() {
		currentDialog = DIALOG_PASSWORD_ERROR;
		AlertUtil.show(this, "Passwords do not match", "Please try again.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}

	private void showEmailErrorDialog() {
		currentDialog = DIALOG_EMAIL_ERROR;
		AlertUtil.show(this, "Enter Email", "Email is not correct.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}

	private void showPasswordLengthErrorDialog() {
		currentDialog = DIALOG_PASSWORD_LENGTH_ERROR;
		AlertUtil.show(this, "Password error", "Password must be at least 7 characters.",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						currentDialog = -1;
					}
				});
	}

	private void showFailedDialog() {
		currentDialog = DIALOG_FAILED;
		AlertUtil.show(this, "Failed", "Account was not created. Please retry.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}

	private void showEmptyDialog() {
		currentDialog = DIALOG_EMPTY;
		AlertUtil.show(this, "Field Required", "All fields must be populated.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}

	/**
	 * Both fields must be non-empty before any network call. The password is passed to the
	 * checking task, but that task only reads params[0], the login.
	 */
	public void continueClicked(View v) {
		if (username.getText().length() > 0 && password.getText().length() > 0) {
			String usernameString = username.getText().toString();
			String passwordString = password.getText().toString();
			mExistingAccountTask = (ExistingAccountTask) new ExistingAccountTask().execute(usernameString,
					passwordString);
		} else {
			showEmptyDialog();
		}
	}

	/**
	 * The username field is sent as both login and email, so the account's email is the text typed
	 * as username.
	 */
	private void onPasswordConfirm() {
		String username1 = username.getText().toString();
		String password1 = password.getText().toString();
		String email = username.getText().toString();
		mNewAccountTask = (NewAccountTask) new NewAccountTask().execute(username1, password1, email);
	}

	/**
	 * Delegates to StringUtil.validateEmail on the username text, since the login doubles as the
	 * email address.
	 */
	private boolean isEmailCorrect() {
		boolean retVal = false;
		String uname = username.getText().toString();
		if (StringUtil.validateEmail(uname)) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Called on the UI thread with the check response. A response.error object leads to the failed
	 * dialog; otherwise response.account.code picks the branch, and codes other than 0, 1 and 2
	 * show nothing.
	 */
	void onCheck(String responseString) {
		boolean hasError = checkError(responseString);
		if (hasError) {
			showFailedDialog();
		} else {
			JSONObject jsResponse = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(responseString),
					"response");
			JSONObject jsAccount = JSONUtils.getJSONObject(jsResponse, "account");
			int code = JSONUtils.getInt(jsAccount, "code");
			switch (code) {
			case ACCOUNT_EXISTS:
			case ACCOUNT_EMAIL_EXISTS:
				showAlreadyExistsDialog();
				break;
			// Checks run in order: email format, then password non-empty, then length. A bad email
			// is therefore reported even when the password is also too short.
			case ACCOUNT_DOES_NOT_EXIST:
				// Check length and confirm email address is correct.
				if (isEmailCorrect()) {
					String initialPassword = password.getText().toString();
					if (initialPassword.length() > 0) {
						if (initialPassword.length() >= HIPPA_STANDARD_PASSWORD_LENGTH) {
							showConfirmDialog();
						} else {
							AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");
							showPasswordLengthErrorDialog();
						}
					} else {
						showEmptyDialog();
					}
				} else {
					showEmailErrorDialog();
				}
				break;
			}
		}
	}

	/**
	 * Handles the create response: a deviceId means success and an error object means failure. A
	 * response with neither does nothing and leaves the screen as it is.
	 */
	private void onAccountCreated(String responseString) {
		JSONObject jsResponse = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(responseString), "response");
		if (jsResponse.has("deviceId")) {
			// Previously stored account data is cleared before the new install version, device id,
			// login and email are written.
			ElvalioAccount.getInstance(getApplicationContext()).clear();
			ElvalioAccount.getInstance(this).setInstallVersion(ElvalioAppBuild.getAppVersion(this));
			String deviceId = JSONUtils.getString(jsResponse, "deviceId");

			ElvalioAccount.getInstance(this).setDeviceId(deviceId);

			if (jsResponse.has("account")) {
				JSONObject account = JSONUtils.getJSONObject(jsResponse, "account");
				ElvalioAccount.getInstance(this).setUsername(JSONUtils.getString(account, "login"));
				ElvalioAccount.getInstance(this).setEmail(JSONUtils.getString(account, "email"));
			} else {
				ElvalioAccount.getInstance(this).setUsername(username.getText().toString());
				ElvalioAccount.getInstance(this).setEmail(username.getText().toString());
			}
			AppAnalyticsManager.getInstance().trackPageView("/registration_login_loginSuccess");
			// Records the license_agreement preference as YES after a successful creation.
			PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");
			Intent i = new Intent(this, ThankYouActivity.class);
			startActivity(i);
			// The calling activity sees this result code.
			setResult(LaunchActivity.LOGIN_OR_REGISTER_RESULT_SUCCESS);
			finish();
		} else if (jsResponse.has("error")) {
			AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");
			JSONObject error = JSONUtils.getJSONObject(jsResponse, "error");
			int errorCode = JSONUtils.getInt(error, "code");
			String message = JSONUtils.getString(error, "message");
			DebugLog.e(TAG, "Error: Code = " + errorCode + " : Message = " + message);
			showFailedDialog();
		}
	}

	/**
	 * Returns true only when response.error is present, logging its code and message.
	 */
	private boolean checkError(String responseString) {
		boolean b = false;
		JSONObject jsResponseObject = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(responseString),
				"response");
		JSONObject errorObj = JSONUtils.getJSONObject(jsResponseObject, "error");
		if (errorObj != null) {
			int errorCode = JSONUtils.getInt(errorObj, "code");
			String message = JSONUtils.getString(errorObj, "message");
			DebugLog.i(TAG, String.format("Server Error: Code = %d, Message = %s", errorCode, message));
			b = true;
		}
		return b;
	}

	/**
	 * The reason string is not shown; the user sees only a generic long toast.
	 */
	private void onConnectionError(String error) {
		Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
	}

	/**
	 * <code>AsyncTask</code> for <code>Check Account Existence</code>.
	 * 
	 */
	private class ExistingAccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener {
		/**
		 * Runs the existence check off the UI thread. onPreExecute shows the progress dialog and
		 * doInBackground calls isExist with the login. onPostExecute then dismisses the dialog and
		 * passes a non-null body to onCheck.
		 */
		private String login;
		final Object lock = new Object();
		/**
		 * Repointed by NewUserActivity.onCreate after a configuration change, and volatile so the
		 * new value is seen across threads.
		 */
		volatile NewUserActivity activity = NewUserActivity.this;

		public void showDialog() {
			AlertUtil.showProgress(activity, "Checking Account", "Please Wait...");
		}

		public void cancelDialog() {
			if (AlertUtil.isShowing()) {
				AlertUtil.dismissProgress();
			}
		}

		@Override
		public void onPreExecute() {
			showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			synchronized (lock) {
				login = params[0];
			}
			ElvalioAccountCloudAPI cloudAPI = new ElvalioAccountCloudAPI(NewUserActivity.this
					.getApplicationContext(), this);
			// This task is also the HttpListener given to the API, so connection failures come
			// back through onHttpError.
			HttpResponse response = cloudAPI.isExist(login);
			if (response != null) {
				// If reading the body fails, s stays null, so onPostExecute skips onCheck and only
				// the onHttpError toast appears.
				try {
					s = HttpConnection.getStringFromResponse(response);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					this.onHttpError(e.getMessage()); // could not parse, report as error instead
				}
			}
			return s;
		}

		@Override
		public void onPostExecute(String string) {
			cancelDialog();
			if (string != null) {
				activity.onCheck(string);
			}
		}

		@Override
		public void onHttpError(final String reason) {
			DebugLog.i(TAG, "onHttpError");
			// onHttpError can be called on the background thread, as doInBackground does, so the
			// dialog and toast work is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					cancelDialog();
					activity.onConnectionError(reason);
				}
			});
		}

		@Override
		public void onConnectionEstablished() {
		}
	}

	/**
	 * <code>AsyncTask</code> for <code>Create Account</code>.
	 * 
	 */
	private class NewAccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener,
			SyncManager.SyncStepListener {
		/**
		 * Follows the same progress-dialog and callback pattern as ExistingAccountTask, but calls
		 * createAccount and hands the body to onAccountCreated. Of the SyncManager listener
		 * methods, only syncCompleted has a body.
		 */
		private String login;
		private String password;
		private String email;
		final Object lock = new Object();
		volatile NewUserActivity activity = NewUserActivity.this;

		public void showDialog() {
			AlertUtil.showProgress(activity, "Checking Account", "Please Wait...");
		}

		public void cancelDialog() {
			if (AlertUtil.isShowing()) {
				AlertUtil.dismissProgress();
			}
		}

		@Override
		public void onPreExecute() {
			showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			synchronized (lock) {
				// Parameters arrive in the order onPasswordConfirm passes them: login, password,
				// email.
				login = params[0];
				password = params[1];
				email = params[2];
			}
			ElvalioAccountCloudAPI cloudAPI = new ElvalioAccountCloudAPI(NewUserActivity.this
					.getApplicationContext(), this);
			HttpResponse response = cloudAPI.createAccount(login, password, email);
			if (response != null) {
				try {
					s = HttpConnection.getStringFromResponse(response);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					// As in the checking task, s stays null here, so onPostExecute skips
					// onAccountCreated.
					this.onHttpError(e.getMessage()); // could not parse, report as error instead
				}
			}
			return s;
		}

		@Override
		public void onPostExecute(String string) {
			cancelDialog();
			if (string != null) {
				activity.onAccountCreated(string);
			}
		}

		@Override
		public void onHttpError(final String reason) {
			DebugLog.i(TAG, "onHttpError");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					cancelDialog();
					activity.onConnectionError(reason);
				}
			});
		}

		@Override
		public void onConnectionEstablished() {
		}

		@Override
		public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject dictionaryResponse) {
		}

		@Override
		public void syncStepFailed(SyncManager.SyncStep syncStep, String error) {
		}

		@Override
		public void syncCompleted(boolean isSessionExpired) {
			// Only an expired session triggers an action: UserReauthenticationActivity is opened
			// as a new task from the UI thread.
			if (isSessionExpired) {
				runOnUiThread(new Runnable() {
					public void run() {
						// session expired, let the user re-enter the password
						Intent intent = new Intent(NewUserActivity.this,
								UserReauthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						NewUserActivity.this.startActivity(intent);
					}
				});
			}
		}

		@Override
		public void onSyncStatus(SyncStatusObject status) {
		}

	}
}
