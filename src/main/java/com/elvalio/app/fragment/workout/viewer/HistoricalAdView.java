/*
 * Shows a scrolling ticker of the past seven days' workout totals above an ad web view, and turns
 * links tapped in the ad into store purchases or external browser launches. When the fragment is
 * created and today's date matches the ad settings' check-back date, a background sync starts.
 * onResume creates and sets up the billing manager that ad-link purchases go through, and
 * onDestroy shuts it down and releases the factory. onSelected records an analytics page view
 * named after the ad's title, while the workout-view setters only store their arguments.
 */
package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvalio.app.R;
import com.elvalio.app.view.AdView;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.app.widgets.TickerTextView;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.commerce.BillingFactory;
import com.elvalio.kit.commerce.DigifitBillingItem;
import com.elvalio.kit.commerce.DigifitBillingListener;
import com.elvalio.kit.commerce.DigifitBillingManager;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.network.HttpConnectionManager;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncStatusObject;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.elvalio.kit.workout.WorkoutSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class HistoricalAdView extends Fragment implements WorkoutFragment, DigifitBillingListener {

    /**
     * The handle of the running sync; syncType stays -1 while idle, is set to 3 for the check-back
     * sync and goes back to -1 in syncCompleted.
     */
    private SyncTask task = null;
    private int syncType = -1;
    private String analyticsAppend = "";

	private static final String TAG = "WorkoutAdView";

	private WorkoutPresenter workout;
	private WorkoutView.WorkoutViewListener listener;
	private int seriesType;
	private SyncManager syncManager;
	private TickerTextView tickerTextView;
	private DigifitBillingManager mBilling;
    private AdView adView;
    private int currentPrivilegeId;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Runs before any view exists; it needs only the activity, which is attached by onCreate.
        checkAdSettingsExpirationDate();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.workout_historical_ad, container, false);        

		String tickerText = generateTickerText();
        tickerTextView = (TickerTextView)rootView.findViewById(R.id.historical_tickertextview);
        tickerTextView.setText(tickerText);
        tickerTextView.startScroll();

        adView = (AdView)rootView.findViewById(R.id.historical_adview);
        adView.initialize();
        // Every URL load in the ad is intercepted: returning true keeps the web view from
        // navigating, and the URL is passed to onStartPurchaseForType instead.
        adView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onStartPurchaseForType(url);
                view.stopLoading();
                return true;
            }
        });

        adView.setOnTouchListener( null );

        final boolean isNetworkAvailable = HttpConnectionManager.isNetworkAvailable( getActivity() );

        // When offline the ad is hidden with INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        if(!isNetworkAvailable)
        {
            adView.setVisibility( View.INVISIBLE );
        }

		return rootView;
	}
	
    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
       
    }
    
    @Override 
    public void onResume()
    {
        super.onResume();

        // The null check makes setup run once per fragment instance, even though onResume runs on
        // every return to the foreground.
        if(mBilling == null)
        {
            mBilling = BillingFactory.getBillingManager(getActivity());
            mBilling.setBillingActivity(getActivity());
            mBilling.setBillingListener(this);
            mBilling.setup();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The manager is shut down before the factory is released, and the release happens even if
        // no manager was created.
        if(mBilling!= null)
            mBilling.shutdown();

        BillingFactory.release();
        super.onDestroy();
    }


    private String generateTickerText()
    {

        String ticker = "";
        int countThisWeek = 0;
        float caloriesThisWeek = 0;
        float milesThisWeek = 0;

        ArrayList<WorkoutSummary> allWorkouts = WorkoutHistory.getInstance(getActivity()).getAllWorkouts();

        // One week in seconds, 604800; only workouts whose start is less than this far in the past
        // are counted.
        int secondsPerWeek = 60*60*24*7;

        for(WorkoutSummary summary : allWorkouts)
        {
            int timeInterval = DateUtil.timeIntervalSinceDate(new Date(), summary.startTime);

            if(timeInterval < secondsPerWeek)
            {
                countThisWeek++;
                caloriesThisWeek += summary.calories;
                // Distance is summed as miles and converted only when it is formatted for metric
                // users.
                milesThisWeek += summary.distance;
            }
        }

        ticker += " Your weekly stats:  ";
        // The singular form is used only for exactly one workout, so zero reads "0 workouts".
        String workoutsString = countThisWeek == 1 ? "workout" : "workouts";
        ticker += String.format("%d %s     ", countThisWeek, workoutsString);
        ticker += String.format("%.0f calories     ", caloriesThisWeek);

        boolean isUnitOfMeasureStandard = Profile.getInstance(getActivity()).isUnitOfMeasureStandard();

        // The distance segment is left out entirely when the week's total is zero.
        if(milesThisWeek > 0)
        {
            if(isUnitOfMeasureStandard)
                ticker += String.format("%.2f miles     ", milesThisWeek);
            else
                ticker += String.format("%.2f km     ", UnitsUtil.milesToKilometers(milesThisWeek));
        }

        // The weight goal is stored as a string in pounds; for metric users it is converted to
        // kilograms before formatting.
        float weightGoalInPounds = StringUtil.stringToFloat(Profile.getInstance(getActivity()).getWeightGoal());

        if(isUnitOfMeasureStandard)
            ticker += String.format("Target weight: %.1f lbs     ", weightGoalInPounds);
        else
            ticker += String.format("Target weight: %.1f kg     ", UnitsUtil.poundsToKilograms(weightGoalInPounds));

        return ticker;
    }

    private void checkAdSettingsExpirationDate() {
        Calendar now = Calendar.getInstance();
        // The pattern pads month and day to two digits; Calendar.MONTH is zero-based, so index 2
        // plus one formats as "03".
        DecimalFormat df = new DecimalFormat("#00");
        String nowString = "";
        nowString += now.get(Calendar.YEAR) + "-";
        nowString += df.format(now.get(Calendar.MONTH) + 1) + "-";
        nowString += df.format(now.get(Calendar.DAY_OF_MONTH));
        // The check-back date is compared as a year-month-day string, so the sync can start only
        // on that exact calendar day.
        boolean isTodayTheCheckBackDate = nowString.equals(AdSettings.getInstance(getActivity()).getCheckBackDate());

        if(isTodayTheCheckBackDate && HttpConnectionManager.isNetworkAvailable(getActivity())) {
            // Type 3 means onPreExecute shows no dialog and syncCompleted has nothing to dismiss.
            syncType = 3;
            syncManager = new SyncManager(getActivity());
            syncManager.configure(syncType);
            task = (SyncTask)new SyncTask().execute();
        }
    }


    /**
     * Runs the configured SyncManager on a background thread and passes itself as the step
     * listener, so results arrive through the callbacks below.
     */
    private class SyncTask  extends AsyncTask<Void, Void, Void> implements SyncManager.SyncStepListener {
        ProgressDialog alert;
        @Override
        protected void onPreExecute() {
            // sync type 2 syncs purchases and shows a progress dialog
            if (syncType == 2) {
                alert = ProgressDialog.show(getActivity(),
                        "Syncing Purchases",
                        "Thank you! Your purchases are being synced with our servers.");
            }
        }

        protected Void doInBackground(Void... params) {

            // Called with this task as the listener; completion is reported through syncCompleted.
            syncManager.beginSyncing(this);

            return null;
        }

        protected void onProgressUpdate(Void... values) {
            DebugLog.i("WorkoutAdView","onProgressUpdate()");
        }

        protected void onCancelled() {
            DebugLog.i(TAG,"Cancelled");
        }

        public void onPostExecute(Void ignore) {

        }

        @Override
        public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject dictionaryResponse)
        {

        }

        @Override
        public void syncStepFailed(SyncManager.SyncStep syncStep, String error)
        {


        }

        @Override
        public void syncCompleted(boolean isSessionExpired) {
            if (syncType == 2) {
                // The dialog exists only for type 2, so this check mirrors the condition in
                // onPreExecute.
                alert.dismiss();
            }

            // Resetting to -1 marks that no sync is in progress.
            syncType = -1;

            if (isSessionExpired) {
                DebugLog.e(TAG,"IS SESSION EXPIRED WAS NOT HANDLED HERE");
            }
        }

        @Override
        public void onSyncStatus(SyncStatusObject status) {

        }

    }

    @Override
    public void onSetupBillingComplete(boolean billingSupported, String itemType)
    {
    }

    @Override
    public void onQueryInventoryComplete(ArrayList<DigifitBillingItem> items) {
    }

    @Override
    public void onPurchaseComplete(String productId, String purchaseToken) {
    }

    @Override
    public void onPurchaseFailed(String reason) {

    }

    @Override
    public void onPurchaseCancelled(String productId) {
    }

    private void onStartPurchaseForType(String urlString) {
        DebugLog.i(TAG, "onStartPurchaseForType: " + urlString);

        if(urlString.startsWith("local://")) {

            String productId = "";
            String[] comps = urlString.split("\\?");
            analyticsAppend = comps.length >= 2 ? comps[1] : "";
            String analyticsHtmlTitle = "";

            

            String billingType = "inapp";

            // privilege ids of the upgrades offered by the ad
            if (urlString.startsWith("local://UPGRADE_ASSESSMENTS")) {
                // With the query "banner1" this becomes "Ad_banner1_Upgrade_" followed by the app
                // name and "_Fitness_Assessments_Start.html".
                analyticsHtmlTitle = String.format("Ad_%s_Upgrade_%s_Fitness_Assessments_Start.html", analyticsAppend, AppBuild.getAppName());
                currentPrivilegeId = 10001;
            } else if (urlString.startsWith("local://UPGRADE_SENSORS")) {
                analyticsHtmlTitle = String.format("Ad_%s_Upgrade_%s_Sensor_Support_Start.html", analyticsAppend, AppBuild.getAppName());
                currentPrivilegeId = 10002;
            } else if (urlString.startsWith("local://UPGRADE_PRO")) {
                analyticsHtmlTitle = String.format("Ad_%s_Upgrade_%s_Pro_Start.html", analyticsAppend, AppBuild.getAppName());
                currentPrivilegeId = 10004;
            } else if (urlString.startsWith("local://UPGRADE_WEB_PREMIUM")) {
                analyticsHtmlTitle = String.format("Ad_%s_Upgrade_%s_Web_Premium_Start.html", analyticsAppend, AppBuild.getAppName());
                currentPrivilegeId = 10006;
                // The web premium upgrade is the only one billed as a subscription; the others use
                // "inapp".
                billingType = "subs";
            }

            productId = StoreProducts.getPrivilegeProductId( currentPrivilegeId );

            // In testing mode the privilege is recorded with a fake token built from the URL, and
            // no store purchase is made.
            if (DeviceConfig.getInstance(getActivity()).isTestingMode() ) {
                StoreProducts.saveProductForPrivilege(getActivity(), currentPrivilegeId, "fakegoogleplaytoken" + urlString);
            }
            else {
                mBilling.makePurchase(productId, billingType, "0");
            }

            // The page view is tracked in both modes; if no upgrade prefix matched, the title is
            // empty.
            AppAnalyticsManager.getInstance().trackPageView(analyticsHtmlTitle);

        } else if (urlString.startsWith("safari://")) {

            String safariUrl = urlString.replace("safari://", "http://");
            String realExternalUrl = safariUrl.equals("https://www.vendor.example/compatibility.html") ? "https://www.vendor.example/compatibility.html" : safariUrl;

            // ACTION_VIEW hands the URL to whichever app on the device handles it, usually a
            // browser.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(realExternalUrl));
            getActivity().startActivity(intent);
        }
    }

	/**
	 * Stored only; nothing else in this fragment reads it.
	 */
	@Override
	public void setListener(WorkoutView.WorkoutViewListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void setDataModel(WorkoutPresenter workout)
	{
		this.workout = workout;
	}
	
	@Override
	public void setSeriesType(int seriesType)
	{
		this.seriesType = seriesType;
	}

	
	/**
	 * Nothing to redraw, because the ticker is built once when the view is created.
	 */
	@Override
	public void refresh()
	{
	}

	@Override 
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean hasMoreSnapshots, boolean isPlaying)
	{
	}
	
	@Override 
	public void setDaylightMode(boolean daylightModeEnabled)
	{
	}

	

	@Override
	public void onSelected(boolean selected) {
		// Spaces are removed from the ad title, so "Pro Upgrade" is tracked as
		// "/historicalAdView_ProUpgrade"; before the view exists, or with no title, the page view
		// is "/historicalAdView_".
		if (selected) {
			String lowercaseAnalyticsTitle = "";
	        if (adView != null && adView.getTitle() != null) {
	        	lowercaseAnalyticsTitle = adView.getTitle().replace(" ", "");
	        }
	        
	        DebugLog.i(TAG, "Analytics Title: " + lowercaseAnalyticsTitle);
			AppAnalyticsManager.getInstance().trackPageView(String.format("/historicalAdView_%s", lowercaseAnalyticsTitle));
		}
	}


}
