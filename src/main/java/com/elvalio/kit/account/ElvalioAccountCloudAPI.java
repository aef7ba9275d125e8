/*
 * Builds JSON request bodies for account endpoints and sends each one over its own HttpConnection,
 * returning the resulting HttpResponse to the caller. Every public method follows the same path.
 * It resolves a full URL by passing a relative path constant to DeviceConfig.getWeblockerAPI,
 * formats the body with String.format, escapes each caller-supplied value through escapeJson, then
 * calls request and returns getResponse. The only state shared between calls is the application
 * context and the listener given at construction, and that same listener is passed to every
 * HttpConnection created. Bodies nest their fields under account or params, and a few add
 * top-level deviceId or udid keys.
 */
package com.elvalio.kit.account;

import android.content.Context;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.Profile;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * API that handles all the Cloud API accounts calls for the Elvalio Account.
 *
 */
public class ElvalioAccountCloudAPI {

	/**
	 * Tag passed to DebugLog for every log line written by this class.
	 */
	private static final String TAG = "ElvalioAccountCloudAPI";
	
	private Context context;
	/**
	 * Passed unchanged to each HttpConnection this class creates.
	 */
	private HttpConnection.HttpListener listener;
	
	/**
	 * Relative paths only; each becomes a full URL through DeviceConfig.getWeblockerAPI at the
	 * moment a request is sent.
	 */
	private static final String ACCOUNT_IS_EXIST = "account/is_exist";
	
	private static final String ACCOUNT_AUTHENTICATE = "account/authenticate";

	private static final String ACCOUNT_CREATE = "account/create";

	private static final String ACCOUNT_UPDATE = "account/update";

	private static final String ACCOUNT_RECOVER = "account/recover";

	private static final String ACCOUNT_REMOVE = "account/remove";
	
	private static final String ACCOUNT_SOCIAL_LOGIN = "account/social_login";

	private static final String ACCOUNT_CHANGE_PASSWORD = "account/change_password";

	private static final String ACCOUNT_FORGOT_PASSWORD = "account/forgot_password";

	private static final String ACCOUNT_FORGOT_USERNAME = "account/forgot_username";

	private static final String ACCOUNT_RESET_PASSWORD = "account/reset_password";

	//Be Colorado API Path Constants
	public static final String ACCOUNT_BE_COLORADO_LOGIN = "account/authenticate";
	/**
	 * Used by joinNewEmployeeAccount; the login constant just above holds the same path string as
	 * the private ACCOUNT_AUTHENTICATE.
	 */
	public static final String ACCOUNT_BE_COLORADO_JOIN_MEMBER = "company/employee/join";
	/**
	 * Used by verifyBeColoradoUser.
	 */
	public static final String ACCOUNT_BE_COLORADO_VERIFY = "account/account_creation_validation";

	//Client Account API Path Constants
	public static final String ACCOUNT_CLIENT_LOGIN = "account/client/authenticate";
	/**
	 * Used by linkClientAccountToDigifitAccount, while ACCOUNT_CLIENT_LOGIN just above is used by
	 * authenticateClientLogin.
	 */
	public static final String ACCOUNT_CLIENT_LINK = "account/client/authenticate_digifit";

	/**
	 * Used by zeoRegister and zeoUnregister respectively.
	 */
	public static final String ACCOUNT_ZEO_REGISTER = "zeo/register";
	public static final String ACCOUNT_ZEO_UNREGISTER = "zeo/unregister";

	/**
	 * Constructor.
	 *
	 * @param context
	 * @param listener
	 */
	public ElvalioAccountCloudAPI (Context context, HttpConnection.HttpListener listener) {
		// Keeps the application context instead of the one passed in, so a long-lived instance
		// does not keep a shorter-lived context such as an Activity alive; a null context throws
		// NullPointerException here.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * Escapes a value for use inside a quoted JSON string; null stays null.
	 */
	private static String escapeJson(String value) {
		// Returning null lets callers pass the result straight to String.format, which prints it
		// as the text null, so that field then carries the quoted string "null" rather than a JSON
		// null.
		if (value == null) {
			return null;
		}
		// JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
		// in double quotes; for the three-character input a"b it returns "a\"b" including the
		// outer quotes.
		String quoted = JSONObject.quote(value);
		// Dropping the first and last character removes those outer quotes, leaving a\"b, because
		// every format string in this class already places its own quotes around each %s.
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * Does the account exist on Weblocker?
	 * 
	 * @return
	 */
	public HttpResponse isExist (String email) {
		DebugLog.d(TAG, "Does Account Exist?");			

		// getWeblockerAPI is called on each request rather than cached, so whatever base it
		// returns at call time is used.
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_IS_EXIST);
		
		// The email argument is sent under the key login inside the account object.
		String request = String.format("{\"account\":{\"login\":\"%s\"}}",
				escapeJson(email));

		// A fresh HttpConnection per call means no request or response state carries over between
		// calls on this object.
		HttpConnection httpConnection = new HttpConnection(listener);
		
		httpConnection.request(url, request, false);
		// The response is read from the same connection right after request returns; each method
		// below repeats this request-then-getResponse order.
		return httpConnection.getResponse();
	}

	/**
	 * Connects and authenticates the account on the Weblocker server.  This 
	 * connect and authenticate is one API call to Weblocker.
	 * 
	 * @param email
	 * @param password
	 */
	public HttpResponse authenticateWithLogin (String email, String password) {
		DebugLog.d(TAG, "Authenticate Account");
		
		// The stored account id is read at call time and sent beside the credentials; if
		// getAccountId returns null, the id field carries the text null.
		String accountId = ElvalioAccount.getInstance(context).getAccountId();
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_AUTHENTICATE);
		
		String request = String.format("{\"account\":{\"login\":\"%s\", \"password\":\"%s\", \"id\":\"%s\"}}",
				escapeJson(email), escapeJson(password), escapeJson(accountId));

		HttpConnection httpConnection = new HttpConnection(listener);
		
		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}
	
	/**
	 * Creates the account on the Weblocker server.
	 * 
	 * @param login
	 * @param password
	 * @param email
	 */
	public HttpResponse createAccount (String login, String password, String email) {
		DebugLog.d(TAG, "Create Account");

		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_CREATE);
		
		// Besides the three escaped credentials, the body carries the app name from AppBuild and
		// the first-run date that Profile holds for this context.
		String request = String.format("{\"account\":{\"login\":\"%s\", \"password\":\"%s\", \"email\":\"%s\", \"appName\":\"%s\", \"firstRunDate\":\"%s\"}}",
				escapeJson(login), escapeJson(password), escapeJson(email), 
				AppBuild.getAppNameForAccountCreation(), Profile.getInstance(context).getFirstRunDate());

		HttpConnection httpConnection = new HttpConnection(listener);
		
		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}
	
	/**
     * Updates the email address for the Anonymous Account
     * 
     * @param newEmail
     * 
     * @return
     */
	public HttpResponse updateAccountWithEmail (String newEmail, String oldEmail, String udid) {
		DebugLog.i(TAG, "Update Account With Email");
		
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_UPDATE);
		
		// The device id sits at the top level under deviceId, beside an account object that holds
		// only the new email.
		String request = 
		
			String.format("{\"deviceId\":\"%s\",\"account\":{\"email\":\"%s\"}}", escapeJson(udid), escapeJson(newEmail));
			
		DebugLog.i(TAG, "request: "+request);

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}
	
	/**
	 * Once an email is synced to the account, the account can be recovered with this API.
	 *  
	 * @param deviceUdid
	 * @param accountEmail
	 * @return
	 */
	public HttpResponse recoverWithEmail (String deviceUdid, String accountEmail) {
		DebugLog.d(TAG, "Recover Account");
		
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_RECOVER);
		
		// Here the device id goes under the top-level key udid rather than deviceId as in
		// updateAccountWithEmail and the Zeo calls, so the key name depends on the endpoint.
		String request = String.format("{\"udid\":\"%s\",\"account\":{\"email\":\"%s\"}}", 
				escapeJson(deviceUdid), escapeJson(accountEmail));

		HttpConnection httpConnection = new HttpConnection(listener);
		
		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	/**
	 * Register's Zeo's username and password with Elvalio servers.
	 * 
	 * @param deviceUdid
	 * @param zeoLogin
	 * @param zeoPassword
	 * @return
	 */
	public HttpResponse zeoRegister (String deviceUdid, String zeoLogin, String zeoPassword) {
		DebugLog.i(TAG, "Zeo Register");
		
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_ZEO_REGISTER);
		
		// The credentials are nested under user rather than account; the log line below records
		// only the device id.
		String request = String.format("{\"deviceId\":\"%s\",\"user\":{\"login\":\"%s\",\"password\":\"%s\"}}", 
						escapeJson(deviceUdid), escapeJson(zeoLogin), escapeJson(zeoPassword));
		
		DebugLog.i(TAG, "zeoRegister deviceId: "+deviceUdid);
		
		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	/**
	 * Unregisters the Zeo from the Elvalio backend API.
	 * 
	 * @param deviceUdid
	 * @return
	 */
	public HttpResponse zeoUnregister (String deviceUdid) {
		DebugLog.i(TAG, "Zeo Unregister");
		
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_ZEO_UNREGISTER);
		
		// The smallest body in the class: a single top-level deviceId and nothing else.
		String request = String.format("{\"deviceId\":\"%s\"}", escapeJson(deviceUdid));
		
		DebugLog.i(TAG, "zeoUnregister request: "+request);
		
		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	public HttpResponse socialLoginWithToken (String token, String provider) {
		DebugLog.d(TAG, "Social Login with Token");
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_SOCIAL_LOGIN);
		// This overload sends the provider, the app name from AppBuild and the token, with no
		// login or password.
		String request = String.format("{\"account\":{\"provider\":\"%s\",\"appName\":\"%s\",\"token\":\"%s\"}}", escapeJson(provider),
				AppBuild.getAppNameForAccountCreation(), escapeJson(token));

		DebugLog.i(TAG, "socialLoginWithToken provider: "+provider);
		
		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	/**
	 * Required parameters: token, provider, login, password.
	 * 
	 * @param token
	 * @param provider
	 * @return
	 */
	public HttpResponse socialLoginWithToken (String token, String provider, String login, String password) {
		DebugLog.d(TAG, "Social Login with Token; attempting to pair Facebook with existing Elvalio Account.");
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_SOCIAL_LOGIN);
		// Same endpoint as the two-argument overload; this body adds login and password beside the
		// token but carries no appName.
		String request = String.format("{\"account\":{\"provider\":\"%s\", \"token\":\"%s\", \"login\":\"%s\", \"password\":\"%s\"}}",
									   escapeJson(provider), escapeJson(token), escapeJson(login), escapeJson(password));

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	public HttpResponse authenticateBeColoradoUser(String login, String password, String employeeId) {
		DebugLog.d(TAG, "Authenticate Be Colorado User Account: " + login + " with employeeId = " + employeeId);

		// ACCOUNT_AUTHENTICATE holds the same path as ACCOUNT_BE_COLORADO_LOGIN, so this method
		// and authenticateWithLogin reach one endpoint and differ only in body shape.
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_AUTHENTICATE);

		// Fields are wrapped in params rather than account, with snake_case keys such as
		// employee_id; the remaining methods follow this params shape.
		String request = String.format("{\"params\":{\"login\":\"%s\", \"password\":\"%s\", \"employee_id\":\"%s\"}}",
				escapeJson(login), escapeJson(password), escapeJson(employeeId));

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	public HttpResponse verifyBeColoradoUser(String login, String firstName, String lastName, String password,
			String employeeId) {
		DebugLog.d(TAG, "Verify Be Colorado User Account: " + login + " with first name = " + firstName + " last name = "
				+ lastName + " employeeId = " + employeeId);

		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_BE_COLORADO_VERIFY);

		// The login argument is sent under the key email, and the name parts go under first_name
		// and last_name.
		String request = String.format("{\"params\":{\"email\":\"%s\", \"first_name\":\"%s\", \"last_name\":\"%s\", "
				+ "\"password\":\"%s\", \"employee_id\":\"%s\"}}", escapeJson(login), escapeJson(firstName),
				escapeJson(lastName), escapeJson(password), escapeJson(employeeId));

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	public HttpResponse joinNewEmployeeAccount(String groupPath, String lastName, String employeeId,
			String accountId) {
		DebugLog.d(TAG, "Join Be Colorado Member: groupPath = " + groupPath + " with last name = " + lastName
				+ " employeeId = " + employeeId);

		// The path is the public join constant, so other classes can see the same endpoint this
		// method posts to.
		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_BE_COLORADO_JOIN_MEMBER);

		// The account id comes from the caller here, not from ElvalioAccount as in
		// authenticateWithLogin.
		String request = String.format(
				"{\"params\":{\"group_path\":\"%s\", \"last_name\":\"%s\", \"employee_id\":\"%s\", \"account_id\":\"%s\"}}",
				escapeJson(groupPath), escapeJson(lastName), escapeJson(employeeId), escapeJson(accountId));

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	public HttpResponse authenticateClientLogin(String appName, String username, String password) {
		DebugLog.d(TAG, "Authenticate Client Account: " + appName + " with username = " + username);

		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_CLIENT_LOGIN);

		// Unlike createAccount and the social login, appName here comes from the caller rather
		// than from AppBuild.
		String request = String.format("{\"params\":{\"appName\":\"%s\", \"username\":\"%s\", \"password\":\"%s\"}}",
				escapeJson(appName), escapeJson(username), escapeJson(password));

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}

	public HttpResponse linkClientAccountToDigifitAccount(String appName, String partnerId, String email, String client_password) {
		DebugLog.d(TAG, "Link Client Account to Elvalio Account: " + appName + " with partnerId = "
				+ partnerId + " email = " + email);

		String url = DeviceConfig.getInstance(context).getWeblockerAPI(ACCOUNT_CLIENT_LINK);

		// partnerId is sent as partner_id and client_password under the plain key password.
		String request = String.format("{\"params\":{\"appName\":\"%s\", \"partner_id\":\"%s\", \"email\":\"%s\", \"password\":\"%s\"}}",
				escapeJson(appName), escapeJson(partnerId), escapeJson(email), escapeJson(client_password));

		HttpConnection httpConnection = new HttpConnection(listener);

		httpConnection.request(url, request, false);
		return httpConnection.getResponse();
	}
}
