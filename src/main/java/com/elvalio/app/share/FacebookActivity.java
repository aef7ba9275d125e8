/*
 * Lets the user log in to Facebook and share a link built from the starting intent's "link",
 * "name", "caption" and "description" extras. onCreate wires the SDK LoginButton to a
 * CallbackManager, and onActivityResult feeds login results back into it. The success callback and
 * onResume switch between showing the login button and the logged-in layout of sharing buttons.
 * From that layout, buttonClicked either posts straight to the user's own feed or forwards the
 * four extras to the friend or page list screens, which do the posting.
 */
package com.elvalio.app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.PrefUtil;

import org.json.JSONObject;

import java.util.Arrays;

public class FacebookActivity extends Activity {
	
	private static final String TAG = "FacebookActivity";
	
	/**
	 * The login button asks for these at first login. The publish set below is requested
	 * separately, only when a wall post is attempted without publish_actions.
	 */
	private static final String[] READ_PERMISSIONS = new String[] { "email", "user_birthday", "read_custom_friendlists" };
	private static final String[] PUBLISH_PERMISSIONS = new String[] {"publish_actions", "publish_stream", "publish_checkins" };
	
	private CallbackManager callbackManager;
	private LoginButton facebookLoginButton;
	private LinearLayout loggedInLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_share_facebook);
		
		getActionBar().setTitle("Facebook");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);
		
		loggedInLayout = (LinearLayout) findViewById(R.id.facebook_logged_in);
		
		// Login Button
		facebookLoginButton = (LoginButton)findViewById(R.id.facebook_login_button);
		facebookLoginButton.setReadPermissions(READ_PERMISSIONS);
		// This must exist before registerCallback. It is kept as a field because onActivityResult
		// has to pass each result through it.
		callbackManager = CallbackManager.Factory.create();
		
		// Set up a FB callback to track things.
		facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				
				// Record the accepted license agreement.
				PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");
				
				// Hide the log in button once logged in and show the sharing options.
				facebookLoginButton.setVisibility(View.GONE);
				// This handles a login that completes while the screen is open. The layout has to
				// be made visible here because onResume hid it when there was no token.
				loggedInLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancel() {
				DebugLog.i(TAG, "Facebook Login onCancel()");
			}

			@Override
			public void onError(FacebookException exception) {
				DebugLog.e(TAG, "Facebook Login onError(): " + exception );
			}
			
		});
		
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Resize the login button.
		float fbIconScale = 2F;
		// Runs after onCreate, so the button already exists. The icon is doubled: an intrinsic 20
		// by 20 drawable gets bounds of 40 by 40. setCompoundDrawables draws at the drawable's own
		// bounds, so setBounds is what sizes it.
		Drawable drawable = getResources().getDrawable( R.drawable.com_facebook_button_icon );
		drawable.setBounds( 0, 0, (int)(drawable.getIntrinsicWidth()*fbIconScale), (int)(drawable.getIntrinsicHeight()*fbIconScale) ); 
		// setTextSize without a unit takes scaled pixels, so 25 means 25sp.
		facebookLoginButton.setTextSize(25);
		facebookLoginButton.setCompoundDrawables(drawable, null, null, null);
		facebookLoginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
		facebookLoginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
				getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top), 0, 
				getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Only show the login button if the user is not already logged in.
		// Otherwise show the other social sharing options.
		if( AccessToken.getCurrentAccessToken() != null )
			facebookLoginButton.setVisibility(View.GONE);
		else
			loggedInLayout.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login results come back to this activity as an activity result. Forwarding them here is
		// what reaches the FacebookCallback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up behaves like Back: the activity is finished rather than navigating to a parent.
            finish();
            return false;
        default:
        	return super.onOptionsItemSelected(item);
        }
	}

	public void buttonClicked(View v) {
		
		// Dispatches on the clicked view's id; a view with any other id does nothing.
		if(v.getId() == R.id.your_wall_button) {
			postToUsersWall();
			
		} else if(v.getId() == R.id.friend_button) {
			// Show the friend selector!
			Intent i = new Intent(getApplicationContext(), FacebookFriendsList.class);
			// The four share fields are copied from this activity's own intent so the list screen
			// can build the same post for the chosen friend.
			i.putExtra("link", getIntent().getStringExtra("link"));
			i.putExtra("name", getIntent().getStringExtra("name"));
			i.putExtra("caption", getIntent().getStringExtra("caption"));
			i.putExtra("description", getIntent().getStringExtra("description"));
			startActivity(i);
			
		} else if(v.getId() == R.id.page_button) {
			// Show pages list, then share this link with the page:
			Intent i = new Intent(getApplicationContext(), FacebookPagesList.class);
			// The page list gets the same four extras and posts them to the chosen page's feed.
			i.putExtra("link", getIntent().getStringExtra("link"));
			i.putExtra("name", getIntent().getStringExtra("name"));
			i.putExtra("caption", getIntent().getStringExtra("caption"));
			i.putExtra("description", getIntent().getStringExtra("description"));
			startActivity(i);
		}
	}
	
	private void postToUsersWall() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Without publish_actions the tap only starts the publish login and returns. The user has
		// to tap again once it is granted to actually post.
		if (token == null || !token.getPermissions().contains("publish_actions")) {
			// Publishing needs a separate login that grants the publish permissions.
			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PUBLISH_PERMISSIONS));
			return;
		}
		
		// Each value is the matching extra, which is null if the starting intent did not set it.
		JSONObject graphObject = new JSONObject();
		
		JSONUtils.put(graphObject, "link", getIntent().getStringExtra("link"));
		JSONUtils.put(graphObject, "name", getIntent().getStringExtra("name"));
		JSONUtils.put(graphObject, "caption", getIntent().getStringExtra("caption"));
		JSONUtils.put(graphObject, "description", getIntent().getStringExtra("description"));
		
		GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", graphObject, new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {
				if(response.getError() == null) {
					Toast.makeText(getApplicationContext(), "Wall post made.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "No wall post made", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		// The request runs off the main thread. The callback above reports the outcome as a toast,
		// chosen only by whether the response carries an error.
		request.executeAsync();
	}
}
