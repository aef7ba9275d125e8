package com.elvalio.kit.stories;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Keeps a map of story id to favorite flag, persisted as one JSON archive, while each story is
 * stored in its own file. All access to the map and the story files goes through storyLock, and
 * methods whose names start with an underscore expect the caller to hold it already.
 */
public class StoryManager {

    private static final String TAG = "StoryManager";

    private static Context context;
    private StoryManagerArchive archive;
    private static StoryManager instance;
    private static Lock storyLock;

    private static final String archiveFileName = "itmp_storyIdsToFavorites.json";
    private static final java.lang.reflect.Type archiveType = new TypeToken<StoryManagerArchive>(){}.getType();

    // Singleton accessor
    public static synchronized StoryManager getInstance(Context theContext) {
        if (instance == null) {
            instance = new StoryManager(theContext);
            instance.loadArchive();
        }
        return instance;
    }

    // Constrain to singleton
    private StoryManager(Context theContext) {
        // The application context is kept so that the static singleton does not hold an Activity
        // alive.
        context = theContext.getApplicationContext();
        archive = new StoryManagerArchive();
        storyLock = new ReentrantLock();
    }

    // Inner class to manage archive file
    private class StoryManagerArchive implements FileUtil.GsonArchiveObject {

        private HashMap<String, Boolean> storyIdsToFavorites = new HashMap<>();

        public StoryManagerArchive() {}

        @Override
        public java.lang.reflect.Type getType() {
            return archiveType;
        }

        @Override
        public String getArchiveFileName() {
            return archiveFileName;
        }

    }

    private void loadArchive() {
        // If the archive file is missing or cannot be read, this returns null, and the empty
        // archive is kept instead.
        archive = (StoryManagerArchive)FileUtil.unarchiveObjectFromFile(context, new StoryManagerArchive());
        if (archive == null) {
            archive = new StoryManagerArchive();
        }
    }

    // Story ids made of '|'-separated paths are changed to their last path component (the story key)
    public boolean updateStoryIdsFromPathsToKeys() {
        boolean result = true;

        storyLock.lock();
        // List of idToChange
        HashMap<String, String> changeIds = new HashMap<>();

        // Find any story Ids that are paths
        HashMap<String, Boolean> ids = archive.storyIdsToFavorites;
        DebugLog.i("UPDATE", "There are " + ids.size() + " stories");

        // Changes are collected first and applied afterwards, because putting and removing keys
        // while iterating keySet would throw a ConcurrentModificationException.
        for (String id : ids.keySet()) {
            String theId = id;
            String [] paths = theId.split("\\|");
            if (paths.length > 1) {
                String storyKey = paths[paths.length-1];
                changeIds.put(id, storyKey);
                DebugLog.i("UPDATE", "  -- Changing id " + id + " to story key " + storyKey);
            }
        }

        // Now iterate through and make any changes, cycling through stories
        DebugLog.i("UPDATE", "Making changes");
        for (Map.Entry<String, String> id : changeIds.entrySet()) {
            String oldId = id.getKey();
            String newId = id.getValue();
            // If the story file is missing, the old id stays in the archive unchanged.
            StoryForm _story = _loadStoryById(oldId);
            if (_story != null) {
                DebugLog.i("UPDATE", "  -- Found story with old id " + oldId);
                _story.setStoryId(newId);
                // The story is written under its new id before the old file is deleted, so a
                // failure between the two steps leaves a duplicate rather than a lost story.
                _saveStory(_story);

                // Retrieve favorite status before changing key name
                Boolean isFavorite = archive.storyIdsToFavorites.get(oldId);

                // Now change key in archive
                archive.storyIdsToFavorites.put(newId, isFavorite);
                archive.storyIdsToFavorites.remove(oldId);

                // Unboxing isFavorite throws NullPointerException if the archive holds a null flag
                // for this id.
                if (isFavorite == true)
                {
                    DebugLog.i("UPDATE", "    --this story is still a favorite! " + _story.getTitle());
                }

                // Finally clean up old story files
                String oldFileName = getFileNameForStoryId(oldId);
                // The file name is built from the old id with every '|' stripped, so "a|b|week3"
                // maps to "itmp_storyabweek3.json".
                FileUtil.deleteFile(context, oldFileName);
            }
        }

        // Update changes to archive
        _saveArchive();

        DebugLog.i("UPDATE", "There are " + archive.storyIdsToFavorites.size() + " stories");
        storyLock.unlock();

        return result;
    }

    // Get list of all available stories
    public List<StoryForm> getStories() {
        ArrayList<StoryForm> result = new ArrayList<StoryForm>();
        storyLock.lock();
        for (String id : archive.storyIdsToFavorites.keySet()) {
           StoryForm story = _loadStoryById(id);
           if (story != null) {
               result.add(story);
           }
        }
        storyLock.unlock();
        return result;
    }

    // Get whether a story is a favorite
    public Boolean isStoryFavorite(String id) {
        // The default false is overwritten: an id that is not in the archive gives null, not
        // false.
        Boolean result;
        result = new Boolean(false);
        storyLock.lock();
        result = archive.storyIdsToFavorites.get(id);
        storyLock.unlock();
        return result;
    }

    // Iterate through Archive to return all of the favorite files that have a "true" value
    public List<StoryForm> getFavoriteStories() {
        List<StoryForm> favorites = new ArrayList<StoryForm>();
        storyLock.lock();

        for (Map.Entry<String, Boolean> entry : archive.storyIdsToFavorites.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            // Unboxing a null flag here throws NullPointerException while the lock is still held,
            // and the lock is then never released.
            if (value) {
                StoryForm story = _loadStoryById(key);
                if (story != null){
                    favorites.add(story);
                }
            }
        }

        storyLock.unlock();

        DebugLog.i(TAG, "Returning " + favorites.size() + " favorite stories");
        return favorites;
    }

    /**
     * Reads the four bundled week files, returns them in result, registers each one in the
     * archive, and saves the archive.
     */
    private void loadTestStories(List<StoryForm> result) {
        storyLock.lock();

        JSONObject obj;

        obj = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromResource(context, "week1.json"), "story");
        StoryForm s = new StoryForm(obj); result.add(s); archive.storyIdsToFavorites.put(s.getStoryId(), s.getIsFavorite());

        obj = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromResource(context, "week2.json"), "story");
        s = new StoryForm(obj); result.add(s); archive.storyIdsToFavorites.put(s.getStoryId(), s.getIsFavorite());

        obj = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromResource(context, "week3.json"), "story");
        s = new StoryForm(obj); result.add(s); archive.storyIdsToFavorites.put(s.getStoryId(), s.getIsFavorite());

        obj = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromResource(context, "week4.json"), "story");
        s = new StoryForm(obj); result.add(s); archive.storyIdsToFavorites.put(s.getStoryId(), s.getIsFavorite());

        _saveArchive();

        storyLock.unlock();
    }


    // Add a new story from a JSON dictionary, and then save the story.
    public void addStoryFromDictionary(JSONObject obj) {

        StoryForm newStory = new StoryForm(obj);

        // If this Story has no id, bail!
        if (newStory.getStoryId() == null) {
            DebugLog.e(TAG, "Tried to add a story from a JSON dictionary, but there was no story Id.");
            return;
        }

        storyLock.lock();

        // See if previous Story exists
        String theId = newStory.getStoryId();
        // The flag already stored for this id is carried forward, so that re-downloading a
        // favorite story keeps it a favorite.
        Boolean previousStoryFlag = null;
        if (theId != null) {
            previousStoryFlag = archive.storyIdsToFavorites.get(theId);
        }

        // If the previous story was a favorite, mark the new one as favorite too.
        if (previousStoryFlag != null && previousStoryFlag == true) {
            newStory.setIsFavorite(previousStoryFlag);
        }

        // Save story to file
        _saveStory(newStory);

        //  Update archive with new story and save
        archive.storyIdsToFavorites.put(newStory.getStoryId(), newStory.getIsFavorite());
        _saveArchive();

        storyLock.unlock();
    }

    public Boolean setFavorite(String id, Boolean isFavorite) {
        Boolean result = false;
        // The story is loaded with the public accessor before the lock is taken, because taking it
        // inside would lock twice. ReentrantLock allows that, but the unlock counts would then
        // have to match.
        StoryForm story = loadStoryById(id);
        if (story != null) {
            DebugLog.i(TAG, "Setting story " + story.getTitle() + " as favorite " + isFavorite);
            storyLock.lock();
            // The archive is updated before the story file is written, so a load that happens in
            // between already sees the new flag from the archive.
            archive.storyIdsToFavorites.put(story.getStoryId(), isFavorite);
            _saveArchive();

            story.setIsFavorite(isFavorite);
            result = _saveStory(story);
            storyLock.unlock();
        }
        return result;
    }

    // Public accessor, takes the story lock
    public StoryForm loadStoryById(String theId) {
        StoryForm result;
        if (theId == null) {
            result = null;
        }
        else {
            storyLock.lock();
            result = _loadStoryById(theId);
            storyLock.unlock();
        }

        return result;
    }

    // Private accessor, caller must hold the story lock
    private StoryForm _loadStoryById(String theId) {

        // The file name is derived from the id
        String filePath = getFileNameForStoryId(theId);
        StoryForm result = null;

        String json = FileUtil.readFromFile(context, filePath);

        JSONObject obj = JSONUtils.getJSONObjectFromString(json);
        if (obj == null) {
            result = null;
        }
        else {
            // Even if the story file says not a favorite, the archive might say it is a favorite...
            result = new StoryForm(obj);

            // Check story manager regardless
            Boolean isFavorite = archive.storyIdsToFavorites.get(result.getStoryId());

            if (isFavorite != null && isFavorite == true) {
                result.setIsFavorite(true);
            }
        }

        return result;
    }

    // Fetch file name for story id
    private String getFileNameForStoryId(String theId) {
        String path = theId.replace("|", "");
        return "itmp_story" + path + ".json";
    }

    private Boolean _saveStory(StoryForm story) {

        Boolean result = true;

        if (story != null)
        {
            // Save the story state
            String data = story.toJSON();
            String fileName = getFileNameForStoryId(story.getStoryId());

            // Write the file
            if (fileName != null || (data != null)) {
                FileUtil.writeToFile(context, fileName, data);
            }
        }
        else {
            result = false;
        }

        return result;
    }

    private void _saveArchive() {
        FileUtil.archiveObjectToFile(context, archive);
    }

    /**
     * Deletes the files and archive entries of every story that is not a favorite, and keeps the
     * favorites.
     */
    public void clear() {
        storyLock.lock();

        Set<String> keysToRemove = new HashSet<>();

        // Iterate through Archive, remove keys that aren't marked favorites
        for (Map.Entry<String, Boolean> entry : archive.storyIdsToFavorites.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            // A null flag here throws NullPointerException while the lock is held.
            if (!value) {
                keysToRemove.add(key);
            }
        }

        // Now iterate and remove actual files
        for (String key : keysToRemove) {
            String fileName = getFileNameForStoryId(key);
            FileUtil.deleteFile(context, fileName);

            // Finally, remove from archive
            archive.storyIdsToFavorites.remove(key);
        }

        _saveArchive();

        storyLock.unlock();
    }
}
