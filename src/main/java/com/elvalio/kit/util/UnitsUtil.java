package com.elvalio.kit.util;

public class UnitsUtil {

	/**
	 * Converts an internal distance value in feet to inches for feet/inch heights
	 * 
	 * @param feet
	 * @return
	 */
	public static float feetToInches(float feet) {
		float inches = 12f * feet;
		return inches;
	}

	
	/**
	 * Converts a value in inches to feet (for feet/inch values)
	 * 
	 * @param inches
	 * @return
	 */
	public static float inchesToFeet(float inches) {
		float feet = inches / 12f;
		return feet;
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
		float km = (float)(1.609344d * miles);
		return km;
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
		float m = (float)(1609.344d * miles);
		return m;
	}

	/**
	 * Converts distance (feet) to meters
	 * 
	 * @param feet
	 * @return
	 */
	public static float feetToMeters(float feet) {
		float m = (float)(0.3048d * feet);
		return m;
	}

	
	/**
	 * Converts distance (inches) to meters
	 * 
	 * @param inches
	 *
	 */
	public static float inchesToMeters(float inches) {
		float m = 0.0254f * inches;
		return m;
	}
	
	/**
	 * Converts distance (inches) to cm
	 * 
	 * @param inches
	 * @return
	 */
	public static float inchesToCentimeters(float inches) {
		float cm = 2.54f * inches;
		return cm;
	}

	/**
	 * Converts weight (pounds) to kilograms
	 * 
	 * @param lb
	 * @return
	 */
	public static float poundsToKilograms(float lb) {
		float kg = (float)(0.45359237d * lb);
		return kg;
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
		float kph = 1.609344f * mph;
		return kph;
	}

	/**
	 * Converts minutes per mile to minutes per kilometer
	 * minutes/mile * 1 mile/1.609344km = min/km
	 */
	public static float minPerMileToMinPerKilometer(float minPerMile) {
		// 0.62137119 is 1 divided by 1.609344, the number of miles in a kilometer.
		float minPerKM = 0.62137119f * minPerMile;
		return minPerKM;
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
        float miles = (float)(0.621371192 * km);
        return miles;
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
        float miles = (float)(0.000621 * meters);
        return miles;
    }

    /**
     * Converts distance (meters) to feet
     *
     * @param meters
     * @return
     */
    public static float metersToFeet(float meters) {
        float feet = (float)(3.2808399d * meters);
        return feet;
    }

    /**
     * Converts distance (meters) to inches
     *
     * @param meters
     * @return
     */
    public static float metersToInches(float meters) {
        float inches = (float)(39.3700787d * meters);
        return inches;
    }

    /**
     * Converts distance (cm) to inches
     *
     * @param centimeters
     * @return
     */
    public static float centimetersToInches(float centimeters) {
        float inches = (float)(0.393700787d * centimeters);
        return inches;
    }

    /**
     * Converts weight (kg) to pounds
     * @param kg
     * @return
     */
    public static float kilogramsToPounds(float kg) {
        float lb = 2.2046225f * kg;
        return lb;
    }

    /**
     * Convert speed from meters per second to MPH
     * @param speed speed in meters per second
     * @return speed in mph
     */
    public static float metersPerSecondToMPH(float speed) {
        // 2.2369363 is 3600 divided by 1609.344, so 10 m/s gives about 22.37 mph.
        float mph = 2.2369363f * speed;
        return mph;
    }
}
