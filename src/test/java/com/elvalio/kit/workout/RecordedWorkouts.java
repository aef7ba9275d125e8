package com.elvalio.kit.workout;

import android.content.Context;

import com.elvalio.kit.json.JsonStreamer;

import java.util.Date;

/**
 * Test helper: a finished outdoor workout with heart rate and GPS, filled the way ActiveWorkout
 * records one (a snapshot every 3 s, a manual lap halfway and the end lap, two minutes of
 * recovery), then saved as WorkoutActivity does: into WorkoutHistory and its workout file.
 */
public final class RecordedWorkouts
{
	private RecordedWorkouts()
	{
	}

	/** Heart rate swings between 120 and 160 bpm, altitude between 100 and 140 ft. */
	public static Workout record(Context context, int type, Date start, int minutes, float miles, float calories, String title)
	{
		Workout workout = new Workout(context);
		workout.initWorkoutStart();
		workout.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(type, 0));
		workout.setWorkoutId("TID" + start.getTime());
		workout.setStartTime(start);
		workout.setWorkoutLocation(WorkoutType.WorkoutLocation.WORKOUT_LOCATION_OUTDOORS);
		workout.getNotes().title = title;

		int seconds = minutes * 60;
		// Speed is in miles per hour: 3 miles in 30 minutes is 3 / 0.5 = 6 mph. Run, walk and hike
		// types store the pace 60 / 6 = 10 min/mile instead.
		float speed = miles / (seconds / 3600f);
		boolean pace = workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike();
		// One snapshot every 3 s from 3 s to the end, so 30 minutes gives 600 snapshots.
		for (int t = 3; t <= seconds; t += 3)
		{
			float bpm = 140 + 20 * (float) Math.sin(t / 120.0);
			float distance = miles * t / seconds;
			float altitude = 120 + 20 * (float) Math.sin(t / 300.0);
			// Distance and calories grow in proportion to time. Latitude and longitude move by
			// distance / 69 and distance / 53 degrees, roughly the miles per degree near 40° N.
			WSnapshot snap = new WSnapshot(bpm, distance, pace ? 60 / speed : speed, calories * t / seconds,
					40.0 + distance / 69.0, -105.0 + distance / 53.0, t, altitude);
			workout.snapshotArray.add(snap);
			workout.totalBeats += bpm;
			workout.bpmReadCount++;
			workout.maxBPM = Math.max(workout.maxBPM, bpm);
			// A minBPM of 0 means no reading yet, so the first bpm is taken as is.
			workout.minBPM = workout.minBPM == 0 ? bpm : Math.min(workout.minBPM, bpm);
			// -999999.0f marks an unset altitude, so the first snapshot sets the start, max and
			// min.
			if (workout.altitudeStart == -999999.0f)
				workout.altitudeStart = altitude;
			if (workout.altitudeMax == -999999.0f || altitude > workout.altitudeMax)
				workout.altitudeMax = altitude;
			if (workout.altitudeMin == -999999.0f || altitude < workout.altitudeMin)
				workout.altitudeMin = altitude;
			workout.altitudeEnd = altitude;
			workout.altitudeCurrent = altitude;
			// seconds is a multiple of 60, so seconds / 2 is a multiple of 3. The loop therefore
			// hits both the halfway custom split and the end split whenever minutes is at least 1.
			if (t == seconds / 2 || t == seconds)
			{
				WSplit split = new WSplit();
				split.setType(t == seconds ? WSplit.SPLIT_TYPE_END : WSplit.SPLIT_TYPE_CUSTOM);
				split.setTotalGPSDistance(distance);
				split.setTotalSeconds(t);
				split.setTotalBeats((int) workout.totalBeats);
				split.bpmReadCount = (int) workout.bpmReadCount;
				split.setLatitude(snap.getLatitude());
				split.setLongitude(snap.getLongitude());
				workout.splitsArray.add(split);
			}
		}
		for (int t = 0; t <= 120; t += 3)
		{
			// Adds 41 recovery snapshots from 0 to 120 s, with heart rate falling from 150 to 110.
			// Each sits at the final distance and calories, with coordinates outside the valid
			// latitude and longitude ranges and the unset altitude.
			workout.aryRecoverySnapshots.add(new WSnapshot(150 - t / 3f, miles, 0, calories, -91, -181, t, -999999.0f));
		}
		workout.distance = miles;
		workout.maxspeed = speed * 1.2f;
		workout.calories = calories;
		workout.elapsedSeconds = seconds;
		// The total duration adds the 120 s of recovery to the active time.
		workout.totalDurationSeconds = seconds + 120;

		WorkoutHistory.getInstance(context).addWorkout(workout);
		new JsonStreamer(context, null).writeJsonObjectToFile(workout);
		return workout;
	}
}
