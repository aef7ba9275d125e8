/*
 * Holds one workout type's settings: display strings, icon names, a color, tracking and
 * indoor/outdoor flags, and usage data such as the last selection date and a workout count. The
 * constructor sets only the type and mode codes. The other fields are package-private and keep
 * Java defaults (null, 0, false) unless code in the same package assigns them. The predicate
 * methods derive categories either from pairs of flags or from fixed sets of type codes.
 */
package com.elvalio.kit.workout;

import java.util.Date;

public class WorkoutTypeDef {

    /**
     * Returned by getTitle; it is separate from displayTitle, which getCallToActionPhrase falls
     * back to.
     */
    String title;	
    String analyticsPageName;
    String callToActionPhrase;
    String displayTitle;
    String titleID;
    int color;
    String grayIconName;
    String iconNameForLightBackground;
    String iconNameForDarkBackground;
    String carouselIconName;
    String webLockerWorkoutType;
    boolean usesLocomotionFeet;
    boolean usesLocomotionWheels;
    boolean shouldTrackSpeed;
    boolean shouldTrackDistance;
    boolean shouldTrackRoute;
    boolean supportsOutdoor;
    boolean supportsIndoor;
    boolean supportsLaps;
    int workoutCount;
    Date dateLastSelected;
    Date dateLastWorkout;
    boolean isCustom;
    int workoutType;
    int workoutMode;
    boolean isFavorite;
	
	/**
	 * Both codes are stored as given, with no range check; the type code alone drives the code-set
	 * predicates below.
	 */
	public WorkoutTypeDef( int workoutType, int workoutMode )
	{
		this.workoutType = workoutType;
		this.workoutMode = workoutMode;
	}
	
	public int getWorkoutType( )
	{
		return this.workoutType;
	}
	
	public int getWorkoutMode( )
	{
		return this.workoutMode;
	}

    public String getAnalyticsPageName( ) { return analyticsPageName; }
    public String getWebLockerWorkoutType( ) {
        return webLockerWorkoutType;
    }	
	public String getTitle( ) { return title; }
    /**
     * Returns the same field as getAnalyticsPageName, so both names always agree.
     */
    public String getWorkoutTypeStringForAnalytics( ) { return analyticsPageName; }
    public String getDisplayTitle( ) { return displayTitle; }
    /**
     * Only the dark-background icon name has a getter here; the gray and light-background names
     * are never returned by this class.
     */
    public String getIconName( ) { return iconNameForDarkBackground; }
    public String getCarouselImageName( ) { return carouselIconName; }
    public int getColor( ) { return color; }
    public Date getLastSelectedDate( ) { return dateLastSelected; }
	
	public void setLastSelectedDate( Date inDate ) {
		dateLastSelected = inDate;
	}

    public int getWorkoutCount( ) { return workoutCount; }
	
	public void setWorkoutCount( int inWorkoutCount ) { 
		workoutCount = inWorkoutCount; 
	}
	
	public boolean isFavorite( ) { return isFavorite; }
    public void setFavorite( boolean value ) { isFavorite = value; }
	
	public boolean isCustom( ) { return isCustom; }
	public void setCustom( boolean value ) 
	{ 
		isCustom = value; 
	}
	public boolean supportsLaps( ) { return supportsLaps; }

    /**
     * Falls back to the display title, so the result is null only when both fields are unset.
     */
    public String getCallToActionPhrase() {
        if (callToActionPhrase == null)
            return getDisplayTitle();

        return callToActionPhrase;
    }

    /**
     * True only for indoor set and outdoor clear; a type with both flags or with neither returns
     * false here and from the outdoors-only check too.
     */
    public boolean isWorkoutTypeDefinitionIndoorsOnly( ) {
        boolean ret = false;
        if ( supportsIndoor && !supportsOutdoor ) ret = true;
        return ret;
    }

    public boolean isWorkoutTypeDefinitionOutdoorsOnly( ) {
        boolean ret = false;
        if ( supportsOutdoor && !supportsIndoor ) ret = true;
        return ret;
    }

    public boolean isWorkoutTypeDefinitionSpeedAndDistanceTrackable( ) {
        boolean ret = false;
        // Both flags are required, so a type that tracks distance but not speed returns false.
        if ( shouldTrackDistance && shouldTrackSpeed ) ret = true;
        return ret;
    }

    public boolean isWorkoutTypeDefinitionRunWalkHike( )
    {
        boolean ret = false;
        // Matches the type code against five fixed codes and ignores workoutMode.
        if ( workoutType == 0x0080 || workoutType == 0x0100 || workoutType == 0x0200 || workoutType == 61 || workoutType == 60  ) {
            ret = true;
        }
        return ret;
    }

    public boolean isWorkoutTypeDefinitionBikeSpin( )
    {
        boolean ret = false;
        if ( workoutType == 2 || workoutType == 4  ) {
            ret = true;
        }
        return ret;
    }

    // predefined workout types
    public boolean isWorkoutTypeDefinitionAnOriginalWorkoutType( ) {
        // Code 2 is also in the bike/spin set, and three codes are also in the run/walk/hike set,
        // so one type can satisfy several of these predicates at once.
        boolean ret = false;
        if ( workoutType == 2 || workoutType == 0x0080 || workoutType == 0x0100 || workoutType == 0x0200 || workoutType == 1   ) {
            ret = true;
        }
        return ret;
    }


	
}
