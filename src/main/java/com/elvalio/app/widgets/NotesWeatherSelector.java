/*
 * Single-choice weather picker over seven toggle buttons in notes_weather_layout. It reports the
 * 1-based position of the checked button, or 0 for none. Each button's checked-change listener
 * unchecks the other six when that button turns on, and it logs the current rating on every
 * change.
 */
package com.elvalio.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;

public class NotesWeatherSelector extends LinearLayout {
	
	private static final String TAG = "NotesWeatherSelector";
	
	private ToggleButton[] buttonArray = new ToggleButton[7];
	
	public NotesWeatherSelector(Context context) {
		super(context);
		inflate(context, R.layout.notes_weather_layout, this);
		setup();
	}

	public NotesWeatherSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.notes_weather_layout, this);
		setup();
	}
	
	void setup() {
		
		buttonArray[0] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_one);
		buttonArray[1] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_two);
		buttonArray[2] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_three);
		buttonArray[3] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_four);
		buttonArray[4] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_five);
		buttonArray[5] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_six);
		buttonArray[6] = (ToggleButton)this.findViewById(R.id.notes_weather_selector_seven);
		
		for (int i = 0; i < buttonArray.length; i++) {
			buttonArray[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		            // Only a button turning on clears the others; turning the checked one off
		            // leaves nothing selected.
		            if (isChecked) {
		            	for (int i = 0; i < buttonArray.length; i++) {
							if ( ! buttonView.equals(buttonArray[i]) ) {
								buttonArray[i].setChecked(false);
							}
						}
		            }
					// Runs for every state change, including the nested unchecks above. A tap that
					// moves the choice from one button to another therefore logs twice, both times
					// with the new position.
					DebugLog.i(TAG, "getRating(): " + getRating());
		        }
			});
		}
	}
	
	public void setRating(int rating) {
		for (int i = 0; i < buttonArray.length; i++) {
			// setRating(4) checks the fourth button and its listener unchecks the rest; 0 or
			// anything above 7 changes nothing.
			if (i == rating - 1) {
				buttonArray[i].setChecked(true);
			}
		}
	}
	
	//position of the selected button (first is 1), 0 if none
	public int getRating() {
		int currentSelection = 0;
		for (int i = 0; i < buttonArray.length; i++) {
			// Scans all seven buttons and keeps the last checked position; the single-choice
			// listener leaves at most one checked.
			if (buttonArray[i].isChecked()) {
				currentSelection = i + 1;
			}
		}
		
		return currentSelection;
	}
}
