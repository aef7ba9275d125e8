/*
 * WSnapshot holds one moment of workout data: heart rate, distance, speed, calories, elapsed time
 * and position. Every field starts at an out-of-range marker from clearData, and toJson and
 * toJsonStream test against those exact markers so that fields never filled in are left out of the
 * output. The pace, speed and altitude getters turn the stored imperial values into the requested
 * units through UnitsUtil. toJsonStream writes the same filtered fields as toJson, adds a sequence
 * number and can also write source-prefixed copies of distance and speed.
 */
package com.elvalio.kit.workout;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.UnitsUtil;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class WSnapshot {

    private static final String TAG = "WSnapshot";

    /**
     * Each field below is "unset" while it holds the marker clearData gives it; the JSON writers
     * test for those exact values.
     */
    float currBPM;
    float miles;
    float currMPH;
    /**
     * Neither constructor takes this value, so it stays at -1 unless assigned directly;
     * getPaceLegacy prefers it only when it is positive.
     */
    float footPodSpeed;
    float calories;
    int elapsedSeconds;
    double latitude;
    double longitude;
    float altitude;

    public WSnapshot() {
        clearData();
    }

    public WSnapshot(float currBPM, float distance, float currMPH, float calories, double latitude, double longitude, int elapsedSeconds, float altitude) {
        // Runs first so that footPodSpeed, which this constructor does not take, still gets its
        // marker.
        clearData();
        this.currBPM = currBPM;
        this.miles = distance;
        this.currMPH = currMPH;
        this.calories = calories;
        this.elapsedSeconds = elapsedSeconds;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Markers lie outside real ranges: latitude -91 and longitude -181 are beyond ±90/±180, and
     * altitude -999999 is used as "no altitude". If any marker changes, the comparisons in
     * getAltitudeInUnits, toJson and toJsonStream must change with it.
     */
    void clearData() {
        currBPM = -1.0f;
        miles = -1.0f;
        currMPH = -1.0f;
        calories = -1.0f;
        elapsedSeconds = -1;
        latitude = -91;
        longitude = -181;
        altitude = -999999.0f;
        footPodSpeed = -1.0f;
    }

    public float getCurrBPM() {
        return currBPM;
    }

    public void setCurrBPM(float currBPM) {
        this.currBPM = currBPM;
    }

    public float getMiles() {
        return miles;
    }

    public void setMiles(float miles) {
        this.miles = miles;
    }

    public float getCurrMPH() {
        return currMPH;
    }

    public void setCurrMPH(float currMPH) {
        this.currMPH = currMPH;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    /**
     * In standard units currMPH is returned unchanged; otherwise it goes through
     * minPerMileToMinPerKilometer. Unlike getPaceLegacy, this method has no zero case and no
     * foot-pod case.
     */
    public float getPace(boolean isUnitOfMeasureStandard) {
        float pace = currMPH;

        if (!isUnitOfMeasureStandard) {
            pace = UnitsUtil.minPerMileToMinPerKilometer(currMPH);
        }

        return pace;
    }

    public float getPaceLegacy(boolean isUnitOfMeasureStandard) {
        // Use footPodSpeed when it has been supplied; otherwise derive the pace from currMPH.
        float footPodPace = 0;
        // Order matters: a positive foot-pod value wins outright. A speed of exactly 0 returns 0
        // instead of being converted. Any other currMPH, including the -1 marker, is converted per
        // mile or per kilometer.
        if (footPodSpeed > 0) {
            footPodPace = footPodSpeed;
        } else if (currMPH == 0) {
            footPodPace = 0;
        } else if (isUnitOfMeasureStandard) {
            footPodPace = UnitsUtil.mphToMinutesPerMile(currMPH);
        } else {
            footPodPace = UnitsUtil.mphToMinutesPerKilometer(currMPH);
        }
        return footPodPace;
    }

    // Expecting MPH value
    public float getBikeSpeed(boolean isUnitOfMeasureStandard) {
        float speed = 0;
        float speedFixed = 0;

        // Speeds strictly between 0 and 1 are treated as standing still: 0.6 gives 0, while 1.0
        // passes through. The -1 marker is outside this range and is returned as -1 in standard
        // units.
        if (currMPH < 1.0 && currMPH > 0.0) {
            speedFixed = 0;
        } else {
            speedFixed = currMPH;
        }

        // Standard units return the mph value directly; otherwise the clamped value is converted
        // from miles to kilometers.
        if (isUnitOfMeasureStandard) {
            return speedFixed;
        } else {
            speed = UnitsUtil.milesToKilometers(speedFixed);
        }

        return speed;
    }

    public void setSpeed(float currMPH) {
        this.currMPH = currMPH;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitudeInUnits(boolean isUnitOfMeasureStandard) {
        float fAltitude = -999999.0f;

        // The missing-altitude marker is returned as-is in both unit systems, so callers can still
        // recognise it; converting it to meters would hide it.
        if (altitude == -999999.0f) {
            return fAltitude;
        }

        if (isUnitOfMeasureStandard) {
            fAltitude = altitude;
        } else {
            // Convert altitude in feet to meters
            fAltitude = UnitsUtil.feetToMeters(altitude);
        }
        return fAltitude;
    }

    /**
     * Altitude is always stored internally in feet. Return the feet altitude.
     *
     * @return float
     */
    public float getAltitudeInFeet() {
        return altitude;
    }

    @Override
    public String toString() {
        // Debug text only, with five of the fields and no marker filtering, so unset values print
        // as -1, -91 or -181.
        String snapString = "";
        snapString += "Elapsed Time: " + elapsedSeconds;
        snapString += "\nDistance: " + miles;
        snapString += "\nSpeed: " + currMPH;
        snapString += "\nLat: " + latitude;
        snapString += "\nLong: " + longitude;

        return snapString;
    }

    /**
     * Each field is added only when it is not at its marker, and every value is stored as a
     * string, so 3.5f becomes "3.5". footPodSpeed is never written.
     */
    public JSONObject toJson() {
        JSONObject dict = new JSONObject();

        if (currBPM >= 0.0f) {
            JSONUtils.put(dict, "currBPM", String.valueOf(currBPM));
        }
        if (miles >= 0.0f) {
            JSONUtils.put(dict, "miles", String.valueOf(miles));
        }
        if (currMPH >= 0.0f) {
            JSONUtils.put(dict, "currMPH", String.valueOf(currMPH));
        }
        if (calories >= 0.0f) {
            JSONUtils.put(dict, "calories", String.valueOf(calories));
        }
        if (latitude != -91.0f) {
            JSONUtils.put(dict, "latitude", String.valueOf(latitude));
        }
        if (longitude != -181.0f) {
            JSONUtils.put(dict, "longitude", String.valueOf(longitude));
        }
        if (altitude != -999999.0f) {
            JSONUtils.put(dict, "altitude", String.valueOf(altitude));
        }
        if (elapsedSeconds >= 0) {
            JSONUtils.put(dict, "elapsedSeconds", String.valueOf(elapsedSeconds));
        }

        return dict;
    }

    /**
     * Writes one complete object, so the writer must be positioned where a value is allowed, such
     * as inside an array. The fields are filtered as in toJson, and seq is always written.
     */
    public void toJsonStream(JsonWriter writer, int seq, String primarySourceSpeedDistance) throws IOException {
        writer.beginObject();

        if (currBPM >= 0.0f) {
            writer.name("currBPM").value(String.valueOf(currBPM));
        }
        if (miles >= 0.0f) {
            // With a source of "abc", distance is written twice with the same value, as
            // "abc_miles" and as "miles"; a null source writes only "miles".
            if (primarySourceSpeedDistance != null) {
                String primaryMilesKey = String.format("%s_miles", primarySourceSpeedDistance);
                writer.name(primaryMilesKey).value(String.valueOf(miles));
            }
            writer.name("miles").value(String.valueOf(miles));
        }
        if (currMPH >= 0.0f) {
            if (primarySourceSpeedDistance != null) {
                String primarySpeedKey = String.format("%s_currMPH", primarySourceSpeedDistance);
                writer.name(primarySpeedKey).value(String.valueOf(currMPH));
            }

            writer.name("currMPH").value(String.valueOf(currMPH));
        }
        if (calories >= 0.0f) {
            writer.name("calories").value(String.valueOf(calories));
        }
        if (latitude != -91.0f) {
            writer.name("latitude").value(String.valueOf(latitude));
        }
        if (longitude != -181.0f) {
            writer.name("longitude").value(String.valueOf(longitude));
        }
        if (altitude != -999999.0f) {
            writer.name("altitude").value(String.valueOf(altitude));
        }
        if (elapsedSeconds >= 0) {
            writer.name("elapsedSeconds").value(String.valueOf(elapsedSeconds));
        }

        // seq is written unconditionally, also as a string, so even a snapshot with every field
        // unset produces an object holding only seq.
        writer.name("seq").value(String.valueOf(seq));

        writer.endObject();
    }
}
