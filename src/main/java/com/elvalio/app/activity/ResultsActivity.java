package com.elvalio.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elvalio.app.R;
import com.elvalio.app.view.ResultsView;

/**
 * ResultsActivity
 *
 * The Results tab: hosts ResultsView's three pages, the workout list, Summary and My Best.
 */
public class ResultsActivity extends Activity {

    private ResultsView resultsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);

        resultsView = (ResultsView) findViewById(R.id.results_view);
        resultsView.setup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The pages do not reload by themselves; workouts recorded, synced, edited or deleted
        // while another screen was shown appear when the tab comes back.
        refreshAllViews();
    }

    /**
     * Refreshes every page already built (ResultsWorkoutView calls this after a delete).
     */
    public void refreshAllViews() {
        resultsView.refreshAllViews();
    }
}
