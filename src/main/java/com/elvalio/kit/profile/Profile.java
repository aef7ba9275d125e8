package com.elvalio.kit.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.CalculatorUtil;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.TableLookups;
import com.elvalio.kit.util.UnitsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Class to store and retrieve information for the current profile
 */
public class Profile {
	public static final String PROFILE_PREFERENCES = "digifit_profile_file";

	private SharedPreferences sp;
	private static Profile profile = null;

	private static final String TAG = "Profile";

	public static final String TARGET_HEART_ZONE_DEFAULT_ID = "digifit_default_zones";
    public static final String TPREF_GENDER = "Gender";
    public static final String TPREF_FITNESS_LEVEL = "FitnessLevel";
    public static final String TPREF_FITRANK = "FitRank";
    public static final String TPREF_FITRANKVALUE = "FitRankValue";
    public static final String TPREF_EMAIL_ADDRESS = "EmailAddress";
    public static final String TPREF_HEARTRATE_MAX = "HeartRateMax";
    public static final String TPREF_HEARTRATE_SITTING = "HeartRateSitting";
    public static final String TPREF_VO2_MAX = "VO2Max";
    public static final String TPREF_LACTATE_THRESHOLD = "LactateThreshold";
    public static final String TPREF_WEIGHT = "Weight";
    public static final String TPREF_WEIGHTGOAL = "WeightGoal";
    public static final String TPREF_HEIGHT = "Height";
    public static final String TPREF_BIRTHDATE = "BirthDate";
	public static final String TPREF_REGISTER = "Register";
    public static final String TPREF_BMR = "BMR";
	public static final String TPREF_ODOMETER = "Odometer";
    public static final String TPREF_NAME = "Name";
    public static final String TPREF_UNIT_OF_MEASURE = "UnitOfMeasure";
    public static final String TPREF_CURRENT_TIME_ZONE = "timezone";
	public static final String TPREF_APP_FIRST_RUN_DATE = "appfirstrundate";
	public static final String TPREF_BLUETOOTH_AUTOOFF = "bluetoothAutoOff";
	public static final String TPREF_FB_ACCESS_TOKEN = "access_token";
	public static final String TPREF_FB_ACCESS_EXPIRES = "access_expires";
	public static final String TPREF_DATA_CHANGED_SINCE_LAST_SYNC = "hasprofiledatachanged";
	public static final String TPREF_DAYLIGHT_MODE_ENABLED = "daylightEnabled";
	public static final String TPREF_DEFAULT_HEART_RATE_ZONE_SET_ID = "HeartRateZoneSetId";
	public static final String TPREF_MIM_USER_HAS_SEEN_SENSOR_INFORMATION_DIALOG = "userHasSeenSensorInformationDialog";
	public static final String TPREF_MIM_USER_HAS_OPTED_OUT_OF_HEART_RATE_MONITORING = "userHasOptedOutOfHeartRateMonitoring";

	boolean isTrackingProfileChanges;

	private Profile(Context context) {
		DebugLog.i(TAG, "Initializing user's account");
		sp = context.getSharedPreferences(PROFILE_PREFERENCES, Context.MODE_PRIVATE);
		// Only the first construction over an empty preferences file records the first run date.
		// Later instances keep the stored value.
		if (getFirstRunDate() == null) {
			DebugLog.i(TAG, "Setting first run date to profile for Create Account");
			setFirstRunDate(DateUtil.formatDateUTC(new Date()));
		}
	}
	
	/**
	 * Retrieve the profile data
	 * 
	 * @return the current profile
	 */
	public static Profile getInstance(final Context context) {
		// The context is used only to open the preferences file. Later calls return the existing
		// instance and ignore their argument.
		if (profile == null) profile = new Profile(context);
		
		return profile;
	}

	/**
	 * Retrieve the existing profile data
	 * 
	 * @pre getInstance(Context) should have been called before this
	 * @return the current profile
	 */
	public static Profile getInstance() {
		if (profile == null) {
			// Callers that have no Context rely on an earlier getInstance(Context) call; without
			// one this fails fast instead of returning null.
			throw new RuntimeException("Profile instance does not exist. Be sure to call getInstance(Context) with a proper context first!");
		}
		
		return profile;
	}
	
	/**
	 * Clear the profile
	 */
	public void clear() {
		if (profile != null) {
			// Clearing the static reference makes the next getInstance(Context) build a fresh
			// profile, which saves a new first run date. This instance keeps its
			// SharedPreferences, so the wipe below still runs after the reference is dropped.
			profile = null;
			SharedPreferences.Editor editor = sp.edit();
	        editor.clear();
	        editor.commit();

		}
	}
	
	
	/**
	 * @return the stored unit of measure, 'US' (standard units) when none is set
	 */
	public String getUnitOfMeasure() {
		String uom = getStringValueForKey(TPREF_UNIT_OF_MEASURE);
		// An empty or missing value reads as "US". The setter compares against this default, so
		// storing "US" into an empty profile does not count as a change.
		if (uom == null || uom.equals("")) uom = "US"; // unit of measure defaults to 'US'
        return uom;
	}
	
	/**
	 * Set the unit of measure, e.g. 'US' for standard units
	 * @param value
	 */
	public void setUnitOfMeasure(String value) {
		setProfileChangedIfValuesDifferent(getUnitOfMeasure(), value);
        setStringValueForKey(TPREF_UNIT_OF_MEASURE, value);
	}
	
	public String getCurrentTimeZone() {
		return getStringValueForKey(TPREF_CURRENT_TIME_ZONE);
	}
	
	public void setCurrentTimeZone(String value) {
        setProfileChangedIfValuesDifferent(getCurrentTimeZone(), value);
        setStringValueForKey(TPREF_CURRENT_TIME_ZONE, value);
	}
	
	/**
	 * Store the device's current time zone and mark the profile as changed
	 */
	public void updateProfileWithCurrentTimeZone () {
		// The change date moves forward on every call, even when the zone is unchanged, and no
		// tracking check applies here.
		setProfileDataChangeDate(getProfileNextDataChangedDate());
		
		String newZone = Time.getCurrentTimezone();
		DebugLog.i(TAG, newZone);
		setStringValueForKey(TPREF_CURRENT_TIME_ZONE, newZone);
	}
	
	/**
	 * Check to see if the selected unit of measure is the standard ('US') system.
	 * @return true if no unit of measure is set or it is 'US'
	 */
	public boolean isUnitOfMeasureStandard() {
		String uom = getStringValueForKey(TPREF_UNIT_OF_MEASURE);
		// Any value other than empty, missing or "US" counts as non-standard.
		return uom == null || uom.equals("") || uom.equals("US");
	}
	
	/**
	 * 
	 * @return the user's name
	 */
	public String getName() {
		String name = getStringValueForKey(TPREF_NAME);
		// A missing name is stored as an empty string, so this getter also writes to preferences.
		if (name == null || name.equals("")) {
			name = "";
			setStringValueForKey(TPREF_NAME, name);
		}
		return name;
	}
	
	public void setName(String value) {
		setProfileChangedIfValuesDifferent(getName(), value);
		setStringValueForKey(TPREF_NAME, value);
	}

	/**
	 * @return the user's gender, "Male" by default
	 */
	public String getGender() {
		String gender = getStringValueForKey(TPREF_GENDER);
		// Like isFemale below, any stored value other than "Male" is treated as female.
		if (gender == null || gender.equals("")) gender = "Male";
		return gender;
	}
	
	public void setGender(String value) {
		setProfileChangedIfValuesDifferent(getGender(), value);
		setStringValueForKey(TPREF_GENDER, value);
	}
	
	/**
	 * 
	 * @return true if the saved gender indicates the profile is female
	 */
	public boolean isFemale() {
		// There's no error checking here.  Anything other than "Male" counts as female.
		return !(getGender().equals("Male"));
	}
	
	/**
	 * 
	 * @return the fitness level, "5" by default
	 */
	public String getFitnessLevel() {
		String level = getStringValueForKey(TPREF_FITNESS_LEVEL);
		if (level == null || level.equals("")) level = "5";
		DebugLog.i(TAG, "getFitnessLevel(): " + level);
		return level;
	}
	
	public void setFitnessLevel(String value) {
		DebugLog.i(TAG, "setFitnessLevel()" + value);
		setProfileChangedIfValuesDifferent(getFitnessLevel(), value);
		setStringValueForKey(TPREF_FITNESS_LEVEL, value);
	}
	
	/**
	 * 
	 * @return the fitness level as an int, parsed from at most its first two characters
	 */
	public int getFitnessLevelInt() {
		int fitnessLevelInt = 5; // default for midrange calculations
		
		String fitnessLevel = this.getFitnessLevel();
		if (fitnessLevel != null && !fitnessLevel.equals("")) {
            try {
                if (fitnessLevel.length() > 2) {
                    // Only the first two characters are kept, so "7 - Active" becomes "7" after
                    // trimming and "10+" becomes "10". Text that still fails to parse falls back
                    // to 5.
                    fitnessLevel = fitnessLevel.substring(0, 2).trim();
                }
                fitnessLevelInt = Integer.parseInt(fitnessLevel);
            }
            catch (NumberFormatException nfe) {
                DebugLog.e(TAG, "Error parsing int from string: " + fitnessLevel);
            }
        }
		DebugLog.i(TAG, "getFitnessLevelInt(): " + fitnessLevelInt);
		return fitnessLevelInt;
	}
	
	/**
	 * 
	 * @return the fitness rank description
	 */
	public String getFitRank() {
		return getStringValueForKey(TPREF_FITRANK);
	}
	
	public void setFitRank(String fitRank) {
		setProfileChangedIfValuesDifferent(getFitRank(), fitRank);
		setStringValueForKey(TPREF_FITRANK, fitRank);
	}
	
	/**
	 * 
	 * @return fitRank an integer that represents the range of fitRanks, 50 by default
	 * @see Profile#getFitRank()
	 */
	public int getFitRankInt() {
		int fitRank = 50; 
		
		// Retrieve the stored value. This will be an integer string
		String fitRankStr = getStringValueForKey(TPREF_FITRANKVALUE);
        if (fitRankStr != null) {
            try {
                fitRank = Integer.parseInt(fitRankStr);
            }
            catch (NumberFormatException nfe) {
                DebugLog.e(TAG, "NumberFormatException: " + nfe); 
            }
        }
		return fitRank;
	}
	
	public void setFitRankInt(int fitRank) {
		
		// This marks a change whenever the number differs, whether or not tracking is on, unlike
		// the string setters.
		if (getFitRankInt() != fitRank) {
			setProfileDataChangeDate(getProfileNextDataChangedDate());
		}
		setStringValueForKey(TPREF_FITRANKVALUE, "" + fitRank); 
	}
	
	/**
	 * 
	 * @return the user's email address
	 */
	public String getEmailAddress() {
		String email = getStringValueForKey(TPREF_EMAIL_ADDRESS);
		if (email == null || email.equals(""))  email = "";
		return email;
	}
	
	public void setEmailAddress(String value) { 
		setProfileChangedIfValuesDifferent(getEmailAddress(), value);
		setStringValueForKey(TPREF_EMAIL_ADDRESS, value);
	}
	
	/**
	 * 
	 * @return the user's weight
	 */
	public String getWeight() {
		String weight = getStringValueForKey(TPREF_WEIGHT);
		// This default is in pounds, since getWeightInLbs reads this string unchanged.
		if (weight == null || weight.equals("")) weight = "170";
		return weight;
	}
	
	/**
	 * 
	 * @param value the new weight
	 */
	public void setWeight(String value) {
		DebugLog.i(TAG, "setWeight: " + value);
		setProfileChangedIfValuesDifferent(getWeight(), value);
		setStringValueForKey(TPREF_WEIGHT, value);
	}
	
	/**
	 * 
	 * @return value of weight in Lbs. This number does NOT vary depending on Unit of measurement.
	 */
	public float getWeightInLbs() {
		String weight = getWeight();
		return StringUtil.stringToFloat(weight);
	}
	
	/**
	 * 
	 * @return value of weight in Kgs, converted from the stored pounds.
	 */
	public float getWeightInKgs() {
		String weight = getWeight();
		// The stored weight is always in pounds. Only this getter converts it.
		float weightF = StringUtil.stringToFloat(weight);
		
		weightF = UnitsUtil.poundsToKilograms(weightF);
		return weightF;
	}	
	/**
	 * 
	 * @return the user's weight goal.
	 */
	public String getWeightGoal() {
		String weightGoal = getStringValueForKey(TPREF_WEIGHTGOAL);
		if (weightGoal == null || weightGoal.equals("")) weightGoal = "150";
		return weightGoal;
	}
	
	public void setWeightGoal(String value) {
		setProfileChangedIfValuesDifferent(getWeightGoal(), value);
		setStringValueForKey(TPREF_WEIGHTGOAL, value);
	}
	
	/**
	 * 
	 * @return height in inches
	 */
	public String getHeight() {
		String height = getStringValueForKey(TPREF_HEIGHT);
		if (height == null || height.equals("")) height = "70";
		return height;
	}
	
	/**
	 * 
	 * @param value (in inches)
	 */
	public void setHeight(String value) {
		setProfileChangedIfValuesDifferent(getHeight(), value);
		setStringValueForKey(TPREF_HEIGHT, value);
	}
	
	/**
	 * 
	 * @return the user's birth date, with a time part appended when the stored value has none
	 * @see Profile#getAge()
	 */
	public String getBirthDate() {
		String birthDate = getStringValueForKey(TPREF_BIRTHDATE);
		if (birthDate == null || birthDate.equals("")) birthDate = "1958-01-05T08:00:00";
		// A date-only value such as yyyy-mm-dd has 10 characters, so a midnight time is appended
		// to match the yyyy-MM-dd'T'HH:mm:ss format that getAge parses.
		if (birthDate.length() < 11) {
			birthDate = birthDate + "T00:00:00";
		}
		
		return birthDate;
	}
	
	/**
	 * 
	 * @param value in form of yyyy-mm-dd
	 */
	public void setBirthDate(String value) {
		setProfileChangedIfValuesDifferent(getBirthDate(), value);
		setStringValueForKey(TPREF_BIRTHDATE, value);
	}
	
	/**
	 * 
	 * @return the user's age
	 */
	public int getAge() {
		int age = -1;
		String birthDateStr = this.getBirthDate();
		if (birthDateStr != null) {
            Date birthDate = DateUtil.dateFromString(birthDateStr, "yyyy-MM-dd'T'HH:mm:ss");
            Calendar bir = Calendar.getInstance();
            bir.setTime(birthDate);
            int birthYear = bir.get(Calendar.YEAR);
            int birthMonth = bir.get(Calendar.MONTH);
			
            Calendar cur = Calendar.getInstance();
            cur.setTime(new Date());
            int curYear = cur.get(Calendar.YEAR);
            int curMonth = cur.get(Calendar.MONTH);
						
			// This is the difference in calendar years. It is reduced by one below when this
			// year's birthday has not come yet. For example, someone born in a later month than
			// the current one gets one year less.
			age = curYear - birthYear;
			
			// age is only set to the year, now comes the fun stuff
			if (birthMonth > curMonth) age--; // yup, the bd is later in the year, age hasn't been reached yet
			else if (birthMonth == curMonth) {
				// in the birth month, see if we've reached the day value
				int birthDay = bir.get(Calendar.DATE);
				int curDay = cur.get(Calendar.DATE);
				// On the birth day itself the age has already gone up, because only a later birth
				// day subtracts one.
				if (birthDay > curDay) age--;
			}
			DebugLog.i(TAG, "getAge(): " + age);
		}
		else {
			DebugLog.i(TAG, "getAge(): age not found");
		}
		return age;
	}
	
	/**
	 * 
	 * @return the user's Basal Metabolism Rate (BMR)
	 */
	public float getBMR() {
		float bmr = 1500;
		
		String bmrStr = getStringValueForKey(TPREF_BMR);
		// The 1500 default applies only when no value is stored. An unparseable stored string
		// gives whatever StringUtil.stringToFloat returns.
		if (bmrStr != null) {
			bmr = StringUtil.stringToFloat(bmrStr);
		}
		
		return bmr;
	}
	
	public void setBMR(String value) {
		// The raw stored value is compared, so null and a set value count as different here.
		setProfileChangedIfValuesDifferent(getStringValueForKey(TPREF_BMR), value);
		setStringValueForKey(TPREF_BMR, value);
	}	
	
	/**
	 * @return the user's odometer value
	 */
	public float getOdometer() {
		float odometer = 0;
		String odoStr = getStringValueForKey(TPREF_ODOMETER);
		if (odoStr != null) {
			odometer = StringUtil.stringToFloat(odoStr);
		}
		return odometer;
	}

	public void setOdometer(String value) {
		setProfileChangedIfValuesDifferent(getStringValueForKey(TPREF_ODOMETER), value);
		setStringValueForKey(TPREF_ODOMETER, value);
	}	
	
	public String getHeartRateMax() {
		String heartRateMax = getStringValueForKey(TPREF_HEARTRATE_MAX);
		
		// A missing value is derived from age each time and not saved. It stays null when the age
		// is -1.
		if (heartRateMax == null || heartRateMax.equals("")) {
			int age = getAge();
			if (age != -1) {
				int hrMax = (int)CalculatorUtil.getMaxHr(age);
				heartRateMax = Integer.toString(hrMax);
			}
		}
		return heartRateMax;
	}
	
	/**
	 * Update the user's real max heart rate value
	 * 
	 * @param value The heart rate value as a string
	 */
	public void setHeartRateMax(String value) {
		setProfileChangedIfValuesDifferent(getStringValueForKey(TPREF_HEARTRATE_MAX), value);
		setStringValueForKey(TPREF_HEARTRATE_MAX, value);
	}
	
	public int getHeartRateMaxInt() {
		// This value is used only when getHeartRateMax returns null or empty.
		int hrMax = 166;  // Default if age doesn't exist
		String hrMaxStr = this.getHeartRateMax();
        if (hrMaxStr != null && !hrMaxStr.equals("")){
            try {
                hrMax = Integer.parseInt(hrMaxStr);
            }
            catch (NumberFormatException nfe) {
            	// The stored value isn't a number, so recompute it from the age
            	hrMax = (int)CalculatorUtil.getMaxHr(getAge());
            	setHeartRateMax(String.format("%d", hrMax));
            }
        }
		return hrMax;
	}
	
	
	public String getHeartRateSitting() {
		String heartRateSitting = getStringValueForKey(TPREF_HEARTRATE_SITTING);
		DebugLog.i(TAG, "getHeartRateSitting(): " + heartRateSitting);
		return heartRateSitting;
	}

	public int getHeartRateSittingInt() {
		// -1 means no usable sitting heart rate was stored.
		int hrSitting = -1;
		String hrSittingStr = this.getHeartRateSitting();
		if (hrSittingStr != null && !hrSittingStr.equals("")) {
			// Decimal values are truncated toward zero, so "62.7" gives 62.
			if (hrSittingStr.contains(".")) {
				hrSitting = (int)StringUtil.stringToFloat(hrSittingStr);
			}
			else {
				try {
					hrSitting = Integer.parseInt(hrSittingStr);
				}
				catch (NumberFormatException nfe) {
					// Not a number - leave the value at -1
				}
			}
		}
		return hrSitting;
	}
	
	public void setHeartRateSitting(String value) {
		 setProfileChangedIfValuesDifferent(getStringValueForKey(TPREF_HEARTRATE_SITTING), value);
		 setStringValueForKey(TPREF_HEARTRATE_SITTING, value);

	}
	
	public String getVO2Max() {
		String vo2max = getStringValueForKey(TPREF_VO2_MAX);
		DebugLog.i(TAG, "getVO2Max(): s = " + vo2max);
		// A missing VO2 max is looked up from age, gender and fitness level each time and not
		// saved.
		if (vo2max == null || vo2max.equals("")) {
			int age = getAge();

			if (age != -1) {
				float vo2 = 0.0f;
				if (isFemale()) {
					vo2 = TableLookups.getFemaleV02Max(age, getFitnessLevelInt());
				}
				else {
					vo2 = TableLookups.getMaleV02Max(age, getFitnessLevelInt());
				}

				// Locale.US keeps ASCII digits in the synced value. "%2.0f" rounds to a whole
				// number, so 42.6 becomes "43".
				vo2max = String.format (Locale.US, "%2.0f", vo2);
				DebugLog.i(TAG, "getVO2Max(): s = " + vo2max);
			}
		}

		return vo2max;
	}
	
	public void setVO2Max(String value) {
		setProfileChangedIfValuesDifferent(getStringValueForKey(TPREF_VO2_MAX), value);
		setStringValueForKey(TPREF_VO2_MAX, value);
	}
	
	public String getLactateThreshold() {
		return getStringValueForKey(TPREF_LACTATE_THRESHOLD);
	}
	
	public void setLactateThreshold(String lactateThreshold) {
		setProfileChangedIfValuesDifferent(getLactateThreshold(), lactateThreshold);
		setStringValueForKey(TPREF_LACTATE_THRESHOLD, lactateThreshold);
	}

	public String getFirstRunDate() {
		return getStringValueForKey(TPREF_APP_FIRST_RUN_DATE);
	}

	public void setFirstRunDate(String utcDate) {
		setStringValueForKey(TPREF_APP_FIRST_RUN_DATE, utcDate);
	}
	
	public boolean isBluetoothAutoOffEnabled() {
		return getBoolValueForKey(TPREF_BLUETOOTH_AUTOOFF);
	}
	
	public void setBluetoothAutoOffEnabled(boolean enable) {
		setBoolValueForKey(TPREF_BLUETOOTH_AUTOOFF, enable);
	}
	
	public boolean isDaylightEnabled() {
		return getBoolValueForKey(TPREF_DAYLIGHT_MODE_ENABLED);
	}
	
	public void setDaylightEnabled(boolean daylightEnabled) {
		setBoolValueForKey(TPREF_DAYLIGHT_MODE_ENABLED, daylightEnabled);
	}
	
	public String getFbAccessToken() {
		return getStringValueForKey(TPREF_FB_ACCESS_TOKEN);
	}
	
	public void setFbAccessToken(String token){
		setStringValueForKey(TPREF_FB_ACCESS_TOKEN, token);
	}
	
	public long getFbExpiresToken() {
		long expires = getLongValueForKey(TPREF_FB_ACCESS_EXPIRES);
		return expires;
	}
	
	public void setFbExpiresToken(long token){
		setLongValueForKey(TPREF_FB_ACCESS_EXPIRES, token);
	}

	public String getDefaultHeartRateZoneSetId() {
		String strId = this.getStringValueForKey(Profile.TPREF_DEFAULT_HEART_RATE_ZONE_SET_ID);
		// Only a missing id falls back to the default set. An empty stored string is returned as
		// is.
		if (strId == null) {
			strId = Profile.TARGET_HEART_ZONE_DEFAULT_ID;
		}
		return strId;
	}
	
	public void setDefaultHeartRateZoneSetId(String strId) {
		this.setStringValueForKey(Profile.TPREF_DEFAULT_HEART_RATE_ZONE_SET_ID, strId);
	}
	
	public void checkForDefaultHeartZoneIdChange(String temp, String newId) {
		String s = getDefaultHeartRateZoneSetId();
		// The default is replaced only when it still points at temp. temp must not be null, and
		// other defaults are left alone.
		if (temp.equals(s)) {
			setDefaultHeartRateZoneSetId(newId);
		}
	}
	
	public JSONObject getProfileDataForSync() {
		
		JSONObject json = new JSONObject();
		String rv = this.getName();
		if (rv != null) {
			JSONUtils.put(json, "name", rv);
		}
		
		// Gender
		rv = this.getGender();
		if (rv != null) {
			JSONUtils.put(json, "gender", rv);
		}
		
		// Fitness Level
		rv = this.getFitnessLevel();
		if (rv != null) {
			JSONUtils.put(json, "fitnessLevel", rv);
		}
		
		// Fit Rank
		rv = String.format(Locale.US, "%d", this.getFitRankInt());
		if (rv != null) {
			JSONUtils.put(json, "fitRank", rv);
		}
		
		// Max Heart Rate
		rv = this.getHeartRateMax();
		if (rv != null) {
			JSONUtils.put(json, "heartRateMax", rv);
		}
		
		// Sitting Heart Rate
		rv = this.getHeartRateSitting();
		if (rv != null) {
			JSONUtils.put(json, "heartRateSitting", rv);
		}
						
		// VO2 Max
		rv = this.getVO2Max();
		if (rv != null) {
			JSONUtils.put(json, "vo2Max", rv);
		}
		
		// Weight
		rv = this.getWeight();
		if (rv != null) {
			JSONUtils.put(json, "weight", rv);
		}
		
		// Weight Goal
		rv = this.getWeightGoal();
		if (rv != null) {
			JSONUtils.put(json, "weightGoal", rv);
		}
		
		// Height
		rv = this.getHeight();
		if (rv != null) {
			JSONUtils.put(json, "height", rv);
		}
		
		// BirthDate
		rv = this.getBirthDate();
		if (rv != null) {
			JSONUtils.put(json, "birthDate", rv);
		}
		
		// Odometer
		float odm = this.getOdometer();
		// The odometer is sent only when it is positive. A zero or missing value leaves the key
		// out of the payload.
		if (odm > 0.0f) {
			rv = "" + odm;
			JSONUtils.put(json, "odometer", rv);
		}
		
		// Unit of Measure
		rv = this.getUnitOfMeasure();
		if (rv != null) {
			JSONUtils.put(json, "unitOfMeasure", rv);
		}
		
		//
		// TimeZone - refresh from the device before sending
		//
		updateProfileWithCurrentTimeZone();
		rv = this.getCurrentTimeZone();
		if (rv != null) {
			JSONUtils.put(json, "timezone", rv);
		}
		
		DebugLog.i(TAG, "getProfileDataForSync()" + json.toString());
		return json;
	}
	
	/**
	 * Only keys present in the payload are written, and each setter marks the profile as changed
	 * when tracking is on and the value differs. Absent keys keep their stored values.
	 */
	public void updateProfileDataFromSync (final String strProfile) {
		DebugLog.i(TAG, "updateProfileFromSync: " + strProfile);

		String rv;
		// Numeric fields are trimmed before storing so the parsers below see clean digits. Name,
		// gender, email, birth date and unit of measure are stored as received.
		JSONObject json = JSONUtils.getJSONObjectFromString(strProfile);
		
		// Name
		rv = JSONUtils.getString(json, "name");
		if (rv != null) {
			this.setName(rv);
		}
		
		// Gender
		rv = JSONUtils.getString(json, "gender");
		if (rv != null) {
			this.setGender(rv);
		}
		
		// Fit Rank
		rv = JSONUtils.getString(json, "fitRank");
		if (rv != null) {
			// The text value is kept as the description in every case. The number is updated only
			// when the text parses, so "72" sets both while "Good" keeps the old number.
			try {
				int fitrank = Integer.parseInt(rv);
				setFitRankInt(fitrank);
			}
			catch (NumberFormatException nfe) {
				DebugLog.e(TAG, "Error parsing fit rank: " + nfe);
			} finally {
				setFitRank(rv);				
			}
		}
		
		// Fitness level
		rv = JSONUtils.getString(json, "fitnessLevel");
		if (rv != null) {
			rv = rv.trim();
			this.setFitnessLevel(rv);
		}
		
		// Email
		rv = JSONUtils.getString(json, "emailAddress");
		if (rv != null) {
			this.setEmailAddress(rv);
		}

		// Max Heart Rate
		rv = JSONUtils.getString(json, "heartRateMax");
		if (rv != null) {
			rv = rv.trim();
			this.setHeartRateMax(rv);
		}
		
		// Sitting Heart Rate
		rv = JSONUtils.getString(json, "heartRateSitting");
		if (rv != null) {
			rv = rv.trim();
			this.setHeartRateSitting(rv);
		}
				
		// VO2 Max
		rv = JSONUtils.getString(json, "vo2Max");
		if (rv != null) {
			rv = rv.trim();
			this.setVO2Max(rv);
		}
		
		// Weight
		rv = JSONUtils.getString(json, "weight");
		if (rv != null) {
			rv = rv.trim();
			this.setWeight(rv);
		}
		
		// Weight Goal
		rv = JSONUtils.getString(json, "weightGoal");
		if (rv != null) {
			rv = rv.trim();
			this.setWeightGoal(rv);
		}
		
		// Height
		rv = JSONUtils.getString(json, "height");
		if (rv != null) {
			rv = rv.trim();
			this.setHeight(rv);
		}
		
		// BirthDate
		rv = JSONUtils.getString(json, "birthDate");
		if (rv != null) {
			this.setBirthDate(rv);
		}
		
		// Odometer
		rv = JSONUtils.getString(json, "odometer");
		if (rv != null) {
			rv = rv.trim();
			this.setOdometer(rv);
		}
		
		// Unit of Measure
		rv = JSONUtils.getString(json, "unitOfMeasure");
		if (rv != null) {
			this.setUnitOfMeasure(rv);
		}
	}
	
	/**
	 * 
	 * @param syncDateUTC the last sync date in UTC
	 * @return true if the profile was changed after the sync date
	 */
	public boolean hasProfileDataChangedSinceSyncDate(final Date syncDateUTC) {
		
		// A missing sync date reports no change rather than treating everything as changed.
		if (syncDateUTC == null) return false;

		Date dateChangedUTC;
		int compValue;
		String dateChangedStr;
		boolean changed = false;
		DebugLog.i(TAG, "hasProfileDataChangedSinceSyncDate()");
		dateChangedStr = getStringValueForKey(TPREF_DATA_CHANGED_SINCE_LAST_SYNC);
		if (dateChangedStr != null) {
			dateChangedUTC = DateUtil.dateFromUTCDateTimeString(dateChangedStr);
			// Only a change date strictly after the sync date counts. Equal dates mean the sync
			// already covered that change. With no stored change date the result is false.
			compValue = dateChangedUTC.compareTo(syncDateUTC);
			DebugLog.i(TAG, "Comparing: " + dateChangedUTC.toString() + " to " + syncDateUTC.toString());
			if (compValue > 0) changed = true;
		}

		return changed;
	}	
	
	public Date getProfileNextDataChangedDate() {
		Date dateChangedUTC;
		int compValue;
		String dateChangedStr;

		// Use the current date, which should be greater than the last data changed date.
		// If it isn't, add a bit of time to the last changed date so the new change date
		// still comes after it.
		DebugLog.i(TAG, "getProfileNextDataChangedDate()");
		// Returns a date strictly after the stored change date, or the current UTC time when no
		// change date is stored yet.
		dateChangedUTC = DateUtil.dateUTC();
		dateChangedStr = getStringValueForKey(TPREF_DATA_CHANGED_SINCE_LAST_SYNC);
		if (dateChangedStr != null) {
			Date lastDateChanged = DateUtil.dateFromUTCDateTimeString(dateChangedStr);
			compValue = dateChangedUTC.compareTo(lastDateChanged);
			DebugLog.i(TAG, "Comparing: " + dateChangedUTC.toString() + " to " + lastDateChanged.toString());
			// When the clock reads at or before the last stored change date, the new date is moved
			// just past that stored date instead. This keeps every recorded change date strictly
			// later than the previous one, even if the device clock goes backwards, so the
			// comparison in hasProfileDataChangedSinceSyncDate still sees the newer edit.
			if (compValue <= 0) {
				// Current time is less than or equal to the last changed date
				// So add a bit of time and try that one
				dateChangedUTC = DateUtil.addTimeInterval(lastDateChanged, 1000);
			}
		}
		
		return dateChangedUTC;
	}
	
	public void setProfileDataChangeDate(Date changeDateUTC) {
		// The change date should be greater than the last date changed.
		// See getProfileNextDataChangedDate().
		DebugLog.i(TAG, "setProfileDataChangeDate()");
		String valueStr = DateUtil.formatDateUTC(changeDateUTC);
		setStringValueForKey(TPREF_DATA_CHANGED_SINCE_LAST_SYNC, valueStr);
	}
	
	/**
	 * If orig and new string are different set the profile changed date to the next change date.
	 * If the values match, don't set a new date. Leave the change date set to the last time something truly changed.
	 * Only done while change tracking is on.
	 * 
	 * @param origValue
	 * @param newValue
	 */
	public void setProfileChangedIfValuesDifferent(String origValue, String newValue) {
				
		// Setters change the change date only between beginTrackingProfileDataChanges and
		// endTrackingProfileDataChanges. Outside that window values are stored without marking the
		// profile as changed.
		if (isTrackingProfileChanges) {
			boolean valuesAreDifferent = false;
			
			// One value exists and the other doesn't. That's a definite difference.
			if ((origValue != null && newValue == null) || (origValue == null && newValue != null)) {
				valuesAreDifferent = true;
			}
			
			if (origValue != null && newValue != null && !origValue.equals(newValue)) {
				valuesAreDifferent = true;
			}
					
			if (valuesAreDifferent) {
				DebugLog.i(TAG, "setProfileChangedIfValuesDifferent: Values are different");
				setProfileDataChangeDate(getProfileNextDataChangedDate());
			}
		}
	}
	
	public void beginTrackingProfileDataChanges() {
		isTrackingProfileChanges = true;
	}
	
	public void endTrackingProfileDataChanges() {
		isTrackingProfileChanges = false;
	}
	
	String getStringValueForKey(String key) {
		return sp.getString(key, null);
	}

	void setStringValueForKey(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// Never write the access token to the log
		String logValue = TPREF_FB_ACCESS_TOKEN.equals(key) ? "***" : value;
		// commit() writes synchronously and reports success. A failure is logged but not rethrown,
		// so callers cannot tell the write was lost.
		if (editor.commit()) {
			DebugLog.i(TAG, "putStringValueForKey: key = " + key + ": value = " + logValue + " was successful");
		}
		else {
			DebugLog.e(TAG, "SEVERE: putStringValueForKey: key = " + key + ": value = " + logValue + " was unsuccessful");
		}
	}
	
	boolean getBoolValueForKey(String key) {
		// A missing flag reads as false, so every boolean setting starts off until it is set.
		return sp.getBoolean(key, false);
	}
	
	void setBoolValueForKey(String key, boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		if (editor.commit()) {
			DebugLog.i(TAG, "putBoolValueForKey: key = " + key + ": value = " + value + " was successful");
		}
		else {
			DebugLog.e(TAG, "SEVERE: putBoolValueForKey: key = " + key + ": value = " + value + " was unsuccessful");
		}
	}
	
	long getLongValueForKey(String key) {
		// A missing expiry reads as 0.
		return sp.getLong(key, 0L);
	}
	
	void setLongValueForKey(String key, long value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		if (editor.commit()) {
			DebugLog.i(TAG, "putLongValueForKey: key = " + key + ": value = " + value + " was successful");
		}
		else {
			DebugLog.e(TAG, "SEVERE: putLongValueForKey: key = " + key + ": value = " + value + " was unsuccessful");
		}
	}
	
	void removeEntryForKey(String key) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		if (editor.commit()) {
			DebugLog.i(TAG, "removeEntryForKey: key = " + key + " was successful");
		}
		else {
			DebugLog.e(TAG, "SEVERE: removeEntryForKey: key = " + key + " was unsuccessful");
		}
	}
	
	/**
	 * @return true if the Profile has data, otherwise false
	 */
	public boolean hasData() {
		// 'appfirstrundate' is always saved by the constructor, so the profile
		// only has data when more than 1 entry is stored.
		int count = sp.getAll().size();
		// The constructor always stores the first run date, so one entry means an otherwise empty
		// profile. getName also writes an empty name back when none is stored, which raises this
		// count.
		return  (count > 1); 
	}

	public boolean userHasSeenSensorInfoDialog() {
		return getBoolValueForKey(TPREF_MIM_USER_HAS_SEEN_SENSOR_INFORMATION_DIALOG);
	}

	public void setUserHasSeenSensorInfoDialog(boolean userHasSeenDialog) {
		setBoolValueForKey(TPREF_MIM_USER_HAS_SEEN_SENSOR_INFORMATION_DIALOG, userHasSeenDialog);
	}
	
	public boolean userHasOptedOutOfHeartRateMonitoring() {
		return getBoolValueForKey(TPREF_MIM_USER_HAS_OPTED_OUT_OF_HEART_RATE_MONITORING);
	}

	public void setUserHasOptedOutOfHeartRateMonitoring(boolean userOptedOutOfHeartRateMonitoring) {
		setBoolValueForKey(TPREF_MIM_USER_HAS_OPTED_OUT_OF_HEART_RATE_MONITORING, userOptedOutOfHeartRateMonitoring);
	}
	
}
