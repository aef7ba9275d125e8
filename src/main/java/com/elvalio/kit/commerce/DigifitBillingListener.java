package com.elvalio.kit.commerce;

import java.util.ArrayList;

/**
 * Interface to listen for billing events
 */
public interface DigifitBillingListener {
	
	/**
	 * Called after setup of the billing service is complete
	 */
	public void onSetupBillingComplete (boolean success, String errorMessage);
	
	/**
	 * @param items list of available products to purchase
	 */
	public void onQueryInventoryComplete (ArrayList<DigifitBillingItem> items);
	
	/**
	 * Reports a finished purchase with its receipt and the id of the purchased item.
	 */
	public void onPurchaseComplete (String receiptId, String itemId);
	/**
	 * Purchase failure and user cancellation are reported through separate callbacks, each with
	 * the item id.
	 */
	public void onPurchaseFailed (String itemId);
	public void onPurchaseCancelled (String itemId);
}
