/*
 * Verifies logout on a signed-in device. The test first accepts the licence, sets a profile name
 * and leaves one file in the workouts directory. LogoutActivity's confirmation must then warn that
 * one stored workout will be lost. Confirming must clear the registration, the licence preference,
 * the profile name and the workouts directory. Confirming the final alert starts DigifitTabs, and
 * building that activity from the intent starts LaunchActivity, so a logged-out start goes back to
 * registration.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.message;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.signIn;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest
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
	public void logoutWipesLocalDataAndReturnsToRegistration() throws Exception
	{
		signIn(app, server, server.createAccount("jo@example.com", "secret77", "jo@example.com"));
		// Set here so the test can check after logout that it has been removed.
		PrefUtil.putString(app, "license_agreement", "YES");
		Profile.getInstance(app).setName("Jo Park");
		File workouts = FileUtil.retrieveDirectory(app, "workouts");
		// createNewFile returns true only if the file did not exist; this one file is the single
		// workout counted in the warning.
		assertTrue(new File(workouts, "TID1700000000000").createNewFile());

		LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		AlertDialog confirm = waitForAlert("Are you sure you would like to logout?");
		// The warning counts the one file placed in the workouts directory.
		assertTrue(message(confirm).startsWith("1 locally stored workouts will be lost"));
		press(confirm, AlertDialog.BUTTON_POSITIVE);

		assertFalse(ElvalioAccount.getInstance(app).hasRegistered());
		assertNull(PrefUtil.getString(app, "license_agreement"));
		// After logout the profile name is an empty string, not null.
		assertEquals("", Profile.getInstance(app).getName());
		assertEquals(0, workouts.list().length);

		press(waitForAlert("You have been logged out."), AlertDialog.BUTTON_POSITIVE);
		Intent tabs = waitForStart(logout, DigifitTabs.class);
		// Only create() is run; that is already enough for DigifitTabs to start LaunchActivity.
		DigifitTabs restarted = Robolectric.buildActivity(DigifitTabs.class, tabs).create().get();
		waitForStart(restarted, LaunchActivity.class);
	}
}
