package com.elvalio.kit.sensors.android;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Android Pedometer Sensor.
 * Extends AndroidSensorActivityMonitor which contains the Accelerometer Sensor.
 * @see AndroidSensorActivityMonitor
 */
public class AndroidSensorPedometer extends AndroidSensorActivityMonitor {
    private static final String TAG = "AndroidSensorPedometer";
    private static final String LOG_NAME = "pedometer";

    /**
     * This is compared with counter, which counts every reading, so thresholds are recalculated
     * about every 50 raw samples.
     */
    public final float SAMPLE_HERTZ = (float) 50.0;    // Number of readings between threshold recalculations
    public final float SMOOTH_HERTZ = (float) 1.0;    // 1 hz for smoothing
    public final float MIN_PRECISION = (float) 0.1;    // Lowest number that we will consider a difference.
    /**
     * For example, a 2.0 peak-to-peak gives a precision of 0.2; anything under 1.0 is floored to
     * MIN_PRECISION.
     */
    public final float AMPLITUDE_MUTLIPLIER = (float) 0.1; // Will consider a difference at this percent of peak-to-peak difference to be a step.

    public final float FASTEST_STEP = (float) 0.2;      // The fastest time between steps in seconds, we will not accept a step that is faster.
    public final float SLOWEST_STEP = (float) 2.0;      // Slowest time between steps in seconds before we need to start over.
    public final int REGULARITY_THRESHOLD = 1;          // We must get more than this many regular steps before we start
    public final boolean AVERAGING = true;              // Use averaging?

    public long timeStamp = 0;
    public float stride;
    public float height = (float) 72.8; //default height (inch)
    public float weight = (float) 68.0;

    public final float IPS2MPH = (float) 0.05681808;
    public final float INCH2MILE = (float) 0.0000157828;
    public final float INCH2METER = (float) 0.0254;
    public int m_nPedometerValue;
    public int m_nLastPedometer;


    float d1[] = new float[3];
    float d2[] = new float[3];
    float d3[] = new float[3];
    float[] min = new float[3], max = new float[3], threshold = new float[3],
            peak2peak = new float[3], precision = new float[3], oldSample = new float[3],
            latestSample = new float[3];

    /**
     *
     *           //   STEP MEASURE    //
     * */
    public interface AndroidSensorPedometerListener extends AndroidSensorActivityMonitorListener {
        void activityMonitorSensorDidReceiveSteps( int steps );
        void activityMonitorSensorDidReceiveDistance( float distance );
        void activityMonitorSensorDidReceiveSpeed( float speed );
    }

    /**
     * This field hides the parent's listeners list; pedometer listeners are stored in both lists
     * so that motion and step callbacks both reach them.
     */
    protected ArrayList<AndroidSensorPedometerListener> listeners;

    /* Singleton instance */
    private static AndroidSensorPedometer androidSensorPedometer = null;



    /**
     * steps and speed are static, so counts carry over across releases and across any other
     * instance.
     */
    public static int steps = 0;
    public float distance = (float) 0.0;
    public static float speed = (float) 0.0;
    public static float speedDuring2s = (float) 0.0;
    public float caloriesBurned = (float) 0.0;
    public float caloriesBurnedPer2s = (float) 0.0;
    public long elapsedTimePerStep;
    public int stepsPer2s;



    /**
     * Class constructor
     * @param context
     */
    private AndroidSensorPedometer( Context context ) {
        // The extreme start values make the first min/max update replace them with real data.
        super( context );

        min[2] = min[1] = min[0] = 100;
        max[2] = max[1] = max[0] = -100;
        latestSample[2] = latestSample[1] = latestSample[0] = 0;
        oldSample[2] = oldSample[1] = oldSample[0] = 0;
        threshold[2] = threshold[1] = threshold[0] = 0;
        precision[2] = precision[1] = precision[0] = MIN_PRECISION;
        peak2peak[2] = peak2peak[1] = peak2peak[0] = 0;

        listeners = new ArrayList<AndroidSensorPedometerListener>(  );
    }

    /**
     * Singleton instance method. Constructor is private.
     * @param context Application context.
     * @return An instance of this class.
     */
    public static AndroidSensorPedometer getInstance( Context context ) {
        // Only the context passed on the first call is used; later contexts are ignored.
        if ( androidSensorPedometer == null ) {
            androidSensorPedometer = new AndroidSensorPedometer( context );
        }
        return androidSensorPedometer;
    }

    /**
     * Starts underlying sensor (Accelerometer).
     * Start timer which periodically calculates distance walked.
     */
    public void startSensor(  ) {
        super.startSensor(  );


        /* Start timer that will calculate distance every 2 seconds */
        mDistanceTimer = new Timer(  );
        mDistanceTimerTask = new TimerTask(  ) {
            @Override
            public void run( ) {
                mHandler.post( new Runnable(  ) {
                    @Override
                    public void run(  ) {
                        distanceCalculatorTimerTask(  );
                    }
                } );
            }
        };
        // Distance is calculated every 2000 ms, and the fixed 2.0 s divisors in
        // distanceCalculatorTimerTask depend on this period. The timer does not run in simulation
        // mode.
        mDistanceTimer.schedule( mDistanceTimerTask, 0, 2000 );
    }

    /**
     * Stops Pedometer activities.
     * Sensor is deregistered, timers are canceled.
     */
    protected void stopSensor(  ) {
        super.stopSensor(  );

        /* stop distance calculation timer task */
        if ( mDistanceTimerTask != null ) {
            mDistanceTimerTask.cancel(  );
            mDistanceTimerTask = null;
        }
        if ( mDistanceTimer != null ) {
            mDistanceTimer.purge();
            // purge drops tasks already cancelled from the queue before the timer itself is
            // cancelled.
            mDistanceTimer.cancel(  );
            mDistanceTimer = null;
        }
    }

    /* Timer used to calculate distance calculations from accelerometer data. */
    private Timer mDistanceTimer;

    /* TimerTask that implements distance calculations from accelerometer data. */
    private TimerTask mDistanceTimerTask;

    private int counter = 0;
    private int readingNumber = 0;
    private long intervalTimeStamp = System.currentTimeMillis();
    private boolean foundRegulation = false;
    private int possibleSteps = 0;
    private int tooFastSteps = 0;
    private int tooSlowSteps = 0;

    /**
     * Processes accelerometer data in order to increment step count.
     * @param motionData accelerometer data
     */
    @Override
    public void processData( AndroidSensorActivityMonitorData motionData ) {

        readingNumber++;
        counter++;
        boolean processData = false;

        /* smoothing accelerometer input data */
        /* Average every three samples */
        if (readingNumber % 3 == 0) {
            d1[0] = (float) (motionData.getX() / 9.81);
            d1[1] = (float) (motionData.getY() / 9.81);
            d1[2] = (float) (motionData.getZ() / 9.81);
        } else if (readingNumber % 3 == 1) {
            d2[0] = (float) (motionData.getX() / 9.81);
            d2[1] = (float) (motionData.getY() / 9.81);
            d2[2] = (float) (motionData.getZ() / 9.81);
        } else if (readingNumber % 3 == 2) {
            d3[0] = (float) (motionData.getX() / 9.81);
            d3[1] = (float) (motionData.getY() / 9.81);
            d3[2] = (float) (motionData.getZ() / 9.81);
            /* replace the sample with the average of the last three */
            motionData.setX((float) ((d1[0] + d2[0] + d3[0]) / 3.0));
            motionData.setY((float) ((d1[1] + d2[1] + d3[1]) / 3.0));
            motionData.setZ((float) ((d1[2] + d2[2] + d3[2]) / 3.0));
            processData = true;
        } else {
            processData = false;
        }

        if (processData) {
            /* min max of input data for calculating thresholds */
            min[0] = Math.min(min[0], motionData.getX());
            min[1] = Math.min(min[1], motionData.getY());
            min[2] = Math.min(min[2], motionData.getZ());
            max[0] = Math.max(max[0], motionData.getX());
            max[1] = Math.max(max[1], motionData.getY());
            max[2] = Math.max(max[2], motionData.getZ());
            // The threshold is the midpoint of the window: with min -1.2 and max -0.8 it becomes
            // -1.0, and peak-to-peak becomes 0.4.
            if (counter >= SAMPLE_HERTZ) {
                counter = 0;
                /* calculate threshold after SAMPLE_HERTZ readings */
                threshold[0] = (min[0] + max[0]) / 2;
                threshold[1] = (min[1] + max[1]) / 2;
                threshold[2] = (min[2] + max[2]) / 2;
                /* calculate peak to peak amplitude in order to elect peak direction */
                peak2peak[0] = max[0] - min[0];
                peak2peak[1] = max[1] - min[1];
                peak2peak[2] = max[2] - min[2];
                /* calculate precision
                 * factor percentage is multiplied by peak to peak amplitude
                 * require min_precision to measure
                 */
                precision[0] = Math.max(peak2peak[0] * AMPLITUDE_MUTLIPLIER, MIN_PRECISION);
                precision[1] = Math.max(peak2peak[1] * AMPLITUDE_MUTLIPLIER, MIN_PRECISION);
                precision[2] = Math.max(peak2peak[2] * AMPLITUDE_MUTLIPLIER, MIN_PRECISION);
                /* reset max, min */
                min[2] = min[1] = min[0] = 100;
                max[2] = max[1] = max[0] = -100;
            }
            /* record the last sample */
            oldSample[0] = latestSample[0];
            oldSample[1] = latestSample[1];
            oldSample[2] = latestSample[2];
            /* calculate amplitude of the input data */
            float x = Math.abs(motionData.getX() - latestSample[0]);
            float y = Math.abs(motionData.getY() - latestSample[1]);
            float z = Math.abs(motionData.getZ() - latestSample[2]);

            boolean failX = true, failY = true, failZ = true;

            /* calculate | | using precision */
            if (x > precision[0]) {
                failX = false;
                latestSample[0] = motionData.getX();
            }
            if (y > precision[1]) {
                failY = false;
                latestSample[1] = motionData.getY();
            }
            if (z > precision[2]) {
                failZ = false;
                latestSample[2] = motionData.getZ();
            }

            /* calculate steps depending on the peak elected */
            if (peak2peak[0] > peak2peak[1] && peak2peak[0] > peak2peak[2]) {
                if (!failX)
                    if (oldSample[0] > threshold[0] && threshold[0] > latestSample[0]) {
                        recordStep( motionData );
                    }
                return;
            } else if (peak2peak[1] > peak2peak[0] && peak2peak[1] > peak2peak[2]) {
                if (!failY)
                    if (oldSample[1] > threshold[1] && threshold[1] > latestSample[1]) {
                        recordStep( motionData );
                    }
                return;
            } else if (peak2peak[2] > peak2peak[0] && peak2peak[2] > peak2peak[1]) {
                if (!failZ)
                    if (oldSample[2] > threshold[2] && threshold[2] > latestSample[2]) {
                        recordStep( motionData );
                    }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Records step based on data passed in.
     * @param motionData
     */
    public void recordStep( AndroidSensorActivityMonitorData motionData  ) {

        boolean tooFastStep =  false, tooSlowStep = false;

        // The gap is measured from the last accepted or rejected crossing: under 200 ms is too
        // fast and over 2000 ms is too slow. Either case resets regularity.
        if ( ( System.currentTimeMillis() - intervalTimeStamp ) < 200.0F ) { // If the step is way too fast (ms)...
            tooFastStep = true;
        }
        if ( (System.currentTimeMillis() - intervalTimeStamp) > 2000.0F ) { // If the step is WAY too slow (ms)...
            tooSlowStep = true;
        }

        if ( !tooFastStep && !tooSlowStep ) {
            intervalTimeStamp = System.currentTimeMillis();
            if (foundRegulation) { // Yes It is regular
                steps++;

                notifyListenersOnStep(  );
                currentSpeedCalculator(1);
            } else { // Not regular yet.
                possibleSteps++;
                // With a threshold of 1, the second regular crossing adds both pending steps at
                // once.
                if ( possibleSteps > REGULARITY_THRESHOLD ) {
                    foundRegulation = true;
                    steps = steps + possibleSteps;
                    possibleSteps = 0;
                    notifyListenersOnStep(  );
                    currentSpeedCalculator(2);
                }
            }

        } else { // If the step was too fast or too slow.
            if ( tooSlowStep ) {
                tooSlowSteps++;
                intervalTimeStamp = System.currentTimeMillis();
                // The too-slow branch logs the same "tooFastStep" text as the too-fast branch.
                DebugLog.i( TAG, "tooFastStep" , LOG_NAME );
            } else {
                tooFastSteps++;
                intervalTimeStamp = System.currentTimeMillis();
                DebugLog.i( TAG, "tooFastStep" , LOG_NAME );
            }
            possibleSteps = 0;
            foundRegulation = false;
        }
    }



    /**
     *
     *       //     SPEED MEASURE     //
     * */
    public void currentSpeedCalculator(int currentSteps){
        elapsedTimePerStep = System.currentTimeMillis() - timeStamp;
        timeStamp = System.currentTimeMillis();

        // stride is the value set by the last distance tick, so speed is 0 until the first tick
        // with steps. For example, 40 in over 500 ms gives 40*0.0568/500*1000 ≈ 4.5 mph.
        speed = ( ( stride * IPS2MPH ) / (float) elapsedTimePerStep  * currentSteps ) * 1000;

        notifyListenersOnSpeed(  );


    }

    /**
     *
     *         //     DISTANCE MEASURE     //
     * */
    public void distanceCalculatorTimerTask() {

        m_nPedometerValue = steps;
        // stepsPer2s is the number of steps since the previous tick, and it drives both stride and
        // the speed in m/s.
        stepsPer2s = m_nPedometerValue - m_nLastPedometer;
        m_nLastPedometer = steps;

        stepFrequencyCalculator(stepsPer2s);

        //determine stride by stepsPer2s, calculate based on user height
        if (stepsPer2s == 0){
            stride = 0;
        }else if (stepsPer2s == 1){
            // Stride grows with cadence. For example, a height of 72.8 with 2 steps gives
            // (18.2+14.56)/2 = 16.38 in.
            stride =  height / 5;
        }else if (stepsPer2s == 2){
            stride =  ((height / 4) + (height / 5))/2;
        }else if (stepsPer2s == 3){
            stride =  ((height / 3) + (height / 4))/2;
        }else if (stepsPer2s == 4){
            stride =  ((height / 2) + (height / 3))/2;
        }else if (stepsPer2s == 5){
            stride =  (float) (((height / 1.2) + (height / 2))/2);
        }else if (stepsPer2s == 6){
            stride =  height;
        }else if (stepsPer2s == 7){
            stride =  height;
        }else if (stepsPer2s == 8){
            stride =  (float) (((height + (height*1.2))/2));
        }else{
            stride =  (float) (height * 1.2);
        }

        // The result is in m/s: stride in metres times steps, divided by the 2 s period.
        speedDuring2s = (float) ((stride * INCH2METER * stepsPer2s) / 2.0);

        caloriesCalculator(speedDuring2s);

        distance += stride * stepsPer2s * INCH2MILE;

        for ( AndroidSensorPedometerListener listener : listeners ) {
            listener.activityMonitorSensorDidReceiveDistance( distance );
        }

        // reset speed to 0 if no step for last 2 secs
        if ( System.currentTimeMillis() - timeStamp > 2000 ) {
            timeStamp = System.currentTimeMillis();
            speed = 0;
            notifyListenersOnSpeed(  );
        }
    }


    /**
     *
     *         //     CALORIES BURNED MEASURE     //
     * */
    public void caloriesCalculator( float speedDuring2s ){
        if (speedDuring2s == 0) {
            // At rest the charge is a flat weight/1800 per tick. For example, a weight of 68 gives
            // about 0.038 per 2 s.
            caloriesBurnedPer2s = 1 * (weight / 1800);
        }
        else {
            caloriesBurnedPer2s = (weight / 400) * speedDuring2s;
        }
        caloriesBurned = caloriesBurned + caloriesBurnedPer2s;
        DebugLog.i( TAG, String.format( "Calories Burned: %f", caloriesBurned), LOG_NAME );
    }


    /**
     * Logs the step frequency (steps per second).
     */
    public void stepFrequencyCalculator( int stepsPer2s ){
        float stepFrequency = (float) (stepsPer2s / 2.0);
        DebugLog.i( TAG, String.format( "Step Frequency: %f", stepFrequency), LOG_NAME );
    }

    /**
     * Notifies listeners on step event.
     */
    public void notifyListenersOnStep(  ) {
        for ( AndroidSensorPedometerListener listener : listeners ) {
            listener.activityMonitorSensorDidReceiveSteps( steps );
        }
    }

    public void notifyListenersOnSpeed(  ) {
        for ( AndroidSensorPedometerListener listener : listeners ) {
            listener.activityMonitorSensorDidReceiveSpeed( speed );
        }
    }

    /**
     * Adds pedometer specific listener to list.
     * @param listener
     */
    public void addListener( AndroidSensorPedometerListener listener ) {
        // The listener goes into both lists: the parent list gets motion callbacks and this
        // class's list gets step, speed and distance callbacks.
        super.addListener( listener );
        listeners.add( listener );
    }

    /**
     * Removes a listener from list.
     * @param listener
     */
    public void removeListener( AndroidSensorPedometerListener listener ) {
        super.removeListener( listener );
        listeners.remove( listener );
    }


    /**
     * Method that takes input data from simulator and inserts into accelerometer.
     * Increments step count.
     */
    public void timerRunMethod(  ) {
        // In simulation mode, each 3 s tick counts exactly one step whatever the sample is, and no
        // distance timer runs.
        super.timerRunMethod(  );
        steps++;
        notifyListenersOnStep();
    }
}
