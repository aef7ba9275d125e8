/*
 * Shows activity totals, per-workout averages and a per-workout-type breakdown for a chosen
 * timeframe, and lets the user switch timeframes or pick a custom date range. Resuming,
 * pull-to-refresh and timeframe clicks all go through query, which asks ActivitySummaryList for a
 * summary and stores the result in currentSummary. The summary can arrive as a cached return
 * value, through a later listener callback, or both. refresh then rebuilds the three tables from
 * currentSummary. summaryType and the two custom dates are shared state: query reads them, the
 * click handlers write them, and the row click listener forwards them to the per-type activity.
 */
package com.elvalio.app.fragment.results;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.ResultsSummaryByWorkoutTypeActivity;
import com.elvalio.app.model.activitysummary.ActivitySummary;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Rendered as a Fragment that is also its own swipe-refresh listener and click listener for the
 * timeframe and date buttons; its WorkoutFragment callbacks do nothing.
 */
public class ResultsSummaryView extends Fragment implements WorkoutFragment,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private static final String TAG = "ResultsSummaryView";

	/**
	 * A pull-to-refresh within this many seconds of the last accepted one is dropped without
	 * querying.
	 */
	private static final int PULL_TO_REFRESH_GUARD_SECONDS = 30;

	private SwipeRefreshLayout refreshLayout;
	/**
	 * Last summary shown; refresh clears every table when it is null.
	 */
	private ActivitySummary currentSummary;
	/**
	 * Raised by one on each query so that listener callbacks belonging to an older query can be
	 * recognised and ignored.
	 */
	private int queryGeneration;

	/**
	 * Wall-clock millis of the last accepted pull-to-refresh; starting at 0 means the first pull
	 * always passes the guard.
	 */
	private long lastRefreshEpoch;

	/**
	 * The four timeframe buttons, whose backgrounds onClick toggles as a group so that only the
	 * tapped one is highlighted.
	 */
	private int[] buttonIds = { R.id.results_timeframe_month,
			R.id.results_timeframe_year, R.id.results_timeframe_all,
			R.id.results_timeframe_custom };

	private TextView customStartDateTextView;
	private TextView customEndDateTextView;
	private TextView averagesTableHeaderText;

	/**
	 * Starts as THIS_MONTH, which matches the default custom range below (first of this month to
	 * now).
	 */
	private ActivitySummaryList.ActivitySummaryType summaryType = ActivitySummaryList.ActivitySummaryType.THIS_MONTH;
	/**
	 * Midnight on the first day of the current month; every query passes it with summaryType,
	 * whatever the type.
	 */
	private GregorianCalendar customStartDate = new GregorianCalendar(
			Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance()
					.get(Calendar.MONTH), 1, 0, 0, 0);
	/**
	 * Set to the moment the fragment is constructed.
	 */
	private GregorianCalendar customEndDate = new GregorianCalendar();

	private LinearLayout summaryTable;
	private LinearLayout averagesTable;
	private LinearLayout summaryByWorkoutTypeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.results_summary, container, false);

		this.refreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.results_summary_swipe_refresh_layout);
		this.refreshLayout.setBackgroundColor(Color.TRANSPARENT);
		this.refreshLayout.setOnRefreshListener(this);
		v.findViewById(R.id.results_timeframe_month).setOnClickListener(this);
		v.findViewById(R.id.results_timeframe_year).setOnClickListener(this);
		v.findViewById(R.id.results_timeframe_all).setOnClickListener(this);
		v.findViewById(R.id.results_timeframe_custom).setOnClickListener(this);
		v.findViewById(R.id.results_timeframe_custom_start_date)
				.setOnClickListener(this);
		v.findViewById(R.id.results_timeframe_custom_end_date)
				.setOnClickListener(this);

		this.customStartDateTextView = (TextView) v
				.findViewById(R.id.results_timeframe_custom_start_date_text);
		this.customEndDateTextView = (TextView) v
				.findViewById(R.id.results_timeframe_custom_end_date_text);
		// The labels start from the custom fields, which at first cover the same span as the
		// default THIS_MONTH timeframe.
		updateDateRanges(customStartDate, customEndDate);

		this.summaryTable = (LinearLayout) v
				.findViewById(R.id.results_summary_table);
		this.averagesTable = (LinearLayout) v
				.findViewById(R.id.results_averages_table);
		this.averagesTableHeaderText = (TextView) v
				.findViewById(R.id.results_averages_table_header_text);
		// The header must be set after averagesTableHeaderText is looked up, because
		// updateAverageTableHeader writes to it.
		updateAverageTableHeader(customStartDate, customEndDate);
		this.summaryByWorkoutTypeList = (LinearLayout) v
				.findViewById(R.id.results_summary_by_workout_type_list);

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Do query
		boolean shouldForceReload = false;
		// Resuming queries without forcing a reload; only custom-range changes and accepted pulls
		// pass true.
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

	// SwipeRefreshLayout.OnRefreshListener
	@Override
	public void onRefresh() {
		// Integer division truncates, e.g. 45,900 ms since the last pull gives 45 s, which passes
		// the 30 s guard; 12,000 ms gives 12 s and is refused.
		long secs = (System.currentTimeMillis() - lastRefreshEpoch) / 1000;

		if (secs >= PULL_TO_REFRESH_GUARD_SECONDS) {
			lastRefreshEpoch = System.currentTimeMillis();
			boolean shouldForceReload = true;
			query(shouldForceReload);
		} else {
			// The layout turns its spinner on by itself for the gesture, so a refused pull must
			// turn it off here or it keeps spinning.
			this.refreshLayout.setRefreshing(false);
		}
	}

	private void query(boolean shouldForceReload) {
		DebugLog.i(TAG, "refresh()");
		// Turned off again by refresh on success or by the onError runnable.
		this.refreshLayout.setRefreshing(true);

		// The value captured here is compared inside the completion runnable; a newer query will
		// have raised the field by then.
		final int generation = ++queryGeneration;
		// getSummary may return a cached summary right away and may also report later through the
		// listener; both paths end in refresh.
		ActivitySummary cachedSummary = ActivitySummaryList.getInstance(
				this.getActivity()).getSummary(
				this.summaryType,
				this.customStartDate.getTime(),
				this.customEndDate.getTime(),
				new ActivitySummaryList.ActivitySummaryListener() {
					@Override
					public void onComplete(final ActivitySummary summary) {
						DebugLog.i(TAG, "onComplete()");

						// The callback can arrive after the fragment has left its activity or the
						// activity is closing, so the UI update is skipped then.
						if (ResultsSummaryView.this.getActivity() != null
								&& !ResultsSummaryView.this.getActivity()
										.isFinishing()) {
							ResultsSummaryView.this.getActivity().runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											// Drops results from a superseded query, e.g.
											// switching from month to year before the month result
											// returns, so stale data cannot overwrite the newer
											// timeframe.
											if (generation != queryGeneration) return;
											currentSummary = summary;
											refresh();
										}
									});
						}
					}

					@Override
					public void onError() {
						DebugLog.i(TAG, "onError()");

						if (ResultsSummaryView.this.getActivity() != null
								&& !ResultsSummaryView.this.getActivity()
										.isFinishing()) {
							ResultsSummaryView.this.getActivity().runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											refreshLayout.setRefreshing(false);
											// Clearing the timestamp lets the user pull again
											// right after a failure instead of waiting out the 30
											// s guard.
											lastRefreshEpoch = 0;
											Toast.makeText(
													getActivity(),
													"Connection Error",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					}
				}, shouldForceReload);

		// A cached summary is shown at once; a later onComplete with the same generation replaces
		// it.
		if (cachedSummary != null) {
			currentSummary = cachedSummary;
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		// All clicks, timeframe buttons included, are ignored while a query is in flight, so the
		// range cannot change under a running request.
		if (this.refreshLayout.isRefreshing()) {
			return;
		}

		// The date pickers only open in the CUSTOM timeframe; in any other mode these taps do
		// nothing.
		if (v.getId() == R.id.results_timeframe_custom_start_date) {
			if (this.summaryType == ActivitySummaryList.ActivitySummaryType.CUSTOM) {
				DatePickerDialog datePicker = new DatePickerDialog(
						getActivity(),
						android.R.style.Theme_Holo_Dialog_NoActionBar,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Starts from the current time and overwrites the date and time
								// fields down to seconds, so the chosen day begins at 00:00:00 and
								// milliseconds keep the current value.
								GregorianCalendar temp = new GregorianCalendar();
								temp.set(Calendar.YEAR, year);
								temp.set(Calendar.MONTH, monthOfYear);
								temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								temp.set(Calendar.HOUR_OF_DAY, 0);
								temp.set(Calendar.MINUTE, 0);
								temp.set(Calendar.SECOND, 0);

								// verify dates are valid
								if (temp.before(customEndDate)) {
									// update start date
									customStartDate = temp;
									// Reached only when the new start is strictly before the end;
									// choosing the end's own day is accepted because the start is
									// 00:00:00 and the end is usually later that day.
									updateDateRanges(customStartDate,
											customEndDate);
									updateAverageTableHeader(customStartDate,
											customEndDate);
									// Already CUSTOM, since the picker only opens in that mode;
									// set again before the forced query.
									summaryType = ActivitySummaryList.ActivitySummaryType.CUSTOM;
									boolean shouldForceReload = true;
									ResultsSummaryView.this
											.query(shouldForceReload);
								} else {
									Toast.makeText(
											ResultsSummaryView.this
													.getActivity(),
											"Error: Start cannot be after End",
											Toast.LENGTH_LONG).show();
								}
							}
						}, customStartDate.get(Calendar.YEAR),
						customStartDate.get(Calendar.MONTH),
						customStartDate.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		} else if (v.getId() == R.id.results_timeframe_custom_end_date) {
			if (this.summaryType == ActivitySummaryList.ActivitySummaryType.CUSTOM) {
				DatePickerDialog datePicker = new DatePickerDialog(
						getActivity(),
						android.R.style.Theme_Holo_Dialog_NoActionBar,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// The end is pinned to 23:59:59 so the whole chosen day falls
								// inside the range.
								GregorianCalendar temp = new GregorianCalendar();
								temp.set(Calendar.YEAR, year);
								temp.set(Calendar.MONTH, monthOfYear);
								temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								temp.set(Calendar.HOUR_OF_DAY, 23);
								temp.set(Calendar.MINUTE, 59);
								temp.set(Calendar.SECOND, 59);

								// verify dates are valid
								if (temp.after(customStartDate)) {
									// update end date
									customEndDate = temp;
									// Reached only when the new end is strictly after the start,
									// e.g. an end on the same day as a midnight start is accepted.
									updateDateRanges(customStartDate,
											customEndDate);
									updateAverageTableHeader(customStartDate,
											customEndDate);
									summaryType = ActivitySummaryList.ActivitySummaryType.CUSTOM;
									boolean shouldForceReload = true;
									ResultsSummaryView.this
											.query(shouldForceReload);
								} else {
									Toast.makeText(
											ResultsSummaryView.this
													.getActivity(),
											"Error: End cannot be before Start",
											Toast.LENGTH_LONG).show();
								}
							}
						}, customEndDate.get(Calendar.YEAR),
						customEndDate.get(Calendar.MONTH),
						customEndDate.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		} else {
			// highlight the selected button, turn off the others
			for (int i = 0; i < buttonIds.length; i++) {
				// The tapped button gets DKGRAY and the rest of the four get BLACK.
				if (v.getId() == buttonIds[i]) {
					getView().findViewById(buttonIds[i]).setBackgroundColor(
							Color.DKGRAY);
				} else {
					getView().findViewById(buttonIds[i]).setBackgroundColor(
							Color.BLACK);
				}
			}

			// Preset timeframes reuse cached data where possible; only the CUSTOM branch switches
			// this to true.
			boolean shouldForceReload = false;
			if (v.getId() == R.id.results_timeframe_month) {
				// Black date buttons show that the pickers are disabled outside CUSTOM.
				getView().findViewById(R.id.results_timeframe_custom_start_date)
						.setBackgroundColor(Color.BLACK);
				getView().findViewById(R.id.results_timeframe_custom_end_date)
						.setBackgroundColor(Color.BLACK);

				// The month span built here only feeds the labels and header; customStartDate and
				// customEndDate stay as they were, and the query still sends them.
				Calendar calendar = Calendar.getInstance();
				// set start date to the beginning of the month, end date to now
				GregorianCalendar monthStartDate = new GregorianCalendar(
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), 1, 0, 0, 0);
				GregorianCalendar monthEndDate = new GregorianCalendar();

				updateDateRanges(monthStartDate, monthEndDate);
				updateAverageTableHeader(monthStartDate, monthEndDate);
				this.summaryType = ActivitySummaryList.ActivitySummaryType.THIS_MONTH;
			} else if (v.getId() == R.id.results_timeframe_year) {
				getView().findViewById(R.id.results_timeframe_custom_start_date)
						.setBackgroundColor(Color.BLACK);
				getView().findViewById(R.id.results_timeframe_custom_end_date)
						.setBackgroundColor(Color.BLACK);

				Calendar calendar = Calendar.getInstance();
				// set start date to the beginning of the year
				GregorianCalendar yearStartDate = new GregorianCalendar(
						calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0,
						0);
				GregorianCalendar yearEndDate = new GregorianCalendar();

				updateDateRanges(yearStartDate, yearEndDate);
				updateAverageTableHeader(yearStartDate, yearEndDate);
				this.summaryType = ActivitySummaryList.ActivitySummaryType.THIS_YEAR;
			} else if (v.getId() == R.id.results_timeframe_all) {
				getView().findViewById(R.id.results_timeframe_custom_start_date)
						.setBackgroundColor(Color.BLACK);
				getView().findViewById(R.id.results_timeframe_custom_end_date)
						.setBackgroundColor(Color.BLACK);
				// With no recorded workout the calendar stays at now, so the all-time range starts
				// at today's midnight.
				Calendar calendar = Calendar.getInstance();
				WorkoutSummary firstWorkout = WorkoutHistory.getInstance(
						getActivity()).getTheFirstWorkout();
				if (firstWorkout != null) {
					calendar.setTime(firstWorkout.startTime);
				}
				GregorianCalendar allTimeStartDate = new GregorianCalendar(
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE), 0, 0, 0);
				GregorianCalendar allTimeEndDate = new GregorianCalendar();

				updateDateRanges(allTimeStartDate, allTimeEndDate);
				updateAverageTableHeader(allTimeStartDate, allTimeEndDate);
				this.summaryType = ActivitySummaryList.ActivitySummaryType.ALL_TIME;
			} else if (v.getId() == R.id.results_timeframe_custom) {
				// Opaque gray (68,68,68) marks the date buttons as usable in CUSTOM mode.
				getView().findViewById(R.id.results_timeframe_custom_start_date)
						.setBackgroundColor(Color.argb(255, 68, 68, 68));
				getView().findViewById(R.id.results_timeframe_custom_end_date)
						.setBackgroundColor(Color.argb(255, 68, 68, 68));

				// set the end date to now
				customEndDate = new GregorianCalendar();
				// Only the end moves to now; the start keeps its earlier custom value, which is at
				// most the end unless the clock has gone back.
				updateDateRanges(customStartDate, customEndDate);
				updateAverageTableHeader(customStartDate, customEndDate);
				shouldForceReload = true;
				this.summaryType = ActivitySummaryList.ActivitySummaryType.CUSTOM;
			}
			query(shouldForceReload);
		}
	}

	/**
	 * Writes both labels as month/day/year without zero padding; Calendar months are zero-based,
	 * hence the +1, e.g. MONTH 2 shows as 3.
	 */
	private void updateDateRanges(Calendar start, Calendar end) {
		this.customStartDateTextView.setText(String.format("%s/%s/%s",
				(start.get(Calendar.MONTH) + 1),
				start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.YEAR)));
		this.customEndDateTextView.setText(String.format("%s/%s/%s",
				(end.get(Calendar.MONTH) + 1), end.get(Calendar.DAY_OF_MONTH),
				end.get(Calendar.YEAR)));
	}

	private void updateAverageTableHeader(Calendar start, Calendar end) {
		long endTime = end.getTimeInMillis();
		long startTime = start.getTimeInMillis();
		// Whole days are truncated, e.g. month start 00:00 to day 15 at 14:00 spans 14 days 14
		// hours and shows "14 Days". Math.abs makes the argument order irrelevant.
		int days = (int) TimeUnit.MILLISECONDS.toDays(Math.abs(endTime
				- startTime));
		this.averagesTableHeaderText.setText(String.format("%d Days", days));
	}

	@Override
	public void refresh() {
		// The spinner stops whether or not there is data.
		this.refreshLayout.setRefreshing(false);

		// With no summary all three tables are emptied rather than left showing the previous
		// timeframe.
		if (this.currentSummary != null) {
			setupSummaryTable();
			setupAveragesTable();
			setupSummaryByWorkoutTypeList();
		} else {
			// no summary data. clear everything.
			summaryTable.removeAllViews();
			averagesTable.removeAllViews();
			summaryByWorkoutTypeList.removeAllViews();
		}
	}

	private void setupSummaryTable() {
		// Clearing first keeps repeated refreshes, cached then fresh, from stacking duplicate
		// rows.
		this.summaryTable.removeAllViews();

		// Activities
		int workoutsTotal = this.currentSummary.getTotal();
		// The count is turned into a string by concatenation; duration and calories are shown
		// exactly as the summary supplies them, and only distance is reformatted.
		this.summaryTable.addView(getSummaryTableItem("Activities", ""
				+ workoutsTotal));
		// Distance
		ActivitySummary.SummaryForMetric distance = this.currentSummary
				.getDistanceSummary();
		this.summaryTable.addView(getSummaryTableItem("Distance",
				getDistanceFormattedForUnits(distance.total)));
		// Duration
		ActivitySummary.SummaryForMetric duration = this.currentSummary
				.getDurationSummary();
		this.summaryTable.addView(getSummaryTableItem("Duration",
				duration.total));
		// Calories
		ActivitySummary.SummaryForMetric calories = this.currentSummary
				.getCalorieSummary();
		this.summaryTable.addView(getSummaryTableItem("Calories",
				calories.total));
	}

	private void setupAveragesTable() {
		this.averagesTable.removeAllViews();

		// Distance
		ActivitySummary.SummaryForMetric distance = this.currentSummary
				.getDistanceSummary();
		// Uses the per-workout average fields of the same three metrics as the totals table.
		this.averagesTable
				.addView(getSummaryTableItem("Distance",
						getDistanceFormattedForUnits(distance.workout_average)));
		// Duration
		ActivitySummary.SummaryForMetric duration = this.currentSummary
				.getDurationSummary();
		this.averagesTable.addView(getSummaryTableItem("Duration",
				duration.workout_average));
		// Calories
		ActivitySummary.SummaryForMetric calories = this.currentSummary
				.getCalorieSummary();
		this.averagesTable.addView(getSummaryTableItem("Calories",
				calories.workout_average));
	}

	/**
	 * Null gives "-". A string that will not parse is logged and treated as 0, giving "0.00".
	 * Otherwise the value is read as miles and converted to kilometres unless the profile uses
	 * standard units, e.g. "3.1" in standard units gives "3.10".
	 */
	private String getDistanceFormattedForUnits(String distance) {
		String formatted;
		if (distance == null) {
			formatted = "-";
		} else {
			float d = 0;
			try {
				d = Float.parseFloat(distance);
			} catch (NumberFormatException e) {
				DebugLog.e(TAG, "formatting exception: " + e);
			}
			boolean useStandardUnits = Profile.getInstance(getActivity())
					.isUnitOfMeasureStandard();
			if (!useStandardUnits) {
				d = UnitsUtil.milesToKilometers(d);
			}
			// Two decimals in the device's default locale, so the decimal separator can be a
			// comma.
			formatted = String.format("%1.2f", d);
		}
		return formatted;
	}

	/**
	 * Inflates one two-column row with no parent; the caller adds it to a table.
	 */
	private View getSummaryTableItem(String leftText, String rightText) {
		View summaryItem = View.inflate(getActivity(),
				R.layout.results_summary_table_item, null);
		((TextView) summaryItem
				.findViewById(R.id.results_summary_table_item_left_text))
				.setText(leftText);
		((TextView) summaryItem
				.findViewById(R.id.results_summary_table_item_right_text))
				.setText(rightText);
		return summaryItem;
	}

	private void setupSummaryByWorkoutTypeList() {
		this.summaryByWorkoutTypeList.removeAllViews();
		Map<String, ActivitySummary.SummaryByWorkoutType> summariesByWorkoutType = this.currentSummary
				.getSummariesByWorkoutType();
		// A summary without a per-type map clears the whole summary cache; nothing is listed in
		// this pass.
		if (summariesByWorkoutType == null) {
			// corrupt cache data detected... purge!
			DebugLog.e(TAG, "corrupt cache data... purging!!!");
			ActivitySummaryList.getInstance(getActivity()).clear();
		} else {
			// Replaces the map with a copy ordered by workout count, highest first.
			summariesByWorkoutType = sortByTotalWorkouts(summariesByWorkoutType);
			Iterator<Map.Entry<String, ActivitySummary.SummaryByWorkoutType>> it = summariesByWorkoutType
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ActivitySummary.SummaryByWorkoutType> pair = it
						.next();
				String key = pair.getKey();
				// Keys must parse as integer workout types; null keys, unparseable keys and types
				// with no definition are skipped without a row.
				if (key != null) {
					int workoutType = 0;
					try {
						workoutType = Integer.parseInt(key);
					} catch (NumberFormatException e) {
						DebugLog.e(TAG, "error parsing workout type: " + e);
						continue;
					}
					WorkoutTypeDef workoutTypeDef = WorkoutTypeDefManager
							.getWorkoutTypeDefinition(workoutType, 0);
					if (workoutTypeDef != null) {
						int totalWorkouts = pair.getValue().total_workouts;
						
						this.summaryByWorkoutTypeList
								.addView(getSummaryByWorkoutTypeListItem(
										workoutTypeDef, totalWorkouts));						
					}
				}
			}
		}
	}

	/**
	 * Copies the entries into a list, sorts them by total_workouts descending, then puts them into
	 * a LinkedHashMap, whose insertion order keeps the sort. Collections.sort is stable, so equal
	 * counts keep the input map's iteration order. Example: {"1": 5, "2": 9} comes back ordered
	 * "2", "1". The input map is not modified.
	 */
	public static Map<String, ActivitySummary.SummaryByWorkoutType> sortByTotalWorkouts(
			Map<String, ActivitySummary.SummaryByWorkoutType> map) {
		List<Map.Entry<String, ActivitySummary.SummaryByWorkoutType>> list = new LinkedList<Map.Entry<String, ActivitySummary.SummaryByWorkoutType>>(
				map.entrySet());
		// descending by total workouts
		Collections.sort(
				list,
				new Comparator<Map.Entry<String, ActivitySummary.SummaryByWorkoutType>>() {
					@Override
					public int compare(
							Map.Entry<String, ActivitySummary.SummaryByWorkoutType> o1,
							Map.Entry<String, ActivitySummary.SummaryByWorkoutType> o2) {
						Integer totalWorkoutsFirst = (Integer) o1.getValue().total_workouts;
						Integer totalWorkoutsSecond = (Integer) o2.getValue().total_workouts;
						return totalWorkoutsSecond.compareTo(totalWorkoutsFirst);
					}
				});

		Map<String, ActivitySummary.SummaryByWorkoutType> result = new LinkedHashMap<String, ActivitySummary.SummaryByWorkoutType>();
		for (Map.Entry<String, ActivitySummary.SummaryByWorkoutType> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	private View getSummaryByWorkoutTypeListItem(
			WorkoutTypeDef workoutType, int total) {
		View summaryItem = View.inflate(getActivity(), R.layout.results_summary_by_workout_type_item, null);
		
		// getIdentifier looks the drawable up by the definition's icon name and returns 0 when no
		// drawable has that name.
		int workoutTypeIcon = getActivity().getResources().getIdentifier(workoutType.getIconName(), "drawable", getActivity().getPackageName());
		String workoutTypeTitle = workoutType.getDisplayTitle();

		((ImageView) summaryItem.findViewById(R.id.results_summary_by_workout_type_item_image)).setImageResource(workoutTypeIcon);
		((TextView) summaryItem.findViewById(R.id.results_summary_by_workout_type_item_workout_type_text)).setText(workoutTypeTitle);
		((TextView) summaryItem.findViewById(R.id.results_summary_by_workout_type_item_total_text)).setText(total + "");
		// The definition rides on the row's tag so the shared listener knows which type was
		// tapped.
		summaryItem.setTag(workoutType);
		summaryItem.setOnClickListener(listener);
		
		return summaryItem;
	}

	/**
	 * Opens the per-type activity with the workout type, the summaryType ordinal and both custom
	 * dates. The receiver must decode the ordinal with the same enum order. The custom dates are
	 * sent even for preset timeframes, whose own ranges are never stored in these fields.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkoutTypeDef workoutType = (WorkoutTypeDef) v.getTag();
			
			Bundle bundle = new Bundle();
			bundle.putInt("workoutType", workoutType.getWorkoutType());
			bundle.putInt("summaryType", ResultsSummaryView.this.summaryType.ordinal());
			bundle.putSerializable("customStartDate", customStartDate);
			bundle.putSerializable("customEndDate", customEndDate);
			
			Intent i = new Intent(getActivity(), ResultsSummaryByWorkoutTypeActivity.class);
			i.putExtras(bundle);
			getActivity().startActivity(i);
		}
	};

	//
	// WorkoutFragment
	//

	@Override
	public void setListener(WorkoutView.WorkoutViewListener listener) {
	}

	/**
	 * These WorkoutFragment callbacks are no-ops; this view changes only through its own
	 * lifecycle, refresh gestures and clicks.
	 */
	@Override
	public void setDataModel(WorkoutPresenter workout) {
	}

	@Override
	public void setSeriesType(int seriesType) {
	}

	@Override
	public void setDaylightMode(boolean isDaylightEnabled) {
	}

	@Override
	public void onActiveWorkoutSnapshot(WSnapshot snap,
			boolean isCurrent, boolean isUserScrolling) {
	}

	@Override
	public void onSelected(boolean isSelected) {
	}
}
