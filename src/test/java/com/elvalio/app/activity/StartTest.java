/*
 * Robolectric tests of how DigifitTabs starts. A first run hands off to LaunchActivity and
 * finishes, a landscape start asks for portrait, and a returning user gets five tabs with Home as
 * the current tab. The RealTabs shadows in @Config let the tab host build real child activities,
 * so each test can inspect the current tab's activity. Every test starts from newProcess and a
 * fresh StubServer, and tearDown stops that server. The health test also drives HealthActivity's
 * offline reload view by changing the active network on the shadow ConnectivityManager.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.SettingsTestSupport.idle;
import static com.elvalio.app.activity.SettingsTestSupport.returningUser;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LaunchActivity;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start from the launcher and the Health tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Children.class })
public class StartTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		// This must run before anything touches a singleton, or an account or config left by an
		// earlier test would leak into this one.
		SettingsTestSupport.newProcess();
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void firstRunOpensRegistration()
	{
		// Android would not resume an activity that finished in onCreate.
		DigifitTabs tabs = Robolectric.buildActivity(DigifitTabs.class).create().get();

		// No account is set up in this test, so the next started activity is the registration
		// launcher.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing shows that DigifitTabs ended itself instead of building the tabs.
		assertTrue(tabs.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeStartAsksForPortraitInsteadOfBuildingTheTabs()
	{
		DigifitTabs tabs = Robolectric.buildActivity(DigifitTabs.class).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tabs.getRequestedOrientation());
	}

	@Test
	public void returningUserGetsTheTabsWithUpgradesWhileUnpaid() throws Exception
	{
		returningUser(app, server);
		final DigifitTabs tabs = Robolectric.buildActivity(DigifitTabs.class).setup().get();
		// Start-up shows a splash dialog and sets this field to null once it closes. Waiting for
		// null means the tabs are ready to be read.
		waitUntil("the splash to close", 20, () -> tabs.splashDialog == null);

		// Upgrades appears as the fifth tab while no purchase is recorded, which newProcess
		// ensures by clearing the paid flag.
		assertEquals(Arrays.asList("Home", "Results", "Health", "Settings", "Upgrades"), tabTitles(tabs));
		assertEquals(HomeActivity.class, tabs.getCurrentActivity().getClass());
	}

	@Test
	public void healthTabShowsTheHealthPageAndAReloadViewOffline() throws Exception
	{
		returningUser(app, server);
		ActivityController<DigifitTabs> controller = Robolectric.buildActivity(DigifitTabs.class).setup();
		DigifitTabs tabs = controller.get();
		// The tab is chosen by its tag, then idle lets the tab host create HealthActivity as the
		// current child.
		tabs.getTabHost().setCurrentTabByTag("health");
		idle();

		HealthActivity health = (HealthActivity) tabs.getCurrentActivity();
		WebView page = (WebView) health.findViewById(R.id.health_activity_webview);
		// The expected URL is built from the stub server's base URL and ends with the device id
		// that returningUser stored, so the page is asked for with that session.
		assertEquals("https://" + server.baseApiUrl() + ".example/site/m.health?device_id=" + ElvalioAccount.getInstance(app).getDeviceId(),
				shadowOf(page).getLastLoadedUrl());
		// INVISIBLE rather than GONE is the state the reload view has while the page is shown.
		assertEquals(View.INVISIBLE, health.findViewById(R.id.health_activity_reload_view).getVisibility());

		// Offline the page isn't asked for; the reload view shows, and its button loads once online again.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be put back before the reload button is
		// pressed.
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A new HealthActivity is built while offline, since the one inside the tab was created
		// online and has already loaded.
		HealthActivity offline = Robolectric.buildActivity(HealthActivity.class).setup().get();
		WebView offlinePage = (WebView) offline.findViewById(R.id.health_activity_webview);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.health_activity_reload_view).getVisibility());
		assertEquals(null, shadowOf(offlinePage).getLastLoadedUrl());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		offline.findViewById(R.id.health_activity_reload_button).performClick();
		assertEquals(View.INVISIBLE, offline.findViewById(R.id.health_activity_reload_view).getVisibility());
		// Only the path and query name are checked here, not the whole URL as above.
		assertTrue(shadowOf(offlinePage).getLastLoadedUrl().contains("site/m.health?device_id="));
	}

	static List<String> tabTitles(DigifitTabs tabs)
	{
		TabWidget widget = tabs.getTabHost().getTabWidget();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++)
		{
			// The title is read from android.R.id.title inside each tab indicator, in tab order.
			titles.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		return titles;
	}
}
