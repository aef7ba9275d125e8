/*
 * Stand-in server (see StubServer): the account, login, subscription and sync-listing APIs.
 * It answers from what it keeps: accounts and sessions (StubServer), and per account the lists
 * "subscriptions", "zoneSets", "healthItems" and "workouts" (Account.list). Server-wide lists
 * (StubServer.list) hold the Facebook users, partner-app users and employer rosters it knows.
 * Listings answer what changed at or after the request's dateFrom; items stored here may carry
 * their times under "_created" and "_modified" and their last change ("A" added, "U" updated,
 * "D" deleted) under "_action", all left out of the answers. An item without them counts as
 * added, and is listed every time.
 */
package com.elvalio.stubserver;

import com.elvalio.stubserver.StubServer.Account;
import com.elvalio.stubserver.StubServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

final class AccountApis
{
	static final String LOGIN_NOT_FOUND = "100";
	static final String WRONG_PASSWORD = "101";
	static final String EMAIL_TAKEN = "103";
	static final String EMAIL_NOT_FOUND = "104";
	static final String FACEBOOK_ACCOUNT_EXISTS = "116";
	static final String FACEBOOK_TOKEN_INVALID = "190";
	static final String EMPLOYEE_NOT_FOUND = "1201";
	static final String EMPLOYEE_ENROLLED = "1202";
	static final String LINK_CLIENT_ACCOUNT = "24601";

	private static int nextItemId = 5000;

	static void register(StubServer server)
	{
		server.on("account/is_exist", AccountApis::isExist);
		server.on("account/create", AccountApis::create);
		server.on("account/authenticate", AccountApis::authenticate);
		server.on("account/social_login", AccountApis::socialLogin);
		server.on("account/client/authenticate", AccountApis::clientAuthenticate);
		server.on("account/client/authenticate_digifit", AccountApis::clientLink);
		server.on("account/account_creation_validation", AccountApis::employeeValidation);
		server.on("company/employee/join", AccountApis::employeeJoin);
		server.on("account/recover", AccountApis::recover);
		server.on("account/update", AccountApis::update);
		server.on("account/get_account", AccountApis::getAccount);
		server.on("subscription/list", AccountApis::subscriptionList);
		server.on("subscription/grant_subscription_access", AccountApis::grantSubscriptionAccess);
		server.on("app-settings/ad_frequency", AccountApis::adFrequency);
		server.on("zone_set/get_by_timestamp", AccountApis::zoneSetsChanged);
		server.on("zone_set/upload_by_timestamp", AccountApis::zoneSetsUpload);
		server.on("health/get_by_timestamp", AccountApis::healthItemsChanged);
		server.on("workout/get_by_timestamp", AccountApis::workoutsChanged);
	}

	// ---------------------------------------------------------------- accounts and logins

	/** code 0: the login is taken, 1: the address is another account's email, 2: free. */
	static JSONObject isExist(StubServer server, JSONObject request) throws JSONException
	{
		String login = required(request.getJSONObject("account"), "login");
		int code = server.findAccount(login) != null ? 0 : findByEmail(server, login) != null ? 1 : 2;
		return new JSONObject().put("account", new JSONObject().put("login", login).put("code", code));
	}

	static JSONObject create(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject fields = request.getJSONObject("account");
		String login = required(fields, "login");
		String password = required(fields, "password");
		String email = fields.optString("email", login);
		if (findByEmail(server, email) != null)
			throw new ApiError(EMAIL_TAKEN, "An account with the email " + email + " already exists");
		Account account = server.createAccount(login, password, email);
		account.appName = fields.optString("appName", null);
		return login(server, account);
	}

	/** Both forms: {"account":{login,password,id}} and BeColorado's {"params":{login,password,employee_id}}. */
	static JSONObject authenticate(StubServer server, JSONObject request) throws JSONException
	{
		boolean employeeForm = request.has("params");
		JSONObject fields = employeeForm ? request.getJSONObject("params") : request.getJSONObject("account");
		Account account = checkPassword(server, required(fields, "login"), fields.optString("password"));
		JSONObject response = login(server, account);
		if (employeeForm)
		{
			// an employee who could still enrol is offered the group to join
			JSONObject employee = employee(server, fields.optString("employee_id"));
			if (employee != null && !employee.has("accountId") && enrolment(server, account) == null)
				response.put("group_path", employee.getString("groupPath"));
		}
		return response;
	}

	/**
	 * Facebook sign-in. The token names a Facebook user (StubServer.facebookUser). A user paired
	 * with an account logs in; one whose email already has an account must pair (116, unless login
	 * and password are given: then they are paired); anyone else gets a new account.
	 */
	static JSONObject socialLogin(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject fields = request.getJSONObject("account");
		if (!"facebook".equals(fields.optString("provider")))
			throw new ApiError("400", "Unknown provider " + fields.optString("provider"));
		JSONObject facebookUser = find(server.list("facebookUsers"), "token", fields.optString("token"));
		if (facebookUser == null)
			throw new ApiError(FACEBOOK_TOKEN_INVALID, "The Facebook session is not valid");

		String status;
		Account account;
		if (fields.has("login"))
		{
			account = checkPassword(server, fields.getString("login"), fields.optString("password"));
			facebookUser.put("accountId", account.id);
			status = "ACCOUNT_PAIRED";
		}
		else if (facebookUser.has("accountId"))
		{
			account = byId(server, facebookUser.getString("accountId"));
			status = "ACCOUNT_LOGGED_IN";
		}
		else
		{
			String email = facebookUser.getString("email");
			if (server.findAccount(email) != null || findByEmail(server, email) != null)
				throw new ApiError(FACEBOOK_ACCOUNT_EXISTS, "An account with the email " + email
						+ " already exists. Log in to pair it with Facebook.");
			account = server.createAccount(email, UUID.randomUUID().toString(), email);
			account.appName = fields.optString("appName", null);
			account.profile.put("name", facebookUser.getString("name"));
			facebookUser.put("accountId", account.id);
			status = "ACCOUNT_CREATED";
		}
		JSONObject response = login(server, account).put("status", status);
		response.getJSONObject("account").put("profile", new JSONObject(account.profile.toString()));
		return response;
	}

	/**
	 * Partner (RevUp) login with the partner app's credentials. A partner user not yet linked gets
	 * a new account, unless an account with their email exists: then it must be linked (24601).
	 */
	static JSONObject clientAuthenticate(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject fields = request.getJSONObject("params");
		String appName = fields.optString("appName");
		JSONObject partner = null;
		for (JSONObject user : items(server.list("partnerUsers")))
		{
			if (user.getString("appName").equals(appName) && user.getString("username").equalsIgnoreCase(fields.optString("username")))
				partner = user;
		}
		if (partner == null)
			throw new ApiError(LOGIN_NOT_FOUND, "No " + appName + " account with the username " + fields.optString("username"));
		if (!partner.getString("password").equals(fields.optString("password")))
			throw new ApiError(WRONG_PASSWORD, "Incorrect password");

		Account account;
		if (partner.has("accountId"))
		{
			account = byId(server, partner.getString("accountId"));
		}
		else
		{
			String email = partner.getString("email");
			if (server.findAccount(email) != null || findByEmail(server, email) != null)
				throw new ApiError(LINK_CLIENT_ACCOUNT, "An account with this email exists and must be linked",
						new JSONObject().put("partner_id", partner.getString("partnerId")).put("email", email));
			account = server.createAccount(email, partner.getString("password"), email);
			account.appName = appName;
			partner.put("accountId", account.id);
		}
		return login(server, account);
	}

	/** Links a partner user to the account of the email, proven by that account's password. */
	static JSONObject clientLink(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject fields = request.getJSONObject("params");
		JSONObject partner = find(server.list("partnerUsers"), "partnerId", fields.optString("partner_id"));
		if (partner == null || !partner.getString("appName").equals(fields.optString("appName")))
			throw new ApiError(LOGIN_NOT_FOUND, "Unknown partner account " + fields.optString("partner_id"));
		Account account = checkPassword(server, required(fields, "email"), fields.optString("password"));
		partner.put("accountId", account.id);
		return login(server, account);
	}

	/** BeColorado: is this person on the roster (employee id and last name) and not yet enrolled? */
	static JSONObject employeeValidation(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject fields = request.getJSONObject("params");
		JSONObject employee = rosterEntry(server, fields);
		return new JSONObject().put("group_path", employee.getString("groupPath"));
	}

	static JSONObject employeeJoin(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject fields = request.getJSONObject("params");
		JSONObject employee = rosterEntry(server, fields);
		if (!employee.getString("groupPath").equals(fields.optString("group_path")))
			throw new ApiError(EMPLOYEE_NOT_FOUND, "Employee " + fields.optString("employee_id") + " is not in group " + fields.optString("group_path"));
		Account account = byId(server, fields.optString("account_id"));
		employee.put("accountId", account.id);
		return new JSONObject().put("group_path", employee.getString("groupPath"))
				.put("employee_id", employee.getString("employeeId")).put("account_id", account.id);
	}

	/** Sends the account's owner the way back in: recorded in the server's "recoveryEmails" list. */
	static JSONObject recover(StubServer server, JSONObject request) throws JSONException
	{
		String email = required(request.getJSONObject("account"), "email");
		Account account = findByEmail(server, email);
		if (account == null)
			account = server.findAccount(email);
		if (account == null)
			throw new ApiError(EMAIL_NOT_FOUND, "No account is registered with the email " + email);
		server.list("recoveryEmails").put(new JSONObject().put("email", account.email).put("login", account.login)
				.put("date", StubServer.now()));
		return new JSONObject().put("account", new JSONObject().put("email", account.email))
				.put("message", "Instructions for signing in have been sent to " + account.email + ".");
	}

	/** The account's profile fields and/or email. */
	static JSONObject update(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		JSONObject fields = request.optJSONObject("account");
		if (fields != null && fields.has("email"))
		{
			String email = fields.getString("email");
			Account other = findByEmail(server, email);
			if (other != null && other != account)
				throw new ApiError(EMAIL_TAKEN, "An account with the email " + email + " already exists");
			account.email = email;
		}
		JSONObject profile = fields == null ? null : fields.optJSONObject("profile");
		if (profile != null)
		{
			for (Iterator<String> keys = profile.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				account.profile.put(key, profile.get(key));
			}
		}
		account.modified = new Date();
		return new JSONObject().put("syncDate", StubServer.format(account.modified));
	}

	/** The whole account when it changed after dateFrom; otherwise just its id. */
	static JSONObject getAccount(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		String now = StubServer.now();
		JSONObject fields = request.optJSONObject("account");
		JSONObject answer = new JSONObject().put("id", account.id);
		if (changedSince(account.modified, fields == null ? null : fields.optString("dateFrom", null)))
		{
			answer.put("login", account.login).put("email", account.email).put("confirmed", "true")
					.put("profile", new JSONObject(account.profile.toString()));
		}
		return new JSONObject().put("syncDate", now).put("account", answer);
	}

	// ---------------------------------------------------------------- subscriptions and settings

	static JSONObject subscriptionList(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		return new JSONObject().put("subscriptions", new JSONArray(account.list("subscriptions").toString()));
	}

	/** Privileges the device holds and the server lacks (store purchases, grandfathered rights). */
	static JSONObject grantSubscriptionAccess(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		JSONArray subscriptions = request.optJSONArray("subscriptions");
		for (int i = 0; subscriptions != null && i < subscriptions.length(); i++)
		{
			JSONObject item = subscriptions.getJSONObject(i);
			String purchaseDate = item.optString("purchaseDate");
			grant(account, required(item, "moduleId"), item.optString("duration", "-1"), item.optString("methodId"),
					StubServer.parse(purchaseDate) != null ? purchaseDate : StubServer.now());
		}
		return new JSONObject().put("subscriptions", new JSONArray(account.list("subscriptions").toString()));
	}

	static JSONObject adFrequency(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		JSONObject asked = request.optJSONObject("settings");
		String campaign = asked == null ? "" : asked.optString("adCampaign", "");
		JSONObject settings = new JSONObject()
				.put("checkBackDate", StubServer.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)))
				.put("adCampaign", campaign.length() == 0 ? "standard" : campaign)
				.put("adCampaignDate", StubServer.format(account.created))
				.put("adDisplayEveryN", server.adDisplayEveryN != null ? server.adDisplayEveryN
						: new JSONObject().put("pro", 0).put("upgraded", 3).put("free", 1));
		return new JSONObject().put("settings", settings);
	}

	// ---------------------------------------------------------------- listings by timestamp

	static JSONObject zoneSetsChanged(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		String now = StubServer.now();
		JSONObject asked = request.optJSONObject("customZoneSets");
		return new JSONObject().put("syncDate", now).put("customZoneSets",
				changes(account.list("zoneSets"), asked == null ? null : asked.optString("dateFrom", null)));
	}

	/** Adds ("A", under a tempId), updates ("U") and deletes ("D") zone sets; answers each with its id. */
	static JSONObject zoneSetsUpload(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		JSONArray stored = account.list("zoneSets");
		JSONArray uploaded = request.getJSONArray("customZoneSets");
		JSONArray answers = new JSONArray();
		String now = StubServer.now();
		for (int i = 0; i < uploaded.length(); i++)
		{
			JSONObject zoneSet = uploaded.getJSONObject(i);
			String action = zoneSet.optString("action");
			JSONObject answer = new JSONObject().put("action", action).put("code", "0");
			if ("A".equals(action))
			{
				JSONObject copy = withoutKeys(zoneSet, "action", "tempId").put("id", String.valueOf(nextItemId++));
				stored.put(copy.put("_created", now).put("_modified", now).put("_action", "A"));
				answer.put("id", copy.getString("id")).put("tempId", zoneSet.optString("tempId"));
			}
			else
			{
				JSONObject known = find(stored, "id", zoneSet.optString("id"));
				answer.put("id", zoneSet.optString("id"));
				if (known == null || "D".equals(known.optString("_action")))
				{
					answer.put("code", "404").put("message", "No zone set " + zoneSet.optString("id"));
				}
				else if ("D".equals(action))
				{
					known.put("_modified", now).put("_action", "D");
				}
				else
				{
					JSONObject copy = withoutKeys(zoneSet, "action");
					for (Iterator<String> keys = copy.keys(); keys.hasNext(); )
					{
						String key = keys.next();
						known.put(key, copy.get(key));
					}
					known.put("_modified", now).put("_action", "U");
				}
			}
			answers.put(answer);
		}
		return new JSONObject().put("syncDate", now).put("customZoneSets", answers);
	}

	static JSONObject healthItemsChanged(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		String now = StubServer.now();
		JSONObject asked = request.optJSONObject("healthItems");
		JSONArray types = asked == null ? null : asked.optJSONArray("type");
		Date from = asked == null ? null : StubServer.parse(asked.optString("dateFrom"));
		JSONArray items = new JSONArray();
		for (JSONObject item : items(account.list("healthItems")))
		{
			Date date = StubServer.parse(item.optString("dateUTC"));
			if ((types == null || types.toString().contains("\"" + item.optString("type") + "\""))
					&& (from == null || (date != null && !date.before(from))))
				items.put(new JSONObject(item.toString()));
		}
		return new JSONObject().put("syncDate", now).put("healthItems", items);
	}

	/** The account's stored workouts (WorkoutApis keeps them in Account.list("workouts")) changed after dateFrom. */
	static JSONObject workoutsChanged(StubServer server, JSONObject request) throws JSONException
	{
		Account account = server.account(request);
		String now = StubServer.now();
		JSONObject asked = request.optJSONObject("workouts");
		JSONArray workouts = new JSONArray();
		for (JSONObject workout : items(changes(account.list("workouts"), asked == null ? null : asked.optString("dateFrom", null))))
		{
			// the listing: what a workout summary is made of; the slow sync matches its local copies by tempId and date
			JSONObject listed = new JSONObject();
			for (String key : new String[] { "action", "id", "tempId", "date", "summary", "description" })
				listed.putOpt(key, workout.opt(key));
			if (!listed.has("tempId"))
				listed.put("tempId", workout.optString("id"));
			workouts.put(listed);
		}
		return new JSONObject().put("syncDate", now).put("workouts", workouts);
	}

	// ---------------------------------------------------------------- set up by tests (through StubServer)

	static void grant(Account account, String moduleId, String duration, String method, String purchaseDate)
	{
		if (account == null)
			throw new IllegalArgumentException("no such account");
		try
		{
			JSONArray subscriptions = account.list("subscriptions");
			JSONObject subscription = null;
			for (JSONObject item : items(subscriptions))
			{
				if (moduleId.equals(item.getJSONObject("module").getString("moduleId")))
					subscription = item;
			}
			if (subscription == null)
			{
				subscription = new JSONObject();
				subscriptions.put(subscription);
			}
			subscription.put("purchaseDate", purchaseDate).put("duration", duration)
					.put("module", new JSONObject().put("moduleId", moduleId));
			if (method != null && method.length() > 0)
				subscription.put("method", new JSONObject().put("methodId", method));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String facebookUser(StubServer server, String email, String name)
	{
		String token = "fb-" + UUID.randomUUID();
		try
		{
			server.list("facebookUsers").put(new JSONObject().put("token", token).put("email", email).put("name", name));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return token;
	}

	static String partnerUser(StubServer server, String appName, String username, String password, String email)
	{
		String partnerId = String.valueOf(nextItemId++);
		try
		{
			server.list("partnerUsers").put(new JSONObject().put("appName", appName).put("username", username)
					.put("password", password).put("email", email).put("partnerId", partnerId));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return partnerId;
	}

	static void employee(StubServer server, String employeeId, String lastName, String groupPath)
	{
		try
		{
			server.list("employees").put(new JSONObject().put("employeeId", employeeId).put("lastName", lastName)
					.put("groupPath", groupPath));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A new session: {"deviceId", "account":{login,email,id,appName,creationDate}}. */
	private static JSONObject login(StubServer server, Account account) throws JSONException
	{
		JSONObject fields = new JSONObject().put("login", account.login).put("email", account.email)
				.put("id", account.id).put("creationDate", StubServer.format(account.created))
				.putOpt("appName", account.appName);
		return new JSONObject().put("deviceId", server.openSession(account)).put("account", fields);
	}

	/** The account of a login (or of the email), if the password is its own. */
	private static Account checkPassword(StubServer server, String login, String password)
	{
		Account account = server.findAccount(login);
		if (account == null)
			account = findByEmail(server, login);
		if (account == null)
			throw new ApiError(LOGIN_NOT_FOUND, "No account with the login " + login);
		if (!account.password.equals(password))
			throw new ApiError(WRONG_PASSWORD, "Incorrect password for " + login);
		return account;
	}

	private static Account findByEmail(StubServer server, String email)
	{
		for (Account account : server.accounts())
		{
			if (account.email != null && account.email.equalsIgnoreCase(email))
				return account;
		}
		return null;
	}

	private static Account byId(StubServer server, String id)
	{
		for (Account account : server.accounts())
		{
			if (account.id.equals(id))
				return account;
		}
		throw new ApiError(LOGIN_NOT_FOUND, "No account with the id " + id);
	}

	private static JSONObject employee(StubServer server, String employeeId)
	{
		return find(server.list("employees"), "employeeId", employeeId);
	}

	private static JSONObject enrolment(StubServer server, Account account)
	{
		return find(server.list("employees"), "accountId", account.id);
	}

	/** The roster entry of params {employee_id, last_name}, not yet enrolled. */
	private static JSONObject rosterEntry(StubServer server, JSONObject fields) throws JSONException
	{
		JSONObject employee = employee(server, fields.optString("employee_id"));
		if (employee == null || !employee.getString("lastName").equalsIgnoreCase(fields.optString("last_name")))
			throw new ApiError(EMPLOYEE_NOT_FOUND, "No employee " + fields.optString("employee_id") + " named "
					+ fields.optString("last_name") + " is on the program's roster");
		if (employee.has("accountId"))
			throw new ApiError(EMPLOYEE_ENROLLED, "Employee " + fields.optString("employee_id") + " is already enrolled");
		return employee;
	}

	/** Copies of the stored items changed after dateFrom, each with its "action" (none: all, as added). */
	private static JSONArray changes(JSONArray stored, String dateFrom) throws JSONException
	{
		Date from = StubServer.parse(dateFrom);
		JSONArray changed = new JSONArray();
		for (JSONObject item : items(stored))
		{
			Date modified = StubServer.parse(item.optString("_modified", null));
			String action = item.optString("_action", "A");
			Date created = StubServer.parse(item.optString("_created", null));
			if (!changedSince(modified, dateFrom))
				continue;
			// added and deleted since then: the device never had it
			if ("D".equals(action) && from != null && created != null && !created.before(from))
				continue;
			changed.put(withoutKeys(item, "_created", "_modified", "_action").put("action", action));
		}
		return changed;
	}

	/** Whether a change at this time (to the second) comes at or after dateFrom; no date or no dateFrom: yes. */
	private static boolean changedSince(Date modified, String dateFrom)
	{
		Date from = StubServer.parse(dateFrom);
		if (modified == null || from == null)
			return true;
		return !StubServer.parse(StubServer.format(modified)).before(from);
	}

	private static JSONObject withoutKeys(JSONObject item, String... keys) throws JSONException
	{
		JSONObject copy = new JSONObject(item.toString());
		for (String key : keys)
			copy.remove(key);
		return copy;
	}

	private static JSONObject find(JSONArray list, String key, String value)
	{
		for (JSONObject item : items(list))
		{
			if (value != null && value.equals(item.optString(key, null)))
				return item;
		}
		return null;
	}

	private static Iterable<JSONObject> items(JSONArray list)
	{
		java.util.List<JSONObject> items = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject item = list.optJSONObject(i);
			if (item != null)
				items.add(item);
		}
		return items;
	}

	private static String required(JSONObject fields, String key)
	{
		String value = fields.optString(key, "");
		if (value.length() == 0 || value.equals("null"))
			throw new ApiError("400", "Missing " + key);
		return value;
	}
}
