/*
 * Builds historical heart-rate charts through ChartAdapter into one ChartView, then checks the
 * series' vertical range and where its zone bands are drawn. heartChart appends one snapshot per
 * reading, 3 s apart, sets the elapsed time to match, and returns the BPM series info. The second
 * test lays the chart out at 480 by 320 and draws it into a canvas that records each rectangle. It
 * then maps each zone lying fully inside the range onto the grid and looks for a band at exactly
 * those pixels.
 */
package com.elvalio.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.chart.ChartSeries.ChartSeriesInfo;
import com.elvalio.kit.chart.ChartSeries.ChartZone;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The heart-rate chart of a finished workout: its range and its zone bands. */
@RunWith(RobolectricTestRunner.class)
public class HeartChartTest
{
	private Activity activity;
	private Workout workout;
	private ChartView chart;

	@Before
	public void setUp() throws Exception
	{
		NewProcess.forget(DeviceConfig.class, Profile.class, TargetHeartZoneSetList.class);
		activity = Robolectric.buildActivity(Activity.class).create().get();
		workout = new Workout(activity);
		workout.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0));
		chart = new ChartView(activity, null);
	}

	/**
	 * Readings are placed at 3, 6, 9 s and so on, and elapsed seconds is three times the count, so
	 * the last reading falls at the end. Each call adds to the test's one workout, so it is called
	 * once per test.
	 */
	private ChartSeriesInfo heartChart(float... bpm)
	{
		for (int i = 0; i < bpm.length; i++)
			workout.getSnapshotArray().add(new WSnapshot(bpm[i], -1, -1, -1, -91, -181, 3 * (i + 1), -999999));
		workout.setElapsedSeconds(3 * bpm.length);
		ChartAdapter adapter = new ChartAdapter(activity);
		adapter.setChart(chart);
		adapter.setWorkout(workout);
		adapter.setDataMode(ChartAdapter.CHART_DATAMODE_HISTORICAL);
		adapter.createChart(ChartAdapter.WORKOUTCHART_SERIESTYPE_BPM);
		return chart.getSeriesInfo(ChartAdapter.GRAPH_SETID_BPM);
	}

	@Test
	public void aWorkoutMostlyBelowTheZonesStartsTheViewAtItsLowestReading()
	{
		// Low is half the default zone set's maximum BPM, rounded, less 10; a maximum of 190 gives
		// 95 - 10 = 85.
		float low = Math.round(0.5f * TargetHeartZoneSetList.getInstance(activity)
				.getZoneSetById(Profile.getInstance(activity).getDefaultHeartRateZoneSetId()).getMaxBPM()) - 10;
		// When that value is 50 or less the test is skipped rather than failed.
		assumeTrue(low > 50);
		float[] bpm = new float[20];
		// The readings cycle through low to low + 4 across 20 samples, so the lowest reading is
		// low itself.
		for (int i = 0; i < bpm.length; i++)
			bpm[i] = low + i % 5;

		ChartSeriesInfo series = heartChart(bpm);

		// yMin must equal the lowest reading exactly, not a value rounded away from it.
		assertEquals(low, series.yMin, 0.001f);
	}

	/** Records the rectangles drawn and the colour each was drawn in. */
	private static class RecordingCanvas extends Canvas
	{
		/**
		 * Parallel lists: the rectangle at index r was drawn in the colour at index r.
		 */
		final List<Rect> rects = new ArrayList<Rect>();
		final List<Integer> colors = new ArrayList<Integer>();

		RecordingCanvas(Bitmap bitmap)
		{
			super(bitmap);
		}

		@Override
		public void drawRect(Rect r, Paint paint)
		{
			// A copy is kept, so later changes to the caller's Rect don't alter what was recorded.
			rects.add(new Rect(r));
			colors.add(paint.getColor());
			super.drawRect(r, paint);
		}
	}

	@Test
	public void zoneBandsSitAtTheirHeartRatesOnTheGrid()
	{
		// The readings climb from 120 to 150 in steps of 5 and fall back to 125.
		ChartSeriesInfo series = heartChart(120, 125, 130, 135, 140, 145, 150, 145, 140, 135, 130, 125);
		// Laying the chart out gives it a 480 by 320 size, so its grid has real bounds to map
		// rates onto.
		chart.layout(0, 0, 480, 320);
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

		chart.draw(canvas);

		Rect grid = chart.getGridRect();
		int checked = 0;
		for (int i = 0; i < series.getNumZones(); i++)
		{
			ChartZone zone = series.getZone(i);
			// Only zones lying strictly inside the chart's range are checked; any zone touching or
			// crossing an edge is skipped.
			if (zone.yMin <= series.yMin || zone.yMax >= series.yMax)
				continue;
			// Maps a rate to a pixel row from the grid's bottom: with bottom 300, height 280, yMin
			// 110 and span 50, a zone top of 140 gives 300 - 280 × 30/50 = 132.
			int top = Math.round((float) grid.bottom - grid.height() * ((zone.yMax - series.yMin) / series.getSpan()));
			int bottom = Math.round((float) grid.bottom - grid.height() * ((zone.yMin - series.yMin) / series.getSpan()));
			boolean found = false;
			for (int r = 0; r < canvas.rects.size(); r++)
			{
				Rect band = canvas.rects.get(r);
				// A band matches only if it starts at the grid's left edge, has both computed
				// edges and was drawn in the zone's colour.
				found |= band.left == grid.left && band.top == top && band.bottom == bottom && canvas.colors.get(r) == zone.color;
			}
			assertTrue("zone " + zone.description + " drawn from " + top + " to " + bottom, found);
			checked++;
		}
		// Fails when no zone lay inside the range, so the test can't pass by checking nothing.
		assertTrue(checked > 0);
	}
}
