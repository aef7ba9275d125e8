/*
 * Logs in an existing account: goClicked hands the typed username and password to AccountTask,
 * which authenticates in the background and passes the server's JSON reply to onLogin on the UI
 * thread. A reply with a deviceId clears the stored account and profile and saves the new account
 * data. It then starts a data sync, whose result opens the tabs activity and reports success to
 * the launching activity. The running task and the id of the visible alert are carried across
 * configuration changes so that its progress or alert is shown again afterwards.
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
import com.elvalio.app.activity.MyDataSync;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.DateUtil;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ExistingUserActivity extends Activity
{
	private static final String TAG = "ExistingUserActivity";
	
	/**
	 * Accounts created before this UTC moment may be granted sensors permission in onLogin.
	 */
	private static final String LEGACY_USER_DATE_BOUNDARY = "2012-10-02T12:00:00";
	
	/**
	 * Ids kept in currentDialog so restoreDialog can show the same alert again; -1 means no alert
	 * is showing.
	 */
	private static final int DIALOG_LOGIN_SUCCESS = 0;
	private static final int DIALOG_LOGIN_ERROR = 1;
	private static final int DIALOG_LOGIN_EMPTY = 2;

	private EditText username;
	private EditText password;
    /**
     * Handed over through onRetainNonConfigurationInstance, so it can outlive this activity
     * instance.
     */
    private AccountTask mAccountTask;
	private int currentDialog = -1;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.registration_existing_user );
		
		// Start Tracking
		AppAnalyticsManager.getInstance(this.getApplication()).startTrackingActivity(this.getClass().getSimpleName());
		
		username = (EditText) findViewById( R.id.username_text );
		password = (EditText) findViewById( R.id.password_text );
		
		// Only the alert id and the username come back after a restart; see onSaveInstanceState.
		if ( savedInstanceState != null )
		{
			currentDialog = savedInstanceState.getInt( "dialogType" );
			username.setText( savedInstanceState.getString("username") );
		}
		
		// Setup our action bar
		getActionBar().setTitle("Login");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable( R.drawable.ui_actionbar_bg );
		
		// Set background
		getActionBar().setBackgroundDrawable( bg );
	    
	    // A task kept from the previous instance still points at that instance, so it is bound to
	    // this one before any of its callbacks reach the UI.
	    mAccountTask = (AccountTask)getLastNonConfigurationInstance();
	    if (mAccountTask != null) mAccountTask.activity = this;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Tracking
		AppAnalyticsManager.getInstance().trackPageView( "/registration_existingUserLogin" );
		
		// Re-shows the alert recorded in currentDialog, which onDestroy dismissed.
		restoreDialog();
		
		// The progress dialog was dismissed in onRetainNonConfigurationInstance, so it is shown
		// again for as long as the task is still running.
		if (mAccountTask != null && mAccountTask.getStatus() == AsyncTask.Status.RUNNING)
        {
        	DebugLog.i(TAG, "running already, restoring dialog");
        	mAccountTask.showDialog();
        }
	}	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
		
		// The alert is only dismissed while currentDialog records one as open; each OK button sets
		// it back to -1.
		if (currentDialog != -1) AlertUtil.dismissAlert();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// dismiss the progress dialog of a running task
        if (mAccountTask != null && mAccountTask.getStatus() == AsyncTask.Status.RUNNING)
        	mAccountTask.cancelDialog();
        
        // our AsyncTask should live on
        return mAccountTask;
    }
	
	@Override
	public void onSaveInstanceState( Bundle state )
	{
		// The username is saved as well; the password is not kept outside the app, so it is typed
		// again after a restart.
		state.putInt( "dialogType" , currentDialog );
		state.putString("username", username.getText().toString());
	}
	
	/**
	 * Any value other than the three ids, such as -1, shows nothing.
	 */
	private void restoreDialog()
	{
		switch ( currentDialog )
		{
			case DIALOG_LOGIN_SUCCESS:
			{
				showLoginSuccessDialog();
				break;
			}
			case DIALOG_LOGIN_ERROR:
			{
				showLoginErrorDialog();
				break;
			}
			case DIALOG_LOGIN_EMPTY:
			{
				showLoginEmptyDialog();
				break;
			}
		}
	}
	
	private void showLoginSuccessDialog()
	{
		this.currentDialog = DIALOG_LOGIN_SUCCESS;
		AlertUtil.show( this,
				"Success",
				"You have successfully logged in.",
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick( DialogInterface dialog , int which )
			{
				dialog.cancel();
				currentDialog = -1;
				startApp();
			}} );
	}
	
	/**
	 * Called after a successful login and from the success dialog's OK button.
	 */
	private void startApp()
	{
		// mark the EULA as accepted
		PrefUtil.putString( getApplicationContext(), "license_agreement", "YES" );
		
		Intent intent = new Intent( getApplicationContext(), MyDataSync.class );
		// onActivityResult ignores this request code and the result, so any return from the sync
		// opens the tabs.
		startActivityForResult( intent, 254 );
	}
	
	private void showLoginErrorDialog()
	{
		this.currentDialog = DIALOG_LOGIN_ERROR;

		AlertUtil.show( this, "Failed", "Login or Password is not correct", new DialogInterface.OnClickListener(){
			@Override
			public void onClick( DialogInterface dialog , int which )
			{
				dialog.cancel();
				currentDialog = -1;
			}} );
	}
	
	private void showLoginEmptyDialog()
	{
		this.currentDialog = DIALOG_LOGIN_EMPTY;

		AlertUtil.show( this, "Field Required", "All fields must be populated.", new DialogInterface.OnClickListener(){
			@Override
			public void onClick( DialogInterface dialog , int which )
			{
				dialog.cancel();
				currentDialog = -1;
			}} );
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
	
	public void helpClicked(View v)
	{
		// Tracking
		AppAnalyticsManager.getInstance().trackPageView( "/registration_startEmail_troubleshoot" );
		
		Intent intent = new Intent( getApplicationContext(), AccountRecoverActivity.class );
		startActivity( intent );
	}
	
	public void goClicked(View v)
	{
		if ( username.getText().length() > 0 && password.getText().length() > 0)
		{
			// Spaces are removed from the username only, so "jo hn" is sent as "john"; the
			// password is sent exactly as typed.
			String usernameString = username.getText().toString().replace(" ", "");
			String passwordString = password.getText().toString();
			// onPreExecute shows the progress dialog before the request starts.
			mAccountTask = (AccountTask) new AccountTask().execute( usernameString , passwordString );
		} else {
			showLoginEmptyDialog();
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute; if the reply has neither "deviceId" nor "error",
	 * nothing is shown.
	 */
	void onLogin(String responseString) {
		
		DebugLog.i(TAG, "onLogin: " + responseString);
		
		JSONObject responseObj = JSONUtils.getJSONObjectFromString(responseString);
		JSONObject response = JSONUtils.getJSONObject(responseObj, "response");
		
		if (response.has("deviceId")) {

			// Account and profile are cleared before the new deviceId, username and email are
			// stored, so nothing from a previous user stays behind.
			ElvalioAccount.getInstance(getApplicationContext()).clear();
			
			Profile.getInstance(getApplicationContext()).clear();
			
			if (response.has("account")) {
				
				JSONObject account = JSONUtils.getJSONObject(response, "account");
				
				String appName = JSONUtils.getString(account, "appName");
				
				if (appName != null) {
					
					DebugLog.i(TAG, "Checking App Name: " + appName);
					
					// only accounts from the Droid app on an iCardio build are checked
					if ( appName.contains("Droid") && AppBuild.isICardioBuild() )
					{						
						DebugLog.i(TAG, "Create date for iCardio");
						
						// grab the creation date
						String createDate = JSONUtils.getString( account, "creationDate" );					
						// Example: a creationDate of "2012-09-15T08:00:00" is before the boundary,
						// so boundary.after(date) is true and sensors are enabled with the value
						// 2.
						Date date = DateUtil.dateFromUTCDateTimeString( createDate );
						
						Date boundary = DateUtil.dateFromUTCDateTimeString( LEGACY_USER_DATE_BOUNDARY );			
						
						DebugLog.i(TAG, "Checking create date: " + date + " against boundary date: " + boundary);
						
						if ( boundary.after( date ) ) 
						{
							DebugLog.i(TAG, "User is a digifit droid user who purchased" + AppBuild.getAppName() + "for 1.99");
							
							Toast.makeText( this, "User has been granted sensors permission!", Toast.LENGTH_LONG ).show();
							
							// apply the new rights
							ElvalioAppPrivileges.setSensorsEnabled( getApplicationContext(), 2 );
						}
					}
				}
			}
			
			// Stored after the clear above, so the install version and deviceId belong to the new
			// login.
			ElvalioAccount.getInstance( this ).setInstallVersion( ElvalioAppBuild.getAppVersion( this ) );
			
			String deviceId = JSONUtils.getString(response, "deviceId");
			
			ElvalioAccount.getInstance( this ).setDeviceId( deviceId );
			
			// set email and user name while logging in
			if (response.has("account"))
			{
				JSONObject account = JSONUtils.getJSONObject(response, "account");
				
				DebugLog.i(TAG, "Setting Username/email to account: " + JSONUtils.toString(account, 3));
				ElvalioAccount.getInstance( this ).setUsername(JSONUtils.getString(account, "login"));
				ElvalioAccount.getInstance( this ).setEmail(JSONUtils.getString(account, "email"));
			}
			
			// Tracking
			AppAnalyticsManager.getInstance().trackPageView( "/registration_existingUser_loginSuccess" );
			
			startApp();
		}
		else if ( response.has("error") )
		{
			AppAnalyticsManager.getInstance().trackPageView( "/registration_existingUser_error");
			showLoginErrorDialog();
		}
	}
	
	/**
	 * Opens the tabs activity and returns a success result to the caller.
	 */
	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
		
        // Bring the tabs activity to the front
        final Intent intent = new Intent( this, DigifitTabs.class );
        // CLEAR_TOP brings an existing tabs activity forward instead of stacking another on top of
        // it.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
        
        // Send result code and finish this activity
        setResult( LaunchActivity.LOGIN_OR_REGISTER_RESULT_SUCCESS );
        finish();
	}
	
    void onConnectionError(String error) 
    {
    	AppAnalyticsManager.getInstance().trackPageView( "/registration_login_error");

		Toast.makeText( getApplicationContext(), "Connection Error", Toast.LENGTH_LONG ).show();
    }
    
	/**
	 * Non-static inner class, so getApplicationContext resolves to the activity that created it,
	 * while UI calls go through the activity field.
	 */
	private class AccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener
	{
	    final Object lock = new Object();
	    /**
	     * Volatile, because onCreate of a new instance rebinds it while the task may be running on
	     * a background thread.
	     */
	    volatile ExistingUserActivity activity = ExistingUserActivity.this;
	    private String login;
	    private String password;

	    public void showDialog()
	    {
	    	AlertUtil.showProgress(activity, "Checking Account", "Please Wait...");
	    }
	    
	    public void cancelDialog()
	    {
	    	if (AlertUtil.isShowing()) AlertUtil.dismissProgress();
	    }
	    
	    @Override
	    public void onPreExecute()
	    {
	    	showDialog();
	    }
	    
		@Override
		protected String doInBackground(String... params)
		{
			String results = null;
			
			// login and password are written from the background thread and guarded by lock.
			synchronized (lock)
	        {
				login = params[0];
				password = params[1];
	        }
			
			ElvalioAccountCloudAPI account = new ElvalioAccountCloudAPI(getApplicationContext(), this);
			
			HttpResponse response = account.authenticateWithLogin(login, password);
			
			// When the API returns no response, null is returned and onPostExecute only dismisses
			// the progress dialog.
			if (response != null) {
				
				try {
					results = HttpConnection.getStringFromResponse(response);
				} catch (IOException e) {
					DebugLog.e(TAG, "error parsing response");
					// The task is also the listener given to ElvalioAccountCloudAPI; this call
					// reports the read failure, and doInBackground still returns null.
					onHttpError(e.getMessage());
				}
			}
			
			return results;
		}
		
		@Override
		public void onPostExecute(String string)
		{
			cancelDialog();
			
			// A null result means a failed request, which onHttpError has already reported.
			if (string != null) activity.onLogin(string);
		}

		@Override
		public void onHttpError(final String reason) {
			
			DebugLog.i(TAG, "onHttpError");
			
			// onHttpError can run on the background thread, as in doInBackground, so the dialog
			// and the toast are posted to the UI thread.
			activity.runOnUiThread(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
					cancelDialog();
					activity.onConnectionError(reason);
		        }
			});
			
		}

		@Override
		public void onConnectionEstablished() {
		}
	}
}
