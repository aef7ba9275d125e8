/*
 * Turns accelerometer readings into motion data objects and passes them to registered listeners.
 * The base class start() picks the path: on hardware, startSensor registers this object for
 * accelerometer events, and onSensorChanged notifies listeners and then hands the data to
 * processData for subclasses; in simulation mode, timerRunMethod takes readings from the
 * simulation singleton and only notifies listeners.
 */
package com.elvalio.kit.sensors.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class AndroidSensorActivityMonitor extends AndroidSensor implements SensorEventListener {

    public interface AndroidSensorActivityMonitorListener {
        void activityMonitorSensorDidReceiveMotion( AndroidSensorActivityMonitorData motion );
        void activityMonitorSensorDidReceiveError( String message );
    }

    private AndroidSensorActivityMonitorData motion;
    /**
     * Last raw reading for each axis, overwritten on every sensor event.
     */
    private float x, y, z;
    protected ArrayList<AndroidSensorActivityMonitorListener> listeners;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    /**
     * Class constructor
     * @param context
     */
    public AndroidSensorActivityMonitor( Context context ) {
        // The base constructor keeps the application context, while the sensor service below is
        // looked up on the context passed in.
        super( context );
        /* get SensorManager */
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listeners = new ArrayList<AndroidSensorActivityMonitorListener>(  );
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /* create motion data object using event data */
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];

        motion = new AndroidSensorActivityMonitorData( x, y, z );

        // Listeners are called before processData, so they hear of a reading before any subclass
        // handles it.
        notifyListenersOnMotion(  );

        /* process data - implemented in subclasses */
        processData( motion );
    }

    public void processData( AndroidSensorActivityMonitorData motionData ) {
        /* implemented in subclasses */
    }

    public void startSensor(  ) {
        // SENSOR_DELAY_FASTEST asks for events as often as the hardware delivers them.
        mSensorManager.registerListener( this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST );
    }

    protected void stopSensor() {
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Simulation path: processData is not called here, so subclass processing runs only on
     * hardware events.
     */
    protected void timerRunMethod() {
        /* get next data item when in simulation mode */
        motion = AndroidSensorActivityMonitorSimData.getInstance(  ).generateNextSimulatorSequence(  );
        notifyListenersOnMotion(  );
    }

    public void notifyListenersOnMotion(  ) {
        for( AndroidSensorActivityMonitorListener listener : listeners ) {
            // addListener does not reject null, so null entries are skipped here.
            if ( listener != null ) {
                listener.activityMonitorSensorDidReceiveMotion( motion );
            }
        }
    }

    public void addListener( AndroidSensorActivityMonitorListener listener ) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.add( listener );
    }

    public void removeListener( AndroidSensorActivityMonitorListener listener ) {
        // Removes only the first matching entry.
        listeners.remove( listener );
    }
}
