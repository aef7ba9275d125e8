/*
 * Checks that choosing the home carousel's extra "add an activity" slot opens a dialog of other
 * workout types. Picking one there makes it a favourite and puts its title on screen. Starting it
 * indoors then launches the workout screen for a result, with an active workout that is indoors
 * and tagged both as a quick start and as indoors. `WorkoutDriver.idle` runs queued main-thread
 * work between the steps.
 */
package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.widgets.ActivitySelector;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = WorkoutDriver.INSTRUMENTED)
public class HomeActivityTest
{
	@Test
	public void aTypeAddedFromTheCarouselStartsAnIndoorQuickStartWorkout() throws Exception
	{
		// The driver is built only for what its constructor does. The instance is not kept.
		new WorkoutDriver();
		WorkoutTypeDef dogWalk = WorkoutTypeDefManager.getWorkoutTypeDefinitionForWorkoutTypeTitle("Dog Walk");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivitySelector carousel = (ActivitySelector) home.findViewById(R.id.home_activity_selector);
		Button start = (Button) home.findViewById(R.id.home_activity_start_button);

		// the carousel's last entry adds an activity
		carousel.setSelection(WorkoutTypeDefManager.queryFavoriteWorkoutTypeDefinitions().size());
		WorkoutDriver.idle();
		assertEquals("Try a New Activity!", ((TextView) home.findViewById(R.id.home_activity_workout_title)).getText().toString());
		start.performClick();
		AlertDialog others = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = others.getListView().getAdapter();
		int position = 0;
		// Walks the dialog's items until one's text matches the type's display title. That
		// position is then clicked.
		while (!items.getItem(position).toString().equals(dogWalk.getDisplayTitle()))
			position++;
		shadowOf(others).clickOnItem(position);
		WorkoutDriver.idle();
		// The chosen type is now a favourite and is the carousel's current entry.
		assertTrue(dogWalk.isFavorite());
		assertEquals(dogWalk.getDisplayTitle(), ((TextView) home.findViewById(R.id.home_activity_workout_title)).getText().toString());

		// The indoor toggle is set before start, since the workout that start creates carries the
		// indoor flag and the "Indoors" tag.
		home.findViewById(R.id.home_activity_indoors).performClick();
		start.performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(WorkoutActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(WorkoutActivity.WORKOUT_LAUNCHED, started.requestCode);
		// The active workout already exists once start is clicked, before `WorkoutActivity` itself
		// has been built.
		Workout workout = WorkoutManager.getInstance(home).getActiveWorkout().getWorkout();
		assertEquals(dogWalk.getWorkoutType(), workout.getWorkoutType());
		assertTrue(workout.isLocationIndoors());
		assertTrue(workout.getTags().toString(), workout.getTags().contains("QuickStart") && workout.getTags().contains("Indoors"));
	}
}
