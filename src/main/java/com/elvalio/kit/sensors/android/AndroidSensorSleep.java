package com.elvalio.kit.sensors.android;

import android.content.Context;

/**
 * Android Sleep sensor based on Accelerometer data.
 */
public class AndroidSensorSleep extends AndroidSensorActivityMonitor {

    /**
     * Class constructor
     * @param context
     */
    public AndroidSensorSleep( Context context ) {
        // Adds no behaviour of its own: it gets raw motion, and its processData does nothing.
        super( context );
    }

}
