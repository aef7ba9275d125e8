/*
 * Shows one workout type's activity totals and averages for a chosen time frame: this month, this
 * year, all time, or a custom start and end date. The time-frame buttons, the two date pickers and
 * pull-to-refresh all lead into query, which asks ActivitySummaryList for a summary. The answer
 * can arrive two ways: as a cached value returned at once, or later through the listener. Either
 * way it is narrowed to this workout type, stored in currentSummary, and drawn by refresh into the
 * totals and averages tables. summaryType and the two custom calendars are shared state read by
 * every query, so they must be set before query is called.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.model.activitysummary.ActivitySummary;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class ResultsSummaryByWorkoutTypeActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Minimum seconds between two honoured pull-to-refresh gestures; pulls closer together than
	 * this only stop the spinner.
	 */
	private final static int PULL_TO_REFRESH_GUARD_SECONDS = 30;

	private static final String TAG = "ResultsSummaryByWorkoutTypeActivity";

	//keep in sync with ActivitySummaryType
	private int[] buttonIds = new int[] {
														R.id.results_timeframe_month,
														R.id.results_timeframe_year,
														R.id.results_timeframe_all,
                            R.id.results_timeframe_custom
														};

	/**
	 * Per-workout-type slice of the latest summary; null means nothing to show, and refresh then
	 * empties both tables.
	 */
	private ActivitySummary.SummaryByWorkoutType currentSummary;

	/**
	 * Wall-clock millis of the last accepted pull-to-refresh. It starts at 0, so the first pull
	 * always passes the guard, and onError resets it to 0 so a retry is not blocked.
	 */
	private long lastRefreshEpoch;
	private WorkoutTypeDef workoutType;
	private SwipeRefreshLayout refreshLayout;

	private LinearLayout summaryTable;
	private LinearLayout averagesTable;
	private TextView averagesTableHeaderText;

	private TextView customStartDateTextView;
	private TextView customEndDateTextView;
	/**
	 * Custom range bounds sent with every query, whatever summaryType is; they arrive from the
	 * intent and are replaced by the date pickers.
	 */
	private GregorianCalendar customStartDate;
	private GregorianCalendar customEndDate;

	/**
	 * Time frame used by query; set by onCreate and by each branch of onClick before the query it
	 * triggers.
	 */
	private ActivitySummaryList.ActivitySummaryType summaryType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_summary_by_workout_type);

		// The extras must hold workoutType, summaryType (an ordinal) and both custom calendars;
		// the calendars are read further down.
		int workoutType = this.getIntent().getExtras().getInt("workoutType");

		this.workoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition( workoutType, 0);


		this.getActionBar().setTitle("Activity Summary: " + this.workoutType.getDisplayTitle());
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		LayerDrawable bg = (LayerDrawable)getResources().getDrawable(R.drawable.ui_actionbar_bg);
		this.getActionBar().setBackgroundDrawable(bg);

		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.results_summary_swipe_refresh_layout);
		refreshLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		refreshLayout.setOnRefreshListener(this);

    this.customStartDate = (GregorianCalendar) this.getIntent().getExtras().getSerializable("customStartDate");
    this.customEndDate = (GregorianCalendar) this.getIntent().getExtras().getSerializable("customEndDate");

		summaryTable = (LinearLayout)findViewById(R.id.results_summary_by_workout_type_summary_table);
		averagesTable = (LinearLayout)findViewById(R.id.results_summary_by_workout_type_averages_table);
		averagesTableHeaderText = (TextView)findViewById(R.id.results_summary_by_workout_type_averages_table_header_text);

		findViewById(R.id.results_timeframe_month).setOnClickListener(this);
		findViewById(R.id.results_timeframe_year).setOnClickListener(this);
		findViewById(R.id.results_timeframe_all).setOnClickListener(this);
		findViewById(R.id.results_timeframe_custom).setOnClickListener(this);

    findViewById(R.id.results_timeframe_custom_start_date).setOnClickListener(this);
    findViewById(R.id.results_timeframe_custom_end_date).setOnClickListener(this);
    customStartDateTextView = (TextView) findViewById(R.id.results_timeframe_custom_start_date_text);
    customEndDateTextView = (TextView) findViewById(R.id.results_timeframe_custom_end_date_text);


		// Replaying a click on the button that matches the incoming ordinal highlights it, fills
		// in the date labels and the averages header, and runs the first query through the same
		// path a user tap takes.
		int summaryTypeOrdinal = this.getIntent().getExtras().getInt("summaryType");
		this.summaryType = ActivitySummaryList.ActivitySummaryType.values()[summaryTypeOrdinal];
		onClick(findViewById(buttonIds[summaryTypeOrdinal]));

	}

	@Override
	public void onResume() {
		super.onResume();

		boolean shouldForceReload = false;
		// A non-forced query, so on returning to the screen the list is free to answer from its
		// cache.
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


	public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue;
    switch (item.getItemId()) {
    case android.R.id.home:
      this.finish();
      retValue = false;
      break;
    default:
      retValue = super.onOptionsItemSelected(item);
      break;
    }
    return retValue;
  }


	/**
	 * Guard against an accidental pull to refresh
	 */
	public void onRefresh() {
		// Whole seconds since the last accepted pull. With the guard at 30, a pull 12 seconds
		// after the previous one gives 12 and is ignored, while one after 45 seconds reloads.
		long elapsedRefreshSeconds = (System.currentTimeMillis() - lastRefreshEpoch) / 1000;
		if (elapsedRefreshSeconds >= PULL_TO_REFRESH_GUARD_SECONDS) {
			lastRefreshEpoch = System.currentTimeMillis();
			boolean shouldForceReload = true;
			query(shouldForceReload);
		}
		else {
			// The layout shows its spinner as soon as the user pulls, so a rejected pull must
			// switch it off here.
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Shows the spinner, then asks for the summary. The listener callbacks are moved onto the UI
	 * thread because they touch views. A non-null return value is drawn at once, and a later
	 * onComplete can replace it.
	 */
	private void query(boolean shouldForceReload) {
		DebugLog.i(TAG,"refresh()");
		refreshLayout.setRefreshing(true);
		ActivitySummary cachedSummary = ActivitySummaryList.getInstance(ResultsSummaryByWorkoutTypeActivity.this).getSummary(
				summaryType, customStartDate.getTime(), customEndDate.getTime(), new ActivitySummaryList.ActivitySummaryListener() {

			@Override
			public void onComplete(final ActivitySummary summary) {
				DebugLog.i(TAG,"onComplete()");
				ResultsSummaryByWorkoutTypeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Summaries are looked up by the workout type turned into a string by the
						// empty-string concatenation.
						currentSummary = summary.getSummaryByWorkoutType("" + workoutType.getWorkoutType());
						refresh();
					}
				});
			}

			@Override
			public void onError() {
				DebugLog.i(TAG,"onError()");
				ResultsSummaryByWorkoutTypeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						// Clearing the guard lets the next pull retry straight away after a failed
						// load.
						lastRefreshEpoch = 0;
						Toast.makeText(ResultsSummaryByWorkoutTypeActivity.this, "Connection Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		,shouldForceReload);
		if (cachedSummary != null) {
			currentSummary = cachedSummary.getSummaryByWorkoutType("" + workoutType.getWorkoutType());
			refresh();
		}
	}

  @Override
  public void onClick(View v) {
    // Every tap is dropped while a load is running, so time frames and dates cannot change in the
    // middle of a query.
    if (!this.refreshLayout.isRefreshing()) {
      if ((v.getId() == R.id.results_timeframe_custom_start_date)) {
        // The date pickers open only in custom mode; in the other modes the date labels only
        // display the computed range.
        if (this.summaryType == ActivitySummaryList.ActivitySummaryType.CUSTOM) {
          new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
              GregorianCalendar temp = new GregorianCalendar();
              temp.set(Calendar.YEAR, year);
              temp.set(Calendar.MONTH, monthOfYear);
              temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              // A start date is pinned to midnight, and an end date to 23:59:59, so that a custom
              // range covers whole days.
              temp.set(Calendar.HOUR_OF_DAY, 0);
              temp.set(Calendar.MINUTE, 0);
              temp.set(Calendar.SECOND, 0);
              // Start must be strictly before end. Picking the end's own day is accepted, because
              // 00:00:00 comes before that day's 23:59:59.
              if (temp.before(ResultsSummaryByWorkoutTypeActivity.this.customEndDate)) {
                ResultsSummaryByWorkoutTypeActivity.this.customStartDate = temp;
                ResultsSummaryByWorkoutTypeActivity.this.updateDateRanges(ResultsSummaryByWorkoutTypeActivity.this.customStartDate, ResultsSummaryByWorkoutTypeActivity.this.customEndDate);
                ResultsSummaryByWorkoutTypeActivity.this.updateAverageTableHeader(ResultsSummaryByWorkoutTypeActivity.this.customStartDate, ResultsSummaryByWorkoutTypeActivity.this.customEndDate);
                ResultsSummaryByWorkoutTypeActivity.this.summaryType = ActivitySummaryList.ActivitySummaryType.CUSTOM;
                boolean shouldForceReload = true;
                // Changing a custom bound always forces a reload.
                query(shouldForceReload);
              } else {
                Toast.makeText(ResultsSummaryByWorkoutTypeActivity.this, "Error: Start cannot be after End", Toast.LENGTH_LONG).show();
              }
            }}, customStartDate.get(Calendar.YEAR), customStartDate.get(Calendar.MONTH), customStartDate.get(Calendar.DAY_OF_MONTH)).show();
        }
      } else if ((v.getId() == R.id.results_timeframe_custom_end_date)) {
        if (this.summaryType == ActivitySummaryList.ActivitySummaryType.CUSTOM) {
          new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
              GregorianCalendar temp = new GregorianCalendar();
              temp.set(Calendar.YEAR, year);
              temp.set(Calendar.MONTH, monthOfYear);
              temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              temp.set(Calendar.HOUR_OF_DAY, 23);
              temp.set(Calendar.MINUTE, 59);
              temp.set(Calendar.SECOND, 59);
              if (temp.after(ResultsSummaryByWorkoutTypeActivity.this.customStartDate)) {
                ResultsSummaryByWorkoutTypeActivity.this.customEndDate = temp;
                ResultsSummaryByWorkoutTypeActivity.this.updateDateRanges(ResultsSummaryByWorkoutTypeActivity.this.customStartDate, ResultsSummaryByWorkoutTypeActivity.this.customEndDate);
                ResultsSummaryByWorkoutTypeActivity.this.updateAverageTableHeader(ResultsSummaryByWorkoutTypeActivity.this.customStartDate, ResultsSummaryByWorkoutTypeActivity.this.customEndDate);
                ResultsSummaryByWorkoutTypeActivity.this.summaryType = ActivitySummaryList.ActivitySummaryType.CUSTOM;
                boolean shouldForceReload = true;
                query(shouldForceReload);
              } else {
                Toast.makeText(ResultsSummaryByWorkoutTypeActivity.this, "Error: End cannot be before Start", Toast.LENGTH_LONG).show();
              }
            }}, customEndDate.get(Calendar.YEAR), customEndDate.get(Calendar.MONTH), customEndDate.get(Calendar.DAY_OF_MONTH)).show();
        }
      } else {
        //Hilight the selected timeframe button
        for (int i = 0; i < 4; i++) {
          if (v.getId() == buttonIds[i]) {
            this.findViewById(buttonIds[i]).setBackgroundColor(Color.DKGRAY);
          } else {
            this.findViewById(buttonIds[i]).setBackgroundColor(Color.BLACK);
          }
        }

        boolean shouldForceReload = false;
        if (v.getId() == R.id.results_timeframe_month) {
          // Preset frames reset the date boxes to black, and only custom mode tints them.
          this.findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.BLACK);
          this.findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.BLACK);
          Calendar calendar = Calendar.getInstance();
          // The month runs from day 1 of the current month at 00:00:00 up to now. Preset frames
          // reload without forcing.
          GregorianCalendar monthStartDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
          GregorianCalendar monthEndDate = new GregorianCalendar();
          this.updateDateRanges(monthStartDate, monthEndDate);
          this.updateAverageTableHeader(monthStartDate, monthEndDate);
          this.summaryType = ActivitySummaryList.ActivitySummaryType.THIS_MONTH;
        } else if (v.getId() == R.id.results_timeframe_year) {
          this.findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.BLACK);
          this.findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.BLACK);
          Calendar calendar = Calendar.getInstance();
          // Month 0 is January, so the year runs from January 1 at midnight up to now.
          GregorianCalendar yearStartDate = new GregorianCalendar(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
          GregorianCalendar yearEndDate = new GregorianCalendar();
          this.updateDateRanges(yearStartDate, yearEndDate);
          this.updateAverageTableHeader(yearStartDate, yearEndDate);
          this.summaryType = ActivitySummaryList.ActivitySummaryType.THIS_YEAR;
        } else if (v.getId() == R.id.results_timeframe_all) {
          this.findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.BLACK);
          this.findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.BLACK);
          Calendar calendar = Calendar.getInstance();
          // If the history holds no workout, calendar keeps the current time, so the all-time
          // range starts at today's midnight.
          WorkoutSummary firstWorkout = WorkoutHistory.getInstance(this).getTheFirstWorkout();
          if (firstWorkout != null) {
            calendar.setTime(firstWorkout.startTime);
          } else {
            DebugLog.e(TAG,"first workout null in workout history.");
          }
          GregorianCalendar allTimeStartDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
          GregorianCalendar allTimeEndDate = new GregorianCalendar();
          this.updateDateRanges(allTimeStartDate, allTimeEndDate);
          this.updateAverageTableHeader(allTimeStartDate, allTimeEndDate);
          this.summaryType = ActivitySummaryList.ActivitySummaryType.ALL_TIME;
        } else if (v.getId() == R.id.results_timeframe_custom) {
          this.findViewById(R.id.results_timeframe_custom_start_date).setBackgroundColor(Color.argb(255, 0x44, 0x44, 0x44));
          this.findViewById(R.id.results_timeframe_custom_end_date).setBackgroundColor(Color.argb(255, 0x44, 0x44, 0x44));
          // Entering custom mode moves the end to now but keeps the current start, and forces a
          // reload.
          this.customEndDate = new GregorianCalendar();
          this.updateDateRanges(customStartDate, customEndDate);
          this.updateAverageTableHeader(customStartDate, customEndDate);
          shouldForceReload = true;
          this.summaryType = ActivitySummaryList.ActivitySummaryType.CUSTOM;
        }
        query(shouldForceReload);
      }
    }
  }

  private void updateDateRanges(Calendar start, Calendar end) {
    // Calendar.MONTH counts from 0, hence the +1. Fields are printed without zero padding as
    // month/day/year, so month index 2, day 5 prints as "3/5/" followed by the year.
    this.customStartDateTextView.setText(String.format("%s/%s/%s", start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.YEAR)));
    this.customEndDateTextView.setText(String.format("%s/%s/%s", end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.YEAR)));
  }

  private void updateAverageTableHeader(Calendar start, Calendar end) {
    long endTime = end.getTimeInMillis();
    long startTime = start.getTimeInMillis();
    // toDays truncates. A range from the 1st at 00:00 to the 15th at 14:00 spans 14 days and 14
    // hours, so the header reads "Averages (14 Days)". abs keeps the count non-negative whichever
    // bound is later.
    int days = (int)(TimeUnit.MILLISECONDS.toDays(Math.abs(endTime - startTime)));
    this.averagesTableHeaderText.setText(String.format("Averages (%d Days)", days));
  }

	/**
	 * Runs on the UI thread, called either straight from query or from the listener's posted
	 * Runnable; it always ends the spinner.
	 */
	private void refresh() {
		refreshLayout.setRefreshing(false);

		if (currentSummary != null) {
			setupSummaryTable();
			setupAveragesTable();
		}
		else {
			summaryTable.removeAllViews();
			averagesTable.removeAllViews();
		}
	}

	/**
	 * The tables are rebuilt from scratch each time, so repeated refreshes do not stack rows.
	 */
	private void setupSummaryTable() {
		summaryTable.removeAllViews();
		summaryTable.addView(getSummaryTableItem("Activities", "" + currentSummary.total_workouts));
		summaryTable.addView(getSummaryTableItem("Distance", getDistanceFormattedForUnits(currentSummary.distance)));
		// Duration and calories are shown exactly as the summary gives them; only distance is
		// reformatted.
		summaryTable.addView(getSummaryTableItem("Duration", currentSummary.duration));
		summaryTable.addView(getSummaryTableItem("Calories", currentSummary.calories));
	}

	private void setupAveragesTable() {
		averagesTable.removeAllViews();
		averagesTable.addView(getSummaryTableItem("Distance", getDistanceFormattedForUnits(currentSummary.distance_average)));
		averagesTable.addView(getSummaryTableItem("Duration", currentSummary.duration_average));
		averagesTable.addView(getSummaryTableItem("Calories", currentSummary.calorie_average));
	}

	/**
	 * A null distance shows "-". A string that cannot be parsed is logged and shown as 0.00. The
	 * value is treated as miles and converted to kilometres when the profile does not use standard
	 * units, then printed with two decimals, so "3.1" becomes "3.10" in standard units.
	 */
	private String getDistanceFormattedForUnits(String distance) {
		String retValue;
		if (distance == null) {
			retValue = "-";
		}
		else {
			float distanceValue = 0;
			try {
				distanceValue = Float.parseFloat(distance);
			} catch (NumberFormatException e) {
				DebugLog.e(TAG,"formatting exception: " + e);
			}
			if (!Profile.getInstance(this).isUnitOfMeasureStandard()) {
				distanceValue = UnitsUtil.milesToKilometers(distanceValue);
			}
			retValue = String.format("%1.2f", distanceValue);
		}
		return retValue;
	}

	private View getSummaryTableItem(String leftText, String rightText) {
		// Each row is inflated with no parent, and the caller adds it to a table.
		View summaryItem = View.inflate(this, R.layout.results_summary_table_item, null);
		((TextView)summaryItem.findViewById(R.id.results_summary_table_item_left_text)).setText(leftText);
		((TextView)summaryItem.findViewById(R.id.results_summary_table_item_right_text)).setText(rightText);
		return summaryItem;
	}
}
