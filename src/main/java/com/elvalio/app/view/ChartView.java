package com.elvalio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elvalio.app.R;
import com.elvalio.kit.chart.ChartSeries.ChartDataPoint;
import com.elvalio.kit.chart.ChartSeries.ChartIntervalZone;
import com.elvalio.kit.chart.ChartSeries.ChartSeriesInfo;
import com.elvalio.kit.chart.ChartSeries.ChartZone;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.util.DensityTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChartView extends View {

	private static final String TAG = "ChartView";
	
 	// Controls padding and sizing of various chart elements
	private int paddingTop = 20;
	private int paddingLeft = 20;
	private int paddingBottom = 20;
	private int paddingRight = 20;
	private int chartTop, chartLeft, chartWidth, chartHeight;
	private int gridTop, gridLeft, gridWidth, gridHeight;
	private int w, h;
	private Rect theBigRect;
	private Rect gridRect;
	private PointF gridPointOrigin;
	
	private static final int ZOOM_HORIZONTAL = 0;
	private static final int ZOOM_VERTICAL = 1;
	private static final int ZOOM_BOTH = 2;
	private static final int PINCH_BEGAN = 0; 
	private static final int PINCH_CHANGED = 1;
	private static final int PINCH_ENDED = 2;
	private static final int INVALID_POINTER_ID = -1;
	private int primaryPointerId = INVALID_POINTER_ID;
	private int secondaryPointerId = INVALID_POINTER_ID;
	private float scale;
	private PointF startPinchCenter;
	private float currentSpan;
	private float previousSpan;
	private int zoomDirection;
	private float startTouchX, startTouchY;
	private float startTouchXMin, startTouchXMax;
	private float startTouchYMin, startTouchYMax;
	private float xPivot;
	private long touchStartTime;
	private int touchEventCount;
	// Support for multi-series charts
	private Map<String,ArrayList<ChartDataPoint>> dataSets = new HashMap<String,ArrayList<ChartDataPoint>>();
	private Map<String,ChartSeriesInfo> seriesInfo = new HashMap<String,ChartSeriesInfo>();
	private ArrayList<ChartIntervalZone> intervalZones;
	
	// Drawing switches
	private boolean drawSmoothed;
	private int smoothingSpan;
	private boolean drawRawData;
	
	// Graphics...
	private Paint backgroundPaint;
	private Paint gridPaint;
	private Paint labelPaint;
	private Paint titlePaint;
	private Paint linePaint;
	private Paint zoneColorPaint;
	private Paint zoneTitlePaint;
	private Paint leadPaint;

	private String unitsLabel;
	private int unitsLabelSize;
	/**
	 * Field initializers run after the View constructor, so getContext() is already available
	 * here.
	 */
	private int xLabelOffset = DensityTool.adjustToDensity(getContext(), 12f);
	private int yLabelOffset = DensityTool.adjustToDensity(getContext(), 8f);

	private boolean optimizeDataDrawing = true;

	// Keeping track of axis ranges...
	private float xMin = 0;
	private float xMinDefault;
	private float xMax = 0;
	private float xMaxDefault;
	private float xMinLimit = 0;
	/**
	 * This is initialized from xMax while xMax is still 0. Drag and pinch clamp xMax to it, so
	 * setXMaxLimit must be called before the x axis can move right.
	 */
	private float xMaxLimit = xMax;
	private float xLabelUnitIncrement;
	private float xMinSpanLimit = 2.0f;
	
	// Rolling display...
	private boolean shouldAllowRollingDisplay;
	private boolean rollingDisplayMode;

	private boolean daylightMode = false;

	private boolean enableDragging = true;
	private boolean enablePinching = true;
	private boolean touchEnabled = true;
	private int xAxisLabelColor = Color.BLACK;
	private float gridLineWidth = 1.0f;
	private int screenBackgroundColor = Color.BLACK;
	private int gridBackgroundColor = Color.BLACK;
	private int gridColor = Color.GRAY;
	private int titleLabelSize;
	
	private boolean showHorGrid = true;
	private boolean showVerGrid = true;
	private boolean showGradientBackground = false;
 	private String titleLabel = null;

 	// Zooming...
 	private boolean tapToZoomEnabled = true;
 	private float zoomLevel = 1.0f;
 	private boolean enableXAxisZoom = true;
 	private boolean enableYAxisZoom = true;
 	private boolean tapToZoomAroundLastPoint = true;
 	private boolean showZoneLabels = true;

 	// Panning...
 	private boolean enableXAxisDrag = true;
 	private boolean enableYAxisDrag = true;

	private ViewPager parent;

	private GestureDetector gestureDetectorForDoubleTap;
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Create a gesture detector for double-tap events
		this.gestureDetectorForDoubleTap = new GestureDetector(context, new ChartView.handleDoubleTapGesture());

	}
	
	public void redrawChart() {
		this.invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.w = w;
		this.h = h;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		
		long start = System.currentTimeMillis();
		
		initLineChartView(c);

		drawChartBackground(c);
		
		drawGridAndLabels(c);

		drawZones(c);

		if (this.intervalZones != null) {
			drawIntervalZones(c);
		}
		
		drawTitle(c);
		
		drawChart(c);
		
		DebugLog.i(TAG, "TOTAL TIME TO DRAW CHART: " + (System.currentTimeMillis() - start) + " milliseconds");
	
	}

	void initLineChartView(Canvas c) {
		
		// Default details about our chart..
		theBigRect = new Rect(0, 0, w, h);
		
		chartLeft = theBigRect.left;
		chartTop = theBigRect.top;
		chartWidth = theBigRect.width();
		chartHeight = theBigRect.height();
		
		ChartSeriesInfo series = getPrimarySeries();
		// Adjust the grid padding to accommodate our labels...
		labelPaint = new Paint();
		int labelColor = (daylightMode ? Color.BLACK : Color.WHITE);
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(getFontSize());
		labelPaint.setTypeface(getTypeface());
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		labelPaint.setAntiAlias(true);

		if (series != null && !series.suppressXAxisLabels) {
			// The padding is recomputed every draw from the label paint. Suppressing labels leaves
			// the previous padding in place, or the initial 20.
			paddingBottom = getAxisLabelHeight();
		}
		
		if (series != null && !series.suppressYAxisLabels) {
			paddingLeft = getAxisLabelWidth(series);
		}
		
		// Get the Rect inside which we will draw the chart.
		this.gridLeft = this.chartLeft + paddingLeft;
		this.gridTop = this.chartTop + paddingTop;
		this.gridWidth = chartWidth - paddingLeft - paddingRight;
		this.gridHeight = chartHeight - paddingTop - paddingBottom;

		gridRect = new Rect(this.gridLeft, this.gridTop, gridLeft + gridWidth, gridTop + gridHeight);
		gridPointOrigin = new PointF(gridLeft, gridTop + gridHeight);

		
	}

	void drawChartBackground(Canvas c) {
		
		// Draw the chart background
		int bgColor = this.daylightMode ? Color.WHITE : Color.BLACK;
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(bgColor);
		c.drawRect(this.theBigRect, backgroundPaint);
		
		// Draw the grid background
		Rect theGridRect = gridRect;
		int theGridColor = this.gridBackgroundColor;

		// Fill the grid, then overlay the gradient if one is enabled
		backgroundPaint.setColor(theGridColor);
		c.drawRect(theGridRect, backgroundPaint);
		
		if (this.showGradientBackground) {
			drawGridGradientBackground(c, theGridRect);
		}
	}
	
	void drawGridGradientBackground(Canvas c, Rect rect) {

		Drawable drawable;
		if (this.daylightMode) {
			// The drawable's bounds are set to the grid rect, so it paints only over the grid
			// area.
			drawable = getResources().getDrawable(R.drawable.chart_gradient_day);
		} else {
			drawable = getResources().getDrawable(R.drawable.chart_gradient);
		}
		drawable.setBounds(rect);
		drawable.draw(c);
	}

	void drawTitle(Canvas c) {
		
		// Draw the title label
		titlePaint = new Paint();
		int titleColor = this.daylightMode ? ColorUtil.getDigifitDarkGray() : ColorUtil.getDigifitLightGray();
		titlePaint.setColor(titleColor);
		titlePaint.setAlpha(100);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTypeface(getTypeface());
		
		if (this.titleLabel != null) {
			titlePaint.setTextSize(this.titleLabelSize);
			// The title and units are placed 80 and 100 density-adjusted pixels below the grid
			// top, both centered horizontally.
			c.drawText(this.titleLabel, gridRect.centerX(), gridRect.top + DensityTool.adjustToDensity(getContext(), 80), titlePaint);
			if (this.unitsLabel != null) {
				int x = gridRect.centerX();
				int y = gridRect.top + DensityTool.adjustToDensity(getContext(), 100);
				titlePaint.setTextSize(this.unitsLabelSize);
				c.drawText(this.unitsLabel, x, y, titlePaint);
			}
		}
			
	}
	
	void clearIntervalZones() {
		this.intervalZones = new ArrayList<ChartIntervalZone>();
	}
	void drawIntervalZones(Canvas c) {
		// clipRect is never restored, so the grid clip stays in force for everything drawn after
		// it in onDraw, including the title and the lines.
		c.clipRect(gridRect);
		
		ChartSeriesInfo series = getPrimarySeries();
		float seriesSpan = series.getSpan();
		float xSpan = this.xMax - this.xMin;
		
		int num = this.intervalZones.size();
		for (int i = 0; i < num; i++) {
			
			ChartIntervalZone z = this.intervalZones.get(i);
			
			Rect zoneRect = new Rect();
			
			// Figure out the left and right edge x-pixel coordinates
			float xCoordMax = (z.xMax - this.xMin) / xSpan * gridWidth;
			xCoordMax = this.gridPointOrigin.x + xCoordMax;
						
			float xCoordMin = (z.xMin - this.xMin) / xSpan * gridWidth;
			xCoordMin = this.gridPointOrigin.x + xCoordMin;
			
			zoneRect.left = (int)xCoordMin;
			zoneRect.right = (int) xCoordMax;
			
			// Determine what y-pixel-coordinates the zone sits at on the grid...
			float scaleFactor = (z.yMax - series.yMin) / seriesSpan;
			float yCoordMax = Math.round(this.gridPointOrigin.y - gridHeight * scaleFactor);			
			scaleFactor = (z.yMin - series.yMin) / seriesSpan;
			float yCoordMin = Math.round(this.gridPointOrigin.y - gridHeight * scaleFactor);
			
			// Assign the y-pixel-coordinate to the zone Rect
			zoneRect.top = (int)(yCoordMax-1);
			zoneRect.bottom = (int) yCoordMin;
			
			// Draw the zone to the screen
			Paint zonePaint = new Paint();
			zonePaint.setColor(z.color);
			c.drawRect(zoneRect, zonePaint);		
		}
	}
	
	void addIntervalZone(float minY, float maxY, float minX, float maxX, int color) {
		ChartIntervalZone z = ChartIntervalZone.create(minY, maxY, minX, maxX, color);
		this.intervalZones.add(z);
	}
	
	void drawZones(Canvas c) {

		// Set up a clipping rectangle to ensure we don't draw outside the grid
		c.clipRect(this.gridRect);
		
		// When drawing a single chart, represent each zone as a band on the background of the grid.
		zoneColorPaint = new Paint();
		zoneColorPaint.setAntiAlias(true);

		zoneTitlePaint = new Paint();
		zoneTitlePaint.setTextSize(getFontSize());
		zoneTitlePaint.setAntiAlias(true);
		zoneTitlePaint.setTypeface(getTypeface());
		zoneTitlePaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);

		ChartSeriesInfo series = getPrimarySeries();
		if (series == null) {
			return;
		}
		int numZones = series.getNumZones();
		float span = series.getSpan();
		
		for(int i = 0; i < numZones; i++) {

			ChartZone chartZone = series.getZone(i);			
			// Zone band spans the entire width of the grid
			Rect zoneRect = new Rect();

			zoneRect.right = (int)(gridRect.right + this.gridLineWidth);
			zoneRect.left = gridRect.left;
			
			float scaleFactor = (chartZone.yMax - series.yMin) / span;
			float yCoordMax = Math.round(this.gridPointOrigin.y - gridHeight * scaleFactor);
			scaleFactor = (chartZone.yMin - series.yMin) / span;
			float yCoordMin = Math.round(this.gridPointOrigin.y - gridHeight * scaleFactor);
			zoneRect.top = yCoordMax < gridRect.top ? gridRect.top : Math.round(yCoordMax);
			zoneRect.bottom = (int)(yCoordMin > gridRect.bottom ? gridRect.bottom : yCoordMin);
			
			boolean draw = true;
			// Skip zones that lie entirely off the visible grid.
			if (yCoordMin < gridRect.top) 
				draw = false;
			if (yCoordMax > gridRect.bottom) 
				draw = false;
			
			if (draw) {
				zoneColorPaint.setColor(chartZone.color);
				
				// The shadow is set on the shared paint, so every zone after the first is drawn
				// with it.
				if (i > 0) {
					zoneColorPaint.setShadowLayer(5.0f, 0.0f, 5.0f, Color.DKGRAY);				
				}
				c.drawRect(zoneRect, zoneColorPaint);
				
				if (this.showZoneLabels && chartZone.description != null) {
					zoneTitlePaint.setColor(chartZone.labelColor);
					c.drawText(chartZone.description, zoneRect.left + DensityTool.adjustToDensity(getContext(), 15), zoneRect.exactCenterY(), zoneTitlePaint);
				}
				
			} 

			
		}
	}
	
	void drawGridAndLabels(Canvas c) {
		
		// Draw the grid
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(this.gridLineWidth);
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.LTGRAY);
		c.drawRect(gridRect, gridPaint);

		ChartSeriesInfo series = getPrimarySeries();
		if (series == null) {
			return;
		}
		
		
		if (showHorGrid) {
			
			float ySpan = series.getSpan();
			int yNumLabels =  Math.round(ySpan / series.labelUnitIncrement);
			float yScale = gridHeight / ySpan;

			// Starting with the minimum value on the y-axis, plot the grid
			// Label value = value of the next round label above current yMinimum
			// Label value = (#-of-label-units-above-yMinimum * label-unit-span)
			int yLabelStartIndex = (int) (series.yMin / series.labelUnitIncrement);
			// Draw horizontal lines
			for (int i = 0; i <= yNumLabels + 1; i++) {
				// The start index truncates toward zero, so the first candidate value can lie
				// below yMin. With yMin 12.5 and increment 5 it is 10. The loop runs two steps
				// past the label count, and the bounds check drops lines outside the grid.
				int yOffset = (int) ((((yLabelStartIndex + i) * series.labelUnitIncrement) - series.yMin) * yScale);
				float y = Math.round(this.gridPointOrigin.y - yOffset);
				if ((y >= this.gridPointOrigin.y - gridHeight) && (y <= this.gridPointOrigin.y)) {
					c.drawLine(this.gridPointOrigin.x, y, this.gridPointOrigin.x + gridWidth, y, gridPaint);
				}
			}			
			
		}

		// Draw the vertical axis Labels.
		drawYAxisLabels(c, series);

		if (showVerGrid) {

			float xSpan = this.xMax - this.xMin;
			int xNumLabels =  Math.round(xSpan / this.xLabelUnitIncrement);
			float xScale = gridWidth / xSpan;
			
			int xLabelStartIndex = (int) (this.xMin / this.xLabelUnitIncrement);
			// Draw vertical lines
			for (int i = 0; i <= xNumLabels + 1; i++) {
				// Determine the relative position of each label to the other labels
				int xOffset = (int) ((((xLabelStartIndex + i) * this.xLabelUnitIncrement) - this.xMin) * xScale);
				float x = Math.round(this.gridPointOrigin.x + xOffset);	
				if ((x >= this.gridPointOrigin.x) && (x <= this.gridPointOrigin.x + gridWidth)) {
					c.drawLine(x, this.gridPointOrigin.y, x, this.gridPointOrigin.y - gridHeight, gridPaint);				
				}
			}
			
		}
		labelPaint.setTextAlign(Paint.Align.CENTER);

		// Draw the horizontal axis Labels.
		drawXAxisLabels(c, series);

	}

	void drawXAxisLabels(Canvas c, ChartSeriesInfo series) {

		float xLabelHeight = getAxisLabelHeight();

		if (!series.suppressXAxisLabels) {
			
			float xSpan = this.xMax - this.xMin;					
			int numLabels = Math.round(xSpan / this.xLabelUnitIncrement);
			float xScale = gridWidth / xSpan;
			
			int xLabelStartIndex = (int) (this.xMin / this.xLabelUnitIncrement);
			
			for (int i = 0; i <= numLabels + 1; i++) {
				
				float xLabelValue = (xLabelStartIndex + i) * this.xLabelUnitIncrement;
				int xOffset = (int) ((((xLabelStartIndex + i) * this.xLabelUnitIncrement) - xMin) * xScale);
				float x = Math.round(this.gridPointOrigin.x + xOffset);	
				
				boolean draw = true;
				if (xLabelValue < this.xMin) draw = false;
				if (xLabelValue > this.xMax) draw = false;
				if ((x > this.gridPointOrigin.x + gridWidth) || (x < this.gridPointOrigin.x))
					draw = false;
				// Labels within 10 px of the left edge are skipped, which keeps them clear of the
				// y-axis labels.
				if (x < (this.gridPointOrigin.x + 10))
					draw = false;
				
				if (draw) {

					float y = this.gridPointOrigin.y + xLabelHeight;
					String labelStr = getXAxisLabel(xLabelValue);
					// Color.WHITE is treated as "not set": it is replaced by the theme color, and
					// the field is overwritten. An explicitly set white therefore does not
					// survive, and after the first daylight switch the stored color is no longer
					// white, so later theme changes are ignored.
					if (this.xAxisLabelColor != Color.WHITE) {
						labelPaint.setColor(this.xAxisLabelColor);
					} else {
						// if no user-set graph color, then use default and allow for day/night mode
						this.xAxisLabelColor = this.daylightMode ? Color.BLACK : Color.WHITE;
						labelPaint.setColor(this.xAxisLabelColor);
					}
					if (labelStr != null) {
						c.drawText(labelStr, x, y, labelPaint);
					}				
				
				}

			}

		}
	}
	
	void drawYAxisLabels(Canvas c, ChartSeriesInfo series) {
		
		if (!series.suppressYAxisLabels) {
			
			float ySpan = series.getSpan();
			int numYLabels =  Math.round(ySpan / series.labelUnitIncrement);
			float yScale = gridHeight / ySpan;
			
			int yLabelStartIndex = (int) (series.yMin / series.labelUnitIncrement);
			for (int i = 0; i <= numYLabels + 1; i++) {
				
				float yLabelValue = (yLabelStartIndex + i) * series.labelUnitIncrement;
				int yOffset = (int) ((((yLabelStartIndex + i) * series.labelUnitIncrement) - series.yMin) * yScale);
				float y = Math.round(this.gridPointOrigin.y - yOffset + yLabelOffset); 
				getAxisLabelWidth(series);
				int labelHeight = getAxisLabelHeight();
				if (y > this.gridPointOrigin.y + gridHeight) {
					y -= labelHeight / 2;
				}
				
				boolean draw = true;
				if (yLabelValue < series.yMin) draw = false;
				if (yLabelValue > series.yMax) draw = false;
				// Labels closer than half a label height to the top of the grid are suppressed so
				// they are not clipped.
				if (yOffset > (gridHeight - labelHeight / 2))
					draw = false;			
				
				if (draw) {

					float x = this.gridPointOrigin.x - yLabelOffset;
					String labelStr = getYAxisLabel(yLabelValue, series);
					if (series.labelColor != Color.WHITE) {
						labelPaint.setColor(series.labelColor); 
					} else {
						// if no user-set graph color, then use default and allow for day/night mode
						int defaultColor = (this.daylightMode ? Color.BLACK : Color.WHITE);
						labelPaint.setColor(defaultColor);
					}
					if (labelStr != null) {
						c.drawText(labelStr, x, y, labelPaint);						
					}	
					
				}
				
			}
		}
		
	}
		
	String getXAxisLabel(float fLabel) {
		
		String s = null;
		
		// No custom label formatting; apply simple formatting here
		if (s == null) {
			
			// X values are minutes. With increments under one minute, whole minutes print as "2"
			// and fractions as seconds, so 2.5 prints ":30".
			int minutes = (int) (fLabel);
			int seconds = (int) ((fLabel - minutes) * 60.0f);
			if (xLabelUnitIncrement < 1) {
				if (fLabel == minutes) {
					s = String.format("%01d", minutes);
				} else {
					s = String.format(":%02d", seconds);
				}			
			} else {
				s = "" + (int)fLabel;
			}
			
		}
		
		return s; 
	}

	String getYAxisLabel(float fLabel, ChartSeriesInfo series) {

		String s = null;
		
		// No custom label formatting; apply simple formatting here
		if (s == null) {
			if (series.labelUnitIncrement < 1) {
				// Pace series labels are shown as minutes:seconds
				if (series.setId.equals("paceData")) {
					int minutes = (int) (fLabel);
					int seconds = (int) ((fLabel - minutes) * 60.0f);					
					s = String.format("%01d:%02d", minutes, seconds);
				} else {
					s = String.format("%1.1f", fLabel);
				}
			} else {
				s = "" + (int)fLabel;
			}
		}
		
			return s; 
		}

	int getAxisLabelWidth(ChartSeriesInfo series) {
		
		int labelWidth = 0;
		
		float fLabel;

		// Measures every label the y-axis could show and keeps the widest, so the left padding
		// fits the longest one.
		int fLabelStartIndex = (int) (series.yMin / series.labelUnitIncrement);
		
		float fSpan = series.getSpan();
		int numLabels = Math.round(fSpan / series.labelUnitIncrement);
		for (int i = 0; i <= numLabels + 1; i++) {
			fLabel = fLabelStartIndex + i;
			fLabel = fLabel * series.labelUnitIncrement;		
			String nextYLabel = getYAxisLabel(fLabel, series);
			labelWidth = (int)Math.max(labelWidth, labelPaint.measureText(nextYLabel));
		}
		labelWidth += yLabelOffset;
		
		return labelWidth;
	}
	
	int getAxisLabelHeight() {
		
		// A four-digit sample is used to measure the label text height plus its offset.
		String s = "9999";
		Rect r = new Rect();
		
		labelPaint.getTextBounds(s, 0, s.length(), r);
		
		int labelHeight = r.height();
		labelHeight += xLabelOffset;
		
		return labelHeight;
		
	}

	void drawChart(Canvas c) {

		long start = System.currentTimeMillis();

		// Loop through all of our DataSets and plot each dataset as a separate series.
		// Plotting styles: 0 = line, 1 = vertical bars, 2 = fixed band.
		for (Map.Entry<String, ArrayList<ChartDataPoint>> entry : this.dataSets.entrySet()) {
			String setId = entry.getKey();
			ChartSeriesInfo series =  this.getSeriesInfo(setId);
			ArrayList<ChartDataPoint> dataAry = this.dataSets.get(setId);
			// dataSets is a HashMap, so the order in which series paint over one another is not
			// fixed. Styles 1 and 2 currently draw nothing.
			if (series.plottingStyle == 1)
				drawChartSeriesAsVerticalBars(c, series, dataAry);
			else if (series.plottingStyle == 0)
				drawChartSeriesAsLine(c, series, dataAry);
			else if (series.plottingStyle == 2)
				drawChartSeriesAsFixedBand(c, series, dataAry);
		}
		
		DebugLog.i(TAG, "drawChart() # of ms : " + (System.currentTimeMillis() - start));
		
	}

	void drawChartSeriesAsFixedBand(Canvas c, ChartSeriesInfo series, ArrayList<ChartDataPoint> dataAry) {
		
	}

	void drawChartSeriesAsVerticalBars(Canvas c, ChartSeriesInfo series, ArrayList<ChartDataPoint> dataAry) {
		
	}
	
	void drawChartSeriesAsLine(Canvas c, ChartSeriesInfo series, ArrayList<ChartDataPoint> dataAry) {
		DebugLog.i(TAG, "drawChartSeriesAsLine()");
		
		// Set up a clipping rectangle to ensure we don't draw outside the grid
		c.clipRect(this.gridRect);
		
		// Saved values of the previous point on the chart
		PointF prevPt = new PointF();
		prevPt.x = gridPointOrigin.x;
		prevPt.y = gridPointOrigin.y;
		
		int dataPointsSize = dataAry.size();
		
		if (dataPointsSize > 0) {
			
			ChartDataPoint[] smoothedPoints = new ChartDataPoint[dataPointsSize];
			ChartDataPoint[] unsmoothedPoints = new ChartDataPoint[dataPointsSize];

			ChartDataPoint dataPt;
			
			float ySpan = series.getSpan();
			float xSpan = this.xMax - this.xMin;
			
			// Thins dense data to about one sample per pixel column. For example, 1000 points on a
			// 400 px wide grid gives floor(2.5) = 2, so every second point is visited.
			int increment = getLinePlottingIncrement(dataAry.size());
			
			float widthPlottable = getWidthOfPlottableArea();
			
			boolean adjustedLast = false;
			
			// The smoothing span is never negative.
			smoothingSpan = Math.max(smoothingSpan,  0);
			
			boolean shouldDrawSmoothed = (drawSmoothed && (dataPointsSize > 2) && (smoothingSpan > 1));			
			// When smoothing, a fixed 2 px spacing is used instead of the series' own minimum.
			int minPixelsBetweenPoints = (shouldDrawSmoothed ? 2 : series.getMinimumPixelsBetweenPoints());
			
			// The series may be confined to a vertical band of the grid. With yMinGridPercent 0
			// and yMaxGridPercent 50, the line only uses the lower half: yGridHeight = gridHeight
			// * 0.5 and the origin stays at the grid bottom.
			float yGridSpan = (series.yMaxGridPercent - series.yMinGridPercent) / 100.0f;
			float yGridHeight = gridHeight * yGridSpan;
			float yGridOrigin = this.gridPointOrigin.y - (gridHeight * series.yMinGridPercent / 100.0f);
			
			if (shouldDrawSmoothed) {
				
				// Moving average over smoothingSpan points
				float yDataSum = 0.0f;

				for (int i = 0; i < Math.min(smoothingSpan, dataPointsSize); i++) {
					dataPt = dataAry.get(i);
					yDataSum += dataPt.yAxis;
				}
				
				for (int i = 0; i < Math.min(smoothingSpan, dataPointsSize); i++) {
					dataPt = dataAry.get(i);
					dataPt.yAxisSmooth = yDataSum / Math.min(smoothingSpan, dataPointsSize);
				}
				
				// Sliding-window moving average. The first smoothingSpan points all get the
				// average of the opening window; each later point gets the mean of the last
				// smoothingSpan raw values. With span 3 and values 3, 6, 9, 12, the first three
				// smooth to 6 and the fourth to (6+9+12)/3 = 9. The result is written into the
				// shared ChartDataPoint objects, so it stays on the data after drawing.
				for (int i = Math.min(smoothingSpan, dataPointsSize); i < dataPointsSize; i++) {
					ChartDataPoint addPt = dataAry.get(i);
					ChartDataPoint subtractPt = dataAry.get(i - smoothingSpan);
					yDataSum = addPt.yAxis + yDataSum - subtractPt.yAxis;
					addPt.yAxisSmooth = yDataSum / Math.min(smoothingSpan, dataPointsSize);
				}
			
			}
			
			float x;
			float y;
			
			int index = 0;
			// Loop through the line data array to plot the datapoints
			for (int i = 0; i < dataPointsSize; i += increment) {

				dataPt = dataAry.get(i);
				
				// Convert data point from yAxis values to actual pixel locations.
				y = ((dataPt.yAxis - series.yMin) / ySpan) * yGridHeight;
				y = yGridOrigin - y;
				x = ((dataPt.xAxis - this.xMin) / xSpan) * widthPlottable;
				x = this.gridPointOrigin.x + x;

				if (i == 0) {
					prevPt.x = x;
					prevPt.y = y;
				}
				
				boolean plotThisPoint = true;
				// Compute the gap between this point and the previous one.
				// If this new point plots within minPixelsBetweenPoints of the previous point, we'll throw the new point away.
				if (i > 0 && (x - prevPt.x < minPixelsBetweenPoints)) {
					plotThisPoint = false;
				}
				
				if (plotThisPoint) {
					unsmoothedPoints[index] = ChartDataPoint.createWithX(x, y, dataPt.color);
					index++;
					prevPt.x = x;
					prevPt.y = y;
					
					// Skipping points with a large increment could miss the last point.
					// Near the end, step back and continue with an increment of 1.
					if ((i + increment >= dataPointsSize) && (increment > 1) && !adjustedLast) {
						i = dataPointsSize - increment;
						increment = 1;
						adjustedLast  = true;
					}
					
				}
				
			}

			if (shouldDrawSmoothed) {
				index = 0;
				// Let's loop through the line data again, pulling up those smoothed 
				// values calculated earlier.
				for (int i = 0; i < dataPointsSize; i += increment) {
		
					dataPt = dataAry.get(i);
		
					// Convert data point from yAxis values to actual pixel locations
					y = ((dataPt.yAxisSmooth - series.yMin) / ySpan) * yGridHeight;
					y = yGridOrigin - y;
					x = ((dataPt.xAxis - this.xMin) / xSpan) * widthPlottable;
					x = this.gridPointOrigin.x + x;
		
					// The first few smoothed points are not plotted; they only seed prevPt.
					if (i < 3) {
						prevPt.x = x;
						prevPt.y = y;
					}
					
					boolean keepPoint = i > 3;
					// Compute the gap between this point and the previous one.
					// If this new point plots within minPixelsBetweenPoints of the previous point, we'll throw the new point away.
					if (keepPoint && i > 0 && (x - prevPt.x < minPixelsBetweenPoints)) {
						keepPoint = false;
					}
					
					if (keepPoint) {
						smoothedPoints[index] = ChartDataPoint.createWithX(x, y, dataPt.color);
						index++;
						
						prevPt.x = x;
						prevPt.y = y;

						// Skipping points with a large increment could miss the last point.
						// Near the end, step back and continue with an increment of 1.
						if ((i + increment >= dataPointsSize) && (increment > 1) && !adjustedLast) {
							i = dataPointsSize - increment;
							increment = 1;
							adjustedLast  = true;
						}
						
					}
					
				}
				
			}

			// remove any empty elements in the point arrays
			smoothedPoints = removeNullElements(smoothedPoints);
			unsmoothedPoints = removeNullElements(unsmoothedPoints);
			
			// The backdrop is used to display the "raw data" behind the line when smoothing is used.
			ChartDataPoint[] backdropPoints = (shouldDrawSmoothed ? unsmoothedPoints : null);
			
			// Points whose drop shadow is drawn under the main line
			ChartDataPoint[] shadowPoints = (shouldDrawSmoothed ? smoothedPoints : unsmoothedPoints);
			
			// Points that make up the main line
			ChartDataPoint[] colorizedPoints = (shouldDrawSmoothed ? smoothedPoints : unsmoothedPoints);
			
			// Draw the raw data backdrop line
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(this.gridLineWidth);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.LTGRAY);
	
			if (drawRawData && backdropPoints != null) {
				if (backdropPoints.length > 0) {
					for (int i = 1; i < backdropPoints.length; i++) {
						// backdropPoints is the same array as unsmoothedPoints here, so either
						// index pairs the same points.
						drawLineSegment(c, backdropPoints[i - 1], unsmoothedPoints[i]);
					}
				}
			}
			
			// Draw the drop shadow for the points representing the line
			linePaint = new Paint();
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(2.0f);
			linePaint.setShadowLayer(5.0f, 2.0f, 9.0f, Color.BLACK);
			
			if (shadowPoints != null) {
				if (shadowPoints.length > 0) {
					for (int i = 1; i < shadowPoints.length; i++) {
						drawLineSegment(c, shadowPoints[i - 1], shadowPoints[i]);
					}
				}				
			}
			
			// Draw the line segments representing each datapoint..
			linePaint = new Paint();
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			linePaint.setAntiAlias(true);
			linePaint.setColor(series.lineColor);	
			linePaint.setStrokeWidth(series.lineWidth);

			// Set up the paint used to draw the lead marker
			leadPaint = new Paint();
			leadPaint.setColor(series.lineColor);
			leadPaint.setStyle(Paint.Style.STROKE);
			leadPaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.BLACK);
			leadPaint.setStrokeWidth(DensityTool.adjustToDensity(getContext(), 4f));
			leadPaint.setAntiAlias(true);

			// Draw the main line and mark its last point with the lead circle.
			if (colorizedPoints != null) {
				if (colorizedPoints.length > 0) {
					// The lead circle is drawn only on the last segment, so a line with a single
					// point gets neither a segment nor a lead.
					for (int i = 1; i < colorizedPoints.length; i++) {
						drawLineSegment(c, colorizedPoints[i - 1], colorizedPoints[i]);
						if (i == colorizedPoints.length - 1) {
							drawLead(c, series, colorizedPoints[i]);
						}
					}

				}				
			}
			
		}
		
	}
	public static ChartDataPoint[] removeNullElements(ChartDataPoint[] allElements)
	{
		int n = 0;
		int i;
		// Returns a compact array keeping the order of the non-null entries. An all-null input
		// gives an empty array.
		for (i = 0; i < allElements.length; i++) {
			if (allElements[i] != null)
				n++;
		}
		ChartDataPoint[] nonNullArray = new ChartDataPoint[n];
		int j = 0;
		for (i = 0; i < allElements.length; i++) {
			if (allElements[i]!= null)
				nonNullArray[j++] = allElements[i];
		}
		return nonNullArray;
	}
	
	void drawLineSegment(Canvas c, ChartDataPoint fromPoint, ChartDataPoint toPoint) {
		c.drawLine(fromPoint.xAxis, fromPoint.yAxis, toPoint.xAxis, toPoint.yAxis, linePaint);
	}
	
	void drawLead(Canvas c, ChartSeriesInfo series, ChartDataPoint point) {
		c.drawCircle(point.xAxis, point.yAxis, DensityTool.adjustToDensity(getContext(), 12f), leadPaint);
	}
	
	int getLinePlottingIncrement(int dataPoints) {
		
		int increment = 1;
		
		int widthPlottable = (int) getWidthOfPlottableArea();
		
		// If the grid is narrower than 1 px, dataPoints > 0 holds and the division yields an
		// infinite or huge increment. A positive gridWidth is required.
		if (this.optimizeDataDrawing && dataPoints > widthPlottable) {
			float result = ((float) dataPoints) / ((float) widthPlottable);
			increment = (int) Math.floor(result);
		}
		
		return increment;
	}
	
	float getWidthOfPlottableArea() {
		return gridWidth;
	}
		
	int getFontSize() {
		return getResources().getDimensionPixelSize(R.dimen.chart_label_font_size);
	}
	Typeface getTypeface() {
		
		return Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		
	}

	/* 
	 * Methods that allow one to populate the data model and interact with the plotted chart...
	 */
	public void addDataPoint(ChartDataPoint  dataPt, String setId) {
		
		// Each set's list is created on its first point. Points are kept in insertion order, and
		// the line code assumes x increases in that order.
		ArrayList<ChartDataPoint> ary = this.dataSets.get(setId);
		if (ary == null) {
			ary = new ArrayList<ChartDataPoint>();
			dataSets.put(setId, ary);
		}
		
		ary.add(dataPt);
		
	}

	public void clearDataPoints() {
		if (!this.dataSets.isEmpty()) this.dataSets.clear();
	}
	
	public ChartSeriesInfo getSeriesInfo(String setId) {

		// An unknown id silently creates a series with default settings and registers it. From
		// then on it counts in getSeriesCount and the primary/secondary lookup.
		ChartSeriesInfo series = seriesInfo.get(setId);
		if (series == null) {
			series = new ChartSeriesInfo();
			series.setId = setId;
			seriesInfo.put(setId, series);
		}

		return series;
	}
	/* 
	 * Methods to provide access to our series object...
	 */
	public ChartSeriesInfo getPrimarySeries() {
		
		ChartSeriesInfo series = null;

		for (Map.Entry<String, ChartSeriesInfo> entry : this.seriesInfo.entrySet()) {
			series  = entry.getValue();
			if (series.isPrimary) break;
			series = null;
		}
		
		return series;
	}

	/**
	 * Returns the first non-primary series in HashMap order, or null. With several secondary
	 * series, which one is returned is not fixed.
	 */
	public ChartSeriesInfo getSecondSeries() {
		
		ChartSeriesInfo series = null;

		for (Map.Entry<String, ChartSeriesInfo> entry : this.seriesInfo.entrySet()) {
			series  = entry.getValue();
			if (!series.isPrimary) break;
			series = null;
		}
		
		return series;
		
	}
	
	public int getSeriesCount() {
		return this.seriesInfo.size();
	}

	public void adjustXAxisToZoomAndSpan() {

		ChartSeriesInfo series =  getPrimarySeries();
		if (rollingDisplayMode) {
			ArrayList<ChartDataPoint> dataAry = this.dataSets.get(series.setId);
			if (dataAry != null) {
				
				float xSpanDefault = this.xMaxDefault - this.xMinDefault;
				int dataPoints = dataAry.size();
				// Throws IndexOutOfBoundsException when the primary series' list exists but is
				// empty.
				ChartDataPoint dataPt = dataAry.get(dataPoints - 1);
				float xAxisSeriesMax = dataPt.xAxis;
				
				float xSpanNew = xSpanDefault;
				// Maps zoom to a fixed x span: level 2 gives 10 minutes, 4 gives 4 and 7 or more
				// gives 2. Level 1 keeps the default span.
				if (this.zoomLevel >= 7.0f) 
					xSpanNew = 2.0f;
				else if (this.zoomLevel >= 3.0f)
					xSpanNew = 4.0f;
				else if (this.zoomLevel >= 2.0f)
					xSpanNew = 10.0f;
					
				
				// Centers the newest point in the window. Near the start, the window is pinned so
				// it begins at 0.
				this.xMin = Math.max(0.0f, xAxisSeriesMax - (xSpanNew / 2.0f));
				this.xMax = this.xMin + xSpanNew;
				
			} else {

				return;
				
			}
	
		} else {
			
			this.xMin = this.xMinDefault;
			this.xMax = this.xMaxDefault;
			
		}
			
		this.xLabelUnitIncrement = getLabelIncrement(this.xMax - this.xMin, true, this.gridWidth);

	}
	
	public void adjustYAxisToZoomAndSpan() {
		
		ChartSeriesInfo nextSeries = getPrimarySeries();
		
		// First, determine the min and max values for y-axis label display
		float ySpanDefault = nextSeries.yMaxDefault - nextSeries.yMinDefault;
	
		// The cast means any level below 2 counts as unzoomed and restores both axes' defaults.
		if ((int)this.zoomLevel == 1) {
			
			nextSeries.yMin = nextSeries.yMinDefault;
			nextSeries.yMax = nextSeries.yMaxDefault;
			this.xMin = xMinDefault;
			this.xMax = xMaxDefault;
			
		} else {
			
			float ySpanNew = (ySpanDefault / this.zoomLevel);

			ArrayList<ChartDataPoint> dataAry = this.dataSets.get(nextSeries.setId);
			if (dataAry != null) {
							
				int dataPoints = dataAry.size();
				
				if (this.tapToZoomAroundLastPoint && dataPoints > 0) {
					ChartDataPoint dataPt = dataAry.get(dataPoints - 1);
					// A smoothed value is used only if smoothing applies and the value has been
					// computed as positive.
					boolean shouldDrawSmoothed = (this.drawSmoothed && (dataPoints > 2) && (this.smoothingSpan > 1) && (dataPt.yAxisSmooth > 0));
					nextSeries.yPivot = shouldDrawSmoothed ? dataPt.yAxisSmooth : dataPt.yAxis;
				} else {
					nextSeries.yPivot = (nextSeries.yMin + nextSeries.yMax) / 2.0f;
				}
							
				// Clamping at the limits shrinks the span instead of shifting the window. A pivot
				// near yMinLimit yields a span narrower than ySpanNew.
				nextSeries.yMin = Math.max(nextSeries.yMinLimit, nextSeries.yPivot - ySpanNew / 2.0f);
				nextSeries.yMax = Math.min(nextSeries.yMaxLimit, nextSeries.yPivot + ySpanNew / 2.0f);
							
			} else {
				return;
			}
			
		}

		// now, get new label increment value
		nextSeries.labelUnitIncrement = getLabelIncrement(nextSeries.getSpan(), nextSeries.isLabelUnitTimeBased, this.gridHeight);
	
	}

	void handlePinchGesture(int gestureState, MotionEvent event, float scale) {
		if (!enablePinching) {
			return;
		}
		if (!(enableYAxisZoom || enableXAxisZoom)) {
			return;
		}
		
		if (gestureState == ChartView.PINCH_BEGAN)  {
			
			float startPinchPositionX1 = event.getX(0);
			float startPinchPositionY1 = event.getY(0);
			float startPinchPositionX2 = event.getX(1);
			float startPinchPositionY2 = event.getY(1);
			float dX = Math.abs(startPinchPositionX2 - startPinchPositionX1);
			float dY = Math.abs(startPinchPositionY2 - startPinchPositionY1);
			
			startPinchCenter = new PointF();
			startPinchCenter.x = (startPinchPositionX1 + startPinchPositionX2) / 2.0f;
			startPinchCenter.y = (startPinchPositionY1 + startPinchPositionY2) / 2.0f;
			
			// Determine the initial zoom direction
			if (this.enableYAxisZoom  && this.enableXAxisZoom) { 
				// An axis is chosen when one finger offset is more than twice the other. dX 100
				// and dY 30 zoom only horizontally; dX 100 and dY 60 zoom both axes.
				if (dX > (2 * dY)) {
					this.zoomDirection = ZOOM_HORIZONTAL;
				} else if (dY > (2 * dX)) {
					this.zoomDirection = ZOOM_VERTICAL;
				} else {
					this.zoomDirection = ZOOM_BOTH;
				}
			} else if (this.enableXAxisZoom) { 
				this.zoomDirection = ZOOM_HORIZONTAL;
			} else if (this.enableYAxisZoom) { 
				this.zoomDirection = ZOOM_VERTICAL;
			}
			
			// Compute the x and y pivots around which to zoom
			float xFraction = Math.abs((startPinchCenter.x - gridPointOrigin.x) / gridWidth);
			float xSpan = xMax - xMin;
			xPivot = xMin + xFraction * xSpan;
			
			ChartSeriesInfo series = getPrimarySeries();
			
			float yFraction = Math.abs((startPinchCenter.y - gridPointOrigin.y) / gridHeight);
			float ySpan = series.getSpan();
			series.yPivot = series.yMin + yFraction * ySpan;
	
		} else if (gestureState == ChartView.PINCH_CHANGED)  {

			boolean zoomX = (this.zoomDirection == ZOOM_HORIZONTAL || this.zoomDirection == ZOOM_BOTH);
			boolean zoomY = (this.zoomDirection == ZOOM_VERTICAL || this.zoomDirection == ZOOM_BOTH);
			
			// Adjust the zoom using the pinch scale.
			
			if (zoomX) {
				
				float xSpanStart = this.startTouchXMax - this.startTouchXMin;
				// The scale is floored at 0.1, so a single pinch can widen the span at most
				// tenfold. Spans are measured from the values saved at ACTION_DOWN.
				float xSpanNew = xSpanStart / Math.max(0.1f, scale);
				
				// Check to make sure we didn't zoom beyond our limits
				xSpanNew = Math.max(xSpanNew, this.xMinSpanLimit);
				
				// Each side is clamped on its own, so near a limit the span becomes narrower than
				// xSpanNew.
				this.xMin = Math.max(this.xMinLimit, xPivot - xSpanNew / 2.0f);
				this.xMax = Math.min(this.xMaxLimit, xPivot + xSpanNew / 2.0f);
				
				this.xLabelUnitIncrement = getLabelIncrement(this.xMax - this.xMin, true, this.gridWidth);
				
			}
			
			if (zoomY) {
				
				ChartSeriesInfo series = getPrimarySeries();
	
				float ySpanStart = this.startTouchYMax - this.startTouchYMin;
				float ySpanNew = ySpanStart / Math.max(0.1f, scale);
				
				// Check to make sure we didn't zoom beyond our limits
				float yMinSpanLimit = 0.05f * (series.yMaxLimit - series.yMinLimit);
				ySpanNew = Math.max(ySpanNew, yMinSpanLimit);
				series.yMin = Math.max(series.yMinLimit, series.yPivot - ySpanNew / 2.0f);
				series.yMax = Math.min(series.yMaxLimit, series.yPivot + ySpanNew / 2.0f);
				
				series.labelUnitIncrement = getLabelIncrement(series.yMax - series.yMin, false, this.gridHeight);
				
			}
			
			redrawChart();
			
		}
	
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (!touchEnabled) {
			return false;
		}
		
		final int action = event.getAction();
 
		switch (action & MotionEvent.ACTION_MASK) {

			// First pressed gesture
		case MotionEvent.ACTION_DOWN: {
			
			final int pointerIndex = event.getActionIndex();
			primaryPointerId = event.getPointerId(pointerIndex);
			// Remember where we started
			startTouchX = event.getX();
			startTouchY = event.getY();
			startTouchXMin = xMin;
			startTouchXMax = xMax;
			ChartSeriesInfo series = getPrimarySeries();
			startTouchYMin = series.yMin;
			startTouchYMax = series.yMax;
			touchStartTime = event.getEventTime();
			touchEventCount = 0;
			break;
		}

			// Multiple gestures, one pointer is down. Let's assume these are to adjust the zoom level.
		case MotionEvent.ACTION_POINTER_DOWN: {
			
			// what is the pointer index?
			final int pointerIndex = event.getActionIndex();
			final int pointerId = event.getPointerId(pointerIndex);
			
			// Only a pointer other than the one from ACTION_DOWN starts a pinch.
			if (pointerId != primaryPointerId) {
				// Tell the parent pager not to intercept this touch,
				// otherwise it would swallow it and attempt to scroll.
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(true);
				secondaryPointerId = pointerId;
				previousSpan = spacing(event);
				// Assume this is going to be a zoom in and out action
				
				if (previousSpan > 10) {
					// Pinching starts only when the fingers are more than 10 px apart, which
					// avoids dividing by a near-zero span later.
					handlePinchGesture(ChartView.PINCH_BEGAN, event, -1.0f);
				}
			}
			break;
		}			
			
		case MotionEvent.ACTION_POINTER_UP:
			// This passes the last computed scale; handlePinchGesture has no branch for
			// PINCH_ENDED, so it changes nothing.
			handlePinchGesture(ChartView.PINCH_ENDED, event, scale);
			break;

			// Touched a single point and is scrolling (or panning on the chart)
		case MotionEvent.ACTION_MOVE: {

			float x = event.getX();
			float y = event.getY();
			
			// A touch held longer than 150 ms is treated as panning or pinching,
			// so the parent view is told not to scroll the page.
			long duration = event.getEventTime() - touchStartTime;

			// Moves within the first 150 ms return false before the double-tap detector sees them,
			// so a quick swipe stays with the pager.
			if (duration > 150) {

						// Tell the parent pager not to intercept this touch,
						// otherwise it would swallow it and attempt to scroll.
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
						}
		
					touchEventCount++;
					
					// Multi touch - do pinch zoom stuff
					if (secondaryPointerId != INVALID_POINTER_ID) {
			
						currentSpan = spacing(event);
						// Assume this is going to be a zoom in and out action
						
						if (currentSpan > 10) {
							// The scale is relative to the finger spacing when the second pointer
							// went down, not to the previous move.
							scale = currentSpan/previousSpan;
							
							handlePinchGesture(ChartView.PINCH_CHANGED, event, scale);
							
						}
						
					} else {
			
						// SingleTouch
						if (this.enableDragging) {

							if (this.enableXAxisDrag) { 
								float deltaX = x - startTouchX;
								float spanX = xMax - xMin;
								float xMoved = (deltaX * spanX / gridWidth);
	
								// Dragging right (deltaX > 0) moves the window toward smaller x.
								// Only the leading edge is clamped, and the other edge follows, so
								// the span never changes. For example, a 100 px drag on a 400 px
								// grid spanning 20 minutes moves it by 5 minutes.
								if (xMoved < 0.0f) {
									xMax = Math.min(xMaxLimit, startTouchXMax - xMoved);
									xMin = xMax - spanX;
								} else {
									xMin = Math.max(xMinLimit, startTouchXMin - xMoved);
									xMax = xMin + spanX;
								}
							}
							
							if (this.enableYAxisDrag) { 
								float deltaY = y - startTouchY;
								ChartSeriesInfo series = getPrimarySeries();
								float spanY = series.yMax - series.yMin;
								float yMoved = (deltaY * spanY / gridHeight);
				
								// Screen y grows downward, so dragging down shows higher values.
								if (yMoved > 0.0f) {
									series.yMax = Math.min(series.yMaxLimit, startTouchYMax + yMoved);
									series.yMin = series.yMax - spanY;
								} else {
									series.yMin = Math.max(series.yMinLimit, startTouchYMin + yMoved);
									series.yMax = series.yMin + spanY;
								}
							}
						}

					}

					redrawChart();
				
			} else {
				
				// A short touch is not handled as a pan
				return false;
			}
			
			break;
			
		}
			// The gesture is over: reset the pointer ids
		case MotionEvent.ACTION_UP:
			
			// Clearing the ids ends pinch mode, so the next move with one finger pans again.
			primaryPointerId = INVALID_POINTER_ID; 
			secondaryPointerId = INVALID_POINTER_ID;

			if (parent != null) {
				// Let the parent pager intercept touches again
				parent.requestDisallowInterceptTouchEvent(false);
			}
			
			break;
			
		case  MotionEvent.ACTION_CANCEL:

			primaryPointerId = INVALID_POINTER_ID; 
			secondaryPointerId = INVALID_POINTER_ID;	
			
			if (parent != null) {
				// Let the parent pager intercept touches again
				parent.requestDisallowInterceptTouchEvent(false);
			}
			
			break;
			
		default:
			break;
		
		}

		// Detect if this is a double tap and act accordingly
		this.gestureDetectorForDoubleTap.onTouchEvent(event);
		 
		return true;
	}
	
	
	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		
		float x;
		float y;
		
		// With fewer than two pointers the spacing is 0, which the more-than-10 px checks reject.
		if (event.getPointerCount() < 2) {
			x = 0.0f;
			y = 0.0f;
		} else {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		
		return (float)Math.sqrt(x * x + y * y);
	}

	// Use this routine to determine what the axis unit increment should be,
	// based on the span being displayed.
	static public float getLabelIncrement(float span, boolean isTimeUnit, int pixels) {

		// For yAxis labels of type float, we'll want most of the labels to be multiples of 1, 0.5 and 0.2
		float increment = 0.16666667f;

		if (isTimeUnit) {

			// Time spans are in minutes; small spans get labels every few seconds
			if (Math.abs(span) < 0.2) {
				increment = 0.016666668f;		
			} else if (Math.abs(span) < 0.6) {
				increment = 0.083333336f;
			} else if ( (Math.abs(span) < 1.0f) || (Math.abs(span) < 1.2) ) {
				increment = 0.16666667f;		
			} else if (Math.abs(span) < 2.1) {
				increment = 0.25f;
			} else if (Math.abs(span) < 3.1) {
				increment = 0.5f;
			} else if (Math.abs(span) < 6.1) {
				increment = 1.0f;
			} else if (Math.abs(span) < 16.1) {
				increment = 2.0f;
			} else if (Math.abs(span) < 45.1) {
				increment = 5.0f;
			} else if (Math.abs(span) < 60.1) {
				increment = 10.0f;
			} else if (Math.abs(span) < 90.1) {
				increment = 15.0f;
			} else if (Math.abs(span) < 120.1) {
				increment = 30.0f;
			} else if (Math.abs(span) < 400.1) {
				increment = 60.0f;
			} else if (Math.abs(span) < 1200.0f) {
				increment = 120.0f;
			} else {
				// Above about 1200 minutes the increment is a tenth of the span, truncated to an
				// int. For example, 2000 gives 200.
				increment = (int)span / 10;
			}
		
		} else {
			if (Math.abs(span) < 1.0f) {
				increment = 0.1f;
			} else if (Math.abs(span) < 1.2) {
				increment = 0.2f;
			} else if (Math.abs(span) < 2.0f) {
				increment = 0.5f;
			} else if (Math.abs(span) < 3.0f) {
				increment = 0.5f;
			} else if (Math.abs(span) < 6.0f) {
				increment = 1.0f;
			} else if (Math.abs(span) < 12.0f) {
				increment = 2.0f;
			} else if (Math.abs(span) < 30.0f) {
				increment = 5.0f;
			} else if (Math.abs(span) < 60.0f) {
				increment = 10.0f;
			} else if (Math.abs(span) < 160.0f) {
				increment = 20.0f;
			} else if (Math.abs(span) < 300.0f) {
				increment = 50.0f;
			} else if (Math.abs(span) < 600.0f) {
				increment = 100.0f;
			} else if (Math.abs(span) < 1600.0f) {
				increment = 200.0f;
			} else if (Math.abs(span) < 3000.0f) {
				increment = 500.0f;
			} else if (Math.abs(span) < 6000.0f) {
				increment = 1000.0f;
			} else if (Math.abs(span) < 16000.0f) {
				increment = 2000.0f;
			} else if (Math.abs(span) < 30000.0f) {
				increment = 5000.0f;
			} else if (Math.abs(span) < 60000.0f) {
				increment = 10000.0f;
			} else {
				// Above about 60000 the increment is a tenth of the span, truncated to an int. For
				// example, 100000 gives 10000.
				increment = (int)span / 10;
			}
			
		}

		return increment;
		
	}
	
	// Handles double taps by zooming the chart in steps, resetting after the largest zoom.
	private class handleDoubleTapGesture extends GestureDetector.SimpleOnGestureListener {

		
		public boolean onDoubleTap(MotionEvent e) {

			float x = e.getX();
			float y = e.getY();

			DebugLog.i(TAG, "Double Tap: Tapped at: (" + x + "," + y + ")");
			
			PointF centerLocation = new PointF(x, y);
			
			if (tapToZoomEnabled) {
				
				// Double the zoom level. Reset after the 4th zoom level.
				rollingDisplayMode = shouldAllowRollingDisplay;
				zoomLevel = zoomLevel * 2.0f;
				// The zoom cycles 1, 2, 4, then 8 resets to 1 and turns off rolling mode.
				if (zoomLevel > 7.0f) {
					zoomLevel = 1.0f;
					rollingDisplayMode = false;
				}
				
				// This is measured from the view's top as gridHeight - y, not from the grid
				// origin.
				float yFraction = Math.abs( (gridHeight - centerLocation.y) / gridHeight);
				
				if (tapToZoomAroundLastPoint) {
					
					adjustYAxisToZoomAndSpan();
									
				} else {

					ChartSeriesInfo series =  getPrimarySeries();
					
					// First, determine the min and max values for y-axis label display
					float ySpanDefault = series.yMaxDefault - series.yMinDefault;
					float ySpanCurrent = Math.max(0.1f, series.yMax - series.yMin);
					if ((int)zoomLevel == 1) {
						
						series.yMin = series.yMinDefault;
						series.yMax = series.yMaxDefault;
						xMin = xMinDefault;
						xMax = xMaxDefault;
						
					} else {
						
						float ySpanNew = (ySpanDefault / zoomLevel);
						// The new window is centered on the value under the tap, taken from the
						// current range. The current span is floored at 0.1 so a collapsed range
						// still gives a pivot.
						series.yPivot = series.yMin + yFraction *ySpanCurrent;
						series.yMin = Math.max(series.yMinLimit, series.yPivot - ySpanNew / 2.0f);
						series.yMax = Math.min(series.yMaxLimit, series.yPivot + ySpanNew / 2.0f);

					}

					// now, get new label increment value
					series.labelUnitIncrement = getLabelIncrement(series.yMax - series.yMin, false, gridHeight);
					
				}

				if (!shouldAllowRollingDisplay) {

					if ((zoomLevel > 1.0f) && enableXAxisZoom) {

						float xSpanDefault = xMaxDefault - xMinDefault;
						float xFraction = Math.abs( (centerLocation.x - gridPointOrigin.x) / gridWidth);
						float xSpanNew = xSpanDefault / zoomLevel;
						float xSpanCurrent = Math.max(0.1f, xMax - xMin);
						xPivot = xMin + xFraction * xSpanCurrent;
						// X is not clamped to xMinLimit or xMaxLimit here, unlike drag and pinch.
						xMin = xPivot - xSpanNew / 2.0f;
						xMax = xPivot + xSpanNew / 2.0f;
	
					} else {
	
						xMax = xMaxDefault;
						xMin = xMinDefault;
	
					}

				} else {

					if (rollingDisplayMode) {

						adjustXAxisToZoomAndSpan();

					} else {

						xMax = xMaxDefault;
						xMin = xMinDefault;
	
					}
					
				}
			
				// Recomputed after every branch, because all of them may change the x range.
				xLabelUnitIncrement = getLabelIncrement(xMax - xMin, true, gridWidth);
				
				redrawChart();
				
			} 

			return true;

	    }
		
	}
	
	public void setTouchEnabled(boolean enableTouch){
		this.touchEnabled = enableTouch;
	}

	public void setEnableXAxisDrag(boolean enableXAxisDrag) {
		this.enableXAxisDrag = enableXAxisDrag;
	}

	public boolean isEnableXAxisDrag() {
		return enableXAxisDrag;
	}

	public void setEnableYAxisDrag(boolean enableYAxisDrag) {
		this.enableYAxisDrag = enableYAxisDrag;
	}

	public boolean isEnableYAxisDrag() {
		return enableYAxisDrag;
	}

	public void setXMinLimit(float xMinLimit) {
		this.xMinLimit = xMinLimit;
	}


	public void setXMaxLimit(float xMaxLimit) {
		this.xMaxLimit = xMaxLimit;
	}

	public void setXMinDefault(float xMinDefault) {
		this.xMinDefault = xMinDefault;
	}
	

	public void setXMaxDefault(float xMaxDefault) {
		this.xMaxDefault = xMaxDefault;
	}


	/**
	 * Also resets the default that double-tap and zoom-out return to. setXMinDefault changes only
	 * the default.
	 */
	public void setXAxisMin(float min) {
		this.xMin = min;
		this.xMinDefault = xMin;
	}

	public float getXAxisMin() {
		return this.xMin;
	}

	public void setXAxisMax(float max) {
		this.xMax = max;
		this.xMaxDefault = xMax;
	}

	public float getXAxisMax() {
		return this.xMax;
	}
	
	public boolean isShowZoneLabels() {
		return showZoneLabels;
	}

	public void setXAxisLabelColor(int theColor) {
		this.xAxisLabelColor = theColor;
	}

	public void setScreenBackgroundColor(int theColor) {
		this.screenBackgroundColor = theColor;
	}

	public void setGridBackgroundColor(int theColor) {
		this.gridBackgroundColor = theColor;
	}

	public void setGridColor(int theColor) {
		this.gridColor = theColor;
	}

	public Rect getGridRect() {
		return this.gridRect;
	}

	public void setXAxisLabelIncrement(float f) {
		this.xLabelUnitIncrement = f;
	}
	
	public void setGridLineWidth(float width) {
		this.gridLineWidth = width;
	}

	public void showGrid(boolean b) {
		this.showHorGrid = b;
		this.showVerGrid = b;
	}

	public void showHorGrid(boolean b) {
		this.showHorGrid = b;
	}

	public void showVerGrid(boolean b) {
		this.showVerGrid = b;
	}
	
	public void setTitleLabel(String s) {
		this.titleLabel = s;
	}
	
	public void setTitleLabelSize(int titleLabelSize) {
		this.titleLabelSize = titleLabelSize;
	}

	public void setUnitsLabel(String s) {
		this.unitsLabel = s;
	}
	
	public void setUnitsLabelSize(int unitsLabelSize) {
		this.unitsLabelSize = unitsLabelSize;
	}

	public void showGradientBackground(boolean b) {
		this.showGradientBackground =  b;
	}

	public void setDaylightMode(boolean b) {
		// Redraws only when the mode actually changes.
		if (this.daylightMode != b) {
			this.daylightMode = b;
			this.redrawChart();
		}
	}

	public void showZoneLabels(boolean b) {
		this.showZoneLabels = b;
	}

	public void enableTapToZoom(boolean b) {
		this.tapToZoomEnabled = b;
	}
	
	public void setDrawSmoothed(boolean flag) {
		drawSmoothed = flag;
	}
	
	public void setSmoothingSpan(int span) {
		smoothingSpan = span;		
	}
	
	public void setDrawRawData(boolean flag) {
		drawRawData = flag;
	}

	public void setShouldAllowRollingDisplay(boolean shouldAllowRollingDisplay) {
		this.shouldAllowRollingDisplay = shouldAllowRollingDisplay;
	}

	public void setRollingDisplayMode(boolean rollingDisplayMode) {
		this.rollingDisplayMode  = rollingDisplayMode;
	}

	public void setTapToZoomAroundLastPoint(boolean tapToZoomAroundLastPoint) {
		this.tapToZoomAroundLastPoint = tapToZoomAroundLastPoint;
	}

	public void setShowZoneLabels(boolean showZoneLabels) {
		this.showZoneLabels = showZoneLabels;
	}

	public void setViewParent(ViewPager parent) {
		this.parent = parent;
	}

	public void enablePinching(boolean flag) {
		this.enablePinching = flag;
	}
	
	public void enableDragging(boolean flag) {
		this.enableDragging = flag;
	}
	
}
