/*
 * Holds a set of heart-rate target zones and moves it to and from JSON, either as org.json objects
 * or through Gson's streaming reader and writer. Every zone is built through createZone, so each
 * one is a TargetHeartZone, and the casts in getTargetHeartZone depend on that. Both JSON readers
 * build zones with type 2, so their bpm values are taken as absolute beats per minute rather than
 * fractions of max heart rate. The set-level queries getMinBPM, getMaxBPM,
 * getTargetHeartZoneForBPM and isOrdered all read bpm values through each zone's own getMinBPM and
 * getMaxBPM.
 */
package com.elvalio.kit.targetzones;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.ColorUtil;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class TargetHeartZoneSet extends TargetZoneSet {

    public static final String DIGIFIT_ZONE1_LABEL = "WARM UP / COOL DOWN (EASY)";
    public static final String DIGIFIT_ZONE2_LABEL = "FITNESS (FAT BURN)";
    public static final String DIGIFIT_ZONE3_LABEL = "AEROBIC (ENDURANCE)";
    public static final String DIGIFIT_ZONE4_LABEL = "ANAEROBIC (HARDCORE)";
    public static final String DIGIFIT_ZONE5_LABEL = "VO2 MAX (MAX EFFORT)";

    /**
     * These codes are stored in dataSource. isSpinning matches codes 5 through 9, isDigifitZones
     * matches 4, and fromJson always sets 10.
     */
    public final static int HRZ_DS_OTHER                     = 1;
    public final static int HRZ_DS_SPIN                      = 2;
    public final static int HRZ_DS_NEWLEAF                   = 3;
    public final static int HRZ_DS_DIGIFIT                   = 4;
    /**
     * This name shares the value 4 with HRZ_DS_DIGIFIT, so isDigifitZones returns true for a set
     * marked with either name.
     */
    public final static int HRZ_DS_POLAR                     = HRZ_DS_DIGIFIT;
    public final static int HRZ_DS_SPIN_RECOVERY             = 5;
    public final static int HRZ_DS_SPIN_ENDURANCE            = 6;
    public final static int HRZ_DS_SPIN_STRENGTH             = 7;
    public final static int HRZ_DS_SPIN_INTERVAL             = 8;
    public final static int HRZ_DS_SPIN_RACEDAY              = 9;
    public final static int HRZ_DS_CUSTOM                    = 10;


    public TargetHeartZoneSet() {
        super();
    }

    /**
     * this() leaves the zone list as the superclass builds it, and fromJson then appends five
     * zones to it.
     */
    public TargetHeartZoneSet(JSONObject obj) {
        this();
        fromJson(obj);
    }

    // Override the creation of target HR zones to be a TargetHeartZone
    TargetHeartZone createZone() {
        // The id is the decimal form of nextId taken before the increment, so a nextId of 7 gives
        // "7" and leaves the counter at 8.
        String zid = String.format("%d", nextId);
        nextId++;
        TargetHeartZone thz = new TargetHeartZone();
        thz.setId(zid);
        return thz;
    }

    public boolean isSpinning() {
        boolean isSpinning = false;

        int dsValue = dataSource;

        // Only codes 5 to 9 count, so HRZ_DS_SPIN (2) on its own returns false.
        if (dsValue == HRZ_DS_SPIN_RECOVERY ||
                dsValue == HRZ_DS_SPIN_ENDURANCE ||
                dsValue == HRZ_DS_SPIN_STRENGTH ||
                dsValue == HRZ_DS_SPIN_INTERVAL ||
                dsValue == HRZ_DS_SPIN_RACEDAY)
        {
            isSpinning = true;
        }

        return isSpinning;
    }

    public boolean isDigifitZones() {
        boolean isDigifit = false;
        if (dataSource == HRZ_DS_DIGIFIT) {
            isDigifit = true;
        }
        return isDigifit;
    }

    public boolean isPendingUpload() {
        boolean result = false;

        // The "PUpload" status marks a zoneSet which needs to be sync'd to the server.
        if ("PUpload".equals(getStatus())) {
            result = true;
        }

        return result;
    }

    // Return min bpm (min: bpmMin)
    public float getMinBPM() {
        // 1000 is a sentinel that no real zone minimum should reach. Zones whose minimum is 0 are
        // skipped, which includes zones of a type other than 1 or 2. With zone minimums of 95, 114
        // and 133, the result is 95. If no zone qualifies, the sentinel is turned into 0.
        float result = 1000;
        int size = getNum();

        for (int idx=0; idx < size; idx++) {
            TargetHeartZone zs = getTargetHeartZone(idx);
            if (zs != null && zs.getMinBPM() > 0) {
                result = Math.min(result,zs.getMinBPM());
            }
        }

        if (result == 1000.0) {
            result = 0;
        }

        return result;
    }

    // Return max bpm (max:   bpmMax)
    public float getMaxBPM() {

        // The result is the largest zone maximum. An empty set, or one where every maximum is 0,
        // falls back to 220.
        float result = 0;
        int size = getNum();

        for (int idx=0; idx < size; idx++) {
            TargetHeartZone zs = getTargetHeartZone(idx);
            if (zs != null) {
                result = Math.max(result,zs.getMaxBPM());
            }
        }

        if (result == 0) {
            result = 220;
        }

        return result;
    }

    /**
     * The cast assumes each stored zone is a TargetHeartZone, which holds for zones made by
     * createZone.
     */
    public TargetHeartZone getTargetHeartZone(int theIdx) {
        return (TargetHeartZone)(aryTargetZones.get(theIdx));
    }

    public TargetHeartZone getTargetHeartZoneForBPM(float bpm) {
        float minBPM, maxBPM;

        int size = getNum();

        TargetHeartZone theZone;

        // Both bounds are inclusive and the first match in index order wins. With zone 1 at 95–114
        // and zone 2 at 114–133, a bpm of 114 returns zone 1. If no zone contains the bpm, the
        // method returns null.
        for (int idx = 0; idx < size;  idx++) {
            theZone = getTargetHeartZone(idx);
            minBPM = theZone.getMinBPM();
            maxBPM = theZone.getMaxBPM();
            if (theZone != null && bpm >= minBPM && bpm <= maxBPM) {
                return theZone;
            }
        }

        return null;
    }

    public TargetHeartZone createZoneForZoneSet(TargetHeartZoneSet zoneSet, String theDesc,
                                          String tileDesc, int theType,
                                          float lower, float upper,
                                          int theColor, String theZoneNumber)
    {

        TargetHeartZone zone = createZone();
        // This overwrites the sequential id that createZone assigned with the set's id, so every
        // zone built here carries its set's id. nextId still advances anyway.
        zone.setId(zoneSet.getId());
        zone.setDesc(theDesc);
        zone.setTileDesc(tileDesc);

        zone.setType(theType);

        zone.setLowerValue(lower);
        zone.setUpperValue(upper);
        zone.setZoneColor(theColor);
        zone.setZoneNumber(theZoneNumber);

        return zone;
    }


    /**
     * Builds the zone with createZoneForZoneSet and appends it to the end of this set's zone list.
     */
    public void addZoneToZoneSet(TargetHeartZoneSet zoneSet, String theDesc, String tileDesc,
                                 int theType,
                                 float lower, float upper,
                                 int theColor,
                                 String theZoneNumber)
    {
    	TargetHeartZone zone = createZoneForZoneSet(zoneSet, theDesc, tileDesc, theType, lower, upper, theColor, theZoneNumber);
        addTargetZone(zone);
    }

    // True if zones are ordered with no overlap, assuming zone1 < zone2 < zone3 ...
    @Override
    public boolean isOrdered()
    {
        // This reads zones by the indices 0 to 4, and each one is cast and dereferenced with no
        // null check, so a set that lacks any of them throws.
        TargetHeartZone zone1 = (TargetHeartZone)getTargetZone(0);
        TargetHeartZone zone2 = (TargetHeartZone)getTargetZone(1);
        TargetHeartZone zone3 = (TargetHeartZone)getTargetZone(2);
        TargetHeartZone zone4 = (TargetHeartZone)getTargetZone(3);
        TargetHeartZone zone5 = (TargetHeartZone)getTargetZone(4);

        // Each zone's minimum only has to be at least the previous zone's maximum, so zones that
        // share a boundary, such as 95–114 followed by 114–133, still count as ordered.
        boolean orderedHint =
                // Checks for lower value > upper value range
                zone1.getMaxBPM() >= zone1.getMinBPM() &&
                        zone2.getMinBPM() >= zone1.getMaxBPM() && zone2.getMaxBPM() >= zone2.getMinBPM() &&
                        zone3.getMinBPM() >= zone2.getMaxBPM() && zone3.getMaxBPM() >= zone3.getMinBPM() &&
                        zone4.getMinBPM() >= zone3.getMaxBPM() && zone4.getMaxBPM() >= zone4.getMinBPM() &&
                        zone5.getMinBPM() >= zone4.getMaxBPM() && zone5.getMaxBPM() >= zone5.getMinBPM();

        return orderedHint;
    }

    public JSONObject toJson() {
        JSONObject jsonZoneSet = new JSONObject();
        // A set that is new since the last sync is written under "tempId". Otherwise it is written
        // under "id", except for the id "digifit_default_zones", which is left out entirely.
        if (zoneId != null) {
            if (isNewZoneSetSinceLastSync()) {
                JSONUtils.put(jsonZoneSet, "tempId", zoneId);
            }
            else if (!zoneId.equals("digifit_default_zones")) {  //don't add the id parameter in the json if it's the default heart rate zones
                JSONUtils.put(jsonZoneSet, "id", zoneId);
            }
        }

        if (zoneDescription != null) JSONUtils.put(jsonZoneSet,"description", zoneDescription);
        if (zoneName != null) JSONUtils.put(jsonZoneSet, "name", zoneName);
        if (type != null) JSONUtils.put(jsonZoneSet,"type", type);
        // dataSource is written as a decimal string, while hidden and editable are always written
        // as booleans.
        JSONUtils.put(jsonZoneSet,"dataSource", String.format("%d", dataSource));

        JSONUtils.put(jsonZoneSet, "hidden", isHidden);
        JSONUtils.put(jsonZoneSet, "editable", isEditable);

        if (date != null) JSONUtils.put(jsonZoneSet,"date", date);

        if (status != null) JSONUtils.put(jsonZoneSet,"status", status);
        if (permanentId != null) JSONUtils.put(jsonZoneSet,"permId", permanentId);

        // Zones are keyed "zone1" to "zoneN" by position. TargetHeartZone.toJson writes their bpm
        // values truncated to integer strings, so 114.7 becomes "114".
        for (int idx = 0; idx < getNum(); idx++) {
            TargetHeartZone theZone = getTargetHeartZone(idx);
            JSONUtils.put(jsonZoneSet, String.format("zone%d", idx+1), theZone.toJson());
        }

        return jsonZoneSet;
    }

    public TargetHeartZoneSet fromJson(JSONObject json) {
        setName(JSONUtils.getString(json, "name"));
        // Whatever the input contains, the set is always marked custom and editable, and the name
        // is read even when the key is absent.
        setDataSource(HRZ_DS_CUSTOM);
        setEditable(true);
        // When both keys are present, "id" takes precedence over "tempId".
        if (json.has("id")) {
            setId(JSONUtils.getString(json,"id"));
        }
        else if (json.has("tempId")) {
            setId(JSONUtils.getString(json, "tempId"));
        }
        if (json.has("permId")) {
            setPermanentId(JSONUtils.getString(json, "permId"));
        }

        if (json.has("status"))
        {
            setStatus(JSONUtils.getString(json, "status"));
        }

        // Exactly five zones are appended, without clearing any existing ones. Each zone uses its
        // JSON name as both description and tile description, and gets the chart color and label
        // that match its position.
        for (int idx=1; idx <= 5; idx++) {
            JSONObject jsonZone = JSONUtils.getJSONObject(json, String.format("zone%d", idx));
            addZoneToZoneSet(this, JSONUtils.getString(jsonZone, "name"), JSONUtils.getString(jsonZone, "name"),
                    2,
                    JSONUtils.getFloat(jsonZone, "bpmMin"), JSONUtils.getFloat(jsonZone, "bpmMax"),
                    ColorUtil.getChartZoneFillColor(idx), String.format("Zone %d", idx));
        }

        return this;
    }

    /**
     * Changes only the name and the bounds and names of the first five zones, leaving their type,
     * color and number as they were. The set must already hold at least five zones.
     */
    public void updateWithJson(JSONObject json) {
        setName(JSONUtils.getString(json, "name"));

        for (int idx=0; idx < 5; idx++) {
            JSONObject jsonZone = JSONUtils.getJSONObject(json, String.format("zone%d", idx + 1));
            TargetHeartZone zone = getTargetHeartZone(idx);
            zone.setLowerValue(JSONUtils.getFloat(jsonZone, "bpmMin"));
            zone.setUpperValue(JSONUtils.getFloat(jsonZone, "bpmMax"));
            zone.setDesc(JSONUtils.getString(jsonZone, "name"));
            zone.setTileDesc(JSONUtils.getString(jsonZone, "name"));
        }
    }

    /**
     * Only description, id, name and the zones are written, so fromJsonStream can restore nothing
     * beyond these. Bpm values are written as integer strings, just as in toJson.
     */
    public void toJsonStream(JsonWriter out) throws IOException {
        out.beginObject();
        if ( getDescription() != null ) {
            out.name("description").value(getDescription());
        }
        out.name("id").value(getId());
        out.name("name").value(getName());
        for (int idx = 0; idx < getZones().size(); ++idx) {
            out.name("zone" + (idx+1));
            out.beginObject();
            TargetHeartZone theZone = getTargetHeartZone(idx);
            out.name("zoneNumber").value(theZone.getZoneNumber());
            out.name("bpmMin").value(String.format("%d", (int)theZone.getMinBPM()));
            out.name("bpmMax").value(String.format("%d", (int)theZone.getMaxBPM()));
            if ( theZone.getDesc() != null ) {
                out.name("name").value(theZone.getDesc());
            }
            out.endObject();
        }
        out.endObject();
    }

    /**
     * Unknown keys are skipped. Any key that contains "zone" is handed to streamZone.
     */
    public void fromJsonStream(JsonReader in) throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (name.equals("description")) {
                setDescription(in.nextString());
            } else if (name.equals("id")) {
                setId(in.nextString());
            } else if (name.equals("name")) {
                setName(in.nextString());
            } else if (name.contains("zone")) {
                streamZone(in, name);
            } else {
                in.skipValue();
            }
        }
        in.endObject();
    }

    // Read one "zoneN" object and insert it at position N-1
    private void streamZone(JsonReader in, String name) throws IOException {

        String zoneName = null;
        float bpmMin = 0;
        float bpmMax = 0;

        in.beginObject();
        while (in.hasNext()) {
            String key = in.nextName();
            if (key.equals("name")) {
                zoneName = in.nextString();
            } else if (key.equals("bpmMin")) {
                // Gson's nextInt parses a quoted numeric string, which matches the strings that
                // toJsonStream writes. A value that is not a whole number makes it throw.
                bpmMin = (float)in.nextInt();
            } else if (key.equals("bpmMax")) {
                bpmMax = (float)in.nextInt();
            } else {
                in.skipValue();
            }
        }
        in.endObject();

        // The digits are tested in order from 1 to 5 with contains, so the first digit found
        // decides the position. A key with none of these digits is consumed but adds no zone.
        if ( name.contains("1") ) {
            TargetHeartZone theZone = createZoneForZoneSet(this, zoneName, zoneName, 2, bpmMin, bpmMax, ColorUtil.getChartZoneFillColor(1), "Zone 1");
            insertTargetZone(theZone,0);
        } else if ( name.contains("2") ) {
            TargetHeartZone theZone = createZoneForZoneSet(this, zoneName, zoneName, 2, bpmMin, bpmMax, ColorUtil.getChartZoneFillColor(2), "Zone 2");
            insertTargetZone(theZone,1);
        } else if ( name.contains("3") ) {
            TargetHeartZone theZone = createZoneForZoneSet(this, zoneName, zoneName, 2, bpmMin, bpmMax, ColorUtil.getChartZoneFillColor(3), "Zone 3");
            insertTargetZone(theZone,2);
        } else if ( name.contains("4") ) {
            TargetHeartZone theZone = createZoneForZoneSet(this, zoneName, zoneName, 2, bpmMin, bpmMax, ColorUtil.getChartZoneFillColor(4), "Zone 4");
            insertTargetZone(theZone,3);
        } else if ( name.contains("5") ) {
            TargetHeartZone theZone = createZoneForZoneSet(this, zoneName, zoneName, 2, bpmMin, bpmMax, ColorUtil.getChartZoneFillColor(5), "Zone 5");
            insertTargetZone(theZone,4);
        }
    }

}
