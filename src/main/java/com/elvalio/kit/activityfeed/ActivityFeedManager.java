/*
 * Keeps a list of activity feed items in memory behind a lazily created singleton and persists it
 * as a Gson-archived JSON file through FileUtil. Every read or change of that list goes through
 * one ReentrantLock, and readers receive copies of the items. The inner ActivityFeedManagerSync
 * builds the GET request for feed entries. Its response handler empties the archive, turns each
 * returned record into an item according to its category, saves the result and broadcasts start
 * and end notifications around the whole step. getInstance loads the saved archive from file only
 * on the first call.
 */
package com.elvalio.kit.activityfeed;

import android.content.Context;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.datamodel.DataModelBroadcaster;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.JSONSync;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFeedManager implements DataModelBroadcaster
{
    private static final String ACTIVITY_FEED_GET = "feed/list_feed_entries";
    /**
     * Set by the constructor to the application context and shared by the inner archive and sync
     * classes, which have no context of their own.
     */
    private static Context context;
    /**
     * The same key names the category in server JSON and in item values, so
     * feedItemFromWebLockerItem can copy it across unchanged.
     */
    public static final String kActivityFeedItem_WebLockerCategoryKey = "category";
    /**
     * Broadcast by updateItem along with the old workout record id, the new workout id and the
     * share id.
     */
    public static final String DataModel_ActivityFeedChanged = "activity-feed-changed";
    /**
     * Started and ended bracket every responseFromGet call, even when the response has no records.
     */
    public static final String DataModel_ActivityFeedSyncStarted = "activity-feed-sync-started";
    public static final String DataModel_ActivityFeedSyncEnded = "activity-feed-sync-ended";

    /**
     * The persisted state: FileUtil reads getType and getArchiveFileName to know which Gson type
     * to build and which file to use.
     */
    private class ActivityFeedManagerArchive implements FileUtil.GsonArchiveObject
    {

        ArrayList<ActivityFeedItem> aryFeedItems = new ArrayList<ActivityFeedItem>();

        /**
         * Stored in the archive file along with the list and returned by
         * getNewFeedItemCountSincePriorQuery.
         */
        int newFeedItemCountSincePriorQuery = 0;

        public ActivityFeedManagerArchive()
        {
        }

        @Override
        public Type getType()
        {
            return ActivityFeedManager.archiveType;
        }

        @Override
        public String getArchiveFileName()
        {
            return ActivityFeedManager.archiveFileName;
        }

    }

    private static final String archiveFileName = "itmp_ActivityFeedManager.json";
    /**
     * The anonymous TypeToken subclass keeps the full class type available at runtime so Gson can
     * rebuild the archive.
     */
    private static final java.lang.reflect.Type archiveType = new TypeToken<ActivityFeedManagerArchive>() {}.getType();

    // singleton pattern
    private static ActivityFeedManager instance = null;

    /**
     * Synchronized so only one instance is built and loaded; on later calls the context argument
     * is ignored.
     */
    public synchronized static ActivityFeedManager getInstance( Context context )
    {
        if ( instance == null )
        {
            instance = new ActivityFeedManager( context );
            instance.loadArchive();
        }
        return instance;
    }

    private static final String TAG = "ActivityFeedManager";
    private Lock activityFeedLock;
    private ActivityFeedManagerArchive archive;

    private ActivityFeedManager( Context theContext )
    {
        // The application context is kept so the singleton does not hold on to the caller's own
        // context object.
        context = theContext.getApplicationContext();
        activityFeedLock = new ReentrantLock();
        archive = new ActivityFeedManagerArchive();
    }
    
    /**
     * Deletes the file and then writes a new empty archive, so the file exists again afterwards
     * with no items.
     */
    public void clear()
    {
    	activityFeedLock.lock();
    	FileUtil.deleteFile( context, archiveFileName );
        _resetArchive();
        activityFeedLock.unlock();
    }

    /**
     * Callers hold activityFeedLock; the fresh archive is written to file at once.
     */
    private void _resetArchive ()
    {
        archive = new ActivityFeedManagerArchive();
        _saveArchive();
    }

    /**
     * The new empty archive given to FileUtil only tells it the type and file name to read; a null
     * result (no file or unreadable) leaves an empty archive. Only getInstance calls this, without
     * the lock, while no other getInstance call can proceed.
     */
    private void loadArchive()
    {
        // fall back to an empty archive if none could be loaded
    	archive = (ActivityFeedManagerArchive) FileUtil.unarchiveObjectFromFile( context, new ActivityFeedManagerArchive() );
        if ( archive == null )
        {
            archive = new ActivityFeedManagerArchive();
        }
    }

    private void _saveArchive()
    {
        FileUtil.archiveObjectToFile( context, archive );
    }

    public int getNum()
    {
        int result = 0;
        activityFeedLock.lock();
        result = archive.aryFeedItems.size();
        activityFeedLock.unlock();
        return result;
    }

    /**
     * Each item goes through the copy constructor, so callers can change the returned items
     * without touching the stored list; order is kept.
     */
    public ArrayList<ActivityFeedItem> queryAllFeedItems()
    {
        ArrayList<ActivityFeedItem> result = new ArrayList<ActivityFeedItem>();

        activityFeedLock.lock();
        for (ActivityFeedItem item : archive.aryFeedItems) {

            result.add( new ActivityFeedItem(item) );

        }
        activityFeedLock.unlock();
        return result;
    }

    /**
     * Finds the first item whose workoutID matches workoutRecordId, rewrites its workoutID and
     * share id, saves, and notifies listeners. If nothing matches, nothing is saved or broadcast.
     * An item that has no workoutID value is skipped.
     */
    public void updateItem( String workoutRecordId, String workoutId, String shareId )
    {
        activityFeedLock.lock();
        
        for (ActivityFeedItem item : archive.aryFeedItems) 
        {
            if ( item.valueForKey( "workoutID" ) != null && item.valueForKey( "workoutID" ).equals( workoutRecordId ))
            {
                item.setValue( "workoutID", workoutId );
                item.setValue( "workoutShareId", shareId );
                _saveArchive();
                
                DataModelBroadcaster.Notify.notifyDataModelChanged( context, DataModel_ActivityFeedChanged, workoutRecordId, workoutId, shareId );
                break;
            }

        }
        activityFeedLock.unlock();
    }

    /**
     * Valid positions run from 0 to the current size inclusive: with 3 items, index 3 appends,
     * while index 4 or -1 is only logged and the item is dropped. Callers hold the lock.
     */
    private void _insertNewFeedItem( final ActivityFeedItem item, int index )
    {
        if ( index < 0 || index > archive.aryFeedItems.size() )
        {
            DebugLog.e( TAG, "Can't add an activity feed item at position " + index + " since the archive feed item array has " + archive.aryFeedItems.size() + " items." );
        }
        else
        {
            archive.aryFeedItems.add( index, item );
        }
    }

    public int getNewFeedItemCountSincePriorQuery()
    {
        int result = 0;
        activityFeedLock.lock();
        result = archive.newFeedItemCountSincePriorQuery;
        activityFeedLock.unlock();
        return result;
    }

    /**
     * Appends each record in array order while holding the lock, but does not save;
     * responseFromGet saves afterwards.
     */
    private void addFeedItemsFromJsonArray( JSONArray items )
    {
        activityFeedLock.lock();

        for( int i = 0; i < items.length(); i++ )
        {
           JSONObject next = JSONUtils.getJSONObjectFromArray( items, i );
           _addFeedItemFromJson( next );
        }

        activityFeedLock.unlock();
    }

    /**
     * Callers hold the lock. A null result from feedItemFromWebLockerItem (a goal) adds nothing;
     * other items go to the end of the list.
     */
    private void _addFeedItemFromJson( JSONObject item )
    {
        DebugLog.i( TAG, "addFeedItemFromJson: " + JSONUtils.toString( item, 3 ));        

        ActivityFeedItem theItem = feedItemFromWebLockerItem( item );
        if ( theItem != null )
        {
            // story items dated after today are skipped
            if( theItem.getActivityFeedItemType() == ActivityFeedItem.ActivityFeedItemType.Story )
            {
                // The date string is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, which has no
                // time zone part.
                Date storyDate = DateUtil.dateFromString( theItem.valueForKey( "storyDate" ), "yyyy-MM-dd'T'HH:mm:ss" );
                Date now = new Date();

                if( !DateUtil.isDayAfterOtherDay(storyDate, now) )
                {
                    DebugLog.i( TAG, "Adding story item to feed manager: " + theItem.valueForKey( "storyID" ) );
                    archive.aryFeedItems.add( theItem );                    
                }
                else
                {
                    DebugLog.i( TAG, "Story date is in the future.. Not adding to feed manager!");
                }
            }
            else
            {
                archive.aryFeedItems.add( theItem );
            }
        }

    }

    /**
     * The category is stored first because getActivityFeedItemType derives the type from that
     * stored value. Each type then loads values from its own nested objects. Goals return null and
     * so never reach the archive.
     */
    private ActivityFeedItem feedItemFromWebLockerItem( JSONObject itemDictionary )
    {
        ActivityFeedItem theItem = new ActivityFeedItem();
        String strFeedItemCategory = JSONUtils.getString( itemDictionary, kActivityFeedItem_WebLockerCategoryKey );
        theItem.setValue( kActivityFeedItem_WebLockerCategoryKey, strFeedItemCategory );

        ActivityFeedItem.ActivityFeedItemType type = theItem.getActivityFeedItemType();
        switch( type )
        {
            case Workout:
            {
                // Workout values are loaded from data.share, then data.description, then
                // data.summary, in that order.
                JSONObject dataDictionary = JSONUtils.getJSONObject( itemDictionary, "data" );
                JSONObject shareDictionary = JSONUtils.getJSONObject( dataDictionary, "share" );
                theItem.loadWorkoutValues( shareDictionary );
                JSONObject descriptionDictionary = JSONUtils.getJSONObject( dataDictionary, "description" );
                theItem.loadWorkoutValues( descriptionDictionary );
                JSONObject summaryDictionary = JSONUtils.getJSONObject( dataDictionary, "summary" );
                theItem.loadWorkoutValues( summaryDictionary );
                break;
            }
            case Message:
            {
                // Message values are loaded from the top-level record first and then from its
                // feed_data object.
                theItem.loadMessageValues( itemDictionary );
                JSONObject feedDataDictionary = JSONUtils.getJSONObject( itemDictionary, "feed_data" );
                theItem.loadMessageValues( feedDataDictionary );
                break;
            }
            case Goal:
            {
                theItem = null;
                break;
            }
            case Story:
            {
                // Story values come from the top-level record and then from its data object.
                theItem.loadStoryValues( itemDictionary );
                JSONObject dataDictionary = JSONUtils.getJSONObject( itemDictionary, "data" );
                theItem.loadStoryValues( dataDictionary );
                break;
            }
        }

        return theItem;
    }

    /**
     * Builds a workout item field by field from data.description, data.summary and data.share,
     * setting only the values that are present. Returns false when the category or
     * summary.workout_id is missing; otherwise it appends the item and returns true. It neither
     * saves nor broadcasts.
     */
    private boolean addFeedItemOnMainThreadFromJSON( JSONObject itemDictionary )
    {
        boolean bResult = false;

        String strFeedItemCategory = JSONUtils.getString( itemDictionary, "category" );

        JSONObject dataDictionary = JSONUtils.getJSONObject( itemDictionary, "data" );
        JSONObject descriptionDictionary = JSONUtils.getJSONObject( dataDictionary, "description" );

        String strWorkoutComments = null;
        String strWorkoutTitle = null;
        String strWorkoutWeather = null;
        String strWorkoutIntensity = null;
        String strWorkoutMood = null;
        String strWorkoutRating = null;

        // A missing description leaves all six description values null, so none of them is set on
        // the item.
        if ( descriptionDictionary != null)
        {
            strWorkoutComments = JSONUtils.getString( descriptionDictionary, "comments" );
            strWorkoutTitle = JSONUtils.getString( descriptionDictionary, "title" );
            strWorkoutWeather = JSONUtils.getString( descriptionDictionary, "weather" );
            strWorkoutIntensity = JSONUtils.getString( descriptionDictionary, "intensity" );
            strWorkoutMood = JSONUtils.getString( descriptionDictionary, "mood" );
            strWorkoutRating = JSONUtils.getString( descriptionDictionary, "rating" );
        }

        JSONObject summaryDictionary = JSONUtils.getJSONObject( dataDictionary, "summary" );
        String strWorkoutDate = JSONUtils.getString( summaryDictionary, "workoutDate" );
        String strWorkoutType = JSONUtils.getString( summaryDictionary, "workoutType" );
        String strWorkoutId = JSONUtils.getString( summaryDictionary, "workout_id" );
        String strWorkoutCalories = JSONUtils.getString( summaryDictionary, "calories" );
        String strWorkoutDistanceMiles = JSONUtils.getString( summaryDictionary, "distanceMiles" );
        String strWorkoutDurationSeconds = JSONUtils.getString( summaryDictionary, "durationSeconds" );

        JSONObject shareDictionary = JSONUtils.getJSONObject( dataDictionary, "share" );
        String strShareId = JSONUtils.getString( shareDictionary, "shareId" );
        DebugLog.i( TAG, String.format( "Workout Id %s", strWorkoutId ));

        ActivityFeedItem theItem = null;

        if ( strFeedItemCategory != null ) {
            theItem = new ActivityFeedItem();
            theItem.setValue( "category", strFeedItemCategory );

            if ( strWorkoutId != null )
            {
                theItem.setValue( "workoutID", strWorkoutId );
            }
            else
            {
                // Returning here drops the item before the lock is taken, so the list is
                // unchanged.
                return false;
            }

            if ( strWorkoutDate != null )
            {
                theItem.setValue( "workoutDate", strWorkoutDate );
            }

            if ( strWorkoutDurationSeconds != null )
            {
                theItem.setValue( "workoutDurationSeconds", strWorkoutDurationSeconds );
            }

            if ( strWorkoutType != null )
            {
                theItem.setValue( "workoutType", strWorkoutType );
            }

            if ( strWorkoutCalories != null )
            {
                theItem.setValue( "workoutCalories", strWorkoutCalories );
            }

            if ( strWorkoutDistanceMiles != null )
            {
                theItem.setValue( "workoutDistanceMiles", strWorkoutDistanceMiles );
            }

            if ( strWorkoutComments != null )
            {
                theItem.setValue( "workoutComments", strWorkoutComments );
            }

            if ( strWorkoutTitle != null )
            {
                theItem.setValue( "workoutTitle", strWorkoutTitle );
            }

            if ( strWorkoutWeather != null )
            {
                theItem.setValue( "workoutWeather", strWorkoutWeather );
            }

            if ( strWorkoutMood != null )
            {
                theItem.setValue( "workoutMood", strWorkoutMood );
            }

            if ( strWorkoutIntensity != null )
            {
                theItem.setValue( "workoutIntensity", strWorkoutIntensity );
            }

            if ( strWorkoutRating != null )
            {
                theItem.setValue( "workotRating", strWorkoutRating );
            }

            if ( strShareId != null )
            {
                theItem.setValue( "workoutShareId", strShareId );
            }

            // Only the append is locked, because building the item touches no shared state.
            activityFeedLock.lock();
            archive.aryFeedItems.add( theItem );
            activityFeedLock.unlock();
            DebugLog.i( TAG, "added feeditem" );
            bResult = true;
        }

        return bResult;
    }

    
    public static ActivityFeedManagerSync getSyncingInstance( Context context )
    {
    	// An inner-class instance needs its outer object, so each call creates a new sync object
    	// bound to the singleton with the default category and limit.
    	return getInstance(context).new ActivityFeedManagerSync();
    }
    
    /**
     * Read-only JSONSync: only the GET side does anything, and its response replaces the whole
     * archive.
     */
    class ActivityFeedManagerSync implements JSONSync
	{
    	private String category;    		
    	private int limit;
    	
		protected ActivityFeedManagerSync()
		{
			this("all", 25);
		}
		
    	protected ActivityFeedManagerSync(String category, int limit)
    	{
    		this.category = category;
    		this.limit = limit;
    	}
    	
		@Override
		public String getSyncDesc()
		{
			return "Fetching Activity Feed";
		}
		
		@Override
		public Object jsonForGetRequest()
		{
			
			// With the defaults the request is {"deviceId": id, "params": {"page": "1", "limit":
			// "25", "category": "all"}}; the limit is sent as a string and only the first page is
			// asked for.
			JSONObject dict = new JSONObject();
			String deviceId = ElvalioAccount.getInstance( context ).getDeviceId();
			JSONUtils.put( dict, "deviceId", deviceId );

			JSONObject paramsDict = new JSONObject();
			JSONUtils.put( paramsDict, "page", "1" );
			JSONUtils.put( paramsDict, "limit", Integer.toString( limit ));
			JSONUtils.put( paramsDict, "category", category );
			JSONUtils.put( dict, "params", paramsDict );
			
			return dict;
		}

		@Override
		public void responseFromGet( JSONObject dictionaryResponse)
		{				

			DebugLog.i( TAG, "responseFromGet: " + dictionaryResponse);
			DataModelBroadcaster.Notify.notifyDataModelChanged( context, DataModel_ActivityFeedSyncStarted );

            // start from an empty archive before loading the server's records
            DebugLog.i( TAG, "Sync: clearing manager");
            activityFeedLock.lock();
            _resetArchive();
            activityFeedLock.unlock();

			// When the response has no records array, the emptied archive is still saved and the
			// end broadcast still goes out, so listeners see an empty feed.
			JSONArray records = JSONUtils.getJSONArray( dictionaryResponse, "records" );
			if ( records != null )
			{
				addFeedItemsFromJsonArray( records );

			}

            DebugLog.i( TAG, "responseFromSend: notifying datamodel listeners" );
            activityFeedLock.lock();
            _saveArchive();
            activityFeedLock.unlock();
            
            DataModelBroadcaster.Notify.notifyDataModelChanged( context, DataModel_ActivityFeedSyncEnded );
		}
		
		@Override
		public String urlStringForGet()
		{
			// The feed path is turned into a full URL by DeviceConfig.
			return DeviceConfig.getInstance(context).getWeblockerAPI( ACTIVITY_FEED_GET );
		}

		/**
		 * The send side has no request and no URL, and its response handler does nothing.
		 */
		@Override
		public Object jsonForSendRequest()
		{
			return null;
		}

		@Override
		public void responseFromSend( JSONObject dictionaryResponse)
		{
		}

		@Override
		public String urlStringForSend()
		{
			return null;
		}

	}
    
    static ActivityFeedItem createTestGoalFeedItem()
    {

        // A goal-category sample item with fixed values, built without the archive or the lock.
        ActivityFeedItem theItem = new ActivityFeedItem();
        theItem.setValue( "goal", kActivityFeedItem_WebLockerCategoryKey );
        theItem.setValue( "1234", "goalID" );
        String strDate = DateUtil.formatDate( new Date(), "yyyy-MM-dd'T'HH:mm:ss" );
        theItem.setValue( strDate, "goalCreationDate" );
        theItem.setValue( "Goal Name", "goalName" );
        theItem.setValue( "Goal Description", "goalDescription" );
        theItem.setValue( "WT", "goalHealthType" );
        theItem.setValue( "100", "goalTargetValue" );
        theItem.setValue( "weight", "goalHealthMeasure" );
        theItem.setValue( "-0.5", "goalPeriodTargetValue" );
        theItem.setValue( "lbs", "goalUnits" );
        theItem.setValue( "open", "goalDateRange" );
        theItem.setValue( "DAILY", "goalPeriod" );

        return theItem;
    }

    /**
     * A story-category sample item with no other values set.
     */
    static ActivityFeedItem createTestStoryFeedItem()
    {
        ActivityFeedItem theItem = new ActivityFeedItem();
        theItem.setValue( "story", kActivityFeedItem_WebLockerCategoryKey );

        return theItem;
    }

    static ActivityFeedItem createTestMessageFeedItem()
    {

        // A message-category sample item stamped with the current time.
        ActivityFeedItem theItem = new ActivityFeedItem();
        theItem.setValue( "message", kActivityFeedItem_WebLockerCategoryKey );
        theItem.setValue( "1234", "messageID" );

        String strDate = DateUtil.formatDate( new Date(), "yyyy-MM-dd'T'HH:mm:ss" );
        theItem.setValue( strDate, "messageDate" );
        theItem.setValue( "A Message", "messageText" );
        theItem.setValue( "Title", "messageTitle" );
        theItem.setValue( "TRUE", "messageLike" );

        return theItem;
    }
    
}
