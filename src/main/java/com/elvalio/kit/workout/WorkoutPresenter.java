/*
 * Declares the full read and write surface of one workout as seen by display and recording code.
 * It covers identity and dates, current, previous and per-lap figures, snapshots and splits,
 * heart-rate zones, GPS, foot pod, bike cadence, power, altitude, calories, assessments, notes and
 * tags. Many quantities come in groups of a numeric getter (float or int) for calculation, a
 * String getter for display and a Title getter for its label. Running totals and counts such as
 * total beats, BPM read count, total RPM and RPM reading count have setters next to the matching
 * average and maximum getters.
 */
package com.elvalio.kit.workout;

import android.location.Location;

import com.elvalio.kit.routines.RoutineDef;
import com.elvalio.kit.targetzones.TargetHeartZone;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;

import java.util.ArrayList;
import java.util.Date;

public interface WorkoutPresenter {

    // Header Info
    String getWorkoutId();
    /**
     * Sharing identifiers are exposed separately from getWorkoutId, with the share URL as a plain
     * String.
     */
    String getShareId();
    String getShareUrl();
    String getDate();

    // Workout Time/Date in UTC format
    String getDateUTC();
    /**
     * The UTC date string is the only date in String form with a setter; getDate, getShortDate and
     * the other formatted dates are read-only.
     */
    void setDateUTC(String dateUTC);

    Date getStartTime();
    void setStartTime(Date startTime);
    Date getLastChangeDate();
    void setLastChangeDate(Date lastChangeDate);

    String getDesc();
    String getShortDate();
    String getShortMonthDate();
    String getTimeOfDay();
    String getTimeOfDayTitle();
    /**
     * The workout type is exposed both as an int here and as a WorkoutTypeDef through
     * getWorkoutTypeDef. setWorkoutType is overloaded to accept either form.
     */
    int getWorkoutType();
    WorkoutType.WorkoutLocation getWorkoutLocation();
    void setWorkoutLocation(WorkoutType.WorkoutLocation workoutLocation);
    String getCurrentLapDistanceString();
    String getCurrentLapPaceString();
    String getCurrentLapSpeedString();
    String getCurrentLapBPMString();
    /**
     * Current-lap values are floats, except duration, which is an int through
     * getCurrentLapDurationValue. The previous lap is exposed only as strings.
     */
    float getCurrentLapDistanceValue();
    float getCurrentLapPaceValue();
    float getCurrentLapSpeedValue();
    float getCurrentLapBPMValue();
    String getPreviousLapDistanceString();
    String getPreviousLapDurationString();
    String getPreviousLapPaceString();
    String getPreviousLapSpeedString();
    int getCurrentLapDurationValue();
    String getCurrentLapDurationString();
    int getNumMileSplits();

    // Snapshot Array (is a ArrayList of WSnapShots) and CRUD
    void setSnapshotArray(ArrayList<WSnapshot> snapshotArray);
    ArrayList<WSnapshot> getSnapshotArray();
    int getSnapshotCount();
    float getSnapshotBPMAtIndex(int iIndex);
    float getSnapshotSpeedAtIndex(int iIndex);

    // Snapshot utility methods
    WSnapshot getSnapshotForSplit(WSplit split);

    // Workout Def
    WorkoutTypeDef getWorkoutTypeDef();
    void setWorkoutType(WorkoutTypeDef workoutTypeDef);

    // Splits Array
    void setSplitsArray(ArrayList<WSplit> splitsArray);
    ArrayList<WSplit> getSplitsArray();
    float getTotalBeats();
    void setTotalBeats(float fTotalBeats);
    String getTotalMilesTitle();
    float getAvgBPM();
    String getAvgBPMTitle();
    float getMaxBPM();
    String getSpeedTitle();
    float getSpeedValue();
    String getAvgSpeed();
    String getAvgSpeedTitle();
    float getAvgSpeedValue();
    String getMaxSpeedTitle();
    float getMaxSpeedValue();
    String getFinalSnapshotTime();

    // Heart Stuff
    float getBpmReadCount();
    /**
     * Each recovery query takes a number of seconds and returns a float BPM or percentage for that
     * window.
     */
    float getAvgBPMFromEndOfWorkout(int iSeconds);
    float getBPMForRecoveryWithSeconds(int iSeconds);
    float getPercentForRecoveryWithSeconds(int iSeconds);
    String getTimeRemainingInTargetZoneTitle();
    int getElapsedSeconds();
    void setElapsedSeconds(int iElapsedSeconds);
    float getMinBPM();
    String getMinBPMTitle();
    void setMinBPM(float bpm);
    void setMaxBPM(float bpm);
    String getMaxBPMTitle();
    float getLastWorkoutBPMValue();
    String getBPMPercent();
    String getBPMPercentTitle();
    void setBpmReadCount(float bpmReadCount);
    float getTotalDistanceValue();
    void setTotalDistanceValue(float fDistance);
    float getTotalDistanceValueInStandard();
    /**
     * The reading interval is held in whole seconds, with a matching setter and getter.
     */
    void setElapsedSecondsForReadingInterval(int iSeconds);
    int getElapsedSecondsForReadingInterval();
    boolean hasHeartData();
    boolean isLocationIndoors();
    boolean isBike();
    boolean hasElevationData();
    /**
     * Per-lap accessors take a lap number and return either a float or int value or a formatted
     * string for that lap.
     */
    float getBPMValueForLap(int lapNumber);
    String getBPMStringForLap(int lapNumber);
    String getDistanceStringForLap(int lapNumber);
    String getPaceStringForLap(int lapNumber);
    float getPaceValueForLap(int lapNumber);
    String getSpeedStringForLap(int lapNumber);
    float getDistanceValueForLap(int lapNumber);
    String getTimeHourMinute();
    int getDurationValueForLap(int lapNumber);
    String getDurationStringForLap(int lapNumber);
    String getTime();
    String getNumberCurrentZone();
    String getRangeCurrentZoneTitle();
    String getRangeCurrentZone();
    /**
     * Both methods return a TargetHeartZone object rather than a boolean, so callers receive the
     * zone itself from the set held by get/setTargetHeartZoneSet.
     */
    TargetHeartZone getLowestBPMRangeSettingIfBPMIsBelow();
    TargetHeartZone getHighestBPMRangeSettingIfBPMIsAbove();
    String getDescriptionForBPMRelationToCurrentZone();
    String getDescriptionCurrentZone();
    String getCurrBPM();
    String getCurrBPMTitle();
    /**
     * The recording flag is set from outside through setIsRecording rather than derived.
     */
    void setIsRecording(boolean isRecording);
    boolean isRecording();
    boolean didMissAnyBPMReadings();
    /**
     * Time spent above, below and in other zones is held as whole seconds, each with its own
     * setter.
     */
    int getTimeInAboveZones();
    void setTimeInAboveZones(int iSeconds);
    int getTimeInBelowZones();
    void setTimeInBelowZones(int iSeconds);
    int getTimeInOtherZones();
    void setTimeInOtherZones(int iSeconds);
    TargetHeartZone getZoneSettingForCurrentBPM();
    /**
     * The low and high BPM bounds are read for a TargetHeartZone passed in, so any zone can be
     * queried, not only the current one.
     */
    int getZoneBPMRangeLow(TargetHeartZone zoneSetting);
    int getZoneBPMRangeHigh(TargetHeartZone zoneSetting);
    int getCurrBPMValueAsInt();
    TargetHeartZoneSet getTargetHeartZoneSet();
    void setTargetHeartZoneSet(TargetHeartZoneSet targetHeartZoneSet);
    boolean isBPMStraddlingZone(TargetHeartZone zoneSetting);
    boolean isBPMInZone(TargetHeartZone zoneSetting);
    String getTargetZoneBPMRangeTitle();

    // GPS Stuff
    Location getCurrentCoordinate();
    void setCurrentCoordinate(Location currentCoordinate);
    boolean hasGPSData();

    // FootPod stuff
    String getFootPodDistanceTitle();
    String getFootPodSpeedTitle();
    String getFootPodStrideCountTitle();
    String getFootPodStepCountTitle();
    String getFootPodAvgSpeedTitle();
    String getFootPodAvgStridesTitle();
    String getFootPodAvgStepsTitle();
    String getFootPodElapsedTimeForLastMileSplit();
    String getFootPodElapsedTimeForLastMileSplitTitle();
    String getFootPodDistanceForLastMileSplitTitle();
    String getFootPodAvgSpeedForLastMileSplitTitle();

    // Biker stuff
    String getBikerDistanceTitle();
    String getBikerElapsedTimeForLastMileSplit();
    String getBikerElapsedTimeForLastMileSplitTitle();
    String getBikerDistanceForLastMileSplit();
    String getBikerDistanceForLastMileSplitTitle();
    String getBikerAvgSpeedForLastMileSplit();
    String getBikerAvgSpeedForLastMileSplitTitle();
    int getSteps();
    void setSteps(int iSteps);
    int getStrides();
    void setStrides(int iStrides);
    float getSPM();
    void setSPM(float fSPM);
    float getCurrRPM();
    void setCurrRPM(float fRPM);
    float getAvgRPM();
    float getMaxRPM();
    void setMaxRPM(float fMaxRPM);
    String getRPMTitle();
    String getAvgRPMTitle();
    String getMaxRPMTitle();
    /**
     * The RPM total and reading count are floats with setters, alongside getAvgRPM and the
     * settable max.
     */
    float getTotalRPM();
    void setTotalRPM(float fTotalRPM);
    float getNumRpmReadings();
    void setNumRpmReadings(float fNumRpmReadings);

    /**
     * Calories appear as a float through getCaloriesValue and as a string through getCalories
     * further down.
     */
    float getCaloriesValue();
    String getCaloriesTitle();

    boolean checkLegacySpeedSupport();

    float getSpeedValueForLap(int lapNumber);

    int getElapsedTimeValue();
    String getElapsedTime();
    String getElapsedTimeTitle();
    String getTotalElapsedTimeTitle();
    String getRideElapsedTimeTitle();

    boolean didAltitudeChangeDuringWorkout();
    boolean isHRMUsedAndWorking();
    boolean didMissAnySpeedReadings();
    boolean isGPSUsedForSpeedAndDistance();
    /**
     * The manual-entry flag has its own setter, separate from the recording flag.
     */
    boolean isManualEntry();
    void setIsManualEntry(boolean isManualEntry);

    float getAltitudeEndValue();
    float getAltitudeCurrentValue();
    float getAltitudeMinValue();
    float getAltitudeMaxValue();
    float getAltitudeAvgValue();
    float getAltitudeStartValue();

    String getAltitudeEnd();
    String getAltitudeCurrent();
    String getAltitudeMin();
    String getAltitudeMax();
    String getAltitudeAvg();
    String getAltitudeStart();
    String getAltitudeAscent();
    String getAltitudeDescent();

    String getAltitudeEndTitle();
    String getAltitudeCurrentTitle();
    String getAltitudeMinTitle();
    String getAltitudeMaxTitle();
    String getAltitudeAvgTitle();
    String getAltitudeStartTitle();
    String getAltitudeUnitsTitle();

    String getMilesTitle();
    String getMPHTitle();
    String getCurrMPHTitle();
    String getAvgMPHTitle();
    String getMaxMPH();
    String getMaxMPHTitle();
    float getMaxMPHValue();
    float getMaxMPHValueInStandard();
    void setRoutine(RoutineDef routineDef);
    RoutineDef getRoutineDef();
    boolean supportsOutdoor();
    boolean isAssessment();
    boolean shouldShowRecovery();
    int getRecoveryTimeRemainingInSeconds();
    ArrayList<WSnapshot> getRecoverySnapshotArray();
    /**
     * Three calorie operations are declared: evaluateCalories and calcCalories take no arguments
     * and return nothing, while setCalories assigns a float directly.
     */
    void evaluateCalories();
    void calcCalories();
    void setCalories(float calories);
    void initWorkoutStart();
    AssessmentResults getAssessmentResults();
    String getCalories();
    float getHighestAvgBPMValueForConsecutiveReadings(int secondsPerReading);
    String getAverageCaloriesPerMinute();
    String getAverageCaloriesPerMinuteTitle();
    String getSpeed();
    String getTotalDistance();
    String getTotalDistanceTitle();
    String getCaloriesForZonePreference();
    float getCaloriesForZonePreferenceValue();
    String getAverageCaloriesPerMinuteForZonePreference();
    String getAverageCaloriesPerMinuteForZonePreferenceTitle();
    float getAverageCaloriesPerMinuteForZonePreferenceValue();

    /**
     * Converts a float pace into a whole number of seconds.
     */
    int convertPaceToTimeInSeconds(float fPace);
    /**
     * The notes object carries the optional calories, distance and elapsed-seconds overrides as
     * well as the user's title and comments.
     */
    WorkoutNotes getNotes();
    void setNotes(WorkoutNotes notes);

    /**
     * Tags are a list of strings that can be replaced whole, added one at a time or cleared, with
     * hasTags as a quick check.
     */
    boolean hasTags();
    ArrayList<String> getTags();
    void setTags(ArrayList<String> tags);
    void addTag(String tag);
    void clearTags();

    /**
     * Sync transaction date is a Date with its own setter, separate from the start and last-change
     * dates.
     */
    Date getSyncTransactionDate();
    void setSyncTransactionDate(Date syncTransactionDate);

    boolean isAssessmentCompleted();

    float getFatCalories();
    /**
     * Power is held as a settable total and a settable maximum, alongside the average and title
     * getters.
     */
    float getTotalWatts();
    void setTotalWatts(float fWattsTotal);
    float getAvgWatts();
    String getAvgWattsTitle();
    float getMaxWatts();
    void setMaxWatts(float fWattsMax);
    String getMaxWattsTitle();
    String getWattsTitle();

    boolean isIOSCreatedWorkout();
    String getAvgMPHForSummary();
    String getOdometerTitle();
    int getTotalDurationSeconds();
    void setTotalDurationSeconds(int totalDuration);
    /**
     * A workout id can be temporary. generateTempId and setWorkoutId are the two ways to assign
     * one.
     */
    boolean isWorkoutIdTemporary();
    void generateTempId();
    void setWorkoutId(String workoutId);
    void setWorkoutType(int workoutType);
    /**
     * Returns net altitude gain as a display string. The boolean selects whether a difference is
     * subtracted.
     */
    String calcNetAltitudeGain(boolean subtractDifference);
    String getRemainingTimeTitle();
    int getRecovery2MinDrop();
    String getRemainingTime();
    /**
     * The rolling calories-per-minute figures come in the same value, string and title form as the
     * overall averages, with a zone-preference variant of each.
     */
    String getRollingCaloriesPerMinuteForZonePreference();
    String getRollingCaloriesPerMinuteForZonePreferenceTitle();
    float getRollingCaloriesPerMinuteForZonePreferenceValue();
    float getRollingCaloriesPerMinuteValue();
    String getRollingCaloriesPerMinuteTitle();
    String getRollingCaloriesPerMinute();
}
