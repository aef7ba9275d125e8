/*
 * Holds integer codes 1 to 13 that identify workout events and triggers, plus String keys that
 * name spoken clips, sounds, numbers and units. The String keys have the same type that
 * VoiceMessage.addClipComponent takes, so a message can be built as a run of them between its
 * begin and end markers. Each String key differs from every other, and the integer codes are
 * distinct too.
 */
package com.elvalio.kit.voice;

public class VoiceMessageConstants {	
	
	/**
	 * Lifecycle events use codes 1 to 4 and trigger events use 5 to 10. A new code must not reuse
	 * a number, or two events would compare equal.
	 */
	public static int WORKOUT_STARTED = 1;
	public static int WORKOUT_ENDED = 2;
	public static int WORKOUT_PAUSED = 3;
	public static int WORKOUT_RESUMED = 4;
	public static int WORKOUT_TRIGGER_ELAPSED_TIME = 5;
	public static int WORKOUT_TRIGGER_DISTANCE = 6;
	public static int WORKOUT_TRIGGER_CALORIES_BURNED = 7;
	public static int WORKOUT_TRIGGER_ENTERED_ZONE = 8;
	public static int WORKOUT_TRIGGER_LEFT_ZONE = 9;
	public static int WORKOUT_TRIGGER_ABOVE_MAX_HEART_RATE = 10;
	
	/**
	 * Interval triggers continue the numbering at 11 to 13, which keeps every integer code in this
	 * class unique.
	 */
	public static int WORKOUT_TRIGGER_INTERVAL_CHANGE_COMING_UP = 11;
	public static int WORKOUT_TRIGGER_INTERVAL_CHANGE_JUST_HAPPENED = 12;
	public static int WORKOUT_TRIGGER_INTERVAL_GRACE_PERIOD_OVER = 13;
	
	
	/**
	 * Phrase keys are CamelCase with no spaces, so each value can serve as a single clip
	 * component.
	 */
	public static final String AT_A_BOY = "AtABoy";
	public static final String AT_A_GIRL = "AtAGirl";
	public static final String AVERAGE = "Average";
	public static final String BATTERY_LEVEL_LOW = "BatteryLevelLow";
	public static final String CONGRATULATIONS = "Congratulations";
	public static final String CONGRATULATIONS_1 = "Congratulations1";
	public static final String COMPLETE = "Complete";
	public static final String COMPLETED = "Completed";
	public static final String CURRENT = "Current";
	public static final String DIGIFIT = "Digifit";
	public static final String DISTANCE = "Distance";
	public static final String ENTER = "Enter";
	public static final String ENTERING = "Entering";
	public static final String EXITING = "Exiting";
	public static final String FROM = "From";
	public static final String GOOD_JOB = "GoodJob";
	public static final String HEARTRATE = "Heartrate";
	public static final String KUDOS = "Kudos";
	public static final String LEAVING = "Leaving";
	public static final String LETS_GO = "LetsGo";
	public static final String LEFT = "Left";
	public static final String MAX = "Max";
	public static final String PACE = "Pace";
	public static final String PAUSED = "Paused";
	public static final String PER = "Per";
	public static final String PERSONAL_BEST = "PersonalBest";
	public static final String PERSONAL_RECORD = "PersonalRecord";
	public static final String PICK_IT_UP = "PickItUp";
	public static final String PREPARE_TO_ENTER_ZONE = "PrepareToEnterZone";
	public static final String RECOVERY = "Recovery";
	public static final String RESUMED = "Resumed";
	public static final String OH = "Oh";
	public static final String STARTED = "Started";
	public static final String SENSOR_DISCONNECTED = "SensorDisconnected";
	public static final String SENSOR_RECONNECTED = "SensorReconnected";
	public static final String SPEED = "Speed";
	public static final String SPEED_UP = "SpeedUp";
	public static final String SUMMARY = "Summary";
	public static final String SLOW_DOWN = "SlowDown";
	public static final String TARGET = "Target";
	public static final String TO = "To";
	public static final String TOTAL = "Total";
	public static final String WATTS = "Watts";
	public static final String WOHOO = "Wohoo";
	public static final String WORKOUT = "Workout";
	public static final String WORKOUT_COMPLETE = "WorkoutComplete";
	/**
	 * Carries a _VOICE suffix because the integer code WORKOUT_STARTED already uses the plain name
	 * in this class.
	 */
	public static final String WORKOUT_STARTED_VOICE = "WorkoutStarted";
	public static final String YOU_ROCK = "YouRock";
	public static final String YOU_DID_IT = "YouDidIt";
	
	
	/**
	 * Sound keys share the String form of the phrase keys, so a message can mix them with spoken
	 * clips.
	 */
	public static final String SOUND_PURR = "Purr";
	public static final String SOUND_SOSUMI = "Sosumi";
	
	
	
	/**
	 * Zero is spelled out, while one to twenty and the tens are digit strings. Code that matches
	 * components against digits must treat this key separately: 0 gives "Zero", not "0".
	 */
	public static final String ZERO = "Zero";
	public static final String ONE = "1";
	public static final String TWO = "2";
	public static final String THREE = "3";
	public static final String FOUR = "4";
	public static final String FIVE = "5";
	public static final String SIX = "6";
	public static final String SEVEN = "7";
	public static final String EIGHT = "8";
	public static final String NINE = "9";
	public static final String TEN = "10";
	public static final String ELEVEN = "11";
	public static final String TWELVE = "12";
	public static final String THIRTEEN = "13";
	public static final String FOURTEEN = "14";
	public static final String FIFTEEN = "15";
	public static final String SIXTEEN = "16";
	public static final String SEVENTEEN = "17";
	public static final String EIGHTEEN = "18";
	public static final String NINETEEN = "19";
	/**
	 * Only 1 to 20 and the tens up to 90 have keys, so a value such as 45 has no single constant
	 * here.
	 */
	public static final String TWENTY = "20";
	public static final String THIRTY = "30";
	public static final String FOURTY = "40";
	public static final String FIFTY = "50";
	public static final String SIXTY = "60";
	public static final String SEVENTY = "70";
	public static final String EIGHTY = "80";
	public static final String NINETY = "90";
	
	// not numbers
	public static final String HUNDRED = "Hundred";
	public static final String THOUSAND = "Thousand";
	public static final String HALF = "Half";
	public static final String QUARTER = "Quarter";
	public static final String POINT = "Point";
	public static final String AND = "And";
	
	/**
	 * Singular and plural units are separate keys, so the form can match the quantity, such as ONE
	 * with MILE but TWO with MILES.
	 */
	public static final String MINUTE = "Minute";
	public static final String SECOND = "Second";
	public static final String HOUR = "Hour";
	public static final String MILE = "Mile";
	public static final String KILOMETER = "Kilometer";
	
	public static final String HOURS = "Hours";
	public static final String MINUTES = "Minutes";
	public static final String SECONDS = "Seconds";
	public static final String MILES = "Miles";
	public static final String KILOMETERS = "Kilometers";
	
	/**
	 * Each zone name is one compound key rather than a name followed by ZONE.
	 */
	public static final String CALORIES_PER_MINUTE = "CaloriesPerMinute";
	public static final String RACEDAY_ENERGY_ZONE = "RacedayEnergyZone";
	public static final String STRENGTH_ENERGY_ZONE = "StrengthEnergyZone";
	public static final String RECOVERY_ENERGY_ZONE = "RecoveryEnergyZone";
	public static final String ENDURANCE_ENERGY_ZONE = "EnduranceEnergyZone";
	public static final String INTERVAL_ENERGY_ZONE = "IntervalEnergyZone";
	public static final String PACE_ZONE = "PaceZone";
	
	public static final String STRIDES = "Strides";
	public static final String REVOLUTIONS = "Revolutions";
	public static final String CALORIES = "Calories";
	public static final String BURNED  = "Burned";
	public static final String TIME = "Time";
	public static final String ELAPSED = "Elapsed";
	
	public static final String A_NEW = "ANew";
	public static final String RECORD = "Record";
	public static final String MAXIMUM = "Maximum";
	public static final String IN = "In";
	public static final String PREPARE = "Prepare";
	public static final String IN_TARGET_ZONE = "InTargetZone";
	public static final String ABOVE_TARGET_ZONE = "AboveTargetZone";
	public static final String ZONE = "Zone";
	
	/**
	 * ABOVE exists apart from ABOVE_TARGET_ZONE, so it can be paired with other keys.
	 */
	public static final String WARNING = "Warning";
	public static final String ERROR = "Error";
	public static final String ALMOST_FINISHED = "AlmostFinished";
	public static final String ENTERING_TARGET_ZONE = "EnteringTargetZone";
	public static final String INCREASE_EFFORT = "IncreaseEffort";
	public static final String DECREASE_EFFORT = "DecreaseEffort";
	public static final String ABOVE = "Above";
	
}
