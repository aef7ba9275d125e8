/*
 * Shows a preference screen of help entries and sends every tap through one click handler.
 * onCreate inflates the preference tree, styles the list and action bar, and initializes the
 * UserVoice SDK. It then registers this activity as the click listener on each keyed entry, and
 * setUpPreferenceTitles overwrites their titles in code. onPreferenceClick matches the tapped key:
 * the dial, email, debug-log and UserVoice entries launch their own screens and return early. Each
 * article entry only stores a URL in a Bundle that the end of the method hands to WebViewActivity
 * together with the entry's title.
 */
package com.elvalio.app.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DeviceConfig;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

/**
 * A simple preference activity that offers helpful links for new users:
 * contacting support, sending the debug log, and web pages on changing to metric,
 * setting up heart zones, performing a fitness assessment and more.
 */
public class GettingStartedInfoHelpActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Keys of entries in the getting_started_info_help preference resource. findPreference looks
     * each one up by this string, so a key changed here must also change in the resource, or
     * findPreference returns null and the listener call on it throws.
     */
    private static final String EMAIL_SUPPORT = "emailSupport";
    private static final String CALL_SUPPORT = "infoHelpPrefCallSupport";
    private static final String SEND_DEBUG_LOG = "infoHelpPrefSendDebugLog";
    private static final String CUSTOMIZE_HEART_ZONES = "infoHelpPrefCustomizeHeartZones";
    private static final String FITNESS_ASSESSMENTS = "infoHelpPrefFitnessAssessments";
    private static final String CHANGE_TO_METRIC = "infoHelpPrefChangeDigifitToMetric";
    private static final String ENABLING_LOCATION_SERVICES = "infoHelpPrefEnablingLocationServices";
    private static final String PAIRING_YOUR_HEART_MONITOR = "infoHelpPrefPairingYourHeartMonitor";
    private static final String IRREGULAR_HEART_RATE_READINGS = "infoHelpPrefIrregularHeartRateReadings";
    private static final String DIGIFIT_ANDROID_BETA_PROGRAM = "infoHelpPrefDigifitAndroidBetaProgram";
    private static final String SYNC = "infoHelpPrefSync";

    /**
     * Key of the category whose title onCreate sets according to the build.
     */
    private static final String CONTACT_DIGIFIT_CATEGORY = "contactDigifitCategory";

    private static final String CONTACT_US = "writeSupportTicket";
    /**
     * Entries with these keys open UserVoice screens rather than a web page.
     */
    private static final String LAUNCH_FEEDBACK = "launchFeedback";
    private static final String LAUNCH_FORUM = "launchForum";
    private static final String POST_IDEA = "postIdea";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before any findPreference call below, or every lookup
        // returns null.
        addPreferencesFromResource(R.layout.getting_started_info_help);

        // The cache color hint matches the black background so the list does not draw a different
        // hint color behind rows while it scrolls.
        getListView().setBackgroundColor(Color.BLACK);
        getListView().setCacheColorHint(Color.BLACK);

        // analytics
        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(this.getClass().getSimpleName());

        // The activity's theme must provide an action bar, because getActionBar's result is used
        // without a null check.
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("Info & Help");
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The cast requires ui_actionbar_bg to be a layer-list drawable; any other drawable type
        // throws ClassCastException here.
        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        actionBar.setBackgroundDrawable(layerDrawable);

        // User Voice
        Config config = new Config("pulsewise.uservoice.example");
        // Runs during onCreate, before any entry can be tapped, so the launch calls in
        // onPreferenceClick always come after this init.
        UserVoice.init(config, this);

        // category title depends on the build
        PreferenceCategory category = (PreferenceCategory) findPreference(CONTACT_DIGIFIT_CATEGORY);
        // One of two names is picked by the build check; a build where isRevUpCardioBuild returns
        // true gets the first name.
        category.setTitle("Contact " + (AppBuild.isRevUpCardioBuild() ? "Northwind Health" : "Pulsewise"));

        // hook up the click listeners
        findPreference(LAUNCH_FEEDBACK).setOnPreferenceClickListener(this);
        findPreference(LAUNCH_FORUM).setOnPreferenceClickListener(this);
        findPreference(POST_IDEA).setOnPreferenceClickListener(this);
        findPreference(EMAIL_SUPPORT).setOnPreferenceClickListener(this);

        // A key registered here must also be matched in onPreferenceClick, or a tap on it falls to
        // the final else and returns false without opening anything.
        findPreference(SEND_DEBUG_LOG).setOnPreferenceClickListener(this);
        findPreference(CUSTOMIZE_HEART_ZONES).setOnPreferenceClickListener(this);
        findPreference(FITNESS_ASSESSMENTS).setOnPreferenceClickListener(this);
        findPreference(CHANGE_TO_METRIC).setOnPreferenceClickListener(this);
        findPreference(ENABLING_LOCATION_SERVICES).setOnPreferenceClickListener(this);
        findPreference(PAIRING_YOUR_HEART_MONITOR).setOnPreferenceClickListener(this);
        findPreference(IRREGULAR_HEART_RATE_READINGS).setOnPreferenceClickListener(this);
        findPreference(DIGIFIT_ANDROID_BETA_PROGRAM).setOnPreferenceClickListener(this);
        findPreference(SYNC).setOnPreferenceClickListener(this);

        // Runs after the listeners are attached and changes only titles. Those titles later become
        // the page title passed to WebViewActivity.
        setUpPreferenceTitles();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, so returning from a launched help page counts as another view of
        // this screen.
        AppAnalyticsManager.getInstance().trackPageView("/infoHelp");
    }

    /**
     * Ends the analytics tracking started in onCreate, identified by the same simple class name.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // analytics
        AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home icon, enabled with setDisplayHomeAsUpEnabled in onCreate, closes this
            // activity; other items fall through to the default handling.
            case android.R.id.home:
                this.finish();
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Titles set here replace those from the resource; the metric and sync entries are formatted
     * at runtime.
     */
    @SuppressWarnings("deprecation")
    void setUpPreferenceTitles() {
        findPreference(LAUNCH_FEEDBACK).setTitle("General Help");
        findPreference(LAUNCH_FORUM).setTitle("Forum");
        findPreference(POST_IDEA).setTitle("Post idea");
        findPreference(EMAIL_SUPPORT).setTitle("Email Support");
        findPreference(SEND_DEBUG_LOG).setTitle("Issues? Tap here to send Debug Log.");

        findPreference(CUSTOMIZE_HEART_ZONES).setTitle("Customize Heart Zones");
        findPreference(FITNESS_ASSESSMENTS).setTitle("Fitness Assessments");
        // %s receives AppBuild.getAppName(), so the title follows the running build's name.
        findPreference(CHANGE_TO_METRIC).setTitle(String.format("Change %s to Metric", AppBuild.getAppName()));
        findPreference(ENABLING_LOCATION_SERVICES).setTitle("Enabling Location Services");
        findPreference(PAIRING_YOUR_HEART_MONITOR).setTitle("Pairing Your Heart Monitor");
        findPreference(IRREGULAR_HEART_RATE_READINGS).setTitle("Irregular Heart Rate Readings");
        findPreference(DIGIFIT_ANDROID_BETA_PROGRAM).setTitle("Pulsewise Android Beta Program");

        // The sync title keeps this default unless one of the two build checks matches. Because
        // they are tested with else-if, the first check wins if both return true.
        String cloudName =  "my.pulsewise.example";
        if( AppBuild.isISpinBuild() ){
            cloudName = "CycleLog";
        } else if(AppBuild.isBeColoradoBuild()){
            cloudName = "StateActive";
        }
        findPreference(SYNC).setTitle(String.format("Sync with %s", cloudName));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // result starts true and only the final else clears it. Every matched key therefore
        // reports the click as consumed, and an unknown key returns false.
        boolean result = true;
        String key = preference.getKey();

        // The web intent and Bundle are built for every tap but are only used by the article
        // branches that reach the end of the method; the early-return branches discard them.
        Intent i = new Intent(this, WebViewActivity.class);
        Bundle b = new Bundle();
        // ACTION_DIAL opens the dialer with the number filled in without placing the call; the
        // branch returns before the web-page code.
        if (CALL_SUPPORT.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + CALL_SUPPORT);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5555550100"));
            startActivity(callIntent);
            return result;
        }
        else if (EMAIL_SUPPORT.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + EMAIL_SUPPORT);
            // ACTION_SEND with type text/plain, wrapped in a chooser, lets the user pick any app
            // that accepts plain text. EXTRA_EMAIL takes an array of recipient addresses.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@pulsewise.example" });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Support for %s v%s", AppBuild.getAppName(), ElvalioAppBuild.getAppVersion(this)));
            emailIntent.setType("text/plain");
            // The body is pre-filled with the account email, app name and version, device info,
            // and the OS release, SDK level and codename, and it ends with a prompt for the user's
            // description.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "Username/Email: " + ElvalioAccount.getInstance(this).getEmail() +
                            "\nAPP: " + AppBuild.getAppName() + " " + ElvalioAppBuild.getAppVersion(this) +
                            "\nDevice: " + DeviceConfig.getDeviceInfo() +
                            "\nOS: " + Build.VERSION.RELEASE + " | " + Build.VERSION.SDK_INT + " | " + Build.VERSION.CODENAME +
                            "\nPlease describe your support request:\n"
            );
            startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
            return result;
        }
        else if (SEND_DEBUG_LOG.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/sendDebugLogging");

            // The log is sent through DataModeActivity only when debug logging is on. Otherwise a
            // toast asks the user to enable it, and AppPreferencesActivity opens. Reassigning i
            // does not matter here because this branch returns before the code that reads it.
            if(DeviceConfig.getInstance(getApplicationContext()).isDebugLoggingEnabled()){
                Intent i1 = new Intent(this, DataModeActivity.class);
                startActivity(i1);
            } else {
                Toast.makeText(this, "Please enable Debug Log, reproduce issue, then try sending logging again.", Toast.LENGTH_LONG).show();
                i = new Intent(this, AppPreferencesActivity.class);
                startActivity(i);
            }
            return result;
        }
        else if (CUSTOMIZE_HEART_ZONES.equals(key)) {
            // Each article branch only logs its page view and stores its URL under
            // digifit_web_view_url; WebViewActivity is started after the chain.
            AppAnalyticsManager.getInstance().trackPageView("/" + CUSTOMIZE_HEART_ZONES);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/android/customize-heart-rate-zones-on-the-android/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=customizeandroidhrzones" );
        }
        else if (FITNESS_ASSESSMENTS.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + FITNESS_ASSESSMENTS);
            b.putString("digifit_web_view_url", "http://www.pulsewise.example/phone/fitness-assessments.html?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewfitnessassessments" );
        }
        else if (CHANGE_TO_METRIC.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + CHANGE_TO_METRIC);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/change-pulsewise-to-metric/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewchangetometric" );
        }
        else if (ENABLING_LOCATION_SERVICES.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + ENABLING_LOCATION_SERVICES);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/android/enabling-location-services-on-your-android/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewenablinglocationsensor" );
        }
        else if (PAIRING_YOUR_HEART_MONITOR.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + PAIRING_YOUR_HEART_MONITOR);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/pairing-ble-heart-rate-monitor-android/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewpairingwearlink" );
        }
        else if (IRREGULAR_HEART_RATE_READINGS.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + IRREGULAR_HEART_RATE_READINGS);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/heart-rate-spikes-dropouts/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewirregularreadings" );
        }
        else if (DIGIFIT_ANDROID_BETA_PROGRAM.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + DIGIFIT_ANDROID_BETA_PROGRAM);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/pulsewise-android-beta-program/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewandroidbetatester" );
        }
        else if (SYNC.equals(key)) {
            AppAnalyticsManager.getInstance().trackPageView("/" + SYNC);
            b.putString("digifit_web_view_url", "http://blog.pulsewise.example/tips-and-how-tos/synching-data/?utm_source=androidapp&utm_campaign=inapp-links&utm_content=syncandroidonline" );
        }
        else if (LAUNCH_FEEDBACK.equals(key)) {
            // The three UserVoice entries open SDK screens using the config set up in onCreate,
            // then return before the web-page code.
            UserVoice.launchUserVoice(this);
            return result;
        }
        else if (LAUNCH_FORUM.equals(key)) {
            UserVoice.launchForum(this);
            return result;
        }
        else if (POST_IDEA.equals(key)) {
            UserVoice.launchPostIdea(this);
            return result;
        }
        else {
            // no matching preference
            result = false;
        }

        // Only the article branches and the unmatched case reach this point, and result is false
        // only in the unmatched case, so only articles start WebViewActivity. The page title is
        // the preference title from setUpPreferenceTitles; for example, a tap on the sync entry
        // passes its formatted "Sync with" title.
        if (result) {
            b.putString("digifit_web_view_title", preference.getTitle().toString());
            i.putExtras(b);
            startActivity(i);
        }
        return result;
    }
}
