/*
 * Signs a partner user in by sending the username and password to the account cloud API on a
 * background task, then reads the JSON reply in onLogin. A success reply stores the new device and
 * account details, while an error reply shows either an error alert or a prompt to link accounts.
 * When the user accepts the link prompt, a second task sends the stored partner id and email with
 * the password, and its reply goes through onLogin again. currentDialog records which alert is
 * open so restoreDialog can show it again after rotation, and a running login task is carried to
 * the new instance through onRetainNonConfigurationInstance. After the success alert, the data
 * sync screen is opened for a result, and its return leads to the tab screen.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.elvalio.app.activity.WebViewActivity;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.AlertUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class RevUpLoginActivity extends Activity{
	
	private static final String TAG = "RevUpLoginActivity";
	
	/**
	 * Computed once when the class loads and sent as the client name with both the login request
	 * and the link request.
	 */
	public static final String CLIENT_APP_NAME = AppBuild.getAppHomeScreenTitle();
	
	private AccountTask mAccountTask;
	/**
	 * Holds one of the DIALOG_ constants while that alert is on screen, or -1 when none is. Each
	 * alert's buttons reset it to -1, and it is saved in state so the same alert can be shown
	 * again after recreation.
	 */
	private int currentDialog = -1;
	
	private EditText username;
	private EditText password;
	
	private static final int DIALOG_LOGIN_SUCCESS = 0;
	private static final int DIALOG_LOGIN_ERROR = 1;
	private static final int DIALOG_LOGIN_EMPTY = 2;
	private static final int DIALOG_LINK_ACCOUNT = 3;
	
	/**
	 * Filled from the link-required error payload and read by linkAccount. Both are saved in
	 * state, so a rotation while the link prompt is open keeps them.
	 */
	private String partnerId;
	private String email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       		

        // Views
        setContentView(R.layout.registration_rev_up_login_activity);
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());
        username = (EditText) findViewById(R.id.username_text);
        password = (EditText) findViewById(R.id.password_text);
        		
        // Restore from orientation change
        if (savedInstanceState != null){
        	// Restoring dialogType sets currentDialog again, so restoreDialog in onResume reopens
        	// the same alert.
        	currentDialog = savedInstanceState.getInt("dialogType");
        	username.setText(savedInstanceState.getString("username"));
            partnerId = savedInstanceState.getString("partnerId");
            email = savedInstanceState.getString("email");
        }
        
        //ActionBar
		getActionBar().setTitle("Partner Login");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable)getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);
			
		// A login task kept from the previous instance is pointed at this activity, so its
		// onPostExecute and error callbacks reach the live screen and not the destroyed one.
		mAccountTask =(AccountTask)getLastNonConfigurationInstance();
		if(mAccountTask != null)
			mAccountTask.activity = this;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/Registration_MDRev_ExistingLogin.html");
		restoreDialog();
		
		// If a retained login task is still running, show its progress dialog again
		if (mAccountTask != null && mAccountTask.getStatus() == AsyncTask.Status.RUNNING){
			DebugLog.i(TAG, "running already, restoring dialog");
			  mAccountTask.showDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
		// The alert is dismissed only if currentDialog shows one was open; the saved value lets
		// the next instance show it again.
		if(currentDialog != -1)
		  AlertUtil.dismissAlert();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance(){
		// A running task's progress dialog is closed before this instance goes away; onResume in
		// the new instance shows it again through showDialog.
		if(mAccountTask != null && mAccountTask.getStatus() == AsyncTask.Status.RUNNING)
			mAccountTask.cancelDialog();
		return mAccountTask;
	}
	
	@Override
    public void onSaveInstanceState(Bundle state) {		
		// The username is written into the saved state so it reappears after rotation; the
		// password is not kept outside the app.
		state.putInt("dialogType", currentDialog);
		state.putString("username", username.getText().toString());
        if(partnerId != null)
        	state.putString("partnerId", partnerId);
        if(email != null)
        	state.putString("email", email);
    }
	
	/**
	 * Reopens the alert named by currentDialog; for -1 or any other value, nothing is shown. Each
	 * show method sets currentDialog again, so the field matches what is on screen.
	 */
	private void restoreDialog() {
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
	        case DIALOG_LINK_ACCOUNT:
	        	showUserMustLinkAccountDialog();
	            break;
        }
	}
	
	private void showLoginSuccessDialog(){
		currentDialog = DIALOG_LOGIN_SUCCESS;
    	AlertUtil.show(RevUpLoginActivity.this, "Success", "You have successfully logged in.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
				// Marks the license as accepted, then opens the sync screen with request code 0.
				// When that screen returns, onActivityResult moves on to the tabs.
				PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");
				Intent syncIntent = new Intent(getApplicationContext(), MyDataSync.class);
				startActivityForResult(syncIntent, 0);
			}
		});
	}
	
	private void showLoginErrorDialog(){
		currentDialog = DIALOG_LOGIN_ERROR;
    	AlertUtil.show(RevUpLoginActivity.this, "Failed", "Login or Password is not correct", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}
	
	private void showLoginEmptyDialog(){
		currentDialog = DIALOG_LOGIN_EMPTY;
    	AlertUtil.show(RevUpLoginActivity.this, "Field Required", "All fields must be populated.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}
	
	private void showUserMustLinkAccountDialog(){
		currentDialog = DIALOG_LINK_ACCOUNT;
    	// Yes runs linkAccount with the stored partnerId and email; the other button only clears
    	// currentDialog and leaves the user on the login form.
    	AlertUtil.showWithCancel(RevUpLoginActivity.this, "Link Acount:", "An account with this email exists, would you like to link the accounts?", 
    			"Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
				linkAccount();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				currentDialog = -1;
			}
		});
	}
	
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	        return false;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public void helpClicked(View v){
		AppAnalyticsManager.getInstance().trackPageView("/Registration_MDRev_ExistingLoginTroubleshoot.html");
		Intent i = new Intent(getApplicationContext(), AccountRecoverActivity.class);
		startActivity(i);		
	}
	
    public void goClicked(View v) {
    	// The keyboard is hidden before either the login task or the empty-field alert starts.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
    	
    	// Check if fields are empty
		if(username.getText().length() > 0 && password.getText().length() > 0) {
			
			// Format username/password and pass them to the background task for processing.
			String usernameString = username.getText().toString().replace(" ", "");
			String passwordString = password.getText().toString();
			// The task is kept in mAccountTask so it can be handed to the next instance on
			// rotation and its progress dialog shown again.
			mAccountTask = (AccountTask) new AccountTask().execute(new String[] {usernameString, passwordString});
        } else
        	showLoginEmptyDialog();
	}
	
	public void onSignUpNow(View v) {
        DebugLog.i(TAG, "onSignUpNow()");
        String title = "RevUp! Sign up.";
        String url = "http://www.signup.example/";
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("digifit_web_view_title", title);
        i.putExtra("digifit_web_view_url", url);
        startActivity(i);
    }
	
	public void onTermsOfService(View v){
        DebugLog.i(TAG, "onTermsOfService()");
        Intent i = new Intent(this, EulaActivity.class);
        startActivity(i);        
    }
	
	void onLogin(String responseString) {		
		DebugLog.i(TAG, "onLogin: " + responseString);		 
		// The reply is read as an object whose "response" member holds either deviceId for success
		// or error for failure; if neither is present, no alert is shown.
		JSONObject o = JSONUtils.getJSONObjectFromString(responseString);
		JSONObject response = JSONUtils.getJSONObject(o, "response");
		
		// Normal login attempt
		 if(response.has("deviceId")){
			DebugLog.i(TAG, "Login successful.");
			
			// Data from any earlier account and profile is cleared before the install version,
			// device id and new account details are written.
			ElvalioAccount.getInstance(getApplicationContext()).clear();
			Profile.getInstance(getApplicationContext()).clear();
			ElvalioAccount.getInstance(this).setInstallVersion(ElvalioAppBuild.getAppVersion(this));
			
			// Set deviceId
			String deviceId = JSONUtils.getString(response, "deviceId");
			ElvalioAccount.getInstance(this).setDeviceId(deviceId);
			
			// Set Username/email from account object
			if(response.has("account")){
				JSONObject account = JSONUtils.getJSONObject(response, "account");
				DebugLog.i(TAG, "Setting Username/email to account: " + JSONUtils.toString(account, 3));
				// login and email are set only when the server included an account object;
				// otherwise they are not set here.
				ElvalioAccount.getInstance(this).setUsername(JSONUtils.getString(account, "login"));
				ElvalioAccount.getInstance(this).setEmail(JSONUtils.getString(account, "email"));
			}
									
			AppAnalyticsManager.getInstance().trackPageView("/Registration_MDRev_ExistingLoginSuccess.html");
			// We will receive a callBack when the dialog has been dismissed.
			showLoginSuccessDialog();
		}
		
		else{
			if(response.has("error")){
				JSONObject errorObj = JSONUtils.getJSONObject(response, "error");
				String errorCode = JSONUtils.getString(errorObj, "code");
				String errorMessage = JSONUtils.getString(errorObj, "message");
				DebugLog.i(TAG, "Login error: code: " + errorCode + " and message: " + errorMessage);
				
				// The error code becomes part of the tracked page name; for example, code 17
				// tracks /Registration_MDRev_ExistingLoginError_17.html.
				AppAnalyticsManager.getInstance().trackPageView("/Registration_MDRev_ExistingLoginError_" + errorCode + ".html");
				
				// Only this code leads to the link prompt, and its payload supplies the partner id
				// and email that linkAccount will send. Any other code, or a missing code, shows
				// the generic login error.
				if(errorCode != null && errorCode.equals("24601")){
					JSONObject payload = JSONUtils.getJSONObject(errorObj, "payload");
					String partner_id = JSONUtils.getString(payload, "partner_id");
					String email = JSONUtils.getString(payload, "email");
					
					this.partnerId = partner_id;
					this.email = email;
					DebugLog.i(TAG, "Account needs to be linked: partnerId: " + partner_id + " and email: " + email);
					showUserMustLinkAccountDialog();
				}
				else{
					showLoginErrorDialog();
				}
					
			}
			
		}
	}
	
	void linkAccount(){
		// Orientation is locked to the current one while the link task runs, so the activity is
		// not recreated during the request. AccountLinkTask.onPostExecute and onConnectionError
		// set it back to follow the sensor.
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The password is read from the field at this moment, so the field must still hold what
		// was typed for the login attempt.
		new AccountLinkTask().execute(partnerId, email, password.getText().toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the sync screen, including cancel, leads to the tabs. CLEAR_TOP removes
		// activities above an existing tab screen, and this activity finishes.
		super.onActivityResult(requestCode, resultCode, data);
		// Take the user to the tabs and finish this activity
		Intent i = new Intent(this, DigifitTabs.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();		
	}
	
	void onConnectionError(String errorMessage){
		AppAnalyticsManager.getInstance().trackPageView("/Registration_MDRev_ExistingLoginError_ConnectionFailure.html");
		Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
		// Releases the orientation lock set by linkAccount; after a plain login nothing was
		// locked, so this only keeps rotation following the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
		
	/**
	 * Sends the login request off the main thread. The activity field points at the current
	 * instance because onCreate updates it after rotation, so results reach the visible screen.
	 */
	private class AccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener{
		final Object lock = new Object();
		RevUpLoginActivity activity = RevUpLoginActivity.this;
		
		private String username, password;
		
		public void showDialog(){
			AlertUtil.showProgress(activity, "Checking Account", "Please Wait...");
		}
		
		public void cancelDialog(){
			if(AlertUtil.isShowing())
				AlertUtil.dismissProgress();
		}
		
		@Override
		public void onPreExecute(){
			showDialog();
		}
		
		@Override
	    protected String doInBackground(String... params) {
	        String response = null;;
	        synchronized(lock){
	        	username = params[0];
	        	password = params[1];
	        }
	        
	        // The API receives this task as its HttpListener, so network failures arrive through
	        // onHttpError; a null response skips reading and returns null.
	        HttpResponse xml = new ElvalioAccountCloudAPI(getApplicationContext(), this).authenticateClientLogin(CLIENT_APP_NAME, username, password);
	        if(xml != null){
				try {
					response = HttpConnection.getStringFromResponse(xml);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					// A failure to read the body is reported like a connection error, and null is
					// returned so onPostExecute skips onLogin.
					onHttpError(e.getMessage());
				}
			}
	        
	        return response;
	    }

		@Override
		public void onConnectionEstablished() {}
		
		@Override
	    public void onPostExecute(String string){
			cancelDialog();
			// For a null result only the dialog is closed; any error message comes from
			// onHttpError.
			if(string != null)
				activity.onLogin(string);
		}
		
		@Override
		public void onHttpError(final String reason) {
			DebugLog.i(TAG, "onHttpError");
			// onHttpError can be called from the background thread, so closing the dialog and
			// showing the toast are posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelDialog();
					activity.onConnectionError(reason);
				}
			});
		}
	}
	
	/**
	 * Follows the same flow as AccountTask for the link request. It calls the outer activity
	 * directly because it is not retained across rotation; linkAccount locks orientation instead.
	 * Its reply goes into onLogin, so success and errors are handled the same way as a login.
	 */
	private class AccountLinkTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener{
		final Object lock = new Object();
		private String partnerId, email, password;
		
		public void showDialog(){
			AlertUtil.showProgress(RevUpLoginActivity.this, "Linking Account", "Please Wait...");
		}
		
		public void cancelDialog(){
			if(AlertUtil.isShowing())
				AlertUtil.dismissProgress();
		}
		
		@Override
		public void onPreExecute(){
			showDialog();
		}
		
		@Override
	    protected String doInBackground(String... params) {
	        String output = null;
	        synchronized(lock){
	        	partnerId = params[0];
	        	email = params[1];
	        	password = params[2];
	        }
	        
	        ElvalioAccountCloudAPI api = new ElvalioAccountCloudAPI(getApplicationContext(), this);
	        HttpResponse response = api.linkClientAccountToDigifitAccount(CLIENT_APP_NAME, partnerId, email, password);
	        if(response != null){
				try {
					output = HttpConnection.getStringFromResponse(response);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					onHttpError(e.getMessage());
				}
			}
	        
	        return output;
	    }

		@Override
		public void onConnectionEstablished() {}
		
		@Override
	    public void onPostExecute(String string){
			cancelDialog();
			if(string != null)
				onLogin(string);
			// Releases the orientation lock from linkAccount after the reply is handled, whether
			// or not a result came back.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		@Override
		public void onHttpError(final String reason) {
			DebugLog.i(TAG, "onHttpError");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelDialog();
					onConnectionError(reason);
				}
			});
		}
	}


}
