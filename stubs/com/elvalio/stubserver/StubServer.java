/*
 * Stand-in for the app's own server (DeviceConfig.getWeblockerAPI: https://<base_api_url>.example/rpc/json/<api>),
 * which can't be had. An HTTPS server on loopback (certificate made at build time, see pom.xml) that keeps what it
 * is sent in memory and answers from it. Every request is a POST with a JSON body; every reply is
 * {"response":{...}}, errors {"response":{"error":{"code":"..","message":".."}}}.
 * The app reaches it through its own base_api_url setting: DeviceConfig.setBaseAPIUrl(server.baseApiUrl()).
 * The APIs are registered by area, in the classes beside this one.
 */
package com.elvalio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer
{
	/** One API: returns the object that goes under "response", or throws ApiError. */
	public interface Api
	{
		JSONObject handle(StubServer server, JSONObject request) throws JSONException;
	}

	/** An error reply: {"response":{"error":{"code","message"}}}. */
	public static class ApiError extends RuntimeException
	{
		public final String code;
		/** Optional details under error.payload (e.g. the partner account to link, code 24601). */
		public final JSONObject payload;

		public ApiError(String code, String message)
		{
			this(code, message, null);
		}

		public ApiError(String code, String message, JSONObject payload)
		{
			super(message);
			this.code = code;
			this.payload = payload;
		}
	}

	public static class Account
	{
		public final String id;
		public String login;
		public String password;
		public String email;
		public String appName;
		public Date created = new Date();
		/** When the account or its profile last changed (account/get_account answers changes since dateFrom). */
		public Date modified = new Date();
		public JSONObject profile = new JSONObject();
		private final Map<String, JSONArray> lists = new HashMap<String, JSONArray>();

		Account(String id)
		{
			this.id = id;
		}

		/** A named list this account keeps (workouts, zone sets, subscriptions, ...), made on first use. */
		public synchronized JSONArray list(String name)
		{
			JSONArray list = lists.get(name);
			if (list == null)
			{
				list = new JSONArray();
				lists.put(name, list);
			}
			return list;
		}
	}

	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private final Map<String, Api> apis = new ConcurrentHashMap<String, Api>();
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	private final Map<String, JSONArray> lists = new HashMap<String, JSONArray>();
	private final List<String> calls = new ArrayList<String>();
	private HttpsServer https;
	private int nextId = 1000;
	volatile JSONObject adDisplayEveryN;

	/** Starts a server on a free loopback port, with every area's APIs. */
	public static StubServer start() throws Exception
	{
		StubServer server = new StubServer();
		AccountApis.register(server);
		KitApis.register(server);
		WorkoutApis.register(server);
		server.listen();
		return server;
	}

	public StubServer on(String api, Api handler)
	{
		apis.put(api, handler);
		return this;
	}

	/** The value for the app's base_api_url setting. */
	public String baseApiUrl()
	{
		return "localhost:" + https.getAddress().getPort() + "/activity-tracking";
	}

	public void stop()
	{
		https.stop(0);
	}

	/** The APIs called so far, in order. */
	public synchronized List<String> calls()
	{
		return new ArrayList<String>(calls);
	}

	public synchronized Account createAccount(String login, String password, String email)
	{
		if (accounts.containsKey(login.toLowerCase()))
			throw new ApiError("102", "Login " + login + " is already taken");
		Account account = new Account(String.valueOf(nextId++));
		account.login = login;
		account.password = password;
		account.email = email;
		accounts.put(login.toLowerCase(), account);
		return account;
	}

	public Account findAccount(String login)
	{
		return login == null ? null : accounts.get(login.toLowerCase());
	}

	/** A named list the server keeps outside any account (Facebook users, partner users, employees, ...). */
	public synchronized JSONArray list(String name)
	{
		JSONArray list = lists.get(name);
		if (list == null)
		{
			list = new JSONArray();
			lists.put(name, list);
		}
		return list;
	}

	/** Grants the account a privilege as a purchase elsewhere would: a subscription/list entry (days, -1 = unlimited). */
	public synchronized void grantSubscription(String login, String moduleId, int durationDays)
	{
		AccountApis.grant(findAccount(login), moduleId, String.valueOf(durationDays), "PRIVILEGE_ADDMETHOD_PURCHASED", now());
	}

	/** How often app-settings/ad_frequency tells the app to show an ad: every Nth workout view per upgrade level, 0 = never. */
	public synchronized void adFrequency(int free, int upgraded, int pro) throws JSONException
	{
		adDisplayEveryN = new JSONObject().put("pro", pro).put("upgraded", upgraded).put("free", free);
	}

	/** A Facebook user; returns the access token Facebook would hand the app for them. */
	public synchronized String facebookUser(String email, String name)
	{
		return AccountApis.facebookUser(this, email, name);
	}

	/** A user of a partner (client) app such as RevUp; returns the partner id. */
	public synchronized String partnerUser(String appName, String username, String password, String email)
	{
		return AccountApis.partnerUser(this, appName, username, password, email);
	}

	/** An entry of an employer's roster (BeColorado): who may enrol, into which group. */
	public synchronized void employee(String employeeId, String lastName, String groupPath)
	{
		AccountApis.employee(this, employeeId, lastName, groupPath);
	}

	public List<Account> accounts()
	{
		return new ArrayList<Account>(accounts.values());
	}

	/** A new session for the account: the deviceId the app sends from then on. */
	public String openSession(Account account)
	{
		String deviceId = UUID.randomUUID().toString();
		sessions.put(deviceId, account);
		return deviceId;
	}

	public void expireSessions()
	{
		sessions.clear();
	}

	/** The account of the request's deviceId; code 1113 (session expired) when it names none. */
	public Account account(JSONObject request)
	{
		Account account = sessions.get(request.optString("deviceId"));
		if (account == null)
			throw new ApiError("1113", "Session expired, please log in again");
		return account;
	}

	public static String now()
	{
		return format(new Date());
	}

	public static String format(Date date)
	{
		return utc().format(date);
	}

	/** The date of a "yyyy-MM-dd'T'HH:mm:ss" UTC string, or null. */
	public static Date parse(String date)
	{
		try
		{
			return date == null ? null : utc().parse(date);
		}
		catch (java.text.ParseException e)
		{
			return null;
		}
	}

	private static SimpleDateFormat utc()
	{
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return format;
	}

	private void listen() throws Exception
	{
		https = httpsServer();
		https.createContext("/", this::serve);
		https.start();
	}

	/** An HTTPS server on a free loopback port, with the certificate made at build time. */
	public static HttpsServer httpsServer() throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"));
		try
		{
			keyStore.load(in, "changeit".toCharArray());
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return https;
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		int at = path.indexOf("/rpc/json/");
		String api = at < 0 ? "" : path.substring(at + "/rpc/json/".length());
		byte[] body = read(exchange.getRequestBody());
		int status = 200;
		JSONObject reply = new JSONObject();
		try
		{
			Api handler = apis.get(api);
			if (handler == null)
			{
				status = 404;
			}
			else
			{
				synchronized (this)
				{
					calls.add(api);
				}
				JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, "UTF-8"));
				JSONObject result;
				synchronized (this)
				{
					result = handler.handle(this, request);
				}
				reply.put("response", result == null ? new JSONObject() : result);
			}
		}
		catch (ApiError e)
		{
			reply = error(e.code, e.getMessage(), e.payload);
		}
		catch (JSONException e)
		{
			reply = error("400", "Bad request: " + e.getMessage(), null);
		}
		byte[] out = status == 200 ? reply.toString().getBytes("UTF-8") : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static JSONObject error(String code, String message, JSONObject payload)
	{
		try
		{
			return new JSONObject().put("response", new JSONObject().put("error",
					new JSONObject().put("code", code).put("message", message).putOpt("payload", payload)));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
