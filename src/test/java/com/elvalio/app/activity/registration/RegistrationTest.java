/*
 * Drives registration with email and password against StubServer. One test covers a successful
 * sign-up through the launch screen, the password confirmation alert and the thank-you screen. The
 * other covers a series of refused attempts. Each test gets fresh process state and a new server
 * through AccountTestSupport, both stopped afterwards. Success is judged by the server's stored
 * account, the local device id, the license agreement preference and the flags on the tabs intent.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.assertPasswordNotSaved;
import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.message;
import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.type;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest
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
	public void registersWithEmailAndPasswordThenOpensTheTabs() throws Exception
	{
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		click(launch, R.string.account_register);
		NewUserActivity newUser = open(launch, NewUserActivity.class);
		type(newUser, R.id.username_text, "ann@example.com");
		type(newUser, R.id.password_text, "secret77");
		assertPasswordNotSaved(newUser, "secret77");
		click(newUser, R.string.account_continue);

		// The confirmation alert's view is an EditText. The same password is typed there before OK
		// is pressed.
		AlertDialog confirm = waitForAlert("Confirm Password");
		((EditText) shadowOf(confirm).getView()).setText("secret77");
		press(confirm, AlertDialog.BUTTON_POSITIVE);

		// Opening the thank-you screen waits until the new user screen starts it. The server and
		// local checks after this rely on registration having finished by then.
		ThankYouActivity thankYou = open(newUser, ThankYouActivity.class);
		assertEquals(LaunchActivity.LOGIN_OR_REGISTER_RESULT_SUCCESS, shadowOf(newUser).getResultCode());
		StubServer.Account account = server.findAccount("ann@example.com");
		assertEquals("secret77", account.password);
		assertNotNull(ElvalioAccount.getInstance(app).getDeviceId());
		// Registration leaves YES under license_agreement in the preferences.
		assertEquals("YES", PrefUtil.getString(app, "license_agreement"));

		click(thankYou, R.string.account_get_started);
		Intent tabs = waitForStart(thankYou, DigifitTabs.class);
		// The AND with FLAG_ACTIVITY_CLEAR_TOP is nonzero only when the tabs intent carries that
		// flag.
		assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void refusesABadEmailAShortPasswordAndATakenLogin() throws Exception
	{
		server.createAccount("bob@example.com", "secret77", "bob@example.com");
		NewUserActivity newUser = Robolectric.buildActivity(NewUserActivity.class).setup().get();

		// Each row holds the login, the password, the expected alert title and the expected
		// message. The rows run in this order on one screen, and each alert is closed with OK
		// before the next attempt.
		String[][] attempts = {
				{ "bob-at-example.com", "secret77", "Enter Email", "Email is not correct." },
				{ "carl@example.com", "short", "Password error", "Password must be at least 7 characters." },
				{ "bob@example.com", "secret77", "Failed", "Account already exists. Please choose another email address." } };
		for (String[] attempt : attempts)
		{
			type(newUser, R.id.username_text, attempt[0]);
			type(newUser, R.id.password_text, attempt[1]);
			click(newUser, R.string.account_continue);
			AlertDialog refused = waitForAlert(attempt[2]);
			assertEquals(attempt[3], message(refused));
			press(refused, AlertDialog.BUTTON_POSITIVE);
		}

		// The taken login is refused without account/create ever being called. The server still
		// holds only the account created at the start.
		assertEquals(1, server.accounts().size());
		assertFalse(server.calls().contains("account/create"));
	}
}
