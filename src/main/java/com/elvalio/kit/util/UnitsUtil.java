package com.elvalio.kit.util;

public class UnitsUtil {

	/**
	 * Converts an internal distance value in feet to inches for feet/inch heights
	 * 
	 * @param feet
	 * @return
	 */
	public static float feetToInches(float feet) {
		return 12f * feet;
	}

	
	/**
	 * Converts a value in inches to feet (for feet/inch values)
	 * 
	 * @param inches
	 * @return
	 */
	public static float inchesToFeet(float inches) {
		return inches / 12f;
	}

	/**
	 * Converts distance (miles) to kilometers
	 * Uses the definition of international mile (1mi = 1,609.344m) as oppose
	 * to the US survey mile (1mi = 1,609.347m)
	 * 
	 * @param miles
	 * @return
	 */
	public static float milesToKilometers(float miles) {
		return (float)(1.609344d * miles);
	}
	
	/**
	 * Converts distance (miles) to meters
	 * Uses the definition of international mile (1mi = 1,609.344m) as oppose
	 * to the US survey mile (1mi = 1,609.347m)
	 * 
	 * @param miles
	 * @return
	 */
	public static float milesToMeters(float miles) {
		return (float)(1609.344d * miles);
	}

	/**
	 * Converts distance (feet) to meters
	 * 
	 * @param feet
	 * @return
	 */
	public static float feetToMeters(float feet) {
		return (float)(0.3048d * feet);
	}

	
	/**
	 * Converts distance (inches) to meters
	 * 
	 * @param inches
	 *
	 */
	public static float inchesToMeters(float inches) {
		return 0.0254f * inches;
	}
	
	/**
	 * Converts distance (inches) to cm
	 * 
	 * @param inches
	 * @return
	 */
	public static float inchesToCentimeters(float inches) {
		return 2.54f * inches;
	}

	/**
	 * Converts weight (pounds) to kilograms
	 * 
	 * @param lb
	 * @return
	 */
	public static float poundsToKilograms(float lb) {
		return (float)(0.45359237d * lb);
	}	
	
	/**
	 * Converts internal storage for speed (MPH) to minutes per mile 
	 * @param mph
	 * @return
	 */
	public static float mphToMinutesPerMile(float mph) {

		float minPerMile = 0f;
		
		// Zero or negative speed gives 0 instead of infinity.
		if (mph > 0f) {
				minPerMile = 60f / mph;
		}

		return minPerMile;
	}
	
	/**
	 * Converts internal storage for speed (MPH) to minutes per kilometer
	 * @param mph
	 * @return
	 */
	public static float mphToMinutesPerKilometer(float mph) {

		float minPerKm = 0f;
		
		if (mph > 0f) {
				// combined constant to convert mph to kph to minutes / km
				minPerKm = 37.282272f / mph;
		}

		return minPerKm;
	}

	/**
	 * Converts internal storage for speed (MPH) to KPH 
	 * @param mph
	 * @return
	 */
	public static float mphToKph(float mph) {
		return 1.609344f * mph;
	}

	/**
	 * Converts minutes per mile to minutes per kilometer
	 * minutes/mile * 1 mile/1.609344km = min/km
	 */
	public static float minPerMileToMinPerKilometer(float minPerMile) {
		// 0.62137119 is 1 divided by 1.609344, the number of miles in a kilometer.
		return 0.62137119f * minPerMile;
	}

    /**
     * Converts distance (kilometers) to miles
     * Uses the definition of international mile (1mi = 1,609.344m) as oppose
     * to the US survey mile (1mi = 1,609.347m)
     *
     * @param km kilometers to convert
     * @return
     */
    public static float kilometersToMiles(float km) {
        return (float)(0.621371192 * km);
    }

    /**
     * Converts distance (meters) to miles
     * Uses the definition of international mile (1mi = 1,609.344m) as oppose
     * to the US survey mile (1mi = 1,609.347m)
     *
     * @param meters meters to convert
     * @return
     */
    public static float metersToMiles(float meters) {
        // This uses a coarser factor than kilometersToMiles: 1000 m gives 0.621 rather than
        // 0.621371.
        return (float)(0.000621 * meters);
    }

    /**
     * Converts distance (meters) to feet
     *
     * @param meters
     * @return
     */
    public static float metersToFeet(float meters) {
        return (float)(3.2808399d * meters);
    }

    /**
     * Converts distance (meters) to inches
     *
     * @param meters
     * @return
     */
    public static float metersToInches(float meters) {
        return (float)(39.3700787d * meters);
    }

    /**
     * Converts distance (cm) to inches
     *
     * @param centimeters
     * @return
     */
    public static float centimetersToInches(float centimeters) {
        return (float)(0.393700787d * centimeters);
    }

    /**
     * Converts weight (kg) to pounds
     * @param kg
     * @return
     */
    public static float kilogramsToPounds(float kg) {
        return 2.2046225f * kg;
    }

    /**
     * Convert speed from meters per second to MPH
     * @param speed speed in meters per second
     * @return speed in mph
     */
    public static float metersPerSecondToMPH(float speed) {
        // 2.2369363 is 3600 divided by 1609.344, so 10 m/s gives about 22.37 mph.
        return 2.2369363f * speed;
    }
}
