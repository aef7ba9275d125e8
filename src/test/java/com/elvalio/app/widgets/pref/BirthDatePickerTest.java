/*
 * With the default time zone set west of UTC, binds the profile's date-picker dialog to a stored
 * birth date, closes it with OK, and checks that the picker shows that day and the profile keeps
 * it. setUp swaps the default zone, clears DateUtil's cached formatter and forgets Profile's
 * singleton. tearDown restores the zone and clears the formatter again, since both are
 * process-wide.
 */
package com.elvalio.app.widgets.pref;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.elvalio.app.R;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The birth date picker of the profile screen, west of UTC. */
@RunWith(RobolectricTestRunner.class)
public class BirthDatePickerTest
{
	private TimeZone zone;

	@Before
	public void setUp() throws Exception
	{
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
		DateUtil.dateUtilityDF = null; // made again in the zone above
		// Profile's singleton is dropped so this test's Application gets a new one.
		NewProcess.forget(Profile.class);
	}

	@After
	public void tearDown()
	{
		TimeZone.setDefault(zone);
		DateUtil.dateUtilityDF = null;
	}

	@Test
	public void theStoredBirthDateIsShownAndKeptOnOk()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Stored at midnight: midnight UTC is the previous evening in Denver, so a date read in
		// the wrong zone would show March 9.
		Profile.getInstance(activity).setBirthDate("1975-03-10T00:00:00");
		DatePickerPreference preference = new DatePickerPreference(activity, null);
		View dialog = activity.getLayoutInflater().inflate(R.layout.profile_datepicker_dialog, null);

		preference.onBindDialogView(dialog);
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.pref_date_picker);
		// true is the OK result, on which the shown date is written back to the profile.
		preference.onDialogClosed(true);

		assertEquals(1975, picker.getYear());
		// DatePicker months count from 0, so March is 2.
		assertEquals(2, picker.getMonth());
		assertEquals(10, picker.getDayOfMonth());
		// Only the first 10 characters, the date part, are compared; the stored time part is not
		// checked.
		assertEquals("1975-03-10", Profile.getInstance(activity).getBirthDate().substring(0, 10));
	}
}
