/*
 * Stand-in server (see StubServer), part of the stand-in for the app's own server: the workout APIs
 * (workout/upload, workout/snapshots, workout/summary_for_range, workout/my_best) and live tracking
 * (activity/live/start|update|end).
 *
 * Workouts are kept in the account's list "workouts", one entry per workout in the form
 * workout/get_by_timestamp (AccountApis) hands out, as WorkoutHistory.responseFromGet and
 * WorkoutSummary read it: {id, tempId, date, summary{...}, description{...}} plus the rest of the
 * uploaded workout (dateUTC, manual, shareId, tags, customZoneSet, splits, snapshots,
 * recoverySnaps, routine, assessmentResults), which workout/snapshots returns. As AccountApis
 * expects, each entry carries its last change under "_action" (A added, U updated, D deleted) and
 * its times under "_created" and "_modified"; a deleted workout stays in the list.
 * Live sessions are kept in the account's list "live_sessions".
 */
package com.elvalio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class WorkoutApis
{
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/** The four best categories and, in each, the comparisons the app shows, with their titles. */
	private static final String[][] BESTS = {
			{"CALORIES_CATEGORY", "WORKOUT_COMPARE_CALORIES_MAX", "Most Calories"},
			{"CALORIES_CATEGORY", "WORKOUT_COMPARE_CALORIES_PER_MINUTE", "Most Calories per Minute"},
			{"CARDIO_CATEGORY", "WORKOUT_COMPARE_HR_RECOVERY", "Best Heart Rate Recovery"},
			{"CARDIO_CATEGORY", "WORKOUT_COMPARE_BPM_MAX", "Highest Heart Rate"},
			{"CARDIO_CATEGORY", "WORKOUT_COMPARE_BPM_HIGH_AVG", "Highest Average Heart Rate"},
			{"CARDIO_CATEGORY", "WORKOUT_COMPARE_HEARTBEATS_TOTAL", "Most Heartbeats"},
			{"CARDIO_CATEGORY", "WORKOUT_COMPARE_BEATS_PER_MILE_MIN", "Fewest Beats per Mile"},
			{"DISTANCE_CATEGORY", "WORKOUT_COMPARE_DISTANCE", "Longest Distance"},
			{"TIME_CATEGORY", "WORKOUT_COMPARE_TIME", "Longest Workout"},
	};

	static void register(StubServer server)
	{
		server.on("workout/upload", WorkoutApis::upload);
		server.on("workout/snapshots", WorkoutApis::snapshots);
		server.on("workout/summary_for_range", WorkoutApis::summaryForRange);
		server.on("workout/my_best", WorkoutApis::myBest);
		server.on("activity/live/start", WorkoutApis::liveStart);
		server.on("activity/live/update", WorkoutApis::liveUpdate);
		server.on("activity/live/end", WorkoutApis::liveEnd);
	}

	// ---------------------------------------------------------------- workouts

	/** Add ("A", the whole workout), update notes ("U", raw edits) or delete ("D"). */
	private static JSONObject upload(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		JSONArray workouts = account.list("workouts");
		JSONObject sent = request.getJSONObject("workout");
		String action = sent.optString("action", "A");
		String now = StubServer.now();
		JSONObject result = new JSONObject();

		if (action.equals("A"))
		{
			String tempId = sent.optString("tempId");
			for (JSONObject entry : entries(workouts))
			{
				if (tempId.equals(entry.optString("tempId")) && sent.optString("date").equals(entry.optString("date")))
					return reply(now, result.put("id", entry.getString("id")).put("tempId", tempId)
							.put("code", "505").put("message", "The workout was already uploaded"));
			}
			JSONObject entry = new JSONObject(sent.toString());
			String id = String.valueOf(5001 + workouts.length());
			entry.remove("action");
			entry.put("_action", "A");
			entry.put("_created", now);
			entry.put("_modified", now);
			entry.put("id", id);
			entry.put("shareId", "w" + id);
			JSONObject zones = entry.optJSONObject("customZoneSet");
			if (zones != null && !zones.has("id"))
				zones.put("id", zones.optString("tempId"));
			workouts.put(entry);
			return reply(now, result.put("id", id).put("tempId", tempId).put("code", "0").put("message", "OK"));
		}

		String id = sent.optString("id");
		result.put("id", id);
		JSONObject entry = find(workouts, id);
		if (entry == null)
			return reply(now, result.put("code", "404").put("message", "No workout with id " + id));

		if (action.equals("D"))
		{
			entry.put("_action", "D");
		}
		else if (action.equals("U"))
		{
			// The edits are the members sent between the id and the summary: description, tags.
			for (Iterator<String> keys = sent.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				if (!key.equals("action") && !key.equals("id") && !key.equals("summary"))
					entry.put(key, sent.get(key));
			}
			JSONObject summary = entry.getJSONObject("summary");
			JSONObject sentSummary = sent.optJSONObject("summary");
			if (sentSummary != null)
			{
				summary.put("ecomodule", sentSummary.optString("ecomodule", summary.optString("ecomodule")));
				if (sentSummary.has("otherWorkoutTypeName"))
					summary.put("otherWorkoutTypeName", sentSummary.getString("otherWorkoutTypeName"));
			}
			entry.put("_action", "U");
		}
		else
		{
			throw new StubServer.ApiError("400", "Unknown action " + action);
		}
		entry.put("_modified", now);
		return reply(now, result.put("code", "0").put("message", "OK"));
	}

	private static JSONObject reply(String syncDate, JSONObject workout) throws JSONException
	{
		return new JSONObject().put("syncDate", syncDate).put("workout", workout);
	}

	/** The whole stored workout, as Workout.fromJson reads it. */
	private static JSONObject snapshots(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		String id = request.getJSONObject("workout").optString("id");
		JSONObject entry = find(account.list("workouts"), id);
		if (entry == null)
			throw new StubServer.ApiError("404", "No workout with id " + id);
		JSONObject workout = new JSONObject(entry.toString());
		workout.remove("_action");
		workout.remove("_created");
		workout.remove("_modified");
		return new JSONObject().put("workout", workout);
	}

	/** Totals and averages of the workouts started in the range, overall and by workout type. */
	private static JSONObject summaryForRange(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		Date[] range = range(request);
		long span = range[1].getTime() - range[0].getTime();
		List<Stats> current = stats(account, range[0], range[1]);
		// The percent differences compare with the period of the same length just before.
		List<Stats> previous = stats(account, new Date(range[0].getTime() - span), new Date(range[0].getTime() - 1));
		int days = (int) Math.max(1, span / DAY_MS);

		JSONObject summary = new JSONObject();
		summary.put("calories", metric(current, previous, days, "calories"));
		summary.put("distance", metric(current, previous, days, "distance"));
		summary.put("duration", metric(current, previous, days, "duration"));

		Map<String, List<Stats>> byType = new LinkedHashMap<String, List<Stats>>();
		for (Stats s : current)
		{
			if (!byType.containsKey(s.type))
				byType.put(s.type, new ArrayList<Stats>());
			byType.get(s.type).add(s);
		}
		JSONObject summaryByType = new JSONObject();
		for (Map.Entry<String, List<Stats>> type : byType.entrySet())
		{
			List<Stats> list = type.getValue();
			int n = list.size();
			summaryByType.put(type.getKey(), new JSONObject()
					.put("total_workouts", n)
					.put("calories", format("calories", total(list, "calories")))
					.put("calorie_average", format("calories", total(list, "calories") / n))
					.put("distance", format("distance", total(list, "distance")))
					.put("distance_average", format("distance", total(list, "distance") / n))
					.put("duration", format("duration", total(list, "duration")))
					.put("duration_average", format("duration", total(list, "duration") / n)));
		}

		return new JSONObject()
				.put("start_date", local(range[0]))
				.put("end_date", local(range[1]))
				.put("units", "us")
				.put("total", current.size())
				.put("summary", summary)
				.put("summary_by_workout_type", summaryByType);
	}

	private static JSONObject metric(List<Stats> current, List<Stats> previous, int days, String metric) throws JSONException
	{
		double total = total(current, metric);
		double previousTotal = total(previous, metric);
		double average = current.isEmpty() ? 0 : total / current.size();
		double previousAverage = previous.isEmpty() ? 0 : previousTotal / previous.size();

		// The day with the most of this metric.
		Map<String, Double> perDay = new LinkedHashMap<String, Double>();
		for (Stats s : current)
		{
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(s.date);
			Double sum = perDay.get(day);
			perDay.put(day, (sum == null ? 0 : sum) + s.value(metric));
		}
		String best = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		double bestValue = -1;
		for (Map.Entry<String, Double> day : perDay.entrySet())
		{
			if (day.getValue() > bestValue)
			{
				bestValue = day.getValue();
				best = day.getKey();
			}
		}

		return new JSONObject()
				.put("total", format(metric, total))
				.put("workout_average", format(metric, average))
				.put("daterange_average", format(metric, total / days))
				.put("best", best)
				.put("daterange_percent_diff", percent(total, previousTotal))
				.put("workout_percent_diff", percent(average, previousAverage));
	}

	/** For each comparison, the best workout of each workout type in the range, best first. */
	private static JSONObject myBest(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		Date[] range = range(request);
		List<Stats> workouts = stats(account, range[0], range[1]);

		JSONObject result = new JSONObject();
		for (String[] best : BESTS)
		{
			if (!result.has(best[0]))
				result.put(best[0], new JSONArray());

			Map<String, Stats> bestByType = new LinkedHashMap<String, Stats>();
			for (Stats s : workouts)
			{
				if (!s.qualifies(best[1]))
					continue;
				Stats current = bestByType.get(s.type);
				if (current == null || s.beats(current, best[1]))
					bestByType.put(s.type, s);
			}
			List<Stats> ranked = new ArrayList<Stats>(bestByType.values());
			ranked.sort((a, b) -> a.beats(b, best[1]) ? -1 : b.beats(a, best[1]) ? 1 : 0);

			JSONArray items = new JSONArray();
			for (Stats s : ranked)
			{
				items.put(new JSONObject()
						.put("activityType", s.type)
						.put("eco_module", s.type)
						.put("bestMeasure", s.measure(best[1]))
						.put("comments", s.comments)
						.put("title", s.title)
						.put("date", local(s.date))
						.put("workoutID", s.id));
			}
			result.getJSONArray(best[0]).put(new JSONObject()
					.put("comparison", best[1])
					.put("description", best[2])
					.put("items", items));
		}
		return result;
	}

	// ---------------------------------------------------------------- live tracking

	private static JSONObject liveStart(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		String sessionId = UUID.randomUUID().toString();
		account.list("live_sessions").put(new JSONObject()
				.put("live_workout_session_id", sessionId)
				.put("account_id", request.getJSONObject("params").optString("account_id"))
				.put("started", StubServer.now())
				.put("snapshots", new JSONArray()));
		return new JSONObject().put("live_workout_session_id", sessionId);
	}

	private static JSONObject liveUpdate(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject params = request.getJSONObject("params");
		JSONObject session = session(server, request);
		JSONArray snapshots = params.optJSONArray("snapshots");
		for (int i = 0; snapshots != null && i < snapshots.length(); i++)
			session.getJSONArray("snapshots").put(snapshots.get(i));
		return new JSONObject().put("live_workout_session_id", session.getString("live_workout_session_id"))
				.put("snapshotCount", session.getJSONArray("snapshots").length());
	}

	private static JSONObject liveEnd(StubServer server, JSONObject request) throws JSONException
	{
		JSONObject session = session(server, request);
		session.put("ended", StubServer.now());
		return new JSONObject().put("live_workout_session_id", session.getString("live_workout_session_id"));
	}

	private static JSONObject session(StubServer server, JSONObject request) throws JSONException
	{
		StubServer.Account account = server.account(request);
		String sessionId = request.getJSONObject("params").optString("live_workout_session_id");
		JSONArray sessions = account.list("live_sessions");
		for (int i = 0; i < sessions.length(); i++)
		{
			JSONObject session = sessions.getJSONObject(i);
			if (session.getString("live_workout_session_id").equals(sessionId) && !session.has("ended"))
				return session;
		}
		throw new StubServer.ApiError("404", "No open live session " + sessionId);
	}

	// ---------------------------------------------------------------- helpers

	/** The stored entries but the deleted ones. */
	private static List<JSONObject> entries(JSONArray workouts) throws JSONException
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < workouts.length(); i++)
		{
			JSONObject entry = workouts.getJSONObject(i);
			if (!"D".equals(entry.optString("_action")))
				list.add(entry);
		}
		return list;
	}

	private static JSONObject find(JSONArray workouts, String id) throws JSONException
	{
		for (JSONObject entry : entries(workouts))
		{
			if (entry.optString("id").equals(id))
				return entry;
		}
		return null;
	}

	/** params.date_from .. params.date_to; a missing end is now. */
	private static Date[] range(JSONObject request) throws JSONException
	{
		JSONObject params = request.optJSONObject("params");
		if (params == null)
			params = new JSONObject();
		Date from = parseDate(params.opt("date_from"));
		Date to = parseDate(params.opt("date_to"));
		return new Date[] {from == null ? new Date(0) : from, to == null ? new Date() : to};
	}

	/** A date as the app writes and reads its own: in its local time (workout "date", Gson). */
	private static String local(Date date)
	{
		return new SimpleDateFormat(StubServer.DATE_FORMAT, Locale.US).format(date);
	}

	/** Dates come as the client's JSON writes them: a formatted string or epoch milliseconds. */
	static Date parseDate(Object value)
	{
		if (value == null || value == JSONObject.NULL)
			return null;
		if (value instanceof Number)
			return new Date(((Number) value).longValue());
		String text = value.toString();
		String[] patterns = {StubServer.DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
				"yyyy-MM-dd HH:mm:ss", "MMM d, yyyy h:mm:ss a", "MMM d, yyyy, h:mm:ss a", "yyyy-MM-dd"};
		for (String pattern : patterns)
		{
			try
			{
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			}
			catch (ParseException e)
			{
				// try the next one
			}
		}
		try
		{
			return new Date(Long.parseLong(text));
		}
		catch (NumberFormatException e)
		{
			throw new StubServer.ApiError("400", "Bad date " + text);
		}
	}

	private static List<Stats> stats(StubServer.Account account, Date from, Date to) throws JSONException
	{
		List<Stats> list = new ArrayList<Stats>();
		for (JSONObject entry : entries(account.list("workouts")))
		{
			Stats s = new Stats(entry);
			if (s.date != null && !s.date.before(from) && !s.date.after(to))
				list.add(s);
		}
		return list;
	}

	private static double total(List<Stats> list, String metric)
	{
		double total = 0;
		for (Stats s : list)
			total += s.value(metric);
		return total;
	}

	/** Calories as whole numbers, distance in miles with two decimals, duration as h:mm:ss. */
	private static String format(String metric, double value)
	{
		if (metric.equals("calories"))
			return String.valueOf(Math.round(value));
		if (metric.equals("distance"))
			return String.format(Locale.US, "%.2f", value);
		long seconds = Math.round(value);
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	private static String percent(double value, double previous)
	{
		return previous == 0 ? "0" : String.valueOf(Math.round((value - previous) * 100 / previous));
	}

	private static double number(JSONObject object, String key)
	{
		if (object == null)
			return 0;
		try
		{
			return Double.parseDouble(object.optString(key, "0"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The figures of one stored workout, with the notes' edits of time, distance and calories. */
	private static class Stats
	{
		final String id;
		final String type;
		final Date date;
		final String title;
		final String comments;
		final double calories;
		final double distance;
		final double seconds;
		final double maxBPM;
		final double totalBeats;
		final double readCountBPM;
		final double recoveryDrop;

		Stats(JSONObject entry) throws JSONException
		{
			JSONObject summary = entry.optJSONObject("summary");
			JSONObject description = entry.optJSONObject("description");
			id = entry.optString("id");
			type = summary == null ? "0" : summary.optString("ecomodule", "0");
			date = parseDateOrNull(entry.optString("date"));
			title = description == null ? "" : description.optString("title", "");
			comments = description == null ? "" : description.optString("comments", "");

			String source = summary == null ? "gps" : summary.optString("primarySourceSpeedDistance", "gps");
			double recordedDistance = number(summary, source + "_distance");
			if (recordedDistance == 0)
				recordedDistance = number(summary, "miles");
			calories = edited(description, "calories", number(summary, "calories"));
			distance = edited(description, "distance", recordedDistance);
			seconds = edited(description, "elapsedSeconds", number(summary, "elapsedSeconds"));
			maxBPM = number(summary, "maxBPM");
			totalBeats = number(summary, "totalBeats");
			readCountBPM = number(summary, "readCountBPM");

			// Two-minute recovery: from the last workout reading to the first recovery reading at
			// 120 s (or, as the app allows, from 110 s on).
			JSONArray snaps = entry.optJSONArray("snapshots");
			double end = snaps == null || snaps.length() == 0 ? -1 : number(snaps.getJSONObject(snaps.length() - 1), "currBPM");
			double at120 = recoveryReading(entry.optJSONArray("recoverySnaps"), 120);
			if (at120 < 0)
				at120 = recoveryReading(entry.optJSONArray("recoverySnaps"), 110);
			recoveryDrop = end > 0 && at120 > 0 ? end - at120 : -1;
		}

		private static double recoveryReading(JSONArray recovery, int seconds) throws JSONException
		{
			for (int i = 0; recovery != null && i < recovery.length(); i++)
			{
				JSONObject snap = recovery.getJSONObject(i);
				if (number(snap, "elapsedSeconds") >= seconds)
					return number(snap, "currBPM");
			}
			return -1;
		}

		private static Date parseDateOrNull(String text)
		{
			try
			{
				return new SimpleDateFormat(StubServer.DATE_FORMAT, Locale.US).parse(text);
			}
			catch (ParseException e)
			{
				return null;
			}
		}

		private static double edited(JSONObject description, String key, double recorded)
		{
			if (description == null || !description.has(key))
				return recorded;
			double value = number(description, key);
			return value < 0 ? recorded : value;
		}

		double value(String metric)
		{
			return metric.equals("calories") ? calories : metric.equals("distance") ? distance : seconds;
		}

		boolean hasHeartData()
		{
			return totalBeats > 50;
		}

		/** Whether the workout has the data a comparison needs. */
		boolean qualifies(String comparison)
		{
			switch (comparison)
			{
				case "WORKOUT_COMPARE_CALORIES_MAX":
				case "WORKOUT_COMPARE_CALORIES_PER_MINUTE":
					return calories > 0 && seconds > 0;
				case "WORKOUT_COMPARE_DISTANCE":
					return distance > 0;
				case "WORKOUT_COMPARE_TIME":
					return seconds > 0;
				case "WORKOUT_COMPARE_HR_RECOVERY":
					return recoveryDrop >= 0;
				case "WORKOUT_COMPARE_BEATS_PER_MILE_MIN":
					return hasHeartData() && distance > 1;
				default:
					return hasHeartData();
			}
		}

		/** The figure compared, e.g. calories per minute; lower wins only for beats per mile. */
		double figure(String comparison)
		{
			switch (comparison)
			{
				case "WORKOUT_COMPARE_CALORIES_MAX": return calories;
				case "WORKOUT_COMPARE_CALORIES_PER_MINUTE": return calories / (seconds / 60.0);
				case "WORKOUT_COMPARE_DISTANCE": return distance;
				case "WORKOUT_COMPARE_TIME": return seconds;
				case "WORKOUT_COMPARE_HR_RECOVERY": return recoveryDrop;
				case "WORKOUT_COMPARE_BPM_MAX": return maxBPM;
				case "WORKOUT_COMPARE_BPM_HIGH_AVG": return totalBeats / Math.max(1, readCountBPM);
				// Readings come every 3 s, so a twentieth of their sum is the beats counted; the app
				// compares its own workouts the same way (ActivityBests).
				case "WORKOUT_COMPARE_HEARTBEATS_TOTAL": return totalBeats / 20.0;
				case "WORKOUT_COMPARE_BEATS_PER_MILE_MIN": return totalBeats / distance;
				default: return 0;
			}
		}

		boolean beats(Stats other, String comparison)
		{
			if (comparison.equals("WORKOUT_COMPARE_BEATS_PER_MILE_MIN"))
				return figure(comparison) < other.figure(comparison);
			return figure(comparison) > other.figure(comparison);
		}

		/** The best measure as the app parses it (whole numbers where it uses parseInt/parseLong). */
		String measure(String comparison)
		{
			double figure = figure(comparison);
			switch (comparison)
			{
				case "WORKOUT_COMPARE_DISTANCE":
					return String.format(Locale.US, "%.2f", figure);
				case "WORKOUT_COMPARE_CALORIES_PER_MINUTE":
					return String.format(Locale.US, "%.1f", figure);
				case "WORKOUT_COMPARE_HEARTBEATS_TOTAL":
					return String.format(Locale.US, "%,d", Math.round(figure));
				default:
					return String.valueOf(Math.round(figure));
			}
		}
	}
}
