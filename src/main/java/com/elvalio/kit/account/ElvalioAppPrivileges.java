package com.elvalio.kit.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.kit.commerce.StoreProduct;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;

/**
 * Accesses Elvalio's Application Privileges.
 * <br>
 *Elvalio Application Privileges are the global privileges for all Elvalio Applications.
 *
 *The Elvalio Application Privilege represents if the user has a Privilege in their account so that
 *they unlock some feature of the app.
 *
 *Privileges are stored internally through StoreProducts so the user remains unlocked after closing the app.
 *
 */
public class ElvalioAppPrivileges {
	
	//App privileges start at this base id.
	public static final int PRIVILEGE_ID_BASE = 10000;
	
	//How the privilege was added.
	//Purchased.
	public static final int PRIVILEGE_ADDMETHOD_PURCHASED = 1;
	//Grandfathered.
	public static final int PRIVILEGE_ADDMETHOD_GRANDFATHERED = 2;
	
	/**
	 * The four keys below are read only from the legacy preferences file during migration, not
	 * from StoreProducts.
	 */
	private static final String TAG = "ElvalioAppPrivileges";
	private static final String ACCOUNT_CARDIOASSESSMENTS = "account_cardioAssessments";
	private static final String ACCOUNT_STRUCTUREDWORKOUTS = "account_structureWorkouts";
	private static final String ACCOUNT_SENSORSENABLED = "account_sensorsEnabled";
	private static final String ACCOUNT_PRO = "account_pro";
	
	/**
	 * A negative value, so it can never collide with a real privilege id, which all lie at or
	 * above PRIVILEGE_ID_BASE.
	 */
	public static final int PRIVILEGE_ID_UPSELLGENERAL = -1;
	
	// Enables
	public static final int PRIVILEGE_ID_CARDIOASSESSMENTS = 10001;
	public static final int PRIVILEGE_ID_SENSORSENABLED    = 10002;
	public static final int PRIVILEGE_ID_STRUCTUREDWORKOUTCREATION = 10003;	
	// Also granted by any of the three above IDs
	public static final int PRIVILEGE_ID_PRO = 10004;
	
	//
	// Subscriptions
	//
	public static final int PRIVILEGE_ID_PEDOMETER = 10005;
	public static final int PRIVILEGE_ID_WEB_PREMIUM = 10006;
	public static final int PRIVILEGE_ID_WEB_TRAINER = 10007;
	
	public static final int PRIVILEGE_ID_PLUS_HR = 10008;
	public static final int PRIVILEGE_ID_PRO_PLUS = 10009;
	public static final int PRIVILEGE_ID_STAR = 10010;
	
	
	/**
	 * Determines if both cardio assessments and sensors are enabled.
	 *
	 * @return
	 */
	public static boolean isAccountFullyUpgraded(Context context) {
		// Structured workout creation is not part of this check, so an account can be "fully
		// upgraded" without it.
		return (isCardioAssessmentsEnabled(context) && isSensorsEnabled(context));
	}


	/**
	 * Determines if any of cardio assessments, sensors or structured workout creation is enabled.
	 * @param context
	 * @return
	 */
	public static boolean isAccountPartiallyUpgraded(Context context) {
		return (isCardioAssessmentsEnabled(context) || isSensorsEnabled(context) || isCustomStructuredWorkoutCreationEnabled(context));
	}

	/**
	 * Determines if Pro or Plus is enabled.
	 * @param context
	 * @return
	 */
	public static boolean areAnyPrivilegesEnabled (Context context) {
		// Pro also covers the three single privileges and Plus also covers Pro Plus and Star, so
		// this is true for any of them.
		return isProEnabled(context) || isPlusEnabled(context);
	}
	

	/**
	 * Unlock All Privileges.
	 * 
     * @param context
	 */
	public static void unlockAllPrivileges (Context context) {
		// Only four privileges are written; structured workout creation, Plus, Pro Plus, Star and
		// Web Trainer are not stored. Cardio and structured workouts still report enabled through
		// the Pro check.
		setCardioAssessmentsEnabled(context, PRIVILEGE_ADDMETHOD_GRANDFATHERED);
		setSensorsEnabled(context, PRIVILEGE_ADDMETHOD_GRANDFATHERED);
		setProEnabled(context, PRIVILEGE_ADDMETHOD_GRANDFATHERED);
		setWebPremiumSubscriptionEnabled(context, PRIVILEGE_ADDMETHOD_GRANDFATHERED);
		
	}
	
		public static boolean isCardioAssessmentsEnabled (Context context) {
			    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else if (isProEnabled(context) || isProPlusEnabled(context)){
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_CARDIOASSESSMENTS);
		        
		        // A product that is missing and one that exists but is not purchased both count as
		        // disabled.
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
	        }
	        
	        return isEnabled;
	    	
		}

		public static void setCardioAssessmentsEnabled (Context context, int addMethod) {
			
			StoreProducts storeProducts = StoreProducts.getInstance(context);        
	        // Every setter stores the product as purchased and saves StoreProducts at once, so the
	        // grant survives a restart even if no other save follows.
	        storeProducts.addProduct(PRIVILEGE_ID_CARDIOASSESSMENTS, true, addMethod);
	        
	        StoreProducts.save(context);
		}

		public static boolean isSensorsEnabled (Context context) {
			    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else if (isProEnabled(context) || isPlusEnabled(context)) {
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_SENSORSENABLED);
		        
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
	        }
	        
	        return isEnabled;
	    	
		}

		public static void setSensorsEnabled (Context context, int addMethod) {
			
			StoreProducts storeProducts = StoreProducts.getInstance(context);        
	        storeProducts.addProduct(PRIVILEGE_ID_SENSORSENABLED, true, addMethod);
	        
	        StoreProducts.save(context);
		}

		public static boolean isCustomStructuredWorkoutCreationEnabled (Context context) {
			    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else if (isProEnabled(context) || isProPlusEnabled(context)) {
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_STRUCTUREDWORKOUTCREATION);
		        
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
	        }
	        
	        return isEnabled;
		}
		
		public static void setCustomStructuredWorkoutCreationEnabled (Context context, int addMethod) {
			
			StoreProducts storeProducts = StoreProducts.getInstance(context);        
	        storeProducts.addProduct(PRIVILEGE_ID_STRUCTUREDWORKOUTCREATION, true, addMethod);
	        
	        StoreProducts.save(context);
		}
		
		/**
		 * Pro is granted by its own product or by any one of the three single privileges. The
		 * checks run in order and stop at the first purchased one, so the result does not depend
		 * on which of them was bought.
		 */
		public static boolean isProEnabled (Context context) {
			    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        //              Using PRO or any of the combined settings
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_PRO);
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
		        else {
			        storeProducts = StoreProducts.getInstance(context);
			        storeProduct  = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_STRUCTUREDWORKOUTCREATION);
			        if (storeProduct != null && storeProduct.hasPurchased()) {
			        	isEnabled = true;
			        }
			        else {
				        storeProducts = StoreProducts.getInstance(context);
				        storeProduct  = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_SENSORSENABLED);
				        if (storeProduct != null && storeProduct.hasPurchased()) {
				        	isEnabled = true;
				        }
				        else {
				        	storeProducts = StoreProducts.getInstance(context);
					        storeProduct  = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_CARDIOASSESSMENTS);
					        if (storeProduct != null && storeProduct.hasPurchased()) {
					        	isEnabled = true;
					        }
				        }
			        }
		        }
	        }
	        
	        return isEnabled;
	    	
		}

		public static void setProEnabled (Context context, int addMethod) {
			
			StoreProducts storeProducts = StoreProducts.getInstance(context);        
	        storeProducts.addProduct(PRIVILEGE_ID_PRO, true, addMethod);
	        
	        StoreProducts.save(context);
		}

		/**
		 * Web Premium and Web Trainer are standalone: no other privilege implies them.
		 */
		public static boolean isWebPremiumSubscriptionEnabled (Context context) {
	    	boolean isEnabled = false;

		    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
		    	// Option 1 - Check Enable all privileges flag
		        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
		        	isEnabled = true;
		        }
		        else {	        
			        // Option 2 - Check Enablement in Store Products object
			        StoreProducts storeProducts = StoreProducts.getInstance(context);
			        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_WEB_PREMIUM);
			        
			        if (storeProduct != null && storeProduct.hasPurchased()) {
			        	isEnabled = true;
			        }	
	        }
	        
	        return isEnabled;
	    	
		}
		public static void setWebPremiumSubscriptionEnabled(Context context, int addMethod) {		
			StoreProducts storeProducts = StoreProducts.getInstance(context);     
	        storeProducts.addProduct(PRIVILEGE_ID_WEB_PREMIUM, true, addMethod);
	        StoreProducts.save(context);
		}
		
		public static boolean isWebTrainerSubscriptionEnabled (Context context) {
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_WEB_TRAINER);
		        
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }	
	        }
	        
	        return isEnabled;
	    	
		}
		
		public static void setWebTrainerSubscriptionEnabled(Context context, int addMethod) {		
			StoreProducts storeProducts = StoreProducts.getInstance(context);     
	        storeProducts.addProduct(PRIVILEGE_ID_WEB_TRAINER, true, addMethod);
	        StoreProducts.save(context);
		}

		/**
		 * Determines if the Plus feature is enabled.
		 * @param context
		 * @return
		 */
		public static boolean isPlusEnabled (Context context) {
			    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else if (isProPlusEnabled(context)) {
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_PLUS_HR);
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
	        }
	        
	        return isEnabled;

		}
		
		public static void setPlusEnabled(Context context, int addMethod) {
			StoreProducts storeProducts = StoreProducts.getInstance(context);     
	        storeProducts.addProduct(PRIVILEGE_ID_PLUS_HR, true, addMethod);
	        StoreProducts.save(context);
		}
		
		/**
		 * This calls isStarEnabled and nothing in Star calls back up the chain, so the recursion
		 * between these checks always ends.
		 */
		public static boolean isProPlusEnabled (Context context) {
		    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	isEnabled = true;
	        }
	        else if (isStarEnabled(context)) {
	        	isEnabled = true;
	        }
	        else {	        
		        // Option 2 - Check Enablement in Store Products object
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_PRO_PLUS);
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
	        }
	        
	        return isEnabled;
			
		}
		
		public static void setProPlusEnabled(Context context, int addMethod) {
			StoreProducts storeProducts = StoreProducts.getInstance(context);     
	        storeProducts.addProduct(PRIVILEGE_ID_PRO_PLUS, true, addMethod);
	        StoreProducts.save(context);
		}
		
		public static boolean isStarEnabled (Context context) {
			    	
	    	boolean isEnabled = false;
	    	
	    	DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
	    	// Option 1 - Check Enable all privileges flag
	        if (deviceConfig.isEnableAllPrivileges() && deviceConfig.isTestingMode()) {
	        	// Star is the top of the chain and is only checked against its own product.
	        	isEnabled = true;
	        }
	        else {
		        StoreProducts storeProducts = StoreProducts.getInstance(context);
		        StoreProduct storeProduct = storeProducts.getProductForPrivilegeId(PRIVILEGE_ID_STAR);
		        if (storeProduct != null && storeProduct.hasPurchased()) {
		        	isEnabled = true;
		        }
	        }
	        
	        return isEnabled;

		}
		
		public static void setStarEnabled(Context context, int addMethod) {
			StoreProducts storeProducts = StoreProducts.getInstance(context);     
	        storeProducts.addProduct(PRIVILEGE_ID_STAR, true, addMethod);
	        StoreProducts.save(context);
		}
		
		//------------------------------------------------------------------------------------------------------
		// Following code takes legacy account privileges stored in application file
		// and migrates them to the StoreProducts object to update Subscription privileges
		//------------------------------------------------------------------------------------------------------
		
		private static final String WEBLOCKER_FILE_KEY = "digifit_account_file";
		
		/**
		 * Determines if any legacy privileges are stored in the account file.
		 * If the account has not registered, each stored legacy privilege is
		 * migrated to the StoreProducts object.
		 * 
		 * @param context
		 */
		public static boolean areLegacySubscriptionsStored (Context context) {
			
			boolean isEnabledForAny = false;
			
			SharedPreferences file = context.getSharedPreferences(WEBLOCKER_FILE_KEY, Context.MODE_PRIVATE);
	    	ElvalioAccount elvalioAccount = ElvalioAccount.getInstance(context);
	    	// Registration is read once, before any migration, so all four flags are judged
	    	// against the same state.
	    	boolean hasRegistered = elvalioAccount.hasRegistered();
	    	
			//
			// PRO subscription logic 
			//
			if (file.getBoolean(ACCOUNT_PRO, false)) {
				
				isEnabledForAny = true;
				
				if (hasRegistered == false) {
					// Writing Pro is enough to make the three single privileges report enabled as
					// well, but each flag is still migrated separately so its own product id is
					// recorded.
					setProEnabled(context, PRIVILEGE_ADDMETHOD_PURCHASED);
				}				
			}
			
			//
			// sensorsEnabled subscription logic 
			//
			if (file.getBoolean(ACCOUNT_SENSORSENABLED, false)) {
				
				isEnabledForAny = true;
				
				if (hasRegistered == false) {
					setSensorsEnabled(context, PRIVILEGE_ADDMETHOD_PURCHASED);
				}				
			}
						
			//
			// cardioAssessments subscription logic 
			//
			if (file.getBoolean(ACCOUNT_CARDIOASSESSMENTS, false)) {
				
				isEnabledForAny = true;
				
				if (hasRegistered == false) {
					setCardioAssessmentsEnabled(context, PRIVILEGE_ADDMETHOD_PURCHASED);
				}
			}
			
			//
			// structuredWorkouts subscription logic 
			//
			if (file.getBoolean(ACCOUNT_STRUCTUREDWORKOUTS, false)) {
				
				isEnabledForAny = true;
				
				if (hasRegistered == false) {
					setCustomStructuredWorkoutCreationEnabled(context, PRIVILEGE_ADDMETHOD_PURCHASED);
				}				
			}
			
			// The flags are tested independently, so several products can be written in one call,
			// each with its own save.
			DebugLog.i(TAG, "areLegacySubscriptionsStored(): "+isEnabledForAny);
			return isEnabledForAny;
		}
	
}
