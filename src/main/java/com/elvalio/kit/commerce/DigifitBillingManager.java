package com.elvalio.kit.commerce;

import android.app.Activity;
import android.content.Intent;

/**
 * Interface to interact with the Google Play billing system
 */
public interface DigifitBillingManager {
	
	// these are the item type strings to pass to various methods
	public static final String ITEM_TYPE_SUBSCRIPTION = "subs";
	/**
	 * Item type values passed as itemType to makePurchase, alongside ITEM_TYPE_SUBSCRIPTION.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Prepares the service for transactions.
	 */
	public void setup ();
	
	/**
	 * Shut down the service.
	 */
	public void shutdown ();
	
	/**
	 * A handler to be notified of any important events
	 */
	public void setBillingListener (DigifitBillingListener listener);
	
	/**
	 * Returns true if the item requested is currently in the in-app purchase inventory
	 */
	public boolean isItemAvailable (String itemId);
	
	/**
	 * Fetches the items that can be purchased.
	 */
	public void queryPurchasableItems ();
	
	/**
	 * Initiates the purchase of the given item.
	 * If a listener is assigned to the DigifitBillingManager, you will be notified through one of the on... methods
	 * @param itemId product to purchase
	 */
	public void makePurchase (String itemId, String itemType, String payload);
	
	/**
	 * Gives the manager a chance to consume a result from the purchase screen. The boolean return
	 * lets the caller tell whether the result was handled here.
	 */
	public boolean handleActivityResult (int requestCode, int resultCode, Intent data);
	
	/**
	 * Sets the activity used to launch the purchase and subscription screens.
	 */
	public void setBillingActivity (Activity context);
	
}
