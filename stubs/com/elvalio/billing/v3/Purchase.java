/*
 * Stand-in for the Google Play In-app Billing v3 helper classes (IabHelper & co., which ship as sample code
 * with the Play billing library and are not on Maven Central), written from DigifitBillingV3, their only
 * caller. There is no Play Store here: setup succeeds, the inventory is empty and every purchase flow ends
 * unpaid, unless a test has itself called IabHelper.setPaidForTest(sku).
 */
package com.elvalio.billing.v3;

/**
 * A purchase of one product: its sku and the purchase token (the receipt).
 */
public class Purchase {

	private final String sku;
	private final String token;

	public Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: sku " + sku + ", token " + token;
	}
}
