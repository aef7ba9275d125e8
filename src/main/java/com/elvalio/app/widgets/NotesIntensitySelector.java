/*
 * Five toggle buttons from notes_intensity_layout act as a single-choice intensity picker. Its
 * value is the 1-based position of the checked button. setup() gives each button a listener that
 * unchecks the others whenever one becomes checked, so at most one stays checked. Unchecking the
 * checked one leaves none, which reads as 0.
 */
package com.elvalio.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.elvalio.app.R;

public class NotesIntensitySelector extends LinearLayout {
	
	private ToggleButton[] buttonArray = new ToggleButton[5];
	
	public NotesIntensitySelector(Context context) {
		super(context);
		inflate(context, R.layout.notes_intensity_layout, this);
		setup();
	}

	public NotesIntensitySelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.notes_intensity_layout, this);
		setup();
	}
	
	void setup() {
		
		buttonArray[0] = (ToggleButton)this.findViewById(R.id.notes_intensity_selector_one);
		buttonArray[1] = (ToggleButton)this.findViewById(R.id.notes_intensity_selector_two);
		buttonArray[2] = (ToggleButton)this.findViewById(R.id.notes_intensity_selector_three);
		buttonArray[3] = (ToggleButton)this.findViewById(R.id.notes_intensity_selector_four);
		buttonArray[4] = (ToggleButton)this.findViewById(R.id.notes_intensity_selector_five);
		for (int i = 0; i < buttonArray.length; i++) {
			buttonArray[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The setChecked(false) calls fire this listener again with isChecked
						// false, which does nothing, so there is no recursion.
						for (int i = 0; i < buttonArray.length; i++) {
							if ( ! buttonView.equals(buttonArray[i]) ) {
								buttonArray[i].setChecked(false);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Checks the button at rating - 1, and its listener then clears the others. A rating outside 1
	 * to 5, such as 0, changes nothing.
	 */
	public void setRating(int rating) {
		for (int i = 0; i < buttonArray.length; i++) {
			if (i == rating - 1) {
				buttonArray[i].setChecked(true);
			}
		}
	}
	
	//position of the selected button (first is 1), 0 if none
	public int getRating() {
		int currentSelection = 0;
		for (int i = 0; i < buttonArray.length; i++) {
			if (buttonArray[i].isChecked()) {
				currentSelection = i + 1;
			}
		}
		
		return currentSelection;
	}
}
