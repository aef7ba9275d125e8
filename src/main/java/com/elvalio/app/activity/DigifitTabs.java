/*
 * Main tabbed screen that sets up app-wide services and then either sends the user to registration
 * or the agreement screen, or builds the tab UI. On the normal path it shows a splash dialog that
 * LoadWorkoutHistoryTask dismisses after loading workout history for at least two seconds. It then
 * adds one tab per content activity and, on Android M and later, asks for fine location. The
 * tab-change listener records the selected position in currentTabIndex so that onResume can
 * rebuild the tabs and reselect the same one, and onResume also restores a backed-up workout when
 * one exists. onDestroy releases billing, ends analytics tracking and may switch Bluetooth off.
 */
package com.elvalio.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LaunchActivity;
import com.elvalio.app.activity.registration.NewEulaAgreementActivity;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.commerce.BillingFactory;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.workout.ActiveWorkoutBackup;
import com.elvalio.kit.workout.WorkoutHistory;

import java.util.Date;

/**
 * Each tab's content is its own activity, launched from an Intent given to the TabHost.
 */
public class DigifitTabs extends TabActivity
{
    private Resources res;
    private TabHost tabHost;
    private TabHost.TabSpec spec;
    private Intent intent;
    /**
     * Values run 0 to 4, matching the order loadAppTabs adds tabs; only the tab-change listener
     * writes it.
     */
    private int currentTabIndex = 0; // Used to maintain the last visible tab, when refreshing the tabs.
    /**
     * Created and shown by showSplashScreen; LoadWorkoutHistoryTask dismisses it and sets it back
     * to null.
     */
    protected Dialog splashDialog;
    private ElvalioAccount account;
    /**
     * Fetched lazily, and only in onDestroy.
     */
    private BluetoothAdapter bluetoothAdapter;
    private static final String TAG = "DigifitTabs";

    /**
     * On Create
     * 
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // In landscape only portrait is requested and all setup is skipped, so tabHost stays null
        // and refreshAppTabs returns early for this instance.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else {
        	
	        // Build name, version and logging are set up before anything below logs or reads the
	        // app name.
	        AppBuild.setAppBuild(getPackageName());
	        AppBuild.setAppVersion(ElvalioAppBuild.getAppVersion(this));
			DebugLog.getInstance(getApplicationContext(), AppBuild.getAppName(), ElvalioAppBuild.getAppVersion(this), ElvalioAppBuild.isDebugBuild());
			
			account = ElvalioAccount.getInstance( this );
	        // The first call passes a context; later calls in the app use the no-argument
	        // getInstance, which relies on this one running first.
	        DeviceConfig.getInstance( getApplicationContext() );
	        DeviceConfig.getInstance().setDebugBuild(ElvalioAppBuild.isDebugBuild());
	        
			// On first use isThisFirstUse also stores the agreement marker and the upgrade flag,
			// so on that install neither the agreement screen nor the legacy upgrade dialog is
			// driven by those keys.
			if (isThisFirstUse())
	        {
	        	DebugLog.i(TAG , "First use of app, setting install version to current: " + ElvalioAppBuild.getAppVersion(this));
	        	account.setInstallVersion(ElvalioAppBuild.getAppVersion(this));			
	        	ElvalioAppBuild.launchRegistration(this);
	        	// No tabs were built on this path, so tabHost remains null.
	        	finish();
	        }
			else if (shouldShowNewEulaAgreement())
			{
				startActivity( new Intent( this, NewEulaAgreementActivity.class ) );
				finish();
			}
			else
			{
				legacyCheckUpgradeStatus();
		        showSplashScreen();
		        Profile.getInstance( getApplicationContext() ).beginTrackingProfileDataChanges();
		        setUpAnalytics();
		        res = getResources();
		        tabHost = getTabHost();
		        // Maps tab tags to positions, and any unknown tag falls back to 0; "upgrades" only
		        // exists when loadAppTabs adds the fifth tab.
		        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		            @Override
		            public void onTabChanged(String tabId) {
		                if(tabId.equals("home")) {
		                    currentTabIndex = 0;
		                } else if(tabId.equals("results")) {
		                	currentTabIndex = 1;
		                } else if(tabId.equals("health")) {
		                	currentTabIndex = 2;
		                } else if(tabId.equals("settings")) {
		                	currentTabIndex = 3;
		                } else if(tabId.equals("upgrades")) {
		                	currentTabIndex = 4;
		                } else {
		                	currentTabIndex = 0;
		                }
		            }
		        });
		        
		        loadAppTabs();
		        
		        // Runtime permissions and Activity.checkSelfPermission exist only from API 23,
		        // hence this guard and the @TargetApi on requestPermissions.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        	requestPermissions();
		        }        
			}
        }
    }

    /**
     * On Resume
     * 
     * 
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding on every resume lets the Upgrades tab appear or vanish after privileges
        // change; on the first resume it rebuilds the tabs onCreate just made.
        refreshAppTabs();
        
        // The restore runs whenever a backup exists at resume time, with a progress dialog shown
        // while it works.
        if( ActiveWorkoutBackup.doesBackupExist( getApplicationContext() ) )
            new RestoreWorkoutTask().execute();
    }
    
    /**
     * on Pause
     * 
     * 
     */
    @Override
    public void onPause()
    {
        super.onPause();
        DebugLog.i(TAG, "onPause()");
    }

    /**
     * On Destroy
     * 
     * 
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            // A release failure is caught and logged so analytics and the Bluetooth steps still
            // run.
            BillingFactory.release();
        }
        catch( IllegalArgumentException e ){
            DebugLog.e( TAG, e.toString() );
        }
        
        // Ends the tracking begun by startTrackingActivity in setUpAnalytics, keyed by the same
        // simple class name.
        AppAnalyticsManager.getInstance( getApplication()).finishTrackingActivity(this.getClass().getSimpleName());
    	
    	// Bluetooth is turned off on destroy only when the profile's auto-off option is set and
    	// the adapter is on.
    	if(Profile.getInstance(this).isBluetoothAutoOffEnabled() == true) {
    		if(bluetoothAdapter == null) {
    			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    		}
    		
    		if(bluetoothAdapter.isEnabled() == true) {
    			bluetoothAdapter.disable();
    		}
    	}
    }

	/**
	 * Request code used to match the reply in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		// Only asks when not yet granted, and the answer arrives asynchronously in
		// onRequestPermissionsResult; because this runs from onCreate, a denied user is asked
		// again on the next full start.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					PERMISSION_REQUEST_FINE_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Replies for any other request code are ignored.
		switch (requestCode) {
			case PERMISSION_REQUEST_FINE_LOCATION: {
				// An interrupted request delivers empty results
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					DebugLog.d(TAG, "Fine location permission granted");
				} else {
					// A denial, or an empty result, shows a one-button informational dialog and
					// changes nothing else.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Functionality limited");
					builder.setMessage("Since location access has not been granted, this app will not be able to use GPS. Bluetooth access in backgrounding workouts may be limited as well.");
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		}
	}

	/**
     * Loads the tabs on the tabHost activity
     * 
     *
     */
    void loadAppTabs()
    {

        // Tab tags given here must match the strings in onTabChanged, or currentTabIndex falls
        // back to 0.
        intent = new Intent().setClass( this, HomeActivity.class );
        spec = tabHost.newTabSpec( "home" ).setIndicator( "Home", res.getDrawable( R.drawable.tab_heart_toggle ) ).setContent( intent );
        tabHost.addTab( spec );

        intent = new Intent().setClass( this, ResultsActivity.class );
        spec = tabHost.newTabSpec( "results" ).setIndicator( "Results", res.getDrawable( R.drawable.tab_linechart_toggle ) ).setContent( intent );
        tabHost.addTab( spec );

        intent = new Intent().setClass( this, HealthActivity.class );
        spec = tabHost.newTabSpec( "health" ).setIndicator( "Health", res.getDrawable( R.drawable.tab_ekg_toggle ) ).setContent( intent );
        tabHost.addTab( spec );

        intent = new Intent().setClass( this, SettingsActivity.class );
        spec = tabHost.newTabSpec( "settings" ).setIndicator( "Settings", res.getDrawable( R.drawable.tab_gear_toggle ) ).setContent( intent );
        tabHost.addTab( spec );

        // Only show Upgrades tab if no privileges are enabled yet.
        if(!ElvalioAppPrivileges.areAnyPrivilegesEnabled( this ))
        {
            intent = new Intent().setClass( this, MyUpgradesActivity.class );
            Bundle b = new Bundle();
            b.putBoolean( "billing_activity_setup_with_titlebar_key", false ); // Turn off the title bar since we have a TabView
            intent.putExtras( b );
            spec = tabHost.newTabSpec( "upgrades" ).setIndicator( "Upgrades", res.getDrawable( R.drawable.tab_upgrades_toggle ) ).setContent( intent );
            tabHost.addTab( spec );
        }

        // Starts on the first tab; refreshAppTabs reselects the remembered tab afterwards.
        tabHost.setCurrentTab( 0 );
        TabWidget tw = tabHost.getTabWidget();
        tw.setStripEnabled( false );
        // Zeroes each indicator's margins and gives each title the tab-indicator color state list,
        // so title color follows tab state.
        for(int i=0;i<tw.getChildCount();i++) {
        	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tw.getChildTabViewAt(i).getLayoutParams();
        	mlp.setMargins(0, 0, 0, 0);
            TextView txt = (TextView)tw.getChildAt(i).findViewById(android.R.id.title);
            txt.setTextColor(this.getResources().getColorStateList(R.color.text_tab_indicator));
        }
        if (tw.getChildCount() == 3) {
            tw.getChildAt(0).setBackgroundResource(R.drawable.tab_background_divider);
            tw.getChildAt(1).setBackgroundResource(R.drawable.tab_background_divider);
            tw.getChildAt(2).setBackgroundResource(R.drawable.tab_background);
        } else {
            tw.getChildAt(0).setBackgroundResource(R.drawable.tab_background_divider);
            tw.getChildAt(1).setBackgroundResource(R.drawable.tab_background_divider);
            tw.getChildAt(2).setBackgroundResource(R.drawable.tab_background_divider);
            tw.getChildAt(3).setBackgroundResource(R.drawable.tab_background);
        }
    }

    /**
     * Refresh the tabs, keeping the current tab selected. The number of tabs might change, like from four to five tabs.
     * 
     *
     */
    void refreshAppTabs()
    {
    	// Null when onCreate took the landscape path or sent the user elsewhere, in which case
    	// there is nothing to rebuild.
    	if (tabHost == null)
    		return;
    	// Copied first because setCurrentTab(0) and the rebuild fire the listener, resetting
    	// currentTabIndex to 0. For example, on Health: temp is 2, the rebuild sets the index to
    	// 0, and setCurrentTab(2) fires the listener, setting it back to 2.
    	int temp_currentTabIndex = currentTabIndex;
        tabHost.setCurrentTab( 0 );
        tabHost.clearAllTabs();
        loadAppTabs();
        tabHost.setCurrentTab(temp_currentTabIndex);
    }

    /**
     * Returns true only when no "license_agreement" string is stored. On that path it also stores
     * a date string under the new-agreement key, so shouldShowNewEulaAgreement is false, and sets
     * the upgrade flag, so legacyCheckUpgradeStatus skips its dialog.
     */
    boolean isThisFirstUse()
    {
    	boolean thisFirstUse = false;
    	if (PrefUtil.getString(getApplicationContext(), "license_agreement") == null) {
    		thisFirstUse = true;
    		PrefUtil.putString(getApplicationContext(), "should_show_new_user_agreement", new Date(System.currentTimeMillis()).toString() );
    		PrefUtil.putBoolean( getApplicationContext(), "upgrades_status_version_2.5", true );
    	}
    	return thisFirstUse;
    }
    
    private boolean shouldShowNewEulaAgreement()
    {
    	// True when the marker key is absent, which holds for a user who has a license_agreement
    	// value but no marker.
    	return PrefUtil.getString(getApplicationContext(), "should_show_new_user_agreement") == null;
    }
    
    /**
     * If there are legacy purchases they need to be restored by a Cloud sync.  Direct the user to sync.
     */
    void legacyCheckUpgradeStatus()
    {
    	DebugLog.i(TAG, "legacyCheckUpgradeStatus()");
    	
    	// The flag is set before the subscriptions check, so this check, and any dialog, happens
    	// at most once per install whatever the outcome.
    	if(!PrefUtil.getBoolean(getApplicationContext(), "upgrades_status_version_2.5"))
        {
            DebugLog.i(TAG, "legacyCheckUpgradeStatus() User has not seen Dialog yet. alerting them!");
            PrefUtil.putBoolean( getApplicationContext(), "upgrades_status_version_2.5", true );
            
            if( ElvalioAppPrivileges.areLegacySubscriptionsStored( getApplicationContext() ) )
            {
            	AlertUtil.show(DigifitTabs.this, AppBuild.getAppName(), "Thank you for updating to latest version. You will need to run a cloud sync to restore in-app purchases.", 
	        		new DialogInterface.OnClickListener()
			        {
			    	    public void onClick(DialogInterface dialog, int whichButton) 
			    	    {
			    	    	dialog.dismiss();
			    	    	// Registered users go straight to the sync screen; others see a toast
			    	    	// and are sent to the launch flow to register first.
			    	    	if (account.hasRegistered())
			    	    	{
			    		    	startActivity(new Intent( DigifitTabs.this, MyDataSync.class));
			    	    	}
			    	    	else
			    	    	{
			    	    		Toast toast = Toast.makeText(getApplicationContext(), "Please Register to backup your upgrades now.",
						        Toast.LENGTH_LONG);
			        	        toast.show();
			        	        startActivity(new Intent( DigifitTabs.this, LaunchActivity.class) );
			    	    	}
			            }
			        });
            }
        }
    }

    void setUpAnalytics(){

		AppAnalyticsManager.getInstance( getApplication() ).startTrackingActivity( this.getClass().getSimpleName() );

		AppAnalyticsManager.getInstance().trackCustomVar( 1, "accountId", ElvalioAccount.getInstance( this ).getAccountId() , 1 );
    	account.getUniqueTimestamp();

    	// The page view path is "/App_Launched_" followed by the app name and version string.
    	String appStartString = "";
    	appStartString += "/App_Launched_";
    	appStartString += ElvalioAppBuild.getAppNameVersion(getApplicationContext());
    	
    	AppAnalyticsManager.getInstance(getApplication()).trackPageView(appStartString);
    }
    
    void showSplashScreen()
    {
        // Made non-cancelable below, so the back key cannot close it; only
        // LoadWorkoutHistoryTask.onPostExecute dismisses it.
        splashDialog = new Dialog(this, R.style.splash_screen);
        splashDialog.setContentView(R.layout.splash_screen);
        
		LinearLayout layout = (LinearLayout) splashDialog.findViewById(R.id.splash_screen_layout);
		layout.setBackgroundResource(ElvalioAppBuild.getSplashScreenResource());

		TextView versionText = (TextView) splashDialog.findViewById(R.id.splash_version);
		versionText.setText("Version: " + ElvalioAppBuild.getAppVersion( this ));
        
        splashDialog.setCancelable(false);
        splashDialog.show();
        // Started here so the splash stays up until history loading and the minimum wait are done.
        new LoadWorkoutHistoryTask().execute(); // load workout history in the background
    }

    /**
     * RestoreWorkout Task - All work is done in background
     * 
     * 
     *
     */
    class RestoreWorkoutTask extends AsyncTask< Void, Void, Void >
    {
        @Override
        protected void onPreExecute()
        {
        	// Shown on the UI thread before the background restore, and dismissed in
        	// onPostExecute.
        	AlertUtil.showProgress(DigifitTabs.this, "Restoring Workout", "It seems we had a problem." );
        }
        
        @Override
        protected Void doInBackground( Void... params )
        {
            // Runs on the worker thread, keeping the file restore off the main thread.
            ActiveWorkoutBackup.restoreWorkoutFromCSVBackup( getApplicationContext() );
            
            return null;
        }

        @Override
        protected void onPostExecute( Void ignore )
        {
			AlertUtil.dismissProgress();
        }        
    }    

    /**
     * LoadWorkoutHistoryTask - All work is done in background
     * 
     * 
     *
     */
    class LoadWorkoutHistoryTask extends AsyncTask< Void, Void, Void >
    {
        /**
         * Do in background
         * 
         *
         * @param ignore
         * @return null
         * 
         */
        @Override
        protected Void doInBackground( Void... ignore )
        {
            long startTime = System.currentTimeMillis(); // Used to ensure we stay on splash screen for at least 2 seconds            
            // The duration of this call is what is logged and measured as the load time.
            WorkoutHistory.getInstance( getApplicationContext() );
            long loadTime = System.currentTimeMillis() - startTime;
            
            DebugLog.i(TAG, "WorkoutHistory loadtime (ms): " + loadTime);            
            
            // Pads the splash to about two seconds: a 600 ms load sleeps 1400 ms more, and a 2500
            // ms load does not sleep. An interrupt simply ends the wait early.
            if(loadTime<2000)
            {
                try
                {
                    Thread.sleep( 2000 - loadTime );
                }
                catch( InterruptedException e )
                {
                    // ignore
                }
            }

            return null;
        }

        /**
         * On Post Execute - clears the splash screen dialog and returns control to the app
         * 
         *
         * @param ignore
         * 
         */
        @Override
        protected void onPostExecute( Void ignore )
        {
            // When the activity is already finishing, the dialog is left alone.
            if(isFinishing())
                return;

            try
            {
                if(splashDialog != null)
                {
                    splashDialog.dismiss();
                    splashDialog = null;
                }
            }
            catch( IllegalArgumentException e )
            {
                // A dismiss failure, such as when the dialog's window is no longer attached, is
                // only logged; splashDialog then stays non-null.
                DebugLog.e(TAG, "IllegalArgumentException: " +e );
            }
        }
    }
}
