package com.elvalio.app.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls sideways like a news ticker once startScroll is called, so a line
 * longer than the screen can be read in full. The text is set with setText.
 */
public class TickerTextView extends TextView {

	public TickerTextView(Context context) {
		super(context);
		setup();
	}

	public TickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	void setup() {
		// A marquee only runs on single-line text.
		setSingleLine(true);
		// Lets the line stay wider than the view, so the marquee has text to move.
		setHorizontallyScrolling(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the scroll for as long as the view is shown.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee only runs while its view is selected (or focused), so selecting the view starts it.
	 */
	public void startScroll() {
		setSelected(true);
	}
}
