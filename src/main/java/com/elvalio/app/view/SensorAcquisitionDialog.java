/*
 * Dialog that lists the active workout's sensors, one row each, showing a spinner until the sensor
 * connects and its type icon afterwards. setWorkout stores the workout and builds the rows, then
 * starts a one-second Timer. Each tick posts to mHandler, so updateSensorStatus and its view
 * changes run on the handler's thread. The search ends when every listed sensor is connected,
 * which shows "Done!" and notifies the workout 2.5 s later, or after 40 s, which hands
 * troubleshooter results to the workout. isAcquisitionFinished stops further updates; forceStop
 * cancels the timer and dismisses the dialog.
 */
package com.elvalio.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.sensors.ActiveSensor;
import com.elvalio.kit.sensors.SensorTroubleshooter;
import com.elvalio.kit.sensors.SensorTypes;
import com.elvalio.kit.workout.ActiveWorkout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SensorAcquisitionDialog extends Dialog {
    private static final String TAG = "SensorAcquisitionDialog";

    private LinearLayout sensorsLayout;

    private LayoutInflater inflater;


    /**
     * Parallel to sensorsForLayout by index; updateSensorStatus pairs row i with sensor i.
     */
    private ArrayList<LinearLayout> childLayouts = new ArrayList<LinearLayout>();

    private ArrayList<ActiveSensor> sensorsForLayout;
    private ActiveWorkout workout;

    Date sensorSearchStart;
    Timer sensorSearchTimer = new Timer();
    TimerTask timerTask;
    /**
     * Set on either ending path; the posted runnable checks it, so later ticks do nothing.
     */
    boolean isAcquisitionFinished;


    /**
     * Bound to the looper of the thread that builds the dialog; timer callbacks post here rather
     * than touch views from the Timer thread.
     */
    private Handler mHandler = new Handler();

    private TextView tv;

    public SensorAcquisitionDialog(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Not cancelable while building; initDialog turns this on once the rows exist.
        setCancelable(false);
    }

    public SensorAcquisitionDialog(Context context, int theme) {
        super(context, theme);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stops the timer and task so no ticks fire after the user backs out.
        forceStop();
    }

    /**
     * Reads workout on its first lines, so it needs setWorkout to have assigned it first, as
     * setWorkout does.
     */
    public void initDialog() {

        setContentView(R.layout.sensor_init_dialog);
        sensorsLayout = (LinearLayout) findViewById(R.id.sensors_layout);

        sensorsForLayout = new ArrayList<ActiveSensor>();
        // Copied into a new list so rows can be dropped without changing the workout's own list.
        sensorsForLayout.addAll(workout.getActiveSensors());

        // skip type 7 sensors for indoor workouts
        for (int i = 0; i < sensorsForLayout.size(); i++) {
            ActiveSensor sensor = sensorsForLayout.get(i);
            if (sensor.getType() == 7 && workout.getWorkout().isLocationIndoors()) {
                sensorsForLayout.remove(sensor);
            }
        }

        for (ActiveSensor sens : sensorsForLayout) {

            // Inflated without a parent, then attached to sensorsLayout below.
            LinearLayout childLayout = (LinearLayout) inflater.inflate(R.layout.acquisition_dialog, null);

            childLayouts.add(childLayout);

            TextView t = (TextView) childLayout.findViewById(R.id.sensor_text);
            t.setText(sens.getDescription());
            t.setTextColor(Color.WHITE);

            sensorsLayout.addView(childLayout);
        }


        tv = new TextView(getContext());
        tv.setText("Sensor acquisition usually takes\nless than 60 seconds.");
        tv.setTextColor(Color.parseColor("#FF8000"));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sensorsLayout.addView(tv);

        setTitle("Acquiring Sensors");
        // Now cancelable, so the back button can close the dialog and reach forceStop.
        setCancelable(true);


        sensorSearchStart = new Date();

        timerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    public void run() {
                        if (!isAcquisitionFinished) {
                            updateSensorStatus();
                        }
                    }
                });

            }
        };

        // A delay of 0 with a 1000 ms period gives a first check at once and then one each second.
        sensorSearchTimer.schedule( timerTask, 0, 1000);

    }

    /**
     * Each step is null- or state-checked, so calling this more than once is harmless; the task is
     * cancelled before the timer is purged and cancelled.
     */
    public void forceStop() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (sensorSearchTimer != null) {
            sensorSearchTimer.purge();
            sensorSearchTimer.cancel();
            sensorSearchTimer = null;
        }

        if (isShowing()) {
            dismiss();
        }
    }

    /*
        setWorkout
        workout variable is used to troubleshoot sensors.  At the end of the sensor acquisition,
        if there are sensors that failed to acquire, the troubleshooter messages can be displayed.
     */
    public void setWorkout(ActiveWorkout workout) {
        // The workout must be set before initDialog, which reads its sensors and location.
        this.workout = workout;
        initDialog();
    }

    public void updateSensorStatus()
    {
        boolean endAcquisition = true;

        // Integer division rounds down: 39,999 ms gives 39, so the search goes on until 40,000 ms.
        long sensorSearchSecondsElapsed = (System.currentTimeMillis() - sensorSearchStart.getTime()) / 1000;

        DebugLog.i(TAG, "updateSensorStatus: time of search = " + sensorSearchSecondsElapsed + " second(s)");

        // At 40 s every sensor is troubleshot once and the results go to the workout; later ticks
        // skip updates.
        if (sensorSearchSecondsElapsed >= 40) {
            isAcquisitionFinished = true;

            SensorTroubleshooter error = new SensorTroubleshooter();
            for (ActiveSensor sens : sensorsForLayout) {
                error.troubleshoot(sens);
            }

            if (workout != null) {
                workout.troubleshootSensors(error);
            }
        } else {

            for (int i = 0; i < sensorsForLayout.size(); i++) {

                ActiveSensor sens = sensorsForLayout.get(i);
                LinearLayout childLayout = childLayouts.get(i);

                ProgressBar pb = (ProgressBar) childLayout.findViewById(R.id.sensor_progress);
                ImageView img = (ImageView) childLayout.findViewById(R.id.sensor_image);

                boolean showProgressBar = true;
                boolean showGpsIcon = false;

                // Only a connected sensor that has not dropped gets its icon; any other sensor
                // clears endAcquisition, so one pending sensor keeps the search running.
                if (sens.hasConnectionState() && !sens.hasConnectionDropped()  ) {
                    showGpsIcon = true;
                    showProgressBar = false;
                } else {
                    endAcquisition = false;
                }


                // Exactly one of the spinner and the icon is visible per row.
                pb.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
                img.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);

                if (showGpsIcon) {
                    int iconId = SensorTypes.getSensorIconId(sens.getType());
                    img.setImageResource(iconId);
                }

            }

            // With no listed sensors the loop never clears endAcquisition, so the first tick ends
            // the search at once.
            if (endAcquisition) {
                isAcquisitionFinished = true;

                // Give the user a break to see the added icons before moving on to the workout
                tv.setText("Done!");
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                final int SENSOR_ACQ_COMPLETE_DELAY = 2500;

                // Runs 2500 ms later through the same handler; the null check guards the workout
                // reference at that point.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (workout != null) {
                            DebugLog.i(TAG, "Calling sensor config complete from acqusition view");
                            workout.sensorConfigurationComplete();
                        }
                    }
                }, SENSOR_ACQ_COMPLETE_DELAY);

            }
        }

    }
}
