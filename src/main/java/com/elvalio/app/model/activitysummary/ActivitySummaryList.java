/*
 * Fetches activity summaries for four ranges (this month, this year, all time and a custom range)
 * and keeps the latest of each in a single process-wide cache saved to a JSON file. getInstance
 * builds the singleton and loads that file once. getSummary answers from the cache or starts a
 * background request that stores the result, rewrites the file and reports through a listener. The
 * four fetch methods share the cache object and one lock, which serialises request and file write.
 * clear deletes the file and replaces the cache with an empty one that is written back.
 */
package com.elvalio.app.model.activitysummary;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.elvalio.app.api.Weblocker;
import com.elvalio.app.api.WeblockerRequest;
import com.elvalio.app.api.WeblockerResponse;
import com.elvalio.app.cache.CacheHandler;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;
import retrofit2.Response;

public class ActivitySummaryList {
    private static final String TAG = "ActivitySummaryList";
    /**
     * File name used both for the archive, through getName, and for the deletion in clear, so the
     * two stay in step.
     */
    private static final String cacheName = "fd_activitySummaryList.json";

    /**
     * Created lazily in getInstance and never reset, so every caller shares one cache.
     */
    private static ActivitySummaryList instance = null;

    private Context context;
    private ActivitySummaryListCache cache;
    /**
     * Held by each fetch while it requests, assigns its slot and writes the file, and by clear;
     * the network call sits inside it, so fetches run one after another.
     */
    private Lock lock;


    /**
     * synchronized so two first calls cannot both build an instance; loadArchive runs here before
     * the instance is handed out, so cache is set for every later getSummary.
     */
    public static synchronized ActivitySummaryList getInstance(Context context){
        if (instance == null) {
            instance = new ActivitySummaryList(context);
            instance.loadArchive();
        }

        return instance;
    }

    private ActivitySummaryList(Context context){
        // Keeps the application context, so the singleton does not hold on to whatever Activity or
        // Service was passed in.
        this.context = context.getApplicationContext();
        this.lock = new ReentrantLock();
    }

    public enum ActivitySummaryType {
        THIS_MONTH, 
        THIS_YEAR,
        ALL_TIME,
        CUSTOM,
    }

    public interface ActivitySummaryListener {
        void onComplete(ActivitySummary summary);
        void onError();
    }

    /**
     * Returns the cached summary without calling the listener when one exists and forceRefresh is
     * false; otherwise returns null at once and delivers the result later through the listener, on
     * a background thread. The custom dates are used only on a fetch, so a cached CUSTOM entry is
     * returned whatever dates are passed. For example, getSummary(THIS_YEAR, null, null, l, false)
     * on an empty cache returns null and later calls l.onComplete with the fresh summary.
     */
    public ActivitySummary getSummary(ActivitySummaryType activitySummaryType, @Nullable Date customStartDate, @Nullable Date customEndDate, ActivitySummaryList.ActivitySummaryListener listener, boolean forceRefresh){
        ActivitySummary returnedSummary = null;
        if(cache.summaryForType(activitySummaryType) != null && !forceRefresh){
            returnedSummary = cache.summaryForType(activitySummaryType);
        }
        else{
            switch(activitySummaryType){
                case THIS_MONTH:
                    getActivitySummaryThisMonth(listener);
                    break;
                case THIS_YEAR:
                    getActivitySummaryThisYear(listener);
                    break;
                case ALL_TIME:
                    getActivitySummaryAllTime(listener);
                    break;
                case CUSTOM:
                    getActivitySummaryCustom(customStartDate, customEndDate, listener);
                    break;
                // No current constant reaches this; an unknown type would return null and never
                // call the listener.
                default:
                    DebugLog.e(TAG, "error on getsummary: " + activitySummaryType);
                    break;
            }
        }

        return returnedSummary;
    }


    private void getActivitySummaryThisMonth(final ActivitySummaryListener listener){
        // AsyncTask.execute queues this on AsyncTask's shared background executor, so the listener
        // is also called off the main thread.
        AsyncTask.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    GregorianCalendar calMonth = (GregorianCalendar)GregorianCalendar.getInstance();
                    // Moves to the first day of the current month at 00:00:00 local time; e.g.
                    // called at 14:32 on the 17th, the range runs from the 1st at 00:00:00 until
                    // now.
                    calMonth.set(Calendar.DAY_OF_MONTH, 1);
                    calMonth.set(Calendar.HOUR_OF_DAY, 0);
                    calMonth.set(Calendar.MINUTE, 0);
                    calMonth.set(Calendar.SECOND, 0);
                    Date monthStartDate = calMonth.getTime();

                    lock.lock();
                    try {
                        // Request, slot assignment and file write happen under the lock, so a
                        // concurrent fetch or clear cannot write the file between them.
                        cache.thisMonth = weblockerGetActivitySummary(monthStartDate, new Date());
                        _saveArchive();
                    } finally {
                        lock.unlock();
                    }

                    // Reads the slot after unlocking; on IOException the old cached value stays
                    // and onError is called instead.
                    if(listener != null) {
                        listener.onComplete(cache.thisMonth);
                    }

                } catch (IOException e) {
                    DebugLog.e(TAG, "IOException: " + e);
                    if(listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    private void getActivitySummaryThisYear(final ActivitySummaryListener listener){
        AsyncTask.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    GregorianCalendar calYear = (GregorianCalendar) GregorianCalendar.getInstance();
                    calYear.set(Calendar.DAY_OF_MONTH, 1);
                    // Month 0 is January, so together with day 1 this gives the first of January
                    // of the current year at 00:00:00.
                    calYear.set(Calendar.MONTH, 0);
                    calYear.set(Calendar.HOUR_OF_DAY, 0);
                    calYear.set(Calendar.MINUTE, 0);
                    calYear.set(Calendar.SECOND, 0);
                    Date yearStartDate = calYear.getTime();


                    lock.lock();
                    try {
                        cache.thisYear = weblockerGetActivitySummary(yearStartDate, new Date());
                        _saveArchive();
                    } finally {
                        lock.unlock();
                    }

                    if(listener != null) {
                        listener.onComplete(cache.thisYear);
                    }

                } catch (IOException e) {
                    DebugLog.e(TAG, "IOException: " + e);
                    if(listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    private void getActivitySummaryAllTime(final ActivitySummaryListener listener){
        AsyncTask.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    // Time 0, the Java epoch, serves as the earliest start so the range covers
                    // everything up to now.
                    Date allTimeStartDate = new Date(0L);

                    lock.lock();
                    try {
                        cache.allTime = weblockerGetActivitySummary(allTimeStartDate, new Date());
                        _saveArchive();
                    } finally {
                        lock.unlock();
                    }

                    if(listener != null) {
                        listener.onComplete(cache.allTime);
                    }

                } catch (IOException e) {
                    DebugLog.e(TAG, "IOException: " + e);
                    if(listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    /**
     * The bounds come from the caller, and the result overwrites the single custom slot whatever
     * range it held before.
     */
    private void getActivitySummaryCustom(final Date start, final Date end, final ActivitySummaryListener listener){
        AsyncTask.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    lock.lock();
                    try {
                        cache.custom = weblockerGetActivitySummary(start, end);
                        _saveArchive();
                    } finally {
                        lock.unlock();
                    }

                    if(listener != null) {
                        listener.onComplete(cache.custom);
                    }

                } catch (IOException e) {
                    DebugLog.e(TAG, "IOException: " + e);
                    if(listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    // Deletes the cache file and resets the cached summaries
    public void clear() {
        // Holding the lock keeps any fetch from writing the file between the delete and the reset.
        lock.lock();
        FileUtil.deleteFile(context, cacheName);
        // _resetArchive writes the empty cache, so the file is recreated with all four slots null
        // right after deletion.
        _resetArchive();
        lock.unlock();
    }


    ////////////////////////////////////////////////////////////////////////////
    private class ActivitySummaryListCache implements CacheHandler.GsonCache {
        /**
         * Each slot is null until its first successful fetch, and a null slot makes getSummary
         * fetch.
         */
        ActivitySummary thisMonth;
        ActivitySummary thisYear;
        ActivitySummary allTime;
        ActivitySummary custom;

        ActivitySummaryListCache(){
            this.thisMonth = null;
            this.thisYear = null;
            this.allTime = null;
            this.custom = null;
        }

        public ActivitySummary summaryForType(ActivitySummaryType activitySummaryType){
            ActivitySummary summary;

            switch (activitySummaryType){
                case THIS_MONTH:
                    summary = this.thisMonth;
                    break;
                case THIS_YEAR:
                    summary = this.thisYear;
                    break;
                case ALL_TIME:
                    summary = this.allTime;
                    break;
                case CUSTOM:
                    summary = this.custom;
                    break;
                default:
                    summary = null;
                    DebugLog.e(TAG, "error on summaryfortype: " + activitySummaryType);
                    break;
            }
            return summary;
        }

        @Override
        public java.lang.reflect.Type getType() {
            // The anonymous TypeToken subclass captures this class as a Type for the GsonCache
            // contract.
            Type type = new TypeToken<ActivitySummaryListCache>(){}.getType();
            return type;
        }

        @Override
        public String getName() {
            return cacheName;
        }
    }



    ////////////////////////////////////////////////////////////////////////////
    private void loadArchive() {
        // If unarchive yields null the cache starts empty, so cache is never null afterwards,
        // which getSummary relies on.
        cache = (ActivitySummaryListCache) CacheHandler.unarchive(context, new ActivitySummaryListCache());
        if (cache == null) {
            cache = new ActivitySummaryListCache();
        }
    }

    private void _saveArchive() {
        // Writes the whole cache, all four slots, not just the one that changed; the fetches call
        // it while holding the lock.
        CacheHandler.archive(context, cache);
    }

    private void _resetArchive() {
        cache = new ActivitySummaryListCache();
        _saveArchive();
    }



    ////////////////////////////
    // request
    ////////////////////////////

    private static ActivitySummary weblockerGetActivitySummary(Date start, Date end) throws IOException {
        // ActivitySummaryRequest carries the two dates under the date_from and date_to keys.
        WeblockerRequest request = new ActivitySummaryRequest(start, end);
        // execute() below is Retrofit's synchronous call; a network failure surfaces as
        // IOException, which each fetch runnable catches.
        Call<WeblockerResponse<ActivitySummary>> call = Weblocker.api().getActivitySummary(request);
        Response<WeblockerResponse<ActivitySummary>> response = call.execute();

        // Throws an IOException when the call fails with an HTTP error, because body() is null then.
        // execute() blocks, so this must run off the main thread.
        WeblockerResponse<ActivitySummary> body = response.body();
        if (body == null) {
            throw new IOException("HTTP " + response.code());
        }
        return body.extract();
    }

    private static class ActivitySummaryRequest extends WeblockerRequest {
        private static final String DATE_FROM = "date_from";
        private static final String DATE_TO = "date_to";

        ActivitySummaryRequest(Date start, Date end) {
            // Dates go into the inherited params map as Date objects; their encoding is left to
            // WeblockerRequest.
            params.put(DATE_FROM, start);
            params.put(DATE_TO, end);
        }
    }
}
