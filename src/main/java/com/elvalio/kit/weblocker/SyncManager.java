/*
 * Runs an ordered queue of sync steps against a server, one HTTP request per step, and reports
 * progress and outcome to a SyncStepListener. A caller fills the queue with configure or
 * addSyncStep and then calls beginSyncing. syncNextStep advances an index and posts a status, and
 * step builds the request from the step's JSONSync object according to its type (get, send or
 * listing). Each reply passes through handleData, which gives the parsed "response" object to the
 * listener and then to the syncing object, and then calls syncNextStep again, so the whole queue
 * runs as a chain of nested calls. The chain ends with syncCompleted once the index passes the end
 * or the cancel flag is seen, and it carries whether any reply held error code 1113.
 */
package com.elvalio.kit.weblocker;

import android.content.Context;

import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.ads.AdSettingsSync;
import com.elvalio.kit.commerce.SubscriptionList;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.health.RestingPulseSync;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetListSync;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.workout.WorkoutHistory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SyncManager implements HttpConnection.HttpListener {
	
	public static final String TAG = "SyncManager";
	
	/**
	 * The manager's logic never branches on SYNC_STEP_* values; each is only stored on a SyncStep
	 * and passed to the listener through SyncStatusObject, so the listener can tell which step is
	 * running.
	 */
	public static final int SYNC_STEP_NONE 								= 0;
	
	// Steps for Accounts
	public static final int SYNC_STEP_GET_ACCOUNT_INFO 					= 1;
	public static final int SYNC_STEP_GET_SUBSCRIPTION_LIST 			= 2;
	public static final int SYNC_STEP_SEND_SUBSCRIPTION_LIST 			= 3;
	
	// Steps for AdSettings
	public static final int SYNC_STEP_GET_AD_SETTINGS					= 4;
	public static final int SYNC_STEP_SEND_AD_SETTINGS					= 5;
	
	// Steps for Weight and Zeo
	public static final int SYNC_STEP_GET_WEIGHT_DATA 					= 6;
	public static final int SYNC_STEP_SEND_WEIGHT_DATA 					= 7;
	public static final int SYNC_STEP_GET_ZEO_DATA 						= 8;
	public static final int SYNC_STEP_START_ZEO_CLOUD_SYNC 				= 9;
	public static final int SYNC_STEP_COMPLETED 						= 10;
	
	// For Workouts
	public static final int SYNC_STEP_GET_WORKOUT_DATA 					= 11;
	public static final int SYNC_STEP_SEND_WORKOUT_DATA 				= 12;
	public static final int SYNC_STEP_GET_WORKOUT_SNAPSHOT_DATA 		= 13;
	
	// For Blood Pressure
	public static final int SYNC_STEP_GET_BLOOD_PRESSURE_DATA 			= 14;
	public static final int SYNC_STEP_SEND_BLOOD_PRESSURE_DATA 			= 15;
	
	// For profile info
	public static final int SYNC_STEP_SEND_ACCOUNT_INFO 				= 16;
	public static final int SYNC_STEP_SEND_DEVICE_INFO 					= 17;
	
	// For Target Heart Zone Sets
	public static final int SYNC_STEP_GET_ZONES 						= 18;
	public static final int SYNC_STEP_SEND_ZONES 						= 19;
	
	// For DashboardItemPrefs
	public static final int SYNC_STEP_GET_DASHBOARDPREFS 				= 20;
	public static final int SYNC_STEP_SEND_DASHBOARDPREFS 				= 21;
	
	// For WorkoutRoutines
	public static final int SYNC_STEP_GET_ROUTINES 						= 22;
	public static final int SYNC_STEP_SEND_ROUTINES 					= 23;
	
	public static final int SYNC_STEP_PICTURES_UPLOAD					= 24;
	public static final int SYNC_STEP_WORKOUTS_WITH_PICTURES_UPDATE		= 25;

	// For PaceZones
	public static final int SYNC_STEP_GET_PACEZONES 					= 26;
	public static final int SYNC_STEP_SEND_PACEZONES 					= 27;

	// For FitBit Activities
	public static final int SYNC_STEP_GET_FITBIT_ACTIVITIES				= 28;

	// For Sync Types:
	public static final int FULL_SYNC 									= 0;
	/**
	 * The *_SYNC values, starting with FULL_SYNC at 0, select a preset in configure and are a
	 * separate numbering from the SYNC_STEP_* values.
	 */
	public static final int ACCOUNT_SYNC 								= 1;
	public static final int UPGRADES_SYNC 								= 2;
	public static final int AD_SETTINGS_SYNC							= 3;
	public static final int ZONES_SYNC									= 4;
	public static final int WORKOUTS_SYNC								= 5;
	public static final int WORKOUTS_SYNC_SLOW							= 6;
	
	/**
	 * A step's type picks which JSONSync methods it uses: Get uses the get URL, request and
	 * response methods, and Send uses the send ones. GetListing uses the get methods but only for
	 * WorkoutHistory; any other object given GetListing builds no request and is skipped.
	 */
	public static final int kSyncTypeGet								= 1;
	public static final int kSyncTypeSend								= 2;
	public static final int kSyncTypeGetListing							= 3;
	
	
	/**
	 * Every callback is invoked without a null check, so beginSyncing must set this before any
	 * status or step method runs.
	 */
	private SyncStepListener syncListener;
	
	/**
	 * Steps run in insertion order. Neither beginSyncing nor configure empties the list, so
	 * reusing a manager needs clearAllSyncSteps first.
	 */
	private ArrayList<SyncStep> syncStepArray;
	
	// used for workout uploads progress indicator
	public int totalWorkoutsToSend;
	public int successCountWorkoutUpload;
	public int errorCountWorkoutUpload;
	
	/**
	 * Incremented just before each WorkoutHistory get or send message is formatted, so the first
	 * message reads 1; beginSyncing does not reset these.
	 */
	private int getWorkoutNumber;
	private int sendWorkoutNumber;
	private int totalWorkoutsToGet;
	
	/**
	 * Set when a reply carries error code 1113 and kept for the rest of the run. From then on,
	 * replies still reach the listener but are no longer handed to their syncing objects.
	 */
	private boolean session_expired = false;
	
	private Context context;
	/**
	 * Index of the step in flight, or -1 before the first. handleData and handleError look up the
	 * current step through it.
	 */
	private int syncStepIndex;
	/**
	 * A single instance is reused for every report, so the listener receives the same object each
	 * time.
	 */
	private SyncStatusObject syncStatus;
	
	/**
	 * Checked at each step boundary. cancelSync sets it, and beginSyncing and configure clear it.
	 */
	private boolean isCancelling;
	
	/**
	 * Stays null when the current step sent no request; step relies on this to move straight on.
	 */
	private HttpConnection connection;
	
	
	public SyncManager(Context context) {
		// The application context is kept rather than the caller's, so a long-lived manager does
		// not hold an Activity.
		this.context = context.getApplicationContext();
		this.syncStepArray = new ArrayList<SyncStep>();
		
		syncStatus = new SyncStatusObject();
	}
	

	public void addSyncStep(JSONSync object, int type, int syncStep) {
		SyncStep aStep = new SyncStep().initWithSyncingObject(object, type, syncStep);
		syncStepArray.add(aStep);
	}
	
	/**
	 * Inserts directly after the current step, so it runs next, ahead of everything already
	 * queued; while index 2 runs, the new step lands at 3. ArrayList throws
	 * IndexOutOfBoundsException if syncStepIndex+1 exceeds the list size.
	 */
	public void insertSyncStep(JSONSync object, int type, int syncStep) {
		SyncStep aStep = new SyncStep().initWithSyncingObject(object, type, syncStep);
		syncStepArray.add((syncStepIndex+1), aStep);
	}
	
	public void addSyncStep(SyncStep aStep) {
		syncStepArray.add(aStep);
	}
	
	public void clearAllSyncSteps() {
		syncStepArray.clear();
	}
	
	public void beginSyncing(SyncStepListener listener) {
		DebugLog.i(SyncManager.TAG, "beginSyncing");
		successCountWorkoutUpload = 0;
		errorCountWorkoutUpload = 0;
		
		isCancelling = false;
		session_expired = false;
		
		syncListener = listener;
		
		// The -1 makes the increment in syncNextStep start at index 0. The queue itself is not
		// reset, so uncleared steps from an earlier run run again.
		syncStepIndex = -1;
		syncNextStep();
	}
	
	/**
	 * Clears the previous activity text first; sendActivityStatus keeps the other fields of the
	 * shared status object.
	 */
	void sendSyncStepStatus(int syncStep) {
		syncStatus.clear();
		syncStatus.setSyncStep(syncStep);
		syncListener.onSyncStatus(syncStatus);
	}
	
	void sendActivityStatus(String activityDesc, int syncStep) {
		syncStatus.setSyncActivityDesc(activityDesc);
		syncStatus.setSyncStep(syncStep);
		syncListener.onSyncStatus(syncStatus);
	}
	
	public void cancelSync() {
		DebugLog.i(SyncManager.TAG, "cancelSync()");
		if (connection!= null) {
			//TODO cancel request
		}
		
		// The step in flight is not stopped: when its request returns, it sees isCancelling and
		// ends the sync on its own thread, so the listener gets syncCompleted once.
		isCancelling = true;
	}
	
	/**
	 * Reached only from syncNextStep, once the queue is exhausted or a cancel was seen.
	 */
	void syncComplete() {
		syncListener.syncCompleted(this.session_expired);
	}
	
	/**
	 * With three steps, finishing index 2 raises the index to 3, which fails the size test and
	 * ends the sync. A cancel ends it even with steps left.
	 */
	void syncNextStep() {
		syncStepIndex++;
		
		if (syncStepIndex < syncStepArray.size() && isCancelling == false)
		{
			SyncStep aStep = syncStepArray.get(syncStepIndex);
			
			JSONSync syncingObject = aStep.syncObject;
			
			// WorkoutHistory steps get numbered progress text; other objects supply their own text
			// through getSyncDesc.
			if (syncingObject instanceof WorkoutHistory) {
				if (aStep.syncType == kSyncTypeGet) {
					DebugLog.i(SyncManager.TAG, "Getting Workout " + getWorkoutNumber);
					
					getWorkoutNumber++;
					sendActivityStatus(String.format("Retrieving Workout %d of %d", getWorkoutNumber, totalWorkoutsToGet), aStep.getSyncStep());
				}
				else if (aStep.syncType == kSyncTypeSend) {
					DebugLog.i(SyncManager.TAG, "Sending Workout " + sendWorkoutNumber);
					
					sendWorkoutNumber++;
					sendActivityStatus(String.format("Sending Workout %d of %d", sendWorkoutNumber, totalWorkoutsToSend), aStep.getSyncStep());
				}
				else {
					DebugLog.i(SyncManager.TAG, "Get Workout Listing");
					sendActivityStatus("Retrieving Listing...", aStep.getSyncStep());
				}
			}
			else {
				DebugLog.i(SyncManager.TAG, "syncing other object");
				sendActivityStatus(aStep.syncObject.getSyncDesc(), aStep.getSyncStep());
			}
			
			// Every path through step ends in a further syncNextStep call, which keeps the chain
			// going.
			step(aStep);
			
		}
		else {
			syncComplete();
		}
	}
	
	
	void step(SyncStep aStep)
	{
		DebugLog.i(SyncManager.TAG, "inside sync step");
		
		JSONSync syncingObject = aStep.syncObject;
		
		// Reset so that a step sending nothing is not mistaken for the previous step's connection.
		connection = null;
		if (syncingObject != null) {
			
			Object request = null;
			String path = null;
			
			if (aStep.syncType == kSyncTypeGet) {
				path = syncingObject.urlStringForGet();
				request = syncingObject.jsonForGetRequest();
			}
			else if (aStep.syncType == kSyncTypeSend) {
				path = syncingObject.urlStringForSend();
				request = syncingObject.jsonForSendRequest();
			}
			else if (syncingObject instanceof WorkoutHistory) {
				path = syncingObject.urlStringForGet();
				request = syncingObject.jsonForGetRequest();
			}
			
			// A null request can also come from GetListing on a non-WorkoutHistory object. The
			// listener then gets syncStepComplete with null data, not syncStepFailed.
			if (request == null) {
				// the object has no request, so just skip to the next step
				DebugLog.i(SyncManager.TAG, "SyncStep request is null, skipping this step");
				
				syncListener.syncStepComplete(aStep, null);
			}
			else {
				connection = new HttpConnection(this);
				connection.request(path, request, (request instanceof File));
			}
		}
		
		// Moves on without reading a reply when no request was made or a cancel arrived during the
		// request.
		if (connection == null || isCancelling == true) {
			syncNextStep();
		}
		else {
			DebugLog.i(SyncManager.TAG, "handling the connection response");
			
			HttpResponse response = connection.getResponse();
			
			// A null response only skips ahead here; failures reach the listener only through
			// onHttpError.
			if (response == null)
			{
				syncNextStep();
			}
			else {
				handleData(response);
			}
		}
	}
	
    @Override
    public void onConnectionEstablished() {
        // Do nothing
    }
    
	@Override
	public void onHttpError(String message) {
		
		// Errors are dropped while cancelling, so a cancelled run reports no step failures.
		if (isCancelling == false) {
			DebugLog.e(SyncManager.TAG, "HTTP ERROR: " + message);
			handleError(message);
		}
	}
	
	void handleData(HttpResponse response) {
		if (isCancelling == false) {
			// Relies on syncStepIndex still pointing at the step that issued the request.
			SyncStep aStep = syncStepArray.get(syncStepIndex);
			JSONSync syncingObject = aStep.syncObject;
			
			String stringResponse = null;
			
			try {
				stringResponse = HttpConnection.getStringFromResponse(response);
			}
			catch (IOException ie) {
				ie.printStackTrace();
			}
			
			if (stringResponse == null) {
				DebugLog.e(SyncManager.TAG, "handleData() failed with retrieving data from response");
				syncNextStep();
				return;
			}
			else {
				JSONObject jsonString = JSONUtils.getJSONObjectFromString(stringResponse);
				JSONObject dictionaryResponse = JSONUtils.getJSONObject(jsonString,"response");
				// A body that is not JSON or lacks "response" is skipped like a missing one.
				if (dictionaryResponse == null) {
					DebugLog.e(SyncManager.TAG, "handleData() failed with parsing the response");
					syncNextStep();
					return;
				}
				
				String code = null;
				
				// An error object does not stop processing: the listener still gets the
				// dictionary, and so does the object unless the code is "1113", which sets
				// session_expired.
				if (dictionaryResponse.has("error")) {
					JSONObject errorObject = JSONUtils.getJSONObject(dictionaryResponse,"error");
					
					code = JSONUtils.getString(errorObject,"code");
					String message = JSONUtils.getString(errorObject,"message");
					
					DebugLog.e(SyncManager.TAG, String.format("Error: Code = %s, Message = %s", code, message));
					
					if ( code.equals("1113")) {
						session_expired = true;
					}
				}
				
				// The listener is told before the syncing object processes the reply.
				syncListener.syncStepComplete(aStep, dictionaryResponse);
				
				
				if (session_expired == false) {
					
					if (aStep.syncType == kSyncTypeGet) {
						syncingObject.responseFromGet(dictionaryResponse);
					}
					else if (aStep.syncType == kSyncTypeSend) {
						syncingObject.responseFromSend(dictionaryResponse);
					}
					else if (syncingObject instanceof WorkoutHistory) {
						syncingObject.responseFromGet(dictionaryResponse);
					}
					
				}
			}
			
		} // end of if isCancelling == false...
		
		// Also reached while cancelling; syncNextStep then sees the flag and calls syncComplete.
		syncNextStep();
	}
	
	/**
	 * Only reports the failure to the listener; it does not advance the queue.
	 */
	void handleError(String error) {
		
		if (isCancelling == false) {
			syncListener.syncStepFailed(syncStepArray.get(syncStepIndex), error);
		}
		
	}
	
	public static interface SyncStepListener {
		void syncStepComplete(SyncStep syncStep, JSONObject data);
		
		void syncStepFailed(SyncStep syncStep, String errorMessage);
		
		void syncCompleted(boolean sessionExpired);
		
		void onSyncStatus(SyncStatusObject status);
	}
	
	
	/**
	 * A non-static inner class, so code outside the manager needs a manager instance to create
	 * one. The manager reads syncObject and syncType directly.
	 */
	public class SyncStep {
		JSONSync syncObject;
		int syncType;
		
		private int syncStep;
		
		/**
		 * Returns this so creation and setup fit in one expression, as addSyncStep uses it.
		 */
		SyncStep initWithSyncingObject(JSONSync jsonSync, int type, int step) {
			if (this != null) {
				this.syncObject = jsonSync;
				this.syncType = type;
				this.setSyncStep(step);
			}
			return this;
		}
		
		public int getSyncStep() {
			return syncStep;
		}
		
		public void setSyncStep(int syncStep) {
			this.syncStep = syncStep;
		}
		
	}
	
	/**
	 * Appends the preset's steps to whatever is already queued; an unknown type adds none, so an
	 * empty queue completes at once.
	 */
	public void configure(int syncType) {

		isCancelling = false;
		
        switch (syncType) {
    		case FULL_SYNC:
    			configureFullSync();
    			break;
    		case ACCOUNT_SYNC:
    			configureAccountSync();
    			break;
    		case UPGRADES_SYNC:
    			configureUpgradesSync();
    			break;
    		case AD_SETTINGS_SYNC:
    			configureAdSettingsSync();
    			break;
    		case ZONES_SYNC:
    			configureZonesSync();
    			break;
    		case WORKOUTS_SYNC:
    			configureWorkoutsSync();
    			break;
    		case WORKOUTS_SYNC_SLOW:
    			configureWorkoutsSyncSlow();
    			break;
    		default:
    			
    			break;
        }
		
	}
	
	void configureFullSync() {
		String lastSyncDateGtmString = ElvalioAccount.getInstance(context).getLastSyncDateForAccount();
		
		Date lastSyncDate = DateUtil.dateFromUTCDateTimeString(lastSyncDateGtmString);
		
		boolean needsProfileSend = Profile.getInstance(context).hasProfileDataChangedSinceSyncDate(lastSyncDate);
		
		// The profile is sent only when it changed since the last sync date. Being queued first,
		// the send runs before the account get.
		if (needsProfileSend != false) {
			addSyncStep(ElvalioAccount.getInstance(context), kSyncTypeSend , SyncManager.SYNC_STEP_SEND_ACCOUNT_INFO);
		}
		
		addSyncStep(ElvalioAccount.getInstance(context), kSyncTypeGet, SyncManager.SYNC_STEP_GET_ACCOUNT_INFO);
		
		// A new SubscriptionList is made for each configuration and given this manager.
		SubscriptionList subscriptionList = new SubscriptionList(context);
		subscriptionList.setSyncManager(this);
		
		addSyncStep(subscriptionList, kSyncTypeGet, SYNC_STEP_GET_SUBSCRIPTION_LIST);
		
		
		addSyncStep(AdSettingsSync.getInstance(context), kSyncTypeGet, SYNC_STEP_GET_AD_SETTINGS);
		addSyncStep(AdSettingsSync.getInstance(context), kSyncTypeSend, SYNC_STEP_SEND_AD_SETTINGS);
		
		// The same instance serves both the get and the send, so state from the get is there for
		// the send.
		JSONSync zonesSync = new TargetHeartZoneSetListSync(context);
		addSyncStep(zonesSync, kSyncTypeGet, SYNC_STEP_GET_ZONES);
		addSyncStep(zonesSync, kSyncTypeSend, SYNC_STEP_SEND_ZONES);
		
		RestingPulseSync pulseSync = RestingPulseSync.getInstance(context);
		addSyncStep(pulseSync, kSyncTypeGet, SYNC_STEP_GET_BLOOD_PRESSURE_DATA);
		
		// These settings stay on the WorkoutHistory singleton after the run ends.
		WorkoutHistory.getInstance(context).syncMethod = WorkoutHistory.SYNCMETHOD_LASTSYNCDATE;
		
		WorkoutHistory.getInstance(context).setSyncManager(this);
		
		addSyncStep(WorkoutHistory.getInstance(context), kSyncTypeGetListing, SyncManager.SYNC_STEP_GET_WORKOUT_DATA);
		
		// Cleared at configure time, before any step has run.
		ActivitySummaryList.getInstance(context).clear();
		
		ActivityBestsList.getInstance(context).clear();
	}
	
	void configureAccountSync() {
		// The send is queued unconditionally here, unlike the changed-profile check in
		// configureFullSync.
		addSyncStep(ElvalioAccount.getInstance(context), kSyncTypeSend , SyncManager.SYNC_STEP_SEND_ACCOUNT_INFO);
		addSyncStep(ElvalioAccount.getInstance(context), kSyncTypeGet , SyncManager.SYNC_STEP_GET_ACCOUNT_INFO);
	}
	
	void configureUpgradesSync() {
		SubscriptionList subscriptionList = new SubscriptionList(context);
		subscriptionList.setSyncManager(this);
		addSyncStep(subscriptionList, kSyncTypeGet, SYNC_STEP_GET_SUBSCRIPTION_LIST);
		
	}
	
	void configureAdSettingsSync()
	{
		addSyncStep(AdSettingsSync.getInstance(context), kSyncTypeGet, SYNC_STEP_GET_AD_SETTINGS);
		addSyncStep(AdSettingsSync.getInstance(context), kSyncTypeSend, SYNC_STEP_SEND_AD_SETTINGS);
		
	}
	
	void configureZonesSync() {
		JSONSync zonesSync = new TargetHeartZoneSetListSync(context);
		addSyncStep(zonesSync, kSyncTypeGet, SYNC_STEP_GET_ZONES);
		addSyncStep(zonesSync, kSyncTypeSend, SYNC_STEP_SEND_ZONES);
	}
	
	void configureWorkoutsSync() {
        WorkoutHistory history = WorkoutHistory.getInstance(context);
        
        history.syncMethod = WorkoutHistory.SYNCMETHOD_LASTSYNCDATE;
        history.setSyncManager(this);
        
        addSyncStep(history, kSyncTypeGetListing, SyncManager.SYNC_STEP_GET_WORKOUT_DATA);
	}
	
	void configureWorkoutsSyncSlow() {
        WorkoutHistory history = WorkoutHistory.getInstance(context);
        
        // The slow preset differs from configureWorkoutsSync only in this syncMethod value.
        history.syncMethod = WorkoutHistory.SYNCMETHOD_SLOW;
        history.setSyncManager(this);
        
        addSyncStep(history, kSyncTypeGetListing, SyncManager.SYNC_STEP_GET_WORKOUT_DATA);
	}
	
}
