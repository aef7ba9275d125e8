package com.elvalio.kit.weblocker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton holding a FIFO of SyncOperations that is persisted to a JSON file and
 * drained one operation per IntentService run; all state is static and guarded by queueLock.
 */
public final class SyncQueue {
	
	private static final String TAG = "SyncQueue";
	private static final String archiveFileName = "itmp_DigifitSyncQueue.archive";
	
	// keep a reference to the global context so that we don't need to pass it for every function call
	private static Context context;
	// keep a reference to a queue listener so that the singleton can notify listeners when the queue is emptied under certain circumstances
	private static QueueEmptiedListener listener;
	
	// This is to make sure that only one thread is accessing the queue at a time 
	private static final Lock queueLock = new ReentrantLock();
	// store a map of temporary ids to permanent ids so that sync operations can be updated correctly as ids are changed. 
	private static HashMap<String, String> tempIdToPermId = new HashMap<String, String>();
	
	// Using a queue to process operations (sync transactions) in a FIFO manner
	private static ConcurrentLinkedQueue<SyncOperation> operations;
	
	// Keep track of sync status and what may be interrupting the sync
	private static Boolean canSync = true;
	private static Boolean canResume = true;
	private static Boolean didPauseForFullSync = false;
	private static Boolean didPauseForWorkout = false;
	
	// Singleton instance for this class
	private static SyncQueue syncQueue;
	
	private static int UNIQUE_BACKGROUND_SYNC_ID = 27986203;
	private static String SyncOperationClassNameKey = "className";
	
	private SyncQueue(Context theContext) {
		context = theContext.getApplicationContext();
		listener = null;
	}
	
	// method to return the singleton for this class and recreate the operations queue if necessary
	// calling this must be the first thing that happens before calling anything else in the singleton
	public synchronized static SyncQueue getInstance(Context context) {
		if (syncQueue == null) {
			syncQueue = new SyncQueue(context);
			loadOperationsQueue();
		}
		return syncQueue;
	}
	
	/**
	 * Replaces the queue with an empty one and overwrites the saved file; the temp-to-perm id map
	 * is kept.
	 */
	public static void clearQueue() {
		queueLock.lock();
		operations = new ConcurrentLinkedQueue<SyncOperation>();
		_saveOperationsQueue();
		queueLock.unlock();
	}
	
	// --------------------------------------------------------------------
	// -------------- Stuff to deal with data persistence  ----------------
	// --------------------------------------------------------------------
	
	private static void loadOperationsQueue() {
		queueLock.lock();
		operations = new ConcurrentLinkedQueue<SyncOperation>();
		String queueString = FileUtil.readFromFile(context, archiveFileName);
		if (queueString == null) {
			queueLock.unlock();
			return;
		}
		
		JSONArray queue = JSONUtils.getJSONArrayFromString(queueString);
		if (queue == null) {
			queueLock.unlock();
			return;
		}
		
		DebugLog.i(TAG, "Loading operations queue of size " + queue.length(), "Sync");
		
		for (int i = 0; i < queue.length(); i++) {
			JSONObject operationDictionary = JSONUtils.getJSONObjectFromArray(queue, i);
			String className = JSONUtils.getString(operationDictionary, SyncOperationClassNameKey);
			if (className == null) {
				DebugLog.e(TAG, "Didn't find a class name for an object in the queue at position " + i, "Sync");
			} else {
				DebugLog.i(TAG, "Recreating a SyncOperation with class name " + className, "Sync");
				try {
					// Operations are rebuilt by class name with the no-argument constructor; a
					// class that is missing or has no accessible no-argument constructor is logged
					// and dropped.
					Class<?> classType = Class.forName(className);
					SyncOperation op = (SyncOperation) classType.newInstance();
					op.fromJson(operationDictionary);
					operations.add(op);
				} catch (ClassNotFoundException e) {
					DebugLog.e(TAG, "ClassNotFoundException while trying to instantiate a SyncOperation: " + e.getStackTrace(), "Sync");
				} catch (InstantiationException e) {
					DebugLog.e(TAG, "InstantiationException while trying to instantiate a SyncOperation: " + e.getStackTrace(), "Sync");
				} catch (IllegalAccessException e) {
					DebugLog.e(TAG, "IllegalAccessException while trying to instantiate a SyncOperation: " + e.getStackTrace(), "Sync");
				}
			} 
		}
		
		// Resumes a queue left over from a previous process.
		if (operations.size() > 0) {
			_startService(context);
		}
		
		queueLock.unlock();
	}
	
	/**
	 * Callers must hold queueLock; every entry stores its class name under "className" so
	 * loadOperationsQueue can recreate it.
	 */
	private static void _saveOperationsQueue() {
		DebugLog.i(TAG, "Saving operations queue; length is " + operations.size(), "Sync");
		JSONArray queue = new JSONArray();
		Object[] operationsArray = operations.toArray();
		for (int i = 0; i < operationsArray.length; i++) {
			SyncOperation op = (SyncOperation) operationsArray[i];
			JSONObject operationDictionary = new JSONObject();
			op.toJson(operationDictionary);
			JSONUtils.put(operationDictionary, SyncOperationClassNameKey, op.getClass().getName());
			queue.put(operationDictionary);
		}
		FileUtil.writeToFile(context, archiveFileName, queue.toString());
	}
	
	// --------------------------------------------------------------------
	// ---------------  Stuff to manage the operations queue  -------------
	// --------------------------------------------------------------------
	
	// add an operation to the queue
	public static void add(SyncOperation operation, Context context) {
		getInstance(context);
		queueLock.lock();
		_add(operation, context);
		queueLock.unlock();
	}
	
	private static void _add(SyncOperation operation, Context context) {
		DebugLog.i(TAG, "Adding an operation of type " + (operation != null ? operation.getClass().toString() : "null") + " to the operations queue; current size of queue is " + operations.size(), "Sync");
		// decide whether to start the service if this is the first operation we're adding
		Boolean shouldStartSyncThread = operations.isEmpty();
		if (operation != null) {
			// apply any known temp id to perm id replacement to the new operation
			operations.add(operation);
			for (String tempId : tempIdToPermId.keySet()) {
				if (tempId.equals(operation.getId())) {
					String permId = tempIdToPermId.get(tempId);
					operation.setId(permId);
				}
			}
			_saveOperationsQueue();
		}
		if (shouldStartSyncThread && canSync) {
			_startService(context);
		}
	}
	
	public static void addIfNotInQueue(SyncOperation operation, Context context) {
		if (operation != null) {
			getInstance(context);
			queueLock.lock();
			DebugLog.i(TAG, "addIfNotInQueue: operation of type " + operation.getClass() + " with id " + operation.getId(), "Sync");
			boolean shouldAdd = true;
			// TODO: We're going through potentially the entire queue to add ONE thing.  There's got to be a faster way.
			for (SyncOperation op : operations) {
				// The duplicate check is skipped entirely when the new operation is itself
				// cancelled, so a cancelled operation is always added.
				if (!operation.isCancelled()) {
					if (op.getId() != null && op.getId().equals(operation.getId())) {
						shouldAdd = false;
					}
				}
			}
			if (shouldAdd) {
				_add(operation, context);
			} else {
				DebugLog.i(TAG, " -- operation was already in queue", "Sync");
			}
			queueLock.unlock();
		}
	}
	
	// start an IntentService for processing operations
	private static void _startService(Context context) {
		DebugLog.i(TAG, "Starting the intent service for the operations queue", "Sync");
		Intent intent = new Intent(context.getApplicationContext(), DigifitSyncIntentService.class);
		context.startService(intent);
	}
	
	// Provide a method for updating existing SyncOperations with the appropriate updated id for foreign tables, etc.
	public static void changeTempIdToPermId(String tempId, String permId, Context context) {
		getInstance(context);
		queueLock.lock();
		Boolean shouldSave = false;
		for (SyncOperation operation : operations) {
			if (operation.getId() != null && operation.getId().equals(tempId)) {
				operation.setId(permId);
				shouldSave = true;
			}
		}
		// add the tempid to permid map for any operations that are added to the queue afterwards
		tempIdToPermId.put(tempId, permId);
		if (shouldSave) {
			_saveOperationsQueue();
		}
		queueLock.unlock();
	}
	
	// Provide a method to tell how many entities with a certain id have something in the queue
	// this is important for deciding whether to pull an update or not
	public static int getPendingTransactionCountForID(String id, Context context) {
		getInstance(context);
		queueLock.lock();
		int result = 0;
		for (SyncOperation operation : operations) {
			// skip cancelled operations and operations without an id
			if (operation.isCancelled() || operation.getId() == null) {
				continue;
			} else if (operation.getId().equals(id)) {
				result++;
			}
		}
		queueLock.unlock();
		return result;
	}
	
	/**
	 * Cancels every queued operation and returns false when work remains; the caller is notified
	 * through the listener once the service drains the queue. Returns true, with sync off, when
	 * the queue is already empty.
	 */
	public static Boolean prepareForFullSync(QueueEmptiedListener emptiedListener, Context context) {
		getInstance(context);
		DebugLog.i(TAG, "Preparing for full sync", "Sync");
		queueLock.lock();
		// Blocks resumeQueue until fullSyncComplete; didPauseForFullSync is set only if sync was
		// running, so completion restarts only what this call paused.
		canResume = false;
		if (canSync) {
			didPauseForFullSync = true;
		}
		if (operations.size() == 0) {
			canSync = false;
			queueLock.unlock();
			return true;
		} else {
			for (SyncOperation operation : operations) {
				operation.cancel();
			}
			listener = emptiedListener;
			if (!canSync) {
				_startService(context);
			}
			queueLock.unlock();
			return false;
		}
	}
	
	public static void fullSyncComplete(Context context) {
		getInstance(context);
		DebugLog.i(TAG, "Full sync complete", "Sync");
		queueLock.lock();
		canResume = true;
		listener = null;
		if (didPauseForFullSync) {
			didPauseForFullSync = false;
			canSync = true;
			_startService(context);
		}
		queueLock.unlock();
	}
	
	/**
	 * Pauses without cancelling queued operations; workoutEnded restarts the service only if this
	 * call was the one that stopped sync.
	 */
	public static Boolean prepareForStartWorkout(Context context) {
		getInstance(context);
		DebugLog.i(TAG, "Preparing for start workout", "Sync");
		queueLock.lock();
		canResume = false;
		if (canSync) {
			canSync = false;
			didPauseForWorkout = true;
		}
		queueLock.unlock();
		return true;
	}
	
	public static void workoutEnded(Context context) {
		getInstance(context);
		DebugLog.i(TAG, "Workout ended", "Sync");
		queueLock.lock();
		canResume = true;
		if (didPauseForWorkout) {
			didPauseForWorkout = false;
			canSync = true;
			_startService(context);
		}
		queueLock.unlock();
	}
	
	// resume the queue
	public static Boolean resumeQueue(Context context) {
		getInstance(context);
		DebugLog.i(TAG, "Resume queue called", "Sync");
		queueLock.lock();
		if (canSync) {
			queueLock.unlock();
			DebugLog.i(TAG, "Queue was already running", "Sync");
			return true; // queue was already running
		} else if (canResume) {
			canSync = true;
			_startService(context);
			queueLock.unlock();
			return true;
		} else {
			queueLock.unlock();
			DebugLog.i(TAG, "Cannot resume!", "Sync");
			return false;
		}
	}
	
	// Provide a method to cancel any operations associated with a certain id
	public static void cancelOperationsWithId(String anId, Context context) {
		getInstance(context);
		queueLock.lock();
		for (SyncOperation operation : operations) {
			if (operation.getId() != null && operation.getId().equals(anId)) {
				DebugLog.i(TAG, "canceling operation with id: " + anId);
				operation.cancel();
			}
		}
		queueLock.unlock();
	}
	
	public interface QueueEmptiedListener {
		public void queueEmptied();
	} // end QueueEmptiedListener interface
	
	public static class DigifitSyncIntentService extends IntentService {
		
		public DigifitSyncIntentService() {
			super("DigifitSyncIntentService");
		} // end DigifitSyncIntentService constructor
		
		@Override
		protected void onHandleIntent(Intent intent) {
			try {
				queueLock.lock();
				// Only peek here so a RETRY result leaves the operation at the head; the lock is
				// released before sync() so other threads can add or cancel while the network call
				// runs.
				SyncOperation operation = operations.peek(); // get first (don't remove in case sync operation is unsuccessful)
				queueLock.unlock();
				if (operation != null) {
					DebugLog.i(TAG, "Attempting to startSync for an object of type " + operation.getClass() + " with id " + operation.getId(), "Sync");
					if (!operation.isCancelled()) {
						SyncOperation.SyncStatus result = operation.sync(getApplicationContext());
						queueLock.lock();
						switch (result) {
							case SYNC_STATUS_OK:
								DebugLog.i(TAG, "Successfully completed the sync operation for an object of type " + operation.getClass() + " with id " + operation.getId(), "Sync");
								operations.poll(); // accomplished, remove from list
								_saveOperationsQueue();
								break;
							case SYNC_STATUS_FATAL:
								operations.poll(); // fatal error, remove from list
								_saveOperationsQueue();
								DebugLog.e(TAG, "An error was returned when starting sync for an object of type " + operation.getClass() + " with id " + operation.getId() + ".  Discarding operation from queue.", "Sync");
								break;
							case SYNC_STATUS_RETRY:
								DebugLog.i(TAG, "An error was returned when starting sync for an object of type " + operation.getClass() + " with id " + operation.getId() + ".  Pausing queue and rescheduling operations with this id.", "Sync");
								// A cancelled operation that returns RETRY does not pause the
								// queue; it stays at the head and is removed as cancelled on the
								// next run.
								if (!operation.isCancelled()) {
									canSync = false;
								}
								break;
						}
						queueLock.unlock();
					} else {
						queueLock.lock();
						if (operations.peek() != null) {
							operations.poll(); // operation was canceled, remove from list
						}
						_saveOperationsQueue();
						queueLock.unlock();
					}
					// safely start the next item
					SyncOperation next = operations.peek();
					if (canSync || (listener != null && next != null && next.isCancelled())) {
						startService(intent);
					}
				}
				queueLock.lock();
				// Notify if a listener is present and queue is empty
				if (listener != null && operations.size() == 0) {
					// Keeps sync off after the queue drains for a full sync; canSync stays false
					// until fullSyncComplete sets it back.
					if (didPauseForFullSync) {
						canSync = false;
					}
					listener.queueEmptied();
					listener = null;
				}
				queueLock.unlock();
			} catch (Exception e) {
				DebugLog.e(TAG, "An error of type " + e.getClass() + " (message: " + e.getMessage() + " cause: " + e.getCause() + ") occured in handling an operation in a digifit sync queue.  Stack trace: " + e.getStackTrace().toString(), "Sync");
				queueLock.lock();
				if (operations.peek() != null) {
					operations.poll();
				}
				_saveOperationsQueue();
				while (((ReentrantLock) queueLock).isHeldByCurrentThread()) {
					queueLock.unlock();
				}
			}
		} // end onHandleIntent
	} // end DigifitSyncIntentService class
	
} // end SyncQueue class
