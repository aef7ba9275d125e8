/*
 * Stand-in for the Google Play In-app Billing v3 helper classes (IabHelper & co., which ship as sample code
 * with the Play billing library and are not on Maven Central), written from DigifitBillingV3, their only
 * caller. There is no Play Store here: setup succeeds, the inventory is empty and every purchase flow ends
 * unpaid, unless a test has itself called IabHelper.setPaidForTest(sku).
 */
package com.elvalio.billing.v3;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** The purchase of sku, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
