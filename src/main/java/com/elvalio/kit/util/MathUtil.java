package com.elvalio.kit.util;

public class MathUtil {

    /**
     * Rounds up to the next multiple of roundTo: 47 with 10 gives 50, and 50 stays 50.
     */
    public static float roundUpToNearest(float value, float roundTo) {

        // divide by the rounding factor
        float yMaxDivided = value / roundTo;

        // round up
        float yMaxRoundedUp = (int) Math.ceil(yMaxDivided);

        // scale back by the rounding factor
        return (yMaxRoundedUp * roundTo);
    }

    /**
     * Unlike the round-up method, an exact multiple still steps down one step: 50 with 10 gives
     * 40, while 47 gives 40 as well.
     */
    public static float roundDownToNearest(float value, float roundTo) {
        // divide by the rounding factor
        float yMinDivided = value / roundTo;

        // round down
        float yMinRoundedDown = (int) Math.floor(yMinDivided);

        // scale back by the rounding factor
        float yMin = (yMinRoundedDown * roundTo);

        // if the min value equals the original value, step down by one more factor
        if (yMin == value)
            yMin -= roundTo;

        return yMin;
    }

}
