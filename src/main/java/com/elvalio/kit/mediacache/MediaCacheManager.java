package com.elvalio.kit.mediacache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.weblocker.SyncQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Manages access to the media cache on the device's external storage.  This acts as a singleton object
 * that allows access to the cache.  When data is requested from the cache, an intent is sent back 
 * to the requester for which any object is capable of handling the retrieval.  
 * 
 * This cache is used to hold media files including images and video, stored with a directory
 * structure that follows the requested URL paths.
 */
public class MediaCacheManager {
	public static String MEDIA_CACHE_NAME = "/mediacache";
	public static String VIDEO_PATH = "/plans";
	
	private static MediaCacheManager uniqueInstance = null;
	private Context context;
	private static final String TAG = "MediaCacheManager";

	public enum MediaCacheType {CACHE_ITEM_TYPE_UNKNOWN, CACHE_ITEM_TYPE_IMAGE, CACHE_ITEM_TYPE_AUDIO, CACHE_ITEM_TYPE_VIDEO,CACHE_ITEM_TYPE_JSON};
	
	private MediaCacheManager(Context context) {
		this.context = context.getApplicationContext();
		
		//reset the cache if the mediacache directory is missing:
		File f = new File(getMediaCacheDirPath());
		// A missing cache root triggers a reset when the first instance is built, so the cache is
		// rebuilt from an empty state.
		if(!f.exists()){
			resetCache();
		}
	}
	
	public static MediaCacheManager getInstance(Context context) {
		// The instance is created lazily without synchronization; it keeps the application context
		// so no activity is held by the singleton.
		if(uniqueInstance == null){
			uniqueInstance = new MediaCacheManager(context);
		}
		return uniqueInstance;
	}
	
	/**
	 * Download an image from the server or use the cached copy if we already have it
	 * @param urlString
	 */
	public void requestImageAtURL(String urlString) {
		DebugLog.d(TAG, "Requesting Image at url: " + urlString);
		requestElement(MediaCacheType.CACHE_ITEM_TYPE_IMAGE,urlString);
	}
	
	/**
	 * Placeholder for audio requests.  Not implemented.
	 * @param urlString
	 */
	public void requestAudioAtURL(String urlString) {
		DebugLog.i(TAG, "Call not implemented.");
	}
	
	/**
	 * Download a video from the server or use the cached copy if we already have it
	 * @param urlString
	 */
	public void requestVideoAtURL(String urlString) {
		DebugLog.d(TAG, "Requesting Video at url: " + urlString);
		requestElement(MediaCacheType.CACHE_ITEM_TYPE_VIDEO,urlString);
	}
	
	/**
	 * Cancel media requests no longer needed such as videos that might
	 * still be queued
	 * @param arrayList
	 */
	public void cancelVideoRequests(ArrayList<String> arrayList) {
		for (String urlString: arrayList) { 
			// Queued operations are matched by an id built as "/plans/" plus each given string, so
			// callers pass the path without that prefix.
			SyncQueue.cancelOperationsWithId(String.format("/plans/%s",urlString), context);
		}
	}


	
	/**
	 * Sends a post request for a JSON and sends a result back to the app depending on
	 * if there was a server error or not
	 * @param url
	 * @param post
	 */
	public void requestJsonContent(String url, String post) {
		final MediaCachePostSyncOperation op = new MediaCachePostSyncOperation(url, post);
		// The POST runs on its own thread instead of through SyncQueue; results come back only as
		// local broadcasts.
		Thread x = new Thread(new Runnable(){
			public void run(){
				op.sync(context);
			}});
		x.start();
	}
	
	/**
	 * Shouldn't really be public, but broadcasts that the sync operation was successful.
	 * @param jsonDict
	 */
	public void handleSyncSuccessForJsonContent(String jsonDict) {
		// Success and failure share the action names used for media requests, so every registered
		// delegate receives JSON results too.
		Intent i = new Intent("TMPMediaCacheQueryCompleted");
		i.putExtra("response", jsonDict);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);	
	}
	
	public void handleSyncFailureForJsonContent() {
		Intent i = new Intent("TMPMediaCacheQueryError");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}
	
	/**
	 * Shouldn't really be public, but broadcasts that the sync operation was successful.
	 * @param urlString
	 * @param type
	 * @param data
	 */
	public void handleSyncSuccessForURL(String urlString, MediaCacheType type, InputStream data) {
		Intent i = null;
		BufferedOutputStream out = null;
		FileOutputStream f = null;
		String pathForFile;
		
		// The URL is checked again here, not only in requestElement, because a sync operation can
		// reach this method with any URL string; a rejected path broadcasts the error intent and
		// writes nothing.
		if (!isInMediaCacheDir(getMediaCacheDirPath().concat(urlString))) {
			DebugLog.e(TAG, "Path for URL is outside the media cache: " + urlString);
			handleSyncFailForURL(urlString);
			return;
		}
		
		switch(type) {
		case CACHE_ITEM_TYPE_IMAGE:
			// The image is decoded and re-encoded as JPEG at quality 100, so the cached file is
			// always JPEG whatever format the server sent.
			Bitmap b = BitmapFactory.decodeStream(data);
			if (b == null) {
				DebugLog.e(TAG, "Image data could not be decoded: " + urlString);
				handleSyncFailForURL(urlString);
				return;
			}
			pathForFile = getMediaCacheDirPath().concat(urlString);
			
			try {
				out = new BufferedOutputStream(new FileOutputStream(pathForFile));
			}  catch (FileNotFoundException e) {
				DebugLog.e(TAG, "FileNotFoundException: " + e);
				handleSyncFailForURL(urlString);
				return;
			}
			b.compress(Bitmap.CompressFormat.JPEG,100,out);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.e(TAG, "IOException: " + e);
				}
			}
			i = buildIntentFor(urlString, MediaCacheType.CACHE_ITEM_TYPE_IMAGE);
			break;
		case CACHE_ITEM_TYPE_VIDEO:
			pathForFile = getMediaCacheDirPath().concat(urlString);
			try {
				File file1 = new File(pathForFile);
				f = new FileOutputStream(file1);
			}  catch (FileNotFoundException e) {
				DebugLog.e(TAG, "FileNotFoundException: " + e);
				handleSyncFailForURL(urlString);
				return;
			}
			byte[] buffer = new byte[1024];
			int count;
			try {
				// The stream is copied 1024 bytes at a time until read returns -1 at end of
				// stream.
				while ((count = data.read(buffer)) != -1) {
					f.write(buffer, 0, count);
				}
			} catch (IOException e) {
					DebugLog.e(TAG, "IOException: " + e);
					try {
						f.close();
					} catch (IOException e2) {
					}
					new File(pathForFile).delete();
					handleSyncFailForURL(urlString);
					return;
			}
			try {
				f.flush();
			} catch (IOException e) {
			} 
			try {
				f.close();
			} catch (IOException e) {
			}
			i = buildIntentFor(urlString, MediaCacheType.CACHE_ITEM_TYPE_VIDEO);
			break;
		}
			// One completion broadcast is sent per handled item; any type other than image or
			// video leaves the intent null.
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);	
	}
	

	public void handleSyncFailForURL(String urlString) {
		DebugLog.i(TAG, "Data fetching failed. Is there a data connection available?");
		Intent i = new Intent("TMPMediaCacheQueryError");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}
	
	/**
	 * Looks to see if a media element exists at url.
	 * @param urlString
	 * @return
	 */
	public boolean cacheHasElementWithURL(String urlString) {
		String filePath = getMediaCacheDirPath().concat(urlString);
		File f = new File(filePath);
		return f.exists();
	}
	
	/**
	 * Looks to see if is locally available and returns the local path to the element if it is.
	 * Returns Null if the element cannot be found
	 * @param urlString
	 * @return
	 */
	public String getLocalURLForElementAtURL(String urlString) {
		if(cacheHasElementWithURL(urlString)){
			return (getMediaCacheDirPath().concat(urlString));
		} else {
			return null;
		}
	}
	
	/**
	 * Deletes the media cache directory and everything in it.
	 */
	public void resetCache() {
		File f = new File(getMediaCacheDirPath());
		deleteRecursive(f);
	}
	
	//************************************
	//* Media Cache Sync Operation
	//************************************	
	protected void requestElement(MediaCacheType type, String urlString) {
		
		//check if we have the file cached:
		String filePath = getMediaCacheDirPath().concat(urlString);
		// A URL whose path resolves outside the cache directory is refused before any file is
		// checked or any folder is created.
		if (!isInMediaCacheDir(filePath)) {
			DebugLog.e(TAG, "Path for URL is outside the media cache: " + urlString);
			handleSyncFailForURL(urlString);
			return;
		}
		
		File requestedFile = new File(filePath);
		if(requestedFile.exists()){
			Intent i = buildIntentFor(urlString, type);
			//send the broadcast back to the requester
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);	
		} else {
			//we don't have the file, lets create it
			DebugLog.i(TAG, String.format("File for URL %s not present in cache. Fetching...",urlString));
			//if there is no media cache transaction with this id, create it:
			if (SyncQueue.getPendingTransactionCountForID(urlString, context)==0) {
				DebugLog.i(TAG, "Creating new file sync operation.");
				//create the directory structure if it doesn't exist:
				String pathForUrl = getMediaCacheDirPath().concat(urlString.toString());
				// The file name is cut off so mkdirs builds only the parent folders, e.g.
				// "<cache>/img/a/b.jpg" becomes "<cache>/img/a".
				int i = pathForUrl.lastIndexOf(File.separator);
				if(i > -1) {
					pathForUrl = pathForUrl.substring(0,i);
				} 
				File f = new File(pathForUrl);
				//create all non existent folders
				f.mkdirs();
				//lets create a sync operation to pull the file down:
				MediaCacheSyncOperation msop = new MediaCacheSyncOperation(urlString, type);
				SyncQueue.add(msop, context);		}
		}
	}
	
	/**
	 * Deletes a file for a media cache.  This is not exposed publically..
	 * @param fileOrDirectory
	 */
	protected void deleteRecursive(File fileOrDirectory) {
	    // Children are deleted first because File.delete cannot remove a non-empty directory.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    fileOrDirectory.delete();
	}
	
	/**
	 * Checks that a path resolves to a location within the media cache directory
	 * @param path
	 * @return
	 */
	private boolean isInMediaCacheDir(String path) {
		try {
			String base = new File(getMediaCacheDirPath()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator keeps a sibling such as "/mediacachex" from passing as
			// inside the cache; canonical paths first resolve ".." segments and symlinks, so
			// "../x" in a URL cannot escape.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			DebugLog.e(TAG, "IOException: " + e);
			return false;
		}
	}
	
	/**
	 * Returns the path to the media cache directory on external storage
	 * @return
	 */
	public String getMediaCacheDirPath() {
		String appPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The path always ends with "/", so appending a URL path that starts with "/" yields a
		// double slash, which File treats as a single separator.
		return appPath.concat(MEDIA_CACHE_NAME).concat("/");
	}
	
	/**
	 * Helper function to build the intent.  This is so we can capture images as well as other intents.
	 * @param urlString
	 * @param type
	 * @return
	 */
	protected Intent buildIntentFor(String urlString, MediaCacheType type) {
		//send the broadcast back to the requester
		String filePath = getMediaCacheDirPath().concat(urlString);
		// Receivers read "urlString", "filePath" and "dataType" from this intent; the broadcast is
		// sent whether or not a file was actually written.
		Intent i = new Intent("TMPMediaCacheQueryCompleted");
		i.putExtra("urlString", urlString);
		i.putExtra("filePath", filePath);
		i.putExtra("dataType",type);
		return i;
	}
	
	/**
	 * Registers the delegate's receivers for completed and failed media retrievals.
	 * @param d
	 */
	public void addDelegate(MediaCacheManagerInterface d) {
		// Each delegate supplies two receivers, one for completed requests and one for errors;
		// removeDelegate must be given the same receiver instances to unregister them.
		LocalBroadcastManager.getInstance(context).registerReceiver(d.cacheManagerDidRetrieveMedia(), new IntentFilter("TMPMediaCacheQueryCompleted"));
		LocalBroadcastManager.getInstance(context).registerReceiver(d.cacheManagerFailedRetrieval(), new IntentFilter("TMPMediaCacheQueryError"));
	}
	
	/**
	 * Removes the registered intents, delegates, and MediaCacheManagerInterfaces from the media
	 * cache
	 * @param d
	 */
	public void removeDelegate(MediaCacheManagerInterface d) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(d.cacheManagerDidRetrieveMedia());
		LocalBroadcastManager.getInstance(context).unregisterReceiver(d.cacheManagerFailedRetrieval());
	}
	
	/**
	 * Interface used just like the delegate.  If you have created an object and passed the 
	 * MediaCacheManager media request, implement this so that when the media is retrieved from the 
	 * cache manager, it will call into the object.
	 */
	public interface MediaCacheManagerInterface {
		public BroadcastReceiver cacheManagerDidRetrieveMedia();
		public BroadcastReceiver cacheManagerFailedRetrieval();
	}
	
}
