package com.elvalio.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.SeekBar;

import com.elvalio.app.R;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.share.live.LiveActivityFactory;
import com.elvalio.app.widgets.ActivitySelector;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.sensors.device.DeviceList;
import com.elvalio.kit.sensors.googleplay.LocationServices;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.SoundUtil;
import com.elvalio.kit.voice.ElvalioAudioClipPlayer;
import com.elvalio.kit.voice.VoiceFeedback;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper for the workout tests: a fresh process, the home tab's start, the dialogs in front of
 * a workout, and time. The workout's timer and SensorService's sampling run on java.util.Timer
 * threads in real time and post to the main looper; the workout computes its elapsed time from
 * System.currentTimeMillis(), which the tests' @Config(instrumentedPackages = "com.elvalio.kit.workout")
 * hands to Robolectric's clock. advance() moves that clock (never behind the wall clock, whose
 * Dates the workout records its start with).
 */
final class WorkoutDriver
{
	static final String INSTRUMENTED = "com.elvalio.kit.workout";

	private static WorkoutDriver last;

	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<WorkoutActivity> workoutController;
	WorkoutActivity workout;
	private ActiveWorkout active;

	/** Forgets every singleton a workout touches, as a new process would. */
	WorkoutDriver() throws Exception
	{
		NewProcess.forget(WorkoutManager.class, WorkoutHistory.class, SensorList.class, DeviceConfig.class, Profile.class,
				WorkoutTypeDefManager.class, VoiceFeedback.class, ElvalioAudioClipPlayer.class, ActivityBestsList.class,
				ElvalioAccount.class, DebugLog.class, AppAnalyticsManager.class, TargetHeartZoneSetList.class, SoundUtil.class);
		NewProcess.forgetFields(LiveActivityFactory.class, "activeSession");
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		last = this;
		// the clips are one 120 ms tone; Robolectric's MediaPlayer needs to be told how long it plays
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource)
			{
				return new ShadowMediaPlayer.MediaInfo(120, 0);
			}
		});
	}

	/** The developer setting "data_mode": SensorService feeds its own simulated readings. */
	WorkoutDriver simulation()
	{
		DeviceConfig.getInstance(app).setSimulationMode(true);
		return this;
	}

	/** A standard BLE heart-rate belt, paired as the pairing screens do. */
	WorkoutDriver heartSensor()
	{
		BluetoothDevice belt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(belt).setName("HRM belt");
		SensorList.getInstance(app).createAndAddBluetoothLeDevice(belt);
		return this;
	}

	/** On the home tab: picks the workout type and presses Start; returns the intent it started. */
	Intent startFromHome(int workoutType)
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivitySelector selector = (ActivitySelector) home.findViewById(R.id.home_activity_selector);
		selector.setSelectionByWorkoutType(WorkoutTypeDefManager.getWorkoutTypeDefinition(workoutType, 0));
		idle();
		home.findViewById(R.id.home_activity_start_button).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		assertNotNull(started);
		return started;
	}

	/** From the home tab to a recording workout. */
	WorkoutActivity record(int workoutType)
	{
		open(startFromHome(workoutType));
		return waitForRecording();
	}

	/** Opens the workout screen as the home tab asked and answers the dialogs in front of it. */
	WorkoutActivity open(Intent intent)
	{
		workoutController = Robolectric.buildActivity(WorkoutActivity.class, intent).setup();
		workout = workoutController.get();
		active = WorkoutManager.getInstance(app).getActiveWorkout();
		if (DeviceConfig.getInstance(app).isSimulationMode())
		{
			answer("Simulation Mode is Enabled", DialogInterface.BUTTON_POSITIVE);
		}
		if (SensorList.getInstance(app).isHeartSensorEnabled())
		{
			answer("5 minutes of heart rate", DialogInterface.BUTTON_NEGATIVE); // "Give it a try"
		}
		return workout;
	}

	/** Through sensor acquisition, its 2.5 s pause and the 5 s countdown. */
	WorkoutActivity waitForRecording()
	{
		MainLooper.waitUntil("the workout to record", 30, new Callable<Boolean>()
		{
			public Boolean call()
			{
				advance(Duration.ofMillis(500));
				return WorkoutManager.getInstance(app).getActiveWorkout().isRecording();
			}
		});
		return workout;
	}

	/**
	 * The phone GPS's LocationServices, where the fused location provider delivers fixes:
	 * ActiveWorkout.sensorService, its DeviceList's AndroidDevice, that device's gpsDataInterface.
	 */
	LocationServices gps() throws Exception
	{
		Object sensors = field(WorkoutManager.getInstance(app).getActiveWorkout(), "sensorService");
		DeviceList devices = (DeviceList) field(sensors, "deviceList");
		return (LocationServices) field(devices.getFirstDevice(), "gpsDataInterface");
	}

	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	int workoutSeconds()
	{
		return WorkoutManager.getInstance(app).getActiveWorkout().getWorkout().getElapsedSeconds();
	}

	/** Stops the timer threads of a workout the test left running. */
	void stop()
	{
		if (active != null && active.isActive())
		{
			active.cancelWorkout();
		}
	}

	/** For @After: the last test's workout must not post into the next test's main looper. */
	static void stopLast()
	{
		if (last != null)
		{
			last.stop();
			last = null;
		}
	}

	void answer(String message, int button)
	{
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(message, dialog);
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(message));
		dialog.getButton(button).performClick();
		idle();
	}

	/** Slides the pause slider to its end, as the user does to pause. */
	void slideToPause()
	{
		SeekBar slider = (SeekBar) workout.findViewById(R.id.slide_to_pause);
		slider.setProgress(90);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		idle();
	}

	void tapPauseDialog(int id)
	{
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** Waits for the app to start the given activity (the save runs on an AsyncTask). */
	Intent nextStarted(final Class<?> activity)
	{
		final Intent[] started = new Intent[1];
		MainLooper.waitUntil(activity.getSimpleName() + " to start", 10, new Callable<Boolean>()
		{
			public Boolean call()
			{
				Intent next;
				while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null)
				{
					if (activity.getName().equals(next.getComponent().getClassName()))
						started[0] = next;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves Robolectric's clock (first up to the wall clock) and runs what falls due. */
	static void advance(Duration duration)
	{
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
