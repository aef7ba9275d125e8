package com.elvalio.kit.weblocker;

import org.json.JSONObject;

/**
 * Defines the protocol for an object which can synchronize itself with the web server.
 * The basic gist is that objects implementing this interface are able to synchronize a JSON record
 * with the web server.
 */

public interface JSONSync {
	/**
	 * Gets the URL string that should be used when sending the JSON data to the server.
	 * @return The URL string of the endpoint used for sending.
	 */
	public abstract String urlStringForSend();
	/**
	 * Gets the URL string that should be used when retrieving data from the server. 
	 * @return The URL string of the ID (primary key on server)
	 */
	public abstract String urlStringForGet();
	/**
	 * Pulls the necesary data out of self and forms a suitablye JSON formatted object.
	 * @return A JSONObject or JSONArray representing the data to send to the server.
	 */
	public abstract Object jsonForSendRequest();
	
	/**
	 * Pulls the necessary data out of self suitably for retrieving information from the server.
	 * @return A JSONObject or JSONArray representing the sought after object. Typically a single object
	 * containing just the ID field that can be used to lookup on the remote server.
	 */
	public abstract Object jsonForGetRequest();
	
	/**
	 * Updates the local object with the data returned from the server.
	 * @param serverData The server response.
	 */
	public abstract void responseFromSend(JSONObject serverData);
	
	/**
	 * Updates the local object with the data returned from the server. Here, usually
	 * self is the object on the client side to which we will deposit the data received from the server.
	 * the id in the parameter is typically just the primary key of the object on the server which exactly
	 * matches the primary key of the object on the app side. 
	 * @param serverData The server response JSON data.
	 */
	public abstract void responseFromGet(JSONObject serverData);
	
	/**
	 * Convenience function to get log information about what exact object is being synced.
	 * @return String describing the JSON sync object in converted form.
	 */
	public String getSyncDesc();
	
}
