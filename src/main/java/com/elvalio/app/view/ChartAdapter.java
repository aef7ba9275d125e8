/*
 * Configures a ChartView for one workout metric and feeds it workout snapshots. A caller sets the
 * chart and the workout, then calls createChart. createChart sets titles and rolling-display flags
 * and hands off to setUpTableData, which sizes the X axis by data mode and dispatches on the
 * series type to one builder. That builder sets Y limits, defaults and styling on the matching
 * ChartSeriesInfo and loads every stored snapshot. During a workout, addSnapshot appends single
 * points, and updateChartForWorkoutDuration moves the axes, throttling Y rescales through the
 * shared lastYAxisUpdate field.
 */
package com.elvalio.app.view;

import android.content.Context;
import android.graphics.Color;

import com.elvalio.kit.chart.ChartSeries.ChartDataPoint;
import com.elvalio.kit.chart.ChartSeries.ChartSeriesInfo;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.util.DensityTool;
import com.elvalio.kit.util.MathUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;

import java.util.ArrayList;

/*
 * Sets up series and label params on a ChartView once,
 * then passes workout data to it.
 */

public class ChartAdapter
{
    /**
     * Log tag used by every DebugLog call in this class.
     */
    private static final String TAG = "ChartAdapter";

    /**
     * Set ids passed to chart.getSeriesInfo; each builder and addSnapshotForSeries looks up its
     * series by one of these keys, and heart-rate and recovery data both go into the BPM set. The
     * RPM and POWER ids are not used by any method here.
     */
    public static final String GRAPH_SETID_BPM = "bpmData";
    public static final String GRAPH_SETID_SPEED = "speedData";
    public static final String GRAPH_SETID_PACE = "paceData";
    public static final String GRAPH_SETID_RPM = "rpmData";
    public static final String GRAPH_SETID_POWER = "powerData";
    public static final String GRAPH_SETID_ELEVATION = "elevationData";

    /**
     * Data modes decide the X-axis span in setUpTableData, whether dragging, pinching and rolling
     * display are enabled, and for recovery the fixed two-minute window in
     * updateChartForWorkoutDuration.
     */
    public static final int CHART_DATAMODE_LIVE             = 0;
    public static final int CHART_DATAMODE_HISTORICAL       = 1;
    public static final int CHART_DATAMODE_RECOVERY         = 2;
    public static final int CHART_DATAMODE_HOMESCREEN       = 3;

    /**
     * Series types select the builder in setUpTableData and the reading in addSnapshotForSeries;
     * AUTOMATIC, CADENCE and POWER match no case in either switch, so for them the X axis is set
     * up but no series is built or fed.
     */
    public static final int WORKOUTCHART_SERIESTYPE_AUTOMATIC = 0;
    public static final int WORKOUTCHART_SERIESTYPE_BPM = 1;
    public static final int WORKOUTCHART_SERIESTYPE_RECOVERY = 2;
    public static final int WORKOUTCHART_SERIESTYPE_PACE = 3;
    public static final int WORKOUTCHART_SERIESTYPE_SPEED = 4;
    public static final int WORKOUTCHART_SERIESTYPE_CADENCE = 5;
    public static final int WORKOUTCHART_SERIESTYPE_POWER = 6;
    public static final int WORKOUTCHART_SERIESTYPE_ELEVATION = 7;


    public final static int WORKOUT_CHART_MIN_PIXELS_BETWEEN_POINTS = 1;  // minimum distance (in pixels) between two data points at current zoom.

    /**
     * Needed for density scaling and for the Profile and TargetHeartZoneSetList singletons.
     */
    private Context context;
    /**
     * Must be set with setChart before createChart; createChart and the update methods dereference
     * it without a check.
     */
    private ChartView chart = null;

    /**
     * Holds 0, WORKOUTCHART_SERIESTYPE_AUTOMATIC, until setSeriesType or createChart assigns it.
     */
    private int seriesType;
    private int dataMode;

    /**
     * Must be set before createChart; the builders read its snapshot arrays, elapsed time, unit
     * titles and zone set.
     */
    private Workout workout;

    /**
     * Position in minutes of the last Y-axis rescale, starting at 0; updateChartForWorkoutDuration
     * rescales only once data has moved 0.1 minute past it. The recovery and normal branches read
     * and write this same field.
     */
    private float lastYAxisUpdate;

    public ChartAdapter(Context context)
    {
        this.context = context;
        // New adapters start in historical mode, which enables X-axis drag and pinching in the
        // builders; change it with setDataMode before createChart, since the mode is only read
        // when the chart is built or updated.
        this.dataMode = CHART_DATAMODE_HISTORICAL;


    }


    public void setChart(ChartView chartView) {
        this.chart = chartView;
    }

    public ChartView getChart() {
        return this.chart;
    }

    public void setSeriesType(int type)
    {
        seriesType = type;
    }

    public int getSeriesType()
    {
        return seriesType;
    }

    /**
     * The new mode takes effect on the next build or update; drag, pinch and rolling settings
     * already on the chart stay until createChart runs again.
     */
    public void setDataMode(int mode)
    {
        dataMode = mode;
    }

    public int getDataMode()
    {
        return dataMode;
    }


    /**
     * Needs chart and workout already set. The BPM type gets no title or units here; only pace,
     * speed, elevation and recovery set a title, and only the first three set units and a gradient
     * background.
     */
    public void createChart(int theSeriesType)
    {
        setSeriesType(theSeriesType);

        if (seriesType == WORKOUTCHART_SERIESTYPE_PACE)
        {
            chart.setTitleLabel("Pace");
            chart.setTitleLabelSize(DensityTool.adjustToDensity(context, 65));
            chart.setUnitsLabel(String.format("min %s", workout.getFootPodSpeedTitle()));
            chart.setUnitsLabelSize(DensityTool.adjustToDensity(context, 20));
            chart.showGradientBackground(true);
        }
        else if (seriesType == WORKOUTCHART_SERIESTYPE_SPEED)
        {
            chart.setTitleLabel("Speed");
            chart.setTitleLabelSize(DensityTool.adjustToDensity(context, 65));
            chart.setUnitsLabel(workout.getMPHTitle());
            chart.setUnitsLabelSize(DensityTool.adjustToDensity(context, 20));
            chart.showGradientBackground(true);
        }
        else if (seriesType == WORKOUTCHART_SERIESTYPE_ELEVATION)
        {
            chart.setTitleLabel("Elevation");
            chart.setTitleLabelSize(DensityTool.adjustToDensity(context, 45));
            chart.setUnitsLabel(workout.getAltitudeUnitsTitle());
            chart.setUnitsLabelSize(DensityTool.adjustToDensity(context, 20));
            chart.showGradientBackground(true);
        }
        else if (seriesType == WORKOUTCHART_SERIESTYPE_RECOVERY)
        {
            chart.setTitleLabel("Recovery");
            chart.setTitleLabelSize(DensityTool.adjustToDensity(context, 55));
        }

        // Rolling display is allowed only in live mode and starts switched off; tap-to-zoom around
        // the last point is likewise live only.
        chart.setShouldAllowRollingDisplay(dataMode == CHART_DATAMODE_LIVE);
        chart.setRollingDisplayMode(false);
        chart.setTapToZoomAroundLastPoint(dataMode == CHART_DATAMODE_LIVE);
        // Axes and the series are built after the labels on every call, so calling createChart
        // again reloads the full snapshot array.
        setUpTableData();
    }

    /**
     * Sets the X axis from elapsed time and data mode, then dispatches on seriesType to one
     * builder and redraws once at the end.
     */
    void setUpTableData()
    {
        // setup axis parameters based on how far along the workout is
        float xAxisMin = 0;
        float xAxisMax;
        float elapsedTimeMinutes = (float)workout.getElapsedSeconds() / 60;

        if (dataMode == CHART_DATAMODE_LIVE)
        {
            // Live example: 30 minutes elapsed gives 30 + max(6, 10) = 40; 100 minutes gives 100 +
            // 20 = 120, leaving room on the right for new points.
            xAxisMax = elapsedTimeMinutes + Math.max(elapsedTimeMinutes * 0.2f, 10f);        // 20% increment or 10 minutes whichever is greater..
        }
        else
        {
            if (dataMode == CHART_DATAMODE_RECOVERY)
            {
                // Recovery always spans two minutes, whatever the elapsed time.
                xAxisMax = 2;
            }
            else
            {
                // Historical adds 8% headroom with a floor of one minute: 50 minutes gives 54, and
                // a workout at 0 seconds gives 1, keeping the span positive for getLabelIncrement.
                xAxisMax = Math.max(1, 1.08f * elapsedTimeMinutes);
            }
        }
        float xAxisIncrement = ChartView.getLabelIncrement(xAxisMax-xAxisMin, true, 0);
        // Alpha 1 out of 255, a nearly transparent black behind the chart.
        int chartBkgColorARGB = Color.argb(1, 0, 0, 0);
        chart.setScreenBackgroundColor(chartBkgColorARGB);
        chart.setXAxisLabelIncrement(xAxisIncrement);
        chart.setXAxisMin(xAxisMin);
        chart.setXAxisMax(xAxisMax);
        // The scroll limits equal the visible range, so the X axis cannot be panned beyond it
        // until updateChartForWorkoutDuration moves the defaults.
        chart.setXMinLimit(xAxisMin);
        chart.setXMaxLimit(xAxisMax);
        chart.setXAxisLabelColor(Color.WHITE);
        chart.setGridLineWidth(1);
        // BPM and recovery share createHeartSeries, which picks the snapshot array itself; types
        // without a case leave the chart with axes only.
        switch (seriesType)
        {
            case WORKOUTCHART_SERIESTYPE_BPM:
            case WORKOUTCHART_SERIESTYPE_RECOVERY:
                createHeartSeries();
                break;
            case WORKOUTCHART_SERIESTYPE_PACE:
                createPaceSeries();
                break;
            case WORKOUTCHART_SERIESTYPE_SPEED:
                createSpeedSeries();
                break;
            case WORKOUTCHART_SERIESTYPE_ELEVATION:
                createElevationSeries();
                break;
        }
        chart.redrawChart();
    }

    /**
     * Builds the heart-rate line into the BPM set, taking the recovery snapshots for the recovery
     * type and the main ones otherwise, with the Y range drawn from the zone set and then from the
     * readings.
     */
    void createHeartSeries()
    {
        DebugLog.i(TAG, "Creating Heart Series");
        ArrayList<WSnapshot> array = null;
        if (seriesType == WORKOUTCHART_SERIESTYPE_RECOVERY)
            array = workout.getRecoverySnapshotArray();
        else
            array = workout.getSnapshotArray();
        // An empty array is allowed: the adjustment and plotting loops are skipped, leaving only
        // zones, axes and styling.
        int count = array.size();
        float bpmMax = 0;
        float bpmMin = 0;

        // The home screen view is static, with no zone labels, tap-zoom, drag or pinch, and below
        // its axis labels are suppressed too.
        if (dataMode == CHART_DATAMODE_HOMESCREEN)
        {
            chart.setShowZoneLabels(false);
            chart.enableTapToZoom(false);
            chart.enableDragging(false);
            chart.enablePinching(false);
        }
        chart.showHorGrid(false);
        chart.showVerGrid(false);
        chart.setDrawSmoothed(false);
        chart.setEnableXAxisDrag((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);	// only the historical view lets the X axis be dragged and pinched
        chart.enablePinching((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);
        chart.setSmoothingSpan(0);
        chart.setBackgroundColor(Color.BLACK);        // set display parameters for this series

        ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_BPM);
        series.lineColor = Color.WHITE;
        series.lineWidth = DensityTool.adjustToDensity(context, 6);
        series.legendColor = Color.WHITE;
        series.labelColor = Color.WHITE;
        series.isPrimary = true;
        series.suppressXAxisLabels = (dataMode == CHART_DATAMODE_HOMESCREEN);
        series.suppressYAxisLabels = (dataMode == CHART_DATAMODE_HOMESCREEN);

        // setup parameters based on target Heart Rate Zone - account for it being a digifit or custom zone
        TargetHeartZoneSet targetHeartZoneSet = getHeartRateZoneForWorkout();
        // bpmMax and bpmMin first hold the zone set's span; the adjustment block below reuses the
        // same variables for the readings.
        bpmMax = targetHeartZoneSet.getMaxBPM();
        bpmMin = targetHeartZoneSet.getMinBPM();
        float bpmMaxLimit = 0,bpmMinLimit=0;
        // Zone sets for which isDigifitZones() is true get ranges scaled from their top; other
        // sets get fixed offsets.
        boolean isDigifitZone = targetHeartZoneSet.isDigifitZones();
        if (!isDigifitZone)
        {
            // for user-created target heart zones, let the chart scroll 30 bpm above the top of the zone, down to a floor of 50 bpm.
            float deltaBPMMax = 30;
            bpmMinLimit = 50;
            bpmMaxLimit = bpmMax + deltaBPMMax;

            series.yMinLimit = bpmMinLimit;
            series.yMaxLimit = bpmMaxLimit;
            // deltaBPMMax is reused: 30 set the scroll ceiling, 10 sets the initial top used for
            // the label step.
            deltaBPMMax = 10;

            series.yMin = 50;
            series.yMax = bpmMax+deltaBPMMax;
            series.labelUnitIncrement = ChartView.getLabelIncrement(series.yMax - series.yMin, false, 0);
            // The default minimum is the lower of 60% of the zone top and the zone bottom: zone
            // 100–170 gives min(102, 100) = 100 and a default maximum of 180, inside the 50–200
            // scroll limits.
            series.yMinDefault = Math.min(bpmMax * 0.6f, bpmMin);
            series.yMaxDefault = bpmMax + 10;

        } else {
            // Handle the case of a Digifit Zone.
            series.yMinLimit = 50;
            // Everything scales from the zone top: bpmMax 180 gives limits 50–216, defaults 90–198
            // and labels every 18 bpm.
            series.yMaxLimit = bpmMax * 1.2f;
            series.yMin = bpmMax * 0.5f;
            series.yMax = bpmMax * 1.1f;
            series.labelUnitIncrement = bpmMax * 0.10f;
            series.yMinDefault = bpmMax * 0.5f;
            series.yMaxDefault = bpmMax * 1.1f;
        }

        // check whether many readings fall below the default range; if so, lower the default minimum
        if (count > 10)
        {
            int nBelowRangeReadings = 0;
            // bpmMin and bpmMax are reset here to hold the extremes of the readings instead of the
            // zone's.
            bpmMin = Float.MAX_VALUE;
            bpmMax = 0;
            float bpmMean = 0;

            WSnapshot latestSnapshot = array.get(count-1);
            WSnapshot prevSnapshot = array.get(0);
            int elapsedSeconds = latestSnapshot.getElapsedSeconds() - prevSnapshot.getElapsedSeconds();

            if (elapsedSeconds > 10)
            {
                for (int i=0; i < count; i++)
                {
                    WSnapshot snapshot = array.get(i);

                    bpmMean += snapshot.getCurrBPM();
                    bpmMax = Math.max(bpmMax, snapshot.getCurrBPM());
                    bpmMin = Math.min(bpmMin, snapshot.getCurrBPM());
                    // count number that are below our default chart minimum
                    if (snapshot.getCurrBPM() < series.yMinDefault && snapshot.getCurrBPM() > 0.0f)
                        ++nBelowRangeReadings;
                }
                bpmMean /= count;
                // Example: 40 of 100 readings below the default give 0.4, over the 25% threshold.
                float fPctBelowMin = (float)nBelowRangeReadings / (float)count;

                // if more than 25% of the datapoints are below the range we have determined, adjust it.
                if (fPctBelowMin > 0.25f)
                {
                    // The new default minimum is the lowest reading, floored at the scroll limit,
                    // so any zero reading puts it at yMinLimit.
                    series.yMinDefault = Math.max(series.yMinLimit, bpmMin);
                }
            }
        }

        series.yMin = series.yMinDefault;
        series.yMax = series.yMaxDefault;
        series.setMinimumPixelsBetweenPoints(WORKOUT_CHART_MIN_PIXELS_BETWEEN_POINTS);


        // Set up the Chart Series info sections
        setupChartZoneLabels(series, false);

        // Now walk through and add data to the chart..
        float minutes;
        // Starting from the first positive reading makes leading dropouts take that value instead
        // of zero.
        float lastGoodBPM = getFirstBPMValue(array);

        for (int i=0; i < count; i++)
        {
            WSnapshot snapshot = array.get(i);
            minutes = (float)snapshot.getElapsedSeconds() / 60;

            if (series != null)
            {
                float bpm = snapshot.getCurrBPM();
                // Non-positive readings repeat the previous value: 0, 0, 120, 0, 125 is drawn as
                // 120, 120, 120, 120, 125; if no reading is positive every point is 0.
                if (bpm <= 0f)
                    bpm = lastGoodBPM;
                lastGoodBPM = bpm;
                ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, bpm);
                chart.addDataPoint(drawPt, series.setId);
            }
        }
    }

    /**
     * Builds the pace line with time-based labels, choosing Y ranges by unit system and activity
     * type and widening them when many readings exceed the default maximum.
     */
    void createPaceSeries()
    {
        ArrayList<WSnapshot> ary = workout.getSnapshotArray();
        int count = ary.size();
        float minutes, pace;

        chart.setGridBackgroundColor(Color.argb(255,0,0,0));
        chart.showHorGrid(true);
        chart.showVerGrid(false);
        chart.setDrawSmoothed(true);
        chart.setEnableXAxisDrag((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);	// only the historical view lets the X axis be dragged and pinched
        chart.enablePinching((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);
        // Pace is smoothed over a span of 20, wider than the 15 used for speed and elevation.
        chart.setSmoothingSpan(20);

        // workout types 256 and 512 are hike and walk
        boolean isHikeorWalk = false;
        if ((workout.getWorkoutType() == 256) || (workout.getWorkoutType() == 512))
            isHikeorWalk = true;

        ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_PACE);
        // set some logical defaults for the Y Axis on start of workout...
        if (Profile.getInstance(context).isUnitOfMeasureStandard())
        {
            // min/mile defaults
            if (isHikeorWalk)
            {
                series.yMinLimit = 4;
                series.yMaxLimit = 60;
                series.yMinDefault = 10;
                series.yMaxDefault = 40;
                series.labelUnitIncrement = 10;
            }
            else
            {
                series.yMinLimit = 4;
                series.yMaxLimit = 60;
                series.yMinDefault = 4;
                series.yMaxDefault = 18.0f;
                series.labelUnitIncrement = 2;	// 2 minute/mile increments
            }
        }
        else
        {
            // min/km defaults
            if (isHikeorWalk)
            {
                series.yMinLimit = 3.0f;
                series.yMaxLimit = 40.0f;
                series.yMinDefault = 3;
                series.yMaxDefault = 30;
                series.labelUnitIncrement = 5;	// 5 minute/km increments
            }
            else
            {
                series.yMinLimit = 3.0f;
                series.yMaxLimit = 40.0f;
                series.yMinDefault = 3;
                series.yMaxDefault = 12;
                series.labelUnitIncrement = 1;	// 1 minute/km increments
            }
        }

        // check whether many readings fall above the default range; if so, widen it
        if (count > 10)
        {
            float currYMax = 0;
            float currYMin = 0;
            int nAboveRangeReadings = 0;

            WSnapshot latestSnapshot = ary.get(count-1);
            WSnapshot prevSnapshot = ary.get(0);
            int elapsedSeconds = latestSnapshot.getElapsedSeconds() - prevSnapshot.getElapsedSeconds();

            if (elapsedSeconds > 10)
            {
                for (int i=0; i < count; i++)
                {
                    WSnapshot snapshot = ary.get(i);

                    // Legacy speed support switches to getPaceLegacy; the plotting loop below
                    // makes the same choice, so the scan and the plotted values agree.
                    if (workout.checkLegacySpeedSupport())
                        pace = snapshot.getPaceLegacy(Profile.getInstance(context).isUnitOfMeasureStandard());
                    else
                        pace = snapshot.getPace(Profile.getInstance(context).isUnitOfMeasureStandard());

                    currYMax = Math.max(currYMax, pace);
                    currYMin = Math.max(currYMin, pace);

                    // count number that are above our new chart limits
                    if (pace > series.yMaxDefault && pace < 50)
                        ++nAboveRangeReadings;
                }

                float fPctAboveMax = (float)nAboveRangeReadings / (float)count;

                // if more than 25% of the datapoints are above the range we have determined, adjust it.
                float minRpmClampVal = 4;
                float maxRpmClampVal = 60;
                if (fPctAboveMax > 0.25f)
                {
                    // yMaxDefault becomes at least yMaxLimit, capped at 60: metric running with
                    // currYMax 20 gives min(60, max(40, 20)) = 40; standard running with 25 gives
                    // 60.
                    series.yMaxDefault = Math.min(maxRpmClampVal, Math.max(series.yMaxLimit, currYMax));
                    // Since yMinLimit is 3 or 4 here and currYMin is never negative, this always
                    // yields 4.
                    series.yMinDefault = Math.max(minRpmClampVal, Math.min(series.yMinLimit, currYMin));
                    // Raises the scroll ceiling when the new default exceeds it, so the default
                    // range stays reachable.
                    series.yMaxLimit = Math.max(series.yMaxDefault, series.yMaxLimit);
                    series.labelUnitIncrement = ChartView.getLabelIncrement(series.yMaxDefault - series.yMinDefault, true, 0);
                }
            }
        }

        series.yMin = series.yMinDefault;
        series.yMax = series.yMaxDefault;
        // Marks the Y labels as time values, since pace is minutes per distance unit.
        series.isLabelUnitTimeBased = true;

        // lastGoodPace starts at 0, so negative paces before the first valid one plot as 0; later
        // negatives repeat the previous pace.
        float lastGoodPace = 0;
        for (int i=0; i < count; i++)
        {
            WSnapshot snapshot = ary.get(i);
            minutes = (float)snapshot.getElapsedSeconds() / 60;

            if (series != null)
            {
                if (workout.checkLegacySpeedSupport())
                    pace = snapshot.getPaceLegacy(Profile.getInstance(context).isUnitOfMeasureStandard());
                else
                    pace = snapshot.getPace(Profile.getInstance(context).isUnitOfMeasureStandard());

                if (pace < 0)
                    pace = lastGoodPace;
                lastGoodPace = pace;
                ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, pace);
                chart.addDataPoint(drawPt, series.setId);
            }
        }

        // Pace, speed and elevation share this blue line and white labels; only these three set
        // suppressHighestLabel, the heart series does not.
        series.lineColor = ColorUtil.getDigifitBlue();
        series.lineWidth = DensityTool.adjustToDensity(context, 6);
        series.legendColor = Color.WHITE;
        series.labelColor = Color.WHITE;
        series.isPrimary = true;
        series.suppressHighestLabel = true;
        series.setMinimumPixelsBetweenPoints(WORKOUT_CHART_MIN_PIXELS_BETWEEN_POINTS);

    }

    // create speed series and set the parameters of its Y axis
    void createSpeedSeries()
    {
        ArrayList<WSnapshot> ary = workout.getSnapshotArray();
        int count = ary.size();
        float minutes, speed;

        chart.setGridBackgroundColor(Color.argb(255,0,0,0));
        chart.showHorGrid(true);
        chart.showVerGrid(false);
        chart.setDrawSmoothed(true);
        chart.setEnableXAxisDrag((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);	// only the historical view lets the X axis be dragged and pinched
        chart.enablePinching((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);
        chart.setSmoothingSpan(15);

        ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_SPEED);
        // set some logical defaults for the Y Axis on start of workout...
        if (Profile.getInstance(context).isUnitOfMeasureStandard())
        {
            // MPH defaults
            series.yMinLimit = 0;
            series.yMaxLimit = 80;
            series.yMinDefault = 0;
            series.yMaxDefault = 40.0f;
            series.labelUnitIncrement = 5;
        }
        else
        {
            // KPH defaults
            series.yMinLimit = 0;
            series.yMaxLimit = 80;
            series.yMinDefault = 0;
            series.yMaxDefault = 40;
            series.labelUnitIncrement = 5;
        }
        series.yMin = series.yMinDefault;
        series.yMax = series.yMaxDefault;
        series.isLabelUnitTimeBased = false;

        // Now walk through snapshotarray and add values to add them to chart
        float lastGoodSpeed = 0;
        for (int i=0; i < count; i++)
        {
            WSnapshot snapshot = ary.get(i);
            minutes = (float)snapshot.getElapsedSeconds() / 60;

            if (series != null)
            {

                // Bike speed in the profile's units, with no legacy branch as pace has.
                speed = snapshot.getBikeSpeed(Profile.getInstance(context).isUnitOfMeasureStandard());

                if (speed < 0)
                    speed = lastGoodSpeed;
                lastGoodSpeed = speed;
                ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, speed);
                chart.addDataPoint(drawPt, series.setId);
            }
        }

        series.lineColor = ColorUtil.getDigifitBlue();
        series.lineWidth = DensityTool.adjustToDensity(context, 6);

        series.legendColor = Color.WHITE;
        series.labelColor = Color.WHITE;
        series.isPrimary = true;
        series.suppressHighestLabel = true;
        series.setMinimumPixelsBetweenPoints(WORKOUT_CHART_MIN_PIXELS_BETWEEN_POINTS);
    }


    // create elevation series and set the parameters of its Y axis
    void createElevationSeries()
    {
        ArrayList<WSnapshot> ary = workout.getSnapshotArray();
        int count = ary.size();
        float minutes, elevationReading;

        chart.setGridBackgroundColor(Color.BLACK);
        chart.showHorGrid(true);
        chart.showVerGrid(false);
        chart.setDrawSmoothed(true);
        chart.setEnableXAxisDrag((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);	// only the historical view lets the X axis be dragged and pinched
        chart.enablePinching((dataMode == CHART_DATAMODE_HISTORICAL) ? true : false);
        chart.setSmoothingSpan(15);
        // Elevation alone also draws the raw data alongside the smoothed line.
        chart.setDrawRawData(true);

        ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_ELEVATION);

        // running minimum and maximum of the valid readings
        float elevationMin = 30000;
        // The ±30000 starting values are replaced by the first kept reading; when no reading is
        // kept the count stays 0 and the fallback branch below is used.
        float elevationMax = -30000;
        int numGoodReadings = 0;

        // add each valid reading to the chart while tracking the maximum and minimum, which determine the range to be displayed
        for (int i=0; i < count; i++)
        {
            WSnapshot snapshot = ary.get(i);
            minutes = (float)snapshot.getElapsedSeconds() / 60;

            if (series != null)
            {
                elevationReading = snapshot.getAltitudeInUnits(Profile.getInstance(context).isUnitOfMeasureStandard());
                // Unlike the other builders, missing readings are skipped rather than filled with
                // the previous value.
                if (elevationReading > -1000)
                {
                    ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, elevationReading);
                    chart.addDataPoint(drawPt, series.setId);
                    elevationMax = Math.max(elevationMax, elevationReading);
                    elevationMin = Math.min(elevationMin, elevationReading);
                    ++numGoodReadings;
                }
            }
        }

        // with enough readings, scale the Y axis to the range found; otherwise use fixed defaults
        if (numGoodReadings > 10)
        {
            // The bounds pass through MathUtil rounding with a step of 50 and also become the
            // scroll limits, so panning cannot go beyond the measured range.
            series.yMinDefault = MathUtil.roundDownToNearest(elevationMin, 50);
            series.yMaxDefault = MathUtil.roundUpToNearest(elevationMax, 50);
            series.yMinLimit = series.yMinDefault;
            series.yMaxLimit = series.yMaxDefault;
        }
        else
        {
            // With ten or fewer kept readings, a wide fixed window is used: scroll from -1000 to
            // 27000, showing 0 to 2000.
            series.yMinLimit = -1000;
            series.yMaxLimit = 27000;
            series.yMinDefault = 0;
            series.yMaxDefault = 2000;
            series.labelUnitIncrement = 200;
        }

        series.yMin = series.yMinDefault;
        series.yMax = series.yMaxDefault;
        // The label step is derived from the final range and the chart's pixel height, whichever
        // branch ran.
        series.labelUnitIncrement = ChartView.getLabelIncrement(series.yMax - series.yMin,  false, chart.getHeight());
        series.isLabelUnitTimeBased = false;

        series.lineColor = ColorUtil.getDigifitBlue();
        series.lineWidth = DensityTool.adjustToDensity(context, 6);

        series.legendColor = Color.WHITE;
        series.labelColor = Color.WHITE;
        series.isPrimary = true;
        series.suppressHighestLabel = true;
        series.setMinimumPixelsBetweenPoints(WORKOUT_CHART_MIN_PIXELS_BETWEEN_POINTS);
    }

    /**
     * addSnapshot does not redraw, so appended points only appear after this call.
     */
    public void redrawChart()
    {
        chart.redrawChart();
    }

    /**
     * Moves the X defaults as the workout advances and rescales Y at most once per 0.1 minute of
     * data.
     */
    public void updateChartForWorkoutDuration()
    {
        DebugLog.i(TAG, "updateChartForWorkoutDuration()");

        // in both recovery and normal modes, we adjust the x-axis here..
        if (dataMode == CHART_DATAMODE_RECOVERY)
        {
            float xAxisMin = 0;
            float xAxisMax = xAxisMin + 2;

            // the recovery chart shows a fixed two-minute window
            chart.setXMinDefault(xAxisMin);
            chart.setXMaxDefault(xAxisMax);

            // last recovery snapshot
            WSnapshot snapshot = workout.getRecoverySnapshotArray().get(workout.getRecoverySnapshotArray().size()-1);
            if (snapshot != null)
            {
                float newXCursor = (float)snapshot.getElapsedSeconds() / 60;
                if (newXCursor > lastYAxisUpdate + 0.1)     // update chart if we are 6 seconds past the old XCursor. we don't need to update chart axis MIN MAX every second.
                {
                    chart.adjustYAxisToZoomAndSpan();
                    lastYAxisUpdate = newXCursor;
                }
            }
        }
        else
        {
            float xAxisMin = 0;
            float xAxisMax = (float)workout.getElapsedSeconds() / 60;
            // leave a 15% buffer beyond the rightmost point, showing at least 10 minutes
            chart.setXMinDefault(xAxisMin);
            // Example: 20 minutes elapsed gives a default span to 23; anything under about 8.7
            // minutes gets the 10-minute floor.
            chart.setXMaxDefault(Math.max(10, xAxisMax *1.15f));
            // only update the Y axis every 0.1 minutes rather than on every new point, to avoid flicker during animation.
            double minYAxisUpdateMinutes = 0.1;
            ChartSeriesInfo series = null;

            // lastYAxisUpdate begins at 0, so the first call past 0.1 minute rescales.
            if (xAxisMax > lastYAxisUpdate + minYAxisUpdateMinutes)
            {
                // If it's a hike or a walk (workout types 256 and 512), compute and set the min and max of the default y axis here..
                if ((workout.getWorkoutType() == 256) || (workout.getWorkoutType() == 512))
                {
                    int minBPMLimit = 50;
                    // Example: readings 92–151 give bpmMin 87 and bpmMax 156 before MathUtil
                    // rounding; readings 40–45 give 50 and 60, because the 50 floor and the 10 bpm
                    // gap apply.
                    int bpmMin = (int) Math.max(minBPMLimit, workout.getMinBPM() - 5);        // 5 bpm below the lowest reading, at least 50
                    int bpmMax = (int) Math.max(bpmMin+10, workout.getMaxBPM() + 5);        // 5 bpm above the highest reading
                    // Only the BPM set is retuned, and only for hikes and walks; other types
                    // rescale with their existing defaults.
                    series = chart.getSeriesInfo(GRAPH_SETID_BPM);
                    if (series != null)
                    {
                        series.yMinDefault = MathUtil.roundDownToNearest((float)bpmMin, 5);
                        series.yMaxDefault = MathUtil.roundUpToNearest((float)bpmMax, 10);
                        DebugLog.i(TAG, String.format("Updating chart axis: %1.1f, %1.1f", series.yMinDefault, series.yMaxDefault));
                    }
                }
                chart.adjustYAxisToZoomAndSpan();
                lastYAxisUpdate = xAxisMax;
            }
            // the X axis is adjusted on every call so the rolling display stays smooth.
            chart.adjustXAxisToZoomAndSpan();
        }

    }

    /**
     * Sets the visible X range and a matching label step; unlike setUpTableData it leaves the
     * scroll limits unchanged.
     */
    void updateXAxis(float xMin, float xMax)
    {
        float xAxisIncrement = ChartView.getLabelIncrement(xMax-xMin, true, 0);
        chart.setXAxisLabelIncrement(xAxisIncrement);
        chart.setXAxisMin(xMin);
        chart.setXAxisMax(xMax);
        DebugLog.i(TAG, String.format("updateXAxis() : %1.1f, %1.1f", xMin, xMax));
    }

    int getXAxisMax()
    {
        // The cast truncates toward zero: 12.9 minutes returns 12.
        float xAxisMax = chart.getXAxisMax();
        return (int)xAxisMax;
    }



    public Workout getWorkout() {
        return workout;
    }

    public void setWorkout(Workout workout) {
        this.workout = workout;
    }


    /**
     * Routes by the current seriesType.
     */
    public void addSnapshot(WSnapshot snap) {
        addSnapshotForSeries(snap, seriesType);
    }

    /**
     * Appends one point; unlike the bulk builders, invalid readings are dropped rather than
     * replaced by the previous value, and types without a case add nothing.
     */
    void addSnapshotForSeries(WSnapshot snap, int seriesType)
    {
        float minutes;
        float bpm;
        int elapsedSeconds = snap.getElapsedSeconds();
        minutes = (float)elapsedSeconds / 60;

        switch (seriesType)
        {
            case WORKOUTCHART_SERIESTYPE_BPM:
            case WORKOUTCHART_SERIESTYPE_RECOVERY:
                bpm = snap.getCurrBPM();
                // Readings of 30 bpm or less are dropped; recovery points go to the BPM set, as in
                // createHeartSeries.
                if (bpm > 30)
                {
                    ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_BPM);
                    ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, bpm);
                    chart.addDataPoint(drawPt, series.setId);
                }
                break;
            case WORKOUTCHART_SERIESTYPE_PACE:
                // Always uses getPace regardless of legacy speed support; negative paces are
                // dropped, zero is kept.
                float footPodSpeed = snap.getPace(Profile.getInstance(context).isUnitOfMeasureStandard());
                if (footPodSpeed >= 0)
                {
                    ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_PACE);
                    ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, footPodSpeed);
                    chart.addDataPoint(drawPt, series.setId);
                }
                break;
            case WORKOUTCHART_SERIESTYPE_ELEVATION:
                float elevationReading = snap.getAltitudeInUnits(Profile.getInstance(context).isUnitOfMeasureStandard());
                // Readings at or below -1000 mark missing data and are dropped.
                if (elevationReading > -1000)
                {
                    ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_ELEVATION);
                    ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, elevationReading);
                    chart.addDataPoint(drawPt, series.setId);
                }
                break;
            case WORKOUTCHART_SERIESTYPE_SPEED:
                // Negative speeds are dropped; zero is kept.
                float mph = snap.getBikeSpeed(Profile.getInstance(context).isUnitOfMeasureStandard());
                if (mph >= 0)
                {
                    ChartSeriesInfo series = chart.getSeriesInfo(GRAPH_SETID_SPEED);
                    ChartDataPoint drawPt = ChartDataPoint.createWithX(minutes, mph);
                    chart.addDataPoint(drawPt, series.setId);
                }
                break;

        }
    }

    /**
     * Rebuilds the heart-rate bands on theSeries from the zone set: one from 0 up to the set
     * minimum, up to five per-zone bands, one from the maximum to 110% of it, and a top band up to
     * 300.
     */
    public void setupChartZoneLabels(ChartSeriesInfo theSeries, boolean largeFont)
    {
        // add chart zones: below the minimum, one per heart zone, and two bands above the maximum
        theSeries.clearZones();
        TargetHeartZoneSet theZoneSet = getHeartRateZoneForWorkout();
        float hrMax = theZoneSet.getMaxBPM();
        float hrMin = theZoneSet.getMinBPM();

        String WARNING_ABOVE_Vo2MAX_LABEL = "";					// left blank unless it is an official Digifit Zone, then we'll show the alert below
        String WARNING_ABOVE_Vo2MAX_WARNING = "WARNING: ABOVE VO2 MAX";

        // if not a custom zone set, then display an alert
        String largeZoneLabel = WARNING_ABOVE_Vo2MAX_LABEL;

        if (theZoneSet.isDigifitZones())
        {
            largeZoneLabel = WARNING_ABOVE_Vo2MAX_WARNING;
        }

        int[] zoneColors = new int[6];
        int[] zoneLabelColors = new int[6];
        for (int i=0; i < 6; i++)
        {
            int zoneFillColor = ColorUtil.getChartZoneFillColor(i);
            zoneColors[i] = zoneFillColor;
            int labelColor = ColorUtil.getChartZoneLabelColor(i);
            zoneLabelColors[i] = labelColor;
        }

        // Index -1 asks ColorUtil for the below-range colour; the same value is used for that
        // band's label.
        int targetRedUserZoneColor = ColorUtil.getChartZoneFillColor(-1);
        int targetRedUserLabelColor = targetRedUserZoneColor;


        theSeries.addZone("", 0.0f, hrMin, targetRedUserZoneColor, targetRedUserLabelColor);

        // Zone indices 0–4 take colours 0–4; a null zone adds no band and leaves its colour
        // unused.
        for (int i=0; i < 5; i++)
        {
            TargetHeartZone zone = theZoneSet.getTargetHeartZone(i);
            if (zone != null)
            {
                boolean suppressLabels = false;
                String desc = zone.getDesc();
                // Descriptions that are null or the literal text "null" become "Zone n", numbered
                // from 1.
                if (desc == null)
                    desc = "Zone " + (i+1);
                else if (desc.equals("null"))
                    desc = "Zone " + (i+1);
                String labelString = (suppressLabels ? "" : desc);
                // Bounds are truncated to whole bpm: 142.7 becomes 142.
                float zoneMin = (int)zone.getMinBPM(), zoneMax = (int)zone.getMaxBPM();
                int colorValARGB = zoneColors[i];
                int labelColor = zoneLabelColors[i];
                theSeries.addZone(labelString, zoneMin, zoneMax, colorValARGB, labelColor);
            }
        }

        // If it is a Digifit zone warn on the max.
        theSeries.addZone(largeZoneLabel, hrMax, hrMax * 1.1f, zoneColors[5], zoneLabelColors[5]);
        // Example with hrMax 180: the warning band covers 180–198 and the top band 198–300; the
        // top band uses label colour 5 as both fill and label.
        int topLineZoneColor = ColorUtil.getChartZoneLabelColor(5);
        theSeries.addZone("", hrMax * 1.1f, 300, topLineZoneColor, topLineZoneColor);

    }

    /**
     * Returns the first positive reading, or 0 when the list is empty or holds no positive
     * reading.
     */
    float getFirstBPMValue(ArrayList<WSnapshot> ary)
    {
        float bpm = 0;
        int count = ary.size();
        for (int i=0; i < count; i++)
        {
            WSnapshot snapshot = ary.get(i);
            if (snapshot.getCurrBPM() > 0)
            {
                bpm = snapshot.getCurrBPM();
                break;
            }
        }
        return bpm;
    }

    /**
     * The workout's own zone set wins; otherwise the profile's default set id is looked up in the
     * shared zone set list.
     */
    TargetHeartZoneSet getHeartRateZoneForWorkout()
    {
        TargetHeartZoneSet theZoneSet = workout.getTargetHeartZoneSet();
        if (theZoneSet == null)
        {
            Profile theProfile = Profile.getInstance(context);
            String strZoneSetId = theProfile.getDefaultHeartRateZoneSetId();
            DebugLog.i(TAG, "Getting Heart Rate Zone with id: " + strZoneSetId);
            TargetHeartZoneSetList heartRateZones = TargetHeartZoneSetList.getInstance(context);
            theZoneSet = heartRateZones.getZoneSetById(strZoneSetId);
        }
        return theZoneSet;
    }
}
