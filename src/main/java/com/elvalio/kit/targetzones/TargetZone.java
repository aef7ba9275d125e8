package com.elvalio.kit.targetzones;

/**
 * Plain data holder for one zone; both bounds start at -1, which the getters report as "not set",
 * so a caller must check for -1 before treating a bound as a real limit.
 */
public abstract class TargetZone {

	/// Target Zone Types
	static public final int TARGETZONE_ZONETYPE_NONE  = 0;
	/**
	 * The numeric type codes identify what the bounds measure, so the same float pair means beats
	 * per minute, pace, speed or revolutions depending on this value.
	 */
	static public final int TARGETZONE_ZONETYPE_BPM   = 1;
	static public final int TARGETZONE_ZONETYPE_PACE  = 2;
	static public final int TARGETZONE_ZONETYPE_SPEED = 3;
	static public final int TARGETZONE_ZONETYPE_RPM   = 4;
	/**
	 * These two constants are a separate scheme from the TARGETZONE_ZONETYPE values above, and
	 * ZONE_TYPE_PERCENTAGE has the same value as TARGETZONE_ZONETYPE_BPM.
	 */
	static public final int ZONE_TYPE_PERCENTAGE      = 1;
	static public final int ZONE_TYPE_VALUE           = 2;

	/**
	 * ID of target zone
	 */
	String id;

	/**
	 * Name of the target zone
	 */
	String name;

	/**
	 * Description of the target zone
	 */
	String desc;

	/**
	 * Type of target zone
	 * 
	 * @see TargetZone#TARGETZONE_ZONETYPE_BPM
	 * @see TargetZone#TARGETZONE_ZONETYPE_PACE
	 * @see TargetZone#TARGETZONE_ZONETYPE_SPEED
	 * @see TargetZone#TARGETZONE_ZONETYPE_RPM
	 * @see TargetZone#TARGETZONE_ZONETYPE_NONE
	 * 
	 * */
	int type;

	/**
	 * Upper value of target zone
	 */
	float upperValue = -1;

	/**
	 * Lower value of target zone
	 */
	float lowerValue = -1;

	/**
	 * Integer color definition
	 */
	int zoneColor;

	/**
	 * Description text, displayed in tile
	 */
	String tileDesc;

	/**
	 * Zone number
	 */
	String zoneNumber;

	/**
	 * Gets the id of the target zone
	 * 
	 * @return id of the target zone
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id of the target zone
	 * 
	 * @param id
	 *            id of the target zone
	 */
	public void setId(String id) {
		// The id is what TargetZoneSet matches on when it looks zones up by id, so it should be
		// set before the zone is searched for there.
		this.id = id;
	}

	/**
	 * Gets the name of the target zone
	 * 
	 * @return name of the target zone
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the target zone
	 * 
	 * @param name
	 *            name of the target zone
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the description of the target zone
	 * 
	 * @return description of the target zone
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * Sets the description of the target zone
	 * 
	 * @param desc
	 *            description of the target zone
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Gets the target zone type
	 * 
	 * @return the type of target zone
	 * 
	 * @see TargetZone#TARGETZONE_ZONETYPE_BPM
	 * @see TargetZone#TARGETZONE_ZONETYPE_PACE
	 * @see TargetZone#TARGETZONE_ZONETYPE_SPEED
	 * @see TargetZone#TARGETZONE_ZONETYPE_RPM
	 * @see TargetZone#TARGETZONE_ZONETYPE_NONE
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the target zone type
	 * 
	 * @param type
	 *            the type of target zone
	 * 
	 * @see TargetZone#TARGETZONE_ZONETYPE_BPM
	 * @see TargetZone#TARGETZONE_ZONETYPE_PACE
	 * @see TargetZone#TARGETZONE_ZONETYPE_SPEED
	 * @see TargetZone#TARGETZONE_ZONETYPE_RPM
	 * @see TargetZone#TARGETZONE_ZONETYPE_NONE
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the upper value of the target zone
	 * 
	 * @return the upper value of the mapped target zone type. -1 if not set.
	 */
	public float getUpperValue() {
		return upperValue;
	}

	/**
	 * Sets the upper value of the target zone
	 * 
	 * @param value
	 *            upper value of the mapped target zone type.
	 */
	public void setUpperValue(float value) {
		// No check that the upper bound stays above the lower bound; callers keep that order
		// themselves.
		this.upperValue = value;
	}

	/**
	 * Gets the lower value of the target zone
	 * 
	 * @return the lower value of the mapped target zone type. -1 if not set.
	 */
	public float getLowerValue() {
		return lowerValue;
	}

	/**
	 * Sets the lower value of the target zone
	 * 
	 * @param value
	 *            the lower value of the mapped target zone type.
	 */
	public void setLowerValue(float value) {
		this.lowerValue = value;
	}

	/**
	 * The integer color representation of the zone
	 * 
	 * @return the integer color representation of the zone
	 */
	public int getZoneColor() {
		return zoneColor;
	}

	/**
	 * Sets the integer color representation of the zone
	 * 
	 * @param color
	 *            the integer color representation of the zone
	 */
	public void setZoneColor(int color) {
		this.zoneColor = color;
	}

	/**
	 * Gets the description text of the tile
	 * 
	 * @return the description text of the tile
	 */
	public String getTileDesc() {
		return tileDesc;
	}

	/**
	 * Sets the description text of the tile
	 * 
	 * @param tileDesc
	 *            the description text of the tile
	 */
	public void setTileDesc(String tileDesc) {
		this.tileDesc = tileDesc;
	}

	/**
	 * Gets the zone number
	 * 
	 * @return the zone number
	 */
	public String getZoneNumber() {
		return zoneNumber;
	}

	/**
	 * Sets the zone number
	 * 
	 * @param zoneNumber
	 *            the zone number
	 */
	public void setZoneNumber(String zoneNumber) {
		this.zoneNumber = zoneNumber;
	}

	/**
	 * Gets the formatted range description
	 * 
	 * @return the formatted range description
	 */
	String getRangeDesc() {
		// Both bounds are printed with one decimal, so an unset bound shows as "-1.0", e.g. "120.0
		// - -1.0" when only the lower value is set.
		return String.format("%.1f - %.1f", lowerValue, upperValue);
	}

}
