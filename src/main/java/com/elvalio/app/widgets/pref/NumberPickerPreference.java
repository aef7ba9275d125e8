/*
 * Shows a dialog with two number pickers, a whole part on the left and a fraction or sub-unit on
 * the right, to edit one value chosen by the preference type: height, weight, weight goal, VO2
 * max, or a workout's auto-lap distance or duration. When the dialog view is bound, the init
 * method for that type sets ranges, unit labels and starting values, read from the shared Profile
 * or from the WorkoutProfile for the set workout type. When the dialog closes with the positive
 * button, the matching store method turns the picker values back into the stored form and writes
 * it. Heights are kept in inches, weights and goals in pounds and lap distances in miles, so
 * metric users get values converted in both directions. setPreferenceType, and for the lap types
 * setWorkoutType, must be called before the dialog opens.
 */
package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WorkoutTypeDef;

public class NumberPickerPreference extends DialogPreference {
	
	/* Preference Types */
	public static final int HEIGHT = 1;
	public static final int WEIGHT = 2;
	public static final int WEIGHT_GOAL = 3;
	public static final int LAP_DISTANCE = 4;
	public static final int LAP_DURATION = 5;
	public static final int VO2_MAX = 6;
	
	/**
	 * Needed only by the lap distance and duration types, which look up the WorkoutProfile for its
	 * workout type; those paths dereference it, so it must be set before the dialog is shown.
	 */
	private WorkoutTypeDef workoutType;
	
	/**
	 * Assigned in onBindDialogView from the dialog layout; until then both are null, which
	 * getValue and the lap store methods check for.
	 */
	private NumberPicker lPicker;
	private NumberPicker rPicker;

	/**
	 * One of the constants above, chosen with setPreferenceType; the default 0 matches no case, so
	 * the dialog then neither initialises the pickers nor stores anything.
	 */
	private int prefType;

	/**
	 * Shared profile that supplies the unit system and holds height, weight, weight goal and VO2
	 * max as strings.
	 */
	private Profile profile;

	
	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		//Setup layout
		setDialogLayoutResource(R.layout.profile_picker_dialog);		
		profile = Profile.getInstance(context);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		//Initialize item pickers
		lPicker = (NumberPicker) view.findViewById(R.id.pref_left_num_picker);
		rPicker = (NumberPicker)view.findViewById(R.id.pref_right_num_picker);
		// Runs each time the dialog view is bound, so the pickers are reloaded from storage on
		// every opening rather than keeping the last entry.
		initValuesForPreferenceType();
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancelling leaves stored values untouched; only the positive button writes.
		if (positiveResult) {
			storeValuesForPreferenceType();
		}
	}
		
	private void initValuesForPreferenceType() {
		switch (prefType) {
		case HEIGHT:
			initDialogForHeight();
			break;
		case WEIGHT:
			initDialogForWeight();
			break;
		case WEIGHT_GOAL:	
			initDialogForWeightGoal();
			break;
		case LAP_DISTANCE:
			initDialogForLapDistance();
			break;
		case LAP_DURATION:
			initDialogForLapDuration();
			break;
		case VO2_MAX:
			initDialogForVO2Max();
			break;
		}
	}
	
	private void storeValuesForPreferenceType() {
		DebugLog.i("NumberPickerPreference", "storeValuesForPreferenceType");
		switch (prefType) {
		case HEIGHT:
			storeValuesForHeight();
			break;
		case WEIGHT:
			storeValuesForWeight();
			break;
		case WEIGHT_GOAL:	
			storeValuesForWeightGoal();
			break;
		case LAP_DISTANCE:
			storeValuesForLapDistance();
			break;
		case LAP_DURATION:
			storeValuesForLapDuration();
			break;
		case VO2_MAX:
			storeValuesForVO2Max();
			break;
		}
	}
	
	/**
	 * Height is stored in inches as a string. In standard units a stored 70.5 is floored to 70 and
	 * split into 5 feet and 10 inches; with nothing stored the dialog starts at 5 ft 10 in, or at
	 * 1 m 80 cm in metric.
	 */
	private void initDialogForHeight() {
		String height = profile.getHeight();
		
		if (profile.isUnitOfMeasureStandard()) {
			lPicker.setUnitsText("Feet");
			rPicker.setUnitsText("Inches");
			lPicker.setRange(0, 8);
			rPicker.setRange(0, 11);
			lPicker.setMaxInputLength(1);
			if (height != null) {
				int iHeight = (int)Math.floor(Double.parseDouble(height));
				int feet = iHeight / 12;
				int inches = iHeight % 12;
				lPicker.setValue(feet);
				rPicker.setValue(inches);
			}else {
				lPicker.setValue(5);
				rPicker.setValue(10);
			}
		}else {
			lPicker.setUnitsText("Meters");
			rPicker.setUnitsText("Centimeters");
			lPicker.setRange(0, 2);
			rPicker.setRange(0, 99);
			lPicker.setMaxInputLength(1);
			if (height != null) {
				//Convert to meters, rounded to whole centimetres; for example 1.778 m shows as 1 m
				// and 78 cm.
				float meters = UnitsUtil.inchesToMeters(Float.parseFloat(height));
				int cm = Math.round(meters * 100);
				lPicker.setValue(cm / 100);
				rPicker.setValue(cm % 100);
			}else {
				lPicker.setValue(1);
				rPicker.setValue(80);
			}
		}
	}
	
	/**
	 * Weight comes from the profile getter for the chosen unit, so unlike the other types there is
	 * no separate default for a missing value; both units share the range below.
	 */
	private void initDialogForWeight() {
		float weight = 0.0F;
		
		if (profile.isUnitOfMeasureStandard()) {
			weight = profile.getWeightInLbs();
			lPicker.setUnitsText("lb.");
		}else {
			weight = profile.getWeightInKgs();
			lPicker.setUnitsText("kg.");
		}

		//Weight picker goes from 0 to 699 for lbs Always!
		lPicker.setRange(0, 699);
		//.0 to .9
		rPicker.setRange(0, 9);
		lPicker.setMaxInputLength(3);
		rPicker.setMaxInputLength(1);
		rPicker.setUnitsText(".");
		//Set values, rounded to tenths once; for example 149.96 gives 150 and 0.
		int tenths = Math.round(weight * 10);
		int leftOfDec = tenths / 10;
		int rightOfDec = tenths % 10;
		lPicker.setValue(leftOfDec);
		rPicker.setValue(rightOfDec);
	}
	
	/**
	 * With no stored goal, both pickers start at 0.0 in either unit.
	 */
	private void initDialogForWeightGoal() {
		String weightGoal = profile.getWeightGoal();
		float fWeightGoal;

		lPicker.setRange(0, 699);
		rPicker.setRange(0, 9);
		lPicker.setMaxInputLength(3);
		rPicker.setMaxInputLength(1);
		
		if (profile.isUnitOfMeasureStandard()) {
			lPicker.setUnitsText("lb.");
			rPicker.setUnitsText(".");
			if (weightGoal != null) {
				fWeightGoal = Float.parseFloat(weightGoal);
				// As for weight, rounded to tenths; a float stored as 150.29999 shows as 150.3.
				// The stored goal is in pounds and is converted for metric display.
				int tenths = Math.round(fWeightGoal * 10);
				int leftOfDec = tenths / 10;
				int rightOfDec = tenths % 10;
				lPicker.setValue(leftOfDec);
				rPicker.setValue(rightOfDec);
			}else {
				lPicker.setValue(0);
				rPicker.setValue(0);
			}
		}else {
			lPicker.setUnitsText("kg.");
			rPicker.setUnitsText(".");
			if (weightGoal != null) {
				float fWeightGoalMetric = UnitsUtil.poundsToKilograms(Float.parseFloat(weightGoal));
				int tenths = Math.round(fWeightGoalMetric * 10);
				int leftOfDec = tenths / 10;
				int rightOfDec = tenths % 10;
				lPicker.setValue(leftOfDec);
				rPicker.setValue(rightOfDec);
			}else {
				lPicker.setValue(0);
				rPicker.setValue(0);
			}
		}
	}
	
	/**
	 * Lap distance is stored in miles as a string; it is converted to kilometres for metric
	 * display, rounded to tenths and split like weight, and with nothing stored the dialog starts
	 * at 1.0 in the shown unit.
	 */
	private void initDialogForLapDistance() {
		WorkoutProfile wProfile = WorkoutProfile.getInstance(getContext(), workoutType.getWorkoutType());
		
		String lapDistance = wProfile.getAutoLapDistance();
		float fLapDistance;

		lPicker.setRange(0, 999);
		rPicker.setRange(0, 9);
		lPicker.setMaxInputLength(3);
		rPicker.setMaxInputLength(1);
		
		if (profile.isUnitOfMeasureStandard()) {
			lPicker.setUnitsText("Miles");
			rPicker.setUnitsText(".");
			if (lapDistance != null) {
				fLapDistance = Float.parseFloat(lapDistance);
				int tenths = Math.round(fLapDistance * 10);
				int leftOfDec = tenths / 10;
				int rightOfDec = tenths % 10;
				lPicker.setValue(leftOfDec);
				rPicker.setValue(rightOfDec);
			}else {
				lPicker.setValue(1);
				rPicker.setValue(0);
			}
		}else {
			lPicker.setUnitsText("Kilometers");
			rPicker.setUnitsText(".");
			if (lapDistance != null) {
				fLapDistance = UnitsUtil.milesToKilometers(Float.parseFloat(lapDistance));
				int tenths = Math.round(fLapDistance * 10);
				int leftOfDec = tenths / 10;
				int rightOfDec = tenths % 10;
				lPicker.setValue(leftOfDec);
				rPicker.setValue(rightOfDec);
			}else {
				lPicker.setValue(1);
				rPicker.setValue(0);
			}
		}
	}
	
	/**
	 * The duration is a whole number of seconds split into minutes and seconds: 600 gives 10 and
	 * 0, and 95 gives 1 and 35.
	 */
	private void initDialogForLapDuration() {
		WorkoutProfile wProfile = WorkoutProfile.getInstance(getContext(), workoutType.getWorkoutType());
		
		int lapDuration = wProfile.autoLapDuration();

		lPicker.setRange(0, 999);
		rPicker.setRange(0, 59);
		lPicker.setMaxInputLength(3);
		rPicker.setMaxInputLength(2);
		
		lPicker.setUnitsText("Minutes");
		rPicker.setUnitsText("Seconds");
		
		int leftOfDec = lapDuration / 60;
		int rightOfDec = lapDuration % 60;
		lPicker.setValue(leftOfDec);
		rPicker.setValue(rightOfDec);
	}

	/**
	 * VO2 max has no unit conversion and no left unit label; a stored 45.25 becomes 453 tenths and
	 * shows as 45 and 3.
	 */
	private void initDialogForVO2Max() {
		String vo2max = profile.getVO2Max();
		float fVo2Max;

		lPicker.setRange(0, 99);
		rPicker.setRange(0, 9);
		lPicker.setMaxInputLength(2);
		rPicker.setMaxInputLength(1);
		
		rPicker.setUnitsText(".");
		if (vo2max != null) {
			fVo2Max = Float.parseFloat(vo2max);
			int tenths = Math.round(fVo2Max * 10);
			int leftOfDec = tenths / 10;
			int rightOfDec = tenths % 10;
			lPicker.setValue(leftOfDec);
			rPicker.setValue(rightOfDec);
		}else {
			lPicker.setValue(0);
			rPicker.setValue(0);
		}
	}
	
	/**
	 * Height is written back in inches: 5 ft 10 in stores "70.0", while metric 1 m 78 cm is first
	 * combined into 1.78 m.
	 */
	private void storeValuesForHeight() {
		float heightInInches = 0.0F;
		
		float left = lPicker.getValue();
		float right = rPicker.getValue();
		
		if (profile.isUnitOfMeasureStandard()) {
			heightInInches = (12.0F * left) + right;
		}else {
			//Convert to inches and save that; right picker holds centimeters
			float meters = left + right / 100.0F;
			heightInInches = UnitsUtil.metersToInches(meters);
		}
		// Appending to an empty string uses Float's decimal form, so whole values still carry a
		// trailing ".0".
		profile.setHeight(heightInInches + "");
	}
	
	private void storeValuesForWeight() {
		// Joins the pickers as text and parses the result, so 150 and 3 give 150.3; this reading
		// holds because the right picker's range keeps it to a single digit.
		float wt = Float.parseFloat(lPicker.getValue() + "." + rPicker.getValue()); 
		float lb = 0.0F;
		//Check units standard?
		if (profile.isUnitOfMeasureStandard()) {
			lb = wt;
		}else {
			float kg = wt;
			lb = UnitsUtil.kilogramsToPounds(kg);
		}
		// Always stored in pounds, so a metric entry is converted before writing.
		profile.setWeight(lb + "");
	}
	
	private void storeValuesForWeightGoal() {
		// Same text join and pound conversion as storeValuesForWeight, written to the goal
		// instead.
		float wt = Float.parseFloat(lPicker.getValue() + "." + rPicker.getValue()); 
		float lb = 0.0F;
		if (profile.isUnitOfMeasureStandard()) {
			lb = wt;
		}else {
			float kg = wt;
			lb = UnitsUtil.kilogramsToPounds(kg);
		}
		profile.setWeightGoal(lb + "");
	}
	
	private void storeValuesForLapDistance() {
		WorkoutProfile wProfile = WorkoutProfile.getInstance(getContext(), workoutType.getWorkoutType());
		// If the pickers were never bound, the distance falls back to 1.0 mile.
		if (lPicker != null && rPicker != null) {			
			float distance = Float.parseFloat(lPicker.getValue() + "." + rPicker.getValue()); 
			//Convert km to miles before storing
			if (!profile.isUnitOfMeasureStandard()) {
				distance = UnitsUtil.kilometersToMiles(distance);
			}
			wProfile.setAutoLapDistance(distance + "");
		}else {
			wProfile.setAutoLapDistance("1.0");
		}
	}
	
	private void storeValuesForLapDuration() {
		WorkoutProfile wProfile = WorkoutProfile.getInstance(getContext(), workoutType.getWorkoutType());
		if (lPicker != null && rPicker != null) {			
			// Minutes and seconds back to total seconds: 10 and 30 give 630; the fallback "600"
			// below is ten minutes.
			int time = (lPicker.getValue() * 60) + rPicker.getValue();
			wProfile.setAutoLapDuration(time + "");
		}else {
			wProfile.setAutoLapDuration("600");
		}
	}
	
	private void storeValuesForVO2Max() {
		// Stored exactly as entered, with no unit conversion; 45 and 3 give "45.3".
		float vo2Max = Float.parseFloat(lPicker.getValue() + "." + rPicker.getValue());
		profile.setVO2Max(vo2Max + "");
	}
	
	/**
	 * Joins the two pickers with a dot whatever the type, so 1 min 35 s reads "1.35" and 5 ft 10
	 * in reads "5.10"; before the view is bound it returns "0.0".
	 */
	public String getValue () {
		String result = "0.0";
		
		if (lPicker != null && rPicker != null) {
			result = lPicker.getValue() + "." + rPicker.getValue();
		}		
		
		return result;
	}
	
	/**
	 * Must be called before the dialog is shown, since the type is read when the view is bound and
	 * again when the dialog closes.
	 */
	public void setPreferenceType(int prefType) {
		this.prefType = prefType;
	}
	
	public void setWorkoutType(WorkoutTypeDef workoutType) {
		this.workoutType = workoutType;
	}
}
