/*
 * Holds string constants used as field names, plus a few fixed values and slash-separated method
 * paths; nothing is computed, so every value is a compile-time constant. Java inlines such
 * constants into the classes that read them, so a changed value takes effect there only after
 * those classes are recompiled. Many names share one value, such as the several that equal "id",
 * so a name picks out a meaning rather than a distinct string, and renaming a key everywhere means
 * finding each constant that holds that value.
 */
package com.elvalio.kit.network;

/**
 * Every member is a public static final String and there are no methods, so the class holds no
 * state and is read only through its constant names.
 */
public class HttpDefines {
    /**
     * These are distinct values, so kNewDeviceKey ("newDevice") and kCreateDeviceKey
     * ("createDevice") cannot stand in for each other, and neither can kNewAccountKey.
     */
    public static final String kNewDeviceKey                    = "newDevice";
    public static final String kCreateDeviceKey                 = "createDevice";
    public static final String kUpdateDeviceKey                 = "updateDevice";
    public static final String kNewAccountKey                   = "newAccount";
    /**
     * kNotificationKey has the same value as kRecordKey, "record", so data built with either name
     * carries the identical key.
     */
    public static final String kNotificationKey                 = "record";
    public static final String kDeviceKey                       = "device";
    public static final String kDeviceIDKey                     = "deviceId";
    /**
     * The value "type" is also held by kWorkoutTypeKey and kHealthItemTypeKey, so changing this
     * constant's value alters only the places that use this name.
     */
    public static final String kDeviceTypeKey                   = "type";
    public static final String kDeviceVersionKey                = "version";
    public static final String kUDIDKey                         = "udid";
    /**
     * kModuleNameKey holds "name", the same value as kSyncPaceZoneNameKey, kZoneNameKey and
     * kRoutineNameKey.
     */
    public static final String kModuleNameKey                   = "name";
    public static final String kRecordKey                       = "record";
    public static final String kParamsKey                       = "params";
    public static final String kLoginKey                        = "login";
    public static final String kAccountKey                      = "account";
    public static final String kUserKey                         = "user";
    public static final String kWorkoutKey                      = "workout";
    public static final String kRequestKey                      = "request";
    public static final String kResponseKey                     = "response";
    public static final String kErrorKey                        = "error";
    public static final String kResultKey                       = "result";
    public static final String kWorkoutIDListKey                = "ids";
    public static final String kWorkoutListKey                  = "workouts";
    public static final String kUsernameKey                     = "username";
    public static final String kPasswordKey                     = "password";
    /**
     * kPassHashKey ("passwordHash") and kPasswordKey ("password") are separate keys; using one
     * instead of the other changes which field name appears in the data.
     */
    public static final String kPassHashKey                     = "passwordHash";
    /**
     * The value "id" is shared by many names here and below, among them kModuleID, kWorkoutIDKey,
     * kZoneIDKey, kRoutineIDKey, kHealthItemIdKey and kWeightDataKeyKey, whereas kDeviceIDKey uses
     * "deviceId".
     */
    public static final String kUserIDKey                       = "id";
    public static final String kModuleID                        = "id";
    public static final String kCursorKey                       = "cursor";
    /**
     * The values "firstname" and "lastname" are all lower case, unlike camel-case values such as
     * "passwordHash"; Java string comparison is case-sensitive, so the spelling must stay exactly
     * as written.
     */
    public static final String kFirstName                       = "firstname";
    public static final String kLastName                        = "lastname";
    public static final String kEmailKey                        = "email";
    public static final String kDashboardPreferences            = "items";
    public static final String kDashboardConfigName             = "configname";
    /**
     * kDashboardDescription shares "description" with kDescriptionKey, kZoneDescriptionKey,
     * kSyncPaceZoneDescriptionKey and kRoutineIntervalDescKey, while the two constants after it
     * hold capitalized words rather than field-style names.
     */
    public static final String kDashboardDescription            = "description";                    
    public static final String kDashboardUntitledDescription    = "Untitled";
    public static final String kDashboardMainStatsConfigName    = "MainStatsView";
    /**
     * kTrueValue and kFalseValue are capitalized; String.valueOf(true) yields "true", so code
     * needing this exact casing must use these constants, while Boolean.parseBoolean accepts
     * either casing.
     */
    public static final String kTrueValue                       = "True";
    public static final String kFalseValue                      = "False";
    public static final String kWorkoutTitleKey                 = "title";
    public static final String kWorkoutTypeKey                  = "type";
    public static final String kWorkoutManualKey                = "manual";
    public static final String kWorkoutWeatherKey               = "weather";
    public static final String kWorkoutIntensityKey             = "intensity";
    public static final String kWorkoutMoodKey                  = "mood";
    public static final String kWorkoutCommentsKey              = "comments";
    /**
     * Workouts carry two separate keys, "date" and "dateUTC"; health items and weights repeat the
     * same pair, blood pressure defines only "dateUTC", and snapshots only "date".
     */
    public static final String kWorkoutDateKey                  = "date";    
    public static final String kWorkoutDateUTCKey               = "dateUTC";  
    /**
     * kZoneTempID is the first of several names for "tempId", together with kWorkoutTempIDKey,
     * kZoneSetTempIDKey, kRoutineTempIDKey, kSyncPaceZoneSetTempIDKey and kHealthItemTempIdKey.
     */
    public static final String kZoneTempID                      = "tempId";
    public static final String kElevationKey                    = "elevation";
    public static final String kWorkoutPicture                  = "image";
    public static final String kWorkoutPicturesList             = "images";
    /**
     * The picture entries hold "blobKey" and an upper-case "URL"; kURLKey has the identical value,
     * so both names produce the same key.
     */
    public static final String kWorkoutPictureIDKey             = "blobKey";
    public static final String kWorkoutPictureURLKey            = "URL";
    public static final String kURLKey                          = "URL";
    public static final String kWorkoutModuleIDKey              = "moduleId";
    public static final String kWorkoutIDKey                    = "id";
    /**
     * Error details use "code" and "message", the same values as kHealthItemCodeKey and
     * kHealthItemMessageKey.
     */
    public static final String kWorkoutErrorCodeKey             = "code";
    public static final String kWorkoutErrorMessageKey          = "message";
    public static final String kWorkoutTagListKey               = "tags";
    public static final String kWorkoutRatingKey                = "rating";
    public static final String kWorkoutPackCountKey             = "packageCount";    
    public static final String kWorkoutPackNumberKey            = "packageNumber";    
    public static final String kWorkoutNextPackNumberKey        = "nextPackageNumber";
    /**
     * Minutes and calories each have a plain key and an activity-log variant, plus one for total
     * calories; all five are distinct strings.
     */
    public static final String kMinutesKey                      = "minutes";
    public static final String kActivitiesLogMinutesKey         = "activitiesLogMinutes";    
    public static final String kActivitiesTotalCaloriesKey      = "activitiesTotalCalories";
    public static final String kCaloriesKey                     = "calories";
    public static final String kActivitiesLogCaloriesKey        = "activitiesLogCalories";

    public static final String kTagKey                          = "tag";
    public static final String kWeightKey                       = "weight";
    public static final String kLevelKey                        = "level";
    /**
     * "ispublic" is entirely lower case, unlike "isNewPurchase" further down, so the two follow no
     * single casing rule.
     */
    public static final String kIsPublicKey                     = "ispublic";
    public static final String kSyncDateKey                     = "syncDate";
    public static final String kWorkoutTempIDKey                = "tempId";
    public static final String kZoneSetTempIDKey                = "tempId";
    public static final String kRoutineTempIDKey                = "tempId";
    public static final String kFirstRunDate                    = "firstRunDate";
    public static final String kWeightListKey                   = "weights";
    public static final String kWeightMethodKey                 = "method";
    /**
     * kSyncParamsKey ("syncParams") differs from kParamsKey ("params") above, and kSyncDateKey is
     * its own key, "syncDate".
     */
    public static final String kSyncParamsKey                   = "syncParams";    
    public static final String kDescriptionKey                  = "description";        
    public static final String kAppNameKey                      = "appName";
    public static final String kAppVersionKey                   = "appVersion";
    /**
     * The name kiOSVersionKey holds the value "osVersion".
     */
    public static final String kiOSVersionKey                   = "osVersion";    
    public static final String kGenderKey                       = "gender";
    public static final String kHeightKey                       = "height";
    public static final String kDateTimeKey                     = "dateTime";                
    public static final String kBirthdateKey                    = "birthdate";
    public static final String kIsNewPurchase                   = "isNewPurchase";
    /**
     * The store links use snake case ("download_link", "upload_link"), one of the few value styles
     * here that is not camel case; kWeightDataKey ("weight_data") is another.
     */
    public static final String kStoreDownloadLinkKey            = "download_link";
    public static final String kStoreUploadLinkKey              = "upload_link";
    public static final String kSubscriptionGooglePlayProductID   = "googlePlayProductID";
    public static final String kSubscriptionGooglePlayProductReceipt   = "googlePlayProductReceipt";

    /**
     * Zone sets use a singular key, "customZoneSet", and its plural under a ListKey name,
     * "customZoneSets"; the pace-zone constants below repeat that pattern.
     */
    public static final String kDataKey                         = "data";
    public static final String kCustomZoneSetKey                    = "customZoneSet";
    public static final String kCustomZoneSetListKey                = "customZoneSets";

    public static final String kSyncCustomPaceZoneSetKey                    = "customPaceZoneSet";
    public static final String kSyncCustomPaceZoneSetListKey                = "customPaceZoneSets";

    public static final String kSyncPaceZoneSetIDKey                = "id";
    public static final String kSyncPaceZoneSetTempIDKey            = "tempId";
    public static final String kSyncPaceZoneActionKey               = "action";
    public static final String kSyncPaceZoneNameKey                 = "name";
    public static final String kSyncPaceZoneDescriptionKey          = "description";
    /**
     * Pace zones bound each range with "paceMin" and "paceMax", while the zones below use "bpmMin"
     * and "bpmMax".
     */
    public static final String kSyncPaceZoneMinKey                  = "paceMin";
    public static final String kSyncPaceZoneMaxKey                  = "paceMax";
    public static final String kSyncPaceZoneWarmUpKey               = "warmUp";
    public static final String kSyncPaceZoneCoolDownKey             = "coolDown";
    /**
     * The values "zone1" to "zone5", "warmUp" and "coolDown" are repeated by kZone1Key to
     * kZone5Key, kWarmUpKey and kCoolDownKey further down, so each such pair of names yields the
     * same key.
     */
    public static final String kSyncPaceZone1Key                    = "zone1";
    public static final String kSyncPaceZone2Key                    = "zone2";
    public static final String kSyncPaceZone3Key                    = "zone3";
    public static final String kSyncPaceZone4Key                    = "zone4";
    public static final String kSyncPaceZone5Key                    = "zone5";

    public static final String kZoneSetIDKey                    = "id";

    public static final String kZoneIDKey                    = "id";
    public static final String kZoneNameKey                    = "name";
    public static final String kZoneDescriptionKey                    = "description";
    public static final String kZoneBPMMinKey                    = "bpmMin";
    public static final String kZoneBPMMaxKey                    = "bpmMax";
    

    /**
     * The routine section again pairs a plural list key, "routines", with a singular element key,
     * "routine".
     */
    public static final String kCustomRoutineListKey            = "routines";
    public static final String kCustomRoutineKey                = "routine";

    public static final String kRoutineNameKey                  = "name";
    public static final String kRoutineIDKey                    = "id";
    public static final String kRoutineSegmentRepeatsKey        = "repeats";
    public static final String kRoutineActionKey                = "action";
    public static final String kRoutineIntervalDescKey          = "description";
    /**
     * kRoutineIntervalDurationKey shares "duration" with kSubscriptionDurationKey; the unit has
     * its own key, "durationUnits".
     */
    public static final String kRoutineIntervalDurationKey      = "duration";
    public static final String kRoutineIntervalDurationUnitsKey = "durationUnits";
    public static final String kRoutineIntervalHasSongKey       = "hasSong";
    public static final String kRoutineIntervalSongArtistNameKey = "songArtistName";
    public static final String kRoutineIntervalSongTitleKey     = "songTitle";
    public static final String kRoutineIntervalZoneRefMethodKey = "zoneRefMethod";
    /**
     * Subscriptions use "moduleId", the same value as kWorkoutModuleIDKey, plus a distinct
     * "methodId".
     */
    public static final String kSubscriptionModuleIDKey         = "moduleId";
    public static final String kSubscriptionMethodIDKey         = "methodId";
    public static final String kSubscriptionKey                 = "subscription";
    public static final String kSubscriptionListKey             = "subscriptions";
    public static final String kSubscriptionModuleKey           = "module";
    public static final String kSubscriptionPurchaseDateKey     = "purchaseDate";
    public static final String kSubscriptionDurationKey         = "duration";

    public static final String kHealthListKey                   = "health";
    /**
     * The three health list codes are short literals, "WT", "BP" and "slp", with mixed casing;
     * Java string equality compares them character for character, case included.
     */
    public static final String kHealthListWeightKey             = "WT";
    public static final String kHealthListBloodPressureKey      = "BP";
    public static final String kHealthListSleepKey              = "slp";
    public static final String kHealthItemsKey                  = "healthItems";
    public static final String kHealthItemMethodKey             = "method";
    public static final String kHealthItemKey                   = "item";
    public static final String kHealthItemTempIdKey             = "tempId";
    public static final String kHealthItemActionKey             = "action";
    
    /**
     * kTagListKey repeats kWorkoutTagListKey's "tags"; kTagKey holds the singular "tag" and
     * kTagRuleKey the separate "tagsRule".
     */
    public static final String kTagListKey                      = "tags";    
    public static final String kTagRuleKey                      = "tagsRule";
    public static final String kSnapshotKey                     = "snapshot";
    public static final String kSnapshotListKey                 = "snapshots";    
    public static final String kSnapshotDateKey                 = "date";    
    public static final String kSnapshotSeqKey                  = "seq";    
    public static final String kSnapshotValuesKey               = "values";    

    /**
     * Recovery snapshots follow the same singular/plural pattern as snapshots: "recoverySnap" and
     * "recoverySnaps".
     */
    public static final String kRecoveryElementKey              = "recoverySnap";
    public static final String kRecoveryListKey                 = "recoverySnaps";    

    // current user (account) listing keys
    public static final String kUsersListKey                      = "users";
    /**
     * "publickey" and "shortname" are lower case throughout, like "firstname".
     */
    public static final String kPublicKey                         = "publickey";
    public static final String kShortName                         = "shortname";
    
    public static final String kHealthItemMeasures                   = "measures";
    public static final String kHealthItemTypeKey                    = "type";
    public static final String kHealthItemDateKey                    = "date";
    
    public static final String kHealthItemCodeKey                    = "code";
    public static final String kHealthItemDateUTCKey                    = "dateUTC";
    public static final String kHealthItemMessageKey                    = "message";
    public static final String kHealthItemIdKey                    = "id";

    public static final String kNotificationListKey                 = "notifications";

    public static final String kZoneActionKey = "action";
        
    public static final String kWeightDateKey = "date";
    public static final String kWeightDateUTC = "dateUTC";
    
    /**
     * kSplitsKey and kSplitListKey both equal "splits"; the singular "split" is kSplitKey.
     */
    public static final String kSplitsKey = "splits";

    public static final String kWorkoutActionKey = "action";
    /**
     * The workout range keys "dateFrom" and "dateTo" equal kDateFromKey and kDateToKey just below,
     * whereas kStartDateKey and kEndDateKey use the different values "startDate" and "endDate".
     */
    public static final String kWorkoutDateFromKey = "dateFrom";
    public static final String kWorkoutDateToKey = "dateTo";
    public static final String kWorkoutExportFormatKey = "format";
    
    public static final String kSplitKey = "split";
    
    public static final String kSummaryKey = "summary";
    public static final String kDateFromKey = "dateFrom";
    public static final String kDateToKey = "dateTo";
    public static final String kStartDateKey = "startDate";
    public static final String kEndDateKey = "endDate";
    
    public static final String kAssessResultsKey                    = "assessmentResults";
    /**
     * The next two constants hold slash-separated method paths rather than single field names,
     * like DEVICE_UPDATE and DEVICE_GET at the end of the class.
     */
    public static final String kFetchJSONMethodPrefix               = "fetch/json";
    public static final String kGetFitbitCaloriesMethod             = "fitbit/activities";
    
    /**
     * Weight data reuses plain values: its id constant holds "id", its method and action "method"
     * and "action", and its source "source", matching kHealthItemSourceKey.
     */
    public static final String kWeightDataKey                        = "weight_data";
    public static final String kWeightDataActionKey                  = "action";
    public static final String kWeightDataKeyKey                     = "id";
    public static final String kWeightDataMethodKey                  = "method";
    public static final String kWeightDataDateKey                    = "date";
    public static final String kWeightDataWeightKey                  = "weight";
    public static final String kWeightDataFatRatioKey                = "fatRatio";
    public static final String kWeightDataFatFreeMassKey             = "fatFreeMass";
    public static final String kWeightDataFatMassWeightKey           = "fatMassWeight";
    public static final String kWeightDataSourceKey                  = "source";
    
    /**
     * Blood pressure has three value keys beside its list key and its "dateUTC" key.
     */
    public static final String kBloodPressureDateUTC                   = "dateUTC";
    public static final String kBloodPressureListKey                   = "bloodPressure";
    public static final String kMeanArterialKey                        = "meanArterial";  
    public static final String kSystolicKey                            = "systolic";
    public static final String kDiastolicKey                           = "diastolic";
    
    public static final String kZeoKey                                 = "zeo";
    public static final String kZeoSummaryKey                          = "summary";
    public static final String kZeoDateKey                             = "date";
    public static final String kZeoSourceKey                           = "Zeo";
    public static final String kZeoErrorStatusKey                      = "zeoStatus";
    public static final String kSplitListKey                           = "splits";
    public static final String kZone1Key                               = "zone1";
    public static final String kZone2Key                               = "zone2";
    public static final String kZone3Key                               = "zone3";
    public static final String kZone4Key                               = "zone4";
    public static final String kZone5Key                               = "zone5";
    /**
     * Health item comments and source share "comments" and "source" with kWorkoutCommentsKey and
     * kWeightDataSourceKey.
     */
    public static final String kHealthItemCommentsKey                  = "comments";
    public static final String kHealthItemSourceKey                    = "source";
    public static final String kProfileKey                             = "profile";
    public static final String kPreferencesKey                         = "preferences";
    
    public static final String kWorkoutShareIdKey                      =  "shareId";
    public static final String kRoutineIntervalZoneIdKey               = "zoneId";
    public static final String kHealthItemZq                           = "zq";
    public static final String kHealthItemBedTime                      = "bedTime";
    public static final String kHealthItemRiseTime                     = "riseTime";
    
    public static final String kRoutineIntervalZonePosKey              = "zonePos";
    public static final String kRoutineIntervalZoneTypeKey             = "zoneType";
    
    public static final String kProviderNameKey                        = "providerName";
    /**
     * kAppName repeats the value of kAppNameKey, "appName", so either name yields the same key.
     */
    public static final String kEnabledKey							   = "enabled";
    public static final String kAppName								   = "appName";
    
    public static final String kFitbitKey					     	   = "fitbit";

    public static final String kValueKey							   = "value";
    public static final String kLimitKey                               = "limit";
    public static final String kOffsetKey                              = "offset";

    public static final String kWarmUpKey                             = "warmUp";
    public static final String kCoolDownKey                           = "coolDown";

    public static final String kFootPodCalibrationKey                 = "footPodCalibration";
    public static final String kSpeedCadenceCalibrationKey            = "speedCadenceCalibration";

    /**
     * The time zone key is the lower-case "timezone", not camel case.
     */
    public static final String kAccountTimeZone                       = "timezone";


    /**
     * These two upper-case names hold paths of the form "device/..." with snake-case actions, so
     * they are not field keys like the k-prefixed constants.
     */
    public static final String DEVICE_UPDATE						  = "device/update_device";
    public static final String DEVICE_GET							  = "device/get_device";
}
