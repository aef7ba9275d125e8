package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.app.R;

import java.util.Locale;

/**
 * An up/down integer picker that wraps around at both ends of [minimum, maximum] and repeats every
 * REPEAT_DELAY ms while a button is held.
 */
public class NumberPicker extends LinearLayout 
{ 
	private Button increment; 
	private Button decrement; 
	private EditText valueText; 
	private TextView unitsText; 
	
	private boolean shouldPadWithZero;
	
	private final long REPEAT_DELAY = 50;

	private int minimum = 0;
	private int maximum = 99;
	private int value = 0;
	
	/** used to repeatedly increment or decrement the value while a button is held */
	private Handler repeatUpdateHandler = new Handler();
	
	/** true if the long click should auto increment the Timer's Value */
	private boolean autoIncrement = false;
	/** true if the long click should auto decrement the Timer's Value */
	private boolean autoDecrement = false;
	
	/** 
	 * AttributeSet is automatically passed in from the xml file.
	 * @param context
	 * @param attributeSet
	 */
	public NumberPicker(Context context, AttributeSet attributeSet) 
	{ 
		super(context, attributeSet); 
		this.inflate(context, R.layout.number_picker, this); 

		// define my stuff
		increment = (Button) findViewById(R.id.inc_button); 
		decrement = (Button) findViewById(R.id.dec_button); 
		unitsText = (TextView) findViewById(R.id.units_text); 
		valueText = (EditText) findViewById(R.id.value_text); 
		
		// initialize the valueEdit text.
		initValueEditText();
		
		//OnClickListeners for the increment and decrement button are called here
		initOnClickListeners();
	} 
	
	/** 
	 * Creates the NumberPicker from code.
	 * @param context
	 * @param shouldPadWithZero whether or not the Number Picker has lone digit numbers
	 */
	public NumberPicker(Context context, boolean shouldPadWithZero) 
	{ 
		super(context); 
		this.inflate(context, R.layout.number_picker, this); 
			
		// define my stuff
		increment = (Button) findViewById(R.id.inc_button); 
		decrement = (Button) findViewById(R.id.dec_button); 
		unitsText = (TextView) findViewById(R.id.units_text); 
		valueText = (EditText) findViewById(R.id.value_text); 
		
		this.shouldPadWithZero = shouldPadWithZero;
		
		// initialize the valueEdit text.
		initValueEditText();
		
		//OnClickListeners for the increment and decrement button are called here
		initOnClickListeners();
	} 
	
	/** Initialize the EditText */
	private void initValueEditText
	() 
	{
		value = 0;
		setValueTextWithValue(value);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	/** Set the properties of the up/down buttons */
	public void initOnClickListeners() 
	{
		//default increment the value when clicking on the increment button 
		increment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				increment();
			}
		});
		
		// Increment the value when long pressing the button.
		// The auto increment is stopped in the onTouch event
		increment.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				// Returning false lets the click still fire when the press is released, so a long
				// press ends with one extra increment.
				return false;
			}
		});
		
		//Listen for the release so we can stop autoIncrement or autoDecrement.
		increment.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// if we release and we're auto incrementing, stop it 
				if ((event.getAction() == MotionEvent.ACTION_UP) && (autoIncrement))
				{
					autoIncrement = false;
				}
				
				// Returning false leaves normal click and long-click handling in place. The only
				// thing done here is clearing the flag on release, which stops RepetetiveUpdater
				// from posting again.
				return false;
			}
		});
		

		//decrement the the timer
		decrement.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				decrement();
			}
		});
		
		// Decrement the value when long pressing the button.
		decrement.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});
		
		//stop on touch of the up pressed
		decrement.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// if up is touched then stop what's going on
				if ((event.getAction() == MotionEvent.ACTION_UP) && (autoDecrement))
				{
					autoDecrement = false;
				}
				
				return false;
			}
		});
	}

	public void increment()
	{
		// A value outside the range after setRange() changes neither branch, so it stays where it
		// is until it is set again.
		if (value < maximum)
		{
			value++;
		}
		else if (value == maximum)
		{
			value = minimum;
		}

		setValueTextWithValue(value);
	}
	
	public void decrement()
	{
		// At the minimum this wraps to the maximum, so 0 with the default range becomes 99.
		if (value > minimum)
		{
			value--;
		}
		else if (value == minimum)
		{
			value = maximum;
		}
		
		setValueTextWithValue(value);
	}

	/** This NumberPicker's value*/
	public int getValue()
	{
		try
		{
			setValue(Integer.parseInt(valueText.getText().toString()));
		}
		catch (NumberFormatException e)
		{
			// keep the last valid value when the box is empty or unparsable
		}
		return value;
	}

	/** Set the NumberPicker's value */
	public void setValue(int value)
	{
		// Values above the maximum are clamped. Negative values are ignored and leave the current
		// value unchanged, but values between 0 and a positive minimum are accepted.
		if (value > maximum)
			value = maximum;
		
		if (value >= 0)
		{
			this.value = value;
			setValueTextWithValue(value);
		}
	}
	
	/** Set the NumberPicker's Text with the value. 
	 * 	Uses the shouldPadWithZero to determine if it should use a leading zero. */
	public void setValueTextWithValue(int value)
	{
		// Only single digits are padded, so 7 shows as "07". A negative value such as -3 would
		// show as "0-3".
		if((shouldPadWithZero == true) && (value<10))
			valueText.setText(String.format(Locale.US, "0%d",value));	
		else
			valueText.setText(Integer.toString(value));	
	}
	
	/** Set the range of the NumberPicker */
	public void setRange(int minimum, int maximum)
	{
		// Neither order nor the current value is checked. Callers must keep minimum <= maximum and
		// call setValue again afterwards if they need to.
		this.minimum = minimum;
		this.maximum = maximum;
	}

	/** Set the maximum length of the text input  */
	public void setMaxInputLength(int maxLength)
	{
		InputFilter FilterArray[] = new InputFilter[1]; 
	    FilterArray[0] = new InputFilter.LengthFilter(maxLength); 

		valueText.setFilters(FilterArray); 
	}
	
	/** Set the unitsText ('mile', 'min', etc) */
	public void setUnitsText(String unitsText)
	{
		this.unitsText.setText(unitsText);
	}
	
	/**
	 * Each run posts the next one only while its flag is still set, so clearing autoIncrement or
	 * autoDecrement ends the chain.
	 */
	class RepetetiveUpdater implements Runnable
	{
		@Override
		public void run()
		{
		    if( autoIncrement )
		    {
		        increment();
		        repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
		    }
		    else if( autoDecrement )
		    {
		        decrement();
		        repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
		    }
		}
	}
	public boolean getShouldPadWithZero()
	{
		return shouldPadWithZero;
	} 
	
	public void setShouldPadWithZero(boolean shouldPadWithZero)
	{
		this.shouldPadWithZero = shouldPadWithZero;
	}
}
