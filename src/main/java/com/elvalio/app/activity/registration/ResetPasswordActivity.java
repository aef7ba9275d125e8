/*
 * Shows a password-reset help web page in a WebView with JavaScript enabled, under an action bar
 * titled Reset Password. Analytics tracking starts in onCreate, records a page view on each resume
 * and ends in onDestroy.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;

/**
 * <code>ResetPasswordActivity</code> provides
 * a web-view displaying help on resetting the user password.
 * 
 */
public class ResetPasswordActivity extends Activity {
	
	/**
	 * Https page shown in the web view; JavaScript is enabled for it below.
	 */
	private static final String RESETPASSWORD_URL_INFO = 
			"https://blog.sample-fitness.example/tips-and-how-tos/reset-my-password/";
	private WebView webView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_reset_password);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());
		getActionBar().setTitle("Reset Password");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);
		// The page is loaded in onCreate with no saved state, so a recreated activity fetches it
		// again.
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.loadUrl(RESETPASSWORD_URL_INFO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/registrationResetPassword");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes the activity and returns false instead of deferring to the superclass.
			finish();
			retValue = false;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
}
