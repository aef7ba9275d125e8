/*
 * Defines the integer codes for a sensor's kind and for how it connects, and maps those codes to
 * display strings and drawable resource ids for the UI.
 */
package com.elvalio.kit.sensors;

import com.elvalio.app.R;

public class SensorTypes {

    /* ****************************************************************************
     * Shared Sensor Types - includes bluetooth classic & Ant & Zephyr sensors
     *****************************************************************************/
    public static final int SENSOR_TYPE_NONE         = 0;
    /**
     * SensorList compares these with ==, so each type needs its own value.
     */
    public static final int SENSOR_TYPE_BPM_OTHER    = 1;
    public static final int SENSOR_TYPE_CADENCE      = 2;
    public static final int SENSOR_TYPE_SPEED        = 3;
	public static final int SENSOR_TYPE_POWER        = 4;
    public static final int SENSOR_TYPE_SPEEDCADENCE = 5;
	public static final int SENSOR_TYPE_FOOTPOD      = 6;
	public static final int SENSOR_TYPE_GPS          = 7;
	public static final int SENSOR_TYPE_ACCELEROMETER = 8;

    /* ****************************************************************************
     * Shared Sensor Connection Types - includes bluetooth classic & Ant & Zephyr sensors
     *****************************************************************************/
    public static final int SENSOR_CONNECTIONTYPE_ANDROID   = 1;
    /**
     * Connection codes are separate from the type codes above, and the two sets overlap
     * numerically, so a value means something only together with the field it came from.
     */
    public static final int SENSOR_CONNECTIONTYPE_BTCLASSIC = 2;
    public static final int SENSOR_CONNECTIONTYPE_BTLE      = 3;
    public static final int SENSOR_CONNECTIONTYPE_ZEPHYR    = 5;
    public static final int SENSOR_CONNECTIONTYPE_ANT       = 6;


    /****************************************************************************
     * Static Helpers
     ****************************************************************************/    

	public static String getSensorTypeString(int sensorType) {
		// Only heart rate, GPS and accelerometer have names here; every other code, including
		// cadence, speed, power and footpod, gives Unknown.
		String s = ""; //$NON-NLS-1$
    	switch (sensorType)
    	{
    	case SENSOR_TYPE_BPM_OTHER:
			s = "Heart Rate Monitor"; //$NON-NLS-1$
    		break;
    	case SENSOR_TYPE_GPS:
			s = "Location Services"; //$NON-NLS-1$
			break;
		case SENSOR_TYPE_ACCELEROMETER:
			s = "Accelerometer"; //$NON-NLS-1$
			break;
    	default:
			s = "Unknown"; //$NON-NLS-1$
    		break;
    	}
		return s;
	}

	public static String getSensorConnectionTypeString(int connectionType) {
		// SENSOR_CONNECTIONTYPE_ANT has no case here, so like any unlisted value it gives Unknown.
		String s = ""; //$NON-NLS-1$
    	switch (connectionType)
    	{
    	case SENSOR_CONNECTIONTYPE_ANDROID:
			s = "Android Service"; //$NON-NLS-1$
			break;
    	case SENSOR_CONNECTIONTYPE_BTCLASSIC:
    		s = "Bluetooth Classic"; //$NON-NLS-1$
    		break;
    	case SENSOR_CONNECTIONTYPE_BTLE:
    		s = "Bluetooth Low Energy"; //$NON-NLS-1$
    		break;
    	case SENSOR_CONNECTIONTYPE_ZEPHYR:
    		s = "Zephyr"; //$NON-NLS-1$
    		break;
    	default:
			s = "Unknown"; //$NON-NLS-1$
    		break;
    	}
		return s;
	}

    public static int getSensorIconId(int sensorType)
    {
    	// 0 is returned for SENSOR_TYPE_NONE and any unlisted code; Android never assigns 0 as a
    	// resource id, so callers can test for it.
    	int resourceId = 0;
    	switch (sensorType)
    	{
    	case SENSOR_TYPE_BPM_OTHER:
	    	resourceId = R.drawable.sensor_acquisition_heart;
    		break;
    	case SENSOR_TYPE_CADENCE:
	    	resourceId = R.drawable.sensor_acquisition_cadence;
    		break;
    	case SENSOR_TYPE_SPEED:
	    	resourceId = R.drawable.sensor_acquisition_speed;
    		break;
    	case SENSOR_TYPE_POWER:
	    	resourceId = R.drawable.sensor_acquisition_power;
    		break;
    	case SENSOR_TYPE_SPEEDCADENCE:
	    	// Combined speed-and-cadence sensors reuse the speed icon.
	    	resourceId = R.drawable.sensor_acquisition_speed;
    		break;
    	case SENSOR_TYPE_FOOTPOD:
	    	resourceId = R.drawable.sensor_acquisition_footpod;
    		break;
    	case SENSOR_TYPE_GPS:
	    	resourceId = R.drawable.sensor_acquisition_location;
    		break;
		case SENSOR_TYPE_ACCELEROMETER:
			// Accelerometer sensors reuse the footpod icon.
			resourceId = R.drawable.sensor_acquisition_footpod;
			break;
    	}
        return resourceId;
    }


}
