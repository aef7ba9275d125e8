/*
 * Stand-in for the Google Play In-app Billing v3 helper classes (IabHelper & co., which ship as sample code
 * with the Play billing library and are not on Maven Central), written from DigifitBillingV3, their only
 * caller. There is no Play Store here: setup succeeds, the inventory is empty and every purchase flow ends
 * unpaid, unless a test has itself called IabHelper.setPaidForTest(sku).
 */
package com.elvalio.billing.v3;

/**
 * The outcome of a billing operation: a response code (0 = OK, negative = helper errors such as -1005 user
 * cancelled) and a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// The message is kept as given. The Play helper appends the response description.
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
