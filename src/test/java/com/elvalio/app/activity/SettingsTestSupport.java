/*
 * Static helpers shared by the settings, tabs and upgrades tests. newProcess clears the billing
 * state and singletons an earlier test left, so each test starts like a freshly launched app.
 * returningUser then points the app at a StubServer and stores a session and accepted agreements
 * on the device. The tap helpers find a preference row or a dialog entry by its key or text, click
 * it, and then drain the main looper with idle, so the handlers the click posted have run before
 * the test asserts. latestAlert is the check behind the dialog helpers that an AlertDialog is
 * really on screen.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.billing.v3.IabHelper;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.ads.AdSettingsSync;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.commerce.BillingFactory;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.health.RestingPulseSync;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutTypeDefManager;
import com.elvalio.stubserver.StubServer;

import org.robolectric.shadows.ShadowDialog;

/** Test helper for the settings, tabs and upgrades tests: a fresh app, a signed-in user, taps on rows and dialogs. */
final class SettingsTestSupport
{
	private SettingsTestSupport()
	{
	}

	/** Forgets the singletons an earlier test left, as a new process would. */
	static void newProcess() throws Exception
	{
		// Billing is released and any paid flag an earlier test set is cleared, so purchase state
		// does not carry from one test into the next.
		BillingFactory.release();
		IabHelper.clearPaidForTest();
		// A singleton left out of this list keeps whatever an earlier test put in it.
		NewProcess.forget(DeviceConfig.class, DebugLog.class, AppAnalyticsManager.class, ElvalioAccount.class, Profile.class,
				WorkoutProfile.class, StoreProducts.class, SensorList.class, TargetHeartZoneSetList.class, WorkoutHistory.class,
				WorkoutManager.class, WorkoutTypeDefManager.class, SyncQueue.class, RestingPulseSync.class, AdSettings.class,
				AdSettingsSync.class, ActivitySummaryList.class, ActivityBestsList.class);
		// AlertUtil keeps the dialogs it shows.
		NewProcess.forgetFields(AlertUtil.class, "dialog", "alert");
	}

	/** A user who registered on an earlier run: an account on the server, its session on the device, terms accepted. */
	static StubServer.Account returningUser(Context context, StubServer server) throws Exception
	{
		// The API base must point at the stub server before anything else talks to the network, so
		// that the session opened below and the app's later requests reach the same server.
		DeviceConfig.getInstance(context).setBaseAPIUrl(server.baseApiUrl());
		StubServer.Account account = server.createAccount("ann", "secret77", "ann@example.com");
		ElvalioAccount.getInstance(context).setLogin("ann");
		// The value openSession returns is stored as the device id, which gives the app a session
		// without going through the login screens.
		ElvalioAccount.getInstance(context).setDeviceId(server.openSession(account));
		// These two prefs mark the license agreement as accepted and the new-user agreement as
		// already shown, so that start-up does not stop at those screens.
		PrefUtil.putString(context, "license_agreement", "YES");
		PrefUtil.putString(context, "should_show_new_user_agreement", "shown");
		return account;
	}

	/** Taps the row of a preference screen with this key. */
	static void clickPreference(PreferenceActivity activity, String key)
	{
		// The root adapter also holds rows that are not preferences, such as categories, so the
		// loop keeps only Preference items and matches them by key.
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		ListView list = activity.getListView();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Object item = adapter.getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey()))
			{
				// The adapter index does not count list headers, but ListView positions do. With
				// one header, for example, the row at i = 2 is clicked at position 3.
				list.performItemClick(adapter.getView(i, null, list), i + list.getHeaderViewsCount(), i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	static AlertDialog latestAlert()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The test fails here instead of handing back a dismissed dialog or one that is not an
		// alert, so callers can use the result directly.
		assertTrue("a dialog is showing", dialog instanceof AlertDialog && dialog.isShowing());
		return (AlertDialog) dialog;
	}

	/** Picks an entry of the list in the dialog showing. */
	static void chooseInDialog(String entry)
	{
		AlertDialog dialog = latestAlert();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Entries are matched by their string form and the first equal one wins. Position and
			// id are both i because no header offset is added for the dialog's list.
			if (entry.equals(String.valueOf(list.getAdapter().getItem(i))))
			{
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	static void pressOk()
	{
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle()
	{
		// Runs the tasks already queued on the main looper, so anything a click posted is done
		// before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
