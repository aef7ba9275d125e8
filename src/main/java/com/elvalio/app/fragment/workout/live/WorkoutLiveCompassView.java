/*
 * Shows a compass heading from the accelerometer and magnetometer, plus the workout's latest
 * position and course. The SensorManager is fetched in onCreate. Both sensors are registered in
 * onResume and dropped in onPause, and onSelected switches processing of their events on or off.
 * Each accepted event copies its three values into the gravity or magnetic array, and
 * updateHeading combines the two into a rotation matrix, writes the heading text and rotates the
 * dial image. Position and course are not sensor driven: they come from the presenter only when
 * refresh runs, which also picks the day or night colours and dial image.
 */
package com.elvalio.app.fragment.workout.live;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.Locale;

public class WorkoutLiveCompassView extends Fragment implements WorkoutFragment, SensorEventListener{
    private static final String TAG = "WorkoutLiveCompassView";
    private WorkoutView.WorkoutViewListener listener;
    private WorkoutPresenter workout;

    private TextView directionTextView;
    private ImageView compassImageView;
    private LinearLayout compassLayout;
    private TextView locationTextView;
    private TextView courseTextView;
    private Button infoButton;

    private SensorManager sensorManager;
    /**
     * Starts false, so sensor events are ignored until the host reports this page selected; the
     * listeners stay registered from onResume to onPause either way.
     */
    private boolean sensorUpdatesEnabled = false;

    /**
     * Latest accelerometer and magnetic readings. Each event overwrites only its own array, so
     * every heading combines the newest value of one sensor with the last held value of the other.
     */
    private float[] gravityData = new float[3];
    private float[] magneticData = new float[3];

    public WorkoutLiveCompassView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.workout_live_compass, container,false);

        directionTextView = (TextView) v.findViewById(R.id.workout_live_compass_current_data);
        compassImageView = (ImageView) v.findViewById(R.id.workout_live_compass_image);
        locationTextView = (TextView) v.findViewById(R.id.workout_live_compass_location);
        courseTextView = (TextView) v.findViewById(R.id.workout_live_compass_current_course);
        infoButton = (Button) v.findViewById(R.id.workout_live_compass_info_button);
        // The info button stays in the layout but is hidden, and no click handler is attached to
        // it.
        infoButton.setVisibility(View.INVISIBLE);
        compassLayout = (LinearLayout) v.findViewById(R.id.workout_live_compass_layout);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();


        Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // SENSOR_DELAY_UI asks for a rate suited to screen updates; while selected, every event
        // from either sensor recomputes and redraws the heading.
        sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.i(TAG, "unregistering sensor listeners");
        // Unregistering this listener with no sensor argument removes it from every sensor, so no
        // events arrive while the fragment is paused.
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setListener(WorkoutView.WorkoutViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataModel(WorkoutPresenter workout) {
        this.workout = workout;
    }

    @Override
    public void setSeriesType(int seriesType) {

    }

    @Override
    public void setDaylightMode(boolean isDaylightEnabled) {

    }

    @Override
    public void refresh() {
        updateLocation();

        if(Profile.getInstance(getActivity()).isDaylightEnabled()){
            compassLayout.setBackgroundColor(Color.WHITE);
            directionTextView.setTextColor(Color.BLACK);
            locationTextView.setTextColor(Color.BLACK);
            courseTextView.setTextColor(Color.BLACK);
            compassImageView.setImageResource(R.drawable.workout_compass_day);
        }else{
            compassLayout.setBackgroundColor(Color.BLACK);
            directionTextView.setTextColor(Color.WHITE);
            locationTextView.setTextColor(Color.WHITE);
            courseTextView.setTextColor(Color.WHITE);
            compassImageView.setImageResource(R.drawable.workout_compass_night);
        }
    }

    @Override
    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent,boolean isUserScrolling) {

    }

    @Override
    public void onSelected(boolean isSelected) {
        DebugLog.i(TAG,"Compass View: isSelected = " + isSelected);
        this.sensorUpdatesEnabled = isSelected;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(sensorUpdatesEnabled){
            DebugLog.i(TAG, "onSensorChanged(): " + event.sensor.getName());
            int type = event.sensor.getType();
            if(type == Sensor.TYPE_ACCELEROMETER){
                for(int i = 0;i<3;i++){
                    gravityData[i] = event.values[i];
                }
            }else if(type == Sensor.TYPE_MAGNETIC_FIELD){
                for(int i = 0;i<3;i++){
                    magneticData[i] = event.values[i];
                }
            }
            updateHeading();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void updateHeading(){
        // getRotationMatrix accepts a 16-element array as a 4x4 matrix and getOrientation reads it
        // in that form; the inclination matrix is not needed, so null is passed.
        float[] R = new float[16];
        float[] orientorData = new float[3];
        boolean success = SensorManager.getRotationMatrix(R, null,gravityData,magneticData);

        // getRotationMatrix returns false when the gravity reading cannot give an orientation, as
        // in free fall; the previous heading text and dial angle then stay on screen.
        if(!success){
            DebugLog.i(TAG,"getRotationMatrix() Failed");
        }else{
            SensorManager.getOrientation(R, orientorData);
            // radians to degrees
            DebugLog.d(TAG, "azimuth: "+ (int)(orientorData[0]*57.29578F) + "   pitch: "+ (int)(orientorData[1]*57.29578F) + "   roll: "+(int)(orientorData[2]*57.29578F));
            // Azimuth from getOrientation lies between -180 and 180 degrees once converted, with 0
            // at magnetic north. For example, -90 is shown as 270° with direction W.
            double heading= orientorData[0]*57.29578F; // in degrees;

            // negatives are shown as positive
            directionTextView.setText(String.format("%1.0f° %s", heading >= 0 ? heading : 360 + heading,getDirectionFromDegrees(heading)));

            Matrix matrix = new Matrix();
            // setImageMatrix only takes effect with the MATRIX scale type. The dial is turned by
            // minus the heading about the view's centre, so its north mark keeps pointing north as
            // the device turns. Before layout the width and height are 0, so the pivot is the
            // top-left corner.
            compassImageView.setScaleType(ImageView.ScaleType.MATRIX);
            matrix.postRotate((float)heading *-1, compassImageView.getWidth()/2, compassImageView.getHeight()/2);
            compassImageView.setImageMatrix(matrix);
        }
    }

    private void updateLocation(){
        // When the presenter has no coordinate yet nothing is written, so both labels keep their
        // previous text.
        if(workout.getCurrentCoordinate() != null){
            Location loc = workout.getCurrentCoordinate();
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            // -1 marks a missing bearing. Location bearings lie from 0 up to 360, so it cannot
            // clash with a real value, and it makes the course read N/A.
            double currentCourse = -1;
            if(loc.hasBearing()){
                currentCourse = loc.getBearing();
            }

            String latString = formatDecimalToDMS(latitude);
            String latDirection = "N";
            // The tests use <= rather than <, so a latitude of exactly zero is labelled S and a
            // longitude of exactly zero W.
            if(latitude<=0){
                latDirection = "S";
            }

            String lonString = formatDecimalToDMS(longitude);
            String lonDirection = "E";
            if(longitude <= 0){
                lonDirection = "W";
            }
            locationTextView.setText(String.format("%s %s, %s %s",latString,latDirection,lonString,lonDirection));

            String courseString = "N/A";
            if(currentCourse!= -1){
                courseString = String.format(Locale.US,"%.1f° %s",currentCourse,getDirectionFromDegrees(currentCourse));
            }
            courseTextView.setText(String.format("CURRENT COURSE: %s",courseString));
        }
    }

    /**
     * Converts decimal degrees to degrees, minutes and seconds, dropping the sign. For example
     * 37.5 gives 37°30'0''. The total seconds are rounded first, so 37.99999 gives 38°0'0''.
     */
    private String formatDecimalToDMS(double coordinate){
        double mod = Math.abs(coordinate);
        long totalSeconds = Math.round(mod * 3600);
        // The long is divided as an integer before widening to float, so each part is whole. For
        // 122.25: 440100 seconds gives 122 degrees, leaving 900 seconds, which is 15 minutes and 0
        // seconds.
        float degrees = totalSeconds / 3600;
        float minutes = totalSeconds % 3600 / 60;
        float seconds = totalSeconds % 60;
        // Locale.US keeps the digits in the same form whatever the device locale.
        return String.format(Locale.US,"%.0f°%.0f'%.0f''",degrees,minutes,seconds);
    }

    private String getDirectionFromDegrees(double degrees){
        String direction = "";
        // -1 is the no-bearing marker that updateLocation uses, and it yields an empty direction.
        if(degrees == -1){
            return direction;
        }
        if(degrees < 0){
            degrees = 360 + degrees;
        }
        // Adding 22 shifts the eight 45-degree bands so each point covers about 22 degrees either
        // side of its exact bearing. Thus 350 becomes 372, wraps to 12 and reads N; 30 becomes 52
        // and reads NE; 200 becomes 222 and reads S.
        degrees += 22;
        if(degrees> 360){
            degrees = degrees - 360;
        }
        if(degrees < 45){
            direction = "N";
        }else if(degrees < 90){
            direction = "NE";
        }else if(degrees < 135){
            direction = "E";
        }else if(degrees < 180){
            direction = "SE";
        }else if(degrees < 225){
            direction = "S";
        }else if(degrees < 270){
            direction = "SW";
        }else if(degrees < 315){
            direction = "W";
        }else if(degrees < 360){
            direction = "NW";
        }
        return direction;
    }
}
