package com.elvalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.app.activity.RealTabs;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/**
 * The README's start command: starts the app under Robolectric as Android would and prints what the screen shows.
 * It is not a test (surefire's default names leave it out); run it by name:
 *
 *     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=returning]
 *
 * The stand-in server (stubs/) is started and the app's base_api_url setting points at it. Then the manifest's
 * MAIN/LAUNCHER activity is launched; when it hands over to another screen and finishes (as the launcher does for a
 * first run), that screen is launched next. A first run ends at registration. With -Dstart.user=returning the device
 * holds the session of a user who signed in on an earlier run (account ann@example.com on the server, terms
 * accepted), and the launcher shows the splash and then the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Children.class })
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		StubServer server = StubServer.start();
		try
		{
			// The URL is set before any activity exists, so every server call the app makes goes
			// to the StubServer.
			DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
			System.out.println("Stand-in server: https://" + server.baseApiUrl() + ".example/rpc/json/<api>");
			if ("returning".equals(System.getProperty("start.user")))
			{
				StubServer.Account account = server.createAccount("ann@example.com", "secret77", "ann@example.com");
				ElvalioAccount.getInstance(app).setLogin(account.login);
				ElvalioAccount.getInstance(app).setEmail(account.email);
				ElvalioAccount.getInstance(app).setDeviceId(server.openSession(account));
				// These two preferences record the terms as accepted for the returning user.
				PrefUtil.putString(app, "license_agreement", "YES");
				PrefUtil.putString(app, "should_show_new_user_agreement", new Date().toString());
				System.out.println("User: ann@example.com, signed in on an earlier run");
			}
			else
			{
				System.out.println("User: first run");
			}

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
			// With no launcher activity in the manifest, get(0) throws. With several, the first
			// one the package manager lists is used.
			launch.setClassName(app, launchers.get(0).activityInfo.name);
			Activity screen;
			// The loop has no limit: activities that each start another and finish in onCreate
			// would keep it going.
			while (true)
			{
				System.out.println("Starting " + launch.getComponent().getClassName());
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
				// Only onCreate runs first, so an activity that finishes there is never started or
				// resumed.
				screen = controller.create().get();
				// Taking the intent removes it from the queue, so each started screen is followed
				// only once.
				Intent next = shadowOf(app).getNextStartedActivity();
				// An activity that finished in onCreate is not resumed; the screen it started comes next.
				if (!screen.isFinishing() || next == null)
				{
					// The remaining lifecycle steps run in Android's order. visible() attaches the
					// window, without which print would find no view shown.
					controller.start().postCreate(null).resume().visible();
					break;
				}
				launch = next;
			}
			// This waits after resume so the launcher's splash can be found. If no dialog ever
			// showed, it returns at once.
			waitForSplash();

			System.out.println("Screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView(), "  ");
		}
		finally
		{
			// The server is stopped in finally, so a failed start leaves no server running.
			server.stop();
		}
	}

	/** The launcher keeps a splash up while it loads the workout history (at least 2 s). */
	private static void waitForSplash() throws InterruptedException
	{
		// After 10 s this gives up without failing, and the screen is printed with the splash
		// still up.
		long end = System.currentTimeMillis() + 10000;
		do
		{
			// The sleep gives background loading real time; idle then runs what it posted to the
			// main thread.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing())
				break;
		}
		while (System.currentTimeMillis() < end);
	}

	/** Every visible text, in layout order. */
	private static void print(View view, String indent)
	{
		// isShown is false when the view or any ancestor is hidden, so a hidden group's whole
		// subtree is skipped.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
