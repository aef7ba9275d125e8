/*
 * Exercises the settings screens under Robolectric, with a fresh process state and a stub server
 * for each test. The hub test runs the tab activity with the RealTabs shadows, so the settings tab
 * hosts a real embedded SettingsActivity, then clicks each preference and checks which activity it
 * starts. The other tests drive single screens through preference dialogs and check what lands in
 * Profile, WorkoutProfile, DeviceConfig, the server's account or the Bluetooth adapter.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.SettingsTestSupport.chooseInDialog;
import static com.elvalio.app.activity.SettingsTestSupport.clickPreference;
import static com.elvalio.app.activity.SettingsTestSupport.idle;
import static com.elvalio.app.activity.SettingsTestSupport.latestAlert;
import static com.elvalio.app.activity.SettingsTestSupport.pressOk;
import static com.elvalio.app.activity.SettingsTestSupport.returningUser;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LogoutActivity;
import com.elvalio.app.widgets.pref.NumberPicker;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.profile.WorkoutProfile;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The settings hub and the screens it opens: profile, voice, app preferences, developer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Children.class })
public class SettingsScreensTest
{
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		SettingsTestSupport.newProcess();
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void theHubOpensEverySettingsScreen() throws Exception
	{
		returningUser(app, server);
		DigifitTabs tabs = Robolectric.buildActivity(DigifitTabs.class).setup().get();
		tabs.getTabHost().setCurrentTabByTag("settings");
		// Idling lets the tab change finish, so the tab's activity exists before
		// getCurrentActivity reads it.
		idle();
		SettingsActivity hub = (SettingsActivity) tabs.getCurrentActivity();

		// LinkedHashMap keeps the click order, and each getNextStartedActivity call consumes one
		// intent, so each click is checked against the intent it started.
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("myProfile", MyProfileActivity.class);
		screens.put("mySensors", MySensorsActivity.class);
		screens.put("myZones", ZoneListActivity.class);
		screens.put("appPreferences", AppPreferencesActivity.class);
		screens.put("syncLog", SyncLogActivity.class);
		screens.put("infoHelp", GettingStartedInfoHelpActivity.class);
		screens.put("developerSettings", DeveloperPrefsActivity.class);
		screens.put("logout", LogoutActivity.class);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet())
		{
			clickPreference(hub, screen.getKey());
			assertEquals(screen.getValue().getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// Voice settings and assessments are per workout type: the type chosen goes along as "ViewType".
		clickPreference(hub, "voiceSettings");
		chooseInDialog("Run");
		Intent voice = shadowOf(app).getNextStartedActivity();
		assertEquals(VoicePrefsActivity.class.getName(), voice.getComponent().getClassName());
		// Run goes along as 128 and Bike as 2 below; the same codes key WorkoutProfile in the
		// other tests.
		assertEquals(128, voice.getIntExtra("ViewType", 0));
		clickPreference(hub, "fitnessAssessments");
		chooseInDialog("Bike");
		Intent assessments = shadowOf(app).getNextStartedActivity();
		assertEquals(AssessmentListActivity.class.getName(), assessments.getComponent().getClassName());
		assertEquals(2, assessments.getIntExtra("ViewType", 0));
	}

	@Test
	public void profileEditsGoUpWithTheAccountSync() throws Exception
	{
		StubServer.Account ann = returningUser(app, server);
		MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();

		// The edit box is filled while the dialog is open, and OK then saves it.
		clickPreference(screen, "profileName");
		((EditTextPreference) screen.findPreference("profileName")).getEditText().setText("Ann Runner");
		pressOk();
		clickPreference(screen, "profileGender");
		chooseInDialog("Female");
		// DatePicker months count from 0, so 4 is May: the date is stored as 1980-05-10 and
		// summarised as May 10, 1980.
		clickPreference(screen, "profileBirthDate");
		((DatePicker) latestAlert().findViewById(R.id.pref_date_picker)).updateDate(1980, 4, 10);
		pressOk();
		clickPreference(screen, "profileWeight");
		// One tap of the increment button. The resulting weight depends on the starting value, so
		// it is read back below for the server check instead of asserted.
		latestAlert().findViewById(R.id.pref_left_num_picker).findViewById(R.id.inc_button).performClick();
		pressOk();
		// Lap settings belong to a workout type.
		clickPreference(screen, "profileLapWorkoutType");
		chooseInDialog("Run");
		// One step up puts the lap distance at 2.0, stored under the Run type (128) and summarised
		// in miles.
		clickPreference(screen, "profileLapDistance");
		latestAlert().findViewById(R.id.pref_left_num_picker).findViewById(R.id.inc_button).performClick();
		pressOk();

		Profile profile = Profile.getInstance(app);
		assertEquals("Ann Runner", profile.getName());
		assertEquals("Female", profile.getGender());
		assertTrue(profile.getBirthDate().startsWith("1980-05-10"));
		assertEquals("May 10, 1980", screen.findPreference("profileBirthDate").getSummary());
		assertEquals("2.0", WorkoutProfile.getInstance(app, 128).getAutoLapDistance());
		assertEquals("2.0 Miles", screen.findPreference("profileLapDistance").getSummary());
		String weight = profile.getWeight();

		// The profile sync of the sync log sends it.
		SyncLogActivity syncLog = Robolectric.buildActivity(SyncLogActivity.class).setup().get();
		click(syncLog, R.string.account_sync_profile);
		// Waits up to 20 seconds for the server to see account/update and for the sync's alert to
		// close, so the stored profile fields are final.
		waitUntil("the profile upload", 20, () -> server.calls().contains("account/update") && !AlertUtil.isShowing());
		assertEquals("Ann Runner", ann.profile.getString("name"));
		assertEquals("Female", ann.profile.getString("gender"));
		assertEquals(weight, ann.profile.getString("weight"));
		assertEquals(profile.getBirthDate(), ann.profile.getString("birthDate"));
	}

	@Test
	public void metricHeightAndWeightsReopenAsTheyWereEntered() throws Exception
	{
		MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		clickPreference(screen, "profileUnitOfMeasure");
		// Switching to metric first makes the pickers work in metres and kilograms.
		chooseInDialog("Metric (kg, km)");

		// stored in inches and pounds, shown in metres and kilograms
		assertEquals("1 80", enterAndReopen(screen, "profileHeight", 1, 80));
		// Each pair must come back unchanged after being stored and converted back; for example,
		// 72 and 3 reopen as 72 3 and read 72.3 kg.
		assertEquals("60 0", enterAndReopen(screen, "profileWeight", 60, 0));
		assertEquals("72 3", enterAndReopen(screen, "profileWeightGoal", 72, 3));
		assertEquals("72.3 kg.", screen.findPreference("profileWeightGoal").getSummary());

		// a number typed into a picker's box counts like one set with its buttons
		clickPreference(screen, "profileWeight");
		((EditText) latestAlert().findViewById(R.id.pref_left_num_picker).findViewById(R.id.value_text)).setText("65");
		// Only the left box was typed and the right picker left alone, giving 65.0 kg.
		pressOk();
		assertEquals("65.0 kg.", screen.findPreference("profileWeight").getSummary());
	}

	/** Sets both pickers of a profile row, presses OK, opens the row again and tells what the pickers show. */
	private static String enterAndReopen(MyProfileActivity screen, String key, int whole, int part)
	{
		clickPreference(screen, key);
		((NumberPicker) latestAlert().findViewById(R.id.pref_left_num_picker)).setValue(whole);
		((NumberPicker) latestAlert().findViewById(R.id.pref_right_num_picker)).setValue(part);
		pressOk();
		// Reopening shows the stored value converted back into the pickers, and OK closes the
		// dialog again.
		clickPreference(screen, key);
		String shown = ((NumberPicker) latestAlert().findViewById(R.id.pref_left_num_picker)).getValue() + " "
				+ ((NumberPicker) latestAlert().findViewById(R.id.pref_right_num_picker)).getValue();
		pressOk();
		return shown;
	}

	@Test
	public void voiceChoiceIsKeptForItsWorkoutType()
	{
		// ViewType 128 opens the Run settings.
		Intent intent = new Intent(app, VoicePrefsActivity.class).putExtra("ViewType", 128);
		VoicePrefsActivity screen = Robolectric.buildActivity(VoicePrefsActivity.class, intent).setup().get();

		clickPreference(screen, "voiceType");
		chooseInDialog("Male");
		clickPreference(screen, "distanceList");
		chooseInDialog("1/2 Mile");

		WorkoutProfile run = WorkoutProfile.getInstance(app, 128);
		assertEquals("Male", run.getVoiceType());
		assertEquals("1/2 Mile", run.getDistance());
		assertTrue(run.isVoiceProfileChanged());
		// The Bike type (2) keeps Female, so the choice stays with Run.
		assertEquals("Female", WorkoutProfile.getInstance(app, 2).getVoiceType());
	}

	@Test
	public void bluetoothAutoOffTurnsBluetoothOffWhenTheAppCloses() throws Exception
	{
		returningUser(app, server);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		AppPreferencesActivity preferences = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
		// One click turns the option on.
		clickPreference(preferences, "bluetoothAutoOff");
		assertTrue(Profile.getInstance(app).isBluetoothAutoOffEnabled());

		ActivityController<DigifitTabs> tabs = Robolectric.buildActivity(DigifitTabs.class).setup();
		// Building the tabs leaves Bluetooth on; only the pause, stop and destroy of the tab
		// activity turn it off.
		assertTrue(bluetooth.isEnabled());
		tabs.pause().stop().destroy();
		assertFalse(bluetooth.isEnabled());
	}

	@Test
	public void developerSettingsChooseTheServerAndSimulationMode()
	{
		DeveloperPrefsActivity screen = Robolectric.buildActivity(DeveloperPrefsActivity.class).setup().get();
		DeviceConfig config = DeviceConfig.getInstance(app);

		clickPreference(screen, "base_api_url");
		// Choosing Development sets the API base in DeviceConfig and as the preference summary,
		// and the reset preference returns it to the other address.
		chooseInDialog("Development");
		assertEquals("https://dev.activity-tracking.example/rpc/", config.getBaseAPIUrl());
		assertEquals("https://dev.activity-tracking.example/rpc/", screen.findPreference("base_api_url").getSummary());
		clickPreference(screen, "reset_base_api_url");
		assertEquals("https://activity-tracking.example/rpc/", config.getBaseAPIUrl());

		// One click turns simulation mode on and shows an alert titled for it.
		clickPreference(screen, "data_mode");
		assertTrue(config.isSimulationMode());
		assertEquals("Elvalio Simulation Mode", shadowOf(latestAlert()).getTitle().toString());
	}
}
