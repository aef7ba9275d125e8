package com.elvalio.kit.targetzones;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;

import org.json.JSONObject;

/**
 * A zone's bounds are read according to type. With type 2 they are absolute BPM values. With type
 * 1 they are fractions of the profile's maximum heart rate. Any other type gives 0.
 */
public class TargetHeartZone extends TargetZone {

	float hrMax;
	
	public TargetHeartZone() {
		super();
		hrMax = 0;
	}

	// Max heart rate from the profile, cached once known
	float getMaxHR() {
		// A value of 0 means not yet known, so the profile is asked again until it returns
		// something other than zero. After that the value stays cached even if the profile
		// changes.
		if (hrMax == 0) hrMax = Profile.getInstance().getHeartRateMaxInt();
		return hrMax;
	}

	public float getMinBPM() {
		float result = 0;
		if (type == 2) {
			// absolute BPM values
			result = getLowerValue();
		}
		else if (type == 1) {
			// fraction of max heart rate
			float hr = getMaxHR();
			// Example: a lower value of 0.6 with a maximum heart rate of 190 gives 114 bpm.
			result = getLowerValue() * hr;
		}
		return result;
	}
	
	public float getMaxBPM() {
		float result = 0;
		if (type == 2) {
			result = getUpperValue();
		}
		else if (type == 1) {
			float hr = getMaxHR();
			// An upper fraction above 1 means the zone is open-ended, so it is capped at the
			// maximum heart rate. Example: 0.9 gives 171 at a maximum of 190, while 1.5 gives 190.
			if (getUpperValue() > 1) {
				result = hr;
			}
			else {
				result = getUpperValue() * hr;
			}
			
		}
		return result;
	}

	public String getBPMRangeDescription() {
		String result = null;
		if (type == 2) {
			result = String.format("%.0f - %.0f", getMinBPM(),getMaxBPM());
		}
		else if (type == 1) {
			// Use of assumption that zone never crosses 1.
			if (getUpperValue() > 1) result = String.format("%.0f - %.0f+%%", getLowerValue()*100,getUpperValue()*100);
			else result = String.format("%.0f - %.0f%%", getLowerValue()*100,getUpperValue()*100);
		}
		return result;
	}
	
	// create a JSONObject for this target zone
	public JSONObject toJson() {
		JSONObject jsonTargetHRZone = new JSONObject();
		
		JSONUtils.put(jsonTargetHRZone, "zoneNumber", getZoneNumber());		
		// Bounds are truncated to whole numbers and written as strings, so 114.9 is written as
		// "114".
		JSONUtils.put(jsonTargetHRZone,"bpmMin", String.format("%d",(int)getMinBPM()));
		JSONUtils.put(jsonTargetHRZone,"bpmMax", String.format("%d", (int)getMaxBPM()));

		// If the zone name is not defined, don't serialize it...
		if (desc != null) JSONUtils.put(jsonTargetHRZone, "name", desc);
		
		return jsonTargetHRZone;
	}
}
