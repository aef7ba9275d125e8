/*
 * Wraps a Sensor with per-workout runtime state: whether it is active, whether its battery level
 * changed, a three-valued connection state and an error note. The connection state starts at
 * SENSOR_STATE_NONE and changes only through setConnectionDropped or forceConnectionDropped. The
 * id, type, enabled and battery accessors read and write the wrapped Sensor's fields directly, so
 * that Sensor must be set before any of them is used.
 */
package com.elvalio.kit.sensors;

public class ActiveSensor 
{
	Sensor sensor;
	boolean isActive;
	boolean hasBatteryLevelChanged;
	/**
	 * Holds one of the three SENSOR_STATE constants below; no other value is assigned in this
	 * class.
	 */
	int connectionState;
    public static final int SENSOR_STATE_HAS_CONNECTION = 1;
    public static final int SENSOR_STATE_CONNECTION_DROP = 2;
    public static final int SENSOR_STATE_NONE = 3;
    int connectionDroppedCount;  // Total times connection has dropped
    String sensorErrorInfo;

    /**
     * Leaves sensor null, so setSensor must run before any proxy method, since each one
     * dereferences it.
     */
    public ActiveSensor() {
        this.isActive = true;
        this.connectionState = SENSOR_STATE_NONE;
        this.connectionDroppedCount = 0;
    }
	public ActiveSensor(Sensor sensor) {
		this.sensor = sensor;
		this.isActive = true;
        this.connectionState = SENSOR_STATE_NONE;
        this.connectionDroppedCount = 0;
	}
	
	// Setters / getters
	public void setSensor(Sensor sensor) { this.sensor = sensor;}
	public Sensor getSensor() { return sensor; }
	
	public void setSensorErrorInfo(String sensorErrorInfo) { this.sensorErrorInfo = sensorErrorInfo; }
	public String getSensorErrorInfo() { return sensorErrorInfo; }

	public void setIsActive(boolean isActive) { this.isActive = isActive; }
	public boolean getIsActive() { return isActive; }
	
    public boolean hasConnectionDropped() { return (connectionState == SENSOR_STATE_CONNECTION_DROP); }
    public void setConnectionDropped(boolean b) {
        if (b) {
            this.connectionState = SENSOR_STATE_CONNECTION_DROP;
        }
        else {
            this.connectionState = SENSOR_STATE_HAS_CONNECTION;
        }
    }
    public void forceConnectionDropped() { 
        this.connectionState = SENSOR_STATE_CONNECTION_DROP;
    }
    /**
     * False only until the first setConnectionDropped or forceConnectionDropped call, because
     * nothing here returns the state to SENSOR_STATE_NONE.
     */
    public boolean hasConnectionState() { return (this.connectionState != SENSOR_STATE_NONE); }
   
	public void setBatteryLevelChanged(boolean hasBatteryLevelChanged) { this.hasBatteryLevelChanged = hasBatteryLevelChanged; }
	public boolean hasBatteryLevelChanged() { return hasBatteryLevelChanged; }
	
	// Proxies to the wrapped sensor's fields
	public String getId() { return sensor.id; }
	public String getSensorId() { return sensor.sensorId; }
	public String getDescription() { return sensor.description; }
	public int getType() { return sensor.type; }
	public int getConnectionType() { return sensor.connectionType; }
    public boolean getSensorEnabled() { return sensor.sensorEnabled; }
    /**
     * Writes into the wrapped Sensor object itself, so any other holder of that same Sensor sees
     * the new level.
     */
    public void setSensorBatteryLevel(int batteryLevel) { sensor.batteryLevel = batteryLevel; }
    public int getSensorBatteryLevel() { return sensor.batteryLevel; }
}
