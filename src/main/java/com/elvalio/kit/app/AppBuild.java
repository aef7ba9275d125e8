package com.elvalio.kit.app;

import com.elvalio.app.BuildConfig;

import java.util.Locale;

/**
 * The build flavour (iCardio, iBiker, iRunner, iSpin, Free, RevUp! Cardio, BeColorado), read from the
 * application's package name, plus the app name, version, device name and store key.
 * Until setAppBuild() runs, the values are those of this build (BuildConfig).
 */
public class AppBuild
{
	private static final int ICARDIO = 1;
	private static final int IBIKER = 2;
	private static final int IRUNNER = 3;
	private static final int ISPIN = 4;
	private static final int FREE = 5;
	private static final int REVUP_CARDIO = 6;
	private static final int BECOLORADO = 7;

	/**
	 * Set from BuildConfig when the class loads, so the getters work before setAppBuild is called.
	 */
	private static int build = buildFromPackageName(BuildConfig.APPLICATION_ID);
	private static String appVersion = BuildConfig.VERSION_NAME;

	/**
	 * Picks the flavour from a package name such as "com.elvalio.irunner.app".
	 * Unknown names count as the free build.
	 */
	private static int buildFromPackageName(String packageName)
	{
		// Lowercased with Locale.US so the match does not depend on the device locale; a null name
		// becomes "" and so the free build.
		String name = packageName == null ? "" : packageName.toLowerCase(Locale.US);

		// The first match wins: a name containing two flavour names gets the one tested earlier.
		if (name.contains("icardio"))
			return ICARDIO;
		if (name.contains("ibiker"))
			return IBIKER;
		if (name.contains("irunner"))
			return IRUNNER;
		if (name.contains("ispin"))
			return ISPIN;
		if (name.contains("revup"))
			return REVUP_CARDIO;
		if (name.contains("becolorado"))
			return BECOLORADO;
		return FREE;
	}

	public static void setAppBuild(String packageName)
	{
		build = buildFromPackageName(packageName);
	}

	public static void setAppVersion(String version)
	{
		appVersion = version;
	}

	public static String getAppVersion()
	{
		return appVersion;
	}

	public static String getAppName()
	{
		switch (build)
		{
			case ICARDIO:		return "iCardio";
			case IBIKER:		return "iBiker";
			case IRUNNER:		return "iRunner";
			case ISPIN:			return "iSpin";
			case REVUP_CARDIO:	return "RevUpCardio";
			case BECOLORADO:	return "BeColorado";
			// The free build and any unknown value are both named "Digifit".
			default:			return "Digifit";
		}
	}

	/**
	 * The app name sent with a new account.
	 */
	public static String getAppNameForAccountCreation()
	{
		// e.g. "RevUpCardio" becomes "revupcardio".
		return getAppName().toLowerCase(Locale.US);
	}

	/**
	 * The title the user sees on the home screen (also the client name of partner logins).
	 */
	public static String getAppHomeScreenTitle()
	{
		switch (build)
		{
			case REVUP_CARDIO:	return "RevUp! Cardio";
			case BECOLORADO:	return "Be Colorado";
			default:			return getAppName();
		}
	}

	/**
	 * Manufacturer and model, e.g. "samsung_SM-G900F".
	 */
	public static String getDeviceName()
	{
		return android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
	}

	/**
	 * The store's public key for checking purchases. No key is built in, so there is none.
	 */
	public static String getKey()
	{
		return null;
	}

	public static boolean isICardioBuild()
	{
		return build == ICARDIO;
	}

	public static boolean isIBikerBuild()
	{
		return build == IBIKER;
	}

	public static boolean isIRunnerBuild()
	{
		return build == IRUNNER;
	}

	public static boolean isISpinBuild()
	{
		return build == ISPIN;
	}

	public static boolean isFreeBuild()
	{
		return build == FREE;
	}

	public static boolean isRevUpCardioBuild()
	{
		return build == REVUP_CARDIO;
	}

	public static boolean isBeColoradoBuild()
	{
		return build == BECOLORADO;
	}
}
