/*
 * Sends a typed email address to the account recovery call and shows the server's reply.
 * recoverClicked checks the address first. RecoverTask then shows a progress dialog, calls
 * recoverWithEmail with this device's id off the main thread, reads the response body as a string
 * and hands it to onRecover on the main thread. onRecover shows either the server's error message
 * or a success alert that closes the screen. Read failures, and failures sent to the task as the
 * HttpListener, go through onHttpError, which moves to the main thread, drops the progress dialog
 * and shows a toast.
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
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.StringUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Account help: asks the server (account/recover) to send the account's owner, found by email, the
 * way back in, and shows its answer. Help on resetting the password opens ResetPasswordActivity.
 */
public class AccountRecoverActivity extends Activity
{
	private static final String TAG = "AccountRecoverActivity";

	private EditText email;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_account_recover);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("Account Help");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		email = (EditText) findViewById(R.id.account_recover_email_text);
		// the address of the account on this device, if there is one
		if (savedInstanceState == null && ElvalioAccount.getInstance(this).getEmail() != null)
		{
			// Only on first creation: after a rotation the EditText restores what the user typed,
			// and this would overwrite it.
			email.setText(ElvalioAccount.getInstance(this).getEmail());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/registrationAccountRecover");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void recoverClicked(View v)
	{
		String emailString = email.getText().toString().trim();
		if (emailString.length() == 0)
		{
			AlertUtil.show(this, "Field Required", "Please enter your email address.", null);
		}
		else if (!StringUtil.validateEmail(emailString))
		{
			AlertUtil.show(this, "Enter Email", "Email is not correct.", null);
		}
		else
		{
			// A new task on each click, because an AsyncTask instance can only be executed once.
			new RecoverTask().execute(emailString);
		}
	}

	public void resetPasswordClicked(View v)
	{
		startActivity(new Intent(this, ResetPasswordActivity.class));
	}

	/**
	 * Shows the server's answer: its error message, or that the instructions are on their way.
	 */
	void onRecover(String responseString, String emailString)
	{
		// Expects a body shaped like {"response": {...}}, where a failure carries {"error":
		// {"message": ...}} inside "response".
		JSONObject response = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(responseString), "response");
		if (response.has("error"))
		{
			AppAnalyticsManager.getInstance().trackPageView("/registrationAccountRecover_error");
			JSONObject error = JSONUtils.getJSONObject(response, "error");
			AlertUtil.show(this, "Failed", JSONUtils.getString(error, "message"), null);
		}
		else
		{
			AppAnalyticsManager.getInstance().trackPageView("/registrationAccountRecover_success");
			String message = JSONUtils.getString(response, "message");
			if (message == null) message = "Instructions have been sent to " + emailString + ".";
			AlertUtil.show(this, "Email Sent", message, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					// Dismissing the success alert also closes this screen, going back to the one
					// that opened it.
					finish();
				}
			});
		}
	}

	void onConnectionError(String reason)
	{
		Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
	}

	private class RecoverTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener
	{
		/**
		 * Set in doInBackground and read in onPostExecute, so the reply is shown with the address
		 * that was actually sent.
		 */
		private String emailString;

		@Override
		public void onPreExecute()
		{
			AlertUtil.showProgress(AccountRecoverActivity.this, "Account Help", "Please Wait...");
		}

		@Override
		protected String doInBackground(String... params)
		{
			emailString = params[0];
			String deviceId = ElvalioAccount.getInstance(getApplicationContext()).getDeviceId();
			// The task is passed in as the HttpListener, so failures that call onHttpError come
			// back here.
			HttpResponse response = new ElvalioAccountCloudAPI(getApplicationContext(), this).recoverWithEmail(deviceId, emailString);
			String result = null;
			if (response != null)
			{
				try
				{
					result = HttpConnection.getStringFromResponse(response);
				}
				catch (IOException e)
				{
					DebugLog.e(TAG, "error parsing response");
					// The result stays null, so onPostExecute shows nothing more and the toast
					// from onHttpError is the only feedback.
					onHttpError(e.getMessage());
				}
			}
			return result;
		}

		@Override
		public void onPostExecute(String result)
		{
			// onHttpError may already have dismissed the dialog, hence the check.
			if (AlertUtil.isShowing()) AlertUtil.dismissProgress();
			if (result != null) onRecover(result, emailString);
		}

		@Override
		public void onConnectionEstablished()
		{
		}

		@Override
		public void onHttpError(final String reason)
		{
			// Can be called from doInBackground's worker thread, so the dialog and toast work is
			// posted to the main thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (AlertUtil.isShowing()) AlertUtil.dismissProgress();
					onConnectionError(reason);
				}
			});
		}
	}
}
