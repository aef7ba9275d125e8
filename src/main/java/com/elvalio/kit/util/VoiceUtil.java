/*
 * Builds spoken phrases by appending clip names to a VoiceMessage in the order they should be
 * heard. Some clips are words such as "Zone", "Pace" or "Thousand", and others are digit strings
 * such as "40". The number helpers do most of the work. Integers are split into thousands,
 * hundreds, tens and ones. Floats are spoken as their integer part, then "Point" and up to two
 * fraction digits. Seconds become hours, minutes and seconds, either with unit words or in a
 * compact pace style. The heart, pace, speed, watts and distance methods add a label clip and then
 * call these helpers; the class keeps no state between calls.
 */
package com.elvalio.kit.util;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.voice.VoiceMessage;

public class VoiceUtil {
    private static final String TAG = "VoiceUtil";

    public static void voiceAlertAddTargetZoneIntervalBegunToMessage(VoiceMessage message)
    {
    }

    public static void voiceAlertAddTargetZoneIntervalGracePeriodOverToMessage(VoiceMessage message)
    {
    }

    public static void voiceAlertAddPrepareToEnterTargetZoneToMessage(VoiceMessage message)
    {
    }

    /**
     * Returns true only when the BPM range was appended. The range is spoken in the direction of
     * travel, so a 120 to 140 zone entered from above says "From 140 To 120".
     */
    public static boolean voiceAlertAddEnteredZoneToMessage(VoiceMessage message, TargetHeartZone enterZone, int nWhichZoneNumber, boolean bFromAbove, boolean shouldDoVoiceAlertZoneBPMRange)
    {
        String strZoneNumber = "" + nWhichZoneNumber; // Defaults to what we got in
        message.addClipComponent("Entering");
        message.addClipComponent("Zone");
        if (strZoneNumber != null) message.addClipComponent(strZoneNumber);

        // Optionally add on zone range from, to BPM ranges
        if (shouldDoVoiceAlertZoneBPMRange)
        {
            // The zone's bounds are truncated to whole BPM before being spoken.
            int nLowerBPM = (int) enterZone.getMinBPM();
            int nUpperBPM = (int) enterZone.getMaxBPM();

            message.addClipComponent("From");
            voiceAlertAddIntegerComponentToMessage(message, bFromAbove ? nUpperBPM : nLowerBPM, false);
            message.addClipComponent("To");
            voiceAlertAddIntegerComponentToMessage(message, !bFromAbove ? nUpperBPM : nLowerBPM, false);

            return true;
        }

        return false;
    }

    public static void voiceAlertAddEnteredTargetZoneToMessage(VoiceMessage message)
    {
    }

    public static void voiceAlertAddLeftTargetZoneToMessage(VoiceMessage message)
    {
    }

    /**
     * Nothing is added unless the heart rate monitor flag is true. The count is spoken with
     * "Hundred" forced, so 145 becomes "1 Hundred 40 5".
     */
    public static void voiceAlertAddCaloriesComponentToMessage(VoiceMessage message, int nCaloriesBurned, boolean isHRMUsedAndWorking)
    {
        if (isHRMUsedAndWorking)
        {
            message.addClipComponent("Calories");
            voiceAlertAddIntegerComponentToMessage(message, nCaloriesBurned, true);
        }
    }

    public static void voiceAlertAddCaloriesPerMinuteComponentToMessage(VoiceMessage message, float nCals, boolean isHRMUsedAndWorking)
    {
        if (isHRMUsedAndWorking) {
            message.addClipComponent("CaloriesPerMinute");
            // Only one fraction digit is spoken, so 2.25 becomes "2 Point 2".
            voiceAlertAddFloatComponentToMessage(message, nCals, false, 1);
        }
    }

    public static void voiceAlertAddHeartrateComponentToMessage(VoiceMessage message, int nBPM, boolean isHRMUsedAndWorking)
    {
        if (isHRMUsedAndWorking)
        {
            message.addClipComponent("Heartrate");
            voiceAlertAddIntegerComponentToMessage(message, nBPM, false);
        }
    }

    /**
     * Calories are always spoken when the flag holds; calories per minute and BPM follow only if
     * their flags are set, in that order.
     */
    public static void voiceAlertAddFullHeartStatsComponentToMessage(VoiceMessage message, int nCals, int elapsedSeconds, int nBPM, float calsPerMinute, boolean sayCalsPerMinute, boolean sayBPM, boolean isHRMUsedAndWorking)
    {
        if (isHRMUsedAndWorking)
        {
            voiceAlertAddCaloriesComponentToMessage(message, nCals, isHRMUsedAndWorking);
            if(sayCalsPerMinute)
                voiceAlertAddCaloriesPerMinuteComponentToMessage(message, calsPerMinute, isHRMUsedAndWorking);
            if(sayBPM)
                voiceAlertAddHeartrateComponentToMessage(message, nBPM, isHRMUsedAndWorking);
        }
    }

    public static void voiceAlertAddAvgPaceComponentToMessage(VoiceMessage message, int paceInSeconds, float fPace, boolean isUnitOfMeasureStandard)
    {
        message.addClipComponent("Average");
        message.addClipComponent("Pace");
        DebugLog.i(TAG, "voiceAlertAddAvgPaceComponentToMessage: " +paceInSeconds);
        // In pace mode no unit words are added, so 330 seconds is spoken "5 30" and 305 seconds "5
        // Oh 5".
        voiceAlertAddTimeComponentToMessage(message, paceInSeconds, true, false);
    }

    public static void voiceAlertAddCurrentPaceComponentToMessage(VoiceMessage message, int paceInSeconds, float fPace, boolean isUnitOfMeasureStandard)
    {
        message.addClipComponent("Pace");
        DebugLog.i(TAG, "voiceAlertAddCurrentPaceComponentToMessage: " +paceInSeconds);
        voiceAlertAddTimeComponentToMessage(message, paceInSeconds, true, false);
    }

    public static void voiceAlertAddCurrentSpeedComponentToMessage(VoiceMessage message, float fSpeed)
    {
        message.addClipComponent("Speed");
        // Speed is spoken with "Hundred" forced and one fraction digit.
        voiceAlertAddFloatComponentToMessage(message, fSpeed, true, 1);
    }

    public static void voiceAlertAddAvgSpeedComponentToMessage(VoiceMessage message, float fSpeed)
    {
        message.addClipComponent("Average");
        message.addClipComponent("Speed");
        voiceAlertAddFloatComponentToMessage(message, fSpeed, true, 1);
    }

    public static void voiceAlertAddWattsComponentToMessage(VoiceMessage message, int nWatts)
    {
        message.addClipComponent("Watts");
        voiceAlertAddIntegerComponentToMessage(message, nWatts, true);
    }

    public static void voiceAlertAddDistanceComponentToMessage(Context context, VoiceMessage message, float fDistance)
    {
        // The distance is spoken with two fraction digits before the unit word.
        voiceAlertAddFloatComponentToMessage(message, fDistance, true, 2);
        Profile profile = Profile.getInstance(context);
        // The profile's standard flag picks miles or kilometers. The singular form is used only
        // when the distance is exactly 1.0.
        String str = !profile.isUnitOfMeasureStandard() ? fDistance == 1.0f ? "Kilometer" : "Kilometers" : fDistance == 1.0f ? "Mile" : "Miles";
        message.addClipComponent(str);
    }

    /**
     * Negative fractions fail the check below, so only the integer part is spoken for them. A
     * withDecimalPlaces above 2 still gives two digits. Example: 3.0625 with two places gives "3
     * Point Zero 6", because tens is 0 and ones is int(6.25 - 0) = 6.
     */
    public static void voiceAlertAddFloatComponentToMessage(VoiceMessage message, float fValue, boolean sayHundred, int withDecimalPlaces)
    {
        int nValue = (int)fValue;
        // Say an integer value for the floats characteristic part...
        voiceAlertAddIntegerComponentToMessage(message, nValue, sayHundred);

        // Check for a mantissa and “point” up to two places for the mantissa
        float theFraction = fValue - (float)nValue;
        // Whole values such as 4.0 add no "Point" at all.
        if (theFraction > 0.0f)
        {
            message.addClipComponent("Point");
            int theFractionTens = (int)(theFraction * 10.0f);
            // The hundredths digit is what remains of the fraction times 100 after removing the
            // tenths. For 2.25 that is int(25 - 20) = 5.
            int theFractionOnes = (int)(theFraction * 100.0f - (float)theFractionTens * 10.0f);
            if (withDecimalPlaces > 0)
            {
                String strTenthsFraction = theFractionTens == 0 ? "Zero" : Integer.toString(theFractionTens);
                message.addClipComponent(strTenthsFraction);
            }
            if (withDecimalPlaces > 1)
            {
                // A zero hundredths digit is spoken from the string "0", not the "Zero" clip used
                // for tenths.
                String strHundrethsFraction = Integer.toString(theFractionOnes);
                message.addClipComponent(strHundrethsFraction);
            }
        }
    }

    /**
     * Splits nValue into thousands, hundreds, tens and ones. Example: 2305 gives 2, 3, 0, 5. The
     * thousands count is spoken as its own number, such as "2", followed by "Thousand".
     */
    public static void voiceAlertAddIntegerComponentToMessage(VoiceMessage message, int nValue, boolean sayHundred)
    {
        // Say the value that can be between 0 and 99 followed by “thousand”
        int nThousands = nValue / 1000;
        // These steps remove the higher places in turn. nOnes is the same as nValue % 10.
        int nHundreds = (nValue - nThousands * 1000) / 100;
        int nTens = (nValue - (nThousands * 1000 + nHundreds * 100)) / 10;
        int nOnes = nValue % 100 % 10;

        if (nValue == 0) {
            message.addClipComponent("Zero");
        }
        else
        {
            // This is also true for multiples of 1000, where hundreds is 0 and no "Hundred" is
            // spoken.
            boolean bEvenHundreds = nValue >= 100 && nValue % 100 == 0;
            boolean bSaidThousands = false;
            if (nThousands > 0) {
                // Thousands are spoken through this same method, so a thousands count of 100 or
                // more is split again.
                voiceAlertAddIntegerComponentToMessage(message, nThousands, sayHundred);
                message.addClipComponent("Thousand");
                bSaidThousands = true;
            }
            if (nHundreds > 0) {
                String strHundredsPart = Integer.toString(nHundreds);
                message.addClipComponent(strHundredsPart);
                // "Hundred" is said when forced, when the value is a round hundred, or when
                // thousands were already spoken. So 2305 gives "2 Thousand 3 Hundred 5", while 305
                // without forcing gives "3 Oh 5".
                if (sayHundred || bEvenHundreds || bSaidThousands) {
                    message.addClipComponent("Hundred");
                    // For a round hundred such as 300, the tens and ones are both zero, so the
                    // method stops at "3 Hundred".
                    if(bEvenHundreds) return;
                }
            }

            if (nTens > 0) {
                // if teens then one special clip 11,12,13,14,15,16,17,18,19 need to be clipped as whole
                // word instead of sayting eleven, plus one etc..
                String strTeens = nTens == 1 ? Integer.toString(nTens * 10 + nOnes) : Integer.toString(nTens * 10);
                message.addClipComponent(strTeens);
            } else if(nValue > 100 && !sayHundred && !bSaidThousands && nOnes > 0)
            {
                // This fills a zero tens place only in the compact style without "Hundred" or
                // thousands, as in "3 Oh 5".
                message.addClipComponent("Oh");
            }
            if (nOnes > 0 && nTens != 1) {
                String strOnesPart = Integer.toString(nOnes);
                message.addClipComponent(strOnesPart);
            }
        }
    }

    /**
     * Example without pace mode: 3725 seconds gives "1 Hour 2 Minutes And 5 Seconds". In pace
     * mode, 3605 gives "1 Oh Oh 5".
     */
    public static void voiceAlertAddTimeComponentToMessage(VoiceMessage message, int seconds, boolean paceMode, boolean suppressSeconds)
    {
        // The hours value is not wrapped at 24.
        int nHours = seconds / 60 / 60;
        int nMinutes = (seconds / 60) % 60;
        int nSeconds = seconds % 60;

        if (nHours > 0)
        {
            int nTens = nHours / 10;
            int nOnes = nHours % 100 % 10;
            boolean sayOhForTensPlace = false;
            voiceAlertAddTimeSingleComponentToMessage(message, nTens, nOnes, sayOhForTensPlace);
            // In pace mode the unit words are left out, so the digit groups run together.
            if (!paceMode)
            {
                if (nHours == 1)
                {
                    message.addClipComponent("Hour");
                }
                else if (nHours > 1)
                {
                    message.addClipComponent("Hours");
                }
            }
        }

        // Minutes
        if (nMinutes > 0 || (nHours > 0 && nSeconds > 0))
        {
            int nTens = nMinutes / 10;
            int nOnes = nMinutes % 100 % 10;
            boolean sayOhForTensPlace = false;
            // In pace mode after hours, a one-digit minute value gets a leading "Oh".
            if ( (paceMode && nHours > 0) && (nMinutes != 0 || nSeconds != 0))
            {
                sayOhForTensPlace = true;
            }
            voiceAlertAddTimeSingleComponentToMessage(message, nTens, nOnes, sayOhForTensPlace);
            if (!paceMode)
            {
                if (nMinutes == 1)
                {
                    message.addClipComponent("Minute");
                }
                else
                {
                    message.addClipComponent("Minutes");
                }
            }
        }

        // Seconds
        if (nSeconds > 0 && !suppressSeconds)
        {
            int nTens = nSeconds / 10;
            int nOnes = nSeconds % 100 % 10;

            // Voice => “And”
            if ((nMinutes > 0 || (nHours > 0 && nSeconds > 0)) && !paceMode)
            {
                message.addClipComponent("And");
            }
            boolean sayOhForTensPlace = false;
            // In pace mode, a one-digit seconds value after minutes or hours gets a leading "Oh",
            // as in "5 Oh 5".
            if ((nHours > 0 || nMinutes > 0) && nSeconds != 0 && paceMode)
            {
                sayOhForTensPlace = true;
            }
            voiceAlertAddTimeSingleComponentToMessage(message, nTens, nOnes, sayOhForTensPlace);
            if (!paceMode)
            {
                if (nSeconds == 1)
                {
                    message.addClipComponent("Second");
                }
                else
                {
                    message.addClipComponent("Seconds");
                }
            }
        }
        else if(!suppressSeconds)
        {
            if(paceMode) {
                message.addClipComponent("Oh");
                message.addClipComponent("Oh");
            }
        }
    }

    /**
     * Speaks a two-digit group from its tens and ones digits. A teen becomes a single clip. A zero
     * pair becomes a single "Oh". With sayOhForTensPlace set, a lone digit is preceded by "Oh", so
     * (0, 7, true) gives "Oh 7".
     */
    public static void voiceAlertAddTimeSingleComponentToMessage(VoiceMessage message, int nTens, int nOnes, boolean sayOhForTensPlace)
    {
        // if teens then one special clip 11,12,13,14,15,16,17,18,19 need to be clipped as whole
        // word instead of sayting eleven, plus one etc..
        if (nTens > 0)
        {
            String strTeens = nTens == 1 ? Integer.toString(nTens * 10 + nOnes) : Integer.toString(nTens * 10);
            message.addClipComponent(strTeens);
        }
        else if (nOnes > 0 && sayOhForTensPlace)
        {
            // Say the leading zero as “oh” instead of “zero” when a higher unit was already spoken
            message.addClipComponent("Oh");
        }
        // The zero pair "Oh" is added after any leading "Oh". Since the leading "Oh" needs nOnes >
        // 0, the two never occur together.
        if (nTens == 0 && nOnes == 0)
        {
            message.addClipComponent("Oh");
        }
        else if (nOnes > 0 && (nTens != 1))
        {
            // If ones place is greater than zero say it, otherwise we already said zero at this time
            String strOnes = Integer.toString(nOnes);
            message.addClipComponent(strOnes);
        }
    }
}
