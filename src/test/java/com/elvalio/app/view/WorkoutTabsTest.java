/*
 * Sets up a live WorkoutView for workout type definition 128 twice, as WorkoutActivity does on
 * coming back from the sensors screen. It then checks that the tab strip holds exactly one tab per
 * page layout. More tabs than layouts would mean the second setup added its tabs on top of the
 * first.
 */
package com.elvalio.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.elvalio.app.R;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live workout's pages and their tab strip. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTabsTest
{
	@Test
	public void settingThePagesUpAgainAfterTheSensorsScreenKeepsOneTabPerPage() throws Exception
	{
		// SensorList is reset too, since the live pages are set up along with the sensors.
		NewProcess.forget(DeviceConfig.class, Profile.class, SensorList.class, TargetHeartZoneSetList.class);
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The theme is set before the view is made, because the design library's TabLayout needs
		// an AppCompat theme when it is inflated.
		activity.setTheme(R.style.AppCompatTheme);
		WorkoutTypeDef run = WorkoutTypeDefManager.getWorkoutTypeDefinition(128, 0);
		Workout workout = new Workout(activity);
		workout.setWorkoutType(run);
		WorkoutView view = new WorkoutView(activity);
		view.setWorkoutPresenter(workout);
		view.setup(run, WorkoutView.DATAMODE_LIVE);

		// what WorkoutActivity does on coming back from the sensors screen
		view.setup(run, WorkoutView.DATAMODE_LIVE);

		TabLayout tabs = (TabLayout) view.findViewById(R.id.workout_view_tabs);
		// Equal counts mean the second setup replaced the tabs instead of adding to them.
		assertEquals(view.getLayouts().size(), tabs.getTabCount());
	}
}
