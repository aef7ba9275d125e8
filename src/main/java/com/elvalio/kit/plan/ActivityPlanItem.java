/*
 * Represents one workout entry of a plan, read from a JSON object by fromJson and written back by
 * toJSON under the same field keys. Its warm-up, main-set and cool-down strings are phase ids that
 * getRoutine and getRoutineForLevel resolve through RoutineManager into RoutinePhase objects and
 * assemble, in that order, into a new Routine. getDefaultLevel and getLevelsForRoutine ask
 * RoutineManager about the level variants of the main set and return null whenever routineId is
 * set.
 */
package com.elvalio.kit.plan;

import android.content.Context;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.routines.Routine;
import com.elvalio.kit.routines.RoutineManager;
import com.elvalio.kit.routines.RoutinePhase;
import com.elvalio.kit.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityPlanItem {

	private String id; // pipe path
	private String quote;
	private String author;
	private String tracker;
	private String description;
	private String name;
	
	private String moreInfoLink;
	
	/**
	 * Phase ids for RoutineManager; getRoutineForLevel skips any phase whose id is null or empty.
	 */
	private String warmUp;
	private String mainSet;
	private String coolDown;
	/**
	 * Kept as text exactly as read and only combined for display in getDuration.
	 */
	private String mainSetLength;
	private String mainSetUnits;
	
	private String routineId;
	
	public ActivityPlanItem() {
		super();
	}
	
	/**
	 * Same as the no-argument constructor followed by fromJson, so the id comes from itemId rather
	 * than from the JSON.
	 */
	public ActivityPlanItem(JSONObject json, String itemId) {
		this();
		fromJson(json, itemId);
	}
	
	public void saveActivityPlanItem() {
	}
	
	public void loadActivityPlanItemById(String contentId) {
	}
	

	/**
	 * Strips every pipe before formatting, so an id "a|b|c" gives
	 * "itmp_activity_planitemabc.json".
	 */
	private static String getFileNameForId(String contentId) {
		String cleanId = contentId.replace("|", "");
		return String.format("itmp_activity_planitem%s.json", cleanId);
	}

	/**
	 * Loads each phase by its full stored id. When none of the three loads finds a phase the
	 * result is null; otherwise the Routine holds the found phases in warm-up, main, cool-down
	 * order, each renamed to the id it was loaded by.
	 */
	public Routine getRoutine(Context c) {

		if(routineId != null) {
			
		}
		
		RoutinePhase rpwarmup = RoutineManager.getInstance(c).loadRoutinePhaseById(warmUp);
		RoutinePhase rpmainset = RoutineManager.getInstance(c).loadRoutinePhaseById(mainSet);
		RoutinePhase rpcooldown = RoutineManager.getInstance(c).loadRoutinePhaseById(coolDown);
		
		Routine r = null;
		if(rpwarmup != null || rpmainset != null|| rpcooldown != null) {
			r = new Routine();
			r.setName(name);
			r.setDescription(description);
			r.setId(id);
			r.setActivityType(tracker);
			
			if(rpwarmup != null) {
				rpwarmup.setName(warmUp);
				r.addPhase(rpwarmup);	
			}
			
			if(rpmainset != null) {
				rpmainset.setName(mainSet);
				r.addPhase(rpmainset);
			}
				
			
			if(rpcooldown != null) {
				rpcooldown.setName(coolDown);
				r.addPhase(rpcooldown);
			}
			
		}
		return r;
	}
	
	public String getDefaultLevel() {
		if(routineId != null) {
			return null;
		}
		
		// The level is derived from the full main-set id alone; warm-up and cool-down play no
		// part.
		return RoutineManager.getLevelStringForFullId(mainSet);
	}
	
	/**
	 * Same assembly as getRoutine, but each phase is first looked up as "<base>_<level>" and, if
	 * that finds nothing, as the bare base id. For base "run" and level "2" it tries "run_2", then
	 * "run". Each phase is still named with the original full id, not the leveled id it was loaded
	 * by.
	 */
	public Routine getRoutineForLevel(Context c, String level) {
		RoutinePhase rpwarmup = null;
		RoutinePhase rpmainset = null;
		RoutinePhase rpcooldown = null;

		if(warmUp != null && !warmUp.equals("")) {
			String warmupBaseId = RoutineManager.getBaseStringForFullId(warmUp);
			// With no derivable base the full id serves as the base, so the leveled lookup becomes
			// "<full id>_<level>".
			if(warmupBaseId == null) {
				warmupBaseId = warmUp;
			}
			
			String wheresPricuellaId = String.format("%s_%s", warmupBaseId, level);
			rpwarmup = RoutineManager.getInstance(c).loadRoutinePhaseById(wheresPricuellaId);
			if(rpwarmup == null) {
				rpwarmup = RoutineManager.getInstance(c).loadRoutinePhaseById(warmupBaseId);
			}
		}
		
		if(mainSet != null && !mainSet.equals("")) {
			String mainSetBaseId = RoutineManager.getBaseStringForFullId(mainSet);
			if(mainSetBaseId == null) {
				mainSetBaseId = mainSet;
			}
			
			String wheresPricuellaId = String.format("%s_%s", mainSetBaseId, level);
			rpmainset = RoutineManager.getInstance(c).loadRoutinePhaseById(wheresPricuellaId);
			if(rpmainset == null) {
				rpmainset = RoutineManager.getInstance(c).loadRoutinePhaseById(mainSetBaseId);
			}
		}
		
		if(coolDown != null && !coolDown.equals("")) {
			String coolDownBaseId = RoutineManager.getBaseStringForFullId(coolDown);
			if(coolDownBaseId == null) {
				coolDownBaseId = coolDown;
			}
			
			String wheresPricuellaId = String.format("%s_%s", coolDownBaseId, level);
			rpcooldown = RoutineManager.getInstance(c).loadRoutinePhaseById(wheresPricuellaId);
			if(rpcooldown == null) {
				rpcooldown = RoutineManager.getInstance(c).loadRoutinePhaseById(coolDownBaseId);
			}
		}
		
		
		Routine r = null;
		if( rpwarmup != null|| rpmainset != null|| rpcooldown != null) {
			r = new Routine();
			r.setName(name);
			r.setId(id);
			r.setDescription(description);
			r.setActivityType(tracker);
			
			if(rpwarmup != null) {
				r.addPhase(rpwarmup);
				rpwarmup.setName(warmUp);
			}
			
			if(rpmainset != null) {
				r.addPhase(rpmainset);
				rpmainset.setName(mainSet);
			}
			
			if(rpcooldown != null) {
				r.addPhase(rpcooldown);
				rpcooldown.setName(coolDown);
			}
			
		}
		
		return r;
	}

	/**
	 * Returns null rather than an empty list in each failure case: routineId set, no base id for
	 * the main set, or no levels known for it.
	 */
	public ArrayList<String> getLevelsForRoutine(Context c) {
		if(routineId != null) {
			return null;
		}

		String mainSetBaseid = RoutineManager.getBaseStringForFullId(mainSet);
		if(mainSetBaseid == null) {
			return null;
		}
		
		ArrayList<String> levels = RoutineManager.getInstance(c).getLevelsForRoutinePhase(mainSetBaseid);
		if(levels == null || levels.size() == 0) {
			return null;
		}
			
		return levels;
	}

	/**
	 * Writes the item id under "id", a key fromJson does not read; a round trip must pass the id
	 * back as the jsonId argument. routineId is not written.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		
		JSONUtils.put(json, "id", id);
		JSONUtils.put(json, "quote", quote);
		JSONUtils.put(json, "author", author);
		JSONUtils.put(json, "tracker", tracker);
		JSONUtils.put(json, "description", description);
		JSONUtils.put(json, "name", name);
		JSONUtils.put(json, "link", moreInfoLink);
		
		JSONUtils.put(json, "warmup", warmUp);
		JSONUtils.put(json, "main_set", mainSet);
		JSONUtils.put(json, "cool_down", coolDown);
		JSONUtils.put(json, "main_set_length", mainSetLength);
		JSONUtils.put(json, "main_set_units", mainSetUnits);
		
		return json;
	}

	public void fromJson(JSONObject json, String jsonId) {
	
		this.id = jsonId;
		quote  = JSONUtils.getString(json, "quote");
		author = JSONUtils.getString(json, "author");
		tracker = JSONUtils.getString(json, "tracker");
		description = JSONUtils.getString(json, "description");
		name = JSONUtils.getString(json, "name");
		moreInfoLink = JSONUtils.getString(json, "link");
		
		warmUp = JSONUtils.getString(json, "warmup");
		mainSet = JSONUtils.getString(json, "main_set");
		coolDown = JSONUtils.getString(json, "cool_down");
		
		mainSetLength = JSONUtils.getString(json, "main_set_length");
		mainSetUnits = JSONUtils.getString(json, "main_set_units");
		
	}
	
	/**
	 * Length and units joined by a space, e.g. "30" and "min" give "30 min"; an empty or missing
	 * length gives an empty string.
	 */
	public String getDuration() {
		if(mainSetLength == null || StringUtil.isStringEmpty(mainSetLength)) {
			return "";
		}
		
		return String.format("%s %s", mainSetLength, mainSetUnits);
	}
	
	public String getId() {
		return id;
	}

	public String getQuote() {
		return quote;
	}

	public String getAuthor() {
		return author;
	}

	public String getTracker() {
		return tracker;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getMoreInfoLink() {
		return moreInfoLink;
	}

	public String getWarmUp() {
		return warmUp;
	}

	public String getMainSet() {
		return mainSet;
	}

	public String getCoolDown() {
		return coolDown;
	}

	public String getMainSetLength() {
		return mainSetLength;
	}

	public String getMainSetUnits() {
		return mainSetUnits;
	}
	
}
