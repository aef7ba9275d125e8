/*
 * Keeps the app-wide list of StoreProduct records and persists it through Gson as a JSON array in
 * the file named by FILE_NAME. getInstance loads that file once, falling back to an empty list
 * when the text does not parse or holds no products, and the static helpers work on that shared
 * instance. Mutators such as addProduct and clearAllSyncedPrivileges change only memory; clear and
 * saveProductForPrivilege write the file through save. Privilege ids are mapped to Google Play
 * product ids, whose form depends on the build type reported by AppBuild, and back again.
 */
package com.elvalio.kit.commerce;

import android.content.Context;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Holds the list of store products and persists it to a file.
 *
 */
public class StoreProducts {
	
	/**
	 * Used for both directions of the mapping below. Changing a value stops stored product ids
	 * from mapping back to their privilege.
	 */
	private static final String ENABLE_SENSORS = "com.digifit.enable_sensors";
	private static final String FITNESS_ASSESSMENTS = "com.digifit.fitness_assessments";
	private static final String GO_PRO = "com.digifit.go_pro";
	private static final String PLUS_HR = "plus_hr";
	private static final String PRO_PLUS = "pro_plus";
	private static final String STAR = "star";
	
	// file holding the products as JSON data
	private static final String FILE_NAME = "store_products_list_file";
	public static final String TAG = "StoreProducts";
	/**
	 * Set only by getInstance. save reads it directly, so save needs getInstance to have run
	 * first.
	 */
	public static StoreProducts instance = null;
	private ArrayList<StoreProduct> products;
	private String version;
	private Context context;
	
	// gson is used to write the products to a file and read them back
	
	// constructor must initialize array of products
	private StoreProducts(Context context) {
        
		// Holding the application context lets this long-lived singleton avoid keeping a
		// shorter-lived context, such as an Activity, alive.
		this.context = context.getApplicationContext();
		products = new ArrayList<StoreProduct>();
	}
	
	public static StoreProducts getInstance(Context context) {
		
		if (instance == null) {
			// load returns null for both unparseable and empty data, and either case falls back to
			// a new empty list.
			instance = load(context);
			if (instance == null) {
				instance = new StoreProducts(context);
			}
		}
		
		return instance;
	}
	
	public static void save(Context context) {
		
		Gson gson = new Gson();
		// Only the product list is written. Gson uses the StoreProduct field names as JSON keys,
		// so renaming a field loses its value when an older file is read.
		String json = gson.toJson(instance.products);
		FileUtil.writeToFile(context, FILE_NAME, json);
		
	}
	
	public static StoreProducts load(Context context) {
		// create an instance of gson
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the element type, so entries come back as
		// StoreProduct objects rather than generic maps.
		Type collectionType = new TypeToken<Collection<StoreProduct>>(){}.getType();
		
		String json = FileUtil.readFromFile(context, FILE_NAME);
		DebugLog.i(TAG, "load: " + json);
		
		StoreProducts list = new StoreProducts(context);
		try {
			// A null or empty result is caught by the check below.
			list.products = gson.fromJson(json, collectionType);
		} catch (JsonSyntaxException ex) {
			DebugLog.e(TAG, "load(): JsonSyntaxException: " + ex);
			return null;
		}
		
		// nothing is there
		if ((list.products == null) || list.products.isEmpty()) {
			list = null;
		}
		
		return list;
	}
	
	public void clear() {
		this.products = new ArrayList<StoreProduct>();
		// Written to the file at once, unlike the other mutators.
		save(this.context);
	}
	
	/**
	 * Does not check for an existing product with the same id and does not save. A purchased
	 * product becomes unlimited through productPurchased, and the add method is recorded only in
	 * that case.
	 */
	public StoreProduct addProduct(int privilegeId, boolean purchased, int privilegeAddMethod) {
        
		StoreProduct p = new StoreProduct();
            
        p.privilegeId = privilegeId;
        
        if (purchased) {
            p.productPurchased();
            p.privilegeAddMethod = privilegeAddMethod;
        }
        
        products.add(p);

        return p;
	}
	
	public int getNumProducts() {
		return products.size();
	}
	
	/**
	 * removes all products that were already sent to the server
	 */
	public void clearAllSyncedPrivileges() {
		// collect the synced products
		ArrayList<StoreProduct> productsToDelete = new ArrayList<StoreProduct>();
		// iterate over all the products
		for (int i=0; i<this.getNumProducts(); i++) {
			StoreProduct p = products.get(i);
			if (p.sentToServer) {
				productsToDelete.add(p);
			}				
		}
		// remove the synced products
		products.removeAll(productsToDelete);
	}

	/**
	 * The int field is widened to long for the comparison; the first match is returned.
	 */
	public StoreProduct getProductForPrivilegeId(long privilegeId) {
		StoreProduct p = null;
		for (int i=0; i<this.getNumProducts(); i++) {
			p = products.get(i);
			if (p.privilegeId == privilegeId) {
				break;
			}
			else {
				// Reset after each miss, so a loop with no match ends with null.
				p = null;
			}
		}
		
		return p;
	}
	
	public StoreProduct getProductByIndex(int index) {
		
		StoreProduct p = null;
		
		if (index >= 0 && index < getNumProducts()) {
			p = products.get(index);
		}
		
		return p;
	}
	
	public boolean hasPurchasedAnything() {
		
		boolean result = false;
		for (int i=0; i<this.getNumProducts(); i++) {
			
			StoreProduct p = products.get(i);
			if (p.hasPurchased()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public boolean hasPurchasedAccessToPrivilege(int privilegeId) {
		boolean result = false;
		
		for (int i=0; i<this.getNumProducts(); i++) {
			StoreProduct p = products.get(i);
			int privilegeIdTest = p.privilegeId;
			// Only the first product with this id decides the answer, because the loop stops there
			// whether or not that product is purchased.
			if (privilegeId == privilegeIdTest) {
				if (p.hasPurchased()) {
					result = true;
				}
				break;
			}
		}
		
		return result;
	}
	
	public static void saveProductForPrivilege(Context context, int privilegeId, String purchaseToken) {
		// Going through getInstance ensures that the static instance used by save exists.
		StoreProducts store = StoreProducts.getInstance(context); 
		StoreProduct product = store.getProductForPrivilegeId(privilegeId);

		// An existing product goes through productPurchased and so becomes unlimited; its product
		// id and receipt are left as they were.
		if (product != null) {
			// already exists, mark it as purchased
			product.productPurchased();
		}
		else {
			// add method 1: purchased
			product = store.addProduct(privilegeId, true, 1);
			
			// set the google store id
			product.googlePlayProductId = StoreProducts.getPrivilegeProductId(privilegeId);
			// The receipt is stored only when the product is created here.
			product.googlePlayProductReceipt = purchaseToken;
			
			// these privileges are bought for a year
			if (privilegeId == 10001) {
				// This replaces the unlimited flag set by addProduct. A purchase made now stays
				// purchased until 365 × 86,400,000 ms later.
				product.daysPurchased = 365;
			}
			else if (privilegeId == 10006) {
				product.daysPurchased = 365;
			}
			else if (privilegeId == 10007) {
				product.daysPurchased = 365;
			}
			else if (privilegeId == 10009) {
				product.daysPurchased = 365;
			}
			else if (privilegeId == 10010) {
				product.daysPurchased = 365;
			}
		}
		
		DebugLog.i(TAG, "saveProductForPrivilege(): GPlay item id: " + product.googlePlayProductId);
		
		// save it
		StoreProducts.save(context);
	}

	public static String getPrivilegeProductId (int privilegeId) {
		String buildSuffix = "";
		String priviledgePrefix = "";
		boolean addSuffix = false;
		
		// The checks run in order and the first true one wins; the free build and the fallback
		// both use "d".
		if (AppBuild.isICardioBuild()) {
			buildSuffix = "c";
		}
		else if (AppBuild.isIBikerBuild()) {
			buildSuffix = "b";
		}
		else if (AppBuild.isIRunnerBuild()) {
			buildSuffix = "r";
		}
		else if (AppBuild.isISpinBuild()) {
			buildSuffix = "s";
		}
		else if (AppBuild.isFreeBuild()) {
			buildSuffix = "d";
		}
		else {
			buildSuffix = "d";
		}

		// build the id
		switch (privilegeId) {
			case 10001 : {
				priviledgePrefix = FITNESS_ASSESSMENTS;
				break;
			}
  
			case 10002 : {
				priviledgePrefix = ENABLE_SENSORS;
				break;
			}
			
			case 10003 : {
				// 10003, 10005 and any unlisted id give an empty product id.
				priviledgePrefix = "";
				break;
			}
			
			case 10004 : {
				priviledgePrefix = GO_PRO;
				break;
			}
			
			case 10005 : {
				priviledgePrefix = "";
				break;
			}
			
			case 10006 : {
				addSuffix = true;
				priviledgePrefix = "dfdrd_prem_y_";
				break;
			}
			
			case 10007 : {
				addSuffix = true;
				priviledgePrefix = "dfdrd_train_y_";
				break;
			}
			
			case 10008 : {
				priviledgePrefix = PLUS_HR;
				break;
			}
			
			case 10009 : {
				priviledgePrefix = PRO_PLUS;
				break;
			}
			
			case 10010 : {
				priviledgePrefix = STAR;
				break;
			}
		}

		return String.format("%s%s", priviledgePrefix, addSuffix ? buildSuffix : "");
	}
	
	public static int getPrivilegeIdForGooglePlayProductId (String itemId) {
		int privilegeId = 0;
		
		DebugLog.i(TAG, "getPrivilegeIdForGooglePlayProductId(): " + itemId);
		
		// Calling equals on the constant handles a null itemId. Only the six unsuffixed ids map
		// back; suffixed ids and anything else give 0.
		if (ENABLE_SENSORS.equals(itemId)) {
			privilegeId = 10002;
		}
		else if (FITNESS_ASSESSMENTS.equals(itemId)) {
			privilegeId = 10001;
		}
		else if (GO_PRO.equals(itemId)) {
			privilegeId = 10004;
		}
		else if (PLUS_HR.equals(itemId)) {
			privilegeId = 10008;
		}
		else if (PRO_PLUS.equals(itemId)) {
			privilegeId = 10009;
		}
		else if (STAR.equals(itemId)) {
			privilegeId = 10010;
		}
		
		return privilegeId;
	}
	
}
