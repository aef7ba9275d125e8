package com.elvalio.kit.sensors.android;

import android.content.Context;
import android.os.Handler;

import com.elvalio.kit.development.DeviceConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Android Sensor base class
 * Class includes a Handler/Timer that is used when the DeviceConfig simulation mode is on.
 */
public abstract class AndroidSensor {
    /** Timer used to simulate data from sensor. **/
    Timer mTimer;

    /** Handler used in simulation mode **/
    Handler mHandler = new Handler();

    /** Timer task used to run code separate from main thread. **/
    TimerTask mTimerTask;

    /** The context of the calling application. **/
    Context context;

    /**
     * Only the application context is kept, so a sensor that outlives an activity does not hold
     * that activity alive.
     */
    public AndroidSensor( Context context ) {
        /* keep the application context */
        this.context = context.getApplicationContext();
    }

    protected abstract void startSensor(  );
    protected abstract void stopSensor(  );
    protected abstract void timerRunMethod(  );

    public void start(  ) {
        // If in programmatic driven simulation mode, create timer task otherwise register on sensor
        if ( DeviceConfig.getInstance( this.context ).isSimulationMode(  ) ) {
            mTimer = new Timer(  );
            mTimerTask = new TimerTask(  ) {
                public void run(  ) {
                    mHandler.post(new Runnable() {
                        public void run(  ) {
                            timerRunMethod(  );
                        }
                    });
                }
            };
            // Fires at once, then every 3000 ms on the Timer's own thread; the Handler post moves
            // each tick onto the looper thread the sensor was created on.
            mTimer.schedule( mTimerTask, 0, 3000 );
        } else {
            startSensor(  );
        }
    }

    /**
     * Simulation mode is read again here, so if it changes between start and stop, the wrong
     * branch runs and the started path is never torn down.
     */
    public void stop() {
        if ( DeviceConfig.getInstance( this.context ).isSimulationMode(  ) ) {
            if ( mTimerTask != null ) {
                // Both the task and the timer are nulled, so calling stop twice does nothing the
                // second time.
                mTimerTask.cancel(  );
                mTimerTask = null;
            }

            if ( mTimer != null ) {
                mTimer.cancel(  );
                mTimer = null;
            }
        } else {
            stopSensor(  );
        }
    }

}
