package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits the profile birth date. The picker keeps the year within MINIMUM_AGE to MAXIMUM_AGE years
 * before the current year, and the date is written only when OK is pressed.
 */
public class DatePickerPreference extends DialogPreference implements DatePicker.OnDateChangedListener
{

	private static final String TAG = "DatePickerPreference";
	
	public static final int MINIMUM_AGE = 4;
	public static final int MAXIMUM_AGE = 98;
	
	private DatePicker datePicker;
	private Profile profile;
	private String utcBirthDate;
	
	// constructor
	public DatePickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		//set the layout for the dialogue
		this.setDialogLayoutResource(R.layout.profile_datepicker_dialog);
		
		profile = Profile.getInstance(context);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		datePicker = (DatePicker) view.findViewById(R.id.pref_date_picker);
		
		// Blocking descendant focus stops the soft keyboard from opening for the picker's text
		// fields, so the date can only be changed with the spinners.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		initValuesForBirthday();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			//set the utcBirthDate in the Profile.
			DebugLog.i(TAG, "Setting Birthday to Profile.");
			profile.setBirthDate(utcBirthDate);
		}
	}

	private void initValuesForBirthday()
	{
		//set the date in the date picker if set already
		if (profile.getBirthDate() != null)
		{
			utcBirthDate = profile.getBirthDate();
			Date birthday = DateUtil.dateFromDateTimeString(utcBirthDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(birthday);

			int birthdayMonth = calendar.get(Calendar.MONTH);
			int birthdayDay = calendar.get(Calendar.DAY_OF_MONTH);
			int birthdayYear = calendar.get(Calendar.YEAR);
			
			try
			{
				// Calendar months are 0-based, which matches what DatePicker.init expects. An
				// out-of-range date throws, and the picker then falls back to 1 January 1975.
				datePicker.init(birthdayYear, birthdayMonth, birthdayDay, this);
			}
			catch(IllegalArgumentException e)
			{
				DebugLog.e(TAG, "IllegalArgumentException: " + e);
				
				Toast.makeText(this.getContext(), "Error: Resetting Date", Toast.LENGTH_SHORT).show();
				//Fall back to the default date
				datePicker.init(1975, 0, 1, this);
			}
		}
		else
		{
			//Initialize the date picker to a useful default date.
			datePicker.init(1975, 0, 1, this);
		}
		
	}

	
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		//Calculate the age and check to make sure it's in range.
		Calendar todayCalendar = Calendar.getInstance();
		int maxYear = todayCalendar.get(Calendar.YEAR) - MINIMUM_AGE;
		int minYear = todayCalendar.get(Calendar.YEAR) - MAXIMUM_AGE;
		
		// A year outside the range is clamped with updateDate, which fires this listener again
		// with the clamped year. That second call is what stores the value, so utcBirthDate never
		// holds an out-of-range year. In 2024 the allowed years are 1926 to 2020.
		if(year > maxYear)
			datePicker.updateDate(maxYear, monthOfYear, dayOfMonth);
		else if(year < minYear)
			datePicker.updateDate(minYear, monthOfYear, dayOfMonth);
			
		//Set the utcBirthDate if we're in range.
		else
		{
			//set the utcBirthDate so that we can add it to the Profile in case we click OK.
			Calendar utcCalendar = Calendar.getInstance();
			// Only the date fields are set, so the time of day stays at the current time. The
			// calendar uses the default time zone.
			utcCalendar.set(year, monthOfYear, dayOfMonth);
			
			utcBirthDate = DateUtil.formatDate(utcCalendar.getTime());
		}
		
	}
	
}
