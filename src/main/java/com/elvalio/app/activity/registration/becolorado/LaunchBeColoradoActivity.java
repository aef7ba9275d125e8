/*
 * Shows the registration launch screen and opens the new-user, login or terms screen from its
 * click handlers, whose single View parameter matches what an XML onClick attribute calls. Any
 * result delivered back to it opens the dashboard tabs and closes this screen.
 */
package com.elvalio.app.activity.registration.becolorado;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvalio.app.R;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.registration.EulaActivity;
import com.elvalio.kit.development.DebugLog;

public class LaunchBeColoradoActivity extends Activity
{
	private static final String TAG = "LaunchBeColoradoActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.becolorado_registration_launch);

		DebugLog.i(TAG, "onCreate()");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public void registerClicked(View v)
	{
		Intent i = new Intent(this, BeColoradoNewUserActivity.class);
		startActivity(i);
	}

	public void userLoginClicked(View v)
	{
		Intent i = new Intent(this, BeColoradoLoginActivity.class);
		startActivity(i);
	}

	public void termsOfServiceClicked(View v)
	{
		Intent i = new Intent(this, EulaActivity.class);
		startActivity(i);
	}

	/**
	 * Both codes and the data are ignored, so every result goes to the dashboard. CLEAR_TOP drops
	 * anything above an existing DigifitTabs in the task, and finish() keeps this screen off the
	 * back stack.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Launch dashboard
		Intent i = new Intent(this, DigifitTabs.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
