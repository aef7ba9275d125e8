/*
 * Picks the paired sensors from the app-wide SensorList that matter for one workout type, then
 * answers which of them the workout should read. build() walks the list and keeps each sensor that
 * is enabled, has a non-zero type and passes pairedSensorMattersForWorkout. Every get and uses
 * method then scans that kept list, so build() must run first, since the list is null until then.
 * The uses methods pair a type lookup with the same workout-type rules, with GPS fallbacks for
 * speed and foot pod, and the connection helpers mark or check drop state across all kept sensors.
 */
package com.elvalio.kit.sensors;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;

import java.util.ArrayList;

public class ActiveSensors 
{
    private static final String TAG = "ActiveSensors";

    /**
     * Stored as the application context, so holding this object does not keep the caller's own
     * context, such as an activity, alive.
     */
    private Context context;
    ArrayList<ActiveSensor> sensors;
	/**
	 * Numeric workout type code, compared against fixed values (2, 4, 8, 128, 256, 512) in the
	 * rules below; any other value still accepts heart rate and GPS sensors but no other type.
	 */
	int workoutType;
	
	public ActiveSensors(Context context, int workoutType)
	{
		this.context = context.getApplicationContext();
		this.workoutType = workoutType;
	}
	
	// Build list of activated sensors used by workout
	public void build() {
		// Replaces any previous list, so calling build() again rebuilds it from the current
		// SensorList rather than adding to it.
		this.sensors = new ArrayList<ActiveSensor>();
		SensorList sensorList = SensorList.getInstance(context);
		int sensorCount = sensorList.getNum();
		ActiveSensor s;
        DebugLog.i(TAG, "build(): SensorList sensorCount: " + sensorCount);
		for (int i = 0; i < sensorCount; i++) 
		{
			// Each activated sensor is checked once, in SensorList order, and that order decides
			// which sensor the get methods find first.
			s = sensorList.getActivatedSensor(i);
			boolean isEnabled = s.getSensorEnabled();
			boolean pairedIsNeededByWorkout = pairedSensorMattersForWorkout(s);
			// type 0 is not a sensor
			if (isEnabled && pairedIsNeededByWorkout && s.getType() != 0) {
				sensors.add(s);
			}
		}
		DebugLog.i(TAG, "build(): num active sensors: " + sensors.size());
	}

    // TODO: Needs to work before calling build()
	public ArrayList<ActiveSensor>getActiveSensors()
	{
		// Returns the internal list itself, which is null before build(); changes the caller makes
		// to it alter what the get and uses methods see.
		return this.sensors;
	}


    public boolean hasAnySensors()
    {
        // Null-safe: false before build() and false for an empty list.
        return ((this.sensors != null && this.sensors.size() > 0));
    }
	
	// Very important - should the workout be reporting this?
	private boolean pairedSensorMattersForWorkout(ActiveSensor theSensor) 
	{
		// Starts false, so unknown types, including type 0, reach default and are rejected.
		// Example: a speed sensor (type 3) with workoutType 4 fails the 2-or-8 test and gives
		// false, while with workoutType 8 it gives true.
		boolean weCareAboutThisSensor = false; 
		
		int iSensorType = theSensor.getType();
    	
    	switch (iSensorType)
    	{
    		case 1: // heart rate
        		weCareAboutThisSensor = true;
        		break;
        		
        	case 2: // cadence
        		if (this.workoutType == 4
                        || this.workoutType == 8) {
        			weCareAboutThisSensor = true;
        		}
        		break;
        		
        	case 3: // speed
        		if (this.workoutType == 2
                        || this.workoutType == 8) {
        			weCareAboutThisSensor = true;
        		}
        		break;

        	case 4: // power
        		if (this.workoutType == 8
                        || this.workoutType == 4
                        || this.workoutType == 2) {
        			weCareAboutThisSensor = true;
        		}
        		break;
        		
        	case 5: // speed and cadence
        		if (this.workoutType == 2
                        || this.workoutType == 4
                        || this.workoutType == 8) {
        			weCareAboutThisSensor = true;
        		}
        		break;
    			
        	case 6: // foot pod
        		if (this.workoutType == 128
                        || this.workoutType == 256
                        || this.workoutType == 512) {
        			weCareAboutThisSensor = true;
        		}
        		break;

        	case 7: // GPS
        		// GPS is accepted for every workout type except 4, so workoutType 128 and
        		// workoutType 0 both keep it.
        		if (this.workoutType == 4) {
        			weCareAboutThisSensor = false;
        		}
        		else {
        			weCareAboutThisSensor = true;
        		}
        		break;

        	default:
        		break;
        	}
        
        return weCareAboutThisSensor; 
	}

	public ActiveSensor getHeartSensor() 
	{
		ActiveSensor sensor = null;
		// Returns the first heart rate sensor in list order, skipping null entries, or null if
		// there is none; the other get methods use the same scan with their own type tests.
		for (int i=0; i<sensors.size(); i++) {
			ActiveSensor sensorTest = this.sensors.get(i);
			if (sensorTest != null && sensorTest.getType() == 1) {
				sensor = sensorTest;
				break;
			}
		}
		return sensor;
	}

    // Either a speed or a combined speed and cadence sensor
    public ActiveSensor getSpeedSensor()
    {
        ActiveSensor sensor = null;
        for (int i=0; i<sensors.size(); i++) {
            ActiveSensor sensorTest = this.sensors.get(i);
            // Type 5 also counts as a speed sensor, so a combined speed and cadence unit is
            // returned here when it comes first in the list; getCadenceSensor matches type 5 the
            // same way.
            if (sensorTest != null && (sensorTest.getType() == 5 || sensorTest.getType() == 3) ) {
                sensor = sensorTest;
                break;
            }
        }
        return sensor;
    }

	public ActiveSensor getCadenceSensor() 
	{
		ActiveSensor sensor = null;
		for (int i=0; i<sensors.size(); i++) {
			ActiveSensor sensorTest = this.sensors.get(i);
			if (sensorTest != null && (sensorTest.getType() == 5 || sensorTest.getType() == 2) ) {
				sensor = sensorTest;
				break;
			}
		}
		return sensor;
	}
	
	public ActiveSensor getSpeedCadenceSensor()
	{
		ActiveSensor sensor = null;
		for (int i=0; i<sensors.size(); i++) 
        {
			ActiveSensor sensorTest = this.sensors.get(i);
			if (sensorTest != null && sensorTest.getType() == 5) 
            {
				sensor = sensorTest;
				break;
			}
		}
		return sensor;
	}

	public ActiveSensor getPowerSensor()
	{
		ActiveSensor sensor = null;
		for (int i=0; i<sensors.size(); i++) {
			ActiveSensor sensorTest = this.sensors.get(i);
			if (sensorTest != null && sensorTest.getType() == 4) {
				sensor = sensorTest;
				break;
			}
		}
		return sensor;
	}

    public ActiveSensor getFootPodSensor()
    {
        ActiveSensor sensor = null;
        for (int i=0; i<sensors.size(); i++) {
            ActiveSensor sensorTest = this.sensors.get(i);
            if (sensorTest != null && sensorTest.getType() == 6) {
                sensor = sensorTest;
                break;
            }
        }
        return sensor;
    }

    public ActiveSensor getGPSSensor() {
        ActiveSensor sensor = null;
        for (int i=0; i<sensors.size(); i++) {
            ActiveSensor sensorTest = this.sensors.get(i);
            if (sensorTest != null && sensorTest.getType() == 7) {
                sensor = sensorTest;
                break;
            }
        }
        return sensor;
    }

	// Uses helper methods
	public boolean usesHeartSensor()
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getHeartSensor();
        if(sensor != null) {
            // Re-applies the workout-type rule to the sensor found. build() kept only sensors that
            // passed this rule, so a found sensor gives true unless workoutType has been changed
            // since.
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }
        return usesSensor;
	}

	public boolean usesCadenceSensor() 
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getCadenceSensor();
        if(sensor != null) {
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }
        return usesSensor;
	}

    // On a bike, speed can be gotten from the trainer, bike speed sensor, or GPS,
    //. so it is possible for this to return false on this three way choice
	public boolean usesSpeedSensor()
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getSpeedSensor();
        if(sensor != null) {
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }

        // GPS used for speed updates on outdoor bike workout
        else {
            // Fallback used only when no type 3 or type 5 sensor was kept. Example: workoutType 2
            // with only a GPS sensor gives true; with workoutType 4, build() already dropped GPS,
            // so the result is false.
            sensor = this.getGPSSensor();
            if (sensor != null && this.workoutType == 2)
                usesSensor = true;
        }

        return usesSensor;
	}

    /**
     * Determines if the combined speed and cadence sensor is used by the workout
     */
	public boolean usesSpeedCadenceSensor()
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getSpeedCadenceSensor();
        if(sensor != null) {
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }
        return usesSensor;
	}

    // True when a GPS sensor supplies the bike speed
    public boolean usesGPSSensorForBikeSpeed() {
        boolean usesSensor = false;
        ActiveSensor sensor = this.getGPSSensor();
            // We use GPS only outdoors for bike speed
        if(sensor != null && this.workoutType == 2)
            usesSensor = true;

        return usesSensor;
    }

    public boolean usesGPSSensorForRunPace()
    {
        boolean usesSensor = false;
        ActiveSensor sensor = this.getGPSSensor();
        // Counterpart of usesGPSSensorForBikeSpeed for workout type 128; any other type gives
        // false even when GPS is present.
        if(sensor != null && this.workoutType == 128)
            usesSensor = true;
        return usesSensor;
    }

	public boolean usesPowerSensor() 
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getPowerSensor();
        if(sensor != null) {
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }
        return usesSensor;
	}
	
	public boolean usesFootPodSensor()
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getFootPodSensor();
        if(sensor != null && sensor.getType() == 6) {
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }
        else {
            // Reached only when no type 6 sensor was kept; a GPS sensor then stands in for the
            // foot pod in workout type 128, matching usesGPSSensorForRunPace.
            if (this.getGPSSensor() != null && this.workoutType == 128)
                usesSensor = true;
        }
        return usesSensor;
	}
    // GPS matters for every workout type except 4
	public boolean usesGPSSensor()
	{
        boolean usesSensor = false;
        ActiveSensor sensor = this.getGPSSensor();
        if(sensor != null) {
            usesSensor = pairedSensorMattersForWorkout(sensor);
        }
        return usesSensor;
	}


    public void setAllSensorsToDropped() {
        // Forces every kept sensor into the dropped state, overwriting both SENSOR_STATE_NONE and
        // a live connection. After this, areAllSensorsConnected returns false whenever any non-GPS
        // sensor is kept.
        int n = this.sensors.size();
        for(int i = 0; i < n; i++) {
            ActiveSensor s = this.sensors.get(i);
            s.forceConnectionDropped();
        }
    }
    // A dropped GPS sensor does not count as disconnected
    public boolean areAllSensorsConnected() {
        boolean allConnected = true;
        int n = this.sensors.size();
        for(int i = 0; i < n; i++) {
            ActiveSensor s = this.sensors.get(i);
            // Only an explicit dropped state counts, so a sensor still in SENSOR_STATE_NONE passes
            // as connected, and an empty list returns true.
            if(s.hasConnectionDropped()
               && (s.getType() != 7)) {
                allConnected = false;
                break;
            }
        }
        return allConnected;
    }
}
