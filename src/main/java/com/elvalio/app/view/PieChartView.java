/*
 * Draws a pie chart from a list of wedges, each holding a start angle, a sweep and a colour.
 * Callers fill the list with addDataPoint or empty it with clearDataPoints, then call redrawChart
 * to invalidate the view. Each onDraw rebuilds the bounding rectangle from the size saved in
 * onSizeChanged, fills every wedge and then strokes a white border around every wedge.
 */
package com.elvalio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elvalio.kit.development.DebugLog;

import java.util.ArrayList;

public class PieChartView extends View
{
    // constants

    private static final String TAG = "PieChartView";
    /**
     * Canvas.drawArc measures degrees clockwise from the positive x-axis, so a wedge starting here
     * with a sweep of 90 covers the top-right quarter.
     */
    public static final float COMMON_START_ANGLE = 270.0f;  //  270 degrees is the top of the screen

    // grid
    public static final int GRID_MARGIN = 15;


    // instance variables

    private int w;              // width
    private int h;              // height

    // chart attributes
    boolean showCircularGrid;
    boolean showRadialGrid;
    boolean showPieLabels;
    int screenBackgroundColor;
    boolean showGradientBackground;

    float gridLineWidth;
    int gridLineColor;
    boolean showPieBorderLine;
    float pieLineWidth;
    boolean daylightMode;

    int gridBackgroundColor;
    boolean realTimeMode;

    boolean suppressDrawRect;

    // drawing objects
    private Paint piePaint;

    PointF gridPointOrigin;
    RectF gridRect;

    ArrayList<PieWedge> ary = new ArrayList<PieWedge>();

    // constructors
    public PieChartView (Context context, AttributeSet attrs) {
        super(context, attrs);

        screenBackgroundColor = Color.BLACK;
        gridLineWidth = 1.0f;
        gridLineColor = Color.GRAY;
        showGradientBackground = false;
    }

    public void redrawChart() {
        DebugLog.i(TAG, "redrawing chart");
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Saved for initPieChartView, which reads them on every draw; both stay 0 until the first
        // layout pass.
        this.w = w;
        this.h = h;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        long start = System.currentTimeMillis();

        // Must run before drawPieChart, because gridRect is only assigned in initPieChartView.
        initPieChartView(canvas);

        drawPieChart(canvas);

        long elapsedTime = System.currentTimeMillis() - start;
        DebugLog.i(TAG, "TOTAL TIME TO DRAW PIE CHART: " + elapsedTime + " milliseconds");
    }

    void initPieChartView(Canvas canvas)
    {
        gridRect = new RectF();

        gridRect.left = GRID_MARGIN;
        gridRect.top = GRID_MARGIN;
        // The right edge is w minus two margins, so for w = 400 the rectangle spans x = 15 to 370.
        gridRect.right = w - (gridRect.left + GRID_MARGIN);

        int x_axis_label_height = 0;      //  TODO: get this value somehow??
        int x_axis_title_height = 0;      //  TODO: get this value somehow??


        int margin_between_label_and_title = 0;

        // The gap is added only when both heights are positive; both are 0 here, so for h = 600
        // the bottom is 600 - 30 = 570.
        if (x_axis_label_height > 0 && x_axis_title_height > 0)
        {
            margin_between_label_and_title = 5;
        }

        gridRect.bottom = h - (x_axis_label_height + margin_between_label_and_title + x_axis_title_height + (GRID_MARGIN * 2));

    }

    /**
     * drawArc fits each arc to the oval inscribed in gridRect, so a rectangle that is not square
     * gives an elliptical pie.
     */
    void drawPieChart(Canvas canvas) {

        if (ary == null) {
            return;
        }

        // draw pie wedges
        piePaint = new Paint();
        piePaint.setAntiAlias(true);

        //Setting Style.FILL, means that the entire space inside the pie will be filled with color
        piePaint.setStyle(Paint.Style.FILL);


        for (int i = 0; i < ary.size(); i++)
        {
            PieWedge nextWedge = ary.get(i);

            piePaint.setColor(nextWedge.color);

            // Passing true for useCenter closes each arc through the centre into a filled wedge.
            canvas.drawArc(gridRect, nextWedge.startAngle, nextWedge.sweep, true, piePaint);
        }


        // stroke around pie wedges
        float pieBorderLineWidth = 2.0f;
        // Borders are stroked only after every fill is done, so no neighbouring wedge's fill
        // covers them.
        piePaint.setStyle(Paint.Style.STROKE);
        piePaint.setStrokeWidth(pieBorderLineWidth);

        for (int i = 0; i < ary.size(); i++)
        {
            PieWedge nextWedge = ary.get(i);

            piePaint.setColor(Color.WHITE);

            canvas.drawArc(gridRect, nextWedge.startAngle, nextWedge.sweep, true, piePaint);
        }


    }

    /**
     * Only appends the wedge; nothing is redrawn until redrawChart invalidates the view.
     */
    public void addDataPoint(PieWedge dataPt)
    {
        if (ary == null)
            ary = new ArrayList<PieWedge>();

        ary.add(dataPt);
    }

    public void clearDataPoints()
    {
        if (ary != null) {
            ary.clear();
        }
    }

    /**
     * Plain holder filled by create. Its fields are package-private, so drawPieChart reads them
     * directly.
     */
    public static class PieWedge {
        float startAngle;
        float sweep;
        int color;

        public static PieWedge create(float startAngle, float sweep, int color) {
            PieWedge item = new PieWedge();
            item.startAngle = startAngle;
            item.sweep = sweep;
            item.color = color;
            return item;
        }
    }
}
