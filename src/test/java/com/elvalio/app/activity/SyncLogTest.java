/*
 * Drives SyncLogActivity against a StubServer set up by AccountTestSupport and checks which server
 * APIs each sync button calls. retry records how many calls the server has seen, clicks, waits for
 * the "Sync Process Complete" alert and dismisses it, and then returns only the calls made since.
 * That way each assertion sees the requests of one button alone. The test ends by expiring the
 * server's sessions; a profile sync still calls the account API, and the app then moves to
 * UserReauthenticationActivity.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.signIn;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.UserReauthenticationActivity;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncLogTest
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

	/** Presses the button and returns the APIs its sync called. */
	private List<String> retry(SyncLogActivity log, int button) throws Exception
	{
		// This is a slice by count. For example, 5 calls before the click and 6 after returns a
		// list holding only the sixth call.
		int before = server.calls().size();
		click(log, button);
		// The completion alert is awaited before slicing, so the sync's requests have all reached
		// the server when the sublist is taken.
		press(waitForAlert("Sync Process Complete"), AlertDialog.BUTTON_POSITIVE);
		return server.calls().subList(before, server.calls().size());
	}

	@Test
	public void eachButtonSyncsItsPartOrResets() throws Exception
	{
		signIn(app, server, server.createAccount("olga@example.com", "secret77", "olga@example.com"));
		SyncLogActivity log = Robolectric.buildActivity(SyncLogActivity.class).setup().get();
		TextView lastSync = (TextView) log.findViewById(R.id.sync_log_last_sync_date);
		// A newly signed-in account has no last sync date, and its re-establish row is hidden.
		assertEquals("Account has not been synced yet..", lastSync.getText().toString());
		assertEquals(View.GONE, log.findViewById(R.id.sync_log_reestablish_deviceid).getVisibility());

		assertEquals("[account/get_account]", retry(log, R.string.account_sync_profile).toString());
		assertEquals("[zone_set/get_by_timestamp]", retry(log, R.string.account_sync_zones).toString());
		assertEquals("[workout/get_by_timestamp]", retry(log, R.string.account_sync_workouts).toString());
		// Repair is expected to make the same single workout request as the workouts button.
		assertEquals("[workout/get_by_timestamp]", retry(log, R.string.account_sync_repair).toString());

		// Reset, clear-queue and sync-now are clicked directly, not through retry. Reset is
		// checked by the label text it leaves, and sync-now by MyDataSync being started.
		click(log, R.string.account_sync_reset_date);
		assertEquals("sync date has been reset.. Sync Now.", lastSync.getText().toString());
		click(log, R.string.account_sync_clear_queue);
		click(log, R.string.account_sync_now);
		waitForStart(log, MyDataSync.class);

		// With every session expired, the next account request fails its authentication, and the
		// app is expected to open the reauthentication screen.
		server.expireSessions();
		assertTrue(retry(log, R.string.account_sync_profile).contains("account/get_account"));
		waitForStart(log, UserReauthenticationActivity.class);
	}
}
