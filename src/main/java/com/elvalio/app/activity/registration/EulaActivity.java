/*
 * Shows the terms of service as read-only styled text. onCreate picks a raw HTML resource by build
 * flavour, loads it through StringUtil.loadHtmlText and puts it in the text view. The Up button
 * closes the screen. Analytics tracking starts in onCreate, records a page view in onResume and
 * finishes in onDestroy.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.util.StringUtil;

/**
 * Shows the terms of service, read-only; the same text NewEulaAgreementActivity asks the user to
 * accept (BeColorado builds have their own).
 */
public class EulaActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_eula);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		getActionBar().setTitle("Terms of Service");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
		getActionBar().setBackgroundDrawable(bg);

		// AppBuild decides the flavour from the package name; BeColorado builds get their own
		// terms file and every other flavour shares one.
		int resourceId = (AppBuild.isBeColoradoBuild()) ? R.raw.terms_and_conditions_be_colorado
				: R.raw.terms_and_conditions;
		TextView termsText = (TextView) findViewById(R.id.eula_terms_text);
		termsText.setText(StringUtil.loadHtmlText(getApplicationContext(), resourceId));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/registrationEula");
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
			// Up just finishes, returning to whichever screen opened this one, not to a fixed
			// parent.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
