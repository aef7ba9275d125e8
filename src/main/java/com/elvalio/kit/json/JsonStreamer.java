/*
 * Saves and loads objects as JSON files through Gson's streaming reader and writer. Each object
 * names its own directory and file, which FileUtil resolves using the application context; the
 * object then writes or reads its own fields and receives the listener so it can report progress.
 * The file-based methods send success or failure to the optional listener and close the file
 * stream, while the stream-based read leaves the stream and error handling to its caller.
 */
package com.elvalio.kit.json;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class JsonStreamer {

	private static final String TAG = "JsonStreamer";

	//Objects that can be streamed to and from a JSON file
	public interface JsonStreamable {
		public String getDirectoryName();
		public String getFileName();
		/**
		 * Implementations write or read their whole content on the given stream, and must allow
		 * for a null listener.
		 */
		public void toJsonStream(JsonWriter writer, JsonStreamerListener listener) throws IOException;
		public void fromJsonStream(JsonReader reader, JsonStreamerListener listener) throws IOException;
	}

	private Context context;
	private JsonStreamerListener listener;
	
	public JsonStreamer(Context context, JsonStreamerListener listener) {
		// Keeps the application context rather than the one passed in, so the streamer does not
		// hold on to a shorter-lived context.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}
	 
	/**
	 * Failures go to the listener instead of being thrown; the resolved file is returned even when
	 * writing failed, and null if the failure came before the file was resolved.
	 */
	public File writeJsonObjectToFile(JsonStreamable jsonObject) {
		FileOutputStream out = null;
		File file = null;
		
		try {
			file = FileUtil.retrieveFile(context, jsonObject.getDirectoryName(), jsonObject.getFileName());

			out = new FileOutputStream(file);
		
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(out));
	
			jsonObject.toJsonStream(writer, listener);
			// Completion is reported only after toJsonStream returns without an exception.
			if (listener != null) listener.onStreamComplete();
			
		} catch (FileNotFoundException e) {
			if (listener != null) listener.onStreamFailed("FileNotFoundException: "+e);
			DebugLog.i(TAG, "FileNotFoundException: " + e);
		} catch (IOException e) {
			if (listener != null) listener.onStreamFailed("IOException: "+e);
			DebugLog.e(TAG, "IOException: " + e);	
		}
		finally {
			// out stays null when opening the file failed, so nothing is closed in that case.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.e(TAG, "IOException: " + e);
				}
			}
		}
		return file;
	}

	public void readJsonObjectFromFile(JsonStreamable jsonObject) {
		FileInputStream in = null;

		try {
			File file = FileUtil.retrieveFile(context, jsonObject.getDirectoryName(), jsonObject.getFileName());
	
			in = new FileInputStream(file);
	
			JsonReader reader = new JsonReader(new InputStreamReader(in));
	
			jsonObject.fromJsonStream(reader, listener);
			// As with writing, completion is reported only after the whole object has been read
			// without an exception.
			if (listener != null) listener.onStreamComplete();
	
		} catch (FileNotFoundException e) {
			DebugLog.e(TAG, "FileNotFoundException: " + e);
			if (listener != null) listener.onStreamFailed("FileNotFoundException: "+e);
		} catch (IOException e) {
			DebugLog.e(TAG, "IOException: " + e);
			if (listener != null) listener.onStreamFailed("IOException: "+e);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.e(TAG, "IOException: " + e);
				}
			} 
		}
	}
	
	/**
	 * The caller owns the stream: it is not closed here, the listener gets no completion or
	 * failure call, and any IOException propagates.
	 */
	public void readJsonObjectFromStream(JsonStreamable jsonObject, InputStream in) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in));

		jsonObject.fromJsonStream(reader, listener);
	}
	
}
