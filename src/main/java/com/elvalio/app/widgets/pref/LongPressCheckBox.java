/*
 * A check box preference that can serve as a view's long-click listener. onLongClick always
 * returns true, which consumes the long press, so that view does no further long-click handling.
 */
package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class LongPressCheckBox extends CheckBoxPreference implements View.OnLongClickListener {

	public LongPressCheckBox(Context context) {
		super(context);
	}

	public LongPressCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LongPressCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public boolean onLongClick(View v) {
            return true;
    }

}
