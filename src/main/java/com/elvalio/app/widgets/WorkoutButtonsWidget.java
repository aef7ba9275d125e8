/*
 * Inflates a layout holding a start button, a cancel button, a preference image button and a
 * slider into this RelativeLayout, keeps a reference to each, and sizes the slider from the
 * screen's pixel dimensions. Callers reach the views through the getters, or attach click
 * listeners through the three setters, which hand them straight to the matching button.
 */
package com.elvalio.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elvalio.app.R;

public class WorkoutButtonsWidget extends RelativeLayout
{
	
	private LinearLayout initialLayout;
	private Button startButton;
	private Button cancelButton;
	private ImageButton prefButton;
	private SeekBar widget;
	
	/** The constructor. */
	public WorkoutButtonsWidget(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Passing this as the root attaches the inflated views to this widget, so this must run
		// before the findViewById lookups below.
		View.inflate(context,R.layout.workout_buttons_widget, this);
		
		initialLayout = (LinearLayout) findViewById(R.id.initial_layout);
		startButton = (Button) findViewById(R.id.start_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		prefButton = (ImageButton) findViewById(R.id.pref_button);
		widget = (SeekBar) findViewById(R.id.slide_to_pause);
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// The slider gets 55% of the screen width and a tenth of its height; for example, a
		// 1080x1920 screen gives 540 + 54 = 594 pixels wide and 192 tall.
		int widgetWidth = (int) (screenWidth/2 + (.05 * screenWidth));
		int widgetHeight = screenHeight/10;
		
		LayoutParams layoutP = new LayoutParams(widgetWidth,widgetHeight);
		widget.setLayoutParams(layoutP);
	
	}

	public LinearLayout getInitialLayout() 
	{
		return initialLayout;
	}

	public Button getStartButton() 
	{
		return startButton;
	}

	public Button getCancelButton() 
	{
		return cancelButton;
	}

	public ImageButton getPrefButton() 
	{
		return prefButton;
	}
	
	public SeekBar getWidget()
	{
		return widget;
	}
	
	public void setStartOnClickListener(OnClickListener listener)
	{
		this.startButton.setOnClickListener(listener);
	}
	
	public void setCancelOnClickListener(OnClickListener listener)
	{
		this.cancelButton.setOnClickListener(listener);
	}
	
	public void setPrefOnClickListener(OnClickListener listener)
	{
		this.prefButton.setOnClickListener(listener);
	}
}
