/*
 * Checks that the emailSupport preference of GettingStartedInfoHelpActivity starts a chooser
 * wrapping a plain-text ACTION_SEND intent.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Info and help: mailing support. */
@RunWith(RobolectricTestRunner.class)
public class SupportEmailTest
{
	@Test
	public void emailSupportOffersTheAppsThatSendPlainText()
	{
		GettingStartedInfoHelpActivity activity = Robolectric.buildActivity(GettingStartedInfoHelpActivity.class).setup().get();
		Preference emailSupport = activity.findPreference("emailSupport");

		// The click listener is called directly instead of tapping the list row, so only the
		// preference's own handler is exercised.
		emailSupport.getOnPreferenceClickListener().onPreferenceClick(emailSupport);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
	}
}
