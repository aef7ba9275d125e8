/*
 * Plain data record for one paired sensor, with setters and getters plus helpers that render the
 * battery level as text, print all fields and test whether the sensor id equals the fixed local
 * GPS id. ActiveSensor, in the same package, reads and writes these package-private fields
 * directly and bypasses the accessors.
 */
package com.elvalio.kit.sensors;

public class Sensor 
{
    public static final String STANDARD_GPS_SENSOR_ID = "local-gps-sensor";
	String id;   // db id
    String sensorId; // bt string id
    String name;
    String description;
    int type;
    int connectionType;
    boolean sensorEnabled;
    /**
     * Expected to hold one of the BATTERY_LEVEL constants below, 0 to 4, though the setter accepts
     * any int.
     */
    int batteryLevel;

    public static final int BATTERY_LEVEL_UNKNOWN = 0;
    public static final int BATTERY_LEVEL_VERY_LOW = 1;
    public static final int BATTERY_LEVEL_LOW = 2;
    public static final int BATTERY_LEVEL_GOOD = 3;
    public static final int BATTERY_LEVEL_VERY_GOOD = 4;


    // Setters and Getters
    public void setId(String id) { this.id = id; }
    public String getId() { return id; }
    
    public void setSensorId(String sensorId) { this.sensorId = sensorId; }
    public String getSensorId() { return sensorId;}
    
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
    
    public void setType(int type) { this.type = type; }
    public int getType() { return type; }
    
    public void setConnectionType(int connectionType) { this.connectionType = connectionType; }
    public int getConnectionType() { return connectionType; }
    
    public void setSensorEnabled(boolean sensorEnabled) { this.sensorEnabled = sensorEnabled; }
    public boolean getSensorEnabled() { return sensorEnabled; }

    public void setBatteryLevel(int batteryLevel) { this.batteryLevel = batteryLevel; }
    public int getBatteryLevel() { return batteryLevel; }
    public String getBatteryLevelDescription()
    {
        // Starts as "N/A", which BATTERY_LEVEL_UNKNOWN and any out-of-range value keep through the
        // shared default branch; for example, 3 gives "Good" and 7 gives "N/A".
        String batteryLevelDesc = "N/A";
        switch (batteryLevel)
        {
            case BATTERY_LEVEL_UNKNOWN:
            default:
                break;
            case BATTERY_LEVEL_VERY_LOW:
                batteryLevelDesc = "Very Low";
                break;
            case BATTERY_LEVEL_LOW:
                batteryLevelDesc = "Low";
                break;
            case BATTERY_LEVEL_GOOD:
                batteryLevelDesc = "Good";
                break;
            case BATTERY_LEVEL_VERY_GOOD:
                batteryLevelDesc = "Very Good";
                break;
        }

        return batteryLevelDesc;
    }

	@Override
	public String toString() {
		// Puts one field on each line with no trailing newline; null fields print as the word null
		// through string concatenation.
		return
                " Name: " + this.name + "\n" +
                "Description: " + this.description + "\n" +
                "Type: " + this.type + "\n" +
                "ConnectionType: " + this.connectionType + "\n" +
                "Enabled: " + this.sensorEnabled + "\n" +
                "Battery Level: " + this.batteryLevel + "\n" +
                "ID: " + this.id + "\n" +
                "Sensor Id: " + this.sensorId;
	}

    public boolean isThisStandardGPSSensor() {
        boolean isSensorGPS = false;
        // A null sensorId gives false instead of throwing. The match is exact and case-sensitive,
        // so only an id equal to STANDARD_GPS_SENSOR_ID counts.
        if(this.sensorId != null) {
            isSensorGPS = this.sensorId.equals(STANDARD_GPS_SENSOR_ID);
        }
        return isSensorGPS;
    }


}
