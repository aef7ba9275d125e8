/*
 * Five toggle buttons from notes_rating_layout fill like a row of stars, and the rating is how
 * many are checked from the left. Clicks, not checked-state changes, drive the fill. Programmatic
 * setChecked calls, including those in setRating(), therefore do not rearrange the other buttons.
 */
package com.elvalio.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.elvalio.app.R;

public class NotesRatingSelector extends LinearLayout {
	
	private ToggleButton[] buttonArray = new ToggleButton[5];
	
	public NotesRatingSelector(Context context) {
		super(context);
		inflate(context, R.layout.notes_rating_layout, this);
		setup();
	}

	public NotesRatingSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.notes_rating_layout, this);
		setup();
	}
	
	void setup() {
		
		buttonArray[0] = (ToggleButton)this.findViewById(R.id.notes_rating_selector_one);
		buttonArray[1] = (ToggleButton)this.findViewById(R.id.notes_rating_selector_two);
		buttonArray[2] = (ToggleButton)this.findViewById(R.id.notes_rating_selector_three);
		buttonArray[3] = (ToggleButton)this.findViewById(R.id.notes_rating_selector_four);
		buttonArray[4] = (ToggleButton)this.findViewById(R.id.notes_rating_selector_five);
		for (int i = 0; i < buttonArray.length; i++) {
			buttonArray[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		            boolean pie = true;
		            CompoundButton buttonClicked = (CompoundButton)v;
		            // The click has already flipped the toggle; re-checking it means a click on a
		            // checked button keeps it selected instead of clearing it.
		            buttonClicked.setChecked(true);
		            for (int i = 0; i < buttonArray.length; i++) {
						
		            	// check buttons up to the clicked one, uncheck all subsequent ones
		            	if (buttonClicked.equals(buttonArray[i])) {
		            		// pie stays true up to and including the clicked button and is false
		            		// after it. Example: clicking the third button checks buttons 1 to 3
		            		// and unchecks 4 and 5, so getRating() returns 3.
		            		buttonArray[i].setChecked(pie);
		            		pie = false;
		            	}
		            	else {
		            		buttonArray[i].setChecked(pie);
		            	}
					}
		        }
			});
		}
	}
	
	public void setRating(int rating) {
		for (int i = 0; i < buttonArray.length; i++) {
			// Checks the first rating buttons and stops at index rating, leaving later buttons as
			// they are; 0 checks none and 5 or more checks all.
			if (i != rating) {
				buttonArray[i].setChecked(true);
			}
			else {
				break;
			}
		}
	}
	
	//number of pieces selected (first is 1)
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
