/*
 * Page viewer that loads the URL passed in the intent extras under WEB_VIEW_URL_KEY and titles the
 * action bar with WEB_VIEW_TITLE_KEY. Without any extras it shows a toast and closes. Pages load
 * with JavaScript, zoom controls and a wide viewport enabled. A WebViewClient hides the progress
 * bar and reveals the WebView when a page finishes loading.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;

public class WebViewActivity extends Activity {

    /**
     * Extra keys callers put on the launching Intent; both are read as strings in onCreate.
     */
    public static final String WEB_VIEW_URL_KEY = "digifit_web_view_url";
    public static final String WEB_VIEW_TITLE_KEY = "digifit_web_view_title";

    private static final String TAG = "WebViewActivity";

    private String url, title;

    private WebView webView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

        Bundle extras = getIntent().getExtras();
        // The early return keeps the rest of setup from running on an activity that is already
        // finishing.
        if (extras == null)
        {
            Toast.makeText( getApplicationContext(), "WebView Empty", Toast.LENGTH_SHORT ).show();
            finish();
            return;
        }

        title = extras.getString( WEB_VIEW_TITLE_KEY );
        url = extras.getString(WEB_VIEW_URL_KEY);
        DebugLog.i(TAG, "Opening Web View with URL: " + url);
        getActionBar().setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled( true );    // actionbar up button

        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

        progress = (ProgressBar) findViewById(R.id.web_view_activity_progress);

        webView = (WebView) findViewById(R.id.web_view_activity_webview);
        // Overview mode with a wide viewport scales wide pages to fit the screen width when first
        // loaded.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl( url );
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                webView.setVisibility( View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The page name carries the title, so a title of "Help" is tracked as
        // "/webView_title_Help".
        AppAnalyticsManager.getInstance().trackPageView("/webView_title_"+title);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
