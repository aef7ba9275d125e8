/*
 * Tabulates how many seconds of a historical workout fell in each heart rate zone and shows the
 * result as a total time label, a pie chart and a table. onCreateView reads the presenter passed
 * in through setDataModel, so setDataModel must be called before the view is created.
 * setupTimeInZonesDictionary fills timeZoneDictionary, which setupPieChart and the table then both
 * read. Each zone entry is built by getZoneData, and the pie chart looks entries up through
 * getZoneKeyForZoneIndex. refresh and the other WorkoutFragment callbacks do nothing here, so the
 * display is only built when the view is created.
 */
package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.PieChartView;
import com.elvalio.app.view.TimeInZonesTable;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HistoricalTimeInZonesView extends Fragment implements WorkoutFragment {

    private static final String TAG = "HistoricalTimeInZonesView";

    private PieChartView pieChart;
    private TimeInZonesTable table;
    /**
     * Filled by setupTimeInZonesDictionary with one ZoneData per zone band; null until
     * onCreateView runs.
     */
    private Map<String, TimeInZonesTable.ZoneData> timeZoneDictionary;
    private TextView totalDuration;

    /**
     * Set through setDataModel and dereferenced directly in onCreateView and its helpers, so it
     * must be non-null before the view is created.
     */
    private WorkoutPresenter workout;
    private WorkoutView.WorkoutViewListener listener;

    public HistoricalTimeInZonesView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Render total duration, pie chart and time in zones table
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.workout_historical_timeinzones, container, false);

        // instantiate layout elements
        table = (TimeInZonesTable) v.findViewById(R.id.workout_timeinzones_table);
        pieChart = (PieChartView) v.findViewById(R.id.workout_timeinzones_pie_chart);
        totalDuration = (TextView) v.findViewById(R.id.workout_timeinzones_totaltime);

        // The total shown comes from the final snapshot time, not from the sum of the tabulated
        // zone intervals.
        totalDuration.setText(workout.getFinalSnapshotTime());

        // Must run first, because setupPieChart and table.setup both read timeZoneDictionary.
        setupTimeInZonesDictionary();
        setupPieChart();
        table.setup(timeZoneDictionary);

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
     * Calculate the time in each heart rate zone
     */
    void setupTimeInZonesDictionary() {
        timeZoneDictionary = new HashMap<>();
        ArrayList<WSnapshot> snapshots = workout.getSnapshotArray();
        int snapshotCount = snapshots.size();
        TargetHeartZoneSet zoneSet = workout.getTargetHeartZoneSet();
        // When the workout carries no zone set, the profile's default zone set id is resolved
        // through TargetHeartZoneSetList; the log line below dereferences the result, so that
        // lookup must find a set.
        if (zoneSet == null) {
            DebugLog.e(TAG, "Zoneset from workout is null");
            Profile profile = Profile.getInstance(getActivity());
            String strZoneSetId = profile.getDefaultHeartRateZoneSetId();

            zoneSet = TargetHeartZoneSetList.getInstance(getActivity()).getZoneSetById(strZoneSetId);
            DebugLog.i(TAG, String.format("Grabbed default zoneset with name:%s and id:%s ", zoneSet.getName(), zoneSet.getId()));
        }

        // Initialize zero time for each zone
        float timeBelowThreshold = 0, timeInZone1 = 0, timeInZone2 = 0, timeInZone3 = 0, timeInZone4 = 0, timeInZone5 = 0, timeAboveThreshold = 0;
        // Get references to heart rate zone thresholds
        int zone1Threshold = (int)zoneSet.getTargetHeartZone(0).getMinBPM();
        // Each threshold is the minimum BPM of zone indexes 0 to 4, truncated to int, and zone
        // index 4's maximum caps the top band, so the zone set needs at least five zones.
        int zone2Threshold = (int)zoneSet.getTargetHeartZone(1).getMinBPM();
        int zone3Threshold = (int)zoneSet.getTargetHeartZone(2).getMinBPM();
        int zone4Threshold = (int)zoneSet.getTargetHeartZone(3).getMinBPM();
        int zone5MinThreshold = (int)zoneSet.getTargetHeartZone(4).getMinBPM();
        int zone5MaxThreshold = (int)zoneSet.getTargetHeartZone(4).getMaxBPM();


        int snapshotDuration;
        WSnapshot snapshot, previousSnapshot;

        // if we have at least one snapshot
        if (snapshotCount > 0) {
            // Each interval is charged to the BPM of its later snapshot, so the first snapshot
            // only supplies the starting time; with a single snapshot every total stays zero.
            previousSnapshot = snapshots.get(0);
            // iterate through snapshots
            for (int index = 1; index < snapshotCount; index++) {
                snapshot = snapshots.get(index);
                // calculate the seconds that have elapsed since the last snapshot
                snapshotDuration = (snapshot.getElapsedSeconds() - previousSnapshot.getElapsedSeconds());
                // tabulate time in zones based on current BPM
                int bpm = Math.round(snapshot.getCurrBPM());

                // Bands are lower-inclusive: with zone minimums 100, 120, 140, 160, 180 and a zone
                // 5 max of 200, a 5 second interval ending at 130 BPM adds 5 to zone 2, 120 BPM
                // also counts as zone 2, and 200 still counts as zone 5 while 201 is above.
                if (bpm < zone1Threshold)
                    timeBelowThreshold += snapshotDuration;
                else if (bpm < zone2Threshold)
                    timeInZone1 += snapshotDuration;
                else if (bpm < zone3Threshold)
                    timeInZone2 += snapshotDuration;
                else if (bpm < zone4Threshold)
                    timeInZone3 += snapshotDuration;
                else if (bpm < zone5MinThreshold)
                    timeInZone4 += snapshotDuration;
                else if (bpm <= zone5MaxThreshold)
                    timeInZone5 += snapshotDuration;
                else
                    timeAboveThreshold += snapshotDuration;
                // Moving the previous snapshot forward keeps the intervals back to back, so no
                // stretch of time is counted twice.
                previousSnapshot = snapshot;
            }
        }
        // Because the intervals are contiguous, this sum equals the last snapshot's elapsed
        // seconds minus the first's; it is the denominator for every durationPercent.
        float totalTime = timeBelowThreshold + timeInZone1 + timeInZone2 + timeInZone3 + timeInZone4 + timeInZone5 + timeAboveThreshold;
        // Open-ended bands pass -1 as the missing bound, which getZoneData turns into a "<" or ">"
        // range text.
        timeZoneDictionary.put(TimeInZonesTable.TEXT[0], getZoneData(timeAboveThreshold, zone5MaxThreshold, -1, totalTime));
        timeZoneDictionary.put(TimeInZonesTable.TEXT[1], getZoneData(timeInZone5, zone5MinThreshold, zone5MaxThreshold, totalTime));
        timeZoneDictionary.put(TimeInZonesTable.TEXT[2], getZoneData(timeInZone4, zone4Threshold, zone5MinThreshold, totalTime));
        timeZoneDictionary.put(TimeInZonesTable.TEXT[3], getZoneData(timeInZone3, zone3Threshold, zone4Threshold, totalTime));
        timeZoneDictionary.put(TimeInZonesTable.TEXT[4], getZoneData(timeInZone2, zone2Threshold, zone3Threshold, totalTime));
        timeZoneDictionary.put(TimeInZonesTable.TEXT[5], getZoneData(timeInZone1, zone1Threshold, zone2Threshold, totalTime));
        timeZoneDictionary.put(TimeInZonesTable.TEXT[6], getZoneData(timeBelowThreshold, -1, zone1Threshold, totalTime));
    }

    /**
     * Setup pie chart with percentage of total time in each zone
     */
    void setupPieChart() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Integer division happens before doubling: a 1080 pixel wide screen gives 1080 / 5 = 216,
        // times 2 = 432 pixels, a square about two fifths of the screen width.
        int chartDiameter = width / 5 * 2;
        LinearLayout.LayoutParams pieChartLayoutParams = new LinearLayout.LayoutParams(chartDiameter, chartDiameter);
        pieChart.setLayoutParams(pieChartLayoutParams);
        // Start always from the top
        float start = 270;
        // Seven wedges, one for each zone index 0 to 6, each starting where the previous one
        // ended; a zone at 25 percent spans 90 degrees, and when totalTime is zero every wedge has
        // zero width.
        for (int i = 0; i < 7; i++) {
            // Get percentage value
            float arcWidth = 360 * (getZoneDataByZoneIndex(i)).durationPercent / 100;
            // zone fill colors are indexed from -1 (below) to 5 (above)
            int color = ColorUtil.getChartZoneFillColor(i-1);
            PieChartView.PieWedge zonePieData = PieChartView.PieWedge.create(start, arcWidth, color);
            pieChart.addDataPoint(zonePieData);
            start += arcWidth;
        }
    }

    /**
     * Resolve the dictionary key for a zone index
     *
     * @param zoneIndex 0 for below, 1-5 for the zones, 6 and up for above
     * @return the zone key
     */
    String getZoneKeyForZoneIndex(int zoneIndex) {
        String zoneName;
        // Index 6 and every larger index map to "Above"; indexes 1 to 5 become "Zone 1" to "Zone
        // 5".
        if (zoneIndex == 0) {
            zoneName = "Below";
        } else if (zoneIndex < 6) {
            zoneName = String.format(Locale.US, "Zone %d", zoneIndex);
        } else {
            zoneName = "Above";
        }
        return zoneName;
    }

    TimeInZonesTable.ZoneData getZoneDataByZoneIndex(int zoneIndex) {
        String zoneKey = getZoneKeyForZoneIndex(zoneIndex);
        return timeZoneDictionary.get(zoneKey);
    }

    /**
     * Helper method to construct time in zones details for internal processing
     *
     * @param duration seconds spent in the zone
     * @param min lower BPM bound, -1 if none
     * @param max upper BPM bound, -1 if none
     * @param totalDuration total seconds over all zones
     * @return the zone data
     */
    public TimeInZonesTable.ZoneData getZoneData(float duration, float min, float max, float totalDuration) {
        TimeInZonesTable.ZoneData zoneData = new TimeInZonesTable.ZoneData();

        // The duration is truncated to whole seconds, and the formatted text is built from that
        // truncated value.
        zoneData.duration = (long) duration;
        zoneData.durationFormatted = StringUtil.formatSeconds((int) zoneData.duration, false, false);
        zoneData.minBPM = min;
        zoneData.maxBPM = max;

        // Display the bpm thresholds based on whether it's not above or below a threshold
        if (min == -1)
            zoneData.rangeDesc = String.format("< %1.0f", max);
        else if (max == -1)
            zoneData.rangeDesc = String.format("> %1.0f", min);
        else
            zoneData.rangeDesc = String.format("%1.0f - %1.0f", min, max);

        // Calculate duration as a percentage of the total duration
        if (totalDuration > 0) {
            // For example, 30 seconds out of a 120 second total gives 25; a zero total leaves
            // every zone at 0 instead of dividing by zero.
            zoneData.durationPercent = 100 * duration / totalDuration;
        } else {
            zoneData.durationPercent = (float) 0;
        }

        return zoneData;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent, boolean isUserScrolling) {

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

    }

    @Override
    public void setDaylightMode(boolean isDaylightEnabled) {

    }

}
