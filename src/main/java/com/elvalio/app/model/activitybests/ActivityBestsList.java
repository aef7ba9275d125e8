/*
 * Keeps one process-wide cache of ActivityBests for four date ranges and refreshes each range from
 * the Weblocker API on a background thread. getInstance builds the singleton and restores the
 * cache from disk, so cache is set before any other method runs. getBests answers from the cache
 * when it can; otherwise it returns null at once and hands the fetched result to the listener
 * later. Each fetch writes its slot and saves the whole cache under the same lock that clear
 * takes, and evaluateAchievementsForWorkout reads whichever slot the caller names.
 */
package com.elvalio.app.model.activitybests;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityBestsList {

	/**
	 * CUSTOM is the only type that uses the caller's start and end dates; the other types compute
	 * their start when fetched and always end at the moment of the fetch.
	 */
	public enum ActivityBestsType {
		THIS_MONTH,
		THIS_YEAR,
		ALL_TIME,
		CUSTOM
	}

	/**
	 * Callbacks run on the background thread that did the fetch, not on the caller's thread;
	 * onError fires only for an IOException.
	 */
	public interface ActivityBestsListener {
		void onComplete(ActivityBests bests);
		void onError();
	}

	private static final String TAG = "ActivityBestsList";
	/**
	 * The same name is reported to CacheHandler and deleted by clear, so both refer to one stored
	 * cache.
	 */
	private static final String cacheName = "fd_activityBestsList.json";

	private static ActivityBestsList instance = null;
	
	private Context context;
	
	private Lock lock;

	private ActivityBestsCache cache;

	/**
	 * synchronized so that concurrent first calls can't each build an instance; only the first
	 * caller's context is ever used.
	 */
	public static synchronized ActivityBestsList getInstance(Context context) {
		if(instance == null) {
			instance = new ActivityBestsList(context);
			instance.loadArchive();
		}
		return instance;
	}

	private ActivityBestsList(Context context) {
		// Keeping the application context rather than the caller's lets the singleton outlive
		// whichever component created it.
		this.context = context.getApplicationContext();
		this.lock = new ReentrantLock();
	}

	/**
	 * If the slot is cached and force is false, returns it without ever calling listener.
	 * Otherwise it starts the matching fetch and returns null, and the result arrives only through
	 * listener; startDate and endDate matter only for CUSTOM.
	 */
	public ActivityBests getBests(ActivityBestsType type, @Nullable Date startDate, @Nullable Date endDate, final ActivityBestsListener listener, boolean force) {
		ActivityBests bests = null;
		if(cache.bestsForType(type) != null && !force) {
			bests = cache.bestsForType(type);
		}
		else {
			switch(type) {
				case THIS_MONTH:
					getActivityBestsThisMonth(listener);
					break;
				case THIS_YEAR:
					getActivityBestsThisYear(listener);
					break;
				case ALL_TIME:
					getActivityBestsAllTime(listener);
					break;
				case CUSTOM:
					getActivityBestsCustom(startDate, endDate, listener);
					break;
				default:
                    DebugLog.e(TAG, "error on getsummary: " + type);
					break;
			}
		}
		return bests;
	}

	/**
	 * IDs starting with "TID" are judged by comparing the local workout's values; any other ID is
	 * looked up among the server's stored items. With no cached slot for type the result is empty,
	 * so a fetch for that type must have completed first.
	 */
	public List<ActivityBests.Achievement> evaluateAchievementsForWorkout(String workoutID, ActivityBestsType type) {
        DebugLog.i(TAG, "evaluateAchievementsForWorkout: " + workoutID);
		List<ActivityBests.Achievement> possibleAwards;
		ActivityBests bests = cache.bestsForType(type);
		if(bests == null) {
            DebugLog.i(TAG, "bests are not cached yet");
			possibleAwards = new ArrayList<ActivityBests.Achievement>();
		}
		else if (workoutID.startsWith("TID")) {
			possibleAwards = bests.evaluateAchievementsForWorkout(context, workoutID);
            DebugLog.i(TAG, "found " + possibleAwards.size() + " achievements for workout with id: " + workoutID);
		}
		else {
			possibleAwards = bests.getAchievementsForWorkout(workoutID);
            DebugLog.i(TAG, "found " + possibleAwards.size() + " achievements for workout with id: " + workoutID);
		}
		return possibleAwards;
	}
	
	private void getActivityBestsThisMonth(final ActivityBestsListener listener) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The range runs from the first day of the current month at 00:00:00 local
					// time up to now.
					GregorianCalendar calMonth = (GregorianCalendar) GregorianCalendar.getInstance();
					calMonth.set(GregorianCalendar.DAY_OF_MONTH, 1);
					calMonth.set(GregorianCalendar.HOUR_OF_DAY, 0);
					calMonth.set(GregorianCalendar.MINUTE, 0);
					calMonth.set(GregorianCalendar.SECOND, 0);
					Date monthStartDate = calMonth.getTime();

					// The lock pairs the slot write with the save to disk, so clear cannot run
					// between them; the listener is called only after unlocking.
					lock.lock();
					try {
						cache.thisMonth = weblockerGetActivityBests(monthStartDate, new Date());
						_saveArchive();
					} finally {
						lock.unlock();
					}

					if(listener != null) listener.onComplete(cache.thisMonth);
				} catch (IOException io) {
                    DebugLog.e(TAG, "IOException: " + io);
					if(listener != null) listener.onError();
				}
			}
		});
	}
	
	private void getActivityBestsThisYear(final ActivityBestsListener listener) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					GregorianCalendar calYear = (GregorianCalendar) GregorianCalendar.getInstance();
					calYear.set(GregorianCalendar.DAY_OF_MONTH, 1);
					// With DAY_OF_MONTH 1 and MONTH 0 as well, the range starts at midnight on the
					// first day of the current year.
					calYear.set(GregorianCalendar.MONTH, 0); // January
					calYear.set(GregorianCalendar.HOUR_OF_DAY, 0);
					calYear.set(GregorianCalendar.MINUTE, 0);
					calYear.set(GregorianCalendar.SECOND, 0);
					Date yearStartDate = calYear.getTime();

					lock.lock();
					try {
						cache.thisYear = weblockerGetActivityBests(yearStartDate, new Date());
						_saveArchive();
					} finally {
						lock.unlock();
					}

					if(listener != null) listener.onComplete(cache.thisYear);
				} catch (IOException io) {
                    DebugLog.e(TAG, "IOException: " + io);
					if(listener != null) listener.onError();
				}
			}
		});
	}
	
	private void getActivityBestsAllTime(final ActivityBestsListener listener) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Date allTimeStartDate = new Date(0); // Jan 1, 1970 (0 millis since epoch)

					lock.lock();
					try {
						cache.allTime = weblockerGetActivityBests(allTimeStartDate, new Date());
						_saveArchive();
					} finally {
						lock.unlock();
					}

					if(listener != null) listener.onComplete(cache.allTime);
				} catch (IOException io) {
                    DebugLog.e(TAG, "IOException: " + io);
					if(listener != null) listener.onError();
				}
			}
		});
	}
	
	private void getActivityBestsCustom(final Date start, final Date end, final ActivityBestsListener listener) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					try {
						// The custom slot holds only the most recent range, so each custom request
						// replaces the previous one, both in memory and on disk.
						cache.custom = weblockerGetActivityBests(start, end);
						_saveArchive();
					} finally {
						lock.unlock();
					}

					if(listener != null) listener.onComplete(cache.custom);
				} catch (IOException io) {
                    DebugLog.e(TAG, "IOException: " + io);
					if(listener != null) listener.onError();
				}
			}
		});
	}
	
	/**
	 * Deletes the stored file, then swaps in an empty cache and saves it, so every slot reads null
	 * until it is fetched again.
	 */
	public void clear() {
		lock.lock();
		FileUtil.deleteFile(context, cacheName);
		_resetArchive();
		lock.unlock();
	}
	
	/**
	 * The object that CacheHandler stores, so all four slots are saved and restored together as
	 * one unit.
	 */
	private class ActivityBestsCache implements CacheHandler.GsonCache {

		ActivityBests thisMonth = null;;
		ActivityBests thisYear = null;;
		ActivityBests allTime = null;;
		ActivityBests custom = null;;
		
		/**
		 * Maps a type to its slot; null means the slot was never fetched or has been cleared.
		 */
		public ActivityBests bestsForType(ActivityBestsType type) {
			ActivityBests bests;
			switch(type) {
				case THIS_MONTH:
					bests = thisMonth;
					break;
				case THIS_YEAR:
					bests = thisYear;
					break;
				case ALL_TIME:
					bests = allTime;
					break;
				case CUSTOM:
					bests = custom;
					break;
				default:
                    DebugLog.e(TAG, "error on bestsfortype: " + type);
					bests = null;
					break;
			}
			return bests;
		}

        // **** GSONCACHE ******
        @Override
        public Type getType() {
            // The anonymous TypeToken subclass captures ActivityBestsCache as a Type for Gson.
            return new TypeToken<ActivityBestsCache>(){}.getType();
        }
        
        @Override
        public String getName() {
            return cacheName;
        }

	}

	private void loadArchive() {
		// If unarchive yields null, an empty cache is used instead, so later calls always find a
		// non-null cache.
		cache = (ActivityBestsCache) CacheHandler.unarchive(context, new ActivityBestsCache());
		if(cache == null) {
			cache = new ActivityBestsCache();
		}
	}
	
	private void _saveArchive () {
		CacheHandler.archive(context, cache);
	}
	
	private void _resetArchive() {
		cache = new ActivityBestsCache();
		_saveArchive();
	}

	// **** API ******
	private static ActivityBests weblockerGetActivityBests(Date start, Date end) throws IOException {
		// execute blocks the calling thread, and this is called only from the AsyncTask runnables.
		// A null body, which Retrofit returns for a non-success response, becomes an IOException
		// naming the HTTP code; the runnables route that to onError. extract unwraps the payload.
		WeblockerRequest request = new ActivityBestsRequest(start, end);

		Call<WeblockerResponse<ActivityBests>> call = Weblocker.api().getActivityBests(request);
		Response<WeblockerResponse<ActivityBests>> response = call.execute();

		WeblockerResponse<ActivityBests> body = response.body();
		if(body == null) throw new IOException("HTTP " + response.code());
		return body.extract();
	}


	// **** api inputs
	private static class ActivityBestsRequest extends WeblockerRequest {

		private static final String DATE_FROM = "date_from";
		private static final String DATE_TO = "date_to";

		ActivityBestsRequest(Date start, Date end) {
			// Both dates go into the inherited params map under the keys date_from and date_to.
			params.put(DATE_FROM, start);
			params.put(DATE_TO, end);
		}
	}
}
