/*
 * Shows the user's best workouts in each category (time, distance, calories, heart-rate measures)
 * for a chosen timeframe: this month, this year, all time, or a custom date range. The timeframe
 * buttons and date pickers set bestsType and the custom dates. query then asks ActivityBestsList
 * for bests. It shows any cached result at once and replaces it when the listener reports back on
 * the UI thread. A generation counter drops results from superseded queries, and a guard allows at
 * most one forced pull-to-refresh reload per 30 seconds. refresh fills one table per category, or
 * shows a placeholder image when nothing was found.
 */
package com.elvalio.app.fragment.results;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.WorkoutViewer;
import com.elvalio.app.model.activitybests.ActivityBests;
import com.elvalio.app.model.activitybests.ActivityBests.CategoryBest;
import com.elvalio.app.model.activitybests.ActivityBests.CategoryBestItem;
import com.elvalio.app.model.activitybests.ActivityBests.CategoryType;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitybests.ActivityBestsList.ActivityBestsListener;
import com.elvalio.app.model.activitybests.ActivityBestsList.ActivityBestsType;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView.WorkoutViewListener;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DensityTool;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/*
 * Displays fastest/greatest workouts for various categories in selected timeframe
 */

public class ResultsBestView extends Fragment implements WorkoutFragment, OnRefreshListener, OnClickListener {

    private static final String TAG = "ResultsBestView";

    /**
     * The minimum number of seconds between forced reloads from pull-to-refresh; see onRefresh.
     */
    private static final int PULL_TO_REFRESH_GUARD_SECONDS = 30;

    /**
     * Comparison keys in table order. Entry i fills the table with id tableIds[i], so both arrays
     * must keep the same length and order (nine entries each).
     */
    private static final String[] tableSetupOrderByComparisonType = {
            "WORKOUT_COMPARE_TIME",                        // best time
            "WORKOUT_COMPARE_DISTANCE",                    // best distance
            "WORKOUT_COMPARE_CALORIES_MAX",                // most calories
            "WORKOUT_COMPARE_CALORIES_PER_MINUTE",        // most calories/min
            "WORKOUT_COMPARE_HR_RECOVERY",                // most recoveries
            "WORKOUT_COMPARE_BPM_MAX",                    // greatest maxbpm
            "WORKOUT_COMPARE_BPM_HIGH_AVG",                // greatest maxavgbpm
            "WORKOUT_COMPARE_HEARTBEATS_TOTAL",            // most heartbeats
            "WORKOUT_COMPARE_BEATS_PER_MILE_MIN"        // lowest beats/mile
    };

    /**
     * Layout ids of the category tables, parallel to tableSetupOrderByComparisonType.
     */
    private static final int[] tableIds = new int[] {
            R.id.results_best_time_table,
            R.id.results_best_distance_table,
            R.id.results_best_calories_table,
            R.id.results_best_calories_per_min_table,
            R.id.results_best_hr_recovery_table,
            R.id.results_best_max_bpm_table,
            R.id.results_best_max_avg_bpm_table,
            R.id.results_best_most_heartbeats_table,
            R.id.results_best_beats_per_min_mile_table
    };

    private SwipeRefreshLayout refreshLayout;
    private ImageView noBestsImage;

    /**
     * Header icons indexed by CategoryType ordinal in setupCategoryBestTable, so this order must
     * follow the declaration order of CategoryType.
     */
    private int[] categoryIcons = new int[] {
            R.drawable.achieve_header_calorie,
            R.drawable.achieve_header_bpm,
            R.drawable.achieve_header_distance,
            R.drawable.achieve_header_time
    };

    /**
     * The four timeframe buttons whose highlight onClick toggles; the two date buttons are not
     * among them.
     */
    private int[] buttonIds = new int[]{
            R.id.results_timeframe_month,
            R.id.results_timeframe_year,
            R.id.results_timeframe_all,
            R.id.results_timeframe_custom
    };

    /**
     * Timeframe sent with each query; the default matches the month range shown when the view
     * opens.
     */
    private ActivityBestsType bestsType = ActivityBestsType.THIS_MONTH;

    /**
     * Start of the custom range: midnight on the first of the current month until the user picks a
     * date. It is kept across timeframe changes, so choosing Custom again restores it.
     */
    private GregorianCalendar customStartDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH), 1, 0, 0, 0);
    /**
     * End of the custom range, initially the moment the fragment is created.
     */
    private GregorianCalendar customEndDate = new GregorianCalendar();
    private TextView customStartDateTextView;
    private TextView customEndDateTextView;
    private ActivityBests currentBests;
    /**
     * Incremented by each query. A callback compares its captured value with this field and
     * ignores results from older queries.
     */
    private int queryGeneration;

    /**
     * Wall-clock milliseconds of the last accepted pull-to-refresh. The initial 0 lets the first
     * pull through, and onError resets it to 0.
     */
    private long lastRefreshEpoch;

    ////////////////////////////////////////////////////////////////////////////////////
    // Fragment Lifecycle
    ////////////////////////////////////////////////////////////////////////////////////

    public ResultsBestView() {
    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.results_best, container, false);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.results_bests_swipe_refresh_layout);
        refreshLayout.setBackgroundColor(Color.TRANSPARENT);
        refreshLayout.setOnRefreshListener(this);

        View button = v.findViewById(R.id.results_timeframe_month);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.results_timeframe_year);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.results_timeframe_all);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.results_timeframe_custom);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.results_timeframe_custom_start_date);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.results_timeframe_custom_end_date);
        button.setOnClickListener(this);

        // These text views must be found before updateDateRanges runs, because it writes into
        // them.
        customStartDateTextView = (TextView)v.findViewById(R.id.results_timeframe_custom_start_date_text);
        customEndDateTextView = (TextView)v.findViewById(R.id.results_timeframe_custom_end_date_text);

        updateDateRanges(customStartDate, customEndDate);

        noBestsImage = (ImageView)v.findViewById(R.id.results_best_no_bests_image);

        return v;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming queries without forcing a reload, so a cached result can be shown.
        boolean shouldForceReload = false;

        query(shouldForceReload);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRefresh() {

        // Example: a pull 20 s after the last accepted one gives 20 < 30, so nothing is fetched. A
        // pull at 45 s forces a reload and records the new time.
        if(((System.currentTimeMillis() - lastRefreshEpoch) / 1000) >= PULL_TO_REFRESH_GUARD_SECONDS) {
            lastRefreshEpoch = System.currentTimeMillis();
            boolean shouldForceReload = true;
            query(shouldForceReload);
        } else {
            // SwipeRefreshLayout starts its own spinner on a pull, so the spinner must be stopped
            // here when the pull is ignored.
            refreshLayout.setRefreshing(false);
        }
    }

    private void query(boolean shouldForceReload) {

        DebugLog.i(TAG, "refresh()");

        // The spinner stays on until refresh or onError stops it.
        refreshLayout.setRefreshing(true);

        // Captured by the callbacks. Any later query bumps queryGeneration and makes this query's
        // result stale.
        final int generation = ++queryGeneration;

        // getBests can hand back cached bests directly and can also report through the listener.
        // The listener posts to the UI thread before it touches views or fields.
        ActivityBests cachedBests =
                ActivityBestsList.getInstance(getActivity())
                        .getBests(bestsType, customStartDate.getTime(), customEndDate.getTime(), new ActivityBestsListener() {
                            @Override
                            public void onComplete(final ActivityBests bests) {
                                DebugLog.i(TAG, "onComplete()");

                                // A detached or finishing fragment has no usable activity to post
                                // to, so the result is dropped.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A newer query was issued after this one started, so
                                            // this result is discarded.
                                            if (generation != queryGeneration) return;
                                            currentBests = bests;
                                            ResultsBestView.this.refresh();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError() {
                                DebugLog.i(TAG, "onError()");

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setRefreshing(false);
                                            lastRefreshEpoch = 0; // reset the guard on error (e.g. connection)
                                            Toast.makeText(getActivity(), "Connection Error", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            }
                        }, shouldForceReload);

        // A cached result is shown at once. refresh also stops the spinner, even while the
        // listener may still deliver fresher data.
        if(cachedBests != null) {
            currentBests = cachedBests;
            refresh();
        }


    }

    @Override
    public void onClick(View v) {

        // Taps are ignored while the refresh spinner is showing, so the timeframe cannot change
        // under a pending query.
        if(refreshLayout.isRefreshing() == false) {

            if(v.getId() == R.id.results_timeframe_custom_start_date) {

                // The date pickers open only in Custom mode.
                if(bestsType == ActivityBestsType.CUSTOM) {

                    // The picker opens preset to the current custom start date.
                    DatePickerDialog dialogCustomStartDate = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Starts from today and overwrites the date and time. The start is
                            // taken at 00:00:00 so the whole chosen day counts.
                            GregorianCalendar temp = new GregorianCalendar();
                            temp.set(Calendar.YEAR, year);
                            temp.set(Calendar.MONTH, monthOfYear);
                            temp.set(Calendar.DATE, dayOfMonth);
                            temp.set(Calendar.HOUR_OF_DAY,0);
                            temp.set(Calendar.MINUTE,0);
                            temp.set(Calendar.SECOND,0);
                            // The start must be strictly before the end. A later day shows an
                            // error and keeps the old range without querying.
                            if (temp.before(customEndDate)) {
                                customStartDate = temp;
                                updateDateRanges(customStartDate, customEndDate);
                                bestsType = ActivityBestsType.CUSTOM;
                                boolean shouldForceReload = true;
                                query(shouldForceReload);
                            } else {
                                Toast.makeText(getActivity(), "Error: Start cannot be after End", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, customStartDate.get(Calendar.YEAR),customStartDate.get(Calendar.MONTH), customStartDate.get(Calendar.DATE));
                    dialogCustomStartDate.show();

                }

            } else if(v.getId() == R.id.results_timeframe_custom_end_date) {

                if(bestsType == ActivityBestsType.CUSTOM) {

                    DatePickerDialog dialogCustomEndDate = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            GregorianCalendar temp = new GregorianCalendar();
                            temp.set(Calendar.YEAR, year);
                            temp.set(Calendar.MONTH, monthOfYear);
                            temp.set(Calendar.DATE, dayOfMonth);
                            // The end is taken at 23:59:59 so the whole chosen day counts.
                            temp.set(Calendar.HOUR_OF_DAY,23);
                            temp.set(Calendar.MINUTE,59);
                            temp.set(Calendar.SECOND,59);
                            // The end must be strictly after the start; otherwise the old range
                            // stays and no query is made.
                            if (temp.after(customStartDate)) {
                                customEndDate = temp;
                                updateDateRanges(customStartDate, customEndDate);
                                bestsType = ActivityBestsType.CUSTOM;
                                boolean shouldForceReload = true;
                                query(shouldForceReload);
                            } else {
                                Toast.makeText(getActivity(), "Error: End cannot be before Start", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, customEndDate.get(Calendar.YEAR),customEndDate.get(Calendar.MONTH), customEndDate.get(Calendar.DATE));
                    dialogCustomEndDate.show();

                }
            } else {
                ////////////////////////////////////////////////////////////////////////
                // IF WE GOT A BUTTON PRESS FROM ANY OTHER BUTTONS
                ////////////////////////////////////////////////////////////////////////
                // Highlight the pressed timeframe button, reset the others
                for(int i = 0; i < 4; i++) {
                    if(v.getId() == buttonIds[i]) {
                        this.getView().findViewById(buttonIds[i]).setBackgroundColor(Color.DKGRAY);
                    } else {
                        this.getView().findViewById(buttonIds[i]).setBackgroundColor(Color.BLACK);
                    }
                }

                // Preset timeframes query without forcing a reload; only Custom forces one.
                boolean shouldForceReload = false;

                if(v.getId() == R.id.results_timeframe_month) {
                    // The date buttons are set back to black outside Custom mode.
                    this.getView().findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.BLACK);
                    this.getView().findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.BLACK);

                    Calendar calendar = Calendar.getInstance();
                    // For presets only the displayed range changes. customStartDate and
                    // customEndDate stay as they were and are still passed to getBests along with
                    // bestsType.
                    GregorianCalendar monthStartDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
                    GregorianCalendar monthEndDate = new GregorianCalendar();

                    updateDateRanges(monthStartDate, monthEndDate);

                    bestsType = ActivityBestsType.THIS_MONTH;
                } else if(v.getId() == R.id.results_timeframe_year) {
                    this.getView().findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.BLACK);
                    this.getView().findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.BLACK);

                    Calendar calendar = Calendar.getInstance();
                    // The year range runs from midnight on the first of January to now.
                    GregorianCalendar yearStartDate = new GregorianCalendar(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
                    GregorianCalendar yearEndDate = new GregorianCalendar();

                    updateDateRanges(yearStartDate, yearEndDate);

                    bestsType = ActivityBestsType.THIS_YEAR;

                } else if(v.getId() == R.id.results_timeframe_all) {
                    this.getView().findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.BLACK);
                    this.getView().findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.BLACK);

                    Calendar calendar = Calendar.getInstance();
                    // All time starts at midnight on the day of the earliest workout. With no
                    // workouts, the calendar stays at now, so the start shows today.
                    WorkoutSummary firstWorkout = WorkoutHistory.getInstance(getActivity()).getTheFirstWorkout();
                    if(firstWorkout != null) {
                        calendar.setTime(firstWorkout.startTime);
                    }
                    GregorianCalendar allTimeStartDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
                    GregorianCalendar allTimeEndDate = new GregorianCalendar();

                    updateDateRanges(allTimeStartDate, allTimeEndDate);

                    bestsType = ActivityBestsType.ALL_TIME;

                } else if(v.getId() == R.id.results_timeframe_custom) {

                    // A lighter grey, RGB (68, 68, 68), marks the date buttons as active in Custom
                    // mode.
                    this.getView().findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.argb(255,68,68,68));
                    this.getView().findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.argb(255,68,68,68));

                    // Custom keeps the previous start but moves the end to the current moment.
                    customEndDate = new GregorianCalendar();

                    updateDateRanges(customStartDate, customEndDate);

                    shouldForceReload = true;
                    bestsType = ActivityBestsType.CUSTOM;
                }

                query(shouldForceReload);
            }
        }
    }

    private void updateDateRanges(Calendar start, Calendar end) {
        // Shown as month/day/year without zero padding. Calendar.MONTH is zero-based, hence the
        // +1: MONTH 0 prints as 1.
        customStartDateTextView.setText(String.format("%s/%s/%s", start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE), start.get(Calendar.YEAR)));
        customEndDateTextView.setText(String.format("%s/%s/%s", end.get(Calendar.MONTH) + 1, end.get(Calendar.DATE), end.get(Calendar.YEAR)));
    }

    /**
     * Shows the placeholder and hides every category table. The tables are looked up through the
     * activity's view hierarchy.
     */
    private void setupNoBests() {
        noBestsImage.setVisibility(View.VISIBLE);
        for(int i = 0; i < tableIds.length; i++) {
            LinearLayout table = (LinearLayout)getActivity().findViewById(tableIds[i]);
            table.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the two parallel arrays and looks up each category by its comparison key.
     */
    private void setupActivityBestsTables() {

        noBestsImage.setVisibility(View.GONE);

        for(int i = 0; i < tableIds.length; i++) {
            LinearLayout categoryBestLayout = (LinearLayout)getActivity().findViewById(tableIds[i]);
            // A category missing from the results hides its table.
            CategoryBest categoryBest = currentBests.getCategoryBestByComparisonType(tableSetupOrderByComparisonType[i]);
            if(categoryBest != null) {
                setupCategoryBestTable(categoryBestLayout, categoryBest);
            } else {
                categoryBestLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Fills one table: header text and icon from the category, then one row per item in list
     * order. Old rows are removed first so repeated refreshes do not stack rows.
     */
    private void setupCategoryBestTable(LinearLayout categoryBestLayout, CategoryBest categoryBest) {

        // An empty category is hidden.
        if(categoryBest.items != null && !categoryBest.items.isEmpty()) {
            categoryBestLayout.setVisibility(View.VISIBLE);

            TextView headerTextView = (TextView) categoryBestLayout.findViewById(R.id.results_best_table_layout_header);
            headerTextView.setText(categoryBest.description);
            // Padding between the header icon and its text, scaled by DensityTool for the screen.
            headerTextView.setCompoundDrawablePadding(DensityTool.adjustToDensity(getActivity(), 5));

            Drawable icon = ContextCompat.getDrawable(getActivity(), categoryIcons[categoryBest.categoryType.ordinal()]);
            headerTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

            LinearLayout categoryBestTable = (LinearLayout) categoryBestLayout.findViewById(R.id.results_best_table_layout_table);

            categoryBestTable.removeAllViews();

            for (CategoryBestItem cbi : categoryBest.items) {
                View item = getCategoryBestTableItem(cbi, categoryBest.categoryType);
                categoryBestTable.addView(item);
            }
        } else {
            categoryBestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row: workout type icon, formatted measure, workout date and title. The item is
     * stored as the row's tag so the shared click listener can find its workout.
     */
    private View getCategoryBestTableItem(CategoryBestItem item, CategoryType categoryType) {

        View bestItem = View.inflate(getActivity(), R.layout.results_best_table_item, null);

        // get workout type icon
        int activityTypeIcon = getCategoryBestActivityTypeIcon(item);

        // update the activity type icon
        ImageView activityTypeImage = (ImageView)bestItem.findViewById(R.id.results_best_table_item_image_icon);
        activityTypeImage.setImageResource(activityTypeIcon);

        // update the text
        String bestMeasureFormatted = getBestMeasureFormattedForCategoryType(item.bestMeasure, categoryType);
        TextView primaryText = (TextView)bestItem.findViewById(R.id.results_best_table_item_primary_text);
        primaryText.setText(bestMeasureFormatted);

        // update the second text
        String dateFormatted = formatDateForCategoryBestItem(item);
        TextView secondText = (TextView)bestItem.findViewById(R.id.results_best_table_item_second_text);
        secondText.setText(dateFormatted);

        TextView thirdText = (TextView)bestItem.findViewById(R.id.results_best_table_item_third_text);
        thirdText.setText(item.title);

        bestItem.setTag(item);

        bestItem.setOnClickListener(listener);

        return bestItem;
    }

    /**
     * Shared by every row; opens the workout viewer for the workoutID of the item stored in the
     * row's tag.
     */
    private OnClickListener listener = new OnClickListener() {
        public void onClick(View v) {
            CategoryBestItem item = (CategoryBestItem)v.getTag();
            WorkoutViewer.launch(ResultsBestView.this.getActivity(), item.workoutID);
        }
    };

    /**
     * Turns the item's workout type into a drawable id. eco_module is parsed as an integer (0 when
     * not numeric), its definition is looked up, and the icon name becomes a resource id. Returns
     * 0 when there is no definition; getIdentifier also returns 0 for an unknown name.
     */
    private int getCategoryBestActivityTypeIcon(CategoryBestItem item) {

        int workoutTypeInt = 0;

        try {
            workoutTypeInt = Integer.parseInt(item.eco_module);
        } catch(NumberFormatException e) {
            DebugLog.e(TAG, "error parsing workout type: " + e);
        }

        int workoutTypeIcon = 0;

        WorkoutTypeDef workoutTypeDef = WorkoutTypeDefManager.getWorkoutTypeDefinition(workoutTypeInt, 0);

        if( workoutTypeDef != null ) {
            workoutTypeIcon = getActivity().getResources().getIdentifier(workoutTypeDef.getIconName(), "drawable", getActivity().getPackageName());
        }

        return workoutTypeIcon;
    }

    /**
     * DISTANCE arrives as miles in text and is shown to two decimals, converted to kilometers when
     * the profile is not set to standard units; "3.1" in standard units becomes "3.10". TIME is a
     * whole number of seconds formatted by StringUtil.formatSeconds. Any other category returns
     * the text unchanged.
     */
    private String getBestMeasureFormattedForCategoryType(String bestMeasure, CategoryType categoryType) {

        String bestMeasureFormatted = bestMeasure;

        switch(categoryType) {
            case DISTANCE:
                // A value that fails to parse is shown as 0.00.
                float bestMeasureFloat = 0; // defaults to miles

                try {
                    bestMeasureFloat = Float.parseFloat(bestMeasure);
                } catch(NumberFormatException e) {
                    DebugLog.e(TAG, "formatting exception: " + e);
                }

                if(!Profile.getInstance(getActivity()).isUnitOfMeasureStandard()) {
                    bestMeasureFloat = UnitsUtil.milesToKilometers(bestMeasureFloat);
                }

                bestMeasureFormatted = String.format("%1.2f", bestMeasureFloat);

                break;
            case TIME:

                int bestMeasureInt = Integer.parseInt(bestMeasure);
                bestMeasureFormatted = StringUtil.formatSeconds(bestMeasureInt, false, false);

                break;
        }

        return bestMeasureFormatted;
    }

    private String formatDateForCategoryBestItem(CategoryBestItem categoryBestItem) {
        // Weekday and month names are in US English whatever the device locale, with a two-digit
        // day, four-digit year and 12-hour time with AM/PM.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E',' MMM dd',' yyyy hh:mm a", Locale.US);
        return dateFormat.format(categoryBestItem.date);
    }

    /**
     * Stops the spinner and shows either the placeholder or the tables. It runs for both cached
     * and delivered results.
     */
    @Override
    public void refresh() {
        refreshLayout.setRefreshing(false);
        // Null means no result has arrived yet or the query returned none.
        if(currentBests == null || currentBests.isEmpty()) {
            setupNoBests();
        } else {
            setupActivityBestsTables();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // WorkoutFragment
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setListener(WorkoutViewListener workoutViewListener) {
    }

    /**
     * Bests are loaded through ActivityBestsList, so the WorkoutFragment callbacks here take no
     * action.
     */
    @Override
    public void setDataModel(WorkoutPresenter presenter) {

    }

    @Override
    public void setSeriesType(int types) {
    }

    @Override
    public void setDaylightMode(boolean enabled) {
    }

    @Override
    public void onActiveWorkoutSnapshot(WSnapshot snapshot, boolean addPoint, boolean likeArchiveCommand) {

    }

    @Override
    public void onSelected(boolean animated) {
    }
}
