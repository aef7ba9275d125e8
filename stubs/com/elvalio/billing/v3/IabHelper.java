/*
 * Stand-in for the Google Play In-app Billing v3 helper classes (IabHelper & co., which ship as sample code
 * with the Play billing library and are not on Maven Central), written from DigifitBillingV3, their only
 * caller. There is no Play Store here: setup succeeds, the inventory is empty and every purchase flow ends
 * unpaid, unless a test has itself called IabHelper.setPaidForTest(sku).
 */
package com.elvalio.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Answers every request on the main thread, as the Play helper does. One query or purchase flow may run at a
 * time; starting another while one is pending throws IabAsyncInProgressException.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** Skus a test's own call has marked as paid for. */
	private static final Set<String> paidSkus = new LinkedHashSet<String>();

	/**
	 * For tests only: the stand-in store treats sku as paid for, so a purchase flow of it succeeds and the
	 * inventory lists it.
	 */
	public static synchronized void setPaidForTest(String sku) {
		paidSkus.add(sku);
	}

	/** For tests only: forget every sku setPaidForTest marked. */
	public static synchronized void clearPaidForTest() {
		paidSkus.clear();
	}

	private static synchronized boolean isPaid(String sku) {
		return paidSkus.contains(sku);
	}

	public boolean mSetupDone = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed = false;
	private String asyncOperation = null;

	/**
	 * This stub ignores context and key. The Play helper keeps the key and verifies purchase
	 * signatures with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				mSetupDone = true;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	/**
	 * Fixed true here. The Play helper reports what setup found.
	 */
	public boolean subscriptionsSupported() {
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// There is no setup-done check here. The Play helper throws IllegalStateException when
		// setup has not finished.
		startAsync("refresh inventory");
		handler.post(new Runnable() {
			@Override
			public void run() {
				asyncOperation = null;
				if (disposed) {
					return;
				}
				Inventory inventory = new Inventory();
				synchronized (IabHelper.class) {
					for (String sku : paidSkus) {
						inventory.addPurchase(purchaseOf(sku));
					}
				}
				if (listener != null) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		startAsync("launchPurchaseFlow");
		handler.post(new Runnable() {
			@Override
			public void run() {
				asyncOperation = null;
				if (disposed || listener == null) {
					return;
				}
				if (isPaid(sku)) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchaseOf(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing unavailable: there is no Play Store, " + sku + " was not bought."), null);
				}
			}
		});
	}

	/**
	 * The stand-in starts no purchase activity, so no activity result is ever its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
		mSetupDone = false;
		handler.removeCallbacksAndMessages(null);
		asyncOperation = null;
	}

	private void startAsync(String operation) throws IabAsyncInProgressException {
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation ("
					+ asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	private static Purchase purchaseOf(String sku) {
		return new Purchase(sku, "stand-in-token-" + sku);
	}
}
