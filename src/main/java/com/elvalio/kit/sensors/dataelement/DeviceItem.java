/*
 * Holds one sensor reading: a float value, an optional text form, a timestamp, and the id and
 * ActiveSensor it came from. All fields are package-visible and are set through plain setters with
 * no validation.
 */
package com.elvalio.kit.sensors.dataelement;

import com.elvalio.kit.sensors.ActiveSensor;

import java.util.Date;

public class DeviceItem {

	int sensorId;
	ActiveSensor sensor;

	/**
	 * Defaults to 0f, so a reading that was never set looks the same as a zero reading.
	 */
	float dataValue;

	String dataValueAsString;
	Date date;

	public void setDataValue(float _dataValue) {

		dataValue = _dataValue;

	}

	public float getDataValue() {

		return dataValue;
	}
	
	public void setDataValueAsString(String _str) {
		
		dataValueAsString = _str;
	}
	
	public String getDataValueAsString() {
		
		return dataValueAsString;
	}
	

	public void setDate(Date _date) {
		
		date = _date;
	}
	
	public Date getDate() {
		
		return date;
	}


	public int getSensorId() {
		return sensorId;
	}

	public void setSensorId(int sensorId) {
		this.sensorId = sensorId;
	}

	public ActiveSensor getSensor() {
		return sensor;
	}

	public void setSensor(ActiveSensor sensor) {
		this.sensor = sensor;
	}
}
