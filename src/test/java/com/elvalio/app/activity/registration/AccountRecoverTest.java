/*
 * Walks through account recovery, starting from the login screen, against a StubServer that
 * AccountTestSupport prepares and stops around each test. An unknown email must bring up a
 * "Failed" alert naming that address. The reset-password button must open ResetPasswordActivity. A
 * registered email must bring up an "Email Sent" alert, add one entry to the server's
 * recoveryEmails list, and finish the recovery screen once the alert is confirmed.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.message;
import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.type;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountRecoverTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = AccountTestSupport.start(app);
	}

	@After
	public void tearDown() throws Exception
	{
		AccountTestSupport.stop(app, server);
	}

	@Test
	public void recoversTheAccountOfAnEmail() throws Exception
	{
		// This is the only account on the server, so the first address typed below has no match.
		server.createAccount("hal", "secret77", "hal@example.com");
		ExistingUserActivity login = Robolectric.buildActivity(ExistingUserActivity.class).setup().get();
		click(login, R.string.account_help);
		AccountRecoverActivity recover = open(login, AccountRecoverActivity.class);

		type(recover, R.id.account_recover_email_text, "nobody@example.com");
		click(recover, R.string.account_recover);
		AlertDialog refused = waitForAlert("Failed");
		assertEquals("No account is registered with the email nobody@example.com", message(refused));
		press(refused, AlertDialog.BUTTON_POSITIVE);
		click(recover, R.string.account_reset_password);
		open(recover, ResetPasswordActivity.class);

		// The same recovery screen is used again; opening the reset screen above only checked that
		// it was started.
		type(recover, R.id.account_recover_email_text, "hal@example.com");
		click(recover, R.string.account_recover);
		AlertDialog sent = waitForAlert("Email Sent");
		assertEquals("Instructions for signing in have been sent to hal@example.com.", message(sent));
		// Exactly one recovery email is recorded, so the failed attempt for the unknown address
		// sent none.
		assertEquals(1, server.list("recoveryEmails").length());
		press(sent, AlertDialog.BUTTON_POSITIVE);
		assertTrue(recover.isFinishing());
	}
}
