package com.elvalio.kit.targetzones;

import android.content.Context;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.ColorUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the process-wide list of heart zone sets and persists it as a JSON array in a private
 * file. Sets whose isDigifitZones() is true are never written out, so they are rebuilt on every
 * getInstance.
 */
public class TargetHeartZoneSetList 
{
	private final static String TAG = "TargetHeartZoneSetList";

	private static final String TARGET_HEART_ZONE_SET_LIST_ARCHIVE_NAME = "target_heart_zone_set_list_file";
	
	private Context context;

	private static TargetHeartZoneSetList 							instance = null;

	private ArrayList<TargetHeartZoneSet> 				
									   								targetHeartZoneSets;

	// Singleton Factory Methods
	private TargetHeartZoneSetList(Context context) {
		this.context = context.getApplicationContext();
		
		targetHeartZoneSets = new ArrayList<TargetHeartZoneSet>();
	}

	/**
	 * Every call, not just the first, re-adds the built-in default set if it is missing and then
	 * rewrites the file. The first call loads from disk, and if the file is missing or is not a
	 * JSON array it starts with an empty list.
	 */
	public static TargetHeartZoneSetList getInstance(Context context) {
		if (instance == null) {
			instance = load(context);
			if (instance == null) {
				instance = new TargetHeartZoneSetList(context);
			}
		}

		// This has to come before save, because save reads the static instance. Calling save while
		// instance is null would throw.
		instance.createDefaultZones();
		save(context);

		return instance;
	}

	/**
	 * The list is cleared before the reference is dropped, so a caller still holding the old
	 * object sees no sets.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.targetHeartZoneSets = new ArrayList<TargetHeartZoneSet>();
			instance = null;
		}
	}

	/**
	 * Returns null only when the file does not parse as a JSON array. An entry that fails to parse
	 * is skipped and logged, and the rest still load.
	 */
	private static TargetHeartZoneSetList load(Context context) {
		// Load the targetZoneSet from the persistent store
		String strToLoad = FileUtil.readFromFile(context, TARGET_HEART_ZONE_SET_LIST_ARCHIVE_NAME);
		DebugLog.i(TAG, "LOAD: " + strToLoad);
		JSONArray targetListArray = JSONUtils.getJSONArrayFromString(strToLoad);

		TargetHeartZoneSetList zoneSetList = null;

		// Make sure we got a valid list back
		if (targetListArray == null) { // Couldn't load the file, or it didn't contains VALID JSON
			// Create the Target Zone Set List
			DebugLog.i(TAG, "Load Unsuccessful: recreating list");

		} else {
			zoneSetList = new TargetHeartZoneSetList(context);

			// Loop through all the zone sets and add them to the array
			for (int i = 0; i < targetListArray.length(); i++) {
				try {
					TargetHeartZoneSet next = new TargetHeartZoneSet().fromJson(targetListArray.getJSONObject(i));
					zoneSetList.targetHeartZoneSets.add(next);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Log the ids of the loaded zone sets
			for (TargetHeartZoneSet next : zoneSetList.targetHeartZoneSets) {
				DebugLog.i(TAG, "set id: " + next.getId());
			}
			DebugLog.i(TAG, "Load Successful");
		}

		return zoneSetList;
	}

	/**
	 * Writes the whole list held by the static instance, so it needs getInstance to have run
	 * first. The context is only used to write the file.
	 */
	public static void save(Context context) {
		// Save the targetZoneSet to the persistent store
		JSONArray arrayOfTargetZoneSets = new JSONArray();
		
		for (int i = 0; i < instance.getNum(); i++) {
			// Sets reporting isDigifitZones() are built in code and left out of the file.
			if(instance.getZoneSet(i).isDigifitZones() == false)
				arrayOfTargetZoneSets.put(instance.getZoneSet(i).toJson());
		}

		try {
			DebugLog.i(TAG, "SAVE: " + arrayOfTargetZoneSets.toString(3));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Write the string representation of the target zone set to the cache directory
		FileUtil.writeToFile(context, TARGET_HEART_ZONE_SET_LIST_ARCHIVE_NAME,arrayOfTargetZoneSets.toString());
	}

	/**
	 * Deletes the file before releasing the instance, so the next getInstance cannot reload the
	 * old sets.
	 */
	public static void clear(Context context)
	{
		context.deleteFile(TARGET_HEART_ZONE_SET_LIST_ARCHIVE_NAME);
		
		if(instance!=null)
			releaseInstance();
	}

	// List access
	
	/**
	 * Returns the Number of TargetZoneSets.
	 */
	public int getNum() {
		return targetHeartZoneSets.size();
	}
	
	/**
	 * Returns the zoneSet at index (idx) in the array, where idx is an integer between 0 .. getNum()-1.
	 */
	TargetHeartZoneSet getZoneSet(int idx) {
		return targetHeartZoneSets.get(idx);
	}

	/**
	 * Returns the first set whose id matches, or null. If the built-in default id is missing, the
	 * defaults are recreated and the lookup runs once more. That recursion ends because
	 * createDefaultZones adds a set with that id.
	 */
	public TargetHeartZoneSet getZoneSetById(String id) {
		int 					idx;
		int 					count;
		TargetHeartZoneSet 		zoneSet = null;

		count = getNum();
		for(idx = 0; idx < count; idx++)
		{
			zoneSet = getZoneSet(idx);
			// id must not be null, because equals is called on it.
			if(id.equals(zoneSet.getId()) == true)
				break;

			zoneSet = null;
		}

		if(zoneSet == null) {
			DebugLog.i(TAG, "getZoneSetById: zones null, rebuilding");
			if ("digifit_default_zones".equals(id)) { // default zones are null, must be uninitialized
				DebugLog.i(TAG, "getZoneSetById: digifit default zones null, rebuilding");
				createDefaultZones();
				zoneSet = getZoneSetById(id);
			}

		}
		
		return zoneSet;
	}

	public TargetHeartZoneSet getZoneSetByPermanentId(String id) {
		int 					idx;
		int 					count;
		TargetHeartZoneSet 		zoneSet = null;

		count = getNum();
		for(idx = 0; idx < count; idx++)
		{
			zoneSet = getZoneSet(idx);
			// Sets marked "PD" (pending delete) are treated as absent here.
			if(id.equals(zoneSet.getPermanentId()) == true && !"PD".equals(zoneSet.getStatus()))
				break;

			zoneSet = null;
		}

		return zoneSet;
	}

	/**
	 * Returns the first set with this data source, or null. Data source 4 marks the built-in
	 * default set.
	 */
	TargetHeartZoneSet getZoneSetForDataSource(int dataSource) {
		int 					idx;
		int 					count;
		TargetHeartZoneSet 		zoneSet = null;

		count = getNum();
		for(idx = 0; idx < count; idx++)
		{
			zoneSet = getZoneSet(idx);
			if(zoneSet.getDataSource() == dataSource)
				break;

			zoneSet = null;
		}

		return zoneSet;
	}

	/**
	 * A null id gives a temporary "TID" plus the epoch millis, for example "TID1700000000000". Two
	 * calls within the same millisecond get the same id. The new set is not added to the list.
	 */
	public TargetHeartZoneSet createZoneSetWithId(String strId) {
		long					time = System.currentTimeMillis();
		TargetHeartZoneSet		zoneSet = new TargetHeartZoneSet();

		//Create starting zone id
		if(strId == null) {
		    String	strTime = String.format("%s%d", "TID", time);
			zoneSet.setId(strTime);
		} else {
			zoneSet.setId(strId);
		}

		return zoneSet;
	}

	/**
	 * Every add or delete rewrites the whole file right away.
	 */
	public void addZoneSet(TargetHeartZoneSet zoneSet) {
		targetHeartZoneSets.add(zoneSet);
		save(context);
	}

	public void deleteZoneSet(TargetHeartZoneSet zoneSet) {
		targetHeartZoneSets.remove(zoneSet);
		save(context);
	}

	/**
	 * Returns the live list, not a copy. Callers that remove entries change this singleton's
	 * contents, and a later save persists that change.
	 */
	public ArrayList<TargetHeartZoneSet> getZoneSets() {
		return targetHeartZoneSets;
	}
	
	public void setZoneSets(ArrayList<TargetHeartZoneSet> targetHeartZoneSets) { 
		this.targetHeartZoneSets = targetHeartZoneSets;
	}

	// Target Zone Set 
	/**
	 * Adds hard coded TargetZoneSets to the TargetZoneSetList.
	 * Default zones are only created if they do not already exist.
	 */
    static final String 					DIGIFIT_DEFAULT_ZONES = "digifit_default_zones";

	/**
	 * Only one of the two built-in sets is ever created, chosen by the build flavour. Both use the
	 * same id and data source 4.
	 */
	void createDefaultZones() {
		if (AppBuild.isRevUpCardioBuild() == true) {
			createRevUpDefaultZones();
		} else {
			createDigifitDefaultZones();
		}
	}

	/**
	 * Percentages are fractions (0.50 to 1.00), passed with unit argument 1. The resulting zones
	 * run edge to edge with no gaps.
	 */
	void createDigifitDefaultZones() {
		TargetHeartZoneSet			zoneSet;

		// This is a constraint on this data structure, only 1 default zones can exist
		// So if they already exists, simply return
		if (getZoneSetForDataSource(TargetHeartZoneSet.HRZ_DS_DIGIFIT) != null)
			return;

		// Create the default targetZoneSet
		zoneSet = createZoneSetWithId(DIGIFIT_DEFAULT_ZONES);
		zoneSet.setName("Digifit\u00ae");
		zoneSet.setDataSource(TargetHeartZoneSet.HRZ_DS_DIGIFIT);
		zoneSet.setType("Digifit");

		// Add this zone set to the very beginning of the TargetZoneSetList
		targetHeartZoneSets.add(0, zoneSet);

		// Generate 5 standard Default Zones for this emptyZoneSet
		// The last argument is used in SimpleZones to display zone name
		zoneSet.addZoneToZoneSet(zoneSet, "WARM UP / COOL DOWN (EASY)", "Zone 1", 1, 0.50f, 0.60f, ColorUtil.getChartZoneFillColor(1), "Zone 1");
		zoneSet.addZoneToZoneSet(zoneSet, "FITNESS (FAT BURN)", "Zone 2", 1, 0.60f, 0.70f, ColorUtil.getChartZoneFillColor(2), "Zone 2");
		zoneSet.addZoneToZoneSet(zoneSet, "AEROBIC (ENDURANCE)", "Zone 3", 1, 0.70f, 0.80f, ColorUtil.getChartZoneFillColor(3), "Zone 3");
		zoneSet.addZoneToZoneSet(zoneSet, "ANAEROBIC (HARDCORE)", "Zone 4", 1, 0.80f, 0.90f, ColorUtil.getChartZoneFillColor(4), "Zone 4");
		zoneSet.addZoneToZoneSet(zoneSet, "VO2 MAX (MAX EFFORT)", "Zone 5", 1, 0.90f, 1.00f, ColorUtil.getChartZoneFillColor(5), "Zone 5");

		DebugLog.i(TAG, "createDigifitZones(): created default zones");
	}

	/**
	 * Same structure as the Digifit defaults, but with narrower bands. For example, Zone 2 spans
	 * only 0.7600 to 0.765.
	 */
	void createRevUpDefaultZones() {
		TargetHeartZoneSet			zoneSet;

		// This is a constraint on this data structure, only 1 default zones can exist
		// So if they already exists, simply return
		if (getZoneSetForDataSource(TargetHeartZoneSet.HRZ_DS_DIGIFIT) != null)
			return;

		// Create the default targetZoneSet
		zoneSet = createZoneSetWithId(DIGIFIT_DEFAULT_ZONES);
		zoneSet.setName("RevUp! Cardio");
		zoneSet.setDataSource(TargetHeartZoneSet.HRZ_DS_DIGIFIT);
		zoneSet.setType("RevUp!");

		// Add this zone set to the very beginning of the TargetZoneSetList
		targetHeartZoneSets.add(0, zoneSet);

		// Generate 5 standard Default Zones for this emptyZoneSet
		// The last argument is used in SimpleZones to display zone name
		zoneSet.addZoneToZoneSet(zoneSet, "Warm Up / Recovery", "Zone 1", 1, 0.7225f, 0.7600f, ColorUtil.getChartZoneFillColor(1), "Zone 1");
		zoneSet.addZoneToZoneSet(zoneSet, "Transition", "Zone 2", 1, 0.7600f, 0.765f, ColorUtil.getChartZoneFillColor(2), "Zone 2");
		zoneSet.addZoneToZoneSet(zoneSet, "Hard Work", "Zone 3", 1, 0.765f, 0.8500f, ColorUtil.getChartZoneFillColor(3), "Zone 3");
		zoneSet.addZoneToZoneSet(zoneSet, "Transition", "Zone 4", 1, 0.85f, 0.9010f, ColorUtil.getChartZoneFillColor(4), "Zone 4");
		zoneSet.addZoneToZoneSet(zoneSet, "Max Effort", "Zone 5", 1, 0.9010f, 1.00f, ColorUtil.getChartZoneFillColor(5), "Zone 5");

		DebugLog.i(TAG, "createRevUpDefaultZones(): created default zones");
	}

	/**
	 * Builds five contiguous zones from the lactate threshold, with unit argument 2 giving
	 * absolute values. For example, with LTHR 160 the zones are 80-129.6, 129.6-144, 144-150.4,
	 * 150.4-160 and 160-169.6. The set is marked "PUpload" so the next sync sends it, but it is
	 * not added to the list.
	 */
	public static TargetHeartZoneSet createHeartZoneSetFromLactateThreshold(Context context, float fLTHR, String strName)
	{
		TargetHeartZoneSet			zoneSet = TargetHeartZoneSetList.getInstance(context).createZoneSetWithId(null);

		zoneSet.status = "PUpload";
		zoneSet.setName(strName);
		zoneSet.setDataSource(TargetHeartZoneSet.HRZ_DS_CUSTOM);
		zoneSet.isEditable = true;

		float fLow = fLTHR * 0.50f;
		float fHigh = fLTHR * 0.81f;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 1", "Zone 1", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(1), "Zone 1");

		fLow = fLTHR * 0.81f;
		fHigh = fLTHR * 0.90f;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 2", "Zone 2", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(2), "Zone 2");

		fLow = fLTHR * 0.90f;
		fHigh = fLTHR * 0.94f;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 3", "Zone 3", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(3), "Zone 3");

		fLow = fLTHR * 0.94f;
		fHigh = fLTHR * 1.00f;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 4", "Zone 4", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(4), "Zone 4");

		fLow = fLTHR * 1.00f;
		fHigh = fLTHR * 1.06f;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 5", "Zone 5", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(5), "Zone 5");

		return zoneSet;
	}

	/**
	 * Heart-rate-reserve bands: rest + (max - rest) × fraction. For example, with max 190 and rest
	 * 60, Zone 1 is 125-138 and Zone 5 is 177-190. The set is not added to the list.
	 */
	public static TargetHeartZoneSet createHeartZoneSetFromMaxHR(Context context, float fMaxHR, float fRestingHR, String strName)
	{
		TargetHeartZoneSet			zoneSet = TargetHeartZoneSetList.getInstance(context).createZoneSetWithId(null);

		zoneSet.status = "PUpload";
		zoneSet.setName(strName);
		zoneSet.setDataSource(TargetHeartZoneSet.HRZ_DS_CUSTOM);
		zoneSet.isEditable = true;

		float fLow = (fMaxHR - fRestingHR) * 0.50f + fRestingHR;
		float fHigh = (fMaxHR - fRestingHR) * 0.60f + fRestingHR;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 1", "Zone 1", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(1), "Zone 1");

		fLow = (fMaxHR - fRestingHR) * 0.60f + fRestingHR;
		fHigh = (fMaxHR - fRestingHR) * 0.70f + fRestingHR;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 2", "Zone 2", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(2), "Zone 2");

		fLow = (fMaxHR - fRestingHR) * 0.70f + fRestingHR;
		fHigh = (fMaxHR - fRestingHR) * 0.80f + fRestingHR;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 3", "Zone 3", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(3), "Zone 3");

		fLow = (fMaxHR - fRestingHR) * 0.80f + fRestingHR;
		fHigh = (fMaxHR - fRestingHR) * 0.90f + fRestingHR;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 4", "Zone 4", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(4), "Zone 4");

		fLow = (fMaxHR - fRestingHR) * 0.90f + fRestingHR;
		fHigh = (fMaxHR - fRestingHR) * 1.00f + fRestingHR;
		zoneSet.addZoneToZoneSet(zoneSet, "Zone 5", "Zone 5", 2, fLow, fHigh, ColorUtil.getChartZoneFillColor(5), "Zone 5");

		return zoneSet;
	}




	void validateDefaultHeartRateZoneSetForAllWorkoutTypes()
	{
		// Workout sport type codes
		validateDefaultHeartRateZoneSetForWorkoutType(1);
		validateDefaultHeartRateZoneSetForWorkoutType(128);
		validateDefaultHeartRateZoneSetForWorkoutType(512);
		validateDefaultHeartRateZoneSetForWorkoutType(256);
		validateDefaultHeartRateZoneSetForWorkoutType(2);
		validateDefaultHeartRateZoneSetForWorkoutType(4);
		validateDefaultHeartRateZoneSetForWorkoutType(1024);
	}
	
	/**
	 * Resets the profile's default zone set to the built-in id when it is unset or no longer
	 * resolves. Note that getZoneSetById may rebuild the defaults as a side effect.
	 */
	void validateDefaultHeartRateZoneSetForWorkoutType(int 				iWorkoutType)
	{
		String strDefaultHeartRateZoneSetId = Profile.getInstance(context).getDefaultHeartRateZoneSetId();

		if(strDefaultHeartRateZoneSetId == null
				|| getZoneSetById(strDefaultHeartRateZoneSetId) == null)
		{
			Profile.getInstance(context).setDefaultHeartRateZoneSetId(DIGIFIT_DEFAULT_ZONES);
		}
	}

}
