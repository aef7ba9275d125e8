/*
 * Checks that an expired session makes MyDataSync fail and leads to the reauthentication screen,
 * which asks only for the password and stores a new session. The account is signed in directly
 * with AccountTestSupport.signIn, so no login screen runs, and then the server expires its
 * sessions. At the end, the new device id is matched to the same server account.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.assertPasswordNotSaved;
import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.signIn;
import static com.elvalio.app.activity.AccountTestSupport.type;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.MyDataSync;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReauthenticationTest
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
	public void anExpiredSessionAsksForThePasswordAgain() throws Exception
	{
		StubServer.Account ivan = server.createAccount("ivan@example.com", "secret77", "ivan@example.com");
		signIn(app, server, ivan);
		// Kept so the test can show later that the password entry replaced this device id with a
		// new one.
		String expired = ElvalioAccount.getInstance(app).getDeviceId();
		server.expireSessions();

		final MyDataSync sync = Robolectric.buildActivity(MyDataSync.class).setup().get();
		waitUntil("the sync to finish", 15, sync::isFinishing);
		assertNotEquals(MyDataSync.RESULT_SYNC_COMPLETE, shadowOf(sync).getResultCode());
		// The failed sync must not record a full sync date.
		assertNull(ElvalioAccount.getInstance(app).getLastFullSyncDate());

		// MyDataSync itself starts the reauthentication screen, so open waits on the intents the
		// sync activity started.
		UserReauthenticationActivity reauthenticate = open(sync, UserReauthenticationActivity.class);
		press(waitForAlert("Session Expired"), AlertDialog.BUTTON_POSITIVE);
		EditText username = (EditText) reauthenticate.findViewById(R.id.username_text);
		assertEquals("ivan@example.com", username.getText().toString());
		// The username comes prefilled from the stored account and is disabled, so only the
		// password can be entered.
		assertFalse(username.isEnabled());
		type(reauthenticate, R.id.password_text, "secret77");
		assertPasswordNotSaved(reauthenticate, "secret77");
		click(reauthenticate, R.string.account_go);

		press(waitForAlert("Success"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(reauthenticate.isFinishing());
		String deviceId = ElvalioAccount.getInstance(app).getDeviceId();
		// The device id must differ from the expired one kept above.
		assertNotEquals(expired, deviceId);
		// server.account resolves a device id to its account. Equality shows that the new session
		// belongs to the same account.
		assertEquals(ivan, server.account(new JSONObject().put("deviceId", deviceId)));
	}
}
