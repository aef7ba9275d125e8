/*
 * Stand-in for the UserVoice Android SDK (com.uservoice.uservoicesdk, not served by any reachable Maven
 * repository), written from GettingStartedInfoHelpActivity, its only caller. Instead of the SDK's own screens
 * it opens the configured UserVoice site's pages in the browser (ACTION_VIEW).
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice {

	private static Config config;

	public static void init(Config config, Context context) {
		UserVoice.config = config;
	}

	/** The site's portal: help articles and feedback. */
	public static void launchUserVoice(Context context) {
		open(context, "/");
	}

	public static void launchForum(Context context) {
		open(context, "/forums");
	}

	public static void launchPostIdea(Context context) {
		open(context, "/forums/new_idea");
	}

	private static void open(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + config.getSite() + path));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
