/*
 * Covers the upgrades store. It lists six products. A purchase that billing does not mark as paid
 * fails and leaves every privilege off. A paid purchase turns its privilege on, and a restore then
 * grants it on the server. A subscription the server holds turns pro on through a restore and
 * removes the upgrades tab from the tab host. A stub server is started before each test and
 * stopped after it. The `RealTabs` shadows are installed for the tab host and its parts, which the
 * third test drives.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.SettingsTestSupport.idle;
import static com.elvalio.app.activity.SettingsTestSupport.latestAlert;
import static com.elvalio.app.activity.SettingsTestSupport.returningUser;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.billing.v3.IabHelper;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.util.AlertUtil;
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

/** Upgrades: the store, a purchase through billing, and privileges from the server's subscriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Children.class })
public class MyUpgradesTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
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
	public void theStoreListsTheUpgradesAndAnUnpaidPurchaseLeavesThemOff()
	{
		MyUpgradesActivity store = Robolectric.buildActivity(MyUpgradesActivity.class).setup().get();
		ListView products = (ListView) store.findViewById(R.id.my_upgrades_listview);
		assertEquals(Arrays.asList("Pro Buy", "Heart Rate Sensors Buy", "Fitness Assessments Buy", "Plus Buy", "Pro Plus Buy", "Star Buy"),
				rows(products));

		// Clicks position 0, the Pro row, with a null view. Nothing is marked paid, so billing
		// reports a failure.
		products.performItemClick(null, 0, 0);
		idle();

		assertEquals("Purchase Failed", shadowOf(latestAlert()).getTitle());
		assertFalse(ElvalioAppPrivileges.areAnyPrivilegesEnabled(app));
		// After the failed purchase, the row still offers the product for sale.
		assertEquals("Pro Buy", rows(products).get(0));
	}

	@Test
	public void aPaidPurchaseTurnsItsPrivilegeOnAndTheSyncTellsTheServer() throws Exception
	{
		StubServer.Account ann = returningUser(app, server);
		// Marks this product as paid in billing before the store opens, so the click on row 1
		// below succeeds.
		IabHelper.setPaidForTest("com.digifit.enable_sensors");
		MyUpgradesActivity store = Robolectric.buildActivity(MyUpgradesActivity.class).setup().get();
		ListView products = (ListView) store.findViewById(R.id.my_upgrades_listview);

		products.performItemClick(null, 1, 1);
		idle();

		assertTrue(ElvalioAppPrivileges.isSensorsEnabled(app));
		// `rows` rebuilds each row from the adapter, so the status text reflects the purchase.
		assertEquals("Heart Rate Sensors Purchased", rows(products).get(1));
		click(store, R.string.upgrades_restore);
		// The restore reports the local purchase to the server. The wait ends once the grant call
		// was made and no alert is showing.
		waitUntil("the restore", 20, () -> server.calls().contains("subscription/grant_subscription_access") && !AlertUtil.isShowing());
		// The first subscription on the server names the sensors privilege, matching the product
		// bought above.
		assertEquals("PRIVILEGE_ID_SENSORSENABLED", ann.list("subscriptions").getJSONObject(0).getJSONObject("module").getString("moduleId"));
	}

	@Test
	public void aSubscriptionTheServerHoldsTurnsItsPrivilegeOnAndTheUpgradesTabGoes() throws Exception
	{
		returningUser(app, server);
		// The grant uses the returning user's account id, so the restore finds this subscription.
		server.grantSubscription("ann", "PRIVILEGE_ID_PRO", -1);
		ActivityController<DigifitTabs> controller = Robolectric.buildActivity(DigifitTabs.class).setup();
		DigifitTabs tabs = controller.get();
		// Switching to the tab by its tag starts the store inside the tab host, and `idle` lets
		// that start complete.
		tabs.getTabHost().setCurrentTabByTag("upgrades");
		idle();
		MyUpgradesActivity store = (MyUpgradesActivity) tabs.getCurrentActivity();
		// Hosted in a tab, the store has no action bar of its own.
		assertNull(store.getActionBar());

		click(store, R.string.upgrades_restore);
		// This time the restore lists the server's subscriptions, and the wait is for that call.
		waitUntil("the restore", 20, () -> server.calls().contains("subscription/list") && !AlertUtil.isShowing());

		assertTrue(ElvalioAppPrivileges.isProEnabled(app));
		assertEquals("Thank you for upgrading!", ((TextView) store.findViewById(R.id.my_upgrades_status)).getText().toString());
		// Only after the tab host is paused and resumed is the upgrades tab checked as gone.
		controller.pause().resume();
		assertEquals(Arrays.asList("Home", "Results", "Health", "Settings"), StartTest.tabTitles(tabs));
	}

	private static List<String> rows(ListView list)
	{
		// Each entry is the row's title and status joined by a space, for example "Pro Buy". Fresh
		// rows are built from the adapter, so they show the current state.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.my_upgrades_item_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.my_upgrades_item_status)).getText());
		}
		return rows;
	}
}

