/*
 * Shows a server-hosted health page in a WebView, with a progress spinner until a page finishes
 * and a reload panel when the device is offline. onCreate builds the URL once and adds the device
 * id for registered accounts. Both the first load and the reload button go through loadUrl, which
 * checks connectivity before requesting the page.
 */
package com.elvalio.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elvalio.app.R;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.network.HttpConnectionManager;

/**
 * HealthActivity
 *
 * Simple webview container that loads site/m.health
 */
public class HealthActivity extends Activity {

    private static final String TAG = "HealthActivity";

    private WebView webView;
    private ProgressBar progress;
    private String url;
    private View reloadView;
    private Button reloadButton;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_activity);

        // analytics
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(this.getClass().getSimpleName());

        // get handles
        progress = (ProgressBar) findViewById(R.id.health_activity_progress);
        webView = (WebView) findViewById(R.id.health_activity_webview);

        // setup webView
        webView.getSettings().setLoadWithOverviewMode(true);
        // Overview mode with a wide viewport fits the page width to the screen when it loads.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including pages reached by links inside the
                // WebView, and hides the spinner each time.
                progress.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });

        // get home url for this server
        url = DeviceConfig.getInstance(this).getURLStringWithPath("site/m.health");
        // add device_id
        if (ElvalioAccount.getInstance(this).hasRegistered()) {
            // The id is added as the first query parameter. Unregistered accounts load the URL
            // without any query string.
            url += "?device_id=" + ElvalioAccount.getInstance(this).getDeviceId();
        }

        // reload view
        reloadView = findViewById(R.id.health_activity_reload_view);
        reloadButton = (Button) findViewById(R.id.health_activity_reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries through the same connectivity check; while the device is still offline,
                // the reload view just stays visible.
                loadUrl();
            }
        });

        loadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalyticsManager.getInstance().trackPageView("/healthActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // analytics
        AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
    }

    /**
     * Relies on url and reloadView already being set, as onCreate does before its first call.
     */
    private void loadUrl() {
        if (!HttpConnectionManager.isNetworkAvailable(this)) {
            // While offline no page is requested, so onPageFinished does not fire and the spinner
            // and WebView keep their current visibility.
            reloadView.setVisibility(View.VISIBLE);
        } else {
            reloadView.setVisibility(View.INVISIBLE);
            DebugLog.i(TAG, "Loading Health Page: "+url);
            webView.loadUrl(url);
        }
    }

}
