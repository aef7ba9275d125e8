/*
 * Reads one subscription record from a server JSON object: the purchase date, the duration, the
 * module that names the privilege, and the purchase method. The constructor calls load at once,
 * and isValid then reports whether a known privilege was found. The module's moduleId is tried
 * first and its privilege_id second, both resolved through
 * StoreProduct.getPrivilegeIdForServerName, and the accepted name is kept as serverModuleId.
 * Fields and accessors are package-private, so only code in this package uses them.
 */
package com.elvalio.kit.commerce;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
	/**
	 * Stays 0 when there is no module or no name resolves.
	 */
	int privilegeId;
	int duration;
	Date purchaseDate;
	String serverModuleId;
	String serverMethodId;
	
	private static final String TAG = "Subscription";
	
	public Subscription(JSONObject dictionary) {
		this.load(dictionary);
	}
	
    void load(JSONObject dictionary) {
		
		String text;
        
		// log
        try {
            // toString(3) indents by three spaces; a JSONException is ignored because it only
            // affects this log line.
            DebugLog.i(TAG, "load(): " + dictionary.toString(3));
        } catch (JSONException ex) {
            
        }
		
		// get purchase date field into a Date
		text = JSONUtils.getString(dictionary, "purchaseDate");
		this.setPurchaseDate(DateUtil.dateFromUTCDateTimeString(text));
		
		text = JSONUtils.getString(dictionary, "duration");
		// A missing or non-numeric duration leaves the field at its default of 0.
		if (text != null) {
			try {
				this.setDuration(Integer.parseInt(text));
			} catch (NumberFormatException ex) {
				DebugLog.e(TAG, "format exception: " + ex);
			}
		}
		
		JSONObject moduleDict = JSONUtils.getJSONObject(dictionary, "module");
		if (moduleDict != null) {
			// try with module id
			String moduleIdStr = JSONUtils.getString(moduleDict, "moduleId");
			int privilegeId = StoreProduct.getPrivilegeIdForServerName(moduleIdStr);
			
			// let's try the privilege id string to see if that works
			if (privilegeId == 0) {
				String privilegeIdStr = JSONUtils.getString(moduleDict, "privilege_id");
				if (privilegeIdStr != null && !privilegeIdStr.equals("")) {
					privilegeId = StoreProduct.getPrivilegeIdForServerName(privilegeIdStr);
					if (privilegeId != 0) {
						// The name is replaced only when privilege_id resolves; otherwise the
						// original moduleId is kept, even if it is unknown.
						moduleIdStr = privilegeIdStr;
					}
				}
			}
			
			// get the server id
			this.setServerModuleId(moduleIdStr);
			
			// get purchase method id dictionary
			JSONObject method = JSONUtils.getJSONObject(dictionary, "method");
			if (method != null) {
				String strMethodId = JSONUtils.getString(method, "methodId");
				this.setServerMethodId(strMethodId);
			}
			
			this.setPrivilegeId(privilegeId);
		}
	}
	
	boolean isValid() {
		boolean result = false;
		// Both conditions are needed. A module whose moduleId is "plus_hr" gives 10008 and is
		// valid; an unknown name sets serverModuleId but leaves the id at 0, so it is invalid.
		if (this.getServerModuleId() != null && this.getPrivilegeId() != 0) {
			result = true;
		}
		return result;
	}
	
	int getPrivilegeId() {
        return privilegeId;
    }

    void setPrivilegeId(int privilegeId) {
        this.privilegeId = privilegeId;
    }

    void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
	}
	
	Date getPurchaseDate() {
        return purchaseDate;
    }
	
	String getPurchaseDateAsString() {
		return DateUtil.formatDate(purchaseDate);
	}

    int getDuration() {
        return duration;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }

    void setServerModuleId(String serverModuleId) {
        this.serverModuleId = serverModuleId;
    }

    String getServerModuleId() {
        return serverModuleId;
    }

    void setServerMethodId(String serverMethodId) {
        this.serverMethodId = serverMethodId;
    }
	
	String getServerMethodId() {
        return serverMethodId;
    }
}
