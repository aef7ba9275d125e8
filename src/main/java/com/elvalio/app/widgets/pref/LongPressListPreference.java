/*
 * A list preference that, when set as a view's long-click listener, returns true from onLongClick
 * and so consumes the long press on that view.
 */
package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class LongPressListPreference extends ListPreference implements View.OnLongClickListener {

	public LongPressListPreference(Context context) {
		super(context);
	}

	public LongPressListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public boolean onLongClick(View v) {
            return true;
    }

}
