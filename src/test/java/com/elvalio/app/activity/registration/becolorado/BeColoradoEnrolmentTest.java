/*
 * Checks that enrolling through BeColoradoNewUserActivity stores "license_agreement" as "YES". The
 * StubServer is given an employee record that matches the typed employee id and last name, and the
 * form is filled in. joinClicked submits the form, and the test waits until ThankYouActivity
 * starts before reading the preference.
 */
package com.elvalio.app.activity.registration.becolorado;

import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.ThankYouActivity;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Enrolling as an employee counts as accepting the licence, so the next start does not ask to register again. */
@RunWith(RobolectricTestRunner.class)
public class BeColoradoEnrolmentTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		// Forgets the cached DeviceConfig and account, so the base API URL set in the test goes
		// into fresh instances.
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class);
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static void type(BeColoradoNewUserActivity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void anEmployeeWhoEnrolsHasAcceptedTheLicence() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		// The employee id and last name here match the fields typed below; the third argument is
		// passed as given.
		server.employee("E1001", "Lee", "/becolorado/state");
		BeColoradoNewUserActivity activity = Robolectric.buildActivity(BeColoradoNewUserActivity.class).setup().get();
		type(activity, R.id.becolorado_registration_new_user_email_text, "kim.lee@example.com");
		type(activity, R.id.becolorado_registration_new_user_first_name_text, "Kim");
		type(activity, R.id.becolorado_registration_new_user_last_name_text, "Lee");
		type(activity, R.id.becolorado_registration_new_user_employee_id_text, "E1001");
		// The password and its confirmation are identical, so the form is not refused for a
		// mismatch.
		type(activity, R.id.becolorado_registration_new_user_password_text, "Secret#2024");
		type(activity, R.id.becolorado_registration_new_user_confirm_password_text, "Secret#2024");

		// Calls the join handler directly, with null in place of the clicked view.
		activity.joinClicked(null);
		waitForStart(activity, ThankYouActivity.class);

		// The preference is read only after ThankYouActivity has started, so enrolment has
		// finished.
		assertEquals("YES", PrefUtil.getString(app, "license_agreement"));
	}
}
