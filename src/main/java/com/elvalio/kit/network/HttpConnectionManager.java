package com.elvalio.kit.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the JSON POSTs the cloud APIs take and sends them. HTTPS uses the platform's trusted
 * certificates. Each execute uses its own client, so a response left unread holds no shared
 * connection.
 */
public class HttpConnectionManager
{
	private static final String CONTENT_TYPE = "application/json; charset=utf-8";
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int READ_TIMEOUT_MS = 60000;

	/**
	 * A POST of the JSON text, sent as UTF-8.
	 */
	public static HttpPost getPostRequest(String url, String json) throws UnsupportedEncodingException
	{
		HttpPost post = new HttpPost(url);
		// The charset makes the body UTF-8 bytes. setContentType then replaces the entity's
		// default text/plain type with CONTENT_TYPE, which names the same charset.
		StringEntity entity = new StringEntity(json, "UTF-8");
		entity.setContentType(CONTENT_TYPE);
		post.setEntity(entity);
		post.setHeader("Accept", "application/json");
		return post;
	}

	/**
	 * A POST whose body is streamed from the file (a JSON request written to disk).
	 */
	public static HttpPost getPostStream(String url, File file) throws IOException
	{
		HttpPost post = new HttpPost(url);
		// The file is opened now, so a missing file throws here. Its length is also read now, so
		// the file must not change before the send. If the post is never executed, nothing here
		// closes the stream.
		InputStreamEntity entity = new InputStreamEntity(new FileInputStream(file), file.length());
		entity.setContentType(CONTENT_TYPE);
		post.setEntity(entity);
		post.setHeader("Accept", "application/json");
		return post;
	}

	public static HttpResponse execute(HttpPost post) throws IOException
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// The read timeout bounds each wait for data, not the whole response.
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT_MS);
		return client.execute(post);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one still connecting, counts as offline.
		return info != null && info.isConnected();
	}
}
