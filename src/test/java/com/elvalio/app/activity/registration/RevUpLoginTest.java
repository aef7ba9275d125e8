/*
 * Checks the partner login of this build flavour. A partner user whose email matches an existing
 * account is linked to that account once the user agrees. setUp starts the server through
 * AccountTestSupport and then switches AppBuild to the flavour's package name. After the link, the
 * test hands a completed sync result straight to the login screen and waits for the tabs.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.assertPasswordNotSaved;
import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.message;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.type;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.MyDataSync;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RevUp build: the flavour comes from the package name, as DigifitTabs sets it. */
@RunWith(RobolectricTestRunner.class)
public class RevUpLoginTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = AccountTestSupport.start(app);
		// This must come after AccountTestSupport.start, which sets the build from the
		// application's package name and would otherwise overwrite it.
		AppBuild.setAppBuild("com.elvalio.revupcardio.app");
	}

	@After
	public void tearDown() throws Exception
	{
		AccountTestSupport.stop(app, server);
	}

	@Test
	public void partnerLoginLinksTheAccountOfTheSameEmail() throws Exception
	{
		StubServer.Account kay = server.createAccount("kay@example.com", "secret77", "kay@example.com");
		// The partner user is registered under the title AppBuild gives for this build, so it
		// depends on the setAppBuild call in setUp. Its email matches the account created just
		// before.
		server.partnerUser(AppBuild.getAppHomeScreenTitle(), "kayrides", "secret77", "kay@example.com");
		RevUpLoginActivity login = Robolectric.buildActivity(RevUpLoginActivity.class).setup().get();
		type(login, R.id.username_text, "kayrides");
		type(login, R.id.password_text, "secret77");
		assertPasswordNotSaved(login, "secret77");
		click(login, R.string.account_go);

		AlertDialog link = waitForAlert("Link Acount:");
		assertEquals("An account with this email exists, would you like to link the accounts?", message(link));
		press(link, AlertDialog.BUTTON_POSITIVE);
		press(waitForAlert("Success"), AlertDialog.BUTTON_POSITIVE);
		// After linking, the stored username is the existing account's email, not the partner
		// login that was typed.
		assertEquals("kay@example.com", ElvalioAccount.getInstance(app).getUsername());
		assertEquals(kay, server.account(new org.json.JSONObject().put("deviceId", ElvalioAccount.getInstance(app).getDeviceId())));

		Intent sync = waitForStart(login, MyDataSync.class);
		// The sync is not run here. RESULT_SYNC_COMPLETE is delivered straight to the login
		// screen, and the main looper is idled so the screen can act on it.
		shadowOf(login).receiveResult(sync, MyDataSync.RESULT_SYNC_COMPLETE, null);
		shadowOf(Looper.getMainLooper()).idle();
		waitForStart(login, DigifitTabs.class);
	}
}
