/*
 * Entry screen for signing in: it opens the register, login and terms screens, and runs a Facebook
 * login whose token is sent to the account service by SocialLoginTask. onComplete reads the
 * service's JSON reply. A new account is filled into the profile and the thank-you screen is
 * shown. Otherwise a data sync starts, or the user is asked for existing credentials so the
 * Facebook login can be paired with that account, which sends a second, four-argument request.
 * onActivityResult finishes this screen after a successful login, registration or sync, and passes
 * every other result to the Facebook callback manager, which the Facebook login needs.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.elvalio.app.R;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.MyDataSync;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LaunchActivity extends Activity 
{
	private static final String TAG = "LaunchActivity";
    
    /**
     * Request code for the register and login screens; ExistingUserActivity replies with
     * LOGIN_OR_REGISTER_RESULT_SUCCESS.
     */
    public static final int LOGIN_OR_REGISTER_REQUEST_CODE = 174;
    public static final int LOGIN_OR_REGISTER_RESULT_SUCCESS = 175;
    
    /**
     * Facebook read permissions requested at login, which the Graph request in requestUserData
     * relies on for email and birthday.
     */
    private static final String[] READ_PERMISSIONS = { "email", "user_birthday" };
    
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    /**
     * Set in onSuccess and reused for the pairing request, so pairing only works after a
     * successful Facebook login.
     */
    private AccessToken accessToken;
	
	@Override
    public void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.registration_launch );

        // Setup Facebook Login
        facebookLoginButton = (LoginButton)findViewById( R.id.facebook_login_button );
        facebookLoginButton.setReadPermissions(READ_PERMISSIONS);
        
        // Register Callbacks
        callbackManager = CallbackManager.Factory.create();
        // Results only reach these callbacks because onActivityResult forwards them to
        // callbackManager.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
			@Override
			public void onSuccess(final LoginResult loginResult) {
				PrefUtil.putString( getApplicationContext(), "license_agreement", "YES" );
				
				accessToken = loginResult.getAccessToken();
				// The Graph request and the login task below run at the same time and do not
				// depend on each other.
				requestUserData();
				// Two arguments mean a plain social login; SocialLoginTask treats four as a
				// pairing request.
				new SocialLoginTask().execute("facebook", accessToken.getToken());
			}

			@Override
			public void onCancel() {
				DebugLog.i(TAG, "Facebook Login onCancel()");
			}

			@Override
			public void onError(FacebookException exception) {
				DebugLog.e(TAG, "Facebook Login onError(): " + exception);
			}});
    }

    @Override
    public void onPostCreate( Bundle savedInstanceState )
    {
    	super.onPostCreate( savedInstanceState );
    	
    	// Setup Facebook Login Button Look
    	float fbIconScale = 2;
        Drawable drawable = getResources().getDrawable( R.drawable.com_facebook_button_icon );
        // The icon is drawn at twice its intrinsic size, e.g. 24x24 becomes 48x48.
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*fbIconScale), (int)(drawable.getIntrinsicHeight()*fbIconScale));
        facebookLoginButton.setTextSize(25);
        // setCompoundDrawables uses the bounds already set on the drawable, so setBounds has to
        // come first.
        facebookLoginButton.setCompoundDrawables(drawable, null, null, null);
        facebookLoginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
        facebookLoginButton.setPadding(
        		getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
        		getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top), 
        		0,
        		getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
    }
    
	@Override
    protected void onResume() 
	{
        super.onResume();
    }
	
	public void registerClicked(View v)
	{
		Intent intent = new Intent( LaunchActivity.this , NewUserActivity.class );
		startActivityForResult( intent , LaunchActivity.LOGIN_OR_REGISTER_REQUEST_CODE );
	}
	
	public void userLoginClicked(View v)
	{
		Intent intent = new Intent( this , ExistingUserActivity.class );
		startActivityForResult( intent , LaunchActivity.LOGIN_OR_REGISTER_REQUEST_CODE );
	}

	public void termsOfServiceClicked(View v)
	{
		Intent intent = new Intent( this, EulaActivity.class );
		startActivity( intent );
	}
	
	/**
	 * Handles the data sync and login/register results; anything else goes to the Facebook callback manager.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Request 254 is the sync started from onComplete. Only RESULT_SYNC_COMPLETE opens the tabs;
		// any other result from 254 is passed on to the Facebook callback manager.
		if ( requestCode == 254 && resultCode == MyDataSync.RESULT_SYNC_COMPLETE )
		{
	        // Bring the tabs activity to the front
	        final Intent intent = new Intent( this, DigifitTabs.class );
	        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        startActivity( intent );
	        
	        finish();
		}
		else if ( requestCode == LOGIN_OR_REGISTER_REQUEST_CODE && resultCode == LOGIN_OR_REGISTER_RESULT_SUCCESS )
		{
			// Login or registration finished successfully.
			finish();
		}
		else
		{
			// Requests 254 and 174 with other result codes also land here, along with the Facebook
			// login result.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asynchronously fetches the user's Facebook profile; the values are only read and logged
	 * here, not stored.
	 */
	public void requestUserData()
	{
	    GraphRequest request = GraphRequest.newMeRequest(
	            accessToken,
	            new GraphRequest.GraphJSONObjectCallback() {
	                @Override
	                public void onCompleted(JSONObject object, GraphResponse response) {
	                	if( response.getError() != null ) {
							DebugLog.e(TAG, "Graph API newMeRequest Error: " + response.getError().getErrorMessage());
	                	}
	                	else {
			                //User info
			                String fbUserId = JSONUtils.getString(object, "id");
			                String fullname = JSONUtils.getString(object, "name");
			                String email = JSONUtils.getString(object, "email");
			                String birthday = JSONUtils.getString(object, "birthday");
			                if( birthday != null ){
			                	// Example: "07/04/1990" parses to 4 July 1990 and is formatted as
			                	// "1990-07-04T00:00:00".
			                	SimpleDateFormat fbBdayFormat = new SimpleDateFormat("MM/dd/yyyy"); //american format
			                	try {
									Date respectedDate = fbBdayFormat.parse(birthday);
									
									SimpleDateFormat respectedBdayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									String bdayString = respectedBdayFormat.format(respectedDate);
								} catch (ParseException e) {
									DebugLog.e(TAG, "ParseException: " + e);
								}
			                }
	                	}
	                }
	            });
	    Bundle parameters = new Bundle();
	    // Limits the Graph reply to these fields.
	    parameters.putString("fields", "name,picture,email,birthday");
	    request.setParameters(parameters);
	    request.executeAsync();
	}
	
	/**
	 * Runs on the UI thread from SocialLoginTask.onPostExecute with the service's JSON reply.
	 */
	private void onComplete(String responseString) 
	{
		AlertUtil.dismissAlert();
		
		JSONObject responseObj = JSONUtils.getJSONObjectFromString(responseString);
		JSONObject response = JSONUtils.getJSONObject(responseObj, "response");
		
		if (response.has("deviceId")) 
		{
			String status = JSONUtils.getString(response, "status");
			String deviceId = JSONUtils.getString(response, "deviceId");
			
			// For ACCOUNT_CREATED the profile is kept so the fields from the reply can be written
			// into it below.
			ElvalioAccount.getInstance(getApplicationContext()).clear();
			// clear out the old profile unless the account was just created
			if (!status.equals("ACCOUNT_CREATED")) Profile.getInstance(getApplicationContext()).clear();
			
			ElvalioAccount.getInstance( this ).setInstallVersion( ElvalioAppBuild.getAppVersion( this ) );
			
			ElvalioAccount.getInstance( this ).setDeviceId( deviceId );
			
			// set email and user name while logging in
			if (response.has("account"))
			{
				JSONObject account = JSONUtils.getJSONObject(response, "account");
				
				DebugLog.i(TAG, "Setting Username/email to account: " + JSONUtils.toString(account, 3));
				ElvalioAccount.getInstance( this ).setUsername(JSONUtils.getString(account, "login"));
				ElvalioAccount.getInstance( this ).setEmail(JSONUtils.getString(account, "email"));
			}
			
			if (status.equals("ACCOUNT_CREATED"))
			{				
				// Only newly created accounts get "Facebook" as their login; paired or existing
				// accounts keep what the reply set.
				ElvalioAccount.getInstance( this ).setLogin( "Facebook" );
				
				// go to the thank you page
				JSONObject account = JSONUtils.getJSONObject(response, "account");
				JSONObject profile = JSONUtils.getJSONObject(account, "profile");
				
				Profile mProfile = Profile.getInstance(this);
				
				if (account.has("email")) mProfile.setEmailAddress(JSONUtils.getString(account, "email"));
				if (profile.has("name")) mProfile.setName(JSONUtils.getString(profile, "name"));
				if (profile.has("gender")) mProfile.setGender(JSONUtils.getString(profile, "gender"));
				if (profile.has("birthDate")) mProfile.setBirthDate(JSONUtils.getString(profile, "birthDate"));
				
				Intent intent = new Intent(this , ThankYouActivity.class );
				startActivity(intent);
				finish();
			}
			else
			{
				String message = "";
				if (status.equals("ACCOUNT_PAIRED")) { message = "You have successfully paired your account."; } 
				else { message = "You have successfully logged in."; }
				
				Toast.makeText( getApplicationContext(), "Facebook Login: " + message, Toast.LENGTH_LONG ).show();
				
				Intent intent = new Intent( getApplicationContext(), MyDataSync.class );
				// onActivityResult opens the tabs only if this sync returns RESULT_SYNC_COMPLETE.
				startActivityForResult( intent, 254 );
			}
		}
		else if (response.has("error"))
		{
			JSONObject error = JSONUtils.getJSONObject(response, "error");
			String code = JSONUtils.getString(error, "code");
			
			// Error code "116" opens a dialog asking for the existing account's login and password
			// so the two can be paired.
			if (code.equals("116"))
			{ // ACCOUNT EXISTS ERROR
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				final View view = getLayoutInflater().inflate(R.layout.dialog_facebook_pair, null);
				
				alert.setTitle("Pair with Existing Account");
				alert.setView(view);
				
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		            EditText loginText = (EditText)view.findViewById(R.id.login);
					EditText passwordText = (EditText)view.findViewById(R.id.password);
					// If either field is empty, no pairing request is sent.
					if (loginText.getText().length() == 0 || passwordText.getText().length() == 0) return;
					
					String login = loginText.getText().toString();
					String password = passwordText.getText().toString();
					
					dialog.cancel();
					
					// Four arguments mark this as a pairing request in SocialLoginTask.
					new SocialLoginTask().execute("facebook", accessToken.getToken(), login, password);
		          }
		        });

		        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		            // cancel it, they don't want to login
		        	  dialog.cancel();
		          }
		        });
		        
		        alert.create().show();
				
			}
			else
			{ // OTHER ERROR
				// Any other error code only shows a failure alert and leaves this screen open.
				AlertUtil.show( this , "Failed" , "Facebook login failed. Please retry." , null );
			}
		}
	}
	
    /**
     * Dismisses the progress dialog and shows the error text in a toast.
     */
    private void onConnectionError(String error) 
    {
    	AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");
        
    	AlertUtil.dismissProgress();
    	
		Toast.makeText(getApplicationContext(), "Connection Error: " + error, Toast.LENGTH_LONG).show();
    }
    
	/**
	 * Unlike AccountTask it shows no progress dialog; its result goes to onComplete only for the
	 * "facebook" provider.
	 */
	private class SocialLoginTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener
	{
	    final Object lock = new Object();
	    private String provider;
	    private String token;
	    private String login;
	    private String password;
	    private boolean isPairingRequest;

		@Override
		protected String doInBackground(String... params)
		{
			String results = null;
			
			synchronized (lock)
	        {
				// Exactly four arguments mean a pairing request; any other count is treated as a
				// plain login using only the provider and token.
				isPairingRequest = (params.length == 4) ? true : false;
				
				provider = params[0];
				token = params[1];
				
				if (isPairingRequest)
				{
					login = params[2];
					password = params[3];
				}
	        }
			
			HttpResponse response = null;
			if (isPairingRequest)
			{
				ElvalioAccountCloudAPI account = new ElvalioAccountCloudAPI(getApplicationContext(), this);
				response = account.socialLoginWithToken(token, provider, login, password);
			}
			else
			{
				ElvalioAccountCloudAPI account = new ElvalioAccountCloudAPI(getApplicationContext(), this);
				response = account.socialLoginWithToken(token, provider);
			}
			
			if (response != null) 
			{
				try 
				{
					results = HttpConnection.getStringFromResponse(response);
				} 
				catch (IOException e) 
				{
					DebugLog.e(TAG, "error parsing response");
					onHttpError(e.getMessage());
				}
			}
			
			return results;
		}
		
		@Override
		public void onPostExecute(String string)
		{
			// A null result means the request failed, or onHttpError has already reported the
			// error.
			if (string != null && provider.equals("facebook")) 
			{
				LaunchActivity.this.onComplete(string);
			}
		}

		@Override
		public void onConnectionEstablished() { }
		
		@Override
		public void onHttpError(final String reason) 
		{
			DebugLog.i(TAG, "onHttpError");
			
			// onHttpError can be called from doInBackground on a background thread, so the UI work
			// is posted to the main thread.
			runOnUiThread(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
					onConnectionError(reason);
		        }
			});
			
		}
	}
}
