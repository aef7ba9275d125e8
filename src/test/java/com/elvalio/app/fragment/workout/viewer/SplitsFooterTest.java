/*
 * Attaches the workout viewer's splits page to an activity for a workout of type definition 1024
 * with two GPS-measured splits, and checks the total in the footer table. The splits are 1.25 mi
 * in 600 s and 2.5 mi in 1200 s. The footer's first row must show 2.50 in its second cell, which
 * is the last split's GPS distance and not the sum of 3.75.
 */
package com.elvalio.app.fragment.workout.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.WSplit;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splits page of the workout viewer. */
@RunWith(RobolectricTestRunner.class)
public class SplitsFooterTest
{
	/**
	 * Sets only the GPS distance and the time; every other field is left as a new WSplit has it.
	 */
	private static WSplit split(float gpsMiles, int seconds)
	{
		WSplit split = new WSplit();
		split.setTotalGPSDistance(gpsMiles);
		split.setTotalSeconds(seconds);
		return split;
	}

	@Test
	public void theFooterTotalOfAnOtherWorkoutIsItsGpsDistance() throws Exception
	{
		NewProcess.forget(DeviceConfig.class, Profile.class, TargetHeartZoneSetList.class);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Workout workout = new Workout(activity);
		workout.setWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(1024, 0));
		workout.getSplitsArray().add(split(1.25f, 600));
		workout.getSplitsArray().add(split(2.5f, 1200));
		HistoricalSplitsView page = new HistoricalSplitsView();
		page.setDataModel(workout);

		// commitNow builds the page's view synchronously, so the footer can be read right after.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

		TableLayout footer = (TableLayout) page.getView().findViewById(R.id.workout_splits_footer_table);
		// Cell 1 of row 0 holds the distance total; 2.5 with two decimals reads "2.50".
		assertEquals("2.50", ((TextView) ((TableRow) footer.getChildAt(0)).getChildAt(1)).getText().toString());
	}
}
