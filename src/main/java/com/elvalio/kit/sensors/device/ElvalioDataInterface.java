/*
 * Declares the per-reading contract for device classes: eight doesSupport queries, seven
 * active-flag setter and getter pairs, and eight getters that return the current reading as a data
 * item. Support queries and flags do not pair one to one, because the foot-pod stride count and
 * speed readings share one footPod flag. In the device classes shown, every getter except getBPM
 * returns null, so callers must handle null results.
 */
package com.elvalio.kit.sensors.device;

import com.elvalio.kit.sensors.dataelement.BPMItem;
import com.elvalio.kit.sensors.dataelement.CadenceItem;
import com.elvalio.kit.sensors.dataelement.FootPodDistanceItem;
import com.elvalio.kit.sensors.dataelement.FootPodSpeedItem;
import com.elvalio.kit.sensors.dataelement.FootPodStrideCountItem;
import com.elvalio.kit.sensors.dataelement.LocationItem;
import com.elvalio.kit.sensors.dataelement.PowerItem;
import com.elvalio.kit.sensors.dataelement.SpeedItem;

/**
 * List of functions supported by all device types 
 */
public interface ElvalioDataInterface {
	
	boolean doesSupportBPM();
	boolean doesSupportSpeed();
	boolean doesSupportCadence();
	boolean doesSupportPower();
	boolean doesSupportFootPodStrideCount();
	boolean doesSupportFootPodSpeed();
	boolean doesSupportFootPodDistance();
	boolean doesSupportLocation();
	void setBPMActive(boolean active);
	void setCadenceActive(boolean active);
	void setSpeedActive(boolean active);
	void setPowerActive(boolean active);
	void setFootPodActive(boolean active);
	void setDistanceActive(boolean active);
	void setLocationActive(boolean active);
	boolean isBPMActive();
	boolean isCadenceActive();
	boolean isSpeedActive();
	boolean isPowerActive();
	boolean isFootPodActive();
	boolean isDistanceActive();
	boolean isLocationActive();
	/**
	 * In the implementations shown, this getter never returns null; when there is no reading, it
	 * returns an item holding 0.
	 */
	BPMItem getBPM();
	SpeedItem getSpeed();
	CadenceItem getCadence();
	PowerItem getPower();
	FootPodStrideCountItem getFootPodStrideCount();
	FootPodSpeedItem getFootPodSpeed();
	FootPodDistanceItem getFootPodDistance();
	LocationItem getLocation();
}
