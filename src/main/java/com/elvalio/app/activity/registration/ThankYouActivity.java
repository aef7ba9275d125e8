/*
 * Shows the registration confirmation screen, tracks it for analytics, and offers two buttons. One
 * button opens the profile editor with isNewUser set; the other goes to the tab screen and closes
 * this one.
 */
package com.elvalio.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;

import com.elvalio.app.R;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.MyProfileActivity;
import com.elvalio.kit.app.AppAnalyticsManager;

public class ThankYouActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_thank_you);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

        //ActionBar
        getActionBar().setTitle("Registration");
        LayerDrawable bg = (LayerDrawable)getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/registrationThankYou");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}
	
	public void setupProfileClicked(View v){
		AppAnalyticsManager.getInstance().trackPageView("/registrationThankYou_setUpProfileClicked");
		Intent i = new Intent(this, MyProfileActivity.class);
		// This activity is not finished here, so Back from the profile screen returns to it.
		i.putExtra("isNewUser", true);
		startActivity(i);
	}
	
	public void getStartedClicked(View v){
		AppAnalyticsManager.getInstance().trackPageView("/registrationThankYou_getStartedClicked");
		Intent i = new Intent(this, DigifitTabs.class);
		// CLEAR_TOP removes activities above an existing tab screen, and finish removes this one,
		// so Back does not return to it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
