package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.ads.AdSettingsSync;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.health.RestingPulseSync;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.stubserver.StubServer;
import com.facebook.AccessToken;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper for the account screens: a fresh app (new process) against a new stand-in server,
 * going from screen to screen, waiting for background work, clicking buttons by their text, alerts.
 */
public final class AccountTestSupport
{
	private AccountTestSupport()
	{
	}

	/** Forgets the singletons an earlier test left (as a new process would) and points the app at a new server. */
	public static StubServer start(Application app) throws Exception
	{
		freshProcess(app);
		StubServer server = StubServer.start();
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		return server;
	}

	/** Stops the server and leaves no account, privilege or build flavour behind for the next test. */
	public static void stop(Application app, StubServer server) throws Exception
	{
		server.stop();
		freshProcess(app);
	}

	private static void freshProcess(Application app) throws Exception
	{
		NewProcess.forget(ElvalioAccount.class, Profile.class, DeviceConfig.class, WorkoutHistory.class,
				StoreProducts.class, AdSettings.class, AdSettingsSync.class, TargetHeartZoneSetList.class,
				ActivitySummaryList.class, ActivityBestsList.class, RestingPulseSync.class, WorkoutProfile.class,
				SyncQueue.class);
		NewProcess.forgetFields(AlertUtil.class, "dialog", "alert");
		AccessToken.setCurrentAccessToken(null);
		AppBuild.setAppBuild(app.getPackageName());
	}

	/** A user logged in on this device (as after a login): the server's session stored in the account. */
	public static void signIn(Application app, StubServer server, StubServer.Account account)
	{
		ElvalioAccount local = ElvalioAccount.getInstance(app);
		local.setDeviceId(server.openSession(account));
		local.setUsername(account.login);
		local.setEmail(account.email);
	}

	/** Waits for the alert with this title and returns it. */
	public static AlertDialog waitForAlert(final String title)
	{
		MainLooper.waitUntil("alert " + title, 15, () -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && alert.isShowing() && title.equals(String.valueOf(shadowOf(alert).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog alert)
	{
		return String.valueOf(shadowOf(alert).getMessage());
	}

	public static void press(AlertDialog alert, int which)
	{
		alert.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The state the system keeps when the screen goes to the background holds no typed password. */
	public static void assertPasswordNotSaved(Activity activity, String password)
	{
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
		for (String key : state.keySet())
			assertNotEquals(key, password, String.valueOf(state.get(key)));
	}

	/** Clicks the view showing this text, as the user would. */
	public static void click(Activity activity, int textId)
	{
		View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
		assertNotNull("no view shows " + activity.getString(textId), view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits until the activity has started another and returns that intent, checking its class. */
	public static Intent waitForStart(final Activity from, Class<? extends Activity> type)
	{
		MainLooper.waitUntil(type.getSimpleName() + " to start", 15, () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity started next, opened with its intent. */
	public static <T extends Activity> T open(Activity from, Class<T> type)
	{
		return Robolectric.buildActivity(type, waitForStart(from, type)).setup().get();
	}

	/** Runs the full sync MyDataSync was started for, and hands its result back to the activity that started it. */
	public static MyDataSync runSync(Activity from)
	{
		Intent intent = waitForStart(from, MyDataSync.class);
		final MyDataSync sync = Robolectric.buildActivity(MyDataSync.class, intent).setup().get();
		MainLooper.waitUntil("the sync to finish", 15, sync::isFinishing);
		shadowOf(from).receiveResult(intent, shadowOf(sync).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		return sync;
	}
}
