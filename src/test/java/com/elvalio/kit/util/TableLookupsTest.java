package com.elvalio.kit.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TableLookupsTest {

	@Test
	public void levelIsTheDecileAndRankThePercentile() {
		// Men 30-39: 10th percentile 30.2, 50th 42.4, 90th 56.5.
		assertEquals(1, TableLookups.getMaleFitnessLevel(35, 30.1f));
		// A value equal to a decile bound already counts as the higher level: 30.1 is level 1 and
		// 30.2 is level 2.
		assertEquals(2, TableLookups.getMaleFitnessLevel(35, 30.2f));
		assertEquals(6, TableLookups.getMaleFitnessLevel(35, 42.4f));
		assertEquals(10, TableLookups.getMaleFitnessLevel(35, 56.5f));
		assertEquals(50, TableLookups.getMaleFitnessRank(35, 42.4f));
		// Values off the table clamp the rank to 0 or 100.
		assertEquals(0, TableLookups.getMaleFitnessRank(35, 5f));
		assertEquals(100, TableLookups.getMaleFitnessRank(35, 90f));
		// Women 50-59: 50th percentile 23.4, so a woman of 55 ranks above a woman of 25.
		assertEquals(50, TableLookups.getFemaleFitnessRank(55, 23.4f));
		assertEquals(6, TableLookups.getFemaleFitnessLevel(55, 23.4f));
		// The same 23.4 is level 1 for a woman of 25 but level 6 at 55.
		assertEquals(1, TableLookups.getFemaleFitnessLevel(25, 23.4f));

		// The profile's default VO2max for a level reads back as that level, at any age.
		for (int age : new int[] { 16, 25, 47, 66, 85 }) {
			for (int level = 1; level <= 10; level++) {
				// The VO2max given for a level must fall inside that level's band at every age,
				// not on a bound below it.
				assertEquals(level, TableLookups.getMaleFitnessLevel(age, TableLookups.getMaleV02Max(age, level)));
				assertEquals(level, TableLookups.getFemaleFitnessLevel(age, TableLookups.getFemaleV02Max(age, level)));
			}
		}
	}

	@Test
	public void fieldTestFormulas() {
		// Rockport walk: 170 lb man of 40, the mile in 15:00, heart rate 140.
		assertEquals(39.70f, TableLookups.calcVO2MaxKlineFormula(170f, false, 40, 900f, 140f), 0.01f);
		// The boolean alone takes 6.315 off. 900 is seconds, that is 15 minutes.
		assertEquals(39.70f - 6.315f, TableLookups.calcVO2MaxKlineFormula(170f, true, 40, 900f, 140f), 0.01f);
		// Cooper: 1.5 miles in 12 minutes.
		assertEquals(42.67f, TableLookups.calcVO2MaxCooperMethodUsingDistanceCoveredIn12Minutes(1.5f), 0.01f);
	}
}
