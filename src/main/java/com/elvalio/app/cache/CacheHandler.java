/*
 * Saves objects to a named file as JSON and reads them back with Gson. Both directions build the
 * same Gson setup, with the same date pattern and complex map keys, so text written by archive
 * parses in unarchive. Callers implement GsonCache to give the file name and the runtime Type.
 */
package com.elvalio.app.cache;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class CacheHandler {

    private static final String TAG = "CacheHandler";

    /**
     * getType should give the full generic Type, because Gson uses it both to write the object and
     * to rebuild it.
     */
    public interface GsonCache {
        public String getName();
        public Type getType();
    }

    public static void archive(Context context, GsonCache object) {

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .enableComplexMapKeySerialization()
                .create();

        String objectString = gson.toJson(object, object.getType());
        FileUtil.writeToFile(context, object.getName(), objectString);

    }

    public static Object unarchive(Context context, GsonCache object) {

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .enableComplexMapKeySerialization()
                .create();

        String objectString = FileUtil.readFromFile(context, object.getName());
        Object archiveObject = null;

        // If the stored text is not valid JSON for the Type, the error is logged and null is
        // returned, leaving the caller to rebuild the cache.
        try {
            archiveObject = gson.fromJson(objectString, object.getType());
        } catch (JsonSyntaxException e) {
            DebugLog.e(TAG, "JsonSyntaxException: " + e);
            DebugLog.e(TAG, "Cache invalid: returning null, caller will recreate");
        }

        return archiveObject;
    }

}
