/*
 * Stand-in for the UserVoice Android SDK (com.uservoice.uservoicesdk, not served by any reachable Maven
 * repository), written from GettingStartedInfoHelpActivity, its only caller. Instead of the SDK's own screens
 * it opens the configured UserVoice site's pages in the browser (ACTION_VIEW).
 */
package com.uservoice.uservoicesdk;

/**
 * The UserVoice site to use, e.g. "example.uservoice.com".
 */
public class Config {

	private final String site;

	public Config(String site) {
		this.site = site;
	}

	public String getSite() {
		return site;
	}
}
