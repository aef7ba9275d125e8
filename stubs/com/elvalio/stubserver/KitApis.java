/*
 * Part of the stand-in server (see StubServer): the kit's own services, training plans and the activity feed.
 * Plans are kept per account, none unless a test adds one (addPlan); the feed is built from the account's stored
 * workouts (Account.list("workouts"), kept by WorkoutApis' workout/upload).
 */
package com.elvalio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class KitApis
{
	private KitApis()
	{
	}

	static void register(StubServer server)
	{
		server.on("plan/list_all_for_account", KitApis::listPlans);
		server.on("feed/list_feed_entries", KitApis::listFeedEntries);
	}

	/** Keeps a plan (a plan/list_all_for_account record: plan_path, plan_type, start_date, plan_item_list, ...) for the account. */
	public static void addPlan(StubServer.Account account, JSONObject plan)
	{
		synchronized (account)
		{
			account.list("plans").put(plan);
		}
	}

	/** params: plan_type, current_date (yyyy-MM-dd), include_expired ("True"/"False"). */
	static JSONObject listPlans(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		JSONObject params = request.optJSONObject("params");
		String type = params == null ? "" : params.optString("plan_type");
		boolean includeExpired = params == null || "True".equalsIgnoreCase(params.optString("include_expired", "True"));
		Date today = day(params == null ? null : params.optString("current_date", null));
		JSONArray records = new JSONArray();
		synchronized (account)
		{
			JSONArray plans = account.list("plans");
			for (int i = 0; i < plans.length(); i++)
			{
				JSONObject plan = plans.getJSONObject(i);
				if (!type.isEmpty() && !type.equals(plan.optString("plan_type")))
					continue;
				if (!includeExpired && today != null && hasEnded(plan, today))
					continue;
				records.put(plan);
			}
		}
		return new JSONObject().put("records", records);
	}

	/** A plan ends item_weeks_length weeks (or duration_days days) after its start_date. */
	private static boolean hasEnded(JSONObject plan, Date today)
	{
		Date start = day(plan.optString("start_date", null));
		int days = plan.has("item_weeks_length") ? 7 * plan.optInt("item_weeks_length") : plan.optInt("duration_days", -1);
		if (start == null || days < 0)
			return false;
		Calendar end = Calendar.getInstance();
		end.setTime(start);
		end.add(Calendar.DAY_OF_MONTH, days);
		return !end.getTime().after(today);
	}

	private static Date day(String text)
	{
		if (text == null || text.length() < 10)
			return null;
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd").parse(text.substring(0, 10));
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/** params: page (from 1), limit, category (all|workout). Workout entries, newest first. */
	static JSONObject listFeedEntries(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		JSONObject params = request.optJSONObject("params");
		int page = Math.max(1, params == null ? 1 : params.optInt("page", 1));
		int limit = Math.max(1, params == null ? 25 : params.optInt("limit", 25));
		String category = params == null ? "all" : params.optString("category", "all");
		List<JSONObject> workouts = new ArrayList<JSONObject>();
		synchronized (account)
		{
			JSONArray stored = account.list("workouts");
			for (int i = 0; i < stored.length(); i++)
			{
				JSONObject workout = stored.getJSONObject(i);
				if (!"D".equals(workout.optString("_action")))
					workouts.add(workout);
			}
		}
		Collections.sort(workouts, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject a, JSONObject b)
			{
				return date(b).compareTo(date(a));
			}
		});
		JSONArray records = new JSONArray();
		if ("all".equals(category) || "workout".equals(category))
		{
			for (int i = (page - 1) * limit; i < workouts.size() && i < page * limit; i++)
				records.put(feedEntry(workouts.get(i)));
		}
		return new JSONObject().put("records", records);
	}

	private static String date(JSONObject workout)
	{
		return workout.optString("date", workout.optString("dateUTC", ""));
	}

	/** {category:"workout", data:{share, description, summary}} from a stored workout (see WorkoutApis), notes' edits first. */
	private static JSONObject feedEntry(JSONObject workout) throws JSONException
	{
		JSONObject notes = workout.optJSONObject("description");
		JSONObject totals = workout.optJSONObject("summary");
		if (notes == null)
			notes = new JSONObject();
		if (totals == null)
			totals = new JSONObject();
		String id = workout.optString("id");
		String distance = totals.optString(totals.optString("primarySourceSpeedDistance", "gps") + "_distance", totals.optString("miles", "0"));
		JSONObject summary = new JSONObject()
				.put("workout_id", id)
				.put("client_id", workout.optString("tempId", id))
				.put("workoutDate", date(workout))
				.put("workoutType", totals.optString("ecomodule", workout.optString("type", "0")))
				.put("durationSeconds", notes.optString("elapsedSeconds", totals.optString("elapsedSeconds", "0")))
				.put("calories", notes.optString("calories", totals.optString("calories", "0")))
				.put("distanceMiles", notes.optString("distance", distance));
		JSONObject description = new JSONObject();
		for (String key : new String[] { "title", "comments", "weather", "mood", "intensity", "rating" })
		{
			if (notes.has(key))
				description.put(key, notes.get(key));
		}
		JSONObject share = new JSONObject().put("workout_id", id).put("shareId", workout.optString("shareId", "w" + id));
		return new JSONObject().put("category", "workout")
				.put("data", new JSONObject().put("share", share).put("description", description).put("summary", summary));
	}
}
