/*
 * WSplit holds the totals for one split of a workout: distance from foot pod, GPS and bike sensor,
 * elapsed seconds, heart-beat count and reading count, position, and a split type code. Every
 * field uses -1 to mean "not set"; both the field initialisers and clear assign it, and
 * toJsonStream writes only the fields that differ from -1, with each value as a string.
 */
package com.elvalio.kit.workout;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class WSplit {

	public static final String TAG = "WSplit";
	
	/**
	 * Codes meant for the type field; setType accepts any int, and toJsonStream writes whatever
	 * number is stored.
	 */
	public static final int SPLIT_TYPE_AUTODISTANCE = 1;
	public static final int SPLIT_TYPE_AUTOTIME = 2;
	public static final int SPLIT_TYPE_CUSTOM = 3;
	public static final int SPLIT_TYPE_END = 4;
	
	/**
	 * -1 marks each field as unset. The same literal is used in clear and in toJsonStream, so all
	 * three places must change together.
	 */
	float totalFootpodDistance = -1;
	float totalGPSDistance = -1;
	float totalBikeSensorDistance = -1;
	int totalSeconds = -1;
	int type = -1;
	int totalBeats = -1;
	int bpmReadCount = -1;
	double latitude = -1;
	double longitude = -1;

	
	public WSplit()
	{
		clear();
	}

	/**
	 * Resets every field to -1 so that an object can be reused without old totals leaking into the
	 * next serialisation.
	 */
	public void clear()
	{
		totalFootpodDistance = -1;
		totalGPSDistance = -1;
		totalBikeSensorDistance = -1;
		totalSeconds = -1;
		type = -1;
		totalBeats = -1;
		bpmReadCount = -1;
		latitude = -1;
		longitude = -1;
	}

	public float getTotalFootpodDistance() {
		return totalFootpodDistance;
	}

	public void setTotalFootpodDistance(float totalFootpodDistance) {
		this.totalFootpodDistance = totalFootpodDistance;
	}

	public float getTotalGPSDistance() {
		return totalGPSDistance;
	}

	public void setTotalGPSDistance(float totalGPSDistance) {
		this.totalGPSDistance = totalGPSDistance;
	}

	public float getTotalBikeSensorDistance() {
		return totalBikeSensorDistance;
	}

	public void setTotalBikeSensorDistance(float totalBikeSensorDistance) {
		this.totalBikeSensorDistance = totalBikeSensorDistance;
	}

	public int getTotalSeconds() {
		return totalSeconds;
	}

	public void setTotalSeconds(int totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotalBeats() {
		return totalBeats;
	}

	public void setTotalBeats(int totalBeats) {
		this.totalBeats = totalBeats;
	}

	public int getBpmReadCount() {
		return bpmReadCount;
	}

	public void setBpmReadCount(int bpmReadCount) {
		this.bpmReadCount = bpmReadCount;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double localLatitude) {
		this.latitude = localLatitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double localLongitude) {
		this.longitude = localLongitude;
	}

	/**
	 * Emits one JSON object for this split. Any field exactly equal to -1 is left out, including a
	 * latitude or longitude of -1.0, and numbers are written as strings, so 2.5f becomes "2.5".
	 */
	public void toJsonStream (JsonWriter writer) throws IOException {

		writer.beginObject();
		
		if (totalFootpodDistance != -1) {
			writer.name("totalFootpodDistance").value(String.valueOf(totalFootpodDistance));
		}
		if (totalGPSDistance != -1) {
			writer.name("totalGPSDistance").value(String.valueOf(totalGPSDistance));
		}
		if (totalBikeSensorDistance != -1) {
			writer.name("totalBikeSensorDistance").value(String.valueOf(totalBikeSensorDistance));
		}
		if (totalSeconds != -1) {
			writer.name("totalSeconds").value(String.valueOf(totalSeconds));
		}
		if (type != -1) {
			writer.name("type").value(String.valueOf(type));
		}
		if (totalBeats != -1) {
			writer.name("totalBeats").value(String.valueOf(totalBeats));
		}
		if (bpmReadCount != -1) {
			writer.name("bpmReadCount").value(String.valueOf(bpmReadCount));
		}
		if (latitude != -1) {
			writer.name("latitude").value(String.valueOf(latitude));
		}
		if (longitude != -1) {
			writer.name("longitude").value(String.valueOf(longitude));
		}
		
		writer.endObject();
	}
	
}
