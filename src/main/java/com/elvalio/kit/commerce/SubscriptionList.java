package com.elvalio.kit.commerce;

import android.content.Context;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.JSONSync;
import com.elvalio.kit.weblocker.SyncManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Defines a simple list of Subscriptions
 *
 */
public class SubscriptionList implements JSONSync
{
	private static final String TAG = "SubscriptionList";
	private Context context;
	public static final String UPGRADES_SUBSCRIPTION_LIST = "subscription/list";
	public static final String UPGRADES_SUBSCRIPTION_UPDATE = "subscription/grant_subscription_access";
	
	private ArrayList<Subscription> subscriptions;

	// sync manager used to queue the send step
	private SyncManager syncManager;
	
	private ArrayList<StoreProduct> products;
	
	//=================================================================================
	/**
	 * Constructor that initializes an empty list of Subscription entries
	 * 
	 * @param contextX
	 */
	public SubscriptionList(Context contextX)
	{
		this.context = contextX.getApplicationContext();
		
		// initialize all arrays
		subscriptions = new ArrayList<Subscription>();
		products = new ArrayList<StoreProduct>();
	}
	
	/**
	 * Constructor that initializes from the passed jsonArray
	 * 
	 * @param contextX
	 */
	public SubscriptionList(Context contextX, JSONArray jsonArrayOfSusbcriptions)
	{
		this.context = contextX.getApplicationContext();
		
		// initialize all arrays
		subscriptions = new ArrayList<Subscription>();
		products = new ArrayList<StoreProduct>();

		// will load the data in
		load(jsonArrayOfSusbcriptions);
	}
	
	//=================================================================================
	/**
	 * Loads the passed array of JSONSubscriptions datat into this container
	 * 
	 * @param jsonSubscriptionArray
	 */
	public void load(JSONArray jsonSubscriptionArray)
	{
		DebugLog.i(TAG, "load()");

		// A null array is not guarded, so callers must pass a non-null JSONArray; entries whose
		// Subscription reports itself invalid are dropped, so getNum() can be smaller than the
		// array length.
		int n = jsonSubscriptionArray.length();
		for (int i=0; i<n; i++) {
			JSONObject jsonSubscription = JSONUtils.getJSONObjectFromArray(jsonSubscriptionArray, i);
			Subscription subscription = new Subscription(jsonSubscription);
			// Only valid subscriptions are kept, which lets the index and privilege lookups below
			// assume every entry is usable.
			if (subscription.isValid()) subscriptions.add(subscription);
		}
	}

	//=================================================================================
	/**
	 * Returns the number of subscriptions contained in this list
	 * @return
	 */
	public int getNum()
	{
		return subscriptions.size();
	}
	
	//=================================================================================
	/**
	 * Returns the subscription at the specified index.
	 * @param index
	 * @return
	 */
	public Subscription getSubscription(int index)
	{
		Subscription result = null;
		
		// Out-of-range indexes, including negative ones, return null instead of throwing.
		if (index >= 0 && index < getNum()) {
			result = subscriptions.get(index);
		}
		return result;
	}

	//=================================================================================
	/**
	 * Returns the matching subscription for the associated privilegeID
	 * @param id
	 * @return
	 */
	public Subscription getSubscriptionForPrivilegeId(int id)
	{
		// This is a linear scan that returns the first entry with the privilege id, so if the
		// server sends duplicates, later ones are never matched here.
		Subscription result = null;	
		int n = getNum();
		for (int i=0; i<n; i++) {
			result = getSubscription(i);
			if (result.getPrivilegeId() == id) {
				break;
			}
			// Reset so that a scan with no match ends with null rather than the last entry
			// checked.
			result = null;
		}
		return result;
	}
	//=================================================================================
	/**
	 * Returns the reference to the sync manager
	 * 
	 * @return
	 */
	public SyncManager getSyncManager() {
		return syncManager;
	}
	
	/**
	 * Sets the sync manager used by this class
	 * 
	 * @param syncManager
	 */
	public void setSyncManager(SyncManager syncManager) {
		this.syncManager = syncManager;
	}
	
	//=================================================================================
	/**
	 * After we obtain the subscriptions from the server, we need to check the incoming and current lists to be sure they match, we update the data in place
	 * and prepare any changes to send to the server
	 * 
	 * @param serverList
	 */
	private void processSubscriptions(SubscriptionList serverList)
	{
		DebugLog.i(TAG, "processSubscriptions()");

		// we will process the list by verifying that the existing products list matches the one from the server. There will be corrections
		// that are published from both the device or the server 
		ArrayList<StoreProduct> productsToUpdate = new ArrayList<StoreProduct>();

		// The device-side product store is a shared instance; the changes below mutate it in place
		// and are persisted by the save call at the end.
		StoreProducts storeProducts = StoreProducts.getInstance(context);
		
		// prepare to mark all privileges as not synced by default
		storeProducts.clearAllSyncedPrivileges();
		
		// update all existing matches or to be sent to the server
		for (int i=0; i<storeProducts.getNumProducts(); i++)
		{
			StoreProduct product = storeProducts.getProductByIndex(i);
			
			// A product with a server entry is reconciled field by field; one without is treated
			// as not yet uploaded.
			Subscription serverSubcription = serverList.getSubscriptionForPrivilegeId(product.privilegeId);
			if (serverSubcription != null) {
				
				Date serverDate = serverSubcription.getPurchaseDate();
				int serverDuration = serverSubcription.getDuration();
				
				// Unlimited wins in both directions: the device pushes its unlimited state up, and
				// an unlimited server entry overrides a limited device entry.
				if (product.isUnlimited()) {
					// the device shows unlimited, send it to the server unless the server is unlimited too
					if (!StoreProduct.isDurationUnlimited(serverDuration)) {
						productsToUpdate.add(product);
					}
				} else {
					if (StoreProduct.isDurationUnlimited(serverDuration)) {
						// No upload is queued here because the server already holds the unlimited
						// state.
						product.setUnlimited();
					} else if (serverDate.equals(product.purchaseDate) == false) {
						// the dates differ, keep the later one
						if (serverDate.after(product.purchaseDate)) {
							// The later of the two purchase dates is kept, for example a device
							// date of March 1 and a server date of March 5 leaves March 5 on the
							// device.
							product.purchaseDate = serverDate;
						}
						// The server duration is taken whenever the dates differ, even when the
						// device date is the later one.
						product.daysPurchased = serverDuration;
						
						if (product.purchaseDate != serverDate) {
							// the device date is newer, queue it for sending to the server
							productsToUpdate.add(product);
						}
					}
				}
				
			} else {
				// we don't have a server match, so if we have purchased it, it wasn't synced yet and needs to be sent to the server
				if (product.hasPurchased()) {
					// The same product can only be queued once per pass, since each device product
					// is visited a single time.
					DebugLog.i(TAG, "Adding product to upload: " + product.getServerNameForPrivilegeId());
					productsToUpdate.add(product);
				}
			}
		}
		
		// add server subscriptions that do not exist on the device
		for (int i=0; i<serverList.getNum(); i++)
		{
			Subscription serverSubscription = serverList.getSubscription(i);
			
			int incomingPrivilegeId = serverSubscription.getPrivilegeId();
			Date incomingPurchaseDate = serverSubscription.getPurchaseDate();
			int incomingDuration = serverSubscription.getDuration();
			String incomingAddMethodName = serverSubscription.getServerMethodId();
			// Add method 1 is used when the server supplies no method name.
			int privilegeAddMethodId = 1;
			if(incomingAddMethodName != null){
				privilegeAddMethodId = StoreProduct.getPrivilegeAddMethodIdForServerName(incomingAddMethodName);
			}
			
			StoreProduct deviceProduct = storeProducts.getProductForPrivilegeId(incomingPrivilegeId);
			if(deviceProduct == null){
				// Products created from server data are marked as already sent, so they are not
				// echoed back in the next send step.
				StoreProduct theNewProduct = storeProducts.addProduct(incomingPrivilegeId, true, privilegeAddMethodId);
				if(theNewProduct != null)
				{
					theNewProduct.sentToServer = true;
					theNewProduct.purchaseDate = incomingPurchaseDate;
					theNewProduct.daysPurchased = incomingDuration;
				}
			}
		}
		
		// save the products
		StoreProducts.save(context);
		
		// we have some products we want to update things we didn't find on the server or new changes from the user.
		if (productsToUpdate.size() > 0) {
			// The send payload and the success marking in responseFromSend both read this field.
			// It is replaced only when there is something to upload.
			products = productsToUpdate;
			// queue a send step
			syncManager.insertSyncStep(this, 2, SyncManager.SYNC_STEP_SEND_SUBSCRIPTION_LIST);
		}
	}
	
	//=================================================================================
	@Override
	public String getSyncDesc() {
		return "Syncing Subscriptions...";
	}
	
	@Override
	public Object jsonForGetRequest() {
		DebugLog.i(TAG, "jsonForGetRequest()");
		
		ElvalioAccount elvalioAccount = ElvalioAccount.getInstance(context);
		String deviceId = elvalioAccount.getDeviceId();
		// The device id is inserted into the JSON text unescaped, so a quote in it would produce
		// invalid JSON.
		String getRequest = String.format("{\"deviceId\":\"%s\"}", deviceId);
		DebugLog.i(TAG, "get request: " + getRequest);
		return getRequest;
	}

	@Override
	public Object jsonForSendRequest() {
		DebugLog.i(TAG, "jsonForSendRequest()");
		
		ElvalioAccount elvalioAccount = ElvalioAccount.getInstance(context);

		JSONObject sendDictionary = new JSONObject();
		
		// insert the deviceId from the account
		JSONUtils.put(sendDictionary, "deviceId", elvalioAccount.getDeviceId());
		
		// insert all the products we need to add as subscriptions
		JSONArray subscriptionArray = new JSONArray();
		for (int i=0; i<products.size();i++)
		{
			StoreProduct product = products.get(i);
			
			String serverModuleName = product.getServerNameForPrivilegeId();
			String methodId = product.getServerNameForPrivilegeAddMethodId();
			String googlePlayProductId = product.getGooglePlayProductId();
			String googlePlayProductReceipt = product.getGooglePlayProductReceipt();
			
			// Locale.US keeps the digits ASCII, for example 30 days becomes "30" on every device
			// locale. The duration is sent as a string, not a number.
			String durationString = String.format(Locale.US, "%d", product.daysPurchased);
			JSONObject subscriptionContents = new JSONObject();
			JSONUtils.put(subscriptionContents, "duration", durationString);
			JSONUtils.put(subscriptionContents, "moduleId", serverModuleName);
			JSONUtils.put(subscriptionContents, "methodId", methodId);
			JSONUtils.put(subscriptionContents, "purchaseDate", DateUtil.formatDate(product.purchaseDate));
			JSONUtils.put(subscriptionContents, "googlePlayProductID", googlePlayProductId);
			JSONUtils.put(subscriptionContents, "googlePlayProductReceipt", googlePlayProductReceipt);
			
			subscriptionArray.put(subscriptionContents);
		}
		JSONUtils.put(sendDictionary, "subscriptions", subscriptionArray);
		
		DebugLog.i(TAG, "send request: " + sendDictionary);
		return sendDictionary.toString();
	}

	@Override
	public void responseFromGet(JSONObject dictionaryResponse) {
		DebugLog.i(TAG, "responseFromGet(): " + dictionaryResponse);
		// On an error response nothing is reconciled, and the device products and their sync flags
		// are left as they were.
		if(dictionaryResponse.has("error")){
			JSONObject errorContents = JSONUtils.getJSONObject(dictionaryResponse, "error");
			String errorCode = JSONUtils.getString(errorContents, "code");
			String errorMessage = JSONUtils.getString(errorContents, "message");
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", errorCode,errorMessage));	
		} else {
			JSONArray arySubscriptions = JSONUtils.getJSONArray(dictionaryResponse, "subscriptions");
			SubscriptionList serverList = null;
			// an empty subscriptions array still yields a valid (empty) list
			if(arySubscriptions != null){
				serverList = new SubscriptionList(context, arySubscriptions);
			}

			if (serverList != null) processSubscriptions(serverList);
		}

	}

	@Override
	public void responseFromSend(JSONObject dictionaryResponse) {
		DebugLog.i(TAG, "responseFromSend(): " + dictionaryResponse);
		if(dictionaryResponse.has("error")){
			JSONObject errorContents = JSONUtils.getJSONObject(dictionaryResponse, "error");
			String errorCode = JSONUtils.getString(errorContents, "code");
			String errorMessage = JSONUtils.getString(errorContents, "message");
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", errorCode,errorMessage));	
		}
		else {
			// here we will mark all the items we sent as having sent to the server
			DebugLog.i(TAG, "SyncSucceeded: marking subscriptions as synced");

			// if this call succeeded, then the following products all successfully synced and should be flagged so.
			for (int i=0; i<products.size(); i++) {
				StoreProduct product = products.get(i);
				product.sentToServer = true;
			}
		}
	}

	@Override
	public String urlStringForGet() {
		return DeviceConfig.getInstance(context).getWeblockerAPI(UPGRADES_SUBSCRIPTION_LIST);		
	}

	@Override
	public String urlStringForSend() {
		return DeviceConfig.getInstance(context).getWeblockerAPI(UPGRADES_SUBSCRIPTION_UPDATE);		
	}
}
