/*
 * Compound layout that inflates a tab strip above a swipeable pager and links the two. After
 * construction, setup() must be called: it adds three tabs and attaches a WorkoutViewAdapter with
 * the three result page types in the same order. After that, choosing a tab or swiping a page
 * keeps the other in step. refreshAllViews passes the refresh on to that adapter.
 */
package com.elvalio.app.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.DensityTool;

import java.util.ArrayList;

public class ResultsView extends LinearLayout {
    private static final String TAG = "ResultsView";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WorkoutViewAdapter viewAdapter;

    private ArrayList<Integer> layouts;


    /**
     * Both constructors inflate the same layout into this view and fetch the tab strip and pager
     * from it.
     */
    public ResultsView(Context context) {
        super(context);
        View.inflate(context, R.layout.workout_view, this);
        tabLayout = (TabLayout) findViewById(R.id.workout_view_tabs);
        viewPager = (ViewPager) findViewById(R.id.workout_view_pager);
    }

    public ResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.workout_view, this);
        tabLayout = (TabLayout) findViewById(R.id.workout_view_tabs);
        viewPager = (ViewPager) findViewById(R.id.workout_view_pager);
    }

    public void setup() {
        DebugLog.i(TAG, "setup()");

        setupTabs();

        layouts = new ArrayList<Integer>();
        // Pages are listed in tab order, so tab i shows page i: List, Summary, then My Best.
        layouts.add(WorkoutFragment.VIEWTYPE_RESULTS_WORKOUT );
        layouts.add(WorkoutFragment.VIEWTYPE_RESULTS_SUMMARY);
        layouts.add(WorkoutFragment.VIEWTYPE_RESULTS_BEST);

        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();

        viewAdapter = new WorkoutViewAdapter(fm, viewPager, layouts, WorkoutView.DATAMODE_RESULTS);
        viewPager.setAdapter(viewAdapter);
        // With three pages, a limit of 3 keeps every page alive while another one is shown.
        viewPager.setOffscreenPageLimit(3);
        // A 1 dp gap converted to pixels, filled by the divider drawable set next.
        viewPager.setPageMargin(DensityTool.adjustToDensity(getContext(), 1));
        viewPager.setPageMarginDrawable(R.drawable.ui_pager_divider);
        // Passing false opens the first page without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    private void setupTabs() {
        TabLayout.Tab workouts = tabLayout.newTab().setText("List");
        TabLayout.Tab summary = tabLayout.newTab().setText("Summary");
        TabLayout.Tab myBest = tabLayout.newTab().setText("My Best");

        tabLayout.addTab(workouts, 0);
        tabLayout.addTab(summary, 1);
        tabLayout.addTab(myBest, 2);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(getContext(), R.color.fragment_tab_selector));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.indicator));

        // The two listeners link both ways: a swipe moves the tab indicator, and a tap on a tab
        // moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Works only after setup has set the adapter; before that getAdapter returns null.
     */
    public void refreshAllViews() {
        ((WorkoutViewAdapter) viewPager.getAdapter()).refreshAllViews();
    }

}
