package com.elvalio.kit.targetzones;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the zones of one set in list order, along with sync status and identity fields; subclasses
 * decide whether that order is meaningful.
 */
public abstract class TargetZoneSet {
	
	// status values
	public static final String kTargetZoneSet_PendingDownloadStatus = "PDownload";
	public static final String kTargetZoneSet_ErrorDownloadStatus = "EDownload";
	public static final String kTargetZoneSet_PendingUploadStatus = "PUpload";
	public static final String kTargetZoneSet_ErrorUploadStatus = "EUpload";
	public static final String kTargetZoneSet_PendingDeleteStatus = "PD";
	public static final String kTargetZoneSet_ErrorDeleteStatus = "EDelete";
	/**
	 * A zone set whose id contains this prefix is treated as created on the device and not yet
	 * synced.
	 */
	public static final String ZONE_RECORD_TEMP_ID_PREFIX = "TID"; // temporary ID for TZ on device before sync 
		
	/**
	 * List of zones in the set
	 */
	ArrayList<TargetZone> aryTargetZones = new ArrayList<TargetZone>();
	
	String zoneId;
	String permanentId;
	String zoneName;
	String zoneDescription;
	String type;
	boolean isHidden;
	boolean isEditable;
	int dataSource;
	String status;
	Date date;
	/**
	 * Starts at 1 and segmentIdx at -1; neither is changed anywhere in this class.
	 */
	int nextId = 1;
	int segmentIdx = -1;
	
	TargetZoneSet(){
		
	}
	
	/**
	 * Sets the description of the set.
	 * 
	 * @param desc Text description of the set.
	 */
	public void setDescription(String desc) {
		zoneDescription = desc;
	}

	/**
	 * Gets the description of the set.
	 * 
	 * @return Text description of the set.
	 */
	public String getDescription() {
		return zoneDescription;
	}
	
	/**
	 * Sets the name of the set.
	 * 
	 * @param name Name of the set.
	 */
	public void setName(String name) {
		zoneName = name;
	}

	/**
	 * Gets the name of the set.
	 * 
	 * @return Name of the set.
	 */
	public String getName() {
		return zoneName;
	}
	
	/**
	 * Gets the id of the set.
	 * 
	 * @return Id of the set.
	 */
	public String getId() {
		return zoneId;
	}

	/**
	 * Sets the ID of the set.
	 * 
	 * @param id The ID of the set
	 */
	public void setId(String id) {
		zoneId = id;
	}

	/**
	 * Gets the date of the set.
	 * 
	 * @return The date of the set.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Sets the date of the set.
	 * 
	 * @param date The date of the set.
	 */
	public void setDate(Date date) {
		this.date = date;
	}	
	
	/**
	 * Gets the type of the set.
	 * @return The type of the set.
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Sets the type of the set.
	 * 
	 * @param type The type of the set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Gets the permanent id of the set.
	 * @return The permanent ID of the set
	 */
	public String getPermanentId() {
		return permanentId;
	}
	
	/**
	 * Sets the permanentID of the set. 
	 * @param permId The permanent ID of the set
	 */
	public void setPermanentId(String permId) {
		permanentId = permId;
	}
	
	/**
	 * Gets the data source of the set.
	 * 
	 * @return The data source of the set.
	 */
	public int getDataSource() {
		return dataSource;
	}

	/**
	 * Sets the data source of the set.
	 * 
	 * @param source The data source of the set.
	 */
	public void setDataSource(int source) {
		dataSource = source;
	}
	
	/**
	 * Is the zone set hidden.
	 * 
	 * @return True if the zone is hidden, otherwise false.
	 */
	public boolean isHidden() {
		return isHidden;
	}
	
	/**
	 * Set if the zone set is hidden.
	 * 
	 * @param hidden True if the zone set is hidden, false otherwise.
	 */
	public void setHidden(boolean hidden) {
		isHidden = hidden;
	}
	
	/**
	 * Is the zone set editable.
	 * 
	 * @return True if the zone is editable
	 */
	public boolean isEditable() {
		return isEditable;
	}
	
	/**
	 * Set if the zone set is editable.
	 * 
	 * @param editable True if the zone set is editable, false otherwise.
	 */
	public void setEditable(boolean editable) {
		isEditable = editable;
	}
	
	/**
	 * Get the statas of the zone set.
	 * 
	 * @return Status string
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Set the status of the zone set.
	 * 
	 * @param status Status string.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Abstact method to determine if the zone set is ordered.
	 * 
	 * @return True if the zone set is ordered, false otherwise.
	 */
	public abstract boolean isOrdered();
	
	/**
	 * Get the number of zones in the set
	 * 
	 * @return Number of zones in the set
	 */
	public int getNum() {
		return aryTargetZones.size();
	}
	
	/**
	 * Get the list of zones in the set.
	 * 
	 * @return ArrayList of zones in the set.
	 */
	public ArrayList<TargetZone> getZones() {
		// Returns the live list, so changes made through it change the set and the count from
		// getNum.
		return aryTargetZones;
	}
	
	/**
	 * Remove all zones from the set.
	 */
	public void clearZones() {
		aryTargetZones.clear();
	}
	
	/**
	 * Is this a new zone set or has the zones in the set been synced
	 * 
	 * @return True if this is a new zone set on the device, otherwise false is the zone set has been synced.
	 */
	public boolean isNewZoneSetSinceLastSync() {
		boolean isNew = false;
		// A set counts as new when it has no id, an empty id, or any id containing the temporary
		// prefix; the null test must come first or the other two calls would throw on a missing
		// id.
		if (   (zoneId == null)
			|| zoneId.contains(ZONE_RECORD_TEMP_ID_PREFIX)
			|| (zoneId.length() == 0)) {
			isNew = true;
		}
		return isNew;
	}
	
	/**
	 * Get the Target Zone by it's order in the list of zones in the set.
	 * 
	 * @param idx Index of the Target Zone
	 * @return Target Zone at the index, null if no Target Zone was found
	 */
	public TargetZone getTargetZone(int idx) {
		TargetZone tz = null;
		// Out-of-range indices, negative or not, give null instead of an exception.
		if ((idx >= 0) && (idx < getNum())){
			tz = aryTargetZones.get(idx);
		}
		return tz;
	}
	
	/**
	 * Get the Target Zone by it's name.
	 * 
	 * @param name Name of the Target Zone to search for.
	 * @return Target Zone with the name, null if not found.
	 */
	public TargetZone getTargetZonebyName(String name) {
		TargetZone tz = null;
		int n = getNum();
		for (int i = 0; i < n; ++i) {
			tz = aryTargetZones.get(i);
			// Throws if any zone earlier in the list has a null name; a null argument never
			// matches and the result is null.
			if (tz.getName().equals(name) ){
				break;
			} else {
				// Clears the last zone checked so a search with no match returns null instead of
				// the final element.
				tz = null; // don't return the last one if not found
			}
		}
		return tz;
	}
	
	/**
	 * Return the Target Zone by it's ID
	 * 
	 * @param zid ID of the Target Zone to find.
	 * @return Target Zone object if found, otherwise null
	 */
	public TargetZone getTargetZonebyId(String zid) {
		TargetZone tz = null;
		int n = getNum();
		for (int i = 0; i < n; ++i) {
			tz = aryTargetZones.get(i);
			// Throws if a zone reached before the match has a null id; the first matching zone
			// wins when ids repeat.
			if (tz.getId().equals(zid) ) {
				break;
			} else {
				tz = null;
			}
		}
		return tz;
	}

	
	/**
	 * Gets the index of the target zone with the matching Id in the zone set.
	 * 
	 * @param zid Id of the target zone to return
	 * @return Index of the target zone, or -1 if not found.
	 */
	public int getTargetZoneIndexbyId(String zid) {
		// Returns the first match; -1 is the only result that means "not found", since valid
		// indices start at 0.
		int index = -1; // return -1 if we don't find it
		int n = getNum();
		for (int i = 0; i < n; ++i) {
			TargetZone tz = aryTargetZones.get(i);
			if (tz.getId().equals(zid) ) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Adds a target zone to the zone set. 
	 * 
	 * @param z Target zone to add
	 */
	public void addTargetZone(TargetZone z) {
		aryTargetZones.add(z);
	}
	
	/**
	 * Inserts a target zone before the target zone in the set at index (idx). 
	 * 
	 * @param z target zone to add
	 * @param idx index to insert zone before
	 */
	public void insertTargetZone(TargetZone z, int idx) {
		// Any index at or past the end appends, e.g. idx 7 in a set of 3 zones adds the zone as
		// the 4th; a negative index is passed straight to the list and throws.
		if (idx < getNum()) {
			aryTargetZones.add(idx, z);
		} else {
			addTargetZone(z);
		}
			
	}
	
}
