/*
 * Models the personal-best lists a server returns, grouped into calories, cardio, distance and
 * time, and turns them into achievements for one workout. There are two routes.
 * getAchievementsForWorkout collects the items the server already credits to a workout ID.
 * evaluateAchievementsForWorkout loads the local WorkoutSummary, and runEvaluation then compares
 * it against each stored best whose eco_module matches the workout type. runComparison parses the
 * best from its string form, picks a rule by comparison type, and returns an Achievement that
 * carries the workout's own new value; the four lists are only read here, never filled.
 */
package com.elvalio.app.model.activitybests;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutSummary;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds server-supplied bests in four category lists. Any list may be null when the response
 * omitted it, so every reader checks for null first.
 */
public class ActivityBests {
	private static final String TAG = "ActivityBests";

	/**
	 * Labels which of the four lists a CategoryBest came from; only
	 * getCategoryBestByComparisonType assigns it.
	 */
	public enum CategoryType {
		CALORIES,
		CARDIO,
		DISTANCE,
		TIME
	}

	// workouts not longer than this are omitted from evaluation
	private static final int MINIMUM_ACTIVITY_DURATION_SECONDS = 10 * 60;

	private List<CategoryBest> CALORIES_CATEGORY;
	private List<CategoryBest> CARDIO_CATEGORY;
	private List<CategoryBest> DISTANCE_CATEGORY;
	private List<CategoryBest> TIME_CATEGORY;	

	// comparison types returned by the server
	private static final String WORKOUT_COMPARE_CALORIES = "WORKOUT_COMPARE_CALORIES";
	private static final String WORKOUT_COMPARE_CALORIES_PER_MINUTE = "WORKOUT_COMPARE_CALORIES_PER_MINUTE";
	private static final String WORKOUT_COMPARE_CALORIES_MAX = "WORKOUT_COMPARE_CALORIES_MAX";
	
	private static final String WORKOUT_COMPARE_BPM_HIGH_AVG = "WORKOUT_COMPARE_BPM_HIGH_AVG";
	private static final String WORKOUT_COMPARE_BPM_LOW_AVG = "WORKOUT_COMPARE_BPM_LOW_AVG";
	private static final String WORKOUT_COMPARE_BPM_MAX = "WORKOUT_COMPARE_BPM_MAX";

	private static final String WORKOUT_COMPARE_DISTANCE = "WORKOUT_COMPARE_DISTANCE";

	private static final String WORKOUT_COMPARE_TIME = "WORKOUT_COMPARE_TIME";
	
	private static final String WORKOUT_COMPARE_HEARTBEATS_TOTAL = "WORKOUT_COMPARE_HEARTBEATS_TOTAL";
	private static final String WORKOUT_COMPARE_HR_RECOVERY = "WORKOUT_COMPARE_HR_RECOVERY";
	private static final String WORKOUT_COMPARE_BEATS_PER_MILE_MIN = "WORKOUT_COMPARE_BEATS_PER_MILE_MIN";

	/**
	 * One comparison: comparison is the key that runComparison switches on, description is the
	 * label copied into each Achievement, and items are the individual bests; categoryType stays
	 * null until a lookup by comparison type assigns it.
	 */
	public class CategoryBest {
		public String comparison;
		public String description;
		public List<CategoryBestItem> items;
		@Expose(deserialize=false, serialize=false)
		public CategoryType categoryType;
	}

	/**
	 * bestMeasure is a number held as text (an integer, a float, or a total with comma separators)
	 * and is parsed only in runComparison; eco_module is parsed to an int and matched against the
	 * workout type.
	 */
	public class CategoryBestItem {
		public String activityType;
		public String bestMeasure;
		public String comments;
		public Date date;
		public String eco_module;
		public String title;
		public String workoutID;
	}

	/**
	 * Pairs a category description with a measure string; from getAchievementsForWorkout the
	 * measure is the server's stored best, while from evaluation it is the local workout's new
	 * value.
	 */
	public class Achievement {
		private String description;
		private String bestMeasure;
		public Achievement(String description, String bestMeasure) {
			this.description = description;
			this.bestMeasure = bestMeasure;
		}
		public String getDescription() {
			return description;
		}
		public String getBestMeasure() {
			return bestMeasure;
		}
	}

	/**
	 * True only when each of the four lists is null or has no elements.
	 */
	public boolean isEmpty() {
		return (CALORIES_CATEGORY == null || CALORIES_CATEGORY.isEmpty()) && (CARDIO_CATEGORY == null || CARDIO_CATEGORY.isEmpty())
                && (DISTANCE_CATEGORY == null || DISTANCE_CATEGORY.isEmpty()) && (TIME_CATEGORY == null || TIME_CATEGORY.isEmpty());
	}

	// iterate through all categories, returning the first object with the same comparison type
	public CategoryBest getCategoryBestByComparisonType(String comparison_type) {
		// Stays null, because every match returns from inside a loop; reaching the end, including
		// with a null comparison_type, means no match.
		CategoryBest found = null;
		if (comparison_type != null) {
			// Lists are searched in the fixed order calories, cardio, distance, time, so if two
			// lists share a comparison type the earlier one wins. The matched object is changed in
			// place, so its categoryType stays set on that shared instance.
			if (CALORIES_CATEGORY != null) for (CategoryBest categoryBest : CALORIES_CATEGORY) {
				String catBestComparisonType = categoryBest.comparison;
				if (catBestComparisonType != null && catBestComparisonType.equals(comparison_type)) {
					categoryBest.categoryType = CategoryType.CALORIES; // category type is not part of the response, so set it here
					return categoryBest;
				}
			}
			if (CARDIO_CATEGORY != null) for (CategoryBest categoryBest : CARDIO_CATEGORY) {
				String catBestComparisonType = categoryBest.comparison;
				if (catBestComparisonType != null && catBestComparisonType.equals(comparison_type)) {
					categoryBest.categoryType = CategoryType.CARDIO;
					return categoryBest;
				}
			}
			if (DISTANCE_CATEGORY != null) for (CategoryBest categoryBest : DISTANCE_CATEGORY) {
				String catBestComparisonType = categoryBest.comparison;
				if (catBestComparisonType != null && catBestComparisonType.equals(comparison_type)) {
					categoryBest.categoryType = CategoryType.DISTANCE;
					return categoryBest;
				}
			}
			if (TIME_CATEGORY != null) for (CategoryBest categoryBest : TIME_CATEGORY) {
				String catBestComparisonType = categoryBest.comparison;
				if (catBestComparisonType != null && catBestComparisonType.equals(comparison_type)) {
					categoryBest.categoryType = CategoryType.TIME;
					return categoryBest;
				}
			}
		}
		return found;
	}

	/**
	 * Adds one Achievement for every item in every category whose workoutID equals workoutId,
	 * using the category's description and the item's stored bestMeasure; a workout listed in
	 * several categories yields one entry per match. A null workoutId returns an empty list
	 * without logging.
	 */
	public List<Achievement> getAchievementsForWorkout(String workoutId) {
		long startTime = System.currentTimeMillis();
		List<Achievement> list = new ArrayList<>();
		if (workoutId != null) {
			if (CALORIES_CATEGORY != null) {
				for (CategoryBest cb : CALORIES_CATEGORY) {
					for (CategoryBestItem cbi : cb.items) {
						String comparison = cb.description;
						String id = cbi.workoutID;
						// equals is called on the non-null workoutId, so an item with a null
						// workoutID simply doesn't match.
						if (workoutId.equals(id)) {
							Achievement achievement = new Achievement(comparison, cbi.bestMeasure);
							list.add(achievement);
						}
					}
				}
			}
			if (CARDIO_CATEGORY != null) {
				for (CategoryBest cb : CARDIO_CATEGORY) {
					for (CategoryBestItem cbi : cb.items) {
						String comparison = cb.description;
						String id = cbi.workoutID;
						if (workoutId.equals(id)) {
								Achievement achievement = new Achievement(comparison, cbi.bestMeasure);
								list.add(achievement);
						}
					}
				}
			}
			if (DISTANCE_CATEGORY != null) {
				for (CategoryBest cb : DISTANCE_CATEGORY) {
					for (CategoryBestItem cbi : cb.items) {
						String comparison = cb.description;
						String id = cbi.workoutID;
						if (workoutId.equals(id)) {
							Achievement achievement = new Achievement(comparison, cbi.bestMeasure);
							list.add(achievement);
						}
					}
				}
			}
			if (TIME_CATEGORY != null) {
				for (CategoryBest cb : TIME_CATEGORY) {
					for (CategoryBestItem cbi : cb.items) {
						String comparison = cb.description;
						String id = cbi.workoutID;
						if (workoutId.equals(id)) {
							Achievement achievement = new Achievement(comparison, cbi.bestMeasure);
							list.add(achievement);
						}
					}
				}
			}
            DebugLog.i(TAG, "getAchievementsForWorkout(): processed in " + (System.currentTimeMillis() - startTime) + " millis");
		}
		return list;
	}

	/**
	 * Resolves the workout through the WorkoutHistory singleton and judges it against the stored
	 * bests; a null ID returns an empty list, and if the lookup yields null, runEvaluation logs it
	 * and returns empty too.
	 */
	public List<Achievement> evaluateAchievementsForWorkout(Context context, String workoutId) {
		List<Achievement> achievements;

		if (workoutId == null) {
			achievements = new ArrayList<>();
		}
		else {
			WorkoutHistory dl = WorkoutHistory.getInstance(context);
			WorkoutSummary localWorkout = dl.getLocalWorkoutById(workoutId);
			achievements = runEvaluation(localWorkout);
		}

		return achievements;
	}

	/**
	 * Flattens the lists and, for each category with both comparison and description set, compares
	 * the workout against every item whose eco_module equals the workout type; each match that
	 * beats its best adds its own Achievement.
	 */
	private List<Achievement> runEvaluation(WorkoutSummary workout) {

		long startTime = System.currentTimeMillis();

		List<Achievement> achievements = new ArrayList<>();

		// Eligible only if elapsedSeconds is strictly above 600 and status is not "PD"; for
		// example, exactly 600 seconds is rejected and 601 is accepted. A null workout is logged
		// as an error and an ineligible one at info level, and both return an empty list.
		if (workout == null) {
			DebugLog.e(TAG, "workout summary was null!");
		}
		// don't use short or paused workouts
		else if (workout.elapsedSeconds > MINIMUM_ACTIVITY_DURATION_SECONDS && !"PD".equals(workout.status)) {
			// combine all categories into one list before comparing
			List<CategoryBest> allCategories = new ArrayList<>();
			// Appending in the order calories, cardio, distance, time sets the order of the
			// returned achievements.
			if (CALORIES_CATEGORY != null) allCategories.addAll(CALORIES_CATEGORY);
			if (CARDIO_CATEGORY != null) allCategories.addAll(CARDIO_CATEGORY);
			if (DISTANCE_CATEGORY != null) allCategories.addAll(DISTANCE_CATEGORY);
			if (TIME_CATEGORY != null) allCategories.addAll(TIME_CATEGORY);

			for (CategoryBest cb : allCategories) {
				String comparison_type = cb.comparison;
				String description = cb.description;
				if (comparison_type != null && description != null) {
					for (CategoryBestItem cbi : cb.items) {
						String eco_module = cbi.eco_module;
						// If eco_module is null or not an integer, parseInt throws and moduleValue
						// stays 0, so that item is still compared for a workout whose type is 0.
						int moduleValue = 0;
						try {
							moduleValue = Integer.parseInt(eco_module);
						} catch (NumberFormatException e) {
							DebugLog.e(TAG, "error parsing ecomodule: " + eco_module);
						}
						if (workout.getWorkoutType() == moduleValue) {
							// runComparison lets a NumberFormatException from parsing bestMeasure
							// escape; catching it here drops only this item and the loop continues
							// with the rest.
							try {
								Achievement achievement = runComparison(comparison_type, description, workout, cbi.bestMeasure);
								if (achievement != null){
									achievements.add(achievement);
								}
							} catch (NumberFormatException e) {
								DebugLog.e(TAG, "error parsing best measure: " + cbi.bestMeasure + " for comparison type: " + comparison_type);
							}
						}
					}
				}
			}

            DebugLog.i(TAG, "evaluateAchievementsForWorkout(): processed in " + (System.currentTimeMillis() - startTime) + " millis");
		}
		else {
			DebugLog.i(TAG, "not an eligible workout for achievements");
		}

		return achievements;
	}




	// perform conversions so that a float or int stored as String in the api can be compared to the workout
	private Achievement runComparison(String comparison_type,
                                   String description,
                                   WorkoutSummary localWorkout,
                                   String bestMeasure) throws NumberFormatException {
		// Returns null unless the workout beats the best; it also returns null for a comparison
		// type that no branch handles, and for heart-rate types when totalBeats is 50 or less.
		Achievement achievement = null;

		// Read once and shared by the distance and beats-per-mile branches.
		float distance = localWorkout.distance;

		// A longer elapsed time wins; the best must be an integer string, so a value like "1800.5"
		// throws NumberFormatException to the caller.
		if (comparison_type.equals(WORKOUT_COMPARE_TIME)) {
			int bestTime = Integer.parseInt(bestMeasure);
			if (localWorkout.elapsedSeconds > bestTime) {
				achievement = new Achievement(description, "" + localWorkout.elapsedSeconds);
			}
		}
		else if (comparison_type.equals(WORKOUT_COMPARE_DISTANCE)) {
			float bestDistance = Float.parseFloat(bestMeasure);
			if (distance > bestDistance) {
				achievement = new Achievement(description, "" + distance);
			}
		}
		else if (comparison_type.equals(WORKOUT_COMPARE_CALORIES_MAX)) {
			int bestCalories = Integer.parseInt(bestMeasure);
			if (localWorkout.calories > bestCalories) {
				achievement = new Achievement(description, "" + localWorkout.calories);
			}
		}
		else if (comparison_type.equals(WORKOUT_COMPARE_CALORIES_PER_MINUTE)) {
			float bestCalsPerMin = Float.parseFloat(bestMeasure);

			// The eligibility check keeps elapsedSeconds above 600, so minutes exceeds 10 and is
			// never zero. For example, 900 s gives 15 minutes, and 450 calories gives 30.0 per
			// minute, which beats a best of 28.5 and is reported truncated as "30".
			float minutes = (float) (localWorkout.elapsedSeconds / 60.0);
			float calsPerMinute = localWorkout.calories / minutes;

			if (calsPerMinute > bestCalsPerMin) {
				achievement = new Achievement(description, "" + (int) calsPerMinute);
			}
		}

		// ignore if heartbeats <= 50
		else if (localWorkout.totalBeats > 50.0f) {

			// HEARTBEATS

			double avgBeatsPerMinute = localWorkout.totalBeats / Math.max(1.0, localWorkout.readCountBPM);

			// avgBeatsPerMinute divides totalBeats by readCountBPM, with the count floored at 1 so
			// a zero count doesn't divide by zero; for example, 14400 over 120 gives 120.0.
			// HIGH_AVG rewards a higher average and LOW_AVG a lower one, and both report it
			// truncated to an int.
			if (comparison_type.equals(WORKOUT_COMPARE_BPM_HIGH_AVG)) {
				float bestBPM = Float.parseFloat(bestMeasure);
				if (avgBeatsPerMinute > bestBPM) {
					achievement = new Achievement(description, "" + (int) avgBeatsPerMinute);
				}
			}
			else if (comparison_type.equals(WORKOUT_COMPARE_BPM_LOW_AVG)) {
				float bestBPM = Float.parseFloat(bestMeasure);
				if (avgBeatsPerMinute < bestBPM) {
					achievement = new Achievement(description, "" + (int) avgBeatsPerMinute);
				}
			}

			else if (comparison_type.equals(WORKOUT_COMPARE_HEARTBEATS_TOTAL)) {
				// best measure may contain thousands separators, strip them before parsing
				long bestTotalBeats = Long.parseLong(bestMeasure.replace(",", ""));
				long thisTotalBeats = (long) (localWorkout.totalBeats / 20.0); // totalbeatsforworkout is divided by twenty in this scope
				// Example: a best of "12,345" parses to 12345, and totalBeats of 250000 gives
				// 12500, which exceeds it and is reported as "12500".
				if (thisTotalBeats > bestTotalBeats) {
					achievement = new Achievement(description, "" + thisTotalBeats);
				}
			}

			else if (comparison_type.equals(WORKOUT_COMPARE_HR_RECOVERY)) {
				// A larger recovery2MinDrop wins; the best must parse as a whole number.
				long bestTotalDrop = Long.parseLong(bestMeasure);
				long thisTotalDrop = localWorkout.recovery2MinDrop;
				if (thisTotalDrop > bestTotalDrop) {
					achievement = new Achievement(description, "" + thisTotalDrop);
				}
			}
			else if (comparison_type.equals(WORKOUT_COMPARE_BPM_MAX)) {
				// maxBPM is compared directly rather than averaged, and it is reported truncated
				// to an int.
				Float bestMax = Float.parseFloat(bestMeasure);
				if (localWorkout.maxBPM > bestMax) {
					achievement = new Achievement(description, "" + (int) localWorkout.maxBPM);
				}
			}
			else if (comparison_type.equals(WORKOUT_COMPARE_BEATS_PER_MILE_MIN)) {
				// check for at least a mile before going for this one
				if (distance > 1) {
					// A lower rate wins. For example, 15000 beats over a distance of 2.5 gives
					// 6000, which beats a best of 6200 and is reported as "6000". The guard above,
					// which requires distance strictly more than 1, also keeps the divisor above
					// zero.
					float bestMileRate = Float.parseFloat(bestMeasure);
					// units are beats per mile - not BPM
					float workoutBeatsPerMile = localWorkout.totalBeats / distance;
					if (workoutBeatsPerMile < bestMileRate) {
						achievement = new Achievement(description, "" + (int) workoutBeatsPerMile);
					}
				}
			}
		}

		// Only successful comparisons are logged, showing the new value rather than the old best.
		if (achievement != null) {
            DebugLog.i(TAG, "found an achievement for: " + description + " with new best: " + achievement.getBestMeasure());
		}

		return achievement;
	}
}
