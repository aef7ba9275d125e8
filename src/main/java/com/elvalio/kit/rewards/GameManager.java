/*
 * Keeps one persistent store of reward data: experience and badge definitions, recorded
 * experiences, earned badges, a running experience-point total, a pending-reward flag and two sync
 * dates, all held in a single archive object that FileUtil writes to a JSON file after most
 * changes. The instance must first be created with getInstance(context) or setAppGameManager; the
 * context-free getInstance() throws until then. Most public instance methods take a ReentrantLock
 * and call an underscore-prefixed private method that assumes the lock is held. The static record
 * methods hand work to an AppGameManager when one is set and otherwise record into the archive;
 * the "directly" variants always record into the archive. Recording an experience looks up its
 * definition by path, appends a record, adds occurrences times the definition's point value to the
 * total, sets the pending flag and saves.
 */
package com.elvalio.kit.rewards;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GameManager {
	private static final String TAG = "GameManager";
    /**
     * Set to the application context by the constructor and read by _saveArchive, so every save
     * goes through the context of the most recently constructed instance.
     */
    private static Context context;
    /**
     * Stays null until getInstance(context), setAppGameManager or loadFromArchive creates an
     * instance.
     */
    private static GameManager instance = null;

    /**
     * Guards the archive. It must be reentrant: directlyRecordEarnedBadge holds it while
     * _recordEarnedBadge calls getGameBadgeDefinitionByPath, which locks it again on the same
     * thread, and a non-reentrant lock would deadlock there.
     */
    private Lock gameManagerLock;
	/**
	 * Returned by getArchiveFileName so FileUtil knows which file to read and write.
	 */
	private static final String archiveFileName = "itmp_gameManagerArchive.json";
	/**
	 * TypeToken captures the archive's full type so Gson can rebuild it, including its generic
	 * lists, when the file is read.
	 */
	private static final Type archiveType = new TypeToken<GameManagerArchive>() {}.getType();

	// Observers
	private static final String kGameManagerPlayerDidEarnExperiencePoints = "playerDidEarnExperiencePoints";
	private static final String kGameManagerPlayerDidAcknowledgeNewExperiencePoints = "playerDidAcknowledgeNewExperiencePoints";
	private static final String kGameManagerPlayerDidEarnBadge = "playerDidEarnBadge";


	// Archive Object
	class GameManagerArchive implements FileUtil.GsonArchiveObject {
		/**
		 * Only _resetGameData writes this field in the code here; it sets it back to zero.
		 */
		int gameEventPointsTotal;
		/**
		 * Running sum of occurrences times experiencePointsValue over every record passed through
		 * _recordGamePointsForExperienceRecord; for example, 3 occurrences of a 10-point
		 * definition add 30. Only _resetGameData lowers it, setting it to zero without touching
		 * the history.
		 */
		int gameExperiencePointsTotal;
		/**
		 * Set to true by each recorded experience and cleared only by
		 * _userAcknowledgedPendingExperiencePoints.
		 */
		boolean hasPendingReward;
		GameLevelDefinition.GameLevelId level;
		float pctCompleted;
		/**
		 * Definitions are found by path. Adding does not check for duplicates, so if two share a
		 * path the lookup returns the earlier one.
		 */
		ArrayList<GameExperienceDefinition> gameExperienceDefinitions = new ArrayList<GameExperienceDefinition>();
		ArrayList<GameBadgeDefinition> gameBadgeDefinitions = new ArrayList<GameBadgeDefinition>();
		ArrayList<GameEventDefinition> gameEventHistory = new ArrayList<GameEventDefinition>();
		/**
		 * Each recorded experience is appended here; the lookup methods and the update by client
		 * id scan this list.
		 */
		ArrayList<GameExperienceRecord> gameExperienceHistory = new ArrayList<GameExperienceRecord>();
		ArrayList<GameExperienceRecord> gameExperiencePointsHistory = new ArrayList<GameExperienceRecord>();
		ArrayList<GameBadgeRecord> badgesEarned = new ArrayList<GameBadgeRecord>();
		/**
		 * Both sync dates stay null until their setters are called; the setters save the archive
		 * right away.
		 */
		Date experiencesLastSyncDate = null;
		Date badgesLastSyncDate = null;

		@Override
		public Type getType() {
			// Lets FileUtil deserialize the file back into a GameManagerArchive.
			return archiveType;
		}

		@Override
		public String getArchiveFileName() {
			return archiveFileName;
		}

	}


	// Archive Object
	private GameManagerArchive archive;
	/**
	 * When non-null, the static record methods without "directly" and recordExperienceRecord pass
	 * their work to this object instead of the archive. It is not a field of the archive, so it is
	 * never saved to disk and must be set again after each process start.
	 */
	private AppGameManager appGameManager;

	/**
	 * Builds a fresh instance first so its empty archive can be handed to FileUtil as a template
	 * that supplies the type and file name. It assigns the static instance as a side effect and
	 * returns null when nothing was read; getInstance(context) then replaces instance with a new
	 * empty manager.
	 */
	private static GameManager loadFromArchive(Context context) {
		instance = new GameManager(context);

		// GameManager Loaded from Disk Archive
		GameManagerArchive readArchive =
				(GameManagerArchive) FileUtil.unarchiveObjectFromFile(context, instance.archive);
		if(readArchive == null) {
			return null;
		}

		instance.archive = readArchive;
		return instance;
	}

	// Private: Writes our archive Object to disk. This occurs any time our results change.
	private void _saveArchive() {
		// Writes the whole archive each time, so cost grows with the size of the history lists.
		// Most callers hold the lock here, so nothing changes the archive while it is written.
		FileUtil.archiveObjectToFile(context, archive);
	}


// Lifecycle
	public synchronized static GameManager getInstance() {
		// Nothing here can build an instance without a context, so a call before any
		// getInstance(context) or setAppGameManager fails at once.
		if (instance == null) {
			throw new RuntimeException("Game Manager requires context to operate. Please call getInstance(context) first!!!");
		}
		return instance;
	}

	/**
	 * Get the overall singleton instance of the GameManger.  Will create GameManager if not instantiated yet.
	 *
	 * @return The one common singleton instance for the GameManager.
	 */
	public synchronized static GameManager getInstance(Context context) {
		// Synchronized on the class, so two threads cannot both create an instance. A saved
		// archive is tried first, and an empty manager is used when none can be read.
		if (instance == null) {
			instance = loadFromArchive(context);
			if(instance == null) {
				instance = new GameManager(context);
			}
		}
		return instance;
	} // end of getInstance()

	/**
	 * Private constructor to prevent instantiation.
	 */
	private GameManager(Context theContext) {
		// Keeps the application context rather than the one passed in, since the value is held in
		// a static field for the life of the process.
		context = theContext.getApplicationContext();
		archive = new GameManagerArchive();
		gameManagerLock = new ReentrantLock();
	}

	public static synchronized void setAppGameManager(Context context, AppGameManager appGameManager) {
		// Creates the instance from the saved archive if it does not exist yet, so this call can
		// come before any getInstance call.
		GameManager.getInstance(context).appGameManager = appGameManager;
	}

	public Date getExperiencesLastSyncDate() {
        // Same pattern throughout: lock, call the underscore method that assumes the lock is held,
        // unlock, then return the value read under the lock.
        gameManagerLock.lock();
		Date date = _getExperiencesLastSyncDate();
		gameManagerLock.unlock();
		return date;
	}

	private Date _getExperiencesLastSyncDate() {
		return archive.experiencesLastSyncDate;
	}

	public void setExperiencesLastSyncDate(Date date) {
		gameManagerLock.lock();
		_setExperiencesLastSyncDate(date);
		gameManagerLock.unlock();
	}

	private void _setExperiencesLastSyncDate(Date date) {
		archive.experiencesLastSyncDate = date;
		_saveArchive();
	}

	public Date getBadgesLastSyncDate() {
		gameManagerLock.lock();
		Date date = _getBadgesLastSyncDate();
		gameManagerLock.unlock();
		return date;
	}

	private Date _getBadgesLastSyncDate() {
		return archive.badgesLastSyncDate;
	}

	public void setBadgesLastSyncDate(Date date) {
		gameManagerLock.lock();
		_setBadgesLastSyncDate(date);
		gameManagerLock.unlock();
	}

	private void _setBadgesLastSyncDate(Date date) {
		archive.badgesLastSyncDate = date;
		_saveArchive();
	}

    public void resetGameData() {
        gameManagerLock.lock();
        _resetGameData();
        gameManagerLock.unlock();
    }

    /**
     * Zeros only the two totals. Definitions, histories, earned badges, the pending flag and the
     * sync dates are all kept.
     */
    private void _resetGameData() {
        archive.gameEventPointsTotal = 0;
        archive.gameExperiencePointsTotal = 0;
        _saveArchive();
    }

    public void addGameExperienceDefinition(GameExperienceDefinition theDef) {
        gameManagerLock.lock();
        // Stores a new definition built from the caller's fields instead of the caller's object,
        // so later changes to that object do not reach the archive.
        GameExperienceDefinition def = new GameExperienceDefinition(theDef.getName(), theDef.getDescription(), theDef.experiencePointsValue, theDef.getIconName(), theDef.getPath());
        _addGameExperienceDefinition(def);
        gameManagerLock.unlock();
    }

    private void _addGameExperienceDefinition(GameExperienceDefinition theDef) {
        archive.gameExperienceDefinitions.add(theDef);
        _saveArchive();
    }

    public GameExperienceDefinition getGameExperienceDefinitionByPath(String path) {
        gameManagerLock.lock();
        GameExperienceDefinition theDef = _getGameExperienceDefinitionByPath(path);
        gameManagerLock.unlock();
        return theDef;
    }

    /**
     * Linear scan, with the first match winning. Definitions whose path is null never match, and a
     * null path argument matches nothing because equals(null) is false.
     */
    private GameExperienceDefinition _getGameExperienceDefinitionByPath(String path) {
        GameExperienceDefinition theDef = null;
        GameExperienceDefinition theDefTest;
        int count = archive.gameExperienceDefinitions.size();
        String nameTest;
        for(int i = 0; i < count; i++) {
            theDefTest = archive.gameExperienceDefinitions.get(i);
            nameTest = theDefTest.getPath();
            if(nameTest != null && nameTest.equals(path)) {
                theDef = theDefTest;
                break;
            }
        }

        // Return a copy, not the archived definition itself
        GameExperienceDefinition returnDef = null;
        if(theDef != null) {
            // Hands back a new object built from the archived fields, so callers cannot change the
            // archived definition through the result.
            returnDef = new GameExperienceDefinition(theDef.getName(), theDef.getDescription(), theDef.experiencePointsValue, theDef.getIconName(), theDef.getPath());
        }
        return returnDef;
    }

    public void addGameBadgeDefinition(GameBadgeDefinition theDef) {
        gameManagerLock.lock();
        // Stores the object returned by definitionWithBadgeDefinition rather than theDef itself,
        // the same as the experience form.
        GameBadgeDefinition badgeDef = GameBadgeDefinition.definitionWithBadgeDefinition(theDef);
        _addGameBadgeDefinition(badgeDef);
        gameManagerLock.unlock();
    }

    private void _addGameBadgeDefinition(GameBadgeDefinition theDef) {
        archive.gameBadgeDefinitions.add(theDef);
        _saveArchive();
    }

    public GameBadgeDefinition getGameBadgeDefinitionByPath(String path) {
        gameManagerLock.lock();
        GameBadgeDefinition theDef = _getGameBadgeDefinitionByPath(path);
        gameManagerLock.unlock();
        return theDef;
    }

    /**
     * Works like the experience lookup: first definition whose non-null path equals path, returned
     * through definitionWithBadgeDefinition; null when nothing matches.
     */
    private GameBadgeDefinition _getGameBadgeDefinitionByPath(String path) {
        GameBadgeDefinition theDef = null;
        GameBadgeDefinition theDefTest;
        int count = archive.gameBadgeDefinitions.size();
        String nameTest;
		for(int i = 0; i < count; i++) {
            theDefTest = archive.gameBadgeDefinitions.get(i);
            nameTest = theDefTest.getPath();
            if(nameTest != null && nameTest.equals(path)) {
                theDef = theDefTest;
                break;
            }
        }

        GameBadgeDefinition returnDef = null;
        if(theDef != null) {
            returnDef = GameBadgeDefinition.definitionWithBadgeDefinition(theDef);
        }
        return returnDef;
    }

	private void loadGameLevels() {
	}

    public int getExperiencePointsBalance() {
        // Reads the total straight from the archive without taking the lock.
        return archive.gameExperiencePointsTotal;
    }

    /**
     * Sums getPoints over the history copies whose definition path equals path. For example,
     * records of 20 and 30 points on path "a" plus one of 10 on "b" give 50 for "a"; an unknown or
     * null path gives 0.
     */
    public int getExperiencePointsBalanceForPath(String path) {
		ArrayList<GameExperienceRecord> allRecords;
		allRecords = getExperienceHistory();

		GameExperienceRecord record;
		int pointsBalance = 0;
		for(Iterator<GameExperienceRecord> i = allRecords.iterator(); i.hasNext();) {
			record = i.next();
			String recordPath = record.experienceDefinition.getPath();
			if(recordPath != null && recordPath.equals(path)) {
				pointsBalance += record.getPoints();
			}
		}
		return pointsBalance;
	}

	/**
	 * Builds a new list of records copied with recordWithExperienceRecord, in history order; an
	 * empty history gives an empty list. The archive is read here without the lock.
	 */
	public ArrayList<GameExperienceRecord> getExperienceHistory() {
		GameExperienceRecord theRecord;
		int count = archive.gameExperienceHistory.size();

		ArrayList<GameExperienceRecord> theArray = new ArrayList<GameExperienceRecord>();
		GameExperienceRecord recordCopy;
		for (int i = 0; i < count; i++) {
			theRecord = archive.gameExperienceHistory.get(i);
			recordCopy = GameExperienceRecord.recordWithExperienceRecord(theRecord);
			theArray.add(recordCopy);
		}
		return theArray;
	}

	public ArrayList<GameExperienceDefinition> getExperienceDefinitions() {
        gameManagerLock.lock();
        ArrayList<GameExperienceDefinition> returnArray = new ArrayList<GameExperienceDefinition>();
		// The list is new, but addAll copies references, so the elements are the archived
		// definition objects themselves.
		returnArray.addAll(archive.gameExperienceDefinitions);
        gameManagerLock.unlock();
        return returnArray;
	}

    public GameExperienceRecord getCompletedExperienceWithDefinition(GameExperienceDefinition expDef) {
        gameManagerLock.lock();
        GameExperienceRecord exp = _getCompletedExperienceWithDefinition(expDef);
        gameManagerLock.unlock();
        return exp;
    }

    /**
     * Has no break, so the scan runs to the end and the last match wins. With two records on the
     * same path, the copy of the one appended later is returned. It compares the expDefinitionPath
     * field, not getPath().
     */
    private GameExperienceRecord _getCompletedExperienceWithDefinition(GameExperienceDefinition expDef) {
        GameExperienceRecord returnRecord = null;

        GameExperienceRecord theRecord;
        String expDefinitionPath;
		int count = archive.gameExperienceHistory.size();
        for (int i = 0; i < count; i++) {
            theRecord = archive.gameExperienceHistory.get(i);
            expDefinitionPath = theRecord.experienceDefinition.expDefinitionPath;
            if(expDefinitionPath != null && expDefinitionPath.equals(expDef.expDefinitionPath)) {
                returnRecord =  GameExperienceRecord.recordWithExperienceRecord(theRecord);
            }
        }
        return returnRecord;
    }

    public GameExperienceRecord getCompletedExperienceWithClientId(String clientId) {
        gameManagerLock.lock();
        GameExperienceRecord exp = _getCompleteExperienceWithClientId(clientId);
        gameManagerLock.unlock();
        return exp;
    }

    /**
     * Same last-match scan keyed on clientId. Records with a null clientId never match, so a null
     * argument returns null.
     */
    private GameExperienceRecord _getCompleteExperienceWithClientId(String clientId) {
        GameExperienceRecord returnRecord = null;

        GameExperienceRecord theRecord;
        String testClientId;
		int count = archive.gameExperienceHistory.size();
        for (int i = 0; i < count; i++) {
            theRecord = archive.gameExperienceHistory.get(i);
            testClientId = theRecord.clientId;
            if(testClientId != null && testClientId.equals(clientId)) {
                returnRecord = GameExperienceRecord.recordWithExperienceRecord(theRecord);
            }
        }
        return returnRecord;
    }

    public GameExperienceRecord getCompletedExperienceWithServerId(String serverId) {
        gameManagerLock.lock();
        GameExperienceRecord exp = _getCompleteExperienceWithServerId(serverId);
        gameManagerLock.unlock();
        return exp;
    }

    /**
     * Same last-match scan keyed on serverId, which stays null until
     * updateExperienceRecordWithClientId fills it in.
     */
    private GameExperienceRecord _getCompleteExperienceWithServerId(String serverId) {
        GameExperienceRecord returnRecord = null;

        GameExperienceRecord theRecord;
        String testServerId;
		int count = archive.gameExperienceHistory.size();
        for (int i = 0; i < count; i++) {
            theRecord = archive.gameExperienceHistory.get(i);
            testServerId = theRecord.serverId;
            if(testServerId != null && testServerId.equals(serverId)) {
                returnRecord = GameExperienceRecord.recordWithExperienceRecord(theRecord);
            }
        }
        return returnRecord;
    }

    public ArrayList<GameBadgeRecord> getEarnedBadges() {
        gameManagerLock.lock();
        ArrayList<GameBadgeRecord> badgesArray = _getEarnedBadges();
        gameManagerLock.unlock();
        return badgesArray;
    }

    /**
     * Returns copies made with recordWithBadgeRecord, in the order the badges were earned.
     */
    private ArrayList<GameBadgeRecord> _getEarnedBadges() {
        ArrayList<GameBadgeRecord> theArray;
        GameBadgeRecord theRecord;
		int count = archive.badgesEarned.size();

        theArray = new ArrayList<GameBadgeRecord>();
        GameBadgeRecord recordCopy;
        for (int i = 0; i < count; i++) {
            theRecord = archive.badgesEarned.get(i);
            recordCopy = GameBadgeRecord.recordWithBadgeRecord(theRecord);
            theArray.add(recordCopy);
        }
        return theArray;
    }

    public GameBadgeRecord getEarnedBadgeWithClientId(String clientId) {
        gameManagerLock.lock();
        GameBadgeRecord record = _getEarnedBadgeWithClientId(clientId);
        gameManagerLock.unlock();
        return record;
    }

    /**
     * Last record whose non-null clientId equals clientId wins, returned as a copy.
     */
    private GameBadgeRecord _getEarnedBadgeWithClientId(String clientId) {
        GameBadgeRecord returnRecord = null;

        GameBadgeRecord theRecord;
        String testClientId;
		int count = archive.badgesEarned.size();
        for (int i = 0; i < count; i++) {
            theRecord = archive.badgesEarned.get(i);
            testClientId = theRecord.clientId;
            if(testClientId != null && testClientId.equals(clientId)) {
                returnRecord = GameBadgeRecord.recordWithBadgeRecord(theRecord);
            }
        }
        return returnRecord;
    }

    public GameBadgeRecord getEarnedBadgeWithServerId(String serverId) {
        gameManagerLock.lock();
        GameBadgeRecord record = _getEarnedBadgeWithServerId(serverId);
        gameManagerLock.unlock();
        return record;
    }

    /**
     * Last record whose non-null serverId equals serverId wins. serverId is set by
     * updateBadgeRecordWithClientId.
     */
    private GameBadgeRecord _getEarnedBadgeWithServerId(String serverId) {
        GameBadgeRecord returnRecord = null;

        GameBadgeRecord theRecord;
        String testServerId;
		int count = archive.badgesEarned.size();
        for (int i = 0; i < count; i++) {
            theRecord = archive.badgesEarned.get(i);
            testServerId = theRecord.serverId;
            if(testServerId != null && testServerId.equals(serverId)) {
                returnRecord = GameBadgeRecord.recordWithBadgeRecord(theRecord);
            }
        }
        return returnRecord;
    }

    public GameBadgeRecord getEarnedBadgeWithDefinition(GameBadgeDefinition badgeDef) {
        gameManagerLock.lock();
        GameBadgeRecord badge = _getEarnedBadgeWithDefinition(badgeDef);
        gameManagerLock.unlock();
        return badge;
    }

    /**
     * Matches on the badge definition's getPath() and keeps the last match, so a badge earned
     * twice returns the later record.
     */
    private GameBadgeRecord _getEarnedBadgeWithDefinition(GameBadgeDefinition badgeDef) {
        GameBadgeRecord returnRecord = null;

        GameBadgeRecord theRecord;
        String path;
		int count = archive.badgesEarned.size();
        for (int i = 0; i < count; i++) {
            theRecord = archive.badgesEarned.get(i);
            path = theRecord.badgeDefinition.getPath();
            if(path != null && path.equals(badgeDef.getPath())) {
                returnRecord = GameBadgeRecord.recordWithBadgeRecord(theRecord);
            }
        }
        return returnRecord;
    }

	public ArrayList<GameBadgeDefinition> getBadgeDefinitions() {
		gameManagerLock.lock();
		// Returns the archived list itself, not a copy, so the caller sees later additions and
		// shares the list with the archive.
		ArrayList<GameBadgeDefinition> returnArray = archive.gameBadgeDefinitions;
		gameManagerLock.unlock();
		return returnArray;
	}

    public GameLevelDefinition getCurrentGameLevel() {
        return null;
    }

	public boolean hasPendingExperiencePoints() {
		// Reads the flag without the lock; it is true after any recorded experience until
		// acknowledged.
		return archive.hasPendingReward;
	}
	
	public void recordGameEvent(String eventId) {

	}

    public static void recordGameExperience(String path) {
        // Every static record method needs an existing instance; without one, getInstance()
        // throws. This form records 1 occurrence, dated now, with no unique context.
        GameManager mgr = getInstance();
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordGameExperience(path, 1, null, new Date());
        } else {
            mgr.recordGameExperience(path, 1, null, new Date());
        }
    }

    public static void directlyRecordGameExperience(String path) {
        // The "directly" forms skip appGameManager. An AppGameManager can call them to store
        // locally, whereas calling the routing forms from inside its own methods would hand the
        // work back to itself.
        GameManager mgr = getInstance();
        mgr.recordGameExperience(path, 1, null, new Date());
    }

    public static void recordGameExperience(String path, Date date) {
        GameManager mgr = getInstance();
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordGameExperience(path, 1, null, date);
        } else {
            mgr.recordGameExperience(path, 1, null, date);
        }
    }

    public static void directlyRecordGameExperience(String path, Date date) {
        GameManager mgr = getInstance();
        mgr.recordGameExperience(path, 1, null, date);
    }

    public static void recordGameExperience(String path, String uniqueContext) {
        GameManager mgr = getInstance();
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordGameExperience(path, 1, uniqueContext, new Date());
        } else {
            mgr.recordGameExperience(path, 1, uniqueContext, new Date());
        }
    }

    public static void directlyRecordGameExperience(String path, String uniqueContext) {
        GameManager mgr = getInstance();
        mgr.recordGameExperience(path, 1, uniqueContext, new Date());
    }

    /**
     * The occurrences count is passed through unchanged; it later multiplies the definition's
     * point value.
     */
    public static void recordGameExperience(String path, int occurrences) {
        GameManager mgr = getInstance();
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordGameExperience(path, occurrences, null, new Date());
        } else {
            mgr.recordGameExperience(path, occurrences, null, new Date());
        }
    }

    public static void directlyRecordGameExperience(String path, int occurences) {
        GameManager mgr = getInstance();
        mgr.recordGameExperience(path, occurences, null, new Date());
    }

    public static void recordGameExperience(String path, int occurrences, Date date) {
        GameManager mgr = getInstance();
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordGameExperience(path, occurrences, null, date);
        } else {
            mgr.recordGameExperience(path, occurrences, null, date);
        }
    }

    public static void directlyRecordGameExperience(String path, int occurences, Date date) {
        GameManager mgr = getInstance();
         mgr.recordGameExperience(path, occurences, null, date);
    }

    /**
     * The definition is fetched before the lock is taken, since getGameExperienceDefinitionByPath
     * locks on its own. A path with no definition records nothing and gives the caller no sign of
     * it. The record holds a copy of the definition, and its clientId and serverId are left unset.
     */
    private void recordGameExperience(String path, int occurrences, String uniqueContext, Date date) {
		DebugLog.i(TAG, "recordGameExperience(): " + path);

        GameExperienceDefinition theExperienceDefinition;

        // Get the existing Game Experience Definition and save off to this new Experience Record
		theExperienceDefinition = getGameExperienceDefinitionByPath(path);

        if(theExperienceDefinition != null) {
            GameExperienceRecord theExperience;
            theExperience = new GameExperienceRecord();
            theExperience.experienceDefinition = theExperienceDefinition;
            theExperience.eventDate = date;
            theExperience.occurrences = occurrences;
            theExperience.uniqueContext = uniqueContext;

            // The lock covers only the append, the total update and the save, not the lookup
            // above.
            gameManagerLock.lock();
            _recordGamePointsForExperienceRecord(theExperience);
            gameManagerLock.unlock();

        }
    }

	public void recordExperienceRecord(GameExperienceRecord expRecord) {
		// Local records default to fromServer false.
		recordExperienceRecord(expRecord, false);
	}

	public void recordExperienceRecord(GameExperienceRecord expRecord, boolean fromServer) {
		// The copy is stored only on the local branch. appGameManager receives the caller's
		// original object and the fromServer flag, while the local branch does not use fromServer.
		GameExperienceRecord r = GameExperienceRecord.recordWithExperienceRecord(expRecord);
		if(appGameManager != null) {
			appGameManager.recordExperienceRecord(expRecord, fromServer);
		} else {
			gameManagerLock.lock();
			_recordExperienceRecord(r);
			gameManagerLock.unlock();
		}
	}

	public void directlyRecordExperienceRecord(GameExperienceRecord expRecord) {
        // Stores a copy, so the caller's record object is not the one held in the history.
        GameExperienceRecord r = GameExperienceRecord.recordWithExperienceRecord(expRecord);
        gameManagerLock.lock();
        _recordExperienceRecord(r);
        gameManagerLock.unlock();
    }

    private void _recordExperienceRecord(GameExperienceRecord expRecord) {
        _recordGamePointsForExperienceRecord(expRecord);
    }

    /**
     * Order matters: the record is appended, the total is raised and the pending flag is set
     * before the save, so the file holds all three. For example, a total of 40 plus a record of 2
     * occurrences at 15 points becomes 70. The caller must hold the lock.
     */
    private void _recordGamePointsForExperienceRecord(GameExperienceRecord expRecord) {
        archive.gameExperienceHistory.add(expRecord);
        archive.gameExperiencePointsTotal += (expRecord.occurrences * expRecord.experienceDefinition.experiencePointsValue);
        archive.hasPendingReward = true;

        notifyNewExperiencePointsAwarded(archive.gameExperiencePointsTotal);
		checkForNewAchievements();
        checkForNewLevel();
        _saveArchive();
    }

    public static void recordEarnedBadge(String path) {

        // Routes to appGameManager with the current date when one is set; otherwise records
        // locally through the "directly" form.
        GameManager mgr = getInstance();
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordEarnedBadge(path, new Date());
        } else {
            directlyRecordEarnedBadge(path);
        }
    }

    public static void directlyRecordEarnedBadge(String path) {
        GameManager mgr = getInstance();
        // Holds the lock across _recordEarnedBadge, which relies on the lock being reentrant for
        // its inner definition lookup.
        mgr.gameManagerLock.lock();
        mgr._recordEarnedBadge(path, new Date());
        mgr.gameManagerLock.unlock();
    }

    public static void recordEarnedBadge(String path, Date date) {
        GameManager mgr = getInstance();

        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordEarnedBadge(path, date);
        } else {
            directlyRecordEarnedBadge(path, date);
        }
    }

    public static void directlyRecordEarnedBadge(String path, Date date) {
        GameManager mgr = getInstance();
        mgr.gameManagerLock.lock();
        mgr._recordEarnedBadge(path, date);
        mgr.gameManagerLock.unlock();
    }

    /**
     * An unknown path records nothing. There is no check for a badge already earned, so the same
     * path recorded twice adds two records. The save runs before the notification.
     */
    private void _recordEarnedBadge(String path, Date date) {
		DebugLog.i(TAG, "_recordEarnedBadge(): " + path);

        GameBadgeDefinition theBadgeDefinition;

        // Get the existing Game Badge Definition and save off to this new Badge Record
		theBadgeDefinition = getGameBadgeDefinitionByPath(path);

        if(theBadgeDefinition != null) {
            GameBadgeRecord theBadge;
            theBadge = new GameBadgeRecord();
            theBadge.badgeDefinition = theBadgeDefinition;
            theBadge.eventDate = date;

            archive.badgesEarned.add(theBadge);
            _saveArchive();
			notifyNewBadgeAwarded(theBadgeDefinition);
        }
    }

	public static void recordBadgeRecord(GameBadgeRecord badgeRecord) {
		recordBadgeRecord(badgeRecord, false);
	}

    public static void recordBadgeRecord(GameBadgeRecord badgeRecord, boolean fromServer) {
        GameManager mgr = getInstance();
        // As with experiences, the copy is stored locally and appGameManager receives the caller's
        // original record.
        GameBadgeRecord r = GameBadgeRecord.recordWithBadgeRecord(badgeRecord);
        if(mgr.appGameManager != null) {
            mgr.appGameManager.recordBadgeRecord(badgeRecord, fromServer);
        } else {
            mgr.gameManagerLock.lock();
            mgr._recordBadgeRecord(r);
            mgr.gameManagerLock.unlock();
        }
    }

    public static void directlyRecordBadgeRecord(GameBadgeRecord badgeRecord) {
        GameManager mgr = getInstance();
        GameBadgeRecord r = GameBadgeRecord.recordWithBadgeRecord(badgeRecord);
        mgr.gameManagerLock.lock();
        mgr._recordBadgeRecord(r);
        mgr.gameManagerLock.unlock();
    }

    /**
     * Stores the record object it is given; both callers pass a copy. The caller must hold the
     * lock.
     */
    private void _recordBadgeRecord(GameBadgeRecord badgeRecord) {
        archive.badgesEarned.add(badgeRecord);
        _saveArchive();
        notifyNewBadgeAwarded(badgeRecord.badgeDefinition);
    }

    /**
     * Updates every badge whose non-null clientId matches, not just the first, and returns true if
     * any matched. The archive is saved even when nothing matched.
     */
    public boolean updateBadgeRecordWithClientId(String clientId, String serverId, Date date) {
        boolean success = false;
        gameManagerLock.lock();
        for (GameBadgeRecord badgeRec : archive.badgesEarned) if (badgeRec.clientId != null && badgeRec.clientId.equals(clientId)) {
            badgeRec.serverId = serverId;
            badgeRec.lastTransactionDate = date;
            success = true;
        }
        _saveArchive();
        gameManagerLock.unlock();
        return success;
    }

    /**
     * Same as the badge update; the value passed as uniqueId is stored in serverId, which the
     * lookup by server id then finds.
     */
    public boolean updateExperienceRecordWithClientId(String clientId, String uniqueId, Date date) {
        boolean success = false;
        gameManagerLock.lock();
        for (GameExperienceRecord expRec : archive.gameExperienceHistory) if (expRec.clientId != null && expRec.clientId.equals(clientId)) {
            expRec.serverId = uniqueId;
            expRec.lastTransactionDate = date;
            success = true;
        }
        _saveArchive();
        gameManagerLock.unlock();
        return success;
    }

    public static void addDelegate(GameManagerDelegate d) {
        return;
    }

    public static void removeDelegate(GameManagerDelegate d) {
        return;
    }

    private static void notifyNewExperiencePointsAwarded(int newPoints) {
        return;
    }

    private static void notifyNewExperiencePointsAcknowledgement() {
        return;
    }

	private static void notifyNewBadgeAwarded(GameBadgeDefinition badge) {
		return;
	}

    private void checkForNewAchievements() {

    }

	private void checkForNewLevel() {

    }

	private static void userAcknowledgedPendingExperiencePoints() {
        GameManager mgr = getInstance();
        mgr._userAcknowledgedPendingExperiencePoints();
    }

	/**
	 * Clears the flag under the lock but does not call _saveArchive, so the cleared flag reaches
	 * disk only with the next change that saves the archive.
	 */
	private void _userAcknowledgedPendingExperiencePoints() {
		gameManagerLock.lock();
		archive.hasPendingReward = false;
        gameManagerLock.unlock();
        notifyNewExperiencePointsAcknowledgement();
	}

	public static void syncBadges() {
	}

	public static void syncBadgesFromDate(Date startQueryDate, Date endQueryDate) {
	}

	public static void syncExperiences() {
	}

	public static void syncExperiencesFromDate(Date startQueryDate, Date endQueryDate) {
	}

    /**
     * Interface to handle GameEvent responses.
     */
    public static interface GameManagerDelegate {

        public void playerDidEarnNewExperiencePoints();

        public void playerDidAcknowledgeNewExperiencePoints();

        public void playerDidEarnBadge();

    }

	/**
	 * Interface the app can set to take over recording of experiences and badges.
	 */
	public interface AppGameManager {
		/**
		 * This class calls only the two-argument record forms; the one-argument forms are not
		 * called from here.
		 */
		void recordExperienceRecord(GameExperienceRecord expRecord);
		void recordExperienceRecord(GameExperienceRecord expRecord, boolean fromServer);
		void recordBadgeRecord(GameBadgeRecord badgeRecord);
		void recordBadgeRecord(GameBadgeRecord badgeRecord, boolean fromServer);
		/**
		 * Receives the same path, occurrences, unique context and date that the local
		 * recordGameExperience would use, so an implementation can pass them on to a "directly"
		 * method.
		 */
		void recordGameExperience(final String path, final int occurrences, final String uniqueContext, Date date);
		void recordEarnedBadge(final String path, Date date);
	}

}
