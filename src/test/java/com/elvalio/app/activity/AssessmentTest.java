package com.elvalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.app.share.live.LiveActivityFactory;
import com.elvalio.app.view.AssessmentResultsView;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.ads.AdSettings;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.routines.RoutineDefinitions;
import com.elvalio.kit.sensors.SensorList;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.SoundUtil;
import com.elvalio.kit.util.TableLookups;
import com.elvalio.kit.voice.ElvalioAudioClipPlayer;
import com.elvalio.kit.voice.VoiceFeedback;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.workout.ActiveWorkout;
import com.elvalio.kit.workout.AssessmentResults;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutManager;
import com.elvalio.kit.workout.WorkoutTypeDefManager;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Fitness assessments from the settings hub. The workout's clock (System.currentTimeMillis in com.elvalio.kit.workout)
 * is Robolectric's, moved on by the test; the simulated sensor readings come every 3 s of real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elvalio.kit.workout")
public class AssessmentTest
{
	/**
	 * Set again by setUp before each test, so no test sees another's application, server or
	 * account.
	 */
	private Application app;
	private StubServer server;
	private StubServer.Account account;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// Each listed singleton is rebuilt on first use, so an account, privileges, sensors or a
		// workout left by an earlier test cannot leak into this one.
		NewProcess.forget(DeviceConfig.class, DebugLog.class, AppAnalyticsManager.class, ElvalioAccount.class,
				Profile.class, WorkoutProfile.class, StoreProducts.class, SensorList.class, TargetHeartZoneSetList.class,
				WorkoutHistory.class, WorkoutManager.class, WorkoutTypeDefManager.class, SyncQueue.class, AdSettings.class,
				ActivitySummaryList.class, ActivityBestsList.class, RoutineDefinitions.class, VoiceFeedback.class,
				ElvalioAudioClipPlayer.class, SoundUtil.class);
		// These named static fields are reset as well, so they start empty like the singletons
		// above.
		NewProcess.forgetFields(AlertUtil.class, "dialog", "alert");
		NewProcess.forgetFields(LiveActivityFactory.class, "activeSession");
		// Aligns Robolectric's clock with the wall clock before anything is scheduled; advance
		// keeps them aligned afterwards.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the voice clips are short placeholders; Robolectric's MediaPlayer is told how long they play
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			// Every clip, whatever its source, is reported as 120 ms long with no preparation
			// delay, so voice prompts finish within a short clock advance.
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo(120, 0);
			}
		});
		// A new server per test means accounts and privileges granted in one test are gone in the
		// next.
		server = StubServer.start();
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		account = server.createAccount("ann", "secret77", "ann@example.com");
		ElvalioAccount.getInstance(app).setLogin("ann");
		ElvalioAccount.getInstance(app).setDeviceId(server.openSession(account));
	}

	@After
	public void tearDown()
	{
		// Runs even when the test fails, so the next setUp can start its own server.
		server.stop();
	}

	/**
	 * ann holds no privileges here, so the list opens straight into the upgrade prompt.
	 */
	@Test
	public void withoutTheUpgradeTheListAsksForIt() throws Exception
	{
		AssessmentListActivity list = openAssessments();

		// The prompt appears while the list is being set up, so it is the latest dialog once
		// openAssessments returns.
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Upgrade required to use Fitness Assessments", shadowOf(upgrade).getMessage().toString());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// getNextStartedActivity consumes the recorded intent; the list must also be finishing,
		// not staying behind the upgrades screen.
		assertEquals(MyUpgradesActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void anUpgradedUserRunsTheBeginnerCardioAssessmentToItsResults() throws Exception
	{
		// Both privileges are granted before the sync, so the device holds them when the
		// assessment list checks.
		server.grantSubscription("ann", "PRIVILEGE_ID_CARDIOASSESSMENTS", -1);
		server.grantSubscription("ann", "PRIVILEGE_ID_SENSORSENABLED", -1);
		final MyDataSync sync = Robolectric.buildActivity(MyDataSync.class).setup().get();
		// The sync activity finishes itself when done; the test polls for that rather than waiting
		// a fixed time.
		MainLooper.waitUntil("the sync to finish", 20, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return sync.isFinishing();
			}
		});
		// The age is derived from this date at run time, so it changes with the day the test runs;
		// the result checks below use the same age, which keeps them valid on any date.
		Profile.getInstance(app).setBirthDate("1980-05-10T00:00:00");
		Profile.getInstance(app).setHeartRateSitting("60");
		// One Bluetooth LE device at a fixed address is saved to the sensor list; with simulation
		// mode on, the workout can find it and get readings without hardware.
		SensorList.getInstance(app).createAndAddBluetoothLeDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:22:D0:00:00:01"));
		SensorList.save(app);
		DeviceConfig.getInstance(app).setSimulationMode(true);

		// pick the assessment and launch it
		AssessmentListActivity list = openAssessments();
		// Passes when no alert is showing: either the latest dialog is not an AlertDialog or it
		// has been dismissed.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing());
		ListView rows = list.getListView();
		// Lays out the rows so getChildAt can reach them; if no row reads Beginner Cardio,
		// beginner stays -1 and the lookup below has no row.
		shadowOf(rows).populateItems();
		int beginner = -1;
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			if ("Beginner Cardio".equals(((TextView) rows.getChildAt(i).findViewById(R.id.assessment_list_item_primary_text)).getText().toString()))
				beginner = i;
		}
		// 7:30 min is the 7.5 minute assessment that the run below waits through.
		assertEquals("7:30 min", ((TextView) rows.getChildAt(beginner).findViewById(R.id.assessment_list_item_secondary_text)).getText().toString());
		shadowOf(rows).performItemClick(beginner);
		// The list starts the launch screen for a result, so its intent is read from the
		// for-result queue.
		Intent launchIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		AssessmentLaunchActivity launch = Robolectric.buildActivity(AssessmentLaunchActivity.class, launchIntent).setup().get();
		launch.findViewById(R.id.assessment_launch_button).performClick();
		idle();
		AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Exercise Disclaimer", shadowOf(disclaimer).getTitle().toString());
		assertTrue(shadowOf(disclaimer).getMessage().toString().contains("physician"));
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The launch screen sets this result code once the disclaimer is accepted, and the workout
		// screen is the next activity it starts.
		assertEquals(254, shadowOf(launch).getResultCode());
		Intent workoutIntent = shadowOf(launch).getNextStartedActivity();

		// run it in simulation mode: 7.5 minutes, then the 2 minute recovery
		WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, workoutIntent).setup().get();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // simulation mode
		final ActiveWorkout active = WorkoutManager.getInstance(app).getActiveWorkout();
		assertEquals("Beginner Cardio", active.getWorkout().getRoutineDef().getName());
		// Each poll moves the clock 500 ms so the sensor search's timed steps run; the search
		// dialog closes once the device is found.
		MainLooper.waitUntil("the sensors to be found", 30, new Callable<Boolean>()
		{
			public Boolean call()
			{
				advance(Duration.ofMillis(500));
				return !ShadowDialog.getLatestDialog().isShowing(); // the sensors are found
			}
		});
		workout.findViewById(R.id.start_button).performClick();
		// Recording starts as soon as the start button is clicked, with no further dialog.
		assertTrue(active.isRecording());

		// a double tap on the slider asks before pausing an assessment; Cancel leaves slide-to-pause working
		SeekBar slider = (SeekBar) workout.findViewById(R.id.slide_to_pause);
		// Two taps on the slider: down at 0 ms, up at 50, down at 150, up at 200, all sharing one
		// down time at (10, 10).
		long tap = SystemClock.uptimeMillis();
		for (long[] touch : new long[][] {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}})
			slider.dispatchTouchEvent(MotionEvent.obtain(tap, tap + touch[0], (int) touch[1], 10, 10, 0));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getTitle().toString());
		// After the confirm dialog's positive button, the slider still has its change listener and
		// the workout is still recording.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(shadowOf(slider).getOnSeekBarChangeListener());
		assertTrue(active.isRecording());
		// Each poll sleeps 150 ms of real time so simulated readings can arrive, then moves the
		// clock 5 s; 7.5 minutes is 450 s, or about 90 polls and 13.5 s of sleeping, well under
		// the 60 allowed.
		MainLooper.waitUntil("the recovery", 60, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				Thread.sleep(150);
				advance(Duration.ofSeconds(5));
				return active.isInRecovery();
			}
		});
		// Each poll moves the clock 10 s, so the 2 minute recovery takes about 12 polls.
		MainLooper.waitUntil("the assessment results", 20, new Callable<Boolean>()
		{
			public Boolean call()
			{
				advance(Duration.ofSeconds(10));
				return active.getWorkout().getAssessmentResults() != null;
			}
		});

		AssessmentResults results = active.getWorkout().getAssessmentResults();
		// If the assessment did not complete, its failure reason becomes the assertion message.
		assertTrue(results.getStrFailureReason(), results.isCompleted());
		// The expected level and rank come from the male tables at this same age, so they follow
		// whatever VO2max the simulation produced instead of fixed values.
		int age = Profile.getInstance(app).getAge();
		assertTrue(results.getVO2Max() > 14);
		assertEquals(TableLookups.getMaleFitnessLevel(age, results.getVO2Max()), results.getFitnessLevel());
		assertEquals(TableLookups.getMaleFitnessRank(age, results.getVO2Max()), results.getFitRank());

		// "Done" saves it and opens it in the viewer, whose assessment page shows the results
		workout.findViewById(R.id.cancel_button).performClick();
		MainLooper.waitUntil("the workout screen to finish", 20, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return workout.isFinishing();
			}
		});
		Intent viewerIntent = shadowOf(workout).getNextStartedActivity();
		assertEquals(WorkoutViewer.class.getName(), viewerIntent.getComponent().getClassName());
		Robolectric.buildActivity(WorkoutViewer.class, viewerIntent).setup();
		MainLooper.waitUntil("the results dialog", 20, new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ShadowDialog.getLatestDialog() instanceof AssessmentResultsView;
			}
		});
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("Assessment Complete", text(shown, R.id.assessment_results_title));
		assertEquals("Beginner Cardio", text(shown, R.id.title_text));
		assertEquals("Fitness Level", text(shown, R.id.row1_title_text));
		// The fitness level runs from 1 to 10 and indexes the entries array from 0, hence level
		// minus 1.
		assertEquals(app.getResources().getStringArray(R.array.pref_fitness_level_entries)[results.getFitnessLevel() - 1], text(shown, R.id.row1_data_text));
		assertEquals("V02 Max", text(shown, R.id.row2_title_text));
		// The dialog shows VO2max to two decimals; String.format uses the default locale, the same
		// as the expected text.
		assertEquals(String.format("%.2f", results.getVO2Max()), text(shown, R.id.row2_data_text));
	}

	/** Settings > Fitness Assessments > Run. */
	private AssessmentListActivity openAssessments()
	{
		// The fitnessAssessments preference opens a list dialog of assessment types; clicking Run
		// starts the assessment list.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickPreference(settings, "fitnessAssessments");
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter entries = types.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++)
		{
			if ("Run".equals(String.valueOf(entries.getItem(i))))
				types.getListView().performItemClick(entries.getView(i, null, types.getListView()), i, i);
		}
		idle();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AssessmentListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AssessmentListActivity.class, intent).setup().get();
	}

	/**
	 * Clicks each root preference whose key matches, then runs what the click posted to the main
	 * looper.
	 */
	private static void clickPreference(PreferenceActivity activity, String key)
	{
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		ListView list = activity.getListView();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
				list.performItemClick(adapter.getView(i, null, list), i + list.getHeaderViewsCount(), i);
		}
		idle();
	}

	/**
	 * Reads the text of a view inside the dialog's own layout.
	 */
	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Runs everything already due on the main looper without moving the clock.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves Robolectric's clock (first up to the wall clock, which the workout's Dates follow) and runs what falls due. */
	private static void advance(Duration duration)
	{
		// Real time spent sleeping or working since the last call is added first, so timestamps
		// the workout takes from the wall clock and the tasks due after idleFor stay in step.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // never moves it back
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
