/*
 * Checks where each row of the info and help screen leads. An article row opens the in-app web
 * view with its title and page. The support row starts a chooser around a mail to the support
 * address, and three feedback rows start intents whose data is their web address. Rows are clicked
 * by key through `clickPreference`, and each started intent is taken in order from the
 * application's queue.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.SettingsTestSupport.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.elvalio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Info and help: an article, the support email and the UserVoice pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoHelpTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		SettingsTestSupport.newProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void infoAndHelpOpensArticlesSupportMailAndUserVoice()
	{
		GettingStartedInfoHelpActivity help = Robolectric.buildActivity(GettingStartedInfoHelpActivity.class).setup().get();

		clickPreference(help, "infoHelpPrefCustomizeHeartZones");
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		// The title and the loaded page only exist once the web view activity is set up with the
		// intent it was started with.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, article).setup().get();
		assertEquals("Customize Heart Zones", page.getActionBar().getTitle());
		String url = shadowOf((WebView) page.findViewById(R.id.web_view_activity_webview)).getLastLoadedUrl();
		// This is a prefix match, so anything after the article path is accepted.
		assertTrue(url, url.startsWith("http://blog.pulsewise.example/tips-and-how-tos/android/customize-heart-rate-zones"));

		clickPreference(help, "emailSupport");
		// The support row starts a chooser, so the mail itself is the chooser's `EXTRA_INTENT`.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("support@pulsewise.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

		clickPreference(help, "launchFeedback");
		// These rows go straight to an intent carrying the page address as its data, with no
		// in-app web view.
		assertEquals("https://pulsewise.uservoice.example/", shadowOf(app).getNextStartedActivity().getDataString());
		clickPreference(help, "launchForum");
		assertEquals("https://pulsewise.uservoice.example/forums", shadowOf(app).getNextStartedActivity().getDataString());
		clickPreference(help, "postIdea");
		assertEquals("https://pulsewise.uservoice.example/forums/new_idea", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
