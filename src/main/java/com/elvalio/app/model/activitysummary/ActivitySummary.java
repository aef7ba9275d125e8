/*
 * Holds an activity summary for a date range and turns its loosely typed parts into typed views.
 * The raw state is the start and end dates, the total, the units and two maps. The summary map
 * holds one nested map per metric, which the getters cast and hand to SummaryForMetric. That inner
 * class fills six fields from such a map and puts "-", or the current time for best, in place of
 * any missing key, so callers always get a filled object. Per-workout-type summaries come from a
 * map keyed by type name, and an empty SummaryByWorkoutType stands in for a missing type.
 */
package com.elvalio.app.model.activitysummary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivitySummary {
    /**
     * Shared by every SummaryForMetric to parse the best value, which is read with the day-only
     * yyyy-MM-dd pattern, so any time of day in the value is not expected.
     */
    private static Gson gsonDate = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .create();

    private Date start_date;
    private Date end_date;
    private String units;

    private int total;

    /**
     * Keyed by metric name; each value must be a nested Map<String, Object>, since the getters
     * cast it unchecked.
     */
    private Map<String, Object> summary;
    /**
     * Keyed by workout type name; may be null, which getSummaryByWorkoutType handles but
     * getSummariesByWorkoutType passes on.
     */
    private Map<String, SummaryByWorkoutType> summary_by_workout_type;


    public Date getStartDate(){
        return this.start_date;
    }

    public Date getEndDate(){
        return this.end_date;
    }

    public int getTotal(){
        return this.total;
    }

    /**
     * Only the exact string "us" means US units; null, an empty string or any other value counts
     * as metric.
     */
    public boolean isMetric(){
        return !"us".equals(this.units);
    }

    /**
     * Always yields the same three keys, "calories", "distance" and "duration". A missing metric
     * becomes a summary of "-" placeholders, as does every metric when summary is null, matching
     * the single-metric getters.
     */
    public Map<String, SummaryForMetric> getSummariesForMetric() {
        Map<String, ActivitySummary.SummaryForMetric> summariesForMetric = new HashMap<String, SummaryForMetric>();

        Map<String, Object> caloriesDict = this.summary == null ? null : (Map<String, Object>)this.summary.get("calories");
        SummaryForMetric calories = new SummaryForMetric(caloriesDict);
        summariesForMetric.put("calories", calories);

        Map<String, Object> distanceDict = this.summary == null ? null : (Map<String, Object>)this.summary.get("distance");
        SummaryForMetric distance = new SummaryForMetric(distanceDict);
        summariesForMetric.put("distance", distance);

        Map<String, Object> durationDict = this.summary == null ? null : (Map<String, Object>)this.summary.get("duration");
        SummaryForMetric duration = new SummaryForMetric(durationDict);
        summariesForMetric.put("duration", duration);

        return summariesForMetric;
    }

    /**
     * Builds just one metric; when summary is null it uses the no-argument constructor, which
     * yields the same placeholders as passing a null map.
     */
    public SummaryForMetric getCalorieSummary(){
        SummaryForMetric calorieSummary;
        if(this.summary == null){
            calorieSummary = new SummaryForMetric();
        }
        else{
            Map<String, Object> caloriesDict = (Map<String, Object>)this.summary.get("calories");
            calorieSummary = new SummaryForMetric(caloriesDict);
        }

        return calorieSummary;
    }

    /**
     * Same pattern as getCalorieSummary, for the distance key.
     */
    public SummaryForMetric getDistanceSummary(){
        SummaryForMetric distanceSummary;
        if(this.summary == null){
            distanceSummary = new SummaryForMetric();
        }
        else{
            Map<String, Object> distanceDict = (Map<String, Object>)this.summary.get("distance");
            distanceSummary = new SummaryForMetric(distanceDict);
        }

        return distanceSummary;
    }

    /**
     * Same pattern as getCalorieSummary, for the duration key.
     */
    public SummaryForMetric getDurationSummary(){
        SummaryForMetric durationSummary;
        if(this.summary == null){
            durationSummary = new SummaryForMetric();
        }
        else{
            Map<String, Object> durationDict = (Map<String, Object>)this.summary.get("duration");
            durationSummary = new SummaryForMetric(durationDict);
        }

        return durationSummary;
    }


    /**
     * Never returns null: a null map or an unknown workoutType both give a fresh
     * SummaryByWorkoutType whose strings are null and whose total_workouts is 0, so callers must
     * still handle null fields.
     */
    public SummaryByWorkoutType getSummaryByWorkoutType(String workoutType) {
        SummaryByWorkoutType summary;

        if(this.summary_by_workout_type == null){
            summary = new SummaryByWorkoutType();
        }
        else{
            summary = this.summary_by_workout_type.get(workoutType);
            if(summary == null){
                summary = new SummaryByWorkoutType();
            }
        }

        return summary;
    }

    /**
     * Returns the held map itself with no fallback, so it is null whenever the data had no
     * per-type breakdown.
     */
    public Map<String, SummaryByWorkoutType> getSummariesByWorkoutType(){
        return this.summary_by_workout_type;
    }

    /**
     * A non-static inner class, so instances can only be made with an enclosing ActivitySummary,
     * as the getters here do; every value except best is kept as a string.
     */
    public class SummaryForMetric {
        public Date best;
        public String daterange_average;
        public String daterange_percent_diff;
        public String total;
        public String workout_average;
        public String workout_percent_diff;

        SummaryForMetric(){
            // best defaults to the moment of construction rather than an empty value, so a missing
            // best reads as now.
            this.best = new Date();
            this.daterange_average = "-";
            this.daterange_percent_diff = "-";
            this.total = "-";
            this.workout_average = "-";
            this.workout_percent_diff = "-";
        }

        SummaryForMetric(Map<String, Object> metricDict){
            this.best = new Date();
            this.daterange_average = "-";
            this.daterange_percent_diff = "-";
            this.total = "-";
            this.workout_average = "-";
            this.workout_percent_diff = "-";

            // Each key is copied only if present, so a partly filled map keeps "-" for the rest;
            // values become text through toString.
            if(metricDict != null) {
                // best is turned back into text and parsed with gsonDate's yyyy-MM-dd pattern
                // rather than used as a Date directly.
                if(metricDict.containsKey("best"))
                    this.best = ActivitySummary.gsonDate.fromJson(metricDict.get("best").toString(), Date.class);

                if(metricDict.containsKey("daterange_average"))
                    this.daterange_average = metricDict.get("daterange_average").toString();

                if(metricDict.containsKey("daterange_percent_diff"))
                    this.daterange_percent_diff = metricDict.get("daterange_percent_diff").toString();

                if(metricDict.containsKey("total"))
                    this.total = metricDict.get("total").toString();

                if(metricDict.containsKey("workout_average"))
                    this.workout_average = metricDict.get("workout_average").toString();

                if(metricDict.containsKey("workout_percent_diff"))
                    this.workout_percent_diff = metricDict.get("workout_percent_diff").toString();
            }
        }
    }

    /**
     * Plain holder; nothing in this class sets its fields, so a fallback instance keeps Java
     * defaults (null strings, 0 workouts).
     */
    public class SummaryByWorkoutType{
        public String calorie_average;
        public String calories;
        public String distance;
        public String distance_average;
        public String duration;
        public String duration_average;
        public int total_workouts;
    }
}
