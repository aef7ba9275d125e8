/*
 * Hands out one lazily created DigifitBillingV3 as the shared billing manager; release shuts it
 * down and clears it, so the next call builds a new one.
 */
package com.elvalio.kit.commerce;

import android.content.Context;

import com.elvalio.billing.v3.DigifitBillingV3;

/**
 * Factory class to return an instance of the billing manager.
 */
public class BillingFactory {
	private static DigifitBillingManager instance = null;
	
	public static DigifitBillingManager getBillingManager (Context context) {
		if (instance == null) {
			// Only the first call's context is used; contexts passed later are ignored.
			instance = new DigifitBillingV3(context);
		}
		
		return instance;
	}
	
	public static void release () {
		if (instance != null) {
			instance.shutdown();
			instance = null;
		}
	}
}
