/*
 * Drives the app preferences screen under Robolectric to check the debug log. Sending is refused
 * with a toast until logging is on. Once it is on, the log is mailed as an attachment through a
 * chooser, and clearing it deletes the file while logging carries on into a new one. `clickTitle`
 * taps rows by their title, and `send` follows the intents from the preferences screen to the
 * data-mode activity and then to the mail chooser. It returns the attached file so the test can
 * read that file.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.SettingsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** App preferences: turn debug logging on, send the log by email and clear it. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest
{
	/**
	 * The shadow of this application queues every activity start made from it, and the assertions
	 * take those starts off the queue in order.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		SettingsTestSupport.newProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theDebugLogIsSentByEmailOnlyOnceLoggingIsOnAndCanBeCleared() throws Exception
	{
		// The app's start opens the debug log (a first run, which goes on to registration).
		Robolectric.buildActivity(DigifitTabs.class).create();
		// Building the tabs activity queues the first-run start of registration. Clearing that
		// start keeps it from being taken as the send intent by the `getNextStartedActivity`
		// checks below.
		shadowOf(app).clearNextStartedActivities();
		AppPreferencesActivity preferences = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();

		clickTitle(preferences, "Send Debug Log");
		// With logging off, the send row starts nothing and only shows a toast, so the queue of
		// started activities stays empty.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enable Debug Log"));

		// This row turns logging on, so from here a send must start the data-mode activity instead
		// of showing the toast.
		clickTitle(preferences, "Debug Log");
		File logFile = send(preferences);
		String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
		// The line is written while the send itself runs, so the attached file already holds it.
		assertTrue(log, log.contains("DataModeActivity: send debug logging"));

		clickTitle(preferences, "Clear Debug Log");
		// Clearing removes the very file that was just attached.
		assertFalse(logFile.exists());

		// logging goes on into a new file
		log = new String(Files.readAllBytes(send(preferences).toPath()), StandardCharsets.UTF_8);
		// The second send logs its line again, this time into a freshly created file.
		assertTrue(log, log.contains("DataModeActivity: send debug logging"));
	}

	/** Sends the debug log by email; returns the attached file. */
	private File send(AppPreferencesActivity preferences)
	{
		clickTitle(preferences, "Send Debug Log");
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(DataModeActivity.class.getName(), send.getComponent().getClassName());
		// Setting up the data-mode activity with the forwarded intent is what performs the send.
		// It finishes itself at once and starts the chooser.
		DataModeActivity dataMode = Robolectric.buildActivity(DataModeActivity.class, send).setup().get();

		assertTrue(dataMode.isFinishing());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real mail intent in `EXTRA_INTENT`, so the recipients and the
		// attachments are read from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("logs@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Only the first attached URI is used, and its path is taken as a local file path.
		return new File(attached.get(0).getPath());
	}

	/** Taps the row with this title (the debug logging rows are made in code, without keys). */
	private static void clickTitle(AppPreferencesActivity activity, String title)
	{
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		ListView list = activity.getListView();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// `String.valueOf` turns a null title into the text "null", so a row with no title
			// simply fails to match.
			if (adapter.getItem(i) instanceof Preference && title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle())))
			{
				// The `ListView` position adds the header count, because list positions include
				// header rows while adapter indexes do not. With one header, adapter item 2 is
				// list position 3.
				list.performItemClick(adapter.getView(i, null, list), i + list.getHeaderViewsCount(), i);
				// Lets posted work run, so the effects of the click are in place before the caller
				// asserts on them.
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}
}
