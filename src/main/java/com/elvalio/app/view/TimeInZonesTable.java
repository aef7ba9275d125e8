/*
 * Table of time spent per zone. setup builds it once: a header row, then one row for each label in
 * TEXT. Each row shows the label, the formatted duration and the rounded percentage taken from the
 * ZoneData stored under that label, and row i is coloured with TEXT_COLOR[i]. Once rows exist,
 * later calls return without changes.
 */
package com.elvalio.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.ColorUtil;

import java.util.Map;

public class TimeInZonesTable extends TableLayout {
    private static final String TAG = "TimeInZonesTable";

    private static final int COLS = 3;
    private static final int ROWS = 8;

    /**
     * Indexed by row: row 0 is the white header, and rows 1 to 7 take the zone fill colours for 5
     * down to -1, matching TEXT[i - 1].
     */
    public static final int[] TEXT_COLOR = {
            0xffffffff,
            ColorUtil.getChartZoneFillColor(5),
            ColorUtil.getChartZoneFillColor(4),
            ColorUtil.getChartZoneFillColor(3),
            ColorUtil.getChartZoneFillColor(2),
            ColorUtil.getChartZoneFillColor(1),
            ColorUtil.getChartZoneFillColor(0),
            ColorUtil.getChartZoneFillColor(-1)
    };

    /**
     * The labels double as map keys; table row i uses TEXT[i - 1].
     */
    public static final String[] TEXT = {
            "Above",
            "Zone 5",
            "Zone 4",
            "Zone 3",
            "Zone 2",
            "Zone 1",
            "Below"
    };

    private final int DIP;
    private final int PADDING;
    private static final int TEXT_SIZE = 20;
    private static final Typeface TEXT_STYLE = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

    public TimeInZonesTable(Context context) {
        super(context);

        // The cast truncates density, so 2.625 gives 2, and PADDING becomes (int)(4.5) = 4.
        DIP = (int) getResources().getDisplayMetrics().density;
        PADDING = (int) (DIP * 2 + 0.5f);
    }

    public TimeInZonesTable(Context context, AttributeSet attrs) {
        super(context, attrs);

        DIP = (int) getResources().getDisplayMetrics().density;
        PADDING = (int) (DIP * 2 + 0.5f);
    }

    public void setup(Map<String, ZoneData> timeZoneDictionary) {
        DebugLog.i(TAG, "setup()");

        // Rows are built only on the first call, so later maps with new values are not shown.
        if (getChildCount() > 0) {
            // already initialized
            return;
        }

        TextView [][] tableColumns = new TextView[ROWS][COLS];
        TableRow [] tableRows = new TableRow[ROWS];

        for (int i=0; i<ROWS; i++) {
            tableRows[i] = new TableRow(getContext());
            tableRows[i].setPadding(0, 0, 0, PADDING);

            for (int j=0; j<COLS; j++) {
                tableColumns[i][j] = new TextView(getContext());
                tableColumns[i][j].setGravity(Gravity.CENTER);
                tableColumns[i][j].setPadding(0, 0, PADDING, 0);
                tableColumns[i][j].setTypeface(TEXT_STYLE);
                // setTextSize(float) is in sp, so 20 scales with the user's font setting.
                tableColumns[i][j].setTextSize(TEXT_SIZE);
                tableColumns[i][j].setTextColor(TEXT_COLOR[i]);

                if (j==COLS-1) {
                    tableColumns[i][j].setGravity(Gravity.CENTER);
                }

                if(i==0) {
                    if(j==0) {
                        tableColumns[i][j].setText("Zone");
                    } else if(j==1) {
                        tableColumns[i][j].setText("Time");
                    } else if(j==2) {
                        tableColumns[i][j].setText("%");
                    }
                } else {
                    // The map needs an entry for every label; its value fills columns 1 and 2.
                    ZoneData zd = timeZoneDictionary.get(TEXT[i-1]);

                    if (j==0) {
                        tableColumns[i][j].setText(TEXT[i-1]);
                    } else if (j==1) {
                        tableColumns[i][j].setText(zd.durationFormatted);
                    } else if (j==2) {
                        // "%1.0f" rounds to a whole number, so 33.6 shows as "34%".
                        tableColumns[i][j].setText(String.format("%1.0f",zd.durationPercent) + "%");
                    }
                }
                tableRows[i].addView(tableColumns[i][j]);
            }
            addView(tableRows[i]);
        }

    }

    /**
     * Holder for one zone's values; setup reads only durationFormatted and durationPercent.
     */
    public static class ZoneData {
        public String rangeDesc;
        public long duration;
        public String durationFormatted;
        public float durationPercent;
        public float minBPM;
        public float maxBPM;
    }
}
