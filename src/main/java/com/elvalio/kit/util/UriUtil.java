package com.elvalio.kit.util;

import android.content.Context;
import android.net.Uri;

public class UriUtil {

	/**
	 * Creates a resource URL for a given resource id
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Uri createUriForResource(Context context, int resId) {
		// The numeric id refers to the calling package's own resources, so it must come from the
		// same package as the context.
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
	}

	/**
	 * Creates a resource URL for a given resource name
	 * @param context
	 * @param resName		the name of the drawable resource
	 * @return
	 */
	public static Uri createUriForDrawableResource(Context context, String resName) {
		// Only drawable resources can be reached this way, and the name is given without a file
		// extension.
		return Uri.parse("android.resource://" + context.getPackageName() + "/drawable/" + resName);
	}

}
