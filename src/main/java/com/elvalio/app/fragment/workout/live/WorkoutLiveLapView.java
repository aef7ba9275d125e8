/*
 * Shows the running lap and the last finished lap side by side, each with time, distance and speed
 * or pace, plus a button that starts a new lap. Everything on screen is filled in by refresh from
 * the presenter given to setDataModel, so the host must set that and the listener before refresh
 * runs or the button is pressed. The count of splits already recorded decides both the lap number
 * on the button and which earlier lap is shown as previous. Snapshots, selection and series type
 * are ignored here, and setDaylightMode only logs, so colours follow the profile on the next
 * refresh.
 */
package com.elvalio.app.fragment.workout.live;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WSplit;
import com.elvalio.kit.workout.WorkoutPresenter;

public class WorkoutLiveLapView extends Fragment implements WorkoutFragment {
    private static final String TAG = "WorkoutLiveLapView";
    private WorkoutPresenter workout;
    private WorkoutView.WorkoutViewListener listener;

    private Button lapButton;
    private TextView currentTime,currentDistance,currentSpeed;
    private TextView previousLapTitle,previousTime,previousDistance,previousSpeed;

    private LinearLayout mainLayout;

    public WorkoutLiveLapView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.workout_live_lap, container,false);

        currentTime = (TextView) v.findViewById(R.id.workout_live_lap_current_time);
        currentDistance = (TextView) v.findViewById(R.id.workout_live_lap_current_distance);
        currentSpeed = (TextView) v.findViewById(R.id.workout_live_lap_current_speed);

        lapButton = (Button) v.findViewById(R.id.workout_live_lap_button);
        // A press only acts while the workout is recording. It then asks the listener for a new
        // lap marked as a custom split, and the lap number and values change on the next refresh
        // rather than here.
        lapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.i(TAG,"LapButtonClicked");
                if(workout.isRecording()){
                    listener.startNewLapWithLapType(WSplit.SPLIT_TYPE_CUSTOM);
                }
            }
        });

        previousLapTitle = (TextView) v.findViewById(R.id.workout_live_lap_previous_lap_title);
        previousLapTitle.setText("previous lap");
        previousTime = (TextView) v.findViewById(R.id.workout_live_lap_previous_time);
        previousDistance = (TextView) v.findViewById(R.id.workout_live_lap_previous_distance);
        previousSpeed = (TextView) v.findViewById(R.id.workout_live_lap_previous_speed);

        mainLayout = (LinearLayout) v.findViewById(R.id.lap_main_layout);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refresh() {
        DebugLog.i(TAG,"refreshWidgets()");
        // The daylight flag is read from the profile on every refresh. The current lap time stays
        // orange in both modes, while the other labels switch between black and light gray on a
        // white or black background.
        if(Profile.getInstance(getActivity()).isDaylightEnabled()){
            mainLayout.setBackgroundColor(Color.WHITE);
            currentTime.setTextColor(ColorUtil.getWidgetColorOrange());
            currentDistance.setTextColor(Color.BLACK);
            currentSpeed.setTextColor(Color.BLACK);

            previousLapTitle.setTextColor(Color.BLACK);
            previousTime.setTextColor(Color.BLACK);
            previousDistance.setTextColor(Color.BLACK);
            previousSpeed.setTextColor(Color.BLACK);
        }else{
            mainLayout.setBackgroundColor(Color.BLACK);
            currentTime.setTextColor(ColorUtil.getWidgetColorOrange());
            currentDistance.setTextColor(ColorUtil.getDigifitLightGray());
            currentSpeed.setTextColor(ColorUtil.getDigifitLightGray());

            previousLapTitle.setTextColor(ColorUtil.getDigifitLightGray());
            previousTime.setTextColor(ColorUtil.getDigifitLightGray());
            previousDistance.setTextColor(ColorUtil.getDigifitLightGray());
            previousSpeed.setTextColor(ColorUtil.getDigifitLightGray());
        }
        // Splits hold finished laps, so the running lap is one past them and the previous lap is
        // the last split. With 3 splits the button reads LAP 4 and split index 2 is shown. With no
        // splits the index is -1 and is passed to the presenter as it is.
        int lapNumber = workout.getSplitsArray().size() + 1;
        lapButton.setText(String.format("LAP %d",lapNumber));
        int prevLapIndex = workout.getSplitsArray().size() - 1;

        currentTime.setText(String.format("%s",workout.getCurrentLapDurationString()));
        previousTime.setText(String.format("%s",workout.getDurationStringForLap(prevLapIndex)));

        // Both distance labels use the foot pod distance unit, whatever the workout type.
        currentDistance.setText(String.format("%s %s",workout.getCurrentLapDistanceString(),workout.getFootPodDistanceTitle()));
        previousDistance.setText(String.format("%s %s",workout.getDistanceStringForLap(prevLapIndex),workout.getFootPodDistanceTitle()));

        // Run, walk and hike types show pace with the foot pod speed unit; every other type shows
        // speed with the MPH title, for both the current and the previous lap.
        if(workout.getWorkoutTypeDef().isWorkoutTypeDefinitionRunWalkHike()){
            currentSpeed.setText(String.format("%s %s",workout.getCurrentLapPaceString(),workout.getFootPodSpeedTitle()));
            previousSpeed.setText(String.format("%s %s",workout.getPaceStringForLap(prevLapIndex),workout.getFootPodSpeedTitle()));
        }else{
            currentSpeed.setText(String.format("%s %s",workout.getCurrentLapSpeedString(),workout.getMPHTitle()));
            previousSpeed.setText(String.format("%s %s",workout.getSpeedStringForLap(prevLapIndex),workout.getMPHTitle()));
        }
    }

    @Override
    public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent,boolean isUserScrolling) {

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
    public void onSelected(boolean isSelected) {

    }

    @Override
    public void setDaylightMode(boolean isDaylightEnabled) {
        // Only logs; the layout is recoloured when refresh next runs.
        DebugLog.i("WorkoutLiveStatsView", "setDaylightMode; isDaylightEnabled: " + isDaylightEnabled);
    }
}
