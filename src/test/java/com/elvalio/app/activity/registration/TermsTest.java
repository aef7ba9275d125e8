/*
 * Covers two ways to reach the terms. From LaunchActivity, the terms button opens EulaActivity,
 * which shows the full text. A returning user who has "license_agreement" set but no
 * "should_show_new_user_agreement" preference is sent by DigifitTabs to NewEulaAgreementActivity.
 * That screen's accept button stores the preference, starts DigifitTabs and finishes.
 */
package com.elvalio.app.activity.registration;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.AccountTestSupport.open;
import static com.elvalio.app.activity.AccountTestSupport.waitForStart;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.activity.AccountTestSupport;
import com.elvalio.app.activity.DigifitTabs;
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
public class TermsTest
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
	public void readsTheTermsFromRegistration() throws Exception
	{
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		click(launch, R.string.account_terms);
		EulaActivity eula = open(launch, EulaActivity.class);

		String terms = ((TextView) eula.findViewById(R.id.eula_terms_text)).getText().toString();
		assertTrue(terms, terms.startsWith("Terms of Service"));
		assertTrue(terms, terms.contains("By creating an account or using this app you agree to these terms."));
	}

	@Test
	public void acceptsTheNewAgreementAfterAnUpgrade() throws Exception
	{
		// a returning user who has not seen the new agreement yet
		PrefUtil.putString(app, "license_agreement", "YES");
		// Only create() is run; DigifitTabs already starts the agreement screen at that stage.
		DigifitTabs tabs = Robolectric.buildActivity(DigifitTabs.class).create().get();
		NewEulaAgreementActivity agreement = open(tabs, NewEulaAgreementActivity.class);
		assertTrue(((TextView) agreement.findViewById(R.id.eula_text)).getText().toString().contains("Terms of Service"));
		// The preference is still unset while the agreement is shown; accepting is what sets it.
		assertNull(PrefUtil.getString(app, "should_show_new_user_agreement"));

		agreement.findViewById(R.id.eula_accept_button).performClick();
		waitForStart(agreement, DigifitTabs.class);
		// Only its presence is checked, not its value.
		assertNotNull(PrefUtil.getString(app, "should_show_new_user_agreement"));
		assertTrue(agreement.isFinishing());
	}
}
