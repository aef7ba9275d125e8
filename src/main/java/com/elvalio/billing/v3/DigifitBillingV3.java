package com.elvalio.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.commerce.DigifitBillingListener;
import com.elvalio.kit.commerce.DigifitBillingManager;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;

/**
 * This implementation of a billing manager uses Android In-App Billing v3.
 */
public class DigifitBillingV3 implements DigifitBillingManager {

	private static final String TAG = "DigifitBillingV3";

	private IabHelper mHelper;

	private Activity activity;
	private DigifitBillingListener listener;

	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow

	public DigifitBillingV3(Context context) {

		DebugLog.d(TAG, "Creating IAB helper.");

		this.mHelper = new IabHelper(context, AppBuild.getKey());
	}

	@Override
	public void setBillingActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setBillingListener(DigifitBillingListener listener) {
		this.listener = listener;
	}

	@Override
	public void setup() {
		// Setup runs only once. Later calls re-report both results straight away but do not query
		// inventory again.
		if (!mHelper.mSetupDone) {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					DebugLog.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// On failure only "inapp" is reported, so the listener gets no "subs"
						// result. The listener must be set before setup() is called.
						listener.onSetupBillingComplete(false, "inapp");
					} else {
						// Have we been disposed of in the meantime? If so, quit.
						if (mHelper == null)
							return;
						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						listener.onSetupBillingComplete(true, "inapp");
						// After a successful setup the listener always gets two calls, "inapp" and
						// then "subs". The inventory query starts only after both calls.
						listener.onSetupBillingComplete(mHelper.subscriptionsSupported(), "subs");
						DebugLog.d(TAG, "Setup successful.");
						queryPurchasableItems();
					}
				}
			});
		} else {
			listener.onSetupBillingComplete(true, "inapp");
			listener.onSetupBillingComplete(mHelper.subscriptionsSupported(), "subs");
		}

	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			DebugLog.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// A failed query delivers null, so the listener must accept a null inventory.
				listener.onQueryInventoryComplete(null);
			} else {
				DebugLog.d(TAG, "Query inventory was successful.");

				// does the user have the pro version?
				String productId = StoreProducts.getPrivilegeProductId(10004);
				Purchase purchase = inventory.getPurchase(productId);
				// Because verifyDeveloperPayload accepts every purchase, this depends only on the
				// product being present in the inventory.
				boolean mIsPro = (purchase != null && verifyDeveloperPayload(purchase));
				DebugLog.d(TAG, "User is " + (mIsPro ? "PRO" : "NOT PRO"));
				if (mIsPro) {
					purchase.getSku();
					purchase.getToken();
					DebugLog.i(TAG, "Google inventory shows Pro is already purchased.");
					// TODO: turn on PRO if it was not purchased on THIS device but is shown to be purchased by google
				}

				String productSensorId = StoreProducts.getPrivilegeProductId(10002);
				Purchase purchaseSensor = inventory.getPurchase(productSensorId);
				boolean mIsSensorsOn = (purchaseSensor != null && verifyDeveloperPayload(purchaseSensor));
				DebugLog.d(TAG, "User " + (mIsSensorsOn ? "HAS" : "DOES NOT HAVE") + " sensors.");
				if (mIsSensorsOn) {
					purchaseSensor.getSku();
					purchaseSensor.getToken();
					DebugLog.i(TAG, "Google inventory shows Sensors usage are already purchased.");
					// TODO: turn on sensor capabilities if it was not purchased on THIS device but is shown to be purchased by google
				}

				String productAssessmentsId = StoreProducts.getPrivilegeProductId(10001);
				Purchase purchaseAssessments = inventory.getPurchase(productAssessmentsId);
				boolean mIsAssessmentsOn = (purchaseAssessments != null && verifyDeveloperPayload(purchaseAssessments));
				DebugLog.d(TAG, "User " + (mIsAssessmentsOn ? "HAS" : "DOES NOT HAVE") + " assessments.");
				if (mIsAssessmentsOn) {
					purchaseAssessments.getSku();
					purchaseAssessments.getToken();
					DebugLog.i(TAG, "Google inventory shows fitness assessments are already purchased.");
					// TODO: turn on assessments if it was not purchased on THIS device but is shown to be purchased by google
				}

			}
		}
	};

	@Override
	public void queryPurchasableItems() {
		DebugLog.i(TAG, "queryPurchasableItems");
		try {
			// If another async operation is still running, the query is dropped after logging, and
			// the listener never gets onQueryInventoryComplete.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			DebugLog.e(TAG, "Error: " + e);
		}
	}

	@Override
	public void makePurchase(String itemId, String itemType, String developerPayload) {
		try {
			// Purchases started while the helper is busy are dropped the same way, with no
			// listener callback. The activity must be set first, and it must pass RC_REQUEST
			// results to handleActivityResult.
			mHelper.launchPurchaseFlow(this.activity, itemId, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			DebugLog.e(TAG, "Error: " + e);
		}
	}

	@Override
	public boolean isItemAvailable(String item) {

		return false;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) {
			return false;
		}
		// Returns false after shutdown, leaving the caller to handle the result itself.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void shutdown() {

		DebugLog.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			try {
				// wrap in a try catch to allow rest of app to continue processing
				mHelper.dispose();
			} catch (Exception e) {
				DebugLog.e(TAG, "Error: " + e);
			}
			// The helper is cleared even when dispose() throws, because the async callbacks treat
			// a null helper as disposed and return without touching the listener or activity.
			mHelper = null;

			activity = null;
			listener = null;
		}

	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			DebugLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// Response -1005 is reported as a cancellation with an empty string. Every other
				// failure passes the helper's message.
				if (result.getResponse() == -1005) { //$NON-NLS-1$
					listener.onPurchaseCancelled(""); //$NON-NLS-1$
				} else {
					listener.onPurchaseFailed(result.getMessage());
				}

				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				listener.onPurchaseFailed("Authenticity verification failed."); //$NON-NLS-1$
				return;
			}

			DebugLog.d(TAG, "Purchase successful: " + purchase);

			String productId = purchase.getSku();
			String receipt = purchase.getToken();

			// record the purchase locally
			storePurchase(productId, receipt);
			listener.onPurchaseComplete(productId, receipt);
		}
	};

	void storePurchase(String productId, String receipt) {

		// Convert the Google product id string into an integer privilege id
		int privilegeId = StoreProducts.getPrivilegeIdForGooglePlayProductId(productId);

		Context context = activity.getApplicationContext();
		StoreProducts.saveProductForPrivilege(context, privilegeId, receipt);
	}

	/** Verifies the developer payload of a purchase; currently accepts every purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		/*
		 * TODO: verify that the developer payload of the purchase is correct. It will be the same one that you sent when initiating the purchase.
		 */

		return true;
	}

}
