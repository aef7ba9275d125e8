package com.elvalio.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elvalio.app.R;
import com.elvalio.app.model.activitybests.ActivityBests;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.view.AchievementNotes;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.List;

/**
 * Shown over the workout viewer after a workout that set new all-time bests. The extras
 * "workoutId" and "workoutType" name the workout; its achievements are evaluated against the
 * cached all-time bests, as WorkoutActivity did before starting this screen.
 */
public class NewAchievementMetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_achievement_met);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		String workoutId = getIntent().getStringExtra("workoutId");
		int workoutType = getIntent().getIntExtra("workoutType", 0);

		List<ActivityBests.Achievement> achievements = ActivityBestsList.getInstance(this).evaluateAchievementsForWorkout(workoutId, ActivityBestsList.ActivityBestsType.ALL_TIME);

		AchievementNotes notes = (AchievementNotes) findViewById(R.id.new_achievement_met_notes);
		notes.setAchievements(achievements);
		notes.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(workoutType, 0));

		findViewById(R.id.new_achievement_met_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
	}
}
