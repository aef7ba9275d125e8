/*
 * Records whether the heart-rate and GPS sensors last checked were failing, and turns those two
 * flags into a title and a message for the user.
 */
package com.elvalio.kit.sensors;

import com.elvalio.kit.development.DebugLog;

public class SensorTroubleshooter {
	
	private static final String TAG = "SensorTroubleshooter"; //$NON-NLS-1$
	/**
	 * Integer arithmetic: 30*4 is 120, and 120/3 is 40.
	 */
	public static final int SENSOR_TIMEOUT = 30*4/3;
	
	/**
	 * Both flags start false and change only when troubleshoot sees a sensor of the matching type.
	 */
	boolean heartSensorError;
	boolean locationSensorError;
		
	public void troubleshoot(ActiveSensor s)
	{
		if (s.getType() == SensorTypes.SENSOR_TYPE_BPM_OTHER) 
		{
			// A sensor with no connection state counts as an error; otherwise the flag follows
			// whether its connection dropped. Sensors of other types leave both flags unchanged.
			heartSensorError = (s.hasConnectionState())?s.hasConnectionDropped():true;
		}
		else if (s.getType() == SensorTypes.SENSOR_TYPE_GPS)
		{
			locationSensorError = s.hasConnectionState()?s.hasConnectionDropped():true;
		}
		DebugLog.i(TAG, "checkSensorState(): Location error = "+locationSensorError + " & heart error = " + heartSensorError); //$NON-NLS-1$
}

	public boolean isBPMError() {
		return heartSensorError;
	}
	public boolean isLocationError() {
		return locationSensorError;
	} 

	public boolean isBothSensorsError() {
		return heartSensorError && locationSensorError;
		
	}
	public String getSensorErrorTitle() {
		String s = ""; //$NON-NLS-1$
		// The both-sensors case is tested first because the single-sensor branches would also
		// match it; with neither flag set the result stays empty.
		if(isBothSensorsError())
			s = "No Sensors Detected"; //$NON-NLS-1$
		else if(isBPMError())
			s = "No Heart Rate Detected"; //$NON-NLS-1$
		else if(isLocationError())
			s = "No GPS Detected"; //$NON-NLS-1$
		
		return s;
	}

	public String getSensorErrorMessage() {
		String s = ""; //$NON-NLS-1$
		if (isBothSensorsError())
			s = "Problem with one or more sensors"; //$NON-NLS-1$
		else if(isBPMError())
			s = "Please make sure your HRM electrodes are moist and the belt is properly positioned on your body."; //$NON-NLS-1$
		else if(isLocationError())
			s = "GPS location in this area is poor. Please make sure you have direct line of sight to the sky."; //$NON-NLS-1$

		return s;
	}
	
}
