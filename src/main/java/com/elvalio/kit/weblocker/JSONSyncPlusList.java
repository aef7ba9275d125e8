package com.elvalio.kit.weblocker;

import org.json.JSONObject;

/**
 * Protcol for objects which implement JSON sync but also allow for the downloading much like the 
 * JSONSync, but for multiple objects.
 */

public interface JSONSyncPlusList extends JSONSync{

	/**
	 * Adds list downloads to JSONSync: the URL, the request body and the response handler for
	 * fetching many objects at once.
	 */
	public abstract String urlStringForGetList(); 

	public abstract Object jsonForGetListRequest();

	public abstract void responseFromGetList(JSONObject serverData);
}
