/*
 * Stores routines and routine phases as JSON files in app storage, one file per id, plus one
 * Gson-archived index that lists which ids exist and holds the named default routines. The only
 * instance is built lazily and loads that index once. After that, every public read or write takes
 * one shared reentrant lock and updates the index in memory. The index file is rewritten whenever
 * an id or default routine is added, or an id is removed. Reads build the per-id file name from
 * the id and parse the file back through fromJson, returning null when no JSON object results. The
 * timing mode lives only in memory and is seeded from the device configuration.
 */
package com.elvalio.kit.routines;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

// This is a singleton, shared across all views and screens in the app.
// Loads and saves routines and routine phases.
public class RoutineManager {
    /**
     * Log tag passed to DebugLog by dumpRoutines and loadDefaultRoutines.
     */
    private static final String    TAG              = "RoutineManager";

    /**
     * Holding the application context rather than the caller's context keeps a short-lived
     * context, such as an activity, from staying reachable through this long-lived singleton;
     * every file read, write and delete below uses it.
     */
    private Context            context;             // application context

    /**
     * Replaced wholesale by loadArchive and _resetArchive, so code reading its lists must hold
     * routineLock and must not keep a reference to an old archive object.
     */
    private RoutineManagerArchive    archive;                         // all the saved routine phases, etc.
    /**
     * Name FileUtil uses for the index file, returned by RoutineManagerArchive.getArchiveFileName;
     * distinct from the per-id names built by getFileNameForRoutineId and
     * getFileNameForRoutinePhaseId.
     */
    private static final String      archiveFileName = "itmp_RoutineManager.json";
    /**
     * The anonymous TypeToken subclass captures the full generic type so Gson can rebuild the
     * archive with its typed lists and map; handed to FileUtil through
     * RoutineManagerArchive.getType.
     */
    private static final Type        archiveType = new TypeToken<RoutineManagerArchive>(){}.getType();

    /**
     * Set once by getInstance, which is synchronized on the class, so concurrent first calls still
     * build only one instance.
     */
    private static RoutineManager instance = null;
    /**
     * Reentrant lock guarding archive and timingMode; the underscore helpers do not lock on their
     * own and are called with it held.
     */
    private Lock routineLock;
    /**
     * Not part of the archive, so a value set through setRoutineTimingMode lasts only while this
     * instance exists.
     */
    private RoutineTimingMode    timingMode;  // manual or automatic timing of routines

    public enum RoutineTimingMode {
        MANUAL, AUTOMATIC
    }

    /**
     * Builds the instance on first call and reads the saved index before returning it, so no
     * caller sees an archive that has not been loaded; later calls ignore the context argument.
     */
    public static synchronized RoutineManager getInstance(Context context) {
        if (RoutineManager.instance == null) {
            RoutineManager.instance = new RoutineManager(context);
            RoutineManager.instance.loadArchive(); // load the archive
        }
        return RoutineManager.instance;
    }

    /**
     * Since this is a singleton, the constructor is protected from being called directly.
     *
     */
    private RoutineManager(Context context) {
        this.context = context.getApplicationContext();

        // Stays empty until getInstance calls loadArchive right after construction; constructing
        // alone never reads the index file.
        this.archive = new RoutineManagerArchive();
        // AUTOMATIC when the device config reports auto-loop mode, otherwise MANUAL;
        // setRoutineTimingMode can override this later.
        if (DeviceConfig.getInstance(context).isAutoLoopMode()) {
            this.timingMode = RoutineTimingMode.AUTOMATIC;
        } else {
            this.timingMode = RoutineTimingMode.MANUAL;
        }
        this.routineLock = new ReentrantLock();
    }

    /**
     * Logs every phase id, routine id and default routine name while holding the lock, so the
     * lists cannot change mid-iteration; default names come out in HashMap order, which is not
     * fixed.
     */
    public void dumpRoutines() {
        this.routineLock.lock();  // locked

        Iterator it = archive.routinePhaseIds.iterator();
        while (it.hasNext()) {
            DebugLog.i(TAG, "Routine phase: " + it.next());
        }

        it = archive.routineIds.iterator();
        while (it.hasNext()) {
            DebugLog.i(TAG, "Routine: " + it.next());
        }

        Iterator entries = archive.defaultRoutines.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) entries.next();
            DebugLog.i(TAG, "Default routine: " + thisEntry.getKey());
        }

        this.routineLock.unlock();  // unlocked
    }


    /**
     * Remove all routines in manager
     */
    public void clear() {
        // The index file is deleted first, but _resetArchive still sees the old in-memory id
        // lists, uses them to delete each per-id file, and then writes a fresh empty index back
        // under the same name.
        this.routineLock.lock();  // locked

        // remove the primary archive
        FileUtil.deleteFile(context, archiveFileName);
        _resetArchive();

        this.routineLock.unlock();  // unlocked
    }

    /**
     * Order matters here: both loops must run before archive is replaced, because they read the
     * old id lists; replacing it also drops every default routine.
     */
    private void _resetArchive() {
        // Very important, here, we delete all the routines as well!
        // iterate over all the routines, and delete the files from disk as well
        for (String routineId : this.archive.routineIds) {
            // Uses the same name helper as the write path, so each delete targets the file
            // addRoutineFromDictionary created for that id.
            String fileName = getFileNameForRoutineId(routineId);
            FileUtil.deleteFile(context, fileName);  // remove the file from disk
        }

        // iterate over all the routine phases, and delete the files from disk as well
        for (String phaseId : this.archive.routinePhaseIds) {
            String fileName = getFileNameForRoutinePhaseId(phaseId);
            FileUtil.deleteFile(context, fileName);
        }
        // reset the primary archive
        this.archive = new RoutineManagerArchive();
        // Leaves an empty index file on disk rather than none, so the next load finds empty lists.
        this._saveArchive();
    }

    private void loadArchive() {
        // FileUtil receives a fresh archive, which supplies getType and getArchiveFileName for the
        // read; a null result falls back to an empty archive below.
        this.archive = (RoutineManagerArchive) FileUtil.unarchiveObjectFromFile(context, new RoutineManagerArchive());
        if (this.archive == null) {
            this.archive = new RoutineManagerArchive();
        }
    }

    /**
     * Writes the whole index, including defaultRoutines, each time; callers invoke it only after
     * changing the id lists or the default map.
     */
    private void _saveArchive() {
        FileUtil.archiveObjectToFile(context, this.archive);
    }

    /**
     * Static so callers need only a context; it goes through getInstance, so a first call here
     * also creates and loads the manager.
     */
    public static void setRoutineTimingMode(Context context, RoutineTimingMode routineTimingMode) {
        RoutineManager routineManager = RoutineManager.getInstance(context);
        routineManager.routineLock.lock();  // locked

        routineManager.timingMode = routineTimingMode;

        routineManager.routineLock.unlock();  // unlocked
    }

    /**
     * Copies the field under the lock and returns the copy after unlocking.
     */
    public static RoutineTimingMode getRoutineTimingMode(Context context) {
        RoutineManager routineManager = RoutineManager.getInstance(context);

        routineManager.routineLock.lock();  // locked
        RoutineTimingMode routineTimingMode = routineManager.timingMode;
        routineManager.routineLock.unlock();  // unlocked

        return routineTimingMode;
    }

    /**
     * HashMap put replaces any routine already stored under the same name. The whole archive is
     * then saved, so default routines survive restarts inside the index file rather than in files
     * of their own.
     */
    public void addDefaultRoutine(Routine dRoutine, String routineName) {
        if (dRoutine == null || routineName == null) { return; } //If user passed empty params, do nothing.

        this.routineLock.lock();  // locked
        this.archive.defaultRoutines.put(routineName, dRoutine);
        this._saveArchive();
        this.routineLock.unlock();  // unlocked
    }

    /**
     * Scans the default map, comparing names with equals, and returns the first match. Returns
     * null when the name is null or absent; the null case returns without locking.
     */
    public Routine getDefaultRoutine(String routineName) {
        if (routineName != null) {
            //TODO - SHOULD USE A HASH IMPLEMENTATION
            Routine dRoutine = null;
            this.routineLock.lock();  // locked

            Iterator entries = this.archive.defaultRoutines.entrySet().iterator();

            while (entries.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) entries.next();
                String routineId = (String)thisEntry.getKey();
                if (routineId.equals(routineName)) {
                    dRoutine = (Routine)thisEntry.getValue();
                    break;
                }
            }

            this.routineLock.unlock();  // unlocked

            return dRoutine;
        }
        return null;
    }


    /**
     * Get the number of routine phases managed
     *
     */
    public int getNumRoutinePhases() {
        // Counts ids in the index, not files that actually exist on disk.
        this.routineLock.lock();  // locked
        int num = this.archive.routinePhaseIds.size();
        this.routineLock.unlock();  // unlocked
        return num;
    }

    /**
     * Load a routine phase by id
     *
     */
    public RoutinePhase loadRoutinePhaseById(String routinePhaseId) {
        // A null id returns null at once, without taking the lock.
        if (routinePhaseId == null) {
            return null;
        }

        this.routineLock.lock();  // locked
        RoutinePhase routinePhase = this._loadRoutinePhaseById(routinePhaseId);
        this.routineLock.unlock();  // unlocked

        return routinePhase;
    }

    /**
     * Caller must hold routineLock. It builds the file name from the id, reads the file and parses
     * it; when getJSONObjectFromString returns null, the result is null rather than an empty
     * phase.
     */
    private RoutinePhase _loadRoutinePhaseById(String routinePhaseId) {
        String fileName = getFileNameForRoutinePhaseId(routinePhaseId);
        String jsonString = FileUtil.readFromFile(this.context, fileName);
        JSONObject jsonObject = JSONUtils.getJSONObjectFromString(jsonString);
        RoutinePhase routinePhase = null;
        if (jsonObject != null) {
            routinePhase = new RoutinePhase();
            routinePhase.fromJson(jsonObject);
        }
        return routinePhase;
    }


    /**
     * Delete a routine phase by id from storage
     *
     */
    public void deleteRoutinePhaseById(String phaseId) {
        // A null id returns without locking.
        if (phaseId == null) return;

        this.routineLock.lock();  // locked

        // If the id is not in the index, nothing happens: any file with that name stays on disk
        // and the index is not rewritten.
        Iterator it = this.archive.routinePhaseIds.iterator();

        while (it.hasNext()) {
            String curPhaseId = (String)it.next();
            if (curPhaseId.equals(phaseId)) {
                // remove the file
                this.archive.routinePhaseIds.remove(curPhaseId);

                String fileName = this.getFileNameForRoutinePhaseId(phaseId);
                FileUtil.deleteFile(this.context, fileName);
                this._saveArchive();
                // The id was removed through the list, not the iterator, so breaking here keeps
                // the loop from calling next() on a changed ArrayList, which would throw
                // ConcurrentModificationException; only the first matching id is removed.
                break;
            }
        }

        this.routineLock.unlock();  // unlocked
    }


    /**
     * Get all routine phases
     *
     */
    public ArrayList<RoutinePhase> getRoutinePhases() {
        // Loads each phase file in index order. The result has one slot per id, holding null where
        // a file did not parse, so its size matches getNumRoutinePhases at that moment.
        ArrayList<RoutinePhase> routinePhases = new ArrayList<RoutinePhase>();

        this.routineLock.lock();  // locked

        int numPhases = this.archive.routinePhaseIds.size();
        for (int i = 0; i < numPhases; i++) {
            String routinePhaseId = this.archive.routinePhaseIds.get(i);
            RoutinePhase routinePhase = this._loadRoutinePhaseById(routinePhaseId);
            routinePhases.add(routinePhase);
        }

        this.routineLock.unlock();  // unlocked

        return routinePhases;
    }


    /**
     * Delete a routine by id from storage
     *
     */
    public void deleteRoutineById(String routineId) {
        // Mirrors deleteRoutinePhaseById for routine ids. It removes the first matching id,
        // deletes its file and rewrites the index. It breaks at once because the list was changed
        // outside the iterator; an id that is not listed changes nothing.
        if (routineId == null) return;

        this.routineLock.lock();  // locked

        Iterator it = this.archive.routineIds.iterator();

        while (it.hasNext()) {
            String curRoutineId = (String)it.next();
            if (curRoutineId.equals(routineId)) {
                // remove the file
                this.archive.routineIds.remove(curRoutineId);

                String fileName = this.getFileNameForRoutineId(routineId);
                FileUtil.deleteFile(this.context, fileName);
                this._saveArchive();
                break;
            }
        }

        this.routineLock.unlock();  // unlocked
    }


    /**
     * Load a routine by id
     *
     */
    public Routine loadRoutineById(String routineId) {
        // A null id returns null at once, without taking the lock.
        if (routineId == null) {
            return null;
        }

        this.routineLock.lock();  // locked
        Routine routine = this._loadRoutineById(routineId);
        this.routineLock.unlock();  // unlocked

        return routine;
    }

    /**
     * Caller must hold routineLock; same flow as _loadRoutinePhaseById, with null returned when
     * the file yields no JSON object.
     */
    private Routine _loadRoutineById(String routineId) {
        String fileName = getFileNameForRoutineId(routineId);
        String jsonString = FileUtil.readFromFile(this.context, fileName);
        JSONObject jsonObject = JSONUtils.getJSONObjectFromString(jsonString);
        Routine routine = null;
        if (jsonObject != null) {
            routine = new Routine();
            routine.fromJson(jsonObject);
        }
        return routine;
    }


    /**
     * Get all routines
     *
     */
    public ArrayList<Routine> getRoutines() {
        // One entry per routine id in index order, with null where a file did not parse.
        ArrayList<Routine> routines = new ArrayList<Routine>();

        this.routineLock.lock();  // locked

        int numRoutines = this.archive.routineIds.size();
        for (int i = 0; i < numRoutines; i++) {
            String routineId = this.archive.routineIds.get(i);
            Routine routine = this._loadRoutineById(routineId);
            routines.add(routine);
        }

        this.routineLock.unlock();  // unlocked

        return routines;
    }


    /**
     * Get the routine levels for a given base routine phase id
     *
     */
    public ArrayList<String> getLevelsForRoutinePhase(String routinePhaseId) {
        // Collects levels from phase ids of the form base_level. With ids "warmUp_1", "warmUp_2"
        // and "mainSet_1", base "warmUp" gives ["1", "2"]; an id "warmUp" with no underscore is
        // skipped.
        this.routineLock.lock();  // locked
        ArrayList<String> levels = new ArrayList<String>();

        Iterator it = this.archive.routinePhaseIds.iterator();
        while (it.hasNext()) {
            String curId = (String)it.next();
            // A substring test, not a prefix test, so "base_" may appear anywhere in the id; the
            // level is always the second underscore-separated field of the whole id.
            if (curId.contains(String.format("%s_", routinePhaseId))) {
                String[] fields = curId.split("_");
                // An id such as "warmUp_" splits to just ["warmUp"], since split drops trailing
                // empty strings, so the length test skips it.
                if (fields != null && fields.length > 1) {
                    String level = fields[1];
                    if (level != null) { levels.add(level); }
                }
            }
        }
        this.routineLock.unlock();  // unlocked
        return levels;
    }

    /**
     * Returns the field before the first underscore, or null when there are fewer than two fields.
     * "warmUp_2" gives "warmUp", "a_b_c" gives "a", "warmUp" and "warmUp_" give null, and "_2"
     * gives an empty string. fullId must be non-null.
     */
    public static String getBaseStringForFullId(String fullId) {
        String[] fields = fullId.split("_");
        if (fields == null || fields.length < 2) return null;
        return fields[0];
    }

    /**
     * Uses the same split but returns the second field: "warmUp_2" gives "2", "a_b_c" gives "b",
     * and fewer than two fields give null.
     */
    public static String getLevelStringForFullId(String fullId) {
        String[] fields = fullId.split("_");
        if (fields == null || fields.length < 2) return null;
        return fields[1];
    }


    /**
     * Add a new Routine phase given a phase description
     *
     */
    public void addRoutinePhaseFromDictionary(JSONObject phase, String routinePhaseId) {
        if (phase == null || routinePhaseId == null) { return; } //If user passed empty params, do nothing.

        this.routineLock.lock();  // locked

        // check if we are already storing this routine phase--overwrite if key already exists
        boolean alreadyExists = false;
        // Scans the whole list without breaking; the loop only sets a flag and never changes the
        // list, so a full pass is harmless.
        Iterator it = this.archive.routinePhaseIds.iterator();

        while (it.hasNext()) {
            String curPhaseId = (String)it.next();
            if (curPhaseId.equals(routinePhaseId)) {
                alreadyExists = true;
            }
        }

        // The index file is rewritten only for a new id; overwriting an existing phase touches
        // only its own file.
        if (!alreadyExists) {
            this.archive.routinePhaseIds.add(routinePhaseId);
            this._saveArchive(); // new id, so update the archive
        }

        // write the data to the phase's file
        String routineString = phase.toString();
        String fileName = getFileNameForRoutinePhaseId(routinePhaseId);

        // Written unconditionally in the JSONObject's compact text form, so re-adding an existing
        // id replaces its content; _loadRoutinePhaseById parses it back later.
        FileUtil.writeToFile(context, fileName, routineString);

        this.routineLock.unlock();  // unlocked
    }

    /**
     * Add a new Routine given a routine description
     *
     */
    public void addRoutineFromDictionary(JSONObject routine, String routineId) {
        // Null arguments return before the lock is taken.
        if (routine == null || routineId == null) { return; } //If user passed empty params, do nothing.

        // add the data to a new file
        this.routineLock.lock();  // locked
        // As in addRoutinePhaseFromDictionary, an id that is already listed is not added again;
        // its file is simply overwritten below.
        if (!this.archive.routineIds.contains(routineId)) {
            this.archive.routineIds.add(routineId);
            this._saveArchive(); // new id, so update the archive
        }

        String routineString = routine.toString();
        String fileName = getFileNameForRoutineId(routineId);

        // Runs for new and existing ids alike; loadRoutineById later parses this text with
        // Routine.fromJson.
        FileUtil.writeToFile(context, fileName, routineString);
        this.routineLock.unlock();  // unlocked
    }


    /**
     * Get the filename for a routine phase id
     *
     */
    private static String getFileNameForRoutinePhaseId(String routinePhaseId) {
        // strip '|' and '/' so the id can be used in a file name
        routinePhaseId = routinePhaseId.replace("|", "");
        routinePhaseId = routinePhaseId.replace("/", "");
        // Other characters, such as "_", are kept: id "a|b/c" gives "itmp_routinePhaseabc.json",
        // and "warmUp_2" gives "itmp_routinePhasewarmUp_2.json".
        return "itmp_routinePhase" + routinePhaseId + ".json";
    }

    /**
     * Get the filename for a routine id
     *
     */
    private static String getFileNameForRoutineId(String routineId) {
        // strip '|' and '/' so the id can be used in a file name
        routineId = routineId.replace("|", "");
        routineId = routineId.replace("/", "");
        // Example: routine id "core/1" gives "itmp_routinecore1.json"; routine and phase files
        // share the "itmp_" prefix with the index file but use different stems.
        return "itmp_routine" + routineId + ".json";
    }

    /**
     * Stores five built-in sample phases under fixed ids. Each addRoutinePhaseFromDictionary call
     * takes the lock itself, which also works if the caller already holds it, since the lock is
     * reentrant. Ids already in the index keep their place, and only their files are overwritten.
     */
    private void loadDefaultRoutines() {
        // adds the default routines.
        DebugLog.i(TAG, "loadDefaultRoutines");
        // A sample that fails to parse gives null here, which addRoutinePhaseFromDictionary
        // ignores without error.
        this.addRoutinePhaseFromDictionary(JSONUtils.getJSONObjectFromString(strCoreWorkout), "coreWorkout");
        this.addRoutinePhaseFromDictionary(JSONUtils.getJSONObjectFromString(strRoutineTest1), "routineTest");
        this.addRoutinePhaseFromDictionary(JSONUtils.getJSONObjectFromString(strWarmUp), "warmUp");
        this.addRoutinePhaseFromDictionary(JSONUtils.getJSONObjectFromString(strMainSet), "mainSet");
        this.addRoutinePhaseFromDictionary(JSONUtils.getJSONObjectFromString(strCoolDown), "coolDown");
    }

    // Inner Classes
    /**
     * Inner class to encapsulate information about the managed asset archive
     *
     */
    private class RoutineManagerArchive implements FileUtil.GsonArchiveObject {
        /**
         * These id lists decide what getRoutines, getRoutinePhases and the delete methods see; a
         * file on disk whose id is not listed is never read.
         */
        public ArrayList<String>   routineIds;        // list of managed routines
        public ArrayList<String>   routinePhaseIds;   // list of managed routine phases
        /**
         * Default routines live inside this archive and its single file, keyed by name, unlike
         * routines and phases, which have one file each.
         */
        public HashMap<String, Routine> defaultRoutines;

        /**
         * Starts with empty collections, so a fresh or reset archive can be used and saved right
         * away.
         */
        public RoutineManagerArchive() {
            this.routineIds      = new ArrayList<String>();
            this.routinePhaseIds = new ArrayList<String>();
            this.defaultRoutines = new HashMap<String, Routine>();
        }

        /**
         * Both overrides feed FileUtil: the Gson type used to read and write the archive, and the
         * file it is kept in.
         */
        @Override
        public Type getType() {
            return RoutineManager.archiveType;
        }

        @Override
        public String getArchiveFileName() {
            return RoutineManager.archiveFileName;
        }
    }


    /**
     * Sample phase JSON used by loadDefaultRoutines. It has a name, a setList whose sets carry
     * intervalList durations and triggerList entries, and phase-level triggers keyed by event with
     * an optional threshold.
     */
    private static final String strWarmUp = "{\"description\":\"description\",\"routine_unique_id\":\"Account_5629499534213120_routineID_4855443348258816\",\"id\":\"48554453512334\",\"name\":\"Warm Up Phase\",\"setList\":[{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"repeats\":1,\"name\":\"Stretch 1\",\"description\":\"Stretch your legs\",\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]},{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"repeats\":1,\"name\":\"Stretch 2\",\"description\":\"Stretch your arms\",\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]}],\"triggerList\":[{\"action\":\"visualAlert\",\"content\":\"Workout Started\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"timeElapsed\",\"threshold\":\"30\"},{\"threshold\":\"10\",\"action\":\"visualAlert\",\"content\":\"10 seconds has elapsed\",\"event\":\"timeElapsed\"},{\"threshold\":\"20\",\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\"},{\"threshold\":\"0.03\",\"action\":\"visualAlert\",\"content\":\"trigger upon 0.03 miles\",\"event\":\"distanceElapsed\"}]}";
    /**
     * Same layout as strWarmUp, with two intervals per set.
     */
    private static final String strMainSet = "{\"description\":\"description\",\"routine_unique_id\":\"Account_5629499534213120_routineID_4855443348258816\",\"id\":\"4855443341343123\",\"name\":\"Main Set Phase\",\"setList\":[{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60},{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"repeats\":1,\"name\":\"Push ups\",\"description\":\"Do 10 Push Ups\",\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]},{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60},{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"repeats\":1,\"name\":\"Sit Ups\",\"description\":\"Do 10 Situps\",\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]}],\"triggerList\":[{\"action\":\"visualAlert\",\"content\":\"Workout Started\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"timeElapsed\",\"threshold\":\"30\"},{\"threshold\":\"10\",\"action\":\"visualAlert\",\"content\":\"10 seconds has elapsed\",\"event\":\"timeElapsed\"},{\"threshold\":\"20\",\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\"},{\"threshold\":\"0.03\",\"action\":\"visualAlert\",\"content\":\"trigger upon 0.03 miles\",\"event\":\"distanceElapsed\"}]}";
    /**
     * Same layout as strWarmUp.
     */
    private static final String strCoolDown = "{\"description\":\"description\",\"routine_unique_id\":\"Account_5629499534213120_routineID_4855443348258816\",\"id\":\"4855454545234\",\"name\":\"Cool Down Phase\",\"setList\":[{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"repeats\":1,\"name\":\"Stretch 1\",\"description\":\"Stretch your legs\",\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]},{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"repeats\":1,\"name\":\"Stretch 2\",\"description\":\"Stretch your arms\",\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]}],\"triggerList\":[{\"action\":\"visualAlert\",\"content\":\"Workout Started\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"timeElapsed\",\"threshold\":\"30\"},{\"threshold\":\"10\",\"action\":\"visualAlert\",\"content\":\"10 seconds has elapsed\",\"event\":\"timeElapsed\"},{\"threshold\":\"20\",\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\"},{\"threshold\":\"0.03\",\"action\":\"visualAlert\",\"content\":\"trigger upon 0.03 miles\",\"event\":\"distanceElapsed\"}]}";
    /**
     * Sample whose triggers sit inside an interval rather than on the set or phase.
     */
    private static final String strRoutineTest1 = "{\"description\":\"description\",\"routine_unique_id\":\"Account_5629499534213120_routineID_4855443348258816\",\"id\":\"485544334234134\",\"name\":\"TEST SERVER JSON\",\"activityType\":\"Run-Walk\",\"setList\":[{\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60,\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"intervalStartedVoiceAlert\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"start\"},{\"threshold\":\"50\",\"action\":\"visualAlert\",\"content\":{},\"event\":\"timeElapsed\"},{\"threshold\":\"50\",\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\"}]}],\"repeats\":1}]}";
    /**
     * Unlike the other samples, holds a phaseList of three phases, each shaped like strWarmUp,
     * instead of a single setList.
     */
    private static final String strCoreWorkout = "{\"description\":\"Sample MIM Routine\",\"routine_unique_id\":\"Account_5629499534213120_routineID_4855443348258816\",\"id\":\"4855443348258816\",\"name\":\"Core Workout Pushups and Situps\",\"phaseList\":[{\"name\":\"Warmup\",\"setList\":[{\"name\":\"Stretch 1\",\"description\":\"Stretch your legs\",\"repeats\":1,\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]},{\"name\":\"Stretch 2\",\"description\":\"Stretch your arms\",\"repeats\":1,\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]}],\"triggerList\":[{\"action\":\"visualAlert\",\"content\":\"Workout Started\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"timeElapsed\",\"threshold\":\"30\"},{\"action\":\"visualAlert\",\"content\":\"10 seconds has elapsed\",\"event\":\"timeElapsed\",\"threshold\":\"10\"},{\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\",\"threshold\":\"20\"},{\"action\":\"visualAlert\",\"content\":\"trigger upon 0.03 miles\",\"event\":\"distanceElapsed\",\"threshold\":\"0.03\"}]},{\"name\":\"Main Set\",\"setList\":[{\"name\":\"Push ups\",\"description\":\"Do 10 Push Ups\",\"repeats\":1,\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60},{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]},{\"name\":\"Sit Ups\",\"description\":\"Do 10 Situps\",\"repeats\":1,\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60},{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]}],\"triggerList\":[{\"action\":\"visualAlert\",\"content\":\"Workout Started\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"timeElapsed\",\"threshold\":\"30\"},{\"threshold\":\"10\",\"action\":\"visualAlert\",\"content\":\"10 seconds has elapsed\",\"event\":\"timeElapsed\"},{\"threshold\":\"20\",\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\"},{\"threshold\":\"0.03\",\"action\":\"visualAlert\",\"content\":\"trigger upon 0.03 miles\",\"event\":\"distanceElapsed\"}]},{\"name\":\"Cool Down\",\"setList\":[{\"name\":\"Stretch 1\",\"description\":\"Stretch your legs\",\"repeats\":1,\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]},{\"name\":\"Stretch 2\",\"description\":\"Stretch your arms\",\"repeats\":1,\"intervalList\":[{\"durationUnits\":\"timeElapsed\",\"duration\":60}],\"triggerList\":[{\"action\":\"voiceAlert\",\"content\":\"segmentStartedVoiceAlert\",\"event\":\"segmentStarted\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"segmentStarted\"},{\"action\":\"voiceAlert\",\"content\":\"segmentCompleteVoiceAlert\",\"event\":\"segmentComplete\"}]}],\"triggerList\":[{\"action\":\"visualAlert\",\"content\":\"Workout Started\",\"event\":\"start\"},{\"action\":\"video\",\"content\":\"corePlankingVideo\",\"event\":\"timeElapsed\",\"threshold\":\"30\"},{\"threshold\":\"10\",\"action\":\"visualAlert\",\"content\":\"10 seconds has elapsed\",\"event\":\"timeElapsed\"},{\"threshold\":\"20\",\"action\":\"showImage\",\"content\":\"http://images/\",\"event\":\"timeElapsed\",\"target\":\"region1\"},{\"threshold\":\"0.03\",\"action\":\"visualAlert\",\"content\":\"trigger upon 0.03 miles\",\"event\":\"distanceElapsed\"}]}]}";

}
