/*
 * Holds one activity feed entry as a flat map from the public key constants to text values.
 * Entries come from a Workout through its constructor, from server JSON through the
 * category-specific load methods, or from another item through the copy constructor. The category
 * entry drives getActivityFeedItemType, and getId and getDate use that type to choose which stored
 * id or date key to read. The JSON loaders never write the category, so callers must set it with
 * setValue before asking for the type, id or date. Every write goes through setValue or the
 * null-filtering copy, so the map never holds a null key or value.
 */
package com.elvalio.kit.activityfeed;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ActivityFeedItem
{
	
	public static final int ACTIVITYFEEDITEM_METRICVALUE_UNDEFINED = -1;
	
	
	private static final String TAG = "ActivityFeedItem";
	
	
	public static final String kActivityFeedItem_KeyValuesKey = "keyValues";	
	
	/*
	 * Used to determine what type of Activity Feed object is encapsulated by this object
	 */
	public static final String kActivityFeedItem_Category = "category";
	public static final String kActivityFeedItem_CategoryValue_Goal = "goal";
	public static final String kActivityFeedItem_CategoryValue_Message = "message";
	public static final String kActivityFeedItem_CategoryValue_Story = "story";
	/**
	 * getActivityFeedItemType maps both this value and plain story to the Story type, so getId and
	 * getDate treat referenced stories exactly like stories.
	 */
	public static final String kActivityFeedItem_CategoryValue_ReferencedStory = "referenced_story";
	public static final String kActivityFeedItem_CategoryValue_Workout = "workout";
	
	/*
	 * Workout keys/values
	 */

	public static final String kActivityFeedItem_WorkoutID = "workoutID";			// Server ID
	/**
	 * The server ID and the client ID sit under separate keys, and getId reads only the server ID
	 * key for workout items.
	 */
	public static final String kActivityFeedItem_WorkoutTempID = "workoutTempID";	// Client ID
	
	
	/**
	 * The Workout constructor writes this value in the pattern yyyy-MM-dd'T'HH:mm:ss, which is the
	 * same pattern getDate uses to parse it back.
	 */
	public static final String kActivityFeedItem_WorkoutDate = "workoutDate";
	public static final String kActivityFeedItem_WorkoutType = "workoutType";
	
	public static final String kActivityFeedItem_WorkoutDistanceMiles = "workoutDistanceMiles";
	public static final String kActivityFeedItem_WorkoutDurationSeconds = "workoutDurationSeconds";
	public static final String kActivityFeedItem_WorkoutCalories = "workoutCalories";
	public static final String kActivityFeedItem_WorkoutComments = "workoutComments";
	public static final String kActivityFeedItem_WorkoutTitle = "workoutTitle";
	public static final String kActivityFeedItem_WorkoutWeather = "workoutWeather";
	public static final String kActivityFeedItem_WorkoutMood = "workoutMood";
	public static final String kActivityFeedItem_WorkoutIntensity = "workoutIntensity";
	public static final String kActivityFeedItem_WorkoutRating = "workotRating";
	public static final String kActivityFeedItem_WorkoutShareID = "workoutShareId";

	
	
	
	/* 
	 * Goal keys/values
	 */
	public static final String kActivityFeedItem_GoalID = "goalID";
	public static final String kActivityFeedItem_GoalCreationDate = "goalCreationDate";
	public static final String kActivityFeedItem_GoalName = "goalName";
	public static final String kActivityFeedItem_GoalDescription = "goalDescription";
	public static final String kActivityFeedItem_GoalHealthType = "goalHealthType";
	public static final String kActivityFeedItem_GoalTargetValue = "goalTargetValue";
	public static final String kActivityFeedItem_GoalHealthMeasure = "goalHealthMeasure";
	public static final String kActivityFeedItem_GoalPeriodTargetValue = "goalPeriodTargetValue";
	public static final String kActivityFeedItem_GoalUnits = "goalUnits";
	public static final String kActivityFeedItem_GoalDateRange = "goalDateRange";
	public static final String kActivityFeedItem_GoalPeriod = "goalPeriod";
	
	
	
	/*
	 * Message keys /values
	 */
	public static final String kActivityFeedItem_MessageID = "messageID";
	public static final String kActivityFeedItem_MessageDate = "messageDate";
	public static final String kActivityFeedItem_MessageText = "messageText";
	public static final String kActivityFeedItem_MessageLike = "messageLike";
	public static final String kActivityFeedItem_MessageTitle = "messageTitle";
	
	
	
	/*
	 * Story keys /values
	 */
	public static final String kActivityFeedItem_StoryID = "storyID";
	public static final String kActivityFeedItem_StoryDate = "storyDate";
	public static final String kActivityFeedItem_StoryCategory = "storyCategory";
	public static final String kActivityFeedItem_StoryHeadline = "storyHeadline";
	public static final String kActivityFeedItem_StoryTeaser = "storyTeaser";
	
	
	
	/**
	 * Written only by setValue and the copy constructor, and neither ever stores a null key or
	 * value; a repeated key overwrites the earlier value.
	 */
	private Map<String, String> dictSummaryKeyValues;		// Contains the various values for a given activity item
																// Category = workout || goal || message || story
	
	public static enum ActivityFeedItemType
	{
		/**
		 * Returned when no category is stored or when its value matches none of the category
		 * constants.
		 */
		Unknown,
		Workout,
		Message,
		Goal,
		Story
	}
	
	
	
	public ActivityFeedItem()
	{
		dictSummaryKeyValues = new HashMap<String, String>();
	}
	
	
	/**
	 * Builds a new map instead of sharing the source's map, so later setValue calls on either item
	 * do not show up in the other.
	 */
	public ActivityFeedItem(ActivityFeedItem summaryItem)
	{
		dictSummaryKeyValues = new HashMap<String, String>();
		
		for (Map.Entry<String, String> entry : summaryItem.dictSummaryKeyValues.entrySet())
		{
			// Concatenating with an empty string turns a null key or value into the text "null",
			// and the equals checks below catch that case. An entry whose real text is "null" is
			// dropped as well.
			String key = "" + entry.getKey();
			String val = "" + entry.getValue();
			
			boolean bOK = true;
			
			if (key == null || key.equals("null"))
			{
				DebugLog.e(TAG, "Entry Key is null: " + entry);
				bOK = false; 
			}

			
			if (val == null || val.equals("null"))
			{
				DebugLog.e(TAG, "Entry Value is null: " + entry);
				bOK = false; 
			}
		 
			
			// A rejected entry is only logged and skipped, and the copy goes on with the remaining
			// entries.
			if (bOK)
			{
				dictSummaryKeyValues.put(key, val);
			}
			
		}
	}
	
	
	
	
	/**
	 * Starts from an empty map and fills in the workout category plus the six core workout fields.
	 * Extended fields such as comments or title stay absent until loadWorkoutValues supplies them.
	 */
	public ActivityFeedItem(Workout workout)
	{
		this();
		setValue(kActivityFeedItem_Category, kActivityFeedItem_CategoryValue_Workout);  // This is the key that is checked later
		
		WorkoutTypeDef wType = workout.getWorkoutTypeDef();
		
		String strWorkoutType = wType.getWebLockerWorkoutType();
		// The pattern has no milliseconds, so getDate on this item gives back the start time cut
		// to whole seconds.
		String strWorkoutDate = DateUtil.formatDate(workout.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss");
		String strWorkoutID = workout.getWorkoutId();
		
		float fDurationInSeconds = workout.getElapsedTimeValue();
		float fDistanceMiles = workout.getTotalDistanceValue();
		// Calories are stored as the workout reports them; if that text is null, setValue skips
		// the key.
		String strCalories = workout.getCalories();
		
		// %f always writes six decimals, e.g. 1800.0 becomes "1800.000000", and Locale.US keeps
		// the decimal separator a point.
		String strDurationSeconds = String.format(Locale.US, "%f", fDurationInSeconds);
		String strDistanceMiles = String.format(Locale.US, "%f", fDistanceMiles);
		
		setValue(kActivityFeedItem_WorkoutDate, strWorkoutDate);
		setValue(kActivityFeedItem_WorkoutID, strWorkoutID);
		setValue(kActivityFeedItem_WorkoutCalories, strCalories);     		
		setValue(kActivityFeedItem_WorkoutDistanceMiles, strDistanceMiles);
		setValue(kActivityFeedItem_WorkoutDurationSeconds, strDurationSeconds);
		setValue(kActivityFeedItem_WorkoutType, strWorkoutType);
	}
	
	
	
	/**
	 * Compares the stored category with the category constants by exact, case-sensitive text. For
	 * example, "referenced_story" gives Story, while "Workout" with a capital letter gives
	 * Unknown.
	 */
	public ActivityFeedItemType getActivityFeedItemType()
	{
		ActivityFeedItemType retType = ActivityFeedItemType.Unknown;
		String strCategory = valueForKey(kActivityFeedItem_Category);
			
		if (strCategory == null)
		{
			retType = ActivityFeedItemType.Unknown;
		}
		else if (strCategory.equals(kActivityFeedItem_CategoryValue_Workout))
		{
			retType = ActivityFeedItemType.Workout;
		}
		else if (strCategory.equals(kActivityFeedItem_CategoryValue_Message))
		{
			retType = ActivityFeedItemType.Message;
		}
		else if (strCategory.equals(kActivityFeedItem_CategoryValue_Goal))
		{
			retType = ActivityFeedItemType.Goal;
		}
		else if ((strCategory.equals(kActivityFeedItem_CategoryValue_Story)) 
				 || (strCategory.equals(kActivityFeedItem_CategoryValue_ReferencedStory)))
		{
			retType = ActivityFeedItemType.Story;
		}
		
		return retType;
	}
	
	/**
	 * Copies server JSON fields into the workout keys under different names, for example
	 * "workout_id" to workoutID and "client_id" to workoutTempID. Whenever JSONUtils.getString
	 * yields null, setValue keeps whatever value was already stored, so loading onto an item built
	 * from a Workout keeps the constructor's values for any missing fields. This method does not
	 * set the category.
	 */
	public void loadWorkoutValues(JSONObject jsonDictionary)
	{
		String value = null;
		
		value = JSONUtils.getString(jsonDictionary, "workout_id");
		setValue(kActivityFeedItem_WorkoutID, value);

		value =JSONUtils.getString(jsonDictionary, "client_id");
		setValue(kActivityFeedItem_WorkoutTempID, value);
		
		
		/*
		 * default Workout fields
		 */
		value = JSONUtils.getString(jsonDictionary, "workoutDate");
		setValue(kActivityFeedItem_WorkoutDate, value);
		
		value = JSONUtils.getString(jsonDictionary, "durationSeconds");
		setValue(kActivityFeedItem_WorkoutDurationSeconds, value);
		
		value = JSONUtils.getString(jsonDictionary, "workoutType");
		setValue(kActivityFeedItem_WorkoutType, value);
		
		value = JSONUtils.getString(jsonDictionary, "calories");
		setValue(kActivityFeedItem_WorkoutCalories, value);
		
		value = JSONUtils.getString(jsonDictionary, "distanceMiles");
		setValue(kActivityFeedItem_WorkoutDistanceMiles, value);

		/*
		 * Extended fields 
		 */
		value = JSONUtils.getString(jsonDictionary, "comments");
		setValue(kActivityFeedItem_WorkoutComments, value);
		
		value = JSONUtils.getString(jsonDictionary, "title");
		setValue(kActivityFeedItem_WorkoutTitle, value);
		
		value = JSONUtils.getString(jsonDictionary, "weather");
		setValue(kActivityFeedItem_WorkoutWeather, value);
		
		value = JSONUtils.getString(jsonDictionary, "mood");
		setValue(kActivityFeedItem_WorkoutMood, value);
		
		value = JSONUtils.getString(jsonDictionary, "intensity");
		setValue(kActivityFeedItem_WorkoutIntensity, value);
		
		value = JSONUtils.getString(jsonDictionary, "rating");
		setValue(kActivityFeedItem_WorkoutRating, value);
		
		value = JSONUtils.getString(jsonDictionary, "shareId");
		setValue(kActivityFeedItem_WorkoutShareID, value);
	}
	
	
	
	
	/**
	 * The "feedID" field becomes the message ID, and getId returns it for Message items. The
	 * "title" JSON name is also read by loadWorkoutValues but lands under a different key here.
	 */
	public void loadMessageValues(JSONObject jsonDictionary)
	{
		String value = null;
		
		value = JSONUtils.getString(jsonDictionary, "feedID");
		setValue(kActivityFeedItem_MessageID, value);

		
		value = JSONUtils.getString(jsonDictionary, "creationDate");
		setValue(kActivityFeedItem_MessageDate, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "message");
		setValue(kActivityFeedItem_MessageText, value); 
		
		
		value = JSONUtils.getString(jsonDictionary, "like");
		setValue(kActivityFeedItem_MessageLike, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "title");
		setValue(kActivityFeedItem_MessageTitle, value);
	}
	
	
	
	
	/**
	 * Goals take their ID from the same "feedID" field as messages, but store it under the goal ID
	 * key. getDate reads the goal creation date for Goal items, so "goal_creation_date" must use
	 * the parse pattern for getDate to produce a date.
	 */
	public void loadGoalValues(JSONObject jsonDictionary)
	{
		String value = null;
		
		value = JSONUtils.getString(jsonDictionary, "feedID");
		setValue(kActivityFeedItem_GoalID, value);

		
		value = JSONUtils.getString(jsonDictionary, "goal_creation_date");
		setValue(kActivityFeedItem_GoalCreationDate, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "goal_name");
		setValue(kActivityFeedItem_GoalName, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "goal_description");
		setValue(kActivityFeedItem_GoalDescription, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "healthType");
		setValue(kActivityFeedItem_GoalHealthType, value);
		
		value = JSONUtils.getString(jsonDictionary, "targetValue");
		setValue(kActivityFeedItem_GoalTargetValue, value);
		

		value = JSONUtils.getString(jsonDictionary, "healthMeasure");
		setValue(kActivityFeedItem_GoalHealthMeasure, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "periodTargetValue");
		setValue(kActivityFeedItem_GoalPeriodTargetValue, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "units");
		setValue(kActivityFeedItem_GoalUnits, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "dateRange");
		setValue(kActivityFeedItem_GoalDateRange, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "period");
		setValue(kActivityFeedItem_GoalPeriod, value);
		
		
	}
	
	
	
	
	/**
	 * The story ID comes from the "story_path" field, so getId returns that path text for Story
	 * items. The "category" JSON field is stored as the story category, not as the item category
	 * that getActivityFeedItemType reads.
	 */
	public void loadStoryValues(JSONObject jsonDictionary)
	{
		String value = null;
		
		value = JSONUtils.getString(jsonDictionary, "story_path");
		setValue(kActivityFeedItem_StoryID, value);

		
		value = JSONUtils.getString(jsonDictionary, "event_date");
		setValue(kActivityFeedItem_StoryDate, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "category");
		setValue(kActivityFeedItem_StoryCategory, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "headline");
		setValue(kActivityFeedItem_StoryHeadline, value);
		
		
		value = JSONUtils.getString(jsonDictionary, "teaser");
		setValue(kActivityFeedItem_StoryTeaser, value);
		
	}
	
	
	
	
	/**
	 * Silently ignores a null key or value rather than storing or removing anything. A repeated
	 * key replaces the earlier value, and there is no way here to delete an entry.
	 */
	public void setValue(String key, String value)
	{
		if (key != null && value != null)
			dictSummaryKeyValues.put(key, value);
	}
	
	
	/**
	 * Returns null when the key was never set, since the map never holds a null value.
	 */
	public String valueForKey(String key)
	{
		return dictSummaryKeyValues.get(key);
	}

	
	
	/**
	 * Unknown items get the literal "unknown" instead of null. The other types can still return
	 * null when their ID key was never filled in, for example a Workout item built from a workout
	 * whose ID is null.
	 */
	public String getId()
	{
		String feedId = null;
		switch ( getActivityFeedItemType() )
		{
		case Goal:
			feedId = valueForKey( kActivityFeedItem_GoalID );
			break;
			
		case Message:
			feedId = valueForKey( kActivityFeedItem_MessageID );
			break;
			
		case Story:
			feedId = valueForKey( kActivityFeedItem_StoryID );
			break;
		
		case Workout:
			feedId = valueForKey( kActivityFeedItem_WorkoutID );
			break;
			
		case Unknown:
			feedId = "unknown";
			break;
		}
		
		return feedId;
	}
	
	
	/**
	 * Returns null for Unknown items and for any item whose date key is missing. Otherwise the
	 * chosen text goes to DateUtil with the fixed pattern below.
	 */
	public Date getDate()
	{
		Date feedDate = null;
		String feedDateStr = null;
		
		switch ( getActivityFeedItemType() )
		{
		case Goal:
			feedDateStr = valueForKey( kActivityFeedItem_GoalCreationDate );
			break;
			
		case Message:
			feedDateStr = valueForKey( kActivityFeedItem_MessageDate );
			break;
			
		case Story:
			feedDateStr = valueForKey( kActivityFeedItem_StoryDate );
			break;
		
		case Workout:
			feedDateStr = valueForKey( kActivityFeedItem_WorkoutDate );
			break;
			
		case Unknown:
			feedDateStr = null;
			break;
		}

		if ( feedDateStr != null )
		{
			// All four categories are parsed with this one pattern, so every loader's date text
			// needs that layout for a date to come back. The Workout constructor writes exactly
			// this layout.
			feedDate = DateUtil.dateFromString( feedDateStr, "yyyy-MM-dd'T'HH:mm:ss" );
		}
		return feedDate;
	}
	
}
