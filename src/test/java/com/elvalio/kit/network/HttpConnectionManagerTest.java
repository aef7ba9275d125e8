/*
 * Drives HttpConnection against a stub server whose kit/echo API returns the request under "echo".
 * The first test sends a string body, then a streamed file body, then a request to an API the
 * server lacks. The second test checks HttpConnectionManager's network check against Robolectric's
 * connectivity shadow.
 */
package com.elvalio.kit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionManagerTest {

	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
		// The handler returns the parsed request as "echo". Callers read it inside the "response"
		// object, as echoed shows.
		server.on("kit/echo", (s, request) -> new JSONObject().put("echo", request));
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the connection's latest response and returns the string at response.echo.key. It
	 * throws if any of those parts is missing.
	 */
	private static String echoed(HttpConnection connection, String key) throws Exception {
		String body = HttpConnection.getStringFromResponse(connection.getResponse());
		return new JSONObject(body).getJSONObject("response").getJSONObject("echo").getString(key);
	}

	@Test
	public void postsJsonAndFilesOverHttpsAndReadsTheReply() throws Exception {
		String url = DeviceConfig.getInstance().getWeblockerAPI("kit/echo");
		HttpConnection connection = new HttpConnection(null);

		// A non-ASCII name checks that the text comes back unchanged through sending and echoing.
		connection.request(url, "{\"name\":\"Zo\u00eb\"}", false);
		assertEquals("Zo\u00eb", echoed(connection, "name"));

		File file = new File(app.getCacheDir(), "request.json");
		FileWriter writer = new FileWriter(file);
		writer.write("{\"workouts\":\"streamed\"}");
		writer.close();
		// This File overload sends the file's contents. The third argument is true here but false
		// for the string requests.
		connection.request(url, file, true);
		assertEquals("streamed", echoed(connection, "workouts"));

		// An API the server does not have: status 404, so no response.
		connection.request(DeviceConfig.getInstance().getWeblockerAPI("kit/missing"), "{}", false);
		assertNull(connection.getResponse());
	}

	@Test
	public void networkIsAvailableOnlyWhenConnected() {
		// Robolectric's default active network counts as available. Setting it to null makes the
		// check return false.
		assertTrue(HttpConnectionManager.isNetworkAvailable(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(HttpConnectionManager.isNetworkAvailable(app));
	}
}
