package com.elvalio.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.workout.RecordedWorkouts;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The route the map page draws for a saved workout. Google Play services (which renders the map)
 * is missing under Robolectric, so the map is a stand-in that keeps what WorkoutMap puts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutMapTest
{
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> routes = new ArrayList<PolylineOptions>();

	@Test
	public void theRouteSkipsReadingsWithoutAFixAndMarksStartLapMaximumHeartRateAndFinish() throws Exception
	{
		// These singletons would otherwise come from an earlier test's Application.
		NewProcess.forget(Profile.class, WorkoutHistory.class, TargetHeartZoneSetList.class);
		Application app = RuntimeEnvironment.getApplication();
		Workout workout = RecordedWorkouts.record(app, WorkoutType.RUN, new Date(), 30, 3.1f, 350, "");
		ArrayList<WSnapshot> snapshots = workout.getSnapshotArray();
		// GPS had no fix for the first reading
		snapshots.add(0, new WSnapshot(120, 0, 0, 0, -91, -181, 0, -999999.0f));
		// Index 1, because the reading inserted at 0 has no fix and the route must start after it.
		WSnapshot first = snapshots.get(1);
		WSnapshot last = snapshots.get(snapshots.size() - 1);
		// With a strict comparison the first reading holding the highest bpm wins a tie.
		WSnapshot fastestHeart = snapshots.get(0);
		for (WSnapshot snap : snapshots)
			fastestHeart = snap.getCurrBPM() > fastestHeart.getCurrBPM() ? snap : fastestHeart;
		// The factories must have their delegates before WorkoutMap builds markers and camera
		// updates.
		installMapsStandIns();

		new WorkoutMap(app, new GoogleMap((IGoogleMapDelegate) stub(IGoogleMapDelegate.class))).showHistoricalWorkout(workout);

		assertEquals(1, routes.size());
		List<LatLng> route = routes.get(0).getPoints();
		// One point per reading except the one without a fix.
		assertEquals(snapshots.size() - 1, route.size());
		assertEquals(new LatLng(first.getLatitude(), first.getLongitude()), route.get(0));
		assertEquals(new LatLng(last.getLatitude(), last.getLongitude()), route.get(route.size() - 1));
		// start, finish flag, the manual lap (the end lap gets none) and the maximum heart rate
		assertEquals(4, markers.size());
		assertEquals(route.get(0), markers.get(0).getPosition());
		assertEquals(route.get(route.size() - 1), markers.get(1).getPosition());
		// The lap marker is expected at index 300 of the list as it stands after the insertion at
		// 0.
		WSnapshot halfway = snapshots.get(300);
		assertEquals(new LatLng(halfway.getLatitude(), halfway.getLongitude()), markers.get(2).getPosition());
		assertEquals(new LatLng(fastestHeart.getLatitude(), fastestHeart.getLongitude()), markers.get(3).getPosition());
		// The bpm is cut to an int for %d, so a reading of 171.6 shows as 171.
		assertEquals(String.format("Maximum HR (%d) was reached here!", (int) fastestHeart.getCurrBPM()), markers.get(3).getSnippet());
	}

	/** The bitmap and camera factories take their delegates from Play services; hand them stand-ins. */
	private void installMapsStandIns() throws Exception
	{
		// Any public method returning void with a single interface parameter is taken as a
		// delegate setter and called with a null receiver, i.e. as a static method.
		for (Class<?> factory : new Class<?>[] {BitmapDescriptorFactory.class, CameraUpdateFactory.class})
		{
			for (Method method : factory.getMethods())
			{
				Class<?>[] parameters = method.getParameterTypes();
				if (method.getReturnType() == void.class && parameters.length == 1 && parameters[0].isInterface())
					method.invoke(null, stub(parameters[0]));
			}
		}
	}

	/** A delegate that keeps the markers and routes added and answers everything else with stand-ins. */
	private Object stub(Class<?> type)
	{
		// All proxies, including those returned for nested interfaces, record into the same
		// markers and routes lists of this test instance.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
		{
			if (args != null && args.length == 1 && args[0] instanceof MarkerOptions)
				markers.add((MarkerOptions) args[0]);
			if (args != null && args.length == 1 && args[0] instanceof PolylineOptions)
				routes.add((PolylineOptions) args[0]);
			Class<?> result = method.getReturnType();
			if (result.isInterface())
				return stub(result);
			// A proxy that returns null for a primitive return type throws NullPointerException,
			// so these primitives get zero values.
			if (result == boolean.class)
				return false;
			if (result == int.class)
				return 0;
			if (result == float.class)
				return 0f;
			return null;
		});
	}
}
