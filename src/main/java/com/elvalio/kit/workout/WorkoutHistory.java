/*
 * Keeps the device's workout history as two lists of WorkoutSummary objects, one for workouts
 * recorded on this device and one for workouts received from the server. Each summary is stored as
 * Gson JSON in a private SharedPreferences file under its workout id, and save() and load() write
 * and read two JSON arrays of ids that rebuild both lists. One process-wide instance comes from
 * getInstance(). As a JSONSync, it applies the server's add, update and delete actions to the
 * cloud list, then queues local workouts in workoutsToUpload and adds one send step for each. Each
 * send step writes the head of that queue to a file, and responseFromSend removes the head, moving
 * an uploaded summary to the cloud list under its server id.
 */
package com.elvalio.kit.workout;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.JSONSync;
import com.elvalio.kit.weblocker.SyncManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutHistory implements JSONSync
{
	private static final String TAG            = "WorkoutHistory";
	/**
	 * Endpoint paths that urlStringForGet and urlStringForSend pass to DeviceConfig to build full
	 * request URLs.
	 */
	public static final String  WORKOUT_GET_BY_TIMESTAMP = "workout/get_by_timestamp";
	public static final String  WORKOUT_UPLOAD  = "workout/upload";

	public static final  int    SYNCMETHOD_LASTSYNCDATE = 0;
	public static final  int    SYNCMETHOD_SLOW         = 1;
	/**
	 * Selects both the dateFrom sent in the get request and which upload-queueing routine runs
	 * after it. The field is public and defaults to 0, which is SYNCMETHOD_LASTSYNCDATE.
	 */
	public 				 int    syncMethod;

	
	/**
	 * Name of the preferences file that holds both id lists and every stored summary.
	 */
	private static final String WORKOUT_HISTORY_CACHE      = "digifit_workout_history_file";

	private static final String LOCAL_WORKOUTS_ID_LIST  = "local_workouts_ids";
	private static final String CLOUD_WORKOUTS_ID_LIST  = "cloud_workouts_ids";


	public static final String WORKOUTS_STORAGE = "workouts";

	/**
	 * Set by getInstance and dropped by clear; save() works only on this object.
	 */
	private static WorkoutHistory instance = null;

	private Context            context;
	private SharedPreferences  sp;
	/**
	 * Entries can be null when load finds no stored summary for a listed id, so most loops here
	 * skip nulls.
	 */
	private ArrayList<WorkoutSummary> localWorkouts;
	private ArrayList<WorkoutSummary> cloudWorkouts;

	// workouts queued for upload
	private ArrayList<Workout> workoutsToUpload;

	// keeps track of if the workout history has changed
	private boolean changed 		= false;
	private SyncManager syncManager;

	/**
	 * Keeps the application context rather than the one passed in, so the long-lived singleton
	 * holds no shorter-lived context.
	 */
	private WorkoutHistory(Context applicationContext)
	{
		context = applicationContext.getApplicationContext();
		sp = applicationContext.getSharedPreferences(WORKOUT_HISTORY_CACHE, Context.MODE_PRIVATE);

		localWorkouts  = new ArrayList<WorkoutSummary>();
		cloudWorkouts  = new ArrayList<WorkoutSummary>();
		workoutsToUpload = new ArrayList<Workout>();
	}
	
	/**
	 * Created on first call. load() is tried first; it returns null when both stored id lists are
	 * missing or empty, and then an empty history is built.
	 */
	public static WorkoutHistory getInstance(Context applicationContext)
	{
		if(instance == null)
		{
			instance = WorkoutHistory.load(applicationContext);
			if(instance == null) instance = new WorkoutHistory(applicationContext);
		}
		
		return instance;
	}
	
	/**
	 * Static, and does nothing until an instance exists. A null list entry leaves a null slot in
	 * the id array, which Gson writes as null inside the JSON array.
	 */
	public static void save()
	{
		if(instance==null) return;
		
		
		String [] localWorkoutIds = new String[instance.localWorkouts.size()];
		for(int i = 0; i < instance.localWorkouts.size(); i++)
		{
			WorkoutSummary workout = instance.localWorkouts.get(i);
			if(workout!=null)
			{
				localWorkoutIds[i] = workout.workoutId;
			}
			else
			{
				DebugLog.e(TAG, "null workout in the local workouts cache");
			}
		}
		
		String [] cloudWorkoutIds = new String[instance.cloudWorkouts.size()];
		for(int i = 0; i < instance.cloudWorkouts.size(); i++)
		{
			WorkoutSummary workout = instance.cloudWorkouts.get(i);
			if(workout!=null)
			{
				cloudWorkoutIds[i] = workout.workoutId;
			}
			else
			{
				DebugLog.e(TAG, "null workout in the cloud workouts cache");
			}
			
		}
		
		// Each id list is committed in its own preferences write.
		Gson gson = new Gson();
		instance.putStringValueForKey(LOCAL_WORKOUTS_ID_LIST, gson.toJson(localWorkoutIds));
		instance.putStringValueForKey(CLOUD_WORKOUTS_ID_LIST, gson.toJson(cloudWorkoutIds));
	}
	
	
	/**
	 * Builds a separate history without assigning the singleton. Each listed id is looked up under
	 * its own preference key, so an id with no stored JSON adds a null entry.
	 */
	public static WorkoutHistory load(Context applicationContext)
	{
		WorkoutHistory history = new WorkoutHistory(applicationContext);
		String json;
		Gson gson = new Gson();
		
		json = history.getStringValueForKey(LOCAL_WORKOUTS_ID_LIST);
		DebugLog.i(TAG, "Local Workout Ids: " + json);
		String [] loadedLocalWorkoutIds = gson.fromJson(json, String[].class);
		
		json = history.getStringValueForKey(CLOUD_WORKOUTS_ID_LIST);
		DebugLog.i(TAG, "Cloud Workout Ids: " + json);
		String [] loadedCloudWorkoutIds = gson.fromJson(json, String[].class);
		
		// Both lists empty or absent gives null, which tells getInstance to start fresh.
		if((loadedLocalWorkoutIds == null || loadedLocalWorkoutIds.length == 0) 
				&& (loadedCloudWorkoutIds == null || loadedCloudWorkoutIds.length == 0)) history = null;
		else
		{
			for(int i = 0; i < loadedLocalWorkoutIds.length; i++)
				  history.localWorkouts.add(history.getWorkoutSummaryFromStorageById(loadedLocalWorkoutIds[i]));
			for(int i = 0; i < loadedCloudWorkoutIds.length; i++)
				  history.cloudWorkouts.add(history.getWorkoutSummaryFromStorageById(loadedCloudWorkoutIds[i]));
		}
		
		return history;
	}

	/**
	 * Drops the singleton and wipes the whole preferences file, all summaries included. This
	 * object's in-memory lists are left as they are, and files under WORKOUTS_STORAGE are not
	 * deleted here. The next getInstance call builds a new, empty history.
	 */
	public void clear(){
		if(instance != null) {
			this.instance = null;
			
			// clear data from disk
		    SharedPreferences.Editor editor = sp.edit();
		    editor.clear();
		    editor.commit();
		}
	}

	
	public void setSyncManager(SyncManager syncManager)
	{
		this.syncManager = syncManager;
	}
	

	/**
	 * Replaces any earlier local summary with the same id. The status "PUpload" is the one
	 * addSendWorkoutSyncSteps treats as pending upload.
	 */
	public void addWorkout(Workout testCompletedWorkout)
	{
		DebugLog.i(TAG, "adding workout completed on this device with id = " + testCompletedWorkout.getWorkoutId());
		
		// remove any existing workout with this id
		String workoutId = testCompletedWorkout.getWorkoutId();
		if(workoutId!=null)
		{
		   // Existence is checked in storage, but removeLocalWorkout only finds the id in the
		   // local list. It also deletes the workout's file from WORKOUTS_STORAGE.
		   WorkoutSummary existingWorkout = getWorkoutSummaryFromStorageById(workoutId);
		   if(existingWorkout!=null)
	       {
			   removeLocalWorkout(workoutId);
	       }
		}
		   
		WorkoutSummary workoutToAdd    = new WorkoutSummary();
		workoutToAdd.fillValuesWithWorkout(testCompletedWorkout);
		workoutToAdd.status = "PUpload";
		localWorkouts.add(workoutToAdd);
		storeWorkoutSummary(workoutToAdd);
		save();
	}
	
	/**
	 * The workout must already be in the local list, because the lookup result is used without a
	 * null check.
	 */
	public void updateLocalWorkout(Workout workout)
	{
		if(workout==null)
		{
			DebugLog.e(TAG, "Null workout!!");
			return;
		}
		else
		{
			DebugLog.i(TAG, "updating local workout with id = " + workout.getWorkoutId());
		}
		
		WorkoutSummary workoutToUpdate = getLocalWorkoutById(workout.getWorkoutId());
		workoutToUpdate.fillValuesWithWorkout(workout);
		storeWorkoutSummary(workoutToUpdate);
		save();

		setChanged(true); 
	}
	
	/**
	 * Serves both the "A" and "U" server actions by replacing any cloud summary with this id.
	 * Passing saveHistory false lets responseFromGet apply a whole listing and then save once.
	 */
	void addWorkoutFromCloud(JSONObject jsonDictionarySummary, boolean saveHistory)
	{
		// check if an existing cloud workout exists with this id
		String workoutId = JSONUtils.getString(jsonDictionarySummary,"id");
		if(workoutId!=null)
		{
			WorkoutSummary existingWorkout = getWorkoutSummaryFromStorageById(workoutId);
			if(existingWorkout!=null)
	        {
				DebugLog.i(TAG, "a workout exists with this id, removing it...");
			    removeCloudWorkout(workoutId, saveHistory);
			}
		}
	
		DebugLog.i(TAG, "adding workout from cloud to device history with id = " + workoutId);
	
		WorkoutSummary workoutToAdd    = new WorkoutSummary();
		workoutToAdd.fillValuesWithJsonDictionary(jsonDictionarySummary);
		// An empty status marks a summary that came from the server.
		workoutToAdd.status = "";
		cloudWorkouts.add(workoutToAdd);
		
		storeWorkoutSummary(workoutToAdd);
		
		if(saveHistory) save();
	}
	
	/**
	 * Same replace-then-add pattern as addWorkoutFromCloud, but it reads values from a Workout and
	 * always saves and sets the changed flag.
	 */
	public void updateCloudWorkout(Workout cloudUpdatedWorkout)
	{
		DebugLog.i(TAG, "updating cloud workout summary with id = " + cloudUpdatedWorkout.getWorkoutId());
		
		String workoutId = cloudUpdatedWorkout.getWorkoutId();
		if(workoutId!=null)
		{
		   WorkoutSummary existingWorkout = getWorkoutSummaryFromStorageById(workoutId);
		   if(existingWorkout!=null)
	       {
			   removeCloudWorkout(workoutId, true);
	       }
		}
		
		WorkoutSummary workoutToUpdate    = new WorkoutSummary();
		workoutToUpdate.fillValuesWithWorkout(cloudUpdatedWorkout);
		workoutToUpdate.status = "";
		cloudWorkouts.add(workoutToUpdate);
		
		storeWorkoutSummary(workoutToUpdate);
		
		save();
		setChanged(true); 
	}
	
	/**
	 * Removes only the first matching summary from the local list. The workout file is deleted
	 * only when a match was found, while the id lists are saved either way. The summary's own
	 * preference entry stays in place.
	 */
	public boolean removeLocalWorkout(String workoutId)
	{
		int indexToRemove = -1;
		boolean removed = false;
		for(int i = 0; i<localWorkouts.size();i++) 
		{
			if(localWorkouts.get(i)!=null && localWorkouts.get(i).workoutId.equals(workoutId)) 
			{
				indexToRemove = i;
				break;
			}
		}
		if (indexToRemove!=-1)
		{
		   localWorkouts.remove(indexToRemove);
		   removed = true;
		}
		
		if(removed) 
		{
			DebugLog.i(TAG, "deleting local workout");
		    FileUtil.deleteFile(context, WORKOUTS_STORAGE,workoutId);
		}
		
		save();
		return removed;
	}
	
	/**
	 * Unlike removeLocalWorkout, deletes no file; it only drops the summary from the cloud list.
	 */
	public boolean removeCloudWorkout(String workoutId, boolean saveHistory)
	{
		DebugLog.i(TAG, "removing a cloud workout summary from device workout history");
		int indexToRemove = -1;
		boolean removed = false;
		for(int i = 0; i<cloudWorkouts.size();i++) if(cloudWorkouts.get(i)!=null && cloudWorkouts.get(i).workoutId.equals(workoutId)) 
		{
			indexToRemove = i;
			break;
		}
		if (indexToRemove!=-1)
		{
		   cloudWorkouts.remove(indexToRemove);
		   removed = true;
		}
		
		if(saveHistory) save();
		return removed;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter the history and the next save().
	 */
	public ArrayList<WorkoutSummary> getLocalWorkouts() 
	{
		return localWorkouts;
	}
	
	/**
	 * id must be non-null, since equals is called on it.
	 */
	public WorkoutSummary getLocalWorkoutById(String id)
	{
		for(WorkoutSummary summary : localWorkouts) if(summary!=null && id.equals(summary.workoutId)) return summary;
		return null;
	}

	public ArrayList<WorkoutSummary> getCloudWorkouts() 
	{
		return cloudWorkouts;
	}
	
	public WorkoutSummary getCloudWorkoutById(String id)
	{
		for(WorkoutSummary summary : cloudWorkouts) if(summary!=null && id.equals(summary.workoutId)) return summary;
		return null;
	}
	
	/**
	 * Checks the cloud list first, so when both lists hold the same id the cloud summary is
	 * returned.
	 */
	public WorkoutSummary getWorkoutById(String workoutId)
	{
		for(WorkoutSummary summary : cloudWorkouts) if(summary!=null && workoutId.equals(summary.workoutId)) return summary;
		for(WorkoutSummary workout : localWorkouts) if(workout!=null && workoutId.equals(workout.workoutId)) return workout;
		return null;
	}
	
	/**
	 * sortedWorkouts puts the newest first, so the last element has the earliest start time.
	 */
	public WorkoutSummary getTheFirstWorkout()
	{
		ArrayList<WorkoutSummary> sortedWorkouts = sortedWorkouts();
		if(sortedWorkouts.isEmpty()) return null;
		return sortedWorkouts.get(sortedWorkouts.size()-1);
	}
	
	public WorkoutSummary getTheLastWorkout()
	{
		ArrayList<WorkoutSummary> sortedWorkouts = sortedWorkouts();
		if(sortedWorkouts.isEmpty()) return null;
		return sortedWorkouts.get(0);
	}
	
	/**
	 * A new list on each call, local entries before cloud ones, with null entries kept.
	 */
	public ArrayList<WorkoutSummary> getAllWorkouts()
	{
		ArrayList<WorkoutSummary> workouts  = new ArrayList<WorkoutSummary>();
		workouts.addAll(localWorkouts);
		workouts.addAll(cloudWorkouts);
		return workouts;
	}
	
	/**
	 * Null entries are counted too.
	 */
	public int getNumberOfWorkouts()
	{
		return getAllWorkouts().size();
	}
	
	// sorts all workouts by start time, most recent first
		// only sort with no grouping for now
	public ArrayList<WorkoutSummary> sortedWorkouts() {
		ArrayList<WorkoutSummary> workouts;
		// When both lists are empty, the empty local list itself is used. Otherwise a fresh
		// combined copy is sorted, so the stored lists keep their own order.
		if(getAllWorkouts().isEmpty()) workouts = localWorkouts;
		else workouts = getAllWorkouts();
		
		Collections.sort(workouts, new Comparator<WorkoutSummary>() {
	        public int compare(WorkoutSummary a, WorkoutSummary b) {
	        	
	        	int result = 0;
	        	
	        	// A null summary or start time compares as equal to anything, so that pair keeps
	        	// no defined order. For two start times, a at 10:00 and b at 9:00, b.compareTo(a)
	        	// is negative and a sorts first.
	        	if(a==null || b==null) 
	        	{
	        		DebugLog.e(TAG, "CRASH: caught potential crash in workout history sort. workout summaries null: " + a + " and " + b);
	        		return result;
	        	}
	        	if(a.startTime == null || b.startTime==null) 
	        	{
	        		DebugLog.e(TAG, "CRASH: caught potential crash in workout history sort. workout start times null: " + a + " and " + b);
	        		return result;
	        	}
	        	else result = b.startTime.compareTo(a.startTime); 
	        	
	        	return result;
	        }
	    });
		
		return workouts;
	}
	
	/**
	 * True if any summary, local or cloud, has isCompletedAssessment set. The loop does not stop
	 * at the first match.
	 */
	public boolean hasCompletedAssessments()
	{
		boolean existsCompletedAssessments = false;
		ArrayList<WorkoutSummary> workouts = getAllWorkouts();
		for (int i=0; i<workouts.size(); i++) if(workouts.get(i).isCompletedAssessment) existsCompletedAssessments = true;
		return existsCompletedAssessments;
	}
	
	/** Gets changed. */
	public boolean isChanged()
	{
		return changed;
	}
	
	/** Sets changed. */
	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}
	
	/**
	 * Returns null both for a missing key and for JSON Gson cannot parse, and callers treat either
	 * as not stored.
	 */
	public WorkoutSummary getWorkoutSummaryFromStorageById(String id)
	{
		 String json = getStringValueForKey(id);
		 
		 if(json==null) return null;
		 
		 Gson gson = new Gson();
		 WorkoutSummary summary = null;
		 
		 try{
			 summary = gson.fromJson(json, WorkoutSummary.class);
		 }
		 catch(JsonSyntaxException e) { DebugLog.e(TAG, "getWorkoutbyId: JsonSyntaxException: returning null)");}
		 
		 return summary;
	}
	
	/**
	 * Writes under the summary's workoutId, overwriting any entry with that id. It leaves both
	 * in-memory lists untouched.
	 */
	void storeWorkoutSummary(WorkoutSummary summary)
	{
		Gson gson = new Gson();
		String json = gson.toJson(summary, WorkoutSummary.class);
		putStringValueForKey(summary.workoutId, json);
	}
	
	/**
	 * JSONSync Implementation
	 */
	
	public String getSyncDesc()
	{
		return "Retrieving Workouts...";
	}
	
	// block to get workout listings
	public Object jsonForGetRequest()
	{
		DebugLog.i(TAG, "jsonForGetRequest");
		// The body is built by string concatenation, for example {"deviceId":"abc","workouts":
		// {"dateFrom":"2020-01-01T00:00:00"}}.
		String id = ElvalioAccount.getInstance(context).getDeviceId();
		String lastSyncDate;
		// Slow sync asks from the start of 1970 instead of the account's next sync date.
		// addSendWorkoutSyncStepsSlow compares local workouts against the listing this returns.
		if(syncMethod==SYNCMETHOD_SLOW) lastSyncDate = "1970-01-01T00:00:00";
		else lastSyncDate = ElvalioAccount.getInstance(context).getNextDateForWorkoutSync();
		
		String workoutSyncParam  = "\"workouts\": {\"dateFrom\":\"" + lastSyncDate + "\"}";
		return "{\"deviceId\":\"" + id + "\"," + workoutSyncParam + "}";
	}
	/**
	 * On an error reply this returns before touching the lists, the upload queue or the account's
	 * sync date.
	 */
	public void responseFromGet(JSONObject jsonDictionaryResponse)
	{
		if(jsonDictionaryResponse.has("error"))
		{
			JSONObject jsonObjectError = JSONUtils.getJSONObject(jsonDictionaryResponse,"error");
			String httpCode    = JSONUtils.getString(jsonObjectError,"code");
			String httpMessage = JSONUtils.getString(jsonObjectError,"message");
			
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", httpCode, httpMessage));
			return;
		}
		
		String syncDate = JSONUtils.getString(jsonDictionaryResponse,"syncDate");
		DebugLog.i(TAG, "getListing sync date = " + syncDate);
		
		
		JSONArray listingArray = JSONUtils.getJSONArray(jsonDictionaryResponse,"workouts");
		for(int i = 0; i < listingArray.length();i++)
		{
			JSONObject workoutJsonDictionary = JSONUtils.getJSONObjectFromArray(listingArray,i);
			
			String action    = JSONUtils.getString(workoutJsonDictionary,"action");
			String idString  = JSONUtils.getString(workoutJsonDictionary,"id");
			
			// "A" and "U" take the same path, because addWorkoutFromCloud removes any existing
			// cloud summary with the id before adding.
			if(action.equals("D")) // "D"="Delete"
			{
				DebugLog.i(TAG, "deleting workout from server with id " + idString);
				removeCloudWorkout(idString, false);
			}
			else if(action.equals("A")) // "A"="Add"
			{
				DebugLog.i(TAG, "adding workout from server with id " + idString);
				addWorkoutFromCloud(workoutJsonDictionary, false);
			}
		    else if(action.equals("U")) // "U"="Update"
			{
		    	DebugLog.i(TAG, "updating workout from server with id " + idString);
				addWorkoutFromCloud(workoutJsonDictionary, false);
			}
			else
				DebugLog.e(TAG, "Workout from cloud: Unrecognized action received");
		}
		
		// Workout summaries updated in memory, now save the changes
		save();
		
		// update workout sync steps for upload, after updating local workout summary cache from server
		addSendWorkoutSyncSteps(listingArray);
		
		// update last sync date in account
		DebugLog.i(TAG, "updating last sync date for workout in account");
		// The sync date is stored only after the summaries are saved and upload steps are queued.
		ElvalioAccount account = ElvalioAccount.getInstance(context);
		account.setLastSyncDateForWorkout(syncDate);
	}
	
	// block to send created workouts to server
	private void addSendWorkoutSyncSteps(JSONArray arrayOfCloudWorkouts)
	{
		// syncManager must be set by now. setWorkoutToSync clears it, so setSyncManager has to run
		// again before a get response arrives.
		syncManager.totalWorkoutsToSend = 0;
		
		if( syncMethod == SYNCMETHOD_SLOW)
		{
			addSendWorkoutSyncStepsSlow(arrayOfCloudWorkouts);
			return;
		}

		ArrayList<WorkoutSummary> savedLocalWorkouts = getLocalWorkouts();
		DebugLog.i(TAG, "Adding sync steps for " + savedLocalWorkouts.size() + " local workouts that are pending upload");
		for(WorkoutSummary summary : savedLocalWorkouts)
		{
			// && binds tighter than ||, so a non-null summary is skipped only when its id contains
			// "TID" and is under six characters long. For example, "TID12" is skipped and "TID123"
			// is queued.
			if(summary==null || summary.workoutId.contains("TID") && summary.workoutId.length() < 6) continue;
			syncManager.totalWorkoutsToSend++;					
			Workout workoutToUpload = new Workout(context);
			workoutToUpload.setWorkoutId(summary.workoutId);
			// read the full workout from file
			JsonStreamer streamer = new JsonStreamer(context, null);
			streamer.readJsonObjectFromFile(workoutToUpload);
			// Every queued workout gets exactly one send step, and each step consumes the queue
			// head. The queue is not emptied here, so anything left from earlier is sent first.
			workoutsToUpload.add(workoutToUpload);
			DebugLog.i(TAG, "adding sync step for workout with id -> " + summary.workoutId);
			syncManager.addSyncStep(this, SyncManager.kSyncTypeSend, SyncManager.SYNC_STEP_SEND_WORKOUT_DATA);
		}	
	}
	
	/**
	 * Queues a single workout for upload without starting a sync.
	 * Returns false if the upload queue is not empty.
	 */
	public Boolean setWorkoutToSync(String workoutId)
	{
		if(!workoutsToUpload.isEmpty()) return false; // something is already in the queue...
		
		// With syncManager null, responseFromSend skips its success and error counters.
		syncManager = null; // this only prepares the upload data
		
		Workout workoutToUpload = new Workout(context);
		workoutToUpload.setWorkoutId(workoutId);
		JsonStreamer streamer = new JsonStreamer(context, null);
		streamer.readJsonObjectFromFile(workoutToUpload);
		workoutsToUpload.add(workoutToUpload);
		
		return true; // successfully added workout to "upload"
	}
	
	/**
	 * Uploads only local workouts that no cloud entry names as its tempId. A match with an equal
	 * start time is deleted as a duplicate. A match with a different start time is neither deleted
	 * nor uploaded.
	 */
	private void addSendWorkoutSyncStepsSlow(JSONArray arrayOfCloudWorkouts)
	{
		// for each local workout summary, see if it has an existing cloud summary match
		ArrayList<WorkoutSummary> savedLocalWorkouts = getLocalWorkouts();

		for(int j=0; j<savedLocalWorkouts.size(); j++) 
		{
			boolean foundCloudWorkout = false;
			WorkoutSummary localWorkout = savedLocalWorkouts.get(j);
			// A null summary is skipped, because startTime is read from each summary and compared
			// below.
			if(localWorkout == null) continue;
			String idLocal          = localWorkout.workoutId;
			String statusOfLocal    = localWorkout.status;
			Date   startTimeOfLocal = localWorkout.startTime;
			
			DebugLog.i(TAG, "Sync Repair: checking workout with id: " + idLocal);
			if(localWorkout.hasInvalidStatus() || localWorkout.hasErrorUploadStatus()) DebugLog.e(TAG, String.format("found workout with error! status: %s, and id %s", statusOfLocal, idLocal));
			
			// if the id exists in the cloud listing with the same start time, remove the local copy
			for(int i =0; i <arrayOfCloudWorkouts.length(); i++)
			{					
				JSONObject jsonDictionarySummary = JSONUtils.getJSONObjectFromArray(arrayOfCloudWorkouts,i);
				String cloudTempId    = JSONUtils.getString(jsonDictionarySummary,"tempId");
				String cloudDateStart = JSONUtils.getString(jsonDictionarySummary,"date");
				
				if(cloudTempId.equals(idLocal))
				{
					DebugLog.i(TAG, "Found cloud workout with same id!");
					foundCloudWorkout = true;
					// Cloud dates are parsed with the pattern "yyyy-MM-dd'T'HH:mm:ss". The local
					// start time must be non-null for the equals call.
					Date cloudStartTime = DateUtil.dateFromString(cloudDateStart, "yyyy-MM-dd'T'HH:mm:ss");
					if(startTimeOfLocal.equals(cloudStartTime))
					{
						DebugLog.i(TAG, "Workout verified as duplicate, deleting!");
						// Removal shifts later entries down by one, so j is stepped back. With
						// [A,B,C], removing A at j=0 sets j to -1, and the loop's increment then
						// visits B at index 0.
						if(removeLocalWorkout(idLocal)) j--;
					}
					break;
				}
			}
			
			if(!foundCloudWorkout) {
					DebugLog.i(TAG, "Sync Repair: workout is okay, adding it to sync step");
					syncManager.totalWorkoutsToSend++;					
					Workout workoutToUpload = new Workout(context);
					workoutToUpload.setWorkoutId(idLocal);
					// read the full workout from file
					JsonStreamer streamer = new JsonStreamer(context, null);
					streamer.readJsonObjectFromFile(workoutToUpload);
					workoutsToUpload.add(workoutToUpload);
					syncManager.addSyncStep(this, SyncManager.kSyncTypeSend, SyncManager.SYNC_STEP_SEND_WORKOUT_DATA);
				}
		}	
	}
	
	// writes the next queued workout to a file for upload
	public Object jsonForSendRequest()
	{
		JsonStreamer fitnessJsonWriter;
		String workoutId = null;
		
		// Null means there is no step to send. The head is read but stays queued until
		// responseFromSend removes it, or until the check below drops it.
		if(!workoutsToUpload.isEmpty()) workoutId = workoutsToUpload.get(0).getWorkoutId();
		else return null;
		
		WorkoutSummary summary = getLocalWorkoutById(workoutId);  // null if the workout is no longer among the local summaries
		if(summary==null) 
		{
			DebugLog.e(TAG, "workoutToUpload with id: " + workoutId + " does not exist. Removing this sync step!");
			workoutsToUpload.remove(0);
			return null;
		}
		
		// An error status is reset to "PUpload" and stored before the workout is resent.
		if(summary.hasInvalidStatus() || summary.hasErrorUploadStatus()) 
		{
			summary.status = "PUpload";
			storeWorkoutSummary(summary);
		}
		
		Workout workoutToUpload = workoutsToUpload.get(0);
		// Streaming mode is set before the write, so the file is produced in that mode.
		workoutToUpload.setStreamingUploadMode(true);

		fitnessJsonWriter = new JsonStreamer(context, null);
		
		File fileToUpload = fitnessJsonWriter.writeJsonObjectToFile(workoutToUpload);
		
		return fileToUpload;		
	}
	/**
	 * Each outcome removes the queue head, so the next send step sends the next workout. On a
	 * top-level error the head is dropped and the summary is left untouched.
	 */
	public void responseFromSend(JSONObject jsonDictionaryResponse)
	{
		DebugLog.i(TAG, "responseFromSend");

		if(jsonDictionaryResponse.has("error"))
		{
			JSONObject errorObject = JSONUtils.getJSONObject(jsonDictionaryResponse,"error");
			String httpCode    = JSONUtils.getString(errorObject,"code");
			String httpMessage = JSONUtils.getString(errorObject,"message");
			
			DebugLog.e(TAG, String.format("Error: Code = %s, Message = %s", httpCode, httpMessage));
			if(!workoutsToUpload.isEmpty()) workoutsToUpload.remove(0);
			return;
		}

		JSONObject detailsObject = JSONUtils.getJSONObject(jsonDictionaryResponse,"workout");     
		String syncDate = JSONUtils.getString(jsonDictionaryResponse,"syncDate");
		// The reply's tempId, not the queue head, picks the local summary that this outcome
		// updates.
		String workoutServerId = JSONUtils.getString(detailsObject,"id");
		String workoutTempId 	= JSONUtils.getString(detailsObject,"tempId");
		int errorCode         = JSONUtils.getInt(detailsObject,"code");
		String errorMessage = JSONUtils.getString(detailsObject,"message");
		
		if(errorCode != 0) // i.e., an error occurred
		{ 
			DebugLog.e(TAG, "Upload of workout item " + workoutTempId + " failed with error code " + errorCode + " and error msg " + errorMessage);
			// Code 505 deletes the local copy. Any other non-zero code marks the summary
			// "EUpload", which jsonForSendRequest resets before the next attempt.
			if(errorCode == 505)
			{
				DebugLog.e(TAG, "Error: server has this record. Deleting locally!");
				removeLocalWorkout(workoutTempId);
			}
			else
			{
				WorkoutSummary summary = getLocalWorkoutById(workoutTempId);
				summary.updateErrorStatus("EUpload",errorCode, errorMessage);
				storeWorkoutSummary(summary);
				if(syncManager!=null) syncManager.errorCountWorkoutUpload++;
			}
			workoutsToUpload.remove(0);
			return;
		}
		
		DebugLog.i(TAG, "Uploaded workout " + workoutTempId + " to server with new id assigned as: " + workoutServerId);
		
		if(syncManager!=null) syncManager.successCountWorkoutUpload++;
		
		// remove local workout summary with previous id, and add cloud summary
		WorkoutSummary summary = getLocalWorkoutById(workoutTempId);
		removeLocalWorkout(workoutTempId);
		summary.workoutId = workoutServerId;
		summary.status = "";
		cloudWorkouts.add(summary);
		storeWorkoutSummary(summary);
		
		// persist local workout history
		save();
		
		// update last sync date in account
		ElvalioAccount account = ElvalioAccount.getInstance(context);
		account.setLastSyncDateForWorkout(syncDate);

		// when a successful upload completes, delete the temporary upload files
		DebugLog.i(TAG, "Deleting Temporary Workout Upload Archives");
		// Removes files in WORKOUTS_STORAGE whose names contain "streaming_mode_temp_file".
		FileUtil.deleteFilesInDirectoryContainingSequence(context,WORKOUTS_STORAGE,"streaming_mode_temp_file");

		workoutsToUpload.remove(0);
	}
	
	// get
	public String urlStringForGet()
	{
		return DeviceConfig.getInstance(context).getWeblockerAPI(WORKOUT_GET_BY_TIMESTAMP);

	}
	// send
	public String urlStringForSend()
	{
		return DeviceConfig.getInstance(context).getWeblockerAPI(WORKOUT_UPLOAD);

	}


	String getStringValueForKey(String key) {
		// Returns null for a missing key. Gson then turns a null id list into a null array in
		// load.
		return sp.getString(key, null);
	}

	void putStringValueForKey( String key, String value) {
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString(key, value);
	    // commit() writes at once and reports success; a failed write is only logged.
	    boolean success = editor.commit();
	    if(success) DebugLog.i(TAG, "putStringValueForKey: key = " + key + " was successful");
	    else DebugLog.e(TAG, "SEVERE: putStringValueForKey: key = " + key + " was unsuccessful");
	}
	
	void removeEntryForKey(String key)
	{
	    SharedPreferences.Editor editor = sp.edit();
	    editor.remove(key);
	    boolean success = editor.commit();
	    if(success) DebugLog.i(TAG, "removeEntryForKey: key = " + key + " was successful");
	    else DebugLog.e(TAG, "SEVERE: removeEntryForKey: key = " + key + " was unsuccessful");
	}
}
