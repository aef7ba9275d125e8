/*
 * Keeps the app's catalogue of workout type definitions as one shared list, stored as a JSON array
 * in a private file through Gson and FileUtil. getInstance builds the singleton on first use. It
 * tries load first, and when the file is absent, unparsable or holds no entries, it fills the list
 * from the built-in table in loadDefinitions and writes it back. Lookups by type and mode or by
 * title, the query methods and the flag helpers all read that one list. createNewCustomTypeNamed
 * and reloadDefinitions change the list and then call save to rewrite the file. Built-in entries
 * are keyed by workout type with mode 0, and custom entries get numbers above the current highest
 * type.
 */
package com.elvalio.kit.workout;

import com.elvalio.app.app.ElvalioApplication;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The constructor is private, so instances come only from getInstance and load; every static
 * method below works on the object that getInstance holds.
 */
public class WorkoutTypeDefManager {

    /**
     * Log tag passed to every DebugLog call here; it is also part of the message logged when a
     * fresh instance is built.
     */
    private static final String TAG = "WorkoutTypeDefManager";
    /**
     * Name of the file that save writes and load reads. Both must use the same name, or saved
     * favorites and custom types would not be found on the next start.
     */
    private static final String FILE_NAME = "workout_type_def_manager_list_file";
    /**
     * Ordered list of every definition: built-ins in loadDefinitions block order, then custom
     * entries. Every lookup returns the first match in this order, and save serializes exactly
     * this list.
     */
    private ArrayList<WorkoutTypeDef> workoutTypeDefs;

    /**
     * Singleton, null until getInstance first runs. queryAllWorkoutTypeDefinitions reads it
     * directly, so it sees nothing before then.
     */
    private static WorkoutTypeDefManager instance = null;

    /**
     * Starts with an empty list so that loadDefinitions can append to it; load replaces the list
     * object itself with the deserialized one.
     */
    private WorkoutTypeDefManager() {
        workoutTypeDefs = new ArrayList<WorkoutTypeDef>();
    }

    /**
     * Holds the class lock, like save. On the first call it tries the saved file and falls back to
     * the built-in table; later calls return the stored object without touching the file again.
     */
    public static synchronized WorkoutTypeDefManager getInstance() {
        if (instance == null) {
            // A non-null result means the file parsed into at least one definition. Saved
            // favorites, dates and custom types then come back as they were, and loadDefinitions
            // does not run.
            instance = load();
            if (instance == null) {
                DebugLog.i(TAG, "creating new instance of " + TAG);
                // The field is set before loadDefinitions runs because that method's lookups and
                // its closing save both call getInstance. With instance already assigned, those
                // calls return this object instead of entering this branch again. The method lock
                // is reentrant, so the nested calls on the same thread do not block.
                instance = new WorkoutTypeDefManager();
                // Fills the empty list with every built-in type and saves it, so the next start
                // finds a non-empty file and takes the load path.
                instance.loadDefinitions();
            }
        }

        return instance;
    }

    /**
     * Goes through getInstance, so calling it before the singleton exists first loads or builds
     * it. The whole list is written as one JSON array, including custom entries, favorite flags
     * and dates.
     */
    public static synchronized void save() {
        Gson gson = new Gson();
        // Example: after createNewCustomTypeNamed adds one entry to the default table, the array
        // produced here holds every built-in, the import-only 2048 entry included, followed by
        // that custom entry.
        String json = gson.toJson(getInstance().workoutTypeDefs);
        FileUtil.writeToFile(ElvalioApplication.get(), FILE_NAME, json);
    }

    /**
     * Returns a new manager holding the saved list, or null on a parse error, a null result or an
     * empty list. It never assigns the singleton field, so only getInstance makes a loaded manager
     * the current one.
     */
    public static WorkoutTypeDefManager load() {
        Gson gson = new Gson();
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // WorkoutTypeDef objects rather than generic maps. For a plain Collection type Gson
        // constructs an ArrayList, which matches the ArrayList field it is stored in below.
        Type collectionType = new TypeToken<Collection<WorkoutTypeDef>>() {
        }.getType();

        // When the read yields null, Gson's fromJson returns null for null input, and the check
        // below then turns that into a null manager.
        String json = FileUtil.readFromFile(ElvalioApplication.get(), FILE_NAME);
        WorkoutTypeDefManager manager = new WorkoutTypeDefManager();

        try {
            manager.workoutTypeDefs = gson.fromJson(json, collectionType);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and reported as null, which makes getInstance rebuild the
            // built-in list and overwrite the file. Exception types other than JsonSyntaxException
            // are not caught here.
            DebugLog.e(TAG, "load(): JsonSyntaxException: " + e);
            return null;
        }
        // An empty array counts as no data, so a file holding [] leads to a rebuilt default list
        // instead of a manager with nothing in it.
        if (manager.workoutTypeDefs == null || manager.workoutTypeDefs.isEmpty()) {
            manager = null;
        }

        return manager;
    }

    /**
     * Rebuilds every built-in entry from the table in loadDefinitions, while keeping the user's
     * custom entries and the set of favorite types. Built-ins are recreated, so their
     * last-selected and last-workout dates go back to the 1970 default. Custom entries are kept as
     * the same objects with their own dates. Lookups go through getInstance, so this is meant to
     * run on the singleton.
     */
    public void reloadDefinitions() {
        // Favorites are remembered by workout type number only, because the definition objects
        // themselves are about to be replaced.
        List<Integer> favoriteActivityTypes = new ArrayList<>();

        // Custom types are collected here too. A favorite custom entry therefore has its flag set
        // again after it is re-added below, although it keeps that flag anyway as the same object.
        for (WorkoutTypeDef activityType : workoutTypeDefs) {
            if (activityType.isFavorite()) {
                favoriteActivityTypes.add(activityType.getWorkoutType());
            }
        }

        // Custom entries are kept as whole objects, not as numbers, because loadDefinitions has no
        // table row that could recreate them.
        List<WorkoutTypeDef> customWorkoutTypeDefs = new ArrayList<>();

        for (WorkoutTypeDef activityType : workoutTypeDefs) {
            if (activityType.isCustom()) {
                customWorkoutTypeDefs.add(activityType);
            }
        }

        // A fresh empty list makes every lookup in loadDefinitions miss. Each built-in is
        // therefore created anew with its default favorite flag and dates, rather than refreshed
        // in place.
        workoutTypeDefs = new ArrayList<>();
        // loadDefinitions ends with its own save, which at this point writes only the built-ins.
        // The save at the end of this method writes the final list.
        loadDefinitions();
        // Appending after the built-ins keeps custom entries behind them. A title lookup that
        // matches both a built-in and a custom name therefore returns the built-in.
        workoutTypeDefs.addAll(customWorkoutTypeDefs);

        // Restoring only ever sets flags to true. A type that the table creates as a favorite,
        // such as 128, stays a favorite even if it was not in the remembered list. Example:
        // remembered favorites 2 and 11 end up as 2 and 11, plus the table defaults 1, 4, 128 and
        // 256.
        for (Integer activityType : favoriteActivityTypes) {
            // Looked up with mode 0, the mode every table entry and custom entry is created with.
            // A remembered type that no longer has a matching entry returns null and is skipped.
            WorkoutTypeDef workoutTypeDef = getWorkoutTypeDefinition(activityType, 0);

            if (workoutTypeDef != null) {
                workoutTypeDef.setFavorite(true);
            }
        }

        // Without this final save, the file would keep the built-ins-only list written inside
        // loadDefinitions, and custom types and restored favorites would be lost on the next load.
        WorkoutTypeDefManager.save();
    }

    /**
     * Applies the built-in table as one find-or-create block per workout type, all with mode 0. A
     * block that finds an existing entry keeps its favorite flag and dates and rewrites only the
     * texts, icon names and capability flags. A block that misses creates the entry with the
     * default favorite flag and 1970 dates and appends it, so list order follows block order. Both
     * callers pass an empty list, so every block currently creates its entry. The method ends by
     * saving.
     */
    private void loadDefinitions() {

        // Aerobics, type 10, is indoor only with nothing tracked.
        // isWorkoutTypeDefinitionIndoorsOnly returns true for it and
        // isWorkoutTypeDefinitionSpeedAndDistanceTrackable returns false.
        WorkoutTypeDef def = getWorkoutTypeDefinition(10, 0);
        if (def == null) {
            // The favorite flag and both dates are set only on creation, so they survive when an
            // existing entry is refreshed. The fields after this if block are rewritten in either
            // case.
            def = new WorkoutTypeDef(10, 0);
            def.isFavorite = false;
            // Both dates are parsed from the same fixed string for midnight on 1 January 1970 with
            // its matching pattern. Every block and every custom entry uses this pair.
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Aerobics>";
        def.title = "Aerobics";
        def.titleID = "aerobics";
        def.displayTitle = "Aerobics";
        def.callToActionPhrase = "Break a sweat with Aerobics!";
        def.webLockerWorkoutType = "AEROBICS";
        def.iconNameForLightBackground = "workout_type_aerobics";
        def.iconNameForDarkBackground = "workout_type_aerobics";
        def.grayIconName = "DFITAerobicsIcon";
        def.carouselIconName = "workout_type_aerobics";
        // color is 0 for every entry in this table, for the placeholder and for custom types.
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Badminton, type 11, supports both indoor and outdoor, so it is not indoors-only. Nothing
        // is tracked, so the speed-and-distance check returns false.
        def = getWorkoutTypeDefinition(11, 0);
        if (def == null) {
            def = new WorkoutTypeDef(11, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Badminton>";
        def.title = "Badminton";
        def.titleID = "badminton";
        def.displayTitle = "Badminton";
        def.callToActionPhrase = "Birdies and Badminton!";
        def.webLockerWorkoutType = "BADMINTON";
        def.iconNameForLightBackground = "workout_type_badminton";
        def.iconNameForDarkBackground = "workout_type_badminton";
        def.grayIconName = "DFITBadmintonIcon";
        def.carouselIconName = "workout_type_badminton";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Ballet, type 12, follows the Aerobics pattern: indoor only and untracked, so the
        // indoors-only check is true and the tracking check false.
        def = getWorkoutTypeDefinition(12, 0);
        if (def == null) {
            def = new WorkoutTypeDef(12, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Ballet>";
        def.title = "Ballet";
        def.titleID = "ballet";
        def.displayTitle = "Ballet";
        def.callToActionPhrase = "Be beautiful with Ballet!";
        def.webLockerWorkoutType = "BALLET";
        def.iconNameForLightBackground = "workout_type_ballet";
        def.iconNameForDarkBackground = "workout_type_ballet";
        def.grayIconName = "DFITBalletIcon";
        def.carouselIconName = "workout_type_ballet";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Barre, type 71, is indoor only but has route, speed and distance tracking and the wheel
        // flag on. Both helper checks therefore return true. Its titleID keeps the capitalised
        // form.
        def = getWorkoutTypeDefinition(71, 0);
        if (def == null) {
            def = new WorkoutTypeDef(71, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Barre>";
        def.title = "Barre";
        def.titleID = "Barre";
        def.displayTitle = "Barre";
        def.callToActionPhrase = "Be beautiful with Barre!";
        def.webLockerWorkoutType = "BARRE";
        def.iconNameForLightBackground = "workout_type_barre";
        def.iconNameForDarkBackground = "workout_type_barre";
        def.grayIconName = "DFITBarreIcon";
        def.carouselIconName = "workout_type_barre";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = true;

        // Baseball, type 13, is outdoor only with nothing tracked, so both helper checks return
        // false.
        def = getWorkoutTypeDefinition(13, 0);
        if (def == null) {
            def = new WorkoutTypeDef(13, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Baseball>";
        def.title = "Baseball";
        def.titleID = "Baseball";
        def.displayTitle = "Baseball";
        def.callToActionPhrase = "Out of the park with Baseball!";
        def.webLockerWorkoutType = "BASEBALL";
        def.iconNameForLightBackground = "workout_type_baseball";
        def.iconNameForDarkBackground = "workout_type_baseball";
        def.grayIconName = "DFITBaseballIcon";
        def.carouselIconName = "workout_type_baseball";
        def.color = 0;
        def.supportsIndoor = false;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Basketball, type 14, supports both settings and has tracking and foot locomotion on. It
        // is not indoors-only but passes the speed-and-distance check.
        def = getWorkoutTypeDefinition(14, 0);
        if (def == null) {
            def = new WorkoutTypeDef(14, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Basketball>";
        def.title = "Basketball";
        def.titleID = "Basketball";
        def.displayTitle = "Basketball";
        def.callToActionPhrase = "High scores with Basketball!";
        def.webLockerWorkoutType = "BASKETBALL";
        def.iconNameForLightBackground = "workout_type_basketball";
        def.iconNameForDarkBackground = "workout_type_basketball";
        def.grayIconName = "DFITBasketballIcon";
        def.carouselIconName = "workout_type_basketball";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Bike, type 2, is one of five table entries created as favorites (types 2, 1, 4, 128 and
        // 256). It is also accepted by isWorkoutTypeDefinitionBikeSpin and
        // isWorkoutTypeDefinitionAnOriginalWorkoutType.
        def = getWorkoutTypeDefinition(2, 0);
        if (def == null) {
            def = new WorkoutTypeDef(2, 0);
            def.isFavorite = true;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Bike>";
        def.title = "Bike";
        def.titleID = "bike";
        def.displayTitle = "Bike";
        def.callToActionPhrase = "Let's go biking!";
        def.webLockerWorkoutType = "BIKE";
        def.carouselIconName = "workout_type_biker";
        def.iconNameForLightBackground = "workout_type_biker";
        def.iconNameForDarkBackground = "workout_type_biker";
        def.grayIconName = "DFITGrayBikeIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = true;
        // supportsLaps is assigned only for types 2, 128 and 256 in this table. Other blocks leave
        // whatever value a new WorkoutTypeDef or a loaded entry already carries.
        def.supportsLaps = true;

        // Box, type 67, has title and displayTitle "Box" while its analytics name and web locker
        // type say BOXING. A title lookup must therefore use "Box". It is indoor only and
        // untracked.
        def = getWorkoutTypeDefinition(67, 0);
        if (def == null) {
            def = new WorkoutTypeDef(67, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<BOXING>";
        def.title = "Box";
        def.titleID = "Box";
        def.displayTitle = "Box";
        def.callToActionPhrase = "Go Boxing!";
        def.webLockerWorkoutType = "BOXING";
        def.iconNameForLightBackground = "workout_type_boxing";
        def.iconNameForDarkBackground = "workout_type_boxing";
        def.grayIconName = "DFITBoxingIcon";
        def.carouselIconName = "workout_type_boxing";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Cardio, type 1, is created as a favorite. In this table it is the only entry besides
        // type 1024 with both locomotion flags on. It is accepted by the original-type check, but
        // not by the run/walk/hike or bike/spin checks.
        def = getWorkoutTypeDefinition(1, 0);
        if (def == null) {
            def = new WorkoutTypeDef(1, 0);
            def.isFavorite = true;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Cardio>";
        def.title = "Cardio";
        def.titleID = "cardio";
        def.displayTitle = "Cardio";
        def.callToActionPhrase = "Pump it up with Cardio!";
        def.webLockerWorkoutType = "CARDIO";
        def.carouselIconName = "workout_type_cardio";
        def.iconNameForLightBackground = "workout_type_cardio";
        def.iconNameForDarkBackground = "workout_type_cardio";
        def.grayIconName = "DFITGrayHeartIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = true;

        // Circuit Train, type 78, is indoor only and untracked. Its title and titleID contain a
        // space, while the web locker type is written as one word.
        def = getWorkoutTypeDefinition(78, 0);
        if (def == null) {
            def = new WorkoutTypeDef(78, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<CIRCUITTRAIN>";
        def.title = "Circuit Train";
        def.titleID = "Circuit Train";
        def.displayTitle = "Circuit Train";
        def.callToActionPhrase = "Go Circuit Training!";
        def.webLockerWorkoutType = "CIRCUITTRAIN";
        def.iconNameForLightBackground = "workout_type_circuittrain";
        def.iconNameForDarkBackground = "workout_type_circuittrain";
        def.grayIconName = "DFITCircuitTrainingIcon";
        def.carouselIconName = "workout_type_circuittrain";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Core, type 3, is indoor only and untracked. The low type number does not put it in the
        // original-type set, which holds only 1, 2, 4, 128, 256 and 512.
        def = getWorkoutTypeDefinition(3, 0);
        if (def == null) {
            def = new WorkoutTypeDef(3, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Core>";
        def.title = "Core";
        def.titleID = "Core";
        def.displayTitle = "Core";
        def.callToActionPhrase = "Strengthen the core!";
        def.webLockerWorkoutType = "CORE";
        def.iconNameForLightBackground = "workout_type_core";
        def.iconNameForDarkBackground = "workout_type_core";
        def.grayIconName = "DFITCoreIcon";
        def.carouselIconName = "workout_type_core";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Cross Country Ski, type 15, supports both settings with full tracking, and flags wheel
        // locomotion rather than feet.
        def = getWorkoutTypeDefinition(15, 0);
        if (def == null) {
            def = new WorkoutTypeDef(15, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<CrossCountrySkiing>";
        def.title = "Cross Country Ski";
        def.titleID = "Cross Country Ski";
        def.displayTitle = "Cross Country Ski";
        def.callToActionPhrase = "Cross Country Skiing";
        def.webLockerWorkoutType = "CROSSCOUNTRYSKIING";
        def.iconNameForLightBackground = "workout_type_crosscountryski";
        def.iconNameForDarkBackground = "workout_type_crosscountryski";
        def.grayIconName = "DFITCrossCountrySkiingIcon";
        def.carouselIconName = "workout_type_crosscountryski";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = true;

        // Crossfit, type 16, supports indoor and outdoor with nothing tracked, so both helper
        // checks return false.
        def = getWorkoutTypeDefinition(16, 0);
        if (def == null) {
            def = new WorkoutTypeDef(16, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Crossfit>";
        def.title = "Crossfit";
        def.titleID = "crossfit";
        def.displayTitle = "Crossfit";
        def.callToActionPhrase = "Get fit with Crossfit!";
        def.webLockerWorkoutType = "CROSSFIT";
        def.iconNameForLightBackground = "workout_type_crossfit";
        def.iconNameForDarkBackground = "workout_type_crossfit";
        def.grayIconName = "DFITCrossfitIcon";
        def.carouselIconName = "workout_type_crossfit";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Dance, type 18, uses "Dance" as its title while the analytics and web locker names say
        // DANCING. It is indoor only and untracked.
        def = getWorkoutTypeDefinition(18, 0);
        if (def == null) {
            def = new WorkoutTypeDef(18, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Dancing>";
        def.title = "Dance";
        def.titleID = "Dance";
        def.displayTitle = "Dance";
        def.callToActionPhrase = "Dance, dance, dance!";
        def.webLockerWorkoutType = "DANCING";
        def.iconNameForLightBackground = "workout_type_dancing";
        def.iconNameForDarkBackground = "workout_type_dancing";
        def.grayIconName = "DFITDancingIcon";
        def.carouselIconName = "workout_type_dancing";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Dog Walk, type 68, supports both settings with tracking and feet on. It is not matched
        // by isWorkoutTypeDefinitionRunWalkHike, which accepts only 128, 256 and 512.
        def = getWorkoutTypeDefinition(68, 0);
        if (def == null) {
            def = new WorkoutTypeDef(68, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<DogWalking>";
        def.title = "Dog Walk";
        def.titleID = "Dog Walk";
        def.displayTitle = "Dog Walk";
        def.callToActionPhrase = "Taking the pooch for a cruise.";
        def.webLockerWorkoutType = "DOGWALKING";
        def.iconNameForLightBackground = "workout_type_dogwalk";
        def.iconNameForDarkBackground = "workout_type_dogwalk";
        def.grayIconName = "DFITDogWalkingIcon";
        def.carouselIconName = "workout_type_dogwalk";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Elliptical, type 21, is indoor only and untracked yet has usesLocomotionFeet on, so the
        // locomotion flags are independent of the tracking flags. Its gray icon name uses the
        // workout_type_ prefix.
        def = getWorkoutTypeDefinition(21, 0);
        if (def == null) {
            def = new WorkoutTypeDef(21, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Elliptical>";
        def.title = "Elliptical";
        def.titleID = "elliptical";
        def.displayTitle = "Elliptical";
        def.callToActionPhrase = "Step it up with Elliptical!";
        def.webLockerWorkoutType = "ELLIPTICAL";
        def.iconNameForLightBackground = "workout_type_elliptical";
        def.iconNameForDarkBackground = "workout_type_elliptical";
        def.grayIconName = "workout_type_Elliptical";
        def.carouselIconName = "workout_type_elliptical";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Family Play, type 73, supports both settings with tracking and foot locomotion, so the
        // speed-and-distance check returns true.
        def = getWorkoutTypeDefinition(73, 0);
        if (def == null) {
            def = new WorkoutTypeDef(73, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<FamilyPlay>";
        def.title = "Family Play";
        def.titleID = "Family Play";
        def.displayTitle = "Family Play";
        def.callToActionPhrase = "Having family fun!";
        def.webLockerWorkoutType = "FAMILYPLAY";
        def.iconNameForLightBackground = "workout_type_familyplay";
        def.iconNameForDarkBackground = "workout_type_familyplay";
        def.grayIconName = "DFITFamilyPlayIcon";
        def.carouselIconName = "workout_type_familyplay";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Focus T25, type 74, has the same capability flags as Family Play: both settings,
        // tracking on, feet on.
        def = getWorkoutTypeDefinition(74, 0);
        if (def == null) {
            def = new WorkoutTypeDef(74, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<FocusT25>";
        def.title = "Focus T25";
        def.titleID = "Focus T25";
        def.displayTitle = "Focus T25";
        def.callToActionPhrase = "Focus T25 - Push it!";
        def.webLockerWorkoutType = "FOCUST25";
        def.iconNameForLightBackground = "workout_type_focust25";
        def.iconNameForDarkBackground = "workout_type_focust25";
        def.grayIconName = "DFITFocusT25Icon";
        def.carouselIconName = "workout_type_focust25";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Football, type 23, is outdoor only and untracked, like Baseball, so both helper checks
        // return false.
        def = getWorkoutTypeDefinition(23, 0);
        if (def == null) {
            def = new WorkoutTypeDef(23, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Football>";
        def.title = "Football";
        def.titleID = "Football";
        def.displayTitle = "Football";
        def.callToActionPhrase = "Get a touchdown with Football!";
        def.webLockerWorkoutType = "FOOTBALL";
        def.iconNameForLightBackground = "workout_type_football";
        def.iconNameForDarkBackground = "workout_type_football";
        def.grayIconName = "DFITFootballIcon";
        def.carouselIconName = "workout_type_football";
        def.color = 0;
        def.supportsIndoor = false;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Golf, type 25, is outdoor only but tracked. The indoors-only check returns false and the
        // speed-and-distance check returns true.
        def = getWorkoutTypeDefinition(25, 0);
        if (def == null) {
            def = new WorkoutTypeDef(25, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Golf>";
        def.title = "Golf";
        def.titleID = "Golf";
        def.displayTitle = "Golf";
        def.callToActionPhrase = "Hole in one with Golf!";
        def.webLockerWorkoutType = "GOLF";
        def.iconNameForLightBackground = "workout_type_golf";
        def.iconNameForDarkBackground = "workout_type_golf";
        def.grayIconName = "DFITGolfIcon";
        def.carouselIconName = "workout_type_golf";
        def.color = 0;
        def.supportsIndoor = false;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Gymnastics, type 26, is indoor only and untracked.
        def = getWorkoutTypeDefinition(26, 0);
        if (def == null) {
            def = new WorkoutTypeDef(26, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Gymnastics>";
        def.title = "Gymnastics";
        def.titleID = "gymnastics";
        def.displayTitle = "Gymnastics";
        def.callToActionPhrase = "Spring up with Gymnastics!";
        def.webLockerWorkoutType = "GYMNASTICS";
        def.iconNameForLightBackground = "workout_type_gymnastics";
        def.iconNameForDarkBackground = "workout_type_gymnastics";
        def.grayIconName = "DFITGymnasticsIcon";
        def.carouselIconName = "workout_type_gymnastics";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // HIIT, type 75, supports both settings with tracking and foot locomotion.
        def = getWorkoutTypeDefinition(75, 0);
        if (def == null) {
            def = new WorkoutTypeDef(75, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<HIIT>";
        def.title = "HIIT";
        def.titleID = "HIIT";
        def.displayTitle = "HIIT";
        def.callToActionPhrase = "HIIT - Push it!";
        def.webLockerWorkoutType = "HIIT";
        def.iconNameForLightBackground = "workout_type_hiit";
        def.iconNameForDarkBackground = "workout_type_hiit";
        def.grayIconName = "DFITHIITIcon";
        def.carouselIconName = "workout_type_hiit";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Hike, type 512, is outdoor only and tracked. It is accepted by the run/walk/hike and
        // original-type checks, but unlike 128 and 256 it is created as not favorite and without
        // supportsLaps.
        def = getWorkoutTypeDefinition(512, 0);
        if (def == null) {
            def = new WorkoutTypeDef(512, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Hike>";
        def.title = "Hike";
        def.titleID = "hike";
        def.displayTitle = "Hike";
        def.webLockerWorkoutType = "HIKE";
        def.carouselIconName = "workout_type_hiker";
        def.callToActionPhrase = "Go take a hike!";
        def.iconNameForLightBackground = "workout_type_hiker";
        def.iconNameForDarkBackground = "workout_type_hiker";
        def.grayIconName = "DFITGrayHikerIcon";
        def.color = 0;
        def.supportsIndoor = false;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Ice Skate, type 69, supports both settings with tracking and foot locomotion.
        def = getWorkoutTypeDefinition(69, 0);
        if (def == null) {
            def = new WorkoutTypeDef(69, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<IceSkating>";
        def.title = "Ice Skate";
        def.titleID = "Ice Skate";
        def.displayTitle = "Ice Skate";
        def.callToActionPhrase = "Ice Skating";
        def.webLockerWorkoutType = "ICESKATING";
        def.iconNameForLightBackground = "workout_type_iceskate";
        def.iconNameForDarkBackground = "workout_type_iceskate";
        def.grayIconName = "DFITIceSkatingIcon";
        def.carouselIconName = "workout_type_iceskate";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Indoor Cycling, type 4, is created as a favorite. It is indoor only yet tracked, so both
        // helper checks return true, and it is the second type accepted by
        // isWorkoutTypeDefinitionBikeSpin.
        def = getWorkoutTypeDefinition(4, 0);
        if (def == null) {
            def = new WorkoutTypeDef(4, 0);
            def.isFavorite = true;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<IndoorCycling>";
        def.title = "Indoor Cycling";
        def.titleID = "indoorcycling";
        def.displayTitle = "Indoor Cycling";
        def.webLockerWorkoutType = "INDOORCYCLING";
        def.callToActionPhrase = "Indoor Cycling";
        def.carouselIconName = "workout_type_indoorcycling";
        def.iconNameForLightBackground = "workout_type_indoorcycling";
        def.iconNameForDarkBackground = "workout_type_indoorcycling";
        def.grayIconName = "DFITGraySpinIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = true;

        // Inline Skate, type 30, supports both settings with tracking and foot locomotion.
        def = getWorkoutTypeDefinition(30, 0);
        if (def == null) {
            def = new WorkoutTypeDef(30, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<InlineSkating>";
        def.title = "Inline Skate";
        def.titleID = "Inline Skate";
        def.displayTitle = "Inline Skate";
        def.callToActionPhrase = "Inline Skating";
        def.webLockerWorkoutType = "INLINESKATING";
        def.iconNameForLightBackground = "workout_type_inlineskate";
        def.iconNameForDarkBackground = "workout_type_inlineskate";
        def.grayIconName = "DFITInlineSkatingIcon";
        def.carouselIconName = "workout_type_inlineskate";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Insanity, type 31, is indoor only and untracked.
        def = getWorkoutTypeDefinition(31, 0);
        if (def == null) {
            def = new WorkoutTypeDef(31, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Insanity>";
        def.title = "Insanity";
        def.titleID = "insanity";
        def.displayTitle = "Insanity";
        def.callToActionPhrase = "Get insane with Insanity!";
        def.webLockerWorkoutType = "INSANITY";
        def.iconNameForLightBackground = "workout_type_insanity";
        def.iconNameForDarkBackground = "workout_type_insanity";
        def.grayIconName = "DFITInsanityIcon";
        def.carouselIconName = "workout_type_insanity";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Jumprope, type 32, is indoor only and untracked.
        def = getWorkoutTypeDefinition(32, 0);
        if (def == null) {
            def = new WorkoutTypeDef(32, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Jumprope>";
        def.title = "Jumprope";
        def.titleID = "jumprope";
        def.displayTitle = "Jumprope";
        def.callToActionPhrase = "Get Jumping!";
        def.webLockerWorkoutType = "JUMPROPE";
        def.iconNameForLightBackground = "workout_type_jumprope";
        def.iconNameForDarkBackground = "workout_type_jumprope";
        def.grayIconName = "DFITJumpropeIcon";
        def.carouselIconName = "workout_type_jumprope";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Kettlebells, type 80, is indoor only but tracked with feet on, so both helper checks
        // return true.
        def = getWorkoutTypeDefinition(80, 0);
        if (def == null) {
            def = new WorkoutTypeDef(80, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Kettlebells>";
        def.title = "Kettlebells";
        def.titleID = "Kettlebells";
        def.displayTitle = "Kettlebells";
        def.callToActionPhrase = "Kettlebells";
        def.webLockerWorkoutType = "KETTLEBELLS";
        def.iconNameForLightBackground = "workout_type_kettlebells";
        def.iconNameForDarkBackground = "workout_type_kettlebells";
        def.grayIconName = "DFITKettleBellsIcon";
        def.carouselIconName = "workout_type_kettlebells";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Martial Arts, type 36, is indoor only and untracked.
        def = getWorkoutTypeDefinition(36, 0);
        if (def == null) {
            def = new WorkoutTypeDef(36, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<MartialArts>";
        def.title = "Martial Arts";
        def.titleID = "martialarts";
        def.displayTitle = "Martial Arts";
        def.callToActionPhrase = "Win the battle with Martial Arts!";
        def.webLockerWorkoutType = "MARTIALARTS";
        def.iconNameForLightBackground = "workout_type_martialarts";
        def.iconNameForDarkBackground = "workout_type_martialarts";
        def.grayIconName = "DFITMartialArtsIcon";
        def.carouselIconName = "workout_type_martialarts";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Mountain Bike, type 81, shares the Bike call-to-action text and wheel flag. Type 81 is
        // not among the numbers isWorkoutTypeDefinitionBikeSpin accepts, so that check returns
        // false for it.
        def = getWorkoutTypeDefinition(81, 0);
        if (def == null) {
            def = new WorkoutTypeDef(81, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<MountainBike>";
        def.title = "Mountain Bike";
        def.titleID = "Mountain Bike";
        def.displayTitle = "Mountain Bike";
        def.callToActionPhrase = "Let's go biking!";
        def.webLockerWorkoutType = "MOUNTAINBIKE";
        def.iconNameForLightBackground = "workout_type_mountainbike";
        def.iconNameForDarkBackground = "workout_type_mountainbike";
        def.grayIconName = "DFITMountainBikeIcon";
        def.carouselIconName = "workout_type_mountainbike";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = true;

        // Other, type 1024, has every capability flag on. Custom entries from
        // createNewCustomTypeNamed get the same titleID, phrase, web locker type, icon names and
        // flags; only their names differ.
        def = getWorkoutTypeDefinition(1024, 0);
        if (def == null) {
            def = new WorkoutTypeDef(1024, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Other>";
        def.title = "Other";
        def.titleID = "other";
        def.displayTitle = "Other";
        def.callToActionPhrase = "Other";
        def.webLockerWorkoutType = "OTHER";
        def.carouselIconName = "workout_type_other";
        def.iconNameForLightBackground = "workout_type_other";
        def.iconNameForDarkBackground = "workout_type_other";
        def.grayIconName = "DFITGrayOtherIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = true;

        // Type 2048 has every capability flag off, so both helper checks return false for it. It
        // shares the title "Other" with type 1024, and because 1024 is appended first, a title
        // lookup for "other" returns 1024. queryAllWorkoutTypeDefinitions leaves this entry out,
        // but it is still stored and saved.
        def = getWorkoutTypeDefinition(2048, 0);
        if (def == null) {
            def = new WorkoutTypeDef(2048, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<GPX-TCX-Import>";
        def.title = "Other";
        def.titleID = "gpx-tcx-import";
        def.displayTitle = "Other";
        def.callToActionPhrase = "Other";
        def.webLockerWorkoutType = "OTHER";
        def.carouselIconName = "workout_type_other";
        def.iconNameForLightBackground = "workout_type_other";
        def.iconNameForDarkBackground = "workout_type_other";
        def.grayIconName = "DFITGrayOtherIcon";
        def.color = 0;
        def.supportsIndoor = false;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // P90X, type 40, is indoor only and untracked.
        def = getWorkoutTypeDefinition(40, 0);
        if (def == null) {
            def = new WorkoutTypeDef(40, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<P90X>";
        def.title = "P90X";
        def.titleID = "p90x";
        def.displayTitle = "P90X";
        def.callToActionPhrase = "Sweat it up with P90X!";
        def.webLockerWorkoutType = "P90X";
        def.iconNameForLightBackground = "workout_type_p90x";
        def.iconNameForDarkBackground = "workout_type_p90x";
        def.grayIconName = "DFITP90XIcon";
        def.carouselIconName = "workout_type_p90x";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Paddleboard, type 79, supports both settings with tracking and foot locomotion.
        def = getWorkoutTypeDefinition(79, 0);
        if (def == null) {
            def = new WorkoutTypeDef(79, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Paddleboard>";
        def.title = "Paddleboard";
        def.titleID = "Paddleboard";
        def.displayTitle = "Paddleboard";
        def.callToActionPhrase = "Paddleboard";
        def.webLockerWorkoutType = "PADDLEBOARD";
        def.iconNameForLightBackground = "workout_type_paddleboard";
        def.iconNameForDarkBackground = "workout_type_paddleboard";
        def.grayIconName = "DFITPaddleboardIcon";
        def.carouselIconName = "workout_type_paddleboard";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Pilates, type 43, is indoor only and untracked.
        def = getWorkoutTypeDefinition(43, 0);
        if (def == null) {
            def = new WorkoutTypeDef(43, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Pilates>";
        def.title = "Pilates";
        def.titleID = "pilates";
        def.displayTitle = "Pilates";
        def.callToActionPhrase = "Get invigorated with Pilates!";
        def.webLockerWorkoutType = "PILATES";
        def.iconNameForLightBackground = "workout_type_pilates";
        def.iconNameForDarkBackground = "workout_type_pilates";
        def.grayIconName = "DFITPilatesIcon";
        def.carouselIconName = "workout_type_pilates";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Rock Climb, type 44, supports both settings with tracking and foot locomotion.
        def = getWorkoutTypeDefinition(44, 0);
        if (def == null) {
            def = new WorkoutTypeDef(44, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<RockClimbing>";
        def.title = "Rock Climb";
        def.titleID = "Rock Climb";
        def.displayTitle = "Rock Climb";
        def.callToActionPhrase = "Go Climb a Rock!";
        def.webLockerWorkoutType = "ROCKCLIMBING";
        def.iconNameForLightBackground = "workout_type_rockclimb";
        def.iconNameForDarkBackground = "workout_type_rockclimb";
        def.grayIconName = "DFITRockClimbingIcon";
        def.carouselIconName = "workout_type_rockclimb";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Row, type 45, has title "Row" but displayTitle "Rowing", so a title lookup must use
        // "Row". Tracking is on with neither locomotion flag set.
        def = getWorkoutTypeDefinition(45, 0);
        if (def == null) {
            def = new WorkoutTypeDef(45, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Row>";
        def.title = "Row";
        def.titleID = "rowingmachine";
        def.displayTitle = "Rowing";
        def.callToActionPhrase = "Stroke Stroke Stroke!";
        def.webLockerWorkoutType = "ROWINGMACHINE";
        def.iconNameForLightBackground = "workout_type_rowing";
        def.iconNameForDarkBackground = "workout_type_rowing";
        def.grayIconName = "DFITRowingIcon";
        def.carouselIconName = "workout_type_rowing";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Run, type 128, is created as a favorite with laps. It is accepted by both the
        // run/walk/hike check and the original-type check.
        def = getWorkoutTypeDefinition(128, 0);
        if (def == null) {
            def = new WorkoutTypeDef(128, 0);
            def.isFavorite = true;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Run>";
        def.title = "Run";
        def.titleID = "run";
        def.displayTitle = "Run";
        def.callToActionPhrase = "As we run, we become.";
        def.webLockerWorkoutType = "RUN";
        def.carouselIconName = "workout_type_runner";
        def.iconNameForLightBackground = "workout_type_runner";
        def.iconNameForDarkBackground = "workout_type_runner";
        def.grayIconName = "DFITGrayRunnerIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;
        def.supportsLaps = true;

        // Soccer, type 53, supports both settings and is untracked.
        def = getWorkoutTypeDefinition(53, 0);
        if (def == null) {
            def = new WorkoutTypeDef(53, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Soccer>";
        def.title = "Soccer";
        def.titleID = "Soccer";
        def.displayTitle = "Soccer";
        def.callToActionPhrase = "Kick it up with Soccer!";
        def.webLockerWorkoutType = "SOCCER";
        def.iconNameForLightBackground = "workout_type_soccer";
        def.iconNameForDarkBackground = "workout_type_soccer";
        def.grayIconName = "DFITSoccerIcon";
        def.carouselIconName = "workout_type_soccer";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Ski, type 70, supports both settings with tracking and foot locomotion.
        def = getWorkoutTypeDefinition(70, 0);
        if (def == null) {
            def = new WorkoutTypeDef(70, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Skiing>";
        def.title = "Ski";
        def.titleID = "skiing";
        def.displayTitle = "Ski";
        def.callToActionPhrase = "Find your snow and go!";
        def.webLockerWorkoutType = "SKIING";
        def.iconNameForLightBackground = "workout_type_skiing";
        def.iconNameForDarkBackground = "workout_type_skiing";
        def.grayIconName = "DFITSkiingIcon";
        def.carouselIconName = "workout_type_skiing";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Snowboard, type 51, has the same phrase and capability flags as Ski. Only the names and
        // icons differ.
        def = getWorkoutTypeDefinition(51, 0);
        if (def == null) {
            def = new WorkoutTypeDef(51, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Snowboarding>";
        def.title = "Snowboard";
        def.titleID = "snowboarding";
        def.displayTitle = "Snowboard";
        def.callToActionPhrase = "Find your snow and go!";
        def.webLockerWorkoutType = "SNOWBOARDING";
        def.iconNameForLightBackground = "workout_type_snowboarding";
        def.iconNameForDarkBackground = "workout_type_snowboarding";
        def.grayIconName = "DFITSnowboardingIcon";
        def.carouselIconName = "workout_type_snowboarding";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Squash, type 54, is indoor only and untracked.
        def = getWorkoutTypeDefinition(54, 0);
        if (def == null) {
            def = new WorkoutTypeDef(54, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Squash>";
        def.title = "Squash";
        def.titleID = "squash";
        def.displayTitle = "Squash";
        def.callToActionPhrase = "Squash it!";
        def.webLockerWorkoutType = "SQUASH";
        def.iconNameForLightBackground = "workout_type_squash";
        def.iconNameForDarkBackground = "workout_type_squash";
        def.grayIconName = "DFITSquashIcon";
        def.carouselIconName = "workout_type_squash";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Stairs, type 83, has the title "Stairs" while its web locker type and icon names use the
        // stairmaster form. It supports both settings and is tracked.
        def = getWorkoutTypeDefinition(83, 0);
        if (def == null) {
            def = new WorkoutTypeDef(83, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Stairs>";
        def.title = "Stairs";
        def.titleID = "stairs";
        def.displayTitle = "Stairs";
        def.callToActionPhrase = "Master the Stairs!";
        def.webLockerWorkoutType = "STAIRMASTER";
        def.iconNameForLightBackground = "workout_type_stairmaster";
        def.iconNameForDarkBackground = "workout_type_stairmaster";
        def.grayIconName = "DFITStairmasterIcon";
        def.carouselIconName = "workout_type_stairmaster";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Stretch, type 76, is indoor only and untracked, with feet on.
        def = getWorkoutTypeDefinition(76, 0);
        if (def == null) {
            def = new WorkoutTypeDef(76, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Stretch>";
        def.title = "Stretch";
        def.titleID = "stretch";
        def.displayTitle = "Stretch";
        def.callToActionPhrase = "Stretch!";
        def.webLockerWorkoutType = "STRETCH";
        def.iconNameForLightBackground = "workout_type_stretch";
        def.iconNameForDarkBackground = "workout_type_stretch";
        def.grayIconName = "DFITStretchIcon";
        def.carouselIconName = "workout_type_stretch";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Swim, type 57, has title "Swim" and titleID "Swimming", so a title lookup for "Swimming"
        // finds nothing. It supports both settings and is untracked.
        def = getWorkoutTypeDefinition(57, 0);
        if (def == null) {
            def = new WorkoutTypeDef(57, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Swimming>";
        def.title = "Swim";
        def.titleID = "Swimming";
        def.displayTitle = "Swim";
        def.callToActionPhrase = "Make waves with Swimming!";
        def.webLockerWorkoutType = "SWIMMING";
        def.iconNameForLightBackground = "workout_type_swimming";
        def.iconNameForDarkBackground = "workout_type_swimming";
        def.grayIconName = "DFITSwimmingIcon";
        def.carouselIconName = "workout_type_swimming";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Table Tennis, type 58, is indoor only and untracked.
        def = getWorkoutTypeDefinition(58, 0);
        if (def == null) {
            def = new WorkoutTypeDef(58, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<TableTennis>";
        def.title = "Table Tennis";
        def.titleID = "tabletennis";
        def.displayTitle = "Table Tennis";
        def.callToActionPhrase = "Live long - play pong!";
        def.webLockerWorkoutType = "TABLETENNIS";
        def.iconNameForLightBackground = "workout_type_tabletennis";
        def.iconNameForDarkBackground = "workout_type_tabletennis";
        def.grayIconName = "DFITTableTennisIcon";
        def.carouselIconName = "workout_type_tabletennis";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Tennis, type 59, supports both settings and is untracked.
        def = getWorkoutTypeDefinition(59, 0);
        if (def == null) {
            def = new WorkoutTypeDef(59, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Tennis>";
        def.title = "Tennis";
        def.titleID = "Tennis";
        def.displayTitle = "Tennis";
        def.callToActionPhrase = "Serve it up with Tennis!";
        def.webLockerWorkoutType = "TENNIS";
        def.iconNameForLightBackground = "workout_type_tennis";
        def.iconNameForDarkBackground = "workout_type_tennis";
        def.grayIconName = "DFITTennisIcon";
        def.carouselIconName = "workout_type_tennis";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Treadmill Run, type 60, is indoor only and untracked. It is not accepted by
        // isWorkoutTypeDefinitionRunWalkHike, which checks only 128, 256 and 512.
        def = getWorkoutTypeDefinition(60, 0);
        if (def == null) {
            def = new WorkoutTypeDef(60, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<TreadmillRun>";
        def.title = "Treadmill Run";
        def.titleID = "treadmillrun";
        def.displayTitle = "Treadmill Run";
        def.callToActionPhrase = "Do a Treadmill Run!";
        def.webLockerWorkoutType = "TREADMILLRUN";
        def.iconNameForLightBackground = "workout_type_treadmill";
        def.iconNameForDarkBackground = "workout_type_treadmill";
        def.grayIconName = "DFITTreadmillIcon";
        def.carouselIconName = "workout_type_treadmill";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Treadmill Walk, type 61, has the same flags and icon names as Treadmill Run; only the
        // names differ.
        def = getWorkoutTypeDefinition(61, 0);
        if (def == null) {
            def = new WorkoutTypeDef(61, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<TreadmillWalk>";
        def.title = "Treadmill Walk";
        def.titleID = "treadmillwalk";
        def.displayTitle = "Treadmill Walk";
        def.callToActionPhrase = "Do a Treadmill Walk!";
        def.webLockerWorkoutType = "TREADMILLWALK";
        def.iconNameForLightBackground = "workout_type_treadmill";
        def.iconNameForDarkBackground = "workout_type_treadmill";
        def.grayIconName = "DFITTreadmillIcon";
        def.carouselIconName = "workout_type_treadmill";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // TRX, type 77, is indoor only and untracked, with feet on.
        def = getWorkoutTypeDefinition(77, 0);
        if (def == null) {
            def = new WorkoutTypeDef(77, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<TRX>";
        def.title = "TRX";
        def.titleID = "trx";
        def.displayTitle = "TRX";
        def.callToActionPhrase = "Get fit with TRX!";
        def.webLockerWorkoutType = "TRX";
        def.iconNameForLightBackground = "workout_type_trx";
        def.iconNameForDarkBackground = "workout_type_trx";
        def.grayIconName = "DFITTRXIcon";
        def.carouselIconName = "workout_type_trx";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;

        // Volleyball, type 62, supports both settings and is untracked.
        def = getWorkoutTypeDefinition(62, 0);
        if (def == null) {
            def = new WorkoutTypeDef(62, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Volleyball>";
        def.title = "Volleyball";
        def.titleID = "Volleyball";
        def.displayTitle = "Volleyball";
        def.callToActionPhrase = "Ace it with Volleyball!";
        def.webLockerWorkoutType = "VOLLEYBALL";
        def.iconNameForLightBackground = "workout_type_volleyball";
        def.iconNameForDarkBackground = "workout_type_volleyball";
        def.grayIconName = "DFITVolleyballIcon";
        def.carouselIconName = "workout_type_volleyball";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Walk, type 256, is the last of the five default favorites and the third entry with
        // supportsLaps, after Bike and Run.
        def = getWorkoutTypeDefinition(256, 0);
        if (def == null) {
            def = new WorkoutTypeDef(256, 0);
            def.isFavorite = true;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Walk>";
        def.title = "Walk";
        def.titleID = "walk";
        def.displayTitle = "Walk";
        def.callToActionPhrase = "Walk and enjoy!";
        def.webLockerWorkoutType = "WALK";
        def.carouselIconName = "workout_type_walker";
        def.iconNameForLightBackground = "workout_type_walker";
        def.iconNameForDarkBackground = "workout_type_walker";
        def.grayIconName = "DFITGrayWalkerIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = false;
        def.supportsLaps = true;

        // Weight Lift, type 63, is indoor only and untracked. Its web locker type is WEIGHTLIFTING
        // while its titleID is weightlift.
        def = getWorkoutTypeDefinition(63, 0);
        if (def == null) {
            def = new WorkoutTypeDef(63, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<WeightLift>";
        def.title = "Weight Lift";
        def.titleID = "weightlift";
        def.displayTitle = "Weight Lift";
        def.callToActionPhrase = "Toned and strong with Weight Lifting!";
        def.webLockerWorkoutType = "WEIGHTLIFTING";
        def.iconNameForLightBackground = "workout_type_weightlifting";
        def.iconNameForDarkBackground = "workout_type_weightlifting";
        def.grayIconName = "DFITGrayWeightLiftingIcon";
        def.carouselIconName = "workout_type_weightlifting";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Yoga, type 65, is indoor only and untracked.
        def = getWorkoutTypeDefinition(65, 0);
        if (def == null) {
            def = new WorkoutTypeDef(65, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Yoga>";
        def.title = "Yoga";
        def.titleID = "yoga";
        def.displayTitle = "Yoga";
        def.callToActionPhrase = "Transform yourself with Yoga!";
        def.webLockerWorkoutType = "YOGA";
        def.iconNameForLightBackground = "workout_type_yoga";
        def.iconNameForDarkBackground = "workout_type_yoga";
        def.grayIconName = "DFITGrayYogaIcon";
        def.carouselIconName = "workout_type_yoga";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Zumba, type 66, is the last block, so on a fresh build its entry is the final built-in
        // in the list.
        def = getWorkoutTypeDefinition(66, 0);
        if (def == null) {
            def = new WorkoutTypeDef(66, 0);
            def.isFavorite = false;
            def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
            workoutTypeDefs.add(def);
        }
        def.analyticsPageName = "<Zumba>";
        def.title = "Zumba";
        def.titleID = "zumba";
        def.displayTitle = "Zumba";
        def.callToActionPhrase = "Let Zumba move you!";
        def.webLockerWorkoutType = "ZUMBA";
        def.iconNameForLightBackground = "workout_type_zumba";
        def.iconNameForDarkBackground = "workout_type_zumba";
        def.grayIconName = "DFITZumbaIcon";
        def.carouselIconName = "workout_type_zumba";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = false;
        def.shouldTrackRoute = false;
        def.shouldTrackSpeed = false;
        def.shouldTrackDistance = false;
        def.usesLocomotionFeet = false;
        def.usesLocomotionWheels = false;

        // Writes the list once, after all blocks have run. During first construction getInstance
        // has already stored this object, so the save serializes the list just filled.
        save();
    }

    /**
     * Scans the singleton's list in order and returns the first entry whose type and mode both
     * match, or null. Calling it can trigger the load-or-build path in getInstance. Example: (128,
     * 0) returns the Run entry, while (128, 1) returns null because every table entry uses mode 0.
     */
    public static WorkoutTypeDef getWorkoutTypeDefinition(int type, int mode) {
        WorkoutTypeDef def = null;
        ArrayList<WorkoutTypeDef> definitions = getInstance().workoutTypeDefs;
        for (int i = 0; i < definitions.size(); i++) {
            WorkoutTypeDef defTest = definitions.get(i);
            int typeTest = defTest.workoutType;
            int modeTest = defTest.workoutMode;
            // Both numbers must match. If two entries shared a type and mode, the earlier one in
            // the list would win because of the break.
            if (type == typeTest && mode == modeTest) {
                def = defTest;
                break;
            }
        }
        return def;
    }

    /**
     * Matches the title without regard to case and returns the first hit, or null when none
     * matches. Entries with a null title are skipped, and a null argument matches nothing because
     * equalsIgnoreCase returns false for null. Example: "RUN" finds type 128, while "Rowing" finds
     * nothing because that entry's title is "Row".
     */
    public static WorkoutTypeDef getWorkoutTypeDefinitionForWorkoutTypeTitle(String title) {
        WorkoutTypeDef theDef = null;
        ArrayList<WorkoutTypeDef> definitions = getInstance().workoutTypeDefs;
        for (int i = 0; i < definitions.size(); i++) {
            WorkoutTypeDef theDefTest = definitions.get(i);
            String strTitleTest = theDefTest.title;
            if (strTitleTest != null && strTitleTest.equalsIgnoreCase(title)) {
                theDef = theDefTest;
                break;
            }
        }
        return theDef;
    }

    /**
     * Builds a new list on each call that holds the same definition objects as the manager.
     * Changing a returned entry changes the stored one, while adding to or removing from the
     * returned list does not. It reads the instance field without calling getInstance, so it
     * returns an empty list if nothing has created the singleton yet.
     */
    public static ArrayList<WorkoutTypeDef> queryAllWorkoutTypeDefinitions() {
        ArrayList<WorkoutTypeDef> ary = new ArrayList<WorkoutTypeDef>();
        if (instance != null) {
            for (WorkoutTypeDef def : instance.workoutTypeDefs) {
                if (def.workoutType != 2048) {// Leave out the import-only definition
                    ary.add(def);
                }
            }
        }
        return ary;
    }

    /**
     * Filters queryAllWorkoutTypeDefinitions by the favorite flag and keeps list order. It is
     * therefore empty before the singleton exists and never includes type 2048. On a freshly built
     * default table the result is Bike, Cardio, Indoor Cycling, Run and Walk, in that order.
     */
    public static ArrayList<WorkoutTypeDef> queryFavoriteWorkoutTypeDefinitions() {
        ArrayList<WorkoutTypeDef> aryResult = new ArrayList<WorkoutTypeDef>();
        ArrayList<WorkoutTypeDef> aryAllTypes = queryAllWorkoutTypeDefinitions();
        DebugLog.i(TAG, "arAllTypes size: " + aryAllTypes.size());
        for (int i = 0; i < aryAllTypes.size(); i++) {
            WorkoutTypeDef theFavoriteDef = aryAllTypes.get(i);
            boolean favorite = theFavoriteDef.isFavorite;
            if (favorite) {
                // Logs each favorite's title, after the size of the unfiltered list logged above.
                DebugLog.i(TAG, "Adding favorite with title: " + theFavoriteDef.getTitle());
                aryResult.add(theFavoriteDef);
            }
        }
        return aryResult;
    }

    /**
     * Returns the favorites followed by one placeholder, so the result always has at least one
     * element and the placeholder is always last. The placeholder uses type and mode -1 and is
     * created anew on each call. It is never added to the manager's list or saved, so
     * getWorkoutTypeDefinition(-1, -1) returns null.
     */
    public static ArrayList<WorkoutTypeDef> queryFavoriteWorkoutTypeDefinitionsWithAddOption() {
        ArrayList<WorkoutTypeDef> aryResult = queryFavoriteWorkoutTypeDefinitions();
        // Placeholder entry that offers choosing a new activity
        WorkoutTypeDef def = new WorkoutTypeDef(-1, -1);
        def.title = "Try Something New!";
        def.displayTitle = "Try a New Activity!";
        def.carouselIconName = "workout_type_other";
        def.iconNameForLightBackground = "DFITOtherIcon";
        def.iconNameForDarkBackground = "DFITOtherIcon";
        def.grayIconName = "DFITGrayOtherIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = true;
        // Gets the same 1970 value the table entries use as their initial last-selected date.
        def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
        aryResult.add(def);
        return aryResult;
    }

    /**
     * Returns the largest workoutType in the stored list, starting from 0, so an empty list gives
     * 0 and negative types never win. With the default table the result is 2048; after one custom
     * type it is 2049.
     */
    private static int getHighestWorkoutType() {
        int wHighest = 0;
        ArrayList<WorkoutTypeDef> definitions = getInstance().workoutTypeDefs;
        for (int i = 0; i < definitions.size(); i++) {
            WorkoutTypeDef theDef = definitions.get(i);
            int wType = theDef.getWorkoutType();
            if (wType > wHighest) {
                wHighest = wType;
            }
        }
        return wHighest;
    }

    /**
     * Appends a custom entry numbered one past the current highest type, marks it custom and
     * saves. Example: on the default table the first call gets type 2049 and a second call gets
     * 2050. Names are not checked for duplicates, so two calls with the same name give two
     * entries, and a title lookup returns the older one.
     */
    public static WorkoutTypeDef createNewCustomTypeNamed(String name) {
        int highestGenericType = getHighestWorkoutType();
        WorkoutTypeDef def = new WorkoutTypeDef(highestGenericType + 1, 0);
        def.isFavorite = false;
        def.isCustom = true;// Distinguishes user-created definitions from the built-in ones
        def.dateLastSelected = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
        def.dateLastWorkout = DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");
        // The name is wrapped in angle brackets like the table's analytics names. A null name
        // formats as <null> while title stays null, so title lookups skip that entry.
        def.analyticsPageName = String.format("<%s>", name);
        def.title = name;
        // The fields from here to the flags match the table's type 1024 entry; only the three name
        // fields come from the argument.
        def.titleID = "other";
        def.displayTitle = name;
        def.callToActionPhrase = "Other";
        def.webLockerWorkoutType = "OTHER";
        def.carouselIconName = "workout_type_other";
        def.iconNameForLightBackground = "workout_type_other";
        def.iconNameForDarkBackground = "workout_type_other";
        def.grayIconName = "DFITGrayOtherIcon";
        def.color = 0;
        def.supportsIndoor = true;
        def.supportsOutdoor = true;
        def.shouldTrackRoute = true;
        def.shouldTrackSpeed = true;
        def.shouldTrackDistance = true;
        def.usesLocomotionFeet = true;
        def.usesLocomotionWheels = true;
        // Appended after everything else, so the entry follows the built-ins and earlier custom
        // entries in query results and title lookups.
        getInstance().workoutTypeDefs.add(def);
        // Saved right away so the new type number survives a restart and is counted by
        // getHighestWorkoutType on the next call.
        save();
        return def;
    }

    /**
     * True only when the entry supports indoor but not outdoor; null gives false. Example:
     * Aerobics (indoor only) gives true, Badminton (both) gives false, and type 2048 (neither)
     * gives false.
     */
    public static boolean isWorkoutTypeDefinitionIndoorsOnly(WorkoutTypeDef workoutTypeDef) {
        boolean result;
        if (workoutTypeDef == null) {
            result = false;
        } else {
            result = false;
            if (workoutTypeDef.supportsIndoor && !workoutTypeDef.supportsOutdoor) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when both distance and speed tracking are on; route tracking is not consulted, and
     * null gives false. Example: Run gives true and Swim gives false.
     */
    public static boolean isWorkoutTypeDefinitionSpeedAndDistanceTrackable(WorkoutTypeDef workoutTypeDef) {
        boolean result;
        if (workoutTypeDef == null) {
            result = false;
        } else {
            result = false;
            if (workoutTypeDef.shouldTrackDistance && workoutTypeDef.shouldTrackSpeed) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Accepts types 128, 256 and 512, which are Run, Walk and Hike in the table. Treadmill Run
     * (60) and Dog Walk (68) do not match. Only the type number is compared, so mode does not
     * matter.
     */
    public static boolean isWorkoutTypeDefinitionRunWalkHike(WorkoutTypeDef workoutTypeDef) {
        return workoutTypeDef != null && (workoutTypeDef.workoutType == 128 || workoutTypeDef.workoutType == 256
                || workoutTypeDef.workoutType == 512);
    }

    /**
     * Accepts types 2 and 4, which are Bike and Indoor Cycling in the table; Mountain Bike (81)
     * does not match. Null gives false.
     */
    public static boolean isWorkoutTypeDefinitionBikeSpin(WorkoutTypeDef workoutTypeDef) {
        return workoutTypeDef != null && (workoutTypeDef.workoutType == 2 || workoutTypeDef.workoutType == 4);
    }

    /**
     * Accepts types 2, 4, 128, 256, 512 and 1, which are Bike, Indoor Cycling, Run, Walk, Hike and
     * Cardio in the table. Custom types created on top of the default table are numbered above
     * 2048, so they never match.
     */
    public static boolean isWorkoutTypeDefinitionAnOriginalWorkoutType(WorkoutTypeDef workoutTypeDef) {
        return workoutTypeDef != null && (workoutTypeDef.workoutType == 2 || workoutTypeDef.workoutType == 4
                || workoutTypeDef.workoutType == 128 || workoutTypeDef.workoutType == 256
                || workoutTypeDef.workoutType == 512 || workoutTypeDef.workoutType == 1);
    }
}
