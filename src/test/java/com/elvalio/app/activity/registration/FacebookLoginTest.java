/*
 * Signs in through the Facebook SDK without a network by answering the SDK's login screen
 * directly. signInWithFacebook clicks the button and reads the request the SDK put into the
 * started intent. It then builds an access token from the StubServer's token and the request's
 * application id, and returns a token result through reflection on nonpublic SDK classes. One test
 * shows a new Facebook user getting an account and a profile. The other pairs the login with an
 * existing account through the pairing dialog, runs a sync and ends on DigifitTabs with the task
 * cleared.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.press;
import static com.elvalio.app.activity.AccountTestSupport.runSync;
import static com.elvalio.app.activity.AccountTestSupport.waitForAlert;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.profile.Profile;
import com.elvalio.stubserver.StubServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest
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

	/**
	 * Taps the Facebook button and answers the login screen it opens as Facebook does: a login
	 * result carrying an access token for the request that screen was given.
	 */
	private static void signInWithFacebook(LaunchActivity launch, String token) throws Exception
	{
		launch.findViewById(R.id.facebook_login_button).performClick();
		Intent facebook = shadowOf(launch).getNextStartedActivity();
		// The extra and key names must match what the SDK's login screen reads, or the request
		// comes back null.
		Bundle extras = facebook.getBundleExtra("com.facebook.LoginFragment:Request");
		Parcelable request = extras.getParcelable("request");
		Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
		// The token carries the application id of the request, so the SDK takes it as an answer to
		// that request; the permissions email and user_birthday are marked as granted.
		AccessToken accessToken = new AccessToken(token, (String) call(requestType, request, "getApplicationId"), "4711",
				Arrays.asList("email", "user_birthday"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
		// createTokenResult is not public, which is why it is looked up by its parameter types and
		// made accessible.
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
		tokenResult.setAccessible(true);
		Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
		// Delivers the result to the activity as if the login screen returned RESULT_OK; idling
		// then runs the main-thread work that the result queued.
		shadowOf(launch).receiveResult(facebook, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object call(Class<?> type, Object target, String name) throws Exception
	{
		// getDeclaredMethod sees only methods declared on that exact type, not inherited ones, so
		// the SDK class itself is passed.
		Method method = type.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}

	@Test
	public void aNewFacebookUserGetsAnAccount() throws Exception
	{
		// Registers a token on the server for this email and name; the assertions below expect
		// both on the new account.
		String token = server.facebookUser("fay@example.com", "Fay Lee");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		signInWithFacebook(launch, token);

		open(launch, ThankYouActivity.class);
		// The account records its login as "Facebook", not as the email address.
		assertEquals("Facebook", ElvalioAccount.getInstance(app).getLogin());
		assertEquals("fay@example.com", ElvalioAccount.getInstance(app).getEmail());
		assertEquals("Fay Lee", Profile.getInstance(app).getName());
		assertEquals("fay@example.com", server.findAccount("fay@example.com").email);
	}

	@Test
	public void aFacebookUserWithAnAccountPairsItAndSyncs() throws Exception
	{
		server.createAccount("gus@example.com", "secret77", "gus@example.com");
		String token = server.facebookUser("gus@example.com", "Gus Hale");
		final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		signInWithFacebook(launch, token);

		// An account already exists with the same email, and the test expects a pairing dialog
		// instead of a new account.
		AlertDialog pair = waitForAlert("Pair with Existing Account");
		((EditText) pair.findViewById(R.id.login)).setText("gus@example.com");
		((EditText) pair.findViewById(R.id.password)).setText("secret77");
		press(pair, AlertDialog.BUTTON_POSITIVE);
		// The next started activity marks the end of the pairing; the wait allows up to 15.
		MainLooper.waitUntil("the pairing", 15, () -> shadowOf(launch).peekNextStartedActivity() != null);
		assertEquals("Facebook Login: You have successfully paired your account.", ShadowToast.getTextOfLatestToast());

		runSync(launch);
		Intent tabs = waitForStart(launch, DigifitTabs.class);
		// FLAG_ACTIVITY_CLEAR_TOP must be set on the DigifitTabs intent.
		assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("gus@example.com", ElvalioAccount.getInstance(app).getUsername());
	}
}
