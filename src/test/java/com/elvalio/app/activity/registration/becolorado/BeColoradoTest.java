/*
 * Covers enrolment and login for this build flavour, where accounts are tied to server employee
 * records by employee id and group path. setUp starts the server through AccountTestSupport and
 * then sets AppBuild to the flavour's package name. logInAsEmployee creates an account and an
 * employee record, fills the login form and submits it, leaving the caller to handle the alert
 * that follows. The tests cover enrolling, a wrong then a right password, and finishing enrolment
 * from the login.
 */
package com.elvalio.app.activity.registration.becolorado;

import static com.elvalio.app.activity.AccountTestSupport.assertPasswordNotSaved;
import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.message;
import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.runSync;
import static com.elvalio.app.activity.AccountTestSupport.type;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.app.activity.registration.ThankYouActivity;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BeColorado build: the flavour comes from the package name, as DigifitTabs sets it. */
@RunWith(RobolectricTestRunner.class)
public class BeColoradoTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = AccountTestSupport.start(app);
		// Set after start, because start's reset of the build would otherwise replace this package
		// name.
		AppBuild.setAppBuild("com.elvalio.becolorado.app");
	}

	@After
	public void tearDown() throws Exception
	{
		AccountTestSupport.stop(app, server);
	}

	@Test
	public void anEmployeeEnrols() throws Exception
	{
		// The employee record exists before enrolment. Afterwards its accountId must point to the
		// new account.
		server.employee("E-100", "Jones", "/colorado/transport");
		LaunchBeColoradoActivity launch = Robolectric.buildActivity(LaunchBeColoradoActivity.class).setup().get();
		click(launch, R.string.account_becolorado_register);
		BeColoradoNewUserActivity enrol = open(launch, BeColoradoNewUserActivity.class);
		type(enrol, R.id.becolorado_registration_new_user_email_text, "lee@example.com");
		type(enrol, R.id.becolorado_registration_new_user_first_name_text, "Lee");
		type(enrol, R.id.becolorado_registration_new_user_last_name_text, "Jones");
		type(enrol, R.id.becolorado_registration_new_user_employee_id_text, "E-100");
		type(enrol, R.id.becolorado_registration_new_user_password_text, "secret77");
		type(enrol, R.id.becolorado_registration_new_user_confirm_password_text, "secret77");
		assertPasswordNotSaved(enrol, "secret77");
		click(enrol, R.string.account_join);

		// Reaching the thank-you screen ends the enrolment. The local account id and the employee
		// link are checked only after it.
		open(enrol, ThankYouActivity.class);
		StubServer.Account lee = server.findAccount("lee@example.com");
		assertEquals(lee.id, ElvalioAccount.getInstance(app).getAccountId());
		// The employees list holds the single record created above, so index 0 is that record.
		assertEquals(lee.id, server.list("employees").getJSONObject(0).getString("accountId"));
		assertEquals("YES", PrefUtil.getString(app, "license_agreement"));
	}

	@Test
	public void anEmployeeLogsInWithTheServersAnswers() throws Exception
	{
		BeColoradoLoginActivity login = logInAsEmployee("wrong-password");
		AlertDialog refused = waitForAlert("Failed");
		// The expected text names the email that was typed, which ties the message to this login
		// attempt.
		assertEquals("Incorrect password for max@example.com", message(refused));
		press(refused, AlertDialog.BUTTON_POSITIVE);

		// Only the password is retyped. The email and employee id stay from the first attempt.
		type(login, R.id.becolorado_registration_login_password_text, "secret77");
		assertPasswordNotSaved(login, "secret77");
		click(login, R.string.account_next);
		// not enrolled yet: the server offers the group of the employee id
		press(waitForAlert("Please Complete Enrollment"), AlertDialog.BUTTON_NEGATIVE);
		// Even after the negative button, the group path of employee E-200 is stored locally.
		assertEquals("/colorado/parks", ElvalioAccount.getInstance(app).getGroupPath());

		// runSync waits for the login screen to start MyDataSync, runs it and returns its result.
		// Only then are the tabs awaited.
		runSync(login);
		waitForStart(login, DigifitTabs.class);
		assertNotNull(ElvalioAccount.getInstance(app).getLastFullSyncDate());
	}

	@Test
	public void finishingTheEnrolmentFromTheLoginKeepsTheEmail() throws Exception
	{
		BeColoradoLoginActivity login = logInAsEmployee("secret77");
		// The positive button goes on to finish enrolment, which makes the login screen open the
		// new user screen.
		press(waitForAlert("Please Complete Enrollment"), AlertDialog.BUTTON_POSITIVE);

		BeColoradoNewUserActivity enrol = open(login, BeColoradoNewUserActivity.class);
		// The email typed on the login screen is carried into the enrolment form.
		assertEquals("max@example.com", ((EditText) enrol.findViewById(R.id.becolorado_registration_new_user_email_text)).getText().toString());
	}

	/** Max (password "secret77") is employee E-200 of /colorado/parks; logs in on the BeColorado login with this password. */
	private BeColoradoLoginActivity logInAsEmployee(String password)
	{
		// The account and the employee record are created separately and nothing links them, so a
		// correct password leads to the enrolment alert.
		server.createAccount("max@example.com", "secret77", "max@example.com");
		server.employee("E-200", "Moss", "/colorado/parks");
		BeColoradoLoginActivity login = Robolectric.buildActivity(BeColoradoLoginActivity.class).setup().get();
		type(login, R.id.becolorado_registration_login_email_username_text, "max@example.com");
		type(login, R.id.becolorado_registration_login_password_text, password);
		type(login, R.id.becolorado_registration_login_employee_id_text, "E-200");
		click(login, R.string.account_next);
		return login;
	}
}
