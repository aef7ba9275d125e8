/*
 * Estimates exercise energy use from MET values, and also gives maximum heart rate, average speed
 * and a heart-rate-based per-minute figure. getCalories gets a MET from getMETValue. A positive
 * speed selects a per-fitness speed table and interpolates linearly between two endpoints; any
 * other speed reads a per-intensity table directly. The workout type id picks the pair of tables:
 * 128, 256 and 512 each have their own, and every other id falls to the bike tables. All shared
 * state is static lookup arrays built at class load, so no call order is needed.
 */
package com.elvalio.kit.util;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;

public class CalculatorUtil {
	private static final String TAG = "CalculatorUtil";
	/**
	 * Fitness is clamped to 1..10 before the speed lookup, matching the ten rows in each speed
	 * table.
	 */
	public static final int DIGIFITCALC_FITNESSLEVEL_MIN = 1;
	public static final int DIGIFITCALC_FITNESSLEVEL_MAX = 10;
	/**
	 * Intensity is clamped to 1..5, matching the five rows in each intensity table.
	 */
	public static final int DIGIFITCALC_INTENSITYLEVEL_MIN = 1;
	public static final int DIGIFITCALC_INTENSITYLEVEL_MAX = 5;
	
	/**
	 * For age 40 the default branch gives 220 - 40 = 180, while the branch taken when
	 * AppBuild.isRevUpCardioBuild() is true gives 206.9 - 0.67 * 40 = 180.1. Age is not
	 * range-checked, so a large age yields zero or a negative value.
	 */
	public static float getMaxHr(int ageInYears) {
		float maxHr;
		if (AppBuild.isRevUpCardioBuild()) {
			maxHr = (206.9f - (0.67f * ageInYears));
		}
		else {
			maxHr = (220 - ageInYears);
		}
		return maxHr;
	}
	
	/**
	 * Scales MET by 3.5 * weight / 200 per minute and then by duration. For example, MET 10, 70 kg
	 * and 30 min give 30 * (10 * 3.5 * 70 / 200) = 30 * 12.25 = 367.5. Because speed decides the
	 * lookup, fitnessLevel matters only when speed is positive, and intensityLevel only otherwise.
	 */
	public static float getCalories(int workoutTypeId, float durationInMinutes, float weightInKg, int fitnessLevel, float speedInMPH, int intensityLevel) {
		float calsPerMin = getMETValue(workoutTypeId, fitnessLevel, speedInMPH, intensityLevel);
		float calsTotal = durationInMinutes * ((calsPerMin * 3.5f * weightInKg) / 200f);
		// Every call logs its inputs, its MET and its result, which is the only output doUnitTests
		// produces.
		DebugLog.i(TAG, String.format("getCalories(): workoutType=%d fitLevel=%d speed=%1.2f intensity=%d MET=%1.2f cals=%1.2f", workoutTypeId, fitnessLevel, speedInMPH, intensityLevel, calsPerMin, calsTotal));
		return calsTotal;
	}
	
	/**
	 * Only speed and time vary here. At 6 mph for 1800 s, the fitness-5 run row gives MET 5.22 +
	 * 0.5 * 10.78 ≈ 10.61, which is 10.61 * 3.5 * 100 / 200 ≈ 18.57 per minute, or about 557 over
	 * 30 minutes. At zero speed, the run intensity-5 row gives MET 16.
	 */
	public static float calculateCalories(float avgSpeedInMph, float elapsedSeconds)
	{
		// Fixed defaults for fitness level, intensity level and weight; always calculated as a run
		int fitnessLevel = 5;
		int intensityLevel = 5;
		float weightInKg = 100.0f;
		// getCalories multiplies by minutes, so the seconds are converted first.
		float durationInMinutes = elapsedSeconds / 60f;
		// 128 selects the run tables in both getMETValue lookups.
		int workoutTypeId = 128;
		return getCalories(workoutTypeId, durationInMinutes, weightInKg, fitnessLevel, avgSpeedInMph, intensityLevel);
	}

	/**
	 * Returns distance per hour in whatever unit distance uses: 3 over 1800 s is 0.5 h, which
	 * gives 6. A zero or negative distance or time returns 0 instead of dividing by zero.
	 */
	public static float calculateAvgSpeed(float distance, float elapsedSecs)
	{
		float avgSpeed = 0;
		if (distance > 0 && elapsedSecs > 0) {		
			float hours = (elapsedSecs / 60 / 60);
			avgSpeed = distance / hours;
		}
		return avgSpeed;
	}
	
	/**
	 * A NaN speed fails the > 0 test and so takes the intensity path.
	 */
	public static float getMETValue(int workoutTypeID, int fitnessLevel, float speedInMPH, int intensityLevel) {
		float metValue;
		if (speedInMPH > 0) {
			metValue = getMETValue(workoutTypeID, fitnessLevel, speedInMPH);
		}
		else {
			metValue = getMETValue(workoutTypeID, intensityLevel);
		}
		return metValue;
	}
	
	/**
	 * Reads one MET straight from the intensity table of the chosen workout type, with no
	 * interpolation.
	 */
	public static float getMETValue(int workoutTypeID, int intensityLevel) {
		float metValue = 0.0f;
		metLevelForIntensity[] theArray;
		switch (workoutTypeID) {
		case 128:
			theArray = aryMetLookupByIntensityForRun;
			break;
		case 256:
			theArray = aryMetLookupByIntensityForWalk;
			break;
		case 512:
			theArray = aryMetLookupByIntensityForHike;
			break;
		default:
			theArray = aryMetLookupByIntensityForBike;
			break;
		}
		// An out-of-range level such as 7 reads row 5, and 0 reads row 1, so every shown table has
		// a matching row.
		int intensityLevelBoundsChecked = Math.min(Math.max(intensityLevel, DIGIFITCALC_INTENSITYLEVEL_MIN), DIGIFITCALC_INTENSITYLEVEL_MAX);
		// The loop has no break and the last match wins. Each table holds every level once, so the
		// result is that row's MET.
		for (int i = 0; i < theArray.length; i++) {
			metLevelForIntensity theIntensityLevel = theArray[i];
			if (theIntensityLevel.intensityLevel == intensityLevelBoundsChecked) {
				metValue = theIntensityLevel.metValue; 
			}
		}
		return metValue;
	}
	
	/**
	 * Finds the row for the clamped fitness level, then either clamps speed to the row's two
	 * endpoints or interpolates linearly between their MET values. It returns 0 only if no row
	 * matches.
	 */
	public static float getMETValue(int workoutTypeID, int fitnessLevel, float speedInMPH) {
		float metValueInterpolated = 0.0f;
		metLevelForSpeedAndFitness[] theArray;
		switch (workoutTypeID) {
		case 128:
			theArray = aryMetLookupBySpeedAndFitnessForRun;
			break;
		case 256:
			theArray = aryMetLookupBySpeedAndFitnessForWalk;
			break;
		case 512:
			theArray = aryMetLookupBySpeedAndFitnessForHike;
			break;
		default:
			theArray = aryMetLookupBySpeedAndFitnessForBike;
			break;
		}
		// For example, fitness 0 becomes 1 and fitness 15 becomes 10.
		int fitnessLevelBoundsChecked = Math.min(Math.max(fitnessLevel, DIGIFITCALC_FITNESSLEVEL_MIN), DIGIFITCALC_FITNESSLEVEL_MAX);
		for (int i = 0; i < theArray.length; i++) {
			metLevelForSpeedAndFitness theFitnessLevel = theArray[i];
			if (theFitnessLevel.fitnessLevel == fitnessLevelBoundsChecked) {
				metLevelForSpeed theSlowest = theFitnessLevel.speedSlowest;
				metLevelForSpeed theFastest = theFitnessLevel.speedFastest;
				float slowest = theSlowest.speedInMPH;
				float fastest = theFastest.speedInMPH;
				// At or below the slow endpoint the slow MET is returned unchanged; run fitness 5
				// at 2 mph gives 5.22.
				if (speedInMPH <= slowest) {
					metValueInterpolated = theSlowest.metValue;
					break;
				}
				// At or above the fast endpoint the fast MET is returned, so a run at 12 mph gives
				// 16.
				if (speedInMPH >= fastest) {
					metValueInterpolated = theFastest.metValue;
					break;
				}
				// Run fitness 5 at 6.875 mph gives (6.875 - 3.75) / (10 - 3.75) = 0.5, a range of
				// 16 - 5.22 = 10.78, and a MET of 5.22 + 5.39 = 10.61.
				if (speedInMPH >= slowest && speedInMPH <= fastest) {
					// Need to interpolate
					float higherThanBy = speedInMPH - slowest;
					float percentAdjustment = higherThanBy / (fastest - slowest);
					// In every shown table the fast MET is at least the slow MET, so the absolute
					// value leaves the range unchanged.
					float metValueRange = Math.abs(theFastest.metValue - theSlowest.metValue);
					metValueInterpolated = theSlowest.metValue + (percentAdjustment * metValueRange);;
					break;
				}
			}
		}
		return metValueInterpolated;
	}


	/**
	 * One speed/MET pair, used as an interpolation endpoint.
	 */
	static private class metLevelForSpeed {
		public float speedInMPH = 0.0f;
		public float metValue = 0.0f;
		public metLevelForSpeed(float speed, float met) {
			speedInMPH = speed;
			metValue = met;
		}
	}
	/**
	 * One row of an intensity table: a level and its fixed MET.
	 */
	static private class metLevelForIntensity {
		public int intensityLevel = DIGIFITCALC_INTENSITYLEVEL_MIN;
		public float metValue = 0.0f;
		public metLevelForIntensity(int level, float met) {
			intensityLevel = level;
			metValue = met;
		}
	}
	/**
	 * One fitness row holding the slow and fast endpoints. Within each table the fast endpoint is
	 * identical on every row, while the slow MET varies with fitness.
	 */
	static private class metLevelForSpeedAndFitness {
		public int fitnessLevel = DIGIFITCALC_FITNESSLEVEL_MIN;
		public metLevelForSpeed speedSlowest;
		public metLevelForSpeed speedFastest;
		public metLevelForSpeedAndFitness(int fitness, metLevelForSpeed slowest, metLevelForSpeed fastest) {
			fitnessLevel = fitness;
			speedSlowest = slowest;
			speedFastest = fastest;
		}
	}
	
	/**
	 * Combines age, weight, VO2max and current BPM linearly, with separate coefficients for each
	 * sex, then divides the sum by 4.184. Nothing is clamped, so low inputs can give a negative
	 * result.
	 */
	public static float getCalories(float currBPM, boolean isFemale, float age, float weightInKgs, float vO2Max) {
		float calsPerMin = 0;
		if (isFemale) {
			calsPerMin = ((0.274f * age) + (0.103f * weightInKgs) + (0.38f * vO2Max) + (0.45f * currBPM) + -59.3954f) / 4.184f;
		}
		else {
			calsPerMin = (-36.3781f + (0.271f * age) + (0.394f * weightInKgs) + (0.404f * vO2Max) + (0.634f * currBPM) + -59.3954f) / 4.184f;
		}
		return calsPerMin;
		
	}

	/**
	 * Sweeps getCalories over a grid of inputs and discards the results, so its only effect is the
	 * log lines. Run and type 2 each cover 10 fitness levels × 38 speeds (1.0 to 19.5 in 0.5
	 * steps); walk and hike cover 18 speeds up to 9.5. Speed is always positive here, so
	 * intensityLevel is never used.
	 */
	public static void doUnitTests() {
		int durationInMinutes = 1 * 60;	// 1 hours (in minutes)
		int intensityLevel = DIGIFITCALC_INTENSITYLEVEL_MIN;
		float weightInKg = 79.3787f;	// 175 lbs in kg
		
				
		// RUN AT SPEEDS
		for (int fitnessLevel_RUN = DIGIFITCALC_FITNESSLEVEL_MIN; fitnessLevel_RUN <= DIGIFITCALC_FITNESSLEVEL_MAX; fitnessLevel_RUN++) {
			for (float speedInMPH = 1.0f; speedInMPH < 20.0f; speedInMPH += .50f) {
				CalculatorUtil.getCalories(128, durationInMinutes, weightInKg, fitnessLevel_RUN, speedInMPH, intensityLevel);
			}
		}
		// TYPE 2 AT SPEEDS
		for (int fitnessLevel_BIKE = DIGIFITCALC_FITNESSLEVEL_MIN; fitnessLevel_BIKE <= DIGIFITCALC_FITNESSLEVEL_MAX; fitnessLevel_BIKE++) {
			for (float speedInMPH = 1.0f; speedInMPH < 20.0f; speedInMPH += .50f) {
				// Type 2 matches no case, so the default bike tables are used.
				CalculatorUtil.getCalories(2, durationInMinutes, weightInKg, fitnessLevel_BIKE, speedInMPH, intensityLevel);
			}
		}
		// WALK AT SPEEDS
		for (int fitnessLevel_WALK = DIGIFITCALC_FITNESSLEVEL_MIN; fitnessLevel_WALK <= DIGIFITCALC_FITNESSLEVEL_MAX; fitnessLevel_WALK++) {
			for (float speedInMPH = 1.0f; speedInMPH < 10.0f; speedInMPH += .50f) {
				CalculatorUtil.getCalories(256, durationInMinutes, weightInKg, fitnessLevel_WALK, speedInMPH, intensityLevel);
			}
		}
		// HIKE AT SPEEDS
		for (int fitnessLevel_HIKE = DIGIFITCALC_FITNESSLEVEL_MIN; fitnessLevel_HIKE <= DIGIFITCALC_FITNESSLEVEL_MAX; fitnessLevel_HIKE++) {
			for (float speedInMPH = 1.0f; speedInMPH < 10.0f; speedInMPH += .50f) {
				CalculatorUtil.getCalories(512, durationInMinutes, weightInKg, fitnessLevel_HIKE, speedInMPH, intensityLevel);
			}
		}
	}

	/**
	 * Each intensity table has one row for each level from 1 to 5.
	 */
	static metLevelForIntensity[] aryMetLookupByIntensityForRun = {
		new metLevelForIntensity(1, 3.0f),
		new metLevelForIntensity(2, 6.0f),
		new metLevelForIntensity(3, 9.0f),
		new metLevelForIntensity(4, 12.0f),
		new metLevelForIntensity(5, 16.0f),
	};
	static metLevelForIntensity[] aryMetLookupByIntensityForWalk = {
		new metLevelForIntensity(1, 2.0f),
		new metLevelForIntensity(2, 3.0f),
		new metLevelForIntensity(3, 4.0f),
		new metLevelForIntensity(4, 5.0f),
		new metLevelForIntensity(5, 6.0f),
	};
	static metLevelForIntensity[] aryMetLookupByIntensityForHike = {
		new metLevelForIntensity(1, 3.0f),
		new metLevelForIntensity(2, 4.0f),
		new metLevelForIntensity(3, 5.0f),
		new metLevelForIntensity(4, 6.0f),
		new metLevelForIntensity(5, 7.0f),
	};
	static metLevelForIntensity[] aryMetLookupByIntensityForBike = {
		new metLevelForIntensity(1, 4.0f),
		new metLevelForIntensity(2, 6.0f),
		new metLevelForIntensity(3, 9.0f),
		new metLevelForIntensity(4, 12.0f),
		new metLevelForIntensity(5, 15.0f),
	};

	/**
	 * Run: the slow MET falls in near-even steps from 7.0 at fitness 1 to 3.0 at fitness 10; the
	 * fast endpoint is always 10 mph at MET 16.
	 */
	static metLevelForSpeedAndFitness[] aryMetLookupBySpeedAndFitnessForRun = {
		new metLevelForSpeedAndFitness(1, new metLevelForSpeed(3.75f, 7.0f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(2, new metLevelForSpeed(3.75f, 6.56f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(3, new metLevelForSpeed(3.75f, 6.11f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(4, new metLevelForSpeed(3.75f, 5.67f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(5, new metLevelForSpeed(3.75f, 5.22f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(6, new metLevelForSpeed(3.75f, 4.78f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(7, new metLevelForSpeed(3.75f, 4.33f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(8, new metLevelForSpeed(3.75f, 3.89f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(9, new metLevelForSpeed(3.75f, 3.44f), new metLevelForSpeed(10.0f, 16.0f)),
		new metLevelForSpeedAndFitness(10, new metLevelForSpeed(3.75f, 3.0f), new metLevelForSpeed(10.0f, 16.0f)),
	};
	/**
	 * Walk: the slow MET drops in groups of 3.0, 2.5 and 2.0 as fitness rises.
	 */
	static metLevelForSpeedAndFitness[] aryMetLookupBySpeedAndFitnessForWalk = {
		new metLevelForSpeedAndFitness(1, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(2, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(3, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(4, new metLevelForSpeed(2.0f, 2.5f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(5, new metLevelForSpeed(2.0f, 2.5f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(6, new metLevelForSpeed(2.0f, 2.5f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(7, new metLevelForSpeed(2.0f, 2.0f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(8, new metLevelForSpeed(2.0f, 2.0f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(9, new metLevelForSpeed(2.0f, 2.0f), new metLevelForSpeed(5.0f, 6.0f)),
		new metLevelForSpeedAndFitness(10, new metLevelForSpeed(2.0f, 2.0f), new metLevelForSpeed(5.0f, 6.0f)),
	};
	/**
	 * Hike follows the walk pattern one MET higher, with slow METs of 4.0, 3.5 and 3.0.
	 */
	static metLevelForSpeedAndFitness[] aryMetLookupBySpeedAndFitnessForHike = {
		new metLevelForSpeedAndFitness(1, new metLevelForSpeed(2.0f, 4.0f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(2, new metLevelForSpeed(2.0f, 4.0f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(3, new metLevelForSpeed(2.0f, 4.0f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(4, new metLevelForSpeed(2.0f, 3.5f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(5, new metLevelForSpeed(2.0f, 3.5f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(6, new metLevelForSpeed(2.0f, 3.5f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(7, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(8, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(9, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 7.0f)),
		new metLevelForSpeedAndFitness(10, new metLevelForSpeed(2.0f, 3.0f), new metLevelForSpeed(5.0f, 7.0f)),
	};
	/**
	 * Bike: the slow MET falls from 6.0 to 3.0, and the fast endpoint is always 16 mph at MET 15.
	 */
	static metLevelForSpeedAndFitness[] aryMetLookupBySpeedAndFitnessForBike = {
		new metLevelForSpeedAndFitness(1, new metLevelForSpeed(5.0f, 6.0f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(2, new metLevelForSpeed(5.0f, 5.67f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(3, new metLevelForSpeed(5.0f, 5.33f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(4, new metLevelForSpeed(5.0f, 5.0f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(5, new metLevelForSpeed(5.0f, 4.67f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(6, new metLevelForSpeed(5.0f, 4.33f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(7, new metLevelForSpeed(5.0f, 4.0f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(8, new metLevelForSpeed(5.0f, 3.67f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(9, new metLevelForSpeed(5.0f, 3.33f), new metLevelForSpeed(16.0f, 15.0f)),
		new metLevelForSpeedAndFitness(10, new metLevelForSpeed(5.0f, 3.0f), new metLevelForSpeed(16.0f, 15.0f)),
	};
}
