/*
 * Static build helpers. They pick the registration entry screen for each build flavour, read the
 * version name and code from the package manager, and combine app name, version and store tag into
 * one string. They also report a fixed build time and debug flag.
 */
package com.elvalio.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LaunchActivity;
import com.elvalio.app.activity.registration.RevUpLoginActivity;
import com.elvalio.app.activity.registration.becolorado.LaunchBeColoradoActivity;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ElvalioAppBuild
{
	public static void launchRegistration(Activity activity)
	{
		Intent  i;

		// Specific Views per app
		//
		if (AppBuild.isRevUpCardioBuild())
		{
			i = new Intent(activity, RevUpLoginActivity.class);
			activity.startActivity(i);
			activity.finish();
		}

		else if (AppBuild.isBeColoradoBuild())
		{
			i = new Intent(activity, LaunchBeColoradoActivity.class);
			i.putExtras(new Bundle());
			activity.startActivity(i);
		}

		// Default
		else
		{
			i = new Intent(activity, LaunchActivity.class);
			i.putExtras(new Bundle());
			activity.startActivity(i);
		}
	}

	public static String getAppVersion(Context context)
	{
		String version = "";

		// If the package lookup fails, the method returns an empty string instead of throwing.
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		}

		return version;
	}

	public static int getAppVersionCode(Context context)
	{
		int versionCode = 0;

		// If the package lookup fails, the method returns 0.
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		}

		return versionCode;
	}

	public static String getAppNameVersion(Context context)
	{
		// Example: name "Elvalio" with version "3.6" gives "Elvalio_3.6_app_store".
		return "" + AppBuild.getAppName() + "_" + getAppVersion(context) + "_" + (isDebugBuild() ? "non_app_store" : "app_store");
	}


	public static String getAppBuildTime()
	{
		String buildTime = "";

		try
		{
			SimpleDateFormat df = new SimpleDateFormat("MMM d yyyy HH:mm:ss", Locale.US);
			// The instant is a fixed millisecond constant, so the text changes only with the
			// device's default time zone, which SimpleDateFormat uses.
			Date buildDateTime = new Date(1491522906073L);

			buildTime = df.format(buildDateTime);
		}
		catch(Exception ex)
		{
			DebugLog.e("ElvalioAppBuild", "error pulling build time.. ");
		}

		return buildTime;
	}

	public static boolean isDebugBuild()
	{
		// Hard-coded false, so getAppNameVersion always ends in "app_store" and the log always
		// prints false.
		boolean debug = false;

		DebugLog.i("ElvalioAppBuild", "BuildConfig.DEBUG: " + debug);

		return debug;
	}

	public static int getSplashScreenResource()
	{
		return R.drawable.elvalio_splash;
	}

	public static int getLogoResource()
	{
		return R.drawable.elvalio_eula_logo;
	}
}
