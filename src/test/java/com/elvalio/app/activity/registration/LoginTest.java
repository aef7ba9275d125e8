/*
 * Drives the login screen against a StubServer that holds one account with a profile name.
 * AccountTestSupport starts it before each test and stops it after. One test goes from the launch
 * screen to the login screen, logs in, runs the full MyDataSync through runSync, and then checks
 * the synced profile, the last full sync date and the opening of the tabs. The other checks that a
 * wrong password brings the failure alert and stores no session.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.assertPasswordNotSaved;
import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.message;
import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.runSync;
import static com.elvalio.app.activity.AccountTestSupport.type;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.MyDataSync;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.profile.Profile;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = AccountTestSupport.start(app);
		// Login and email are the same string. The profile name lets the login test show that the
		// profile came from the server during the sync.
		StubServer.Account dana = server.createAccount("dana@example.com", "secret77", "dana@example.com");
		dana.profile.put("name", "Dana Cole");
	}

	@After
	public void tearDown() throws Exception
	{
		AccountTestSupport.stop(app, server);
	}

	@Test
	public void logsInRunsTheFullSyncAndOpensTheTabs() throws Exception
	{
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		click(launch, R.string.account_login);
		ExistingUserActivity login = open(launch, ExistingUserActivity.class);
		type(login, R.id.username_text, "dana@example.com");
		type(login, R.id.password_text, "secret77");
		// Checked before Go is clicked, while the password is still in its field.
		assertPasswordNotSaved(login, "secret77");
		click(login, R.string.account_go);

		// runSync waits for the login screen to start MyDataSync, runs it, and hands its result
		// back to the login screen. The tabs are awaited only after that.
		MyDataSync sync = runSync(login);
		assertEquals(MyDataSync.RESULT_SYNC_COMPLETE, shadowOf(sync).getResultCode());
		assertTrue(server.calls().contains("workout/get_by_timestamp"));
		assertEquals("Dana Cole", Profile.getInstance(app).getName());
		assertNotNull(ElvalioAccount.getInstance(app).getLastFullSyncDate());

		waitForStart(login, DigifitTabs.class);
		// The login screen sets this result code for the launch screen that started it.
		assertEquals(LaunchActivity.LOGIN_OR_REGISTER_RESULT_SUCCESS, shadowOf(login).getResultCode());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception
	{
		ExistingUserActivity login = Robolectric.buildActivity(ExistingUserActivity.class).setup().get();
		type(login, R.id.username_text, "dana@example.com");
		type(login, R.id.password_text, "wrong-password");
		click(login, R.string.account_go);

		assertEquals("Login or Password is not correct", message(waitForAlert("Failed")));
		// No device id means no session was stored. No started activity means neither the sync nor
		// the tabs were opened.
		assertNull(ElvalioAccount.getInstance(app).getDeviceId());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
