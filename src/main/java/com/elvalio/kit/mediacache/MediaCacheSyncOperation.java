/*
 * Downloads one image or video for the media cache and hands the stream to MediaCacheManager.
 * MediaCacheManager.requestElement queues one with SyncQueue when the file is not yet cached. sync
 * builds the server URL from urlString and type, opens an HttpURLConnection and passes its input
 * stream to handleSyncSuccessForURL. That method writes the file under the cache directory and
 * broadcasts completion before the connection is closed. Each earlier failure calls
 * handleSyncFailForURL and returns FATAL. toJson adds the type name to what SyncOperation writes,
 * and fromJson reads the id, tag, cancelled flag and type back.
 */
package com.elvalio.kit.mediacache;

import android.content.Context;

import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.mediacache.MediaCacheManager.MediaCacheType;
import com.elvalio.kit.weblocker.SyncOperation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class MediaCacheSyncOperation extends SyncOperation {

	private String urlString;
	private MediaCacheType type;
	/**
	 * Set by the three-argument constructor or by setData, and overwritten with the connection's
	 * stream in sync.
	 */
	private InputStream data;
	public static String TAG = "MediaCacheSyncOperation";
	
	//*******************************************************************
	//* Public Properties
	//*******************************************************************
	public static String IMAGE_DOMAIN_URL_STRING = "static/img";
	/**
	 * These prefixes are joined to urlString with no separator added, so a request for "/a.mp4"
	 * becomes "static/videos/a.mp4" before DeviceConfig resolves it.
	 */
	public static String VIDEO_DOMAIN_URL_STRING = "static/videos";
	
	//*******************************************************************
	//* Properties and Constructors
	//*******************************************************************
	
	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	
	public MediaCacheType getType() {
		return type;
	}
	
	public void setType(MediaCacheType type) {
		this.type = type;
	}
	
	public InputStream getData() {
		return data;
	}

	public void setData(InputStream data) {
		this.data = data;
	}
	
	/**
	 * urlString stays null and type stays UNKNOWN until fromJson or the setters assign them.
	 */
	public MediaCacheSyncOperation() {
		super();
		this.urlString = null;
		this.type = MediaCacheType.CACHE_ITEM_TYPE_UNKNOWN;
		this.data = null;
	}
	
	public MediaCacheSyncOperation(String urlString, MediaCacheType type) {
		super(urlString,"MediaCacheSyncOperation");
		this.urlString = urlString;
		this.type = type;
		this.data = null;
	}
	
	public MediaCacheSyncOperation(String urlString, MediaCacheType type, InputStream data) {
		super(urlString,"MediaCacheSyncOperation");
		this.urlString = urlString;
		this.type = type;
		this.data = data;
	}
	
	@Override
	public SyncOperation createSyncOperationWithOperation() {
		// The copy carries the URL and type but not the data stream.
		return new MediaCacheSyncOperation(urlString, type);
	}
	
	@Override
	public SyncStatus sync(Context context) {
		
		// Only the IMAGE and VIDEO branches below assign a value.
		URL serverURL = null;

		try {
			// Image and video URLs resolve in the same way: URLs starting with "http:" or "https:"
			// are used as given, "/static" paths are resolved against the configured server, and
			// other paths get the type's static folder prefix.
			if (type == MediaCacheType.CACHE_ITEM_TYPE_IMAGE) {
				if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
					serverURL = new URL(urlString);
				} else if (urlString.startsWith("/static")) {
					String url = DeviceConfig.getInstance(context).getURLStringWithPath(urlString);
					serverURL = new URL(url);
				} else {
					// For "/static/img/a.png" the path goes to DeviceConfig unchanged, while
					// "/a.png" first gets the prefix and becomes "static/img/a.png".
					String url = DeviceConfig.getInstance(context).getURLStringWithPath(IMAGE_DOMAIN_URL_STRING.concat(urlString));
					serverURL = new URL(url);
				}
			} else if (type == MediaCacheType.CACHE_ITEM_TYPE_VIDEO) {
				if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
					serverURL = new URL(urlString);
				} else if (urlString.startsWith("/static")) {
					String url = DeviceConfig.getInstance(context).getURLStringWithPath(urlString);
					serverURL = new URL(url);
				} else {
					String url = DeviceConfig.getInstance(context).getURLStringWithPath(VIDEO_DOMAIN_URL_STRING.concat(urlString));
					serverURL = new URL(url);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Listeners learn results only through broadcasts, so each failure path sends the
			// error broadcast itself before returning FATAL.
			MediaCacheManager.getInstance(context).handleSyncFailForURL(urlString);
			return SyncStatus.SYNC_STATUS_FATAL;
		}
		HttpURLConnection connection = null;
		
		try {
			connection = (HttpURLConnection) serverURL.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			MediaCacheManager.getInstance(context).handleSyncFailForURL(urlString);
			return SyncStatus.SYNC_STATUS_FATAL;
		}
		try {
			// getInputStream sends the request, and for HTTP error statuses HttpURLConnection
			// throws an IOException here, which is reported as a failure.
			data = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			//no input stream!!
			MediaCacheManager.getInstance(context).handleSyncFailForURL(urlString);
			connection.disconnect();
			return SyncStatus.SYNC_STATUS_FATAL;
		}
		// handleSyncSuccessForURL reads the whole stream and writes the file before it returns, so
		// the disconnect comes only after the stream is consumed.
		MediaCacheManager.getInstance(context).handleSyncSuccessForURL(urlString, type, data);
		connection.disconnect();
		
		return SyncStatus.SYNC_STATUS_OK;
	}
	
	@Override
	public void toJson(JSONObject dict) {
		super.toJson(dict);
		// The type is stored by its enum name, and fromJson turns that name back with valueOf.
		JSONUtils.put(dict, "type", type.name());
	}

	@Override
	public void fromJson(JSONObject dict) {
		// The id and urlString hold the same value, just as the constructors set them.
		id = urlString = JSONUtils.getString(dict, SyncOperationIdKey);
		super.TAG = JSONUtils.getString(dict, SyncOperationTagKey);
		isCancelled = JSONUtils.getBoolean(dict, SyncOperationIsCancelledKey);
		// A missing "type" key keeps the current type, while an unknown name makes valueOf throw
		// IllegalArgumentException.
		type = MediaCacheType.valueOf(dict.optString("type", type.name()));
	}

}
