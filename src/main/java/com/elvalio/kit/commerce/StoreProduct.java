/*
 * Records one purchased privilege: its id, purchase date, number of days bought, and Google Play
 * product id and receipt. A day count of -1 marks unlimited access, which hasPurchased treats as
 * owned whatever the date; any other count expires at purchaseDate plus that many days.
 * productPurchased and setUnlimited both switch a product to unlimited, but only productPurchased
 * keeps an unexpired purchase date. Lookups convert privilege ids and add-method ids to and from
 * the server's string names, giving 0 or an empty string for anything unknown. StoreProducts
 * creates, edits and persists these objects through their package-private fields.
 */
package com.elvalio.kit.commerce;

import com.elvalio.kit.util.DateUtil;

import java.util.Date;

/**
 * 
 * Information about a product, persisted by the client.
 *
 */
public class StoreProduct {
	
	/**
	 * StoreProducts looks products up by this key; getServerNameForPrivilegeId only maps the
	 * values 10001 to 10010.
	 */
	int privilegeId;						// primary identifier for a StoreProduct
    
    /** true once the product has been sent to the server */
	boolean sentToServer = false;
	/**
	 * May be null; the getter then returns NO_RECEIPT_PROVIDED instead.
	 */
	String googlePlayProductReceipt;
	String googlePlayProductId;					// Google Play product id
	/**
	 * 0 puts expiry at the purchase date itself, PRODUCT_UNLIMITED_FLAG means no expiry, and
	 * StoreProducts sets 365 for some privileges.
	 */
	int daysPurchased = 0;
	Date purchaseDate = null;
	/**
	 * 1 and 2 have server names; the default 0 maps to an empty string.
	 */
	int privilegeAddMethod = 0;
	
	public static final int PRODUCT_UNLIMITED_FLAG = -1; // this product's access is unlimited
    /**
     * Returned by getGooglePlayProductReceipt when no receipt is stored, and rejected by
     * hasGooglePlayProductReceipt.
     */
    public static final String NO_RECEIPT_PROVIDED = "No receipt provided";
	
	public StoreProduct() {
		
        // A null id makes isGooglePlayPurchase false, and getGooglePlayProductId then returns "".
        this.googlePlayProductId = null;
			
	}
	
	public void productPurchased() {
		
		// This check runs while daysPurchased still holds its old value. A product bought 30 days
		// ago for 365 days keeps its date, while an expired or undated one gets today's date.
		if (!this.hasPurchased()) {
			this.purchaseDate = new Date();
			
		}
		
		// Set after the check above; from here on, hasPurchased is true whatever the date.
		this.daysPurchased = PRODUCT_UNLIMITED_FLAG;

	}
	
	/**
	 * Whole days from now until purchaseDate plus daysPurchased. For example, 365 days bought
	 * 100.5 days ago gives 264. It returns 0 with no purchase date, and a negative or odd value
	 * for unlimited products, because -1 day is added. The remaining seconds are an int and
	 * overflow past about 24855 days.
	 */
	public int calcDaysRemaining() {
		int daysRemaining = 0;
		if (purchaseDate != null) {
			
			// The 24L makes the product a long; in int arithmetic, any count over 24 days would
			// overflow 2,147,483,647 milliseconds.
			long daysPurchasedInMillis = daysPurchased * 24L * 60 * 60 * 1000;
			Date dateExpired = DateUtil.addTimeInterval(new Date(purchaseDate.getTime()), daysPurchasedInMillis);
			Date dateNow = new Date();
			int daysRemainingInSeconds = DateUtil.timeIntervalSinceDate(dateExpired, dateNow);
			daysRemaining = daysRemainingInSeconds / (24 * 60 * 60);
		}
		return daysRemaining;
	}
	
	public boolean hasPurchased() {
        
		boolean result = false;
		
        // Unlimited wins before the date is looked at, so an unlimited product with a null
        // purchaseDate still counts as purchased.
        if (this.isUnlimited()) {
            result = true;
        } else if (this.purchaseDate != null) {
			
            // The same arithmetic as calcDaysRemaining. With 0 days the expiry equals the
            // purchase date, so the product is already not purchased.
            long daysPurchasedInMillis = this.daysPurchased * 24L * 60 * 60 * 1000;
			Date dateExpired = DateUtil.addTimeInterval(new Date(this.purchaseDate.getTime()), daysPurchasedInMillis);
			Date dateNow = new Date();
			
            // after is strict, so an expiry exactly equal to now is not purchased.
            if (dateExpired.after(dateNow)) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean isGooglePlayPurchase() {
		// An empty id counts the same as a null one.
		return (this.googlePlayProductId != null && !this.googlePlayProductId.isEmpty());
	}
	
	public String getGooglePlayProductId() {
        return (this.googlePlayProductId != null) ? this.googlePlayProductId : "";
	}
	
	public boolean hasGooglePlayProductReceipt() {
        // Null, the sentinel and the empty string all count as having no receipt.
        return (this.googlePlayProductReceipt != null && !NO_RECEIPT_PROVIDED.equals(this.googlePlayProductReceipt) && !this.googlePlayProductReceipt.isEmpty());
	}
	
	public String getGooglePlayProductReceipt() {
        return (this.googlePlayProductReceipt != null) ? this.googlePlayProductReceipt : NO_RECEIPT_PROVIDED;
	}
	
	public void setUnlimited() {
		
        // Unlike productPurchased, this always resets the purchase date to now.
        this.purchaseDate = new Date();
        this.daysPurchased = StoreProduct.PRODUCT_UNLIMITED_FLAG;
	}
	
	public boolean isUnlimited() {
		
		boolean result = false;
		if (this.daysPurchased == StoreProduct.PRODUCT_UNLIMITED_FLAG) {
			result = true;
		}
		
        return result;
	}
	
	/**
	 * Checks a raw duration against the unlimited flag without needing a product instance.
	 */
	public static boolean isDurationUnlimited(int duration) {
        boolean result = false;
        
        if (duration == StoreProduct.PRODUCT_UNLIMITED_FLAG) {
            result = true;
        }
        
		return result;
	}
	
	public String getServerNameForPrivilegeId() {
		String name = "";
		// Inverse of getPrivilegeIdForServerName, so the two tables must be changed together. Any
		// other id gives "".
		switch (privilegeId) {
			case 10001 : name = "PRIVILEGE_ID_CARDIOASSESSMENTS";
																break;
          
			case 10002 : name = "PRIVILEGE_ID_SENSORSENABLED";
			                                                break;
              
            case 10003 : name = "PRIVILEGE_ID_STRUCTUREDWORKOUTCREATION";
                                                            break;
                                                            
            case 10004 : name = "PRIVILEGE_ID_PRO";
                                                            break;
                                                            
            case 10005 : name = "PRIVILEGE_ID_PEDOMETER";
                                                            break;
			
			case 10006 : name = "PRIVILEGE_ID_WEB_PREMIUM";
 																break;
																
            case 10007 : name = "PRIVILEGE_ID_WEB_TRAINER";
                																break;
            
            case 10008 : name = "plus_hr";
                																break;
            
            case 10009 : name = "pro_plus";
                																break;
																				
			case 10010 : name = "star";
                																break;

		}
		return name;
	}
	
	public static int getPrivilegeIdForServerName(String serverId) {
		int privilegeId = 0;
        
		// A null or unrecognised name gives 0, which Subscription.isValid treats as no privilege.
		if (serverId != null) {
            if (serverId.equals("PRIVILEGE_ID_CARDIOASSESSMENTS")) {
                privilegeId = 10001;
            } else if(serverId.equals("PRIVILEGE_ID_SENSORSENABLED")) {
                privilegeId = 10002;
            } else if (serverId.equals("PRIVILEGE_ID_STRUCTUREDWORKOUTCREATION")) {
                privilegeId = 10003;
            } else if (serverId.equals("PRIVILEGE_ID_PRO")) {
                privilegeId = 10004;
            } else if (serverId.equals("PRIVILEGE_ID_PEDOMETER")) {
                privilegeId = 10005;
            } else if (serverId.equals("PRIVILEGE_ID_WEB_PREMIUM")) {
                privilegeId = 10006;
            } else if (serverId.equals("PRIVILEGE_ID_WEB_TRAINER")) {
                privilegeId = 10007;
            } else if (serverId.equals("plus_hr")) {
                privilegeId = 10008;
            } else if (serverId.equals("pro_plus")) {
                privilegeId = 10009;
            } else if (serverId.equals("star")) {
                privilegeId = 10010;
            }
        }
        
        return privilegeId;
    }
    
    public String getServerNameForPrivilegeAddMethodId() {
        String name = "";
        
		// Only 1 and 2 are named; any other value gives "".
		switch (privilegeAddMethod) {
			case 1 : name = "PRIVILEGE_ADDMETHOD_PURCHASED";
                break;
                
			case 2 : name = "PRIVILEGE_ADDMETHOD_GRANDFATHERED";
                break;
		}
        
		return name;
    }
    
    public static int getPrivilegeAddMethodIdForServerName(String serverId) {
        int methodId = 0;
        
        if (serverId != null) {
            if (serverId.equals("PRIVILEGE_ADDMETHOD_PURCHASED")) {
                methodId = 1;
            } else if (serverId.equals("PRIVILEGE_ADDMETHOD_GRANDFATHERED")) {
                methodId = 2;
            }
        }
		
        return methodId;
	}
	
}
