/*
 * Sorts the user into one of six activity labels using the stored workout history plus the
 * just-finished workout, then reports the label and workout counts to the shared analytics
 * manager. trackUserActivityStatus adds up counts and minutes, calls trackUserWorkoutCounts, reads
 * two sticky preference flags, then picks a label and may set one flag to true. This class only
 * ever sets those flags to true and never clears them, so each call's label depends on what
 * earlier calls recorded.
 */
package com.elvalio.app.app;

import android.content.Context;

import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutSummary;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ElvalioAppAnalytics
{
	private static final String TAG = "ElvalioAppAnalytics";
	
	/**
	 * Preference keys for the two sticky flags read and written through PrefUtil below.
	 */
	public static final String kEverBeenActiveKey = "everBeenActive";
	public static final String kEverBeenInActiveKey = "everBeenInActive";


	////////////////////////////////////////////////////////////////////////////
	// trackUserActivity Status
	//
	public static void trackUserActivityStatus(Context context, Workout lastWorkout)
	{
		DebugLog.i(TAG, "trackUserActivityStatus()");

		boolean isNewUser = true;
		boolean isActiveUser = false;
		boolean hasEverBeenActive = false;
		boolean hasEverBeenInActive = false;

		int nWorkoutsLast30Days = 0;
		int nWorkoutsTotal = 0;
		float combinedWorkoutDurationLast30Days = 0f,
			combinedWorkoutDurationTotal = 0f;

		String userTypeMessage = "";

		ArrayList<WorkoutSummary> wl = WorkoutHistory.getInstance(context).getAllWorkouts();

		Date now = new Date();
		// Starts at now, so if no earlier workout is found, nDaysSince1stRecordedWorkout comes out
		// as 0 and the user is treated as new.
		Date oldestWorkoutDate = new Date();

		// Add up total time and total workouts including the one just completed
		final float nLastWorkoutMinutes = (lastWorkout != null) ? ((float)lastWorkout.getElapsedSeconds()) / 60f : 0f;
		// The just-finished workout always counts as within 30 days, in fractional minutes; 90
		// elapsed seconds adds 1.5.
		if (lastWorkout != null)
		{
			nWorkoutsLast30Days++;
			combinedWorkoutDurationLast30Days += nLastWorkoutMinutes;
		}
		// The total is the raw list size, null entries included, plus one for lastWorkout; the
		// loop below does not change it.
		nWorkoutsTotal = wl.size();
		if (lastWorkout != null)
		{
			nWorkoutsTotal++;
			combinedWorkoutDurationTotal += nLastWorkoutMinutes;
		}

		// Loop through all workouts and count past 30 days
		DebugLog.i(TAG, "trackUserActivityStatus(): looping workouts");
		for (int i=0; i < wl.size(); i++)
		{
			WorkoutSummary next = wl.get(i);

			if (next == null)
				continue;

			// Ignore the workout we just completed from being tracked twice
			if (lastWorkout != null && next.workoutId.equals(lastWorkout.getWorkoutId()))
				continue;

			// Smallest start time (already earlier than now because of the small delay)
			if (next.startTime.compareTo(oldestWorkoutDate) < 0)
			{
				DebugLog.i(TAG, "next.startTime = " + next.startTime + " older than " + oldestWorkoutDate);
				oldestWorkoutDate = next.startTime;
			}


			// Whole days come from dividing by 86400 and truncating, so an interval of 2,591,000
			// gives 29 and still falls inside the 30-day window.
			int nDaysSince = (int)(DateUtil.timeIntervalSinceDate(now, next.startTime) / 86400L);
			DebugLog.i(TAG, "nDaysSince = " + nDaysSince);
			if (nDaysSince < 30)
			{
				nWorkoutsLast30Days++;
				combinedWorkoutDurationLast30Days += (float)(next.elapsedSeconds / 60);
			}

			combinedWorkoutDurationTotal += (float)(next.elapsedSeconds / 60);
		}
		DebugLog.i(TAG, "trackUserActivityStatus(): finished looping workouts");

		// trackUserWorkoutCounts to analytics
		//
		trackUserWorkoutCounts(nWorkoutsTotal, nWorkoutsLast30Days);

		//
		//	isActiveUser
		//	at least 4 workouts and 120 minutes in the last 30 days
		//
		hasEverBeenActive = isUserEverBeenActive(context);
		hasEverBeenInActive = isUserEverBeenInActive(context);
		// Both limits must hold: four workouts of 29 minutes total 116 minutes and do not make the
		// user active.
		isActiveUser = ((nWorkoutsLast30Days >= 4) && (combinedWorkoutDurationLast30Days >= 120f));

		// Get the days difference from now to the oldest workout we are considering
		int nDaysSince1stRecordedWorkout = (int)(DateUtil.timeIntervalSinceDate(now, oldestWorkoutDate) / 86400L);
		// Newness depends only on the oldest workout found, not on how many there are.
		isNewUser = (nDaysSince1stRecordedWorkout < 30);


		DebugLog.i(TAG, String.format("nWorkoutsLast30Days=%d nWorkoutsTotal=%d hasEverBeenActive=%b hasEverBeenInActive=%b isActive=%b isNew=%b " +
			"nDaysSince1stWorkout=%d",
			nWorkoutsLast30Days, nWorkoutsTotal, hasEverBeenActive, hasEverBeenInActive, isActiveUser, isNewUser, nDaysSince1stRecordedWorkout));

		// Order matters: newness is checked before the sticky flags, so a user under 30 days is
		// never labelled ReActive or InActive, and a plain New user sets neither flag.
		if (isNewUser && isActiveUser)
		{
			DebugLog.i(TAG, "NewActive User");
			userTypeMessage = "NewActive";
			setUserEverBeenActive(context);
		}
		else if (isNewUser)
		{
			DebugLog.i(TAG, "New User");
			userTypeMessage = "New";
		}
		else if (hasEverBeenInActive && isActiveUser)
		{
			DebugLog.i(TAG, "ReActive User");
			userTypeMessage = "ReActive";
			setUserEverBeenActive(context);
		}
		else if (!isActiveUser && !hasEverBeenActive)
		{
			DebugLog.i(TAG, "NeverActive User");
			userTypeMessage = "NeverActive";
			setUserEverBeenInActive(context);
		}
		else if (!isActiveUser)
		{
			DebugLog.i(TAG, "InActive User");
			userTypeMessage = "InActive";
			setUserEverBeenInActive(context);
		}
		else if (isActiveUser)
		{
			DebugLog.i(TAG, "Active User");
			userTypeMessage = "Active";
			setUserEverBeenActive(context);
		}


		// The event value is the last workout's minutes cast to int, so 45.9 reports 45, and 0
		// when there is no last workout.
		AppAnalyticsManager.getInstance().trackEvent("UserType", userTypeMessage, null, (int)nLastWorkoutMinutes);
	}



	/**
	 * Tries both custom variables even if the first fails. Returns 0 when both are accepted and -1
	 * if either is rejected; trackUserActivityStatus ignores the result.
	 */
	static int trackUserWorkoutCounts(int nWorkoutsTotal, int nWorkoutsLast30)
	{
		DebugLog.i(TAG, String.format("trackUserWorkoutCounts(%d, %d)", nWorkoutsTotal, nWorkoutsLast30));

		int rv = 0;

		// Report counts as custom variables
		String nWorkoutsStr = String.format(Locale.US, "%d", nWorkoutsTotal);
		String nWorkoutsLast30Str = String.format(Locale.US, "%d", nWorkoutsLast30);

		if (!AppAnalyticsManager.getInstance().
				trackCustomVar(2, "nWorkoutsTotal", nWorkoutsStr, 1))
		{
			rv = -1;
			DebugLog.i(TAG, String.format("analytics error: %s", "workoutCounter-nWorkouts"));
		}

		if (!AppAnalyticsManager.getInstance().
				trackCustomVar(3, "nWorkoutsLast30", nWorkoutsLast30Str, 1))
		{
			rv = -1;
			DebugLog.i(TAG, String.format("analytics error: %s", "workoutCounter - nWorkoutsLast30"));
		}

		return rv;
	}

	static void setUserEverBeenActive(Context context)
	{
		PrefUtil.putBoolean(context, kEverBeenActiveKey, true);
	}

	static boolean isUserEverBeenActive(Context context)
	{
		return PrefUtil.getBoolean(context, kEverBeenActiveKey);
	}

	static void setUserEverBeenInActive(Context context)
	{
		PrefUtil.putBoolean(context, kEverBeenInActiveKey, true);
	}

	static boolean isUserEverBeenInActive(Context context)
	{
		return PrefUtil.getBoolean(context, kEverBeenInActiveKey);
	}
}
