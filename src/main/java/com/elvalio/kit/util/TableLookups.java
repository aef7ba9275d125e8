package com.elvalio.kit.util;

/**
 * VO2max (ml/kg/min) norms by age and sex, the field-test formulas, and the fitness level (1..10)
 * and FitRank (0..100) read from the norms.
 *
 * The norms are the published treadmill percentiles of the FRIEND registry (Kaminsky et al., Mayo
 * Clin Proc 2015) for the decades 20-29 .. 70-79; younger ages use the 20-29 row and older ages the
 * 70-79 row. The fitness level is the decile (level 1 below the 10th percentile, level 10 at or
 * above the 90th), the FitRank the percentile.
 */
public class TableLookups {

	/** The percentiles of each row below. */
	private static final float[] PERCENTILES = {
		5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95 };

	/**
	 * Each row must be as long as PERCENTILES and strictly ascending. getFitnessRank uses a row as
	 * interpolate's xs, and two equal neighbours would divide by zero.
	 */
	private static final float[][] MALE = {
		{ 29.0f, 32.1f, 35.4f, 38.1f, 40.1f, 41.9f, 43.5f, 44.9f, 46.5f, 48.0f, 49.0f, 50.2f, 52.1f, 53.7f, 55.2f, 57.1f, 59.3f, 61.8f, 66.3f },	// 20-29
		{ 27.2f, 30.2f, 32.7f, 34.1f, 35.9f, 37.4f, 38.5f, 39.6f, 41.3f, 42.4f, 43.8f, 45.2f, 46.6f, 48.0f, 49.2f, 51.6f, 54.2f, 56.5f, 59.8f },	// 30-39
		{ 24.2f, 26.8f, 29.0f, 30.5f, 31.9f, 33.3f, 34.6f, 35.7f, 36.7f, 37.8f, 38.9f, 40.3f, 42.1f, 43.9f, 45.0f, 46.7f, 49.3f, 52.1f, 55.6f },	// 40-49
		{ 20.9f, 22.8f, 24.4f, 26.1f, 27.1f, 28.4f, 29.5f, 30.7f, 31.6f, 32.6f, 33.8f, 35.1f, 36.3f, 38.2f, 39.7f, 41.2f, 43.2f, 45.6f, 50.7f },	// 50-59
		{ 17.4f, 19.8f, 21.2f, 22.4f, 23.7f, 24.6f, 25.7f, 26.6f, 27.2f, 28.2f, 29.1f, 30.5f, 31.6f, 32.9f, 34.5f, 36.1f, 38.2f, 40.3f, 43.0f },	// 60-69
		{ 16.3f, 17.1f, 18.2f, 19.2f, 20.4f, 21.2f, 22.4f, 22.8f, 24.0f, 24.4f, 25.6f, 26.9f, 27.6f, 28.4f, 30.4f, 31.4f, 35.5f, 36.6f, 39.7f },	// 70-79
	};

	private static final float[][] FEMALE = {
		{ 21.7f, 23.9f, 26.2f, 28.6f, 30.5f, 32.0f, 33.6f, 34.6f, 35.9f, 37.6f, 38.9f, 40.6f, 41.6f, 43.2f, 44.7f, 46.5f, 48.3f, 51.3f, 56.0f },	// 20-29
		{ 19.0f, 20.9f, 22.5f, 24.1f, 25.3f, 26.4f, 27.4f, 28.2f, 29.3f, 30.2f, 31.2f, 32.2f, 33.5f, 34.6f, 36.1f, 37.5f, 39.3f, 41.4f, 45.8f },	// 30-39
		{ 17.0f, 18.8f, 20.0f, 21.3f, 22.1f, 23.3f, 24.1f, 24.9f, 25.9f, 26.7f, 27.7f, 28.7f, 30.0f, 31.1f, 32.4f, 34.0f, 36.0f, 38.4f, 41.7f },	// 40-49
		{ 16.0f, 17.3f, 18.3f, 19.1f, 19.9f, 20.6f, 21.2f, 21.8f, 22.7f, 23.4f, 24.4f, 25.2f, 26.0f, 26.8f, 27.6f, 28.6f, 30.2f, 32.0f, 35.9f },	// 50-59
		{ 13.4f, 14.6f, 15.6f, 16.5f, 17.2f, 17.9f, 18.4f, 18.9f, 19.6f, 20.0f, 20.5f, 21.2f, 22.0f, 23.1f, 23.8f, 24.6f, 25.6f, 27.0f, 29.4f },	// 60-69
		{ 13.1f, 13.6f, 14.6f, 15.1f, 15.6f, 15.9f, 16.8f, 17.0f, 17.8f, 18.3f, 19.2f, 19.4f, 19.9f, 20.5f, 20.8f, 21.3f, 22.2f, 23.1f, 24.1f },	// 70-79
	};

	public static float getFemaleV02Max(int age, int fitnessLevel) {
		return getV02Max(FEMALE, age, fitnessLevel);
	}

	public static float getMaleV02Max(int age, int fitnessLevel) {
		return getV02Max(MALE, age, fitnessLevel);
	}

	public static int getFemaleFitnessLevel(int age, float vo2) {
		return getFitnessLevel(FEMALE, age, vo2);
	}

	public static int getMaleFitnessLevel(int age, float vo2) {
		return getFitnessLevel(MALE, age, vo2);
	}

	public static int getFemaleFitnessRank(int age, float vo2) {
		return getFitnessRank(FEMALE, age, vo2);
	}

	public static int getMaleFitnessRank(int age, float vo2) {
		return getFitnessRank(MALE, age, vo2);
	}

	/**
	 * The Rockport one-mile walk test (Kline et al. 1987): weight in pounds, age in years, the time
	 * of the mile in seconds and the heart rate at its end.
	 */
	public static float calcVO2MaxKlineFormula(float weightLbs, boolean isFemale, int ageYears, float seconds, float avgBpm) {
		float minutes = seconds / 60f;
		// Kline's sex term is 1 for men and 0 for women. Example: a 170 lb man of 40 with a 900 s
		// mile and 140 bpm gets 132.853 - 13.073 - 15.508 + 6.315 - 48.974 - 21.91 = 39.70.
		float gender = isFemale ? 0f : 1f;
		return 132.853f - (0.0769f * weightLbs) - (0.3877f * ageYears) + (6.315f * gender) - (3.2649f * minutes) - (0.1565f * avgBpm);
	}

	/**
	 * The Cooper 12-minute run test (Cooper 1968): the distance covered in miles.
	 */
	public static float calcVO2MaxCooperMethodUsingDistanceCoveredIn12Minutes(float miles) {
		// Example: 1.5 miles gives 35.97 * 1.5 - 11.29 = 42.67. Under about 0.31 miles the result
		// is negative.
		return (35.97f * miles) - 11.29f;
	}

	private static float[] row(float[][] table, int age) {
		// This is integer division. Age 35 gives row 1 (30-39). Age 15 gives -1 and age 85 gives
		// 6, which are clamped to rows 0 and 5.
		int decade = (age / 10) - 2;
		return table[Math.max(0, Math.min(table.length - 1, decade))];
	}

	/**
	 * The middle of the level's decile: level 1 gives the 5th percentile, level 10 the 95th.
	 */
	private static float getV02Max(float[][] table, int age, int fitnessLevel) {
		// Out-of-range levels are clamped first. Level 3 asks for the 25th percentile, which is a
		// point of the table, so a man of 35 gets 35.9.
		int level = Math.max(CalculatorUtil.DIGIFITCALC_FITNESSLEVEL_MIN, Math.min(CalculatorUtil.DIGIFITCALC_FITNESSLEVEL_MAX, fitnessLevel));
		return interpolate(PERCENTILES, row(table, age), level * 10 - 5);
	}

	/**
	 * One level per decile reached: below the 10th percentile 1, from the 90th on 10.
	 */
	private static int getFitnessLevel(float[][] table, int age, float vo2) {
		float[] values = row(table, age);
		int level = CalculatorUtil.DIGIFITCALC_FITNESSLEVEL_MIN;
		for (int i = 0; i < PERCENTILES.length; i++) {
			// Only the 10th to 90th points count, and % 10 is exact for these whole numbers. So
			// the level rises at most nine above DIGIFITCALC_FITNESSLEVEL_MIN. Example: a man of
			// 25 with 45.0 passes 32.1, 38.1, 41.9 and 44.9 but not 48.0, giving MIN + 4.
			if (PERCENTILES[i] % 10 == 0 && vo2 >= values[i])
				level++;
		}
		return level;
	}

	/**
	 * The percentile of vo2, read between the table's points and beyond its ends along the
	 * nearest step, kept within 0..100.
	 */
	private static int getFitnessRank(float[][] table, int age, float vo2) {
		// This is the inverse of getV02Max: the row is the xs and the percentiles are the ys.
		// Example: a man of 25 with 45.0 lies between 44.9 (40th) and 46.5 (45th), so 40 + 5 * 0.1
		// / 1.6 = 40.3, rank 40.
		float rank = interpolate(row(table, age), PERCENTILES, vo2);
		return Math.round(Math.max(0f, Math.min(100f, rank)));
	}

	/**
	 * The y for x on the line through the points (xs[i], ys[i]); xs ascending. Outside xs the end
	 * segments are extended.
	 */
	private static float interpolate(float[] xs, float[] ys, float x) {
		int i = 1;
		// The search stops at the last segment, so x past either end uses the end segment. An x
		// equal to xs[i] uses the segment ending there, giving ys[i]. xs needs at least two
		// points.
		while (i < xs.length - 1 && x > xs[i])
			i++;
		float x0 = xs[i - 1], x1 = xs[i];
		return ys[i - 1] + (ys[i] - ys[i - 1]) * (x - x0) / (x1 - x0);
	}
}
