/*
 * Shows an ad page in a WebView. initialize loads a dispatch URL whose query is built from app
 * privileges, ad settings, the last workout, the account and the profile, then sizes the view to
 * the display width with a fixed aspect ratio. Touch handling runs every event through a gesture
 * detector first and keeps the events of a double tap away from the WebView.
 */
package com.elvalio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutTypeDef;

public class AdView extends WebView

{
    /***********************************************************************
     Constants
     ************************************************************************/
    public final static String ADS_DISPATCH = "/ads/dispatch";
    private final static String TAG = "AdView";

    /***********************************************************************
     Class Variables
     ***********************************************************************/

    private AdSettings adSettings;
    /**
     * Set by the detector for an event that belongs to a double tap, and cleared in onTouchEvent
     * once that event has been withheld.
     */
    private boolean isDoubleTapEvent;
    private GestureDetector doubleTapDetector;


    /***********************************************************************
     Initializers
     ***********************************************************************/
    public AdView(Context context)
    {
        // This method is used to create the view from Java code.
        super(context);
        disallowDoubleTap();
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        isDoubleTapEvent = false;
        disallowDoubleTap();
    }

    private void disallowDoubleTap()
    {
        // Both callbacks return false, so the detector consumes nothing and only raises the flag;
        // onDoubleTapEvent fires for each down, move and up event of the second tap, so all of
        // them are withheld, not just the first.
        doubleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent)
            {
                isDoubleTapEvent = true;
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent)
            {
                isDoubleTapEvent = true;
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // The detector must see the event first, so the flag already reflects this event when it
        // is checked below.
        doubleTapDetector.onTouchEvent(motionEvent);
        if (isDoubleTapEvent)
        {
            isDoubleTapEvent = false;
            // Returning false without calling the superclass keeps this event from the WebView's
            // own touch handling.
            return false;
        }
        else
        {
            return super.onTouchEvent(motionEvent);
        }
    }

    /***********************************************************************
     Main Methods
     ***********************************************************************/
    public void initialize()
    {
        // adSettings must be set before createWebViewUrl runs below, since the URL reads the ad
        // campaign and display count from it.
        adSettings = AdSettings.getInstance(getContext());
        setInitialScale(getWebviewScale());
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        setFocusableInTouchMode(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        loadUrl(createWebViewUrl());

        // Fix height to the display width's aspect ratio
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // For a display 1080 pixels wide: 1080 / 1.317 = 820.04, truncated to a height of 820.
        int height = (int) (width / 1.317);
        // The view must already have layout params, for example from XML inflation or from being
        // added to a parent; otherwise getLayoutParams returns null.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }


    /***********************************************************************
     Helper Methods
     ***********************************************************************/
    private int getWebviewScale()
    {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        // The initial scale is the display width relative to 723 pixels, as a percentage plus one:
        // 1080 / 723 = 1.4938, times 100 is 149.38, truncated to 149, giving 150.
        Double val = Double.valueOf(width) / Double.valueOf(723.0);
        return Double.valueOf(val * 100).intValue() + 1;
    }

    private String createWebViewUrl()
    {
        String workoutType = null;
        // With no workout in the history, workoutType stays null and the workoutType parameter is
        // left out of the query.
        if ( WorkoutHistory.getInstance(getContext()).getTheLastWorkout() != null )
        {
            WorkoutTypeDef theDef = WorkoutHistory.getInstance(getContext()).getTheLastWorkout().getWorkoutTypeDef();
            workoutType = theDef.getAnalyticsPageName();
        }

        // The /rpc/ segment of the base API URL is replaced by the dispatch path; a base URL
        // without /rpc/ is left unchanged and the query is appended to it as it is.
        String urlString = DeviceConfig.getInstance(getContext()).getBaseAPIUrl().replace("/rpc/", ADS_DISPATCH);

        // %b writes true or false, so each privilege flag reaches the page as that literal word.
        urlString += String.format("?sensors=%b",ElvalioAppPrivileges.isSensorsEnabled(getContext()));
        urlString += String.format("&structuredWorkouts=%b",ElvalioAppPrivileges.isCustomStructuredWorkoutCreationEnabled(getContext()));
        urlString += String.format("&assessments=%b",ElvalioAppPrivileges.isCardioAssessmentsEnabled(getContext()));
        urlString += String.format("&pro=%b",ElvalioAppPrivileges.isAccountFullyUpgraded(getContext()));
        urlString += String.format("&adCampaign=%s",adSettings.getAdCampaign());
        urlString += String.format("&count=%d",adSettings.getAdDisplayCount());
        if(workoutType != null)
            urlString += String.format("&workoutType=%s",workoutType);
        urlString += String.format("&appName=%s", AppBuild.getAppName());
        if(ElvalioAccount.getInstance(getContext()).getAccountId() != null)
            urlString += String.format("&accountID=%s", ElvalioAccount.getInstance(getContext()).getAccountId());
        // firstLogin is true when no workout sync date has been recorded for the account.
        urlString += String.format("&firstLogin=%b",((ElvalioAccount.getInstance(getContext()).getLastSyncDateForWorkout() == null)));
        // If the profile has no gender, %s writes the text null.
        urlString += String.format("&gender=%s", Profile.getInstance(getContext()).getGender());
        urlString += String.format("&device=%s", AppBuild.getDeviceName());
        DebugLog.i(TAG,"AdUrl: " + urlString);
        return urlString;
    }
}
