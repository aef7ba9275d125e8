/*
 * Shows the terms text and records whether the user accepts it. onCreate inflates the layout and
 * styles the action bar. It then loads HTML terms from a raw resource chosen by
 * AppBuild.isBeColoradoBuild(), hides the preamble for that build, and wires both buttons. Cancel
 * and the Up button just finish. Accept stores the current time under the
 * "should_show_new_user_agreement" preference and opens DigifitTabs with CLEAR_TOP. Analytics
 * tracking spans onCreate to onDestroy, with a page view on each resume.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.util.StringUtil;

import java.util.Date;

/**
 * Presents EULA agreement to user.
 */
public class NewEulaAgreementActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "NewEulaAgreementActivity";

	/**
	 * These view references are assigned in onCreate after setContentView and are null before
	 * then.
	 */
	private TextView preambleTextView;
	private TextView eulaTextView;
	private Button cancelButton;
	private Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_new_eula_agreement);

		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("Elvalio Agreement");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The cast requires ui_actionbar_bg to be a layer-list drawable; any other drawable type
		// throws ClassCastException here.
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(
				R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		/** Initilaize view **/
		findViewById(R.id.eula_logo).setBackgroundResource(
				ElvalioAppBuild.getLogoResource());

		preambleTextView = (TextView) findViewById(R.id.eula_preamble_text);
		eulaTextView = (TextView) findViewById(R.id.eula_text);

		cancelButton = (Button) findViewById(R.id.eula_cancel_button);
		acceptButton = (Button) findViewById(R.id.eula_accept_button);

		// The same build check later hides the preamble, so the terms text and the preamble
		// visibility always follow one flag.
		int resourceId = (AppBuild.isBeColoradoBuild()) ? R.raw.terms_and_conditions_be_colorado
				: R.raw.terms_and_conditions;
		// The raw resource is read as HTML and set as styled text, not shown as raw markup.
		eulaTextView.setText(StringUtil.loadHtmlText(getApplicationContext(),
				resourceId));

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAccept();
			}
		});

		/**
		 * preamble text does not apply to BeColorado EULA (TERMS OF SERVICE)
		 * agreement.
		 **/
		if (AppBuild.isBeColoradoBuild()) {
			preambleTextView.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        //Track Analytics PageView
		AppAnalyticsManager.getInstance().trackPageView("/elvalioNewRegistrationEula");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/Home is treated exactly like the cancel button, closing without storing acceptance;
		// every other item goes to the default handling.
		boolean result = false;

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onCancel();
			result = false;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Reject eula agreement. Close activity and return.
	 */
	private void onCancel() {
		// No preference is written, so acceptance stays unrecorded when the user backs out.
		finish();
	}

	/**
	 * User accepted eula. Update saved preference with today date and continue
	 * to MainScreen
	 */
	private void onAccept() {
		// The stored value is the default Date.toString() text of the current time, written only
		// when the user accepts.
		PrefUtil.putString(getApplicationContext(),
				"should_show_new_user_agreement", new Date(
						System.currentTimeMillis()).toString());

		Intent i = new Intent(this, DigifitTabs.class);
		// CLEAR_TOP removes activities above an existing DigifitTabs in the task, and finish()
		// then removes this screen as well.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
