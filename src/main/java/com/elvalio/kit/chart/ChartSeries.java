/*
 * Plain data holders that describe one chart series and its points. ChartSeriesInfo carries the Y
 * range, limits, grid, label and line settings of a series, plus an ordered list of ChartZone
 * value bands added through addZone. ChartDataPoint is one plotted point, and ChartIntervalZone
 * extends a band with an X interval that it stores in minutes. Almost every field is public and is
 * set directly; only a few have accessors.
 */
package com.elvalio.kit.chart;

import java.util.ArrayList;

public class ChartSeries {
	
	public static class ChartSeriesInfo {
		
		public static final int CHARTSERIES_DRAWINGSTYLE_LINE = 0;
		public static final int CHARTSERIES_DRAWINGSTYLE_DOTS = 1;
		
		public static final int CHARTSERIES_PLOTTINGSTYLE_LINE = 0;
		public static final int CHARTSERIES_PLOTTINGSTYLE_VERTICALBAR = 1;
		public static final int CHARTSERIES_PLOTTINGSTYLE_FIXEDBAND = 2;
		
		// basic parameters
		public String setId;
		/**
		 * The current Y range, from which getSpan is computed. Both start at 0, so the span is 0
		 * until they are set; for example, yMin 40 and yMax 180 give a span of 140.
		 */
		public float yMin = 0.0f;
		public float yMax = 0.0f;
		public float yMinStart;
		public float yMaxStart;
		public float yMinDefault;
		public float yMaxDefault;
		public float yPivot;
		public float yMinLimit = 0.0f;
		/**
		 * 10e6f is 1.0E7, which is ten million.
		 */
		public float yMaxLimit = 10e6f;
		
		/**
		 * Defaults cover the whole range, from 0 to 100 percent.
		 */
		public float yMinGridPercent = 0.0f;
		public float yMaxGridPercent = 100.0f;
		
		public int lineWidth = 1;
		public int lineColor;
		public int legendColor;
		public boolean isPrimary;
		public ArrayList<ChartZone> zones = new ArrayList<ChartZone>();
		
		public boolean animatedIconOnTrendLine = false;
		public int plottingStyle = CHARTSERIES_PLOTTINGSTYLE_LINE;
		
		/**
		 * All bits set, which is opaque white when read as an Android ARGB color int.
		 */
		public int labelColor = 0xFFFFFFFF;
		public int labelColorMarker = 0xFFFFFFFF;
		public float labelUnitIncrement;
		public boolean suppressYAxisLabels = false;
		public boolean suppressXAxisLabels = false;
		
		// suppress the highest value on the Y axis labels
		public boolean suppressHighestLabel = false;
		
		/**
		 * Defaults to 1; the setter below stores any value unchecked, including zero or negative
		 * ones.
		 */
		public int minimumPixelsBetweenPoints = 1;
		
		public boolean isLabelUnitTimeBased = false;
		
		public float getSpan() {
			return yMax - yMin;
		}
		
		public int getMinimumPixelsBetweenPoints() {
			return minimumPixelsBetweenPoints;
		}
		
		public void setMinimumPixelsBetweenPoints(int nPixels) {
			this.minimumPixelsBetweenPoints = nPixels;
		}
		
		public void clearZones() {
			 // A new list is assigned instead of clearing the old one, so a reference to zones
			 // taken earlier still holds the old entries.
			 zones = new ArrayList<ChartZone>();
		}
		
		public void addZone(String description, float min, float max, int color, int labelColor) {
			// Zones are appended in call order, with no sorting and no overlap check;
			// getZoneByValue depends on that order.
			ChartZone zone = ChartZone.createZone(description, min, max, color, labelColor);
			zones.add(zone);
		}
		
		public int getNumZones() {
            return zones.size();
		}
		
		public ChartZone getZone(int index) {
			ChartZone zone = null;
			
			// An index outside 0 to size-1 gives null instead of throwing.
			if (index >= 0 && index < getNumZones()) {
				zone = zones.get(index);
			}
			return zone;
		}
		
		/**
		 * The int value is compared against float bounds, and both bounds are inclusive.
		 */
		public ChartZone getZoneByValue(int value) {
			ChartZone zone = null;
			for (int i = 0; i < getNumZones(); i++) {
				zone = zones.get(i);
				// The first matching zone in insertion order wins. With zones [0,100] and
				// [100,150], a value of 100 returns the first zone.
				if (value >= zone.yMin && value <= zone.yMax) {
					break;
				}
			}
			return zone;
		}

		public boolean isSuppressXAxisLabels() {
			return suppressXAxisLabels;
		}
		
		public void setSuppressXAxisLabels(boolean toSuppress) {
			this.suppressXAxisLabels = toSuppress;
		}
		
		public boolean isSuppressYAxisLabels() {
			return suppressYAxisLabels;
		}
		
		public void setSuppressYAxisLabels(boolean toSuppress) {
			this.suppressYAxisLabels = toSuppress;
		}
		
	}
	
	// chart series data ///////////////////////////////////////////////////////////////////
	public static class ChartDataPoint {
		public float xAxis;
		public float yAxis;
		/**
		 * The constructor does not set these fields, so they stay 0 until assigned.
		 */
		public float yAxisSmooth;
		public float yAxisLower;
		public float yAxisUpper;
		public int colorLower;
		public int colorUpper;
		public int color;
		
		private static ChartDataPoint dataPt;

		// convenience methods
		public static ChartDataPoint createWithX(float x, float y) {
			// create with color 0
			return new ChartDataPoint(x,y,0);
		}
		
		public static ChartDataPoint createWithX(float x, float y, int color) {
			// Same as the two-argument form, but with an explicit color.
			return new ChartDataPoint(x,y,color);
		}
		
		public ChartDataPoint(float x, float y, int color) {
			xAxis = x;
			yAxis = y;
			this.color = color;
			return;
		}
	}
	
	// rectangle zones. x is passed in seconds and stored in minutes.
	public static class ChartIntervalZone extends ChartZone {
		public float xMin;
		public float xMax;
		
		/**
		 * The description and labelColor fields are not set here, so they stay null and 0.
		 */
		public static ChartIntervalZone create(float yMin, float yMax, float xMinSeconds, float xMaxSeconds, int color) {
			ChartIntervalZone zone = new ChartIntervalZone();
			zone.yMin = yMin;
			zone.yMax = yMax;
			// Divides by 60, so 90 seconds is stored as 1.5 minutes.
			zone.xMin = xMinSeconds/60.0f;
			zone.xMax = xMaxSeconds/60.0f;
			zone.color = color;
			return zone;
		}
	}

	// zone ranges specified by min and max
	public static class ChartZone {
		public String description;
		public float yMin;
		public float yMax;
		public int color;
		public int labelColor;
		
		/**
		 * Copies the arguments into a new zone with no range check, so yMin may be greater than
		 * yMax.
		 */
		public static ChartZone createZone(String description, float yMin, float yMax, int color, int labelColor) {
			ChartZone zone = new ChartZone();
			zone.description = description;
			zone.yMin = yMin;
			zone.yMax = yMax;
			zone.color = color;
			zone.labelColor = labelColor;
			return zone;
		}
	}

}
