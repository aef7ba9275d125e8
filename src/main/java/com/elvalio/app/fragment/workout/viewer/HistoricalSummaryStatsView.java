package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Summary stats display for historical workouts
 */

public class HistoricalSummaryStatsView extends Fragment implements WorkoutFragment {

    /**
     * The tag names the summary stats view, so log lines from this class appear under that name.
     */
    private static final String TAG = "WorkoutSummaryStatsView";

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so it must
     * stay public and empty.
     */
    public HistoricalSummaryStatsView(){}

    // table formatting
    private final int TEXT_SIZE_HEADER = 20;
    private final int TEXT_SIZE_DATA = 45;
    private static final Typeface TEXT_STYLE = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    /**
     * Index 0 colours every label; indexes 1 to 7 colour the values one row pair at a time, using
     * zone fill colours from 5 down to -1.
     */
    private static final int[] TEXT_COLOR = {Color.WHITE, ColorUtil.getChartZoneFillColor(5), ColorUtil.getChartZoneFillColor(4),
            ColorUtil.getChartZoneFillColor(3), ColorUtil.getChartZoneFillColor(2), ColorUtil.getChartZoneFillColor(1),
            ColorUtil.getChartZoneFillColor(0), ColorUtil.getChartZoneFillColor(-1)};

    /**
     * Stats are laid out two per row pair, and the column index only ever takes the values 0 and
     * 1.
     */
    private final static int COLS = 2;

    /**
     * ROWS may be set differently depending on size of hashmap
     */
    private static int ROWS = 0;

    // layout elements - see R.layout.workout_historical_summarystats
    TextView headerTime;
    TableLayout table;
    ScrollView scrollView;
    ImageView webButtonImage;
    TextView webButtonText;

    private WorkoutView.WorkoutViewListener listener;
    private WorkoutPresenter workout;
    private int seriesType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both setup calls read the workout, so setDataModel must be called before the view is
        // created.
        View v = inflater.inflate(R.layout.workout_historical_summarystats, container, false);

        // instantiate layout elements
        scrollView = (ScrollView) v.findViewById(R.id.summarystats_scrollview);
        webButtonImage = (ImageView) v.findViewById(R.id.view_web_button_image);
        webButtonText = (TextView) v.findViewById(R.id.view_web_button_text);
        headerTime = (TextView) v.findViewById(R.id.summarystats_header_time);
        table = (TableLayout) v.findViewById(R.id.summarystats_table);

        // The header, table and listeners are built here and rebuilt by refresh(), so the order of
        // these calls is shared by both paths.
        setupHeaderAndButtons();
        setupSummaryStatsTable();
        setWebButtonClickListener();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Generate a view and label components
     */
    public void setupHeaderAndButtons() {

        scrollView.setVerticalScrollBarEnabled(false);

        // The workout is read without a null check, so setDataModel must come first or this
        // throws.
        headerTime.setText(workout.getTime());

        webButtonText.setText("View online");
        webButtonImage.setImageResource(R.drawable.elvalio_appicon);
    }

    /**
     * Dynamically generate the table view from a super-flexible hashmap
     */
    public void setupSummaryStatsTable() {

        // If we're coming back to the first tab, the table will already be constructed so let's remove
        // all the views and anything we did last time.
        table.removeAllViews();

        // Build up a dictionary of stat strings based on current workout data
        Map<String,String> summaryStatsDict = new LinkedHashMap<>();

        // Elapsed time
        if (workout.getElapsedTimeValue() > 0) {
            summaryStatsDict.put("Duration", workout.getElapsedTime());
        }

        // Distance
        if (workout.getTotalDistanceValue() > 0.0) {
            // A positive distance whose formatted text is the "-.--" placeholder is shown as
            // "0.00" instead.
            if (workout.getTotalDistance().equals("-.--")) { summaryStatsDict.put("Distance", "0.00"); }
            else { summaryStatsDict.put("Distance", workout.getTotalDistance()); }
        } else if (workout.isLocationIndoors()) {
            // Use N/A for indoor workouts without distance
            summaryStatsDict.put("Distance*", "N/A");
        }

        // Depending on workout type, provide other stats
        if (workout.getAvgBPM() > 0.0) {
            summaryStatsDict.put("BPM avg", "" + Math.round(workout.getAvgBPM()));
        }
        if (workout.getMaxBPM() > 0.0) {
            summaryStatsDict.put("BPM max", "" + Math.round(workout.getMaxBPM()));
        }
        // Only workout types 1, 2 and 4 get the speed, RPM and watts stats; every other type goes
        // through the run/walk/hike check.
        if (workout.getWorkoutType() == 1 ||
                workout.getWorkoutType() == 2 ||
                workout.getWorkoutType() == 4) {
            if (workout.getAvgSpeedValue() > 0.0) {
                // The units setting only changes the label; the value string from the presenter is
                // used as it is.
                if (Profile.getInstance(getActivity()).isUnitOfMeasureStandard()) { summaryStatsDict.put("MPH avg", workout.getAvgSpeed()); }
                else { summaryStatsDict.put("KPH avg", workout.getAvgSpeed()); }
            }
            if (workout.getMaxMPHValue() > 0.0) {
                if (Profile.getInstance(getActivity()).isUnitOfMeasureStandard()) { summaryStatsDict.put("MPH max", workout.getMaxMPH()); }
                else { summaryStatsDict.put("KPH max", workout.getMaxMPH()); }
            }
            if (workout.getAvgRPM() > 0.0) {
                summaryStatsDict.put("RPM avg", Integer.toString(Math.round(workout.getAvgRPM())));
            }
            if (workout.getMaxRPM() > 0.0) {
                summaryStatsDict.put("RPM max", Integer.toString(Math.round(workout.getMaxRPM())));
            }
            if (workout.getAvgWatts() > 0.0) {
                summaryStatsDict.put("Watts avg", Integer.toString(Math.round(workout.getAvgWatts())));
            }
            if (workout.getMaxWatts() > 0.0) {
                summaryStatsDict.put("Watts max", Integer.toString(Math.round(workout.getMaxWatts())));
            }
        }
        else if (workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()) {
            if (workout.getAvgSpeedValue() > 0.0) { summaryStatsDict.put("Pace avg", workout.getAvgSpeed()); }
            else if (workout.isLocationIndoors()){ summaryStatsDict.put("Pace", "N/A"); }
            // Type 128 reports strides where other run/walk/hike types report steps.
            if (workout.getWorkoutType() == 128) {
                if (workout.getStrides() > 0) { summaryStatsDict.put("Strides", "" + workout.getStrides()); }
                // String.format here uses the default locale, so the decimal separator follows the
                // device.
                if (workout.getSPM() > 0) { summaryStatsDict.put("SPM", String.format("%3.2f", workout.getSPM())); }
            }
            else {
                if (workout.getSteps() > 0) { summaryStatsDict.put("Steps", "" + workout.getSteps()); }
                if (workout.getSPM() > 0) { summaryStatsDict.put("SPM", String.format("%3.2f", workout.getSPM())); }
            }
        }

        // This compares the formatted calorie string, so any formatting other than exactly "0"
        // still adds the calorie tiles.
        if (!workout.getCalories().equals("0")) {
            if (workout.hasHeartData() || workout.isManualEntry()) {
                summaryStatsDict.put("Calories", workout.getCalories());
            }
            else {
                summaryStatsDict.put("Calories*", workout.getCalories()); // annotate the tile if there was no heart rate data - calories may be less accurate
            }
            // Evaluate calories if fat calories were not yet computed
            if (workout.getFatCalories() == 0){
                workout.evaluateCalories();
            }
            if (workout.getFatCalories() > 0) {
                summaryStatsDict.put("FATcal", String.format(Locale.US, "%1.0f", workout.getFatCalories()));
                // Fat % and Carb % always add up to 100; for example, 150 fat out of 500 total
                // gives 30 and 70.
                summaryStatsDict.put("Fat %", String.format(Locale.US, "%1.0f", ((100 * workout.getFatCalories()) / workout.getCaloriesValue())));
                summaryStatsDict.put("Carb %", String.format(Locale.US, "%1.0f", (100 * (1 - ((workout.getFatCalories()) / workout.getCaloriesValue())))));
            }
        }

        if (!workout.getAverageCaloriesPerMinute().equals("0")) {
            summaryStatsDict.put("CPM avg", workout.getAverageCaloriesPerMinute());
        }

        if (workout.hasElevationData() && !workout.isLocationIndoors()) {
            // The sentinel is stored in feet, so for metric profiles it is converted before
            // comparing with the recorded altitude.
            float altitudeInvalid = -999999;

            // Depending on the units that was recorded (based on profile data), provide an input
            //  value to compare with
            if (!Profile.getInstance(getActivity()).isUnitOfMeasureStandard()) {
                altitudeInvalid = UnitsUtil.feetToMeters(altitudeInvalid);
            }

            // The ascent and descent tiles are both gated on the max altitude not being the
            // sentinel.
            if (workout.getAltitudeMaxValue() != altitudeInvalid) {
                summaryStatsDict.put("Elev Ascent", workout.getAltitudeAscent());
            }
            if (workout.getAltitudeMaxValue() != altitudeInvalid) {
                summaryStatsDict.put("Elev Descent", workout.getAltitudeDescent());
            }
        }

        // Results in table, build using summaryStatsDict entries
        if (table.getChildCount() <= 0) // if nothing yet in table
        {
            // Each stat uses two rows, a label row and a value row, so rows advances by 2 per row
            // pair.
            int rows = 0;
            int cols = 0; // two stats per row pair

            // The array needs two rows for each pair of stats, so an odd count is rounded up; for
            // example, 5 stats give 6 rows, which is three row pairs.
            if (summaryStatsDict.size() % 2 > 0) ROWS = summaryStatsDict.size() + 1;  // if odd number of stats, add a row for spacing and alignment
            else ROWS = summaryStatsDict.size();

            TextView[][] tableColumns = new TextView[ROWS][COLS];
            TableRow[] tableRows = new TableRow[ROWS];

            // Counting starts at 1 so that count equals the map size on the last entry, which
            // closes a half-filled final row.
            int count = 1; // number of entries from the hashmap read so far...
            int colors = 1; // color index for the value text, advances per row pair
            float density = getResources().getDisplayMetrics().density; // select padding between rows
            // The density is truncated to an int before scaling, so a density of 1.5 gives 10 px
            // of padding rather than 15.
            int padding = (int) density * 10;

            for (Map.Entry<String, String> entry : summaryStatsDict.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (cols == 0) {
                    // New row, new TableRow
                    tableRows[rows] = new TableRow(getActivity());
                    // The value row is created together with its label row and is the only one
                    // that gets bottom padding, which separates the row pairs.
                    tableRows[rows + 1] = new TableRow(getActivity());
                    tableRows[rows + 1].setPadding(0, 0, 0, padding);  // set bottom padding
                }

                // Instantiate the text views, styling, and correct row assign
                // Two rows per item, one for the label and one for the value
                tableColumns[rows][cols] = new TextView(getActivity());
                tableColumns[rows + 1][cols] = new TextView(getActivity());
                tableColumns[rows][cols].setTypeface(TEXT_STYLE);
                tableColumns[rows + 1][cols].setTypeface(TEXT_STYLE);
                tableColumns[rows][cols].setTextSize(TEXT_SIZE_HEADER); // header font size
                tableColumns[rows + 1][cols].setTextSize(TEXT_SIZE_DATA); // value font size
                tableColumns[rows][cols].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // label alignment
                tableColumns[rows + 1][cols].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // value alignment

                tableColumns[rows][cols].setTextColor(TEXT_COLOR[0]); // label color
                tableColumns[rows][cols].setText(key);

                tableColumns[rows + 1][cols].setTextColor(TEXT_COLOR[Math.min(colors, TEXT_COLOR.length - 1)]); // data color based on zone colors
                tableColumns[rows + 1][cols].setText(value);

                // Estimated calories explain themselves when tapped
                if (key.equals("Calories*")){
                    // Only the estimated "Calories*" tile is clickable; the plain "Calories" tile
                    // has no listener.
                    setCalorieClickListener(tableColumns[rows][cols],tableColumns[rows+1][cols]);

                }

                tableRows[rows].addView(tableColumns[rows][cols]);
                tableRows[rows + 1].addView(tableColumns[rows + 1][cols]);

                // Rows are added to the table only once they are complete, or at the last stat, so
                // an odd final stat sits alone in the left column.
                if ((cols == 1) || (count == summaryStatsDict.size())) { // End of the table for the row
                    // NEW ROW
                    table.addView(tableRows[rows]); // add the row to the table
                    table.addView(tableRows[rows + 1]); // add the row to the table
                    cols = 0;
                    rows += 2;
                    colors++;
                } else {
                    // NEW COL
                    cols++;
                }

                // end loop over stats, increment count...
                count++;
            }
        }
    }

    /**
     * When you click on the calorie stats you should see an estimates/enjoy popup
     * @param keyView label view of the calorie stat
     * @param valueView value view of the calorie stat
     */
    void setCalorieClickListener(TextView keyView, TextView valueView){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs on click, so getActivity() must still be attached when the user taps.
                String calEstimates = getActivity().getString(R.string.calorie_estimates);
                String calEstimatesEncourage = getActivity().getString(R.string.calorie_estimates_encouragement);
                AlertUtil.show(getActivity(), "Calorie Estimates", String.format("%s\n\n%s",calEstimates,calEstimatesEncourage), null);

            }
        };
        keyView.setOnClickListener(clickListener);
        valueView.setOnClickListener(clickListener);
    }

    /**
     * When the user presses the buttons open the workout's share URL in a browser
     */
    public void setWebButtonClickListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlString = workout.getShareUrl();
                // The tracking query is appended with "?", so the share URL must not already carry
                // a query string.
                urlString = String.format("%s?utm_source=androidapp&utm_campaign=inapp-links&utm_content=viewonmydigifit", urlString);
                AppAnalyticsManager.getInstance().trackEvent("ButtonClick","viewOnMyDigifit","",0);
                // Create intent to open the URL in external browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                getActivity().startActivity(intent);

            }
        };
        webButtonText.setOnClickListener(clickListener);
        webButtonImage.setOnClickListener(clickListener);
    }

    /**
     * Rebuild the header, the stats table and the button listeners
     */
    @Override
    public void refresh() {
        // refresh() runs the same steps as view creation, and the table is cleared first, so
        // repeated calls do not duplicate rows.
        DebugLog.i(TAG, "refreshWidgets()");
        setupHeaderAndButtons();
        setupSummaryStatsTable();
        setWebButtonClickListener();
    }

    @Override
    public void setDaylightMode(boolean isDaylightEnabled) {
        // Not used for historical
    }

    @Override
    public void onActiveWorkoutSnapshot(final WSnapshot snap, final boolean isCurrent, final boolean isUserScrolling) {
        // Summary stats are static for historical workouts
    }

    @Override
    public void onSelected(boolean isSelected) {

    }

    @Override
    public void setListener(WorkoutView.WorkoutViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataModel(WorkoutPresenter workout) {
        this.workout = workout;
    }

    @Override
    public void setSeriesType(int seriesType) {
        this.seriesType = seriesType;
    }
}
