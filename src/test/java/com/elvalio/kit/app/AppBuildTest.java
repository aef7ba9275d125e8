/*
 * Checks that the flavour, app name, home screen title and privilege product id all follow the
 * package name passed to AppBuild.setAppBuild, which holds it as static state. Each call switches
 * the flavour. A package that matches no named flavour counts as the free build.
 */
package com.elvalio.kit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvalio.kit.commerce.StoreProducts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBuildTest {

	/**
	 * AppBuild's flavour outlives a test, so it is reset to this app's own package; otherwise the
	 * next test would start with the last package set here.
	 */
	@After
	public void restoreBuild() {
		AppBuild.setAppBuild(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void flavourComesFromThePackageName() {
		// This app's package, as DigifitTabs passes it.
		AppBuild.setAppBuild(RuntimeEnvironment.getApplication().getPackageName());
		assertTrue(AppBuild.isIRunnerBuild());
		assertFalse(AppBuild.isFreeBuild());
		assertEquals("iRunner", AppBuild.getAppName());
		// The product id for privilege 10006 is looked up again after each switch, and it changes
		// with the flavour.
		assertEquals("dfdrd_prem_y_r", StoreProducts.getPrivilegeProductId(10006));

		AppBuild.setAppBuild("com.elvalio.icardio.app");
		assertTrue(AppBuild.isICardioBuild());
		assertFalse(AppBuild.isIRunnerBuild());
		assertEquals("dfdrd_prem_y_c", StoreProducts.getPrivilegeProductId(10006));

		AppBuild.setAppBuild("com.elvalio.revup.app");
		assertTrue(AppBuild.isRevUpCardioBuild());
		assertEquals("RevUp! Cardio", AppBuild.getAppHomeScreenTitle());

		AppBuild.setAppBuild("com.elvalio.something.app");
		assertTrue(AppBuild.isFreeBuild());
		assertFalse(AppBuild.isBeColoradoBuild() || AppBuild.isISpinBuild() || AppBuild.isIBikerBuild());
		assertEquals("dfdrd_prem_y_d", StoreProducts.getPrivilegeProductId(10006));
	}
}
