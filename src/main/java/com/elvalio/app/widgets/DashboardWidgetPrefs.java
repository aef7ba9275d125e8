/*
 * Fills one of four dashboard tiles with workout readings and picks its look from the user's
 * daylight setting. update() first applies a background drawable and a base text colour to the
 * tile. It then chooses a layout from the indoor flags and the workout type code, and the layout
 * chooses an icon, an accent colour and the values for that tile's position. The tile and its
 * position are fixed at construction, but the WorkoutPresenter must be supplied through
 * setDataModel before the first update(). Layouts other than cardio also check the heart-sensor
 * setting on each call, so the same tile can show heart-rate or time readings depending on that
 * setting.
 */
package com.elvalio.app.widgets;

import android.graphics.Color;

import com.elvalio.app.R;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.workout.WorkoutPresenter;

/**
 * Binds one DashboardWidget to one position, so four instances with positions 1 to 4 make up a
 * full dashboard, each showing a different metric group.
 */
public class DashboardWidgetPrefs {
    private static final String TAG = "DashboardWidgetPrefs";

    /**
     * Tile slots used by every setUp method's switch; a position outside 1 to 4 matches no case,
     * so update() only sets the background and text colours for that tile.
     */
    public final static int POSITION_FIRST  = 1;
    public final static int POSITION_SECOND = 2;
    public final static int POSITION_THIRD  = 3;
    public final static int POSITION_FOURTH = 4;

    /**
     * Source of every value shown; it stays null until setDataModel is called, and update()
     * dereferences it without a check.
     */
    private WorkoutPresenter workout;
    private DashboardWidget widget;
    private int position;

    /**
     * Position is stored as given and never changed, so a tile keeps its slot for life while its
     * data model can be swapped.
     */
    public DashboardWidgetPrefs(DashboardWidget widget, int position) {
        this.widget = widget;
        this.position = position;
    }

    /**
     * Must run before update(); calling it again with another presenter makes the next update()
     * read from the new one.
     */
    public void setDataModel(WorkoutPresenter workout) {
        this.workout = workout;
    }

    /**
     * Redraws the whole tile in a fixed order: theme first, then layout, so the layout's accent
     * colour calls come after the base colour. It reads the workout fresh on each call, so it can
     * be called again whenever the readings change.
     */
    public void update() {
    	int bgColor;
        // Despite its name, bgColor holds a drawable resource id for a bordered background, not a
        // colour value.
        if(Profile.getInstance(widget.getContext()).isDaylightEnabled()) {
        	bgColor = R.drawable.dashboard_widget_border_daylight;
        } else {
        	bgColor = R.drawable.dashboard_widget_border;
        }

        int txColor;
        // The daylight flag is read a second time here rather than reused, so both reads come from
        // the Profile singleton for the tile's context.
        if(Profile.getInstance(widget.getContext()).isDaylightEnabled()) {
        	txColor = Color.BLACK;
        } else {
        	txColor = Color.WHITE;
        }

        // setTextColors runs before any layout method, so the per-position primary colour calls
        // made later are the last colour calls on those views.
        widget.setBackgroundResource(bgColor);
        setTextColors(txColor);

        boolean isIndoors = workout.isLocationIndoors();
        boolean isIndoorsOnly = false;
        // A workout that does not support outdoor use is treated like an indoor one, so its type
        // code is never consulted.
        if (!workout.supportsOutdoor()) isIndoorsOnly = true;

        // Indoor sessions always get the cardio layout whatever the type code; for example a type
        // 2 workout marked indoors shows heart rate, zone, time and calories, not bike speed.
        if (isIndoors || isIndoorsOnly) {
            setUpCardioDashboard();
        } else {
	        // Workout type codes: 2 = bike, 128 = run, 256 = walk, 512 = hike
	        switch (workout.getWorkoutType()) {
	        // Codes 1 and 4 share the cardio layout even when outdoors.
	        case 1:
	        case 4:
	            setUpCardioDashboard();
	            break;
	        case 2:
	            setUpBikeDashboard();
	            break;
	        case 128:
	        case 256:
	        case 512:
	            setUpRunHikeWalkDashboard();
	            break;
	        // Any outdoor code not listed above, such as 8, falls through to the generic layout,
	        // which sets an icon for any type.
	        default:
	            setUpOtherDashboard();
	        }
        }
    }

    /**
     * Applies one colour to all eight text views, both primary and secondary, so every slot starts
     * with the theme colour even if the chosen layout never fills it.
     */
    public void setTextColors(int txColor) {
    	widget.primaryText.setTextColor(txColor);
    	widget.primaryUnits.setTextColor(txColor);

    	widget.secondaryLeftText.setTextColor(txColor);
    	widget.secondaryLeftUnits.setTextColor(txColor);
    	widget.secondaryCenterText.setTextColor(txColor);
    	widget.secondaryCenterUnits.setTextColor(txColor);
    	widget.secondaryRightText.setTextColor(txColor);
    	widget.secondaryRightUnits.setTextColor(txColor);
    }

    /**
     * Layout with no sensor checks: every position reads values straight from the presenter, and
     * positions 2 and 3 fill only the primary slot.
     */
    public void setUpCardioDashboard() {
        switch(position) {
        case POSITION_FIRST :
            widget.setImageView(R.drawable.widget_heart_icon_red);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
            widget.setPrimaryText(workout.getCurrBPM());
            widget.setPrimaryUnits(workout.getCurrBPMTitle());
            // The cast drops the fraction before string concatenation, for example a max of 171.8
            // shows as "171"; a negative value is also truncated toward zero.
            widget.setSecondaryLeftText("" + (int)workout.getMaxBPM());
            widget.setSecondaryLeftUnits(workout.getMaxBPMTitle());
            widget.setSecondaryRightText("" + (int)workout.getAvgBPM());
            widget.setSecondaryRightUnits(workout.getAvgBPMTitle());
            return;
        case POSITION_SECOND :
            widget.setImageView(R.drawable.widget_zone_icon_blue);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorBlue());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorBlue());
            // This position writes only the primary pair; no secondary slot is set by this method.
            widget.setPrimaryText(workout.getBPMPercent());
            widget.setPrimaryUnits(workout.getBPMPercentTitle());

            return;
        case POSITION_THIRD :
            widget.setImageView(R.drawable.widget_clock_icon_orange);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
            // Elapsed time is shown without any units call.
            widget.setPrimaryText(workout.getElapsedTime());
            return;
        case POSITION_FOURTH :
            widget.setImageView(R.drawable.widget_calorie_icon_green);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
            // Calories use the zone-preference variants for the total, the average per minute and
            // the rolling per minute alike.
            widget.setPrimaryText(workout.getCaloriesForZonePreference());
            widget.setPrimaryUnits(workout.getCaloriesTitle());
            widget.setSecondaryLeftText(workout.getAverageCaloriesPerMinuteForZonePreference());
            widget.setSecondaryLeftUnits(workout.getAverageCaloriesPerMinuteForZonePreferenceTitle());
            widget.setSecondaryRightText(workout.getRollingCaloriesPerMinuteForZonePreference());
            widget.setSecondaryRightUnits(workout.getRollingCaloriesPerMinuteForZonePreferenceTitle());
            return;
        }
    }

    /**
     * Layout for codes 128, 256 and 512. Positions 1, 3 and 4 each query the heart-sensor setting
     * separately, so a change in that setting between calls shows up at the next update().
     */
    public void setUpRunHikeWalkDashboard() {
        switch(position) {
        case POSITION_FIRST :
            // With a heart sensor, the first tile shows heart rate; without one, it falls back to
            // elapsed time, which then also appears on the third tile's heart-sensor branch only
            // when a sensor exists.
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                    widget.setImageView(R.drawable.widget_heart_icon_red);
		    widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
        	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
                    widget.setPrimaryText(workout.getCurrBPM());
                    widget.setPrimaryUnits(workout.getCurrBPMTitle());
                    widget.setSecondaryCenterText(workout.getBPMPercent());
                    widget.setSecondaryCenterUnits(workout.getBPMPercentTitle());
    	    }
	    else {
                    widget.setImageView(R.drawable.widget_clock_icon_red);
		    widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
        	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
                    widget.setPrimaryText(workout.getElapsedTime());
                    // The secondary slot here is the center one, unlike the cardio layout, which
                    // uses left and right.
                    widget.setSecondaryCenterText(workout.getFootPodElapsedTimeForLastMileSplit());
                    widget.setSecondaryCenterUnits(workout.getFootPodElapsedTimeForLastMileSplitTitle());
	    }

            return;
        case POSITION_SECOND :
            widget.setImageView(R.drawable.widget_location_icon_blue);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorBlue());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorBlue());
            widget.setPrimaryText(workout.getTotalDistance());
            widget.setPrimaryUnits(workout.getTotalDistanceTitle());
            // The value comes from the current lap distance, while the unit label comes from the
            // foot-pod last-mile-split title.
            widget.setSecondaryCenterText(workout.getCurrentLapDistanceString());
            widget.setSecondaryCenterUnits(workout.getFootPodDistanceForLastMileSplitTitle());
            return;
        case POSITION_THIRD :
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                widget.setImageView(R.drawable.widget_clock_icon_orange);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
                widget.setPrimaryText(workout.getElapsedTime());
                widget.setSecondaryCenterText(workout.getFootPodElapsedTimeForLastMileSplit());
                widget.setSecondaryCenterUnits(workout.getFootPodElapsedTimeForLastMileSplitTitle());
	    }
	    else {
		// When reached from update() the type is always 128, 512 or 256, so one icon is set; a
		// direct call with another type would leave the image unchanged by this branch.
		if(workout.getWorkoutType() == 128) {
	            widget.setImageView(R.drawable.widget_run_icon_orange);
		} else if(workout.getWorkoutType() == 512) {
	            widget.setImageView(R.drawable.widget_hiker_icon_orange);
		} else if(workout.getWorkoutType() == 256) {
	            widget.setImageView(R.drawable.widget_walker_icon_orange);
		}

		widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
                widget.setPrimaryText(workout.getSpeed());
                widget.setPrimaryUnits(workout.getSpeedTitle());
		// Lap pace is paired with the foot-pod average-speed split title as its units.
		widget.setSecondaryCenterText(workout.getCurrentLapPaceString());
		widget.setSecondaryCenterUnits(workout.getFootPodAvgSpeedForLastMileSplitTitle());
	    }
            return;
        // Both branches pick the same green icon by type; they differ in the data shown.
        case POSITION_FOURTH :
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
		if(workout.getWorkoutType() == 128) {
                    widget.setImageView(R.drawable.widget_run_icon_green);
		} else if(workout.getWorkoutType() == 512) {
	            widget.setImageView(R.drawable.widget_hiker_icon_green);
		} else if(workout.getWorkoutType() == 256) {
	            widget.setImageView(R.drawable.widget_walker_icon_green);
		}

		widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
                // With a heart sensor the tile packs current speed, average speed on the left and
                // zone-preference calories on the right.
                widget.setPrimaryText(workout.getSpeed());
                widget.setPrimaryUnits(workout.getSpeedTitle());
                widget.setSecondaryLeftText(workout.getAvgSpeed());
		widget.setSecondaryLeftUnits(workout.getAvgSpeedTitle());
		widget.setSecondaryRightText(workout.getCaloriesForZonePreference());
		widget.setSecondaryRightUnits(workout.getCaloriesTitle());
	    }
	    else {
		if(workout.getWorkoutType() == 128) {
	            widget.setImageView(R.drawable.widget_run_icon_green);
		} else if(workout.getWorkoutType() == 512) {
	            widget.setImageView(R.drawable.widget_hiker_icon_green);
		} else if(workout.getWorkoutType() == 256) {
	            widget.setImageView(R.drawable.widget_walker_icon_green);
		}

		widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
                // Without a heart sensor, average speed moves to the primary slot and the center
                // shows the time of day, so calories are not shown here.
                widget.setPrimaryText(workout.getAvgSpeed());
                widget.setPrimaryUnits(workout.getAvgSpeedTitle());
                widget.setSecondaryCenterText(workout.getTimeOfDay());
                widget.setSecondaryCenterUnits(workout.getTimeOfDayTitle());
	    }
            return;
        }
    }

    /**
     * Layout for code 2, using biker-specific split getters instead of foot-pod ones, and fixed
     * bike icons instead of a type check.
     */
    public void setUpBikeDashboard() {
        switch(position) {
        case POSITION_FIRST :
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                widget.setImageView(R.drawable.widget_heart_icon_red);
	    	widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
                widget.setPrimaryText(workout.getCurrBPM());
                widget.setPrimaryUnits(workout.getCurrBPMTitle());
                widget.setSecondaryLeftText(workout.getBPMPercent());
                widget.setSecondaryLeftUnits(workout.getBPMPercentTitle());
                // Same truncating cast as in the cardio layout, for example 133.6 becomes "133".
                widget.setSecondaryRightText("" + (int)workout.getAvgBPM());
                widget.setSecondaryRightUnits(workout.getAvgBPMTitle());
	    }
	    else {
                widget.setImageView(R.drawable.widget_clock_icon_red);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
                widget.setPrimaryText(workout.getElapsedTime());
                // Without a heart sensor, elapsed time moves to the first tile paired with the
                // biker last-mile-split time.
                widget.setSecondaryCenterText(workout.getBikerElapsedTimeForLastMileSplit());
                widget.setSecondaryCenterUnits(workout.getBikerElapsedTimeForLastMileSplitTitle());
	    }
            return;
        case POSITION_SECOND :
            widget.setImageView(R.drawable.widget_location_icon_blue);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorBlue());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorBlue());
            widget.setPrimaryText(workout.getTotalDistance());
            widget.setPrimaryUnits(workout.getTotalDistanceTitle());
            // Distance for the last split comes from the biker getter here, whereas the run and
            // generic layouts show the current lap distance.
            widget.setSecondaryCenterText(workout.getBikerDistanceForLastMileSplit());
            widget.setSecondaryCenterUnits(workout.getBikerDistanceForLastMileSplitTitle());
            return;
        case POSITION_THIRD :
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                widget.setImageView(R.drawable.widget_clock_icon_orange);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
                widget.setPrimaryText(workout.getElapsedTime());
                widget.setSecondaryCenterText(workout.getBikerElapsedTimeForLastMileSplit());
                widget.setSecondaryCenterUnits(workout.getBikerElapsedTimeForLastMileSplitTitle());
	    }
	    else {
                // Speed takes the third tile only when no heart sensor is enabled; with one, speed
                // moves to the fourth tile.
                widget.setImageView(R.drawable.widget_bike_icon_orange);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
                widget.setPrimaryText(workout.getSpeed());
                widget.setPrimaryUnits(workout.getSpeedTitle());
                widget.setSecondaryCenterText(workout.getBikerAvgSpeedForLastMileSplit());
                widget.setSecondaryCenterUnits(workout.getBikerAvgSpeedForLastMileSplitTitle());
	    }
            return;
        case POSITION_FOURTH :
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                widget.setImageView(R.drawable.widget_bike_icon_green);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
                widget.setPrimaryText(workout.getSpeed());
                widget.setPrimaryUnits(workout.getSpeedTitle());
                widget.setSecondaryLeftText(workout.getAvgSpeed());
                widget.setSecondaryLeftUnits(workout.getAvgSpeedTitle());
                // This branch uses getCalories, not the zone-preference calories that the other
                // layouts' fourth tile uses.
                widget.setSecondaryRightText(workout.getCalories());
                widget.setSecondaryRightUnits(workout.getCaloriesTitle());
	    }
	    else {
                // The icon is the same in both branches; only the values differ.
                widget.setImageView(R.drawable.widget_bike_icon_green);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
                widget.setPrimaryText(workout.getAvgSpeed());
                widget.setPrimaryUnits(workout.getAvgSpeedTitle());
                widget.setSecondaryCenterText(workout.getTimeOfDay());
                widget.setSecondaryCenterUnits(workout.getTimeOfDayTitle());
	    }
            return;
        }
    }

    /**
     * Fallback layout for outdoor types not handled above. It mirrors the run, hike and walk
     * layout, but each icon chain ends with a run icon, so every type code gets an image.
     */
    public void setUpOtherDashboard() {
        switch(position) {
        case POSITION_FIRST :
            // Heart-sensor choice matches the run layout: heart rate with zone percent, or elapsed
            // time with the foot-pod split time.
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                widget.setImageView(R.drawable.widget_heart_icon_red);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
                widget.setPrimaryText(workout.getCurrBPM());
                widget.setPrimaryUnits(workout.getCurrBPMTitle());
                widget.setSecondaryCenterText(workout.getBPMPercent());
                widget.setSecondaryCenterUnits(workout.getBPMPercentTitle());
	    }
	    else {
                widget.setImageView(R.drawable.widget_clock_icon_red);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorRed());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorRed());
                widget.setPrimaryText(workout.getElapsedTime());
                widget.setSecondaryCenterText(workout.getFootPodElapsedTimeForLastMileSplit());
                widget.setSecondaryCenterUnits(workout.getFootPodElapsedTimeForLastMileSplitTitle());
	    }

            return;
        case POSITION_SECOND :
            widget.setImageView(R.drawable.widget_location_icon_blue);
            widget.setPrimaryTextColor(ColorUtil.getWidgetColorBlue());
	    widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorBlue());
            widget.setPrimaryText(workout.getTotalDistance());
            widget.setPrimaryUnits(workout.getTotalDistanceTitle());
            // As in the run layout, the lap-distance value is labelled with the foot-pod split
            // distance title.
            widget.setSecondaryCenterText(workout.getCurrentLapDistanceString());
            widget.setSecondaryCenterUnits(workout.getFootPodDistanceForLastMileSplitTitle());
            return;
        case POSITION_THIRD :
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
                widget.setImageView(R.drawable.widget_clock_icon_orange);
		widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
                widget.setPrimaryText(workout.getElapsedTime());
                widget.setSecondaryCenterText(workout.getFootPodElapsedTimeForLastMileSplit());
                widget.setSecondaryCenterUnits(workout.getFootPodElapsedTimeForLastMileSplitTitle());
	    }
	    else {
		// The final else covers any code other than 128, 512 or 256, so for example a type 8
		// workout shows the orange run icon.
		if(workout.getWorkoutType() == 128) {
	            widget.setImageView(R.drawable.widget_run_icon_orange);
		} else if(workout.getWorkoutType() == 512) {
	            widget.setImageView(R.drawable.widget_hiker_icon_orange);
		} else if(workout.getWorkoutType() == 256) {
	            widget.setImageView(R.drawable.widget_walker_icon_orange);
		} else {
	            widget.setImageView(R.drawable.widget_run_icon_orange);
		}

		widget.setPrimaryTextColor(ColorUtil.getWidgetColorOrange());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorOrange());
                widget.setPrimaryText(workout.getSpeed());
                widget.setPrimaryUnits(workout.getSpeedTitle());
		widget.setSecondaryCenterText(workout.getCurrentLapPaceString());
		widget.setSecondaryCenterUnits(workout.getFootPodAvgSpeedForLastMileSplitTitle());
	    }
            return;
        case POSITION_FOURTH :
            // Speed, average speed and zone-preference calories share this tile when a heart
            // sensor is enabled.
            if (SensorList.getInstance(widget.getContext()).isHeartSensorEnabled()) {
		if(workout.getWorkoutType() == 128) {
                    widget.setImageView(R.drawable.widget_run_icon_green);
		} else if(workout.getWorkoutType() == 512) {
	            widget.setImageView(R.drawable.widget_hiker_icon_green);
		} else if(workout.getWorkoutType() == 256) {
	            widget.setImageView(R.drawable.widget_walker_icon_green);
		} else {
	            widget.setImageView(R.drawable.widget_run_icon_green);
		}

		widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
                widget.setPrimaryText(workout.getSpeed());
                widget.setPrimaryUnits(workout.getSpeedTitle());
                widget.setSecondaryLeftText(workout.getAvgSpeed());
		widget.setSecondaryLeftUnits(workout.getAvgSpeedTitle());
		widget.setSecondaryRightText(workout.getCaloriesForZonePreference());
		widget.setSecondaryRightUnits(workout.getCaloriesTitle());
	    }
	    else {
		// Same icon chain as the heart-sensor branch, including the run icon default for unlisted
		// codes.
		if(workout.getWorkoutType() == 128) {
	            widget.setImageView(R.drawable.widget_run_icon_green);
		} else if(workout.getWorkoutType() == 512) {
	            widget.setImageView(R.drawable.widget_hiker_icon_green);
		} else if(workout.getWorkoutType() == 256) {
	            widget.setImageView(R.drawable.widget_walker_icon_green);
		} else {
	            widget.setImageView(R.drawable.widget_run_icon_green);
		}

		widget.setPrimaryTextColor(ColorUtil.getWidgetColorGreen());
        	widget.setPrimaryUnitsColor(ColorUtil.getWidgetColorGreen());
                // Without a heart sensor this tile shows average speed and the time of day,
                // matching the run and bike layouts.
                widget.setPrimaryText(workout.getAvgSpeed());
                widget.setPrimaryUnits(workout.getAvgSpeedTitle());
                widget.setSecondaryCenterText(workout.getTimeOfDay());
                widget.setSecondaryCenterUnits(workout.getTimeOfDayTitle());
	    }
            return;
        }
    }
}
