package com.elvalio.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elvalio.kit.development.DebugLog;

/**
 * Sends a full debug log report and closes immediately.
 */
public class DataModeActivity extends Activity {

    private static final String TAG = "DataModeActivity";

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The report is sent from onCreate and the activity finishes immediately with no UI, so
        // each launch sends one report.
        DebugLog.i(TAG, "send debug logging");
        
        DebugLog.sendFullReport(this);

        // At this time, we merely want to post... and be done!
        finish();
    }

}
