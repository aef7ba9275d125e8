/*
 * Creates a heart rate zone set in the zone editor, makes it the default, and checks the reloaded
 * list, the stored set and the profile. It then reopens the set to see the saved values. Finally
 * it runs the zones sync from the sync log screen and checks what the stub server received, and
 * that the default now points at the id the server gave the set. `ZONES` holds each zone's lower
 * and upper bound, which are written by index into the fields listed in `MIN` and `MAX`.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.AccountTestSupport.click;
import static com.elvalio.app.activity.SettingsTestSupport.returningUser;
import static com.elvalio.kit.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Heart rate zone sets: a new set, made the default, uploaded by the zones sync. */
@RunWith(RobolectricTestRunner.class)
public class MyZonesTest
{
	/**
	 * There are five zones, and each zone starts where the one before ends. For example, zone 4
	 * runs from 160 to 175.
	 */
	private static final int[][] ZONES = { { 100, 120 }, { 120, 140 }, { 140, 160 }, { 160, 175 }, { 175, 190 } };
	/**
	 * Field ids in zone order, so `MIN[i]` and `MAX[i]` line up with `ZONES[i]`.
	 */
	private static final int[] MIN = { R.id.zone_activity_zone1_min, R.id.zone_activity_zone2_min, R.id.zone_activity_zone3_min,
			R.id.zone_activity_zone4_min, R.id.zone_activity_zone5_min };
	private static final int[] MAX = { R.id.zone_activity_zone1_max, R.id.zone_activity_zone2_max, R.id.zone_activity_zone3_max,
			R.id.zone_activity_zone4_max, R.id.zone_activity_zone5_max };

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
	public void aNewZoneSetMadeDefaultGoesUpWithTheZonesSync() throws Exception
	{
		StubServer.Account ann = returningUser(app, server);
		ActivityController<ZoneListActivity> listController = Robolectric.buildActivity(ZoneListActivity.class).setup();
		ListView list = listController.get().getListView();

		list.performItemClick(null, 0, 0); // "+ Add Zone Set"
		Intent add = shadowOf(app).getNextStartedActivity();
		// The add row starts the editor without a zone set id, unlike the edit further down.
		assertFalse(add.hasExtra("target_zone_activity_bundle_id"));
		ZoneActivity editor = Robolectric.buildActivity(ZoneActivity.class, add).setup().get();
		((EditText) editor.findViewById(R.id.zone_activity_name)).setText("Tempo");
		for (int i = 0; i < 5; i++)
		{
			((EditText) editor.findViewById(MIN[i])).setText(String.valueOf(ZONES[i][0]));
			((EditText) editor.findViewById(MAX[i])).setText(String.valueOf(ZONES[i][1]));
		}
		// Making the set the default before saving is what sets the profile's default zone set.
		editor.findViewById(R.id.zone_activity_default).performClick();
		editor.findViewById(R.id.zone_activity_save).performClick();
		assertTrue(editor.isFinishing());

		// Back on the list, which reloads: the new set, checked as the default.
		listController.pause().resume();
		// There are three rows: the add row and two sets. The new set is row 2 on screen but index
		// 1 in the stored zone set list.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Tempo", ((TextView) row.findViewById(R.id.zone_list_item_name)).getText().toString());
		TargetHeartZoneSet tempo = TargetHeartZoneSetList.getInstance(app).getZoneSets().get(1);
		assertEquals(tempo.getId(), Profile.getInstance(app).getDefaultHeartRateZoneSetId());
		// The set stays marked for upload until the zones sync sends it.
		assertTrue(tempo.isPendingUpload());

		// Opened again it shows what was saved.
		list.performItemClick(null, 2, 2);
		// Clicking the row starts the editor for that set, and the editor is built from that
		// intent.
		ZoneActivity again = Robolectric.buildActivity(ZoneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The fifth zone's lower bound, 175, comes back as saved.
		assertEquals("175", ((EditText) again.findViewById(MIN[4])).getText().toString());

		SyncLogActivity syncLog = Robolectric.buildActivity(SyncLogActivity.class).setup().get();
		click(syncLog, R.string.account_sync_zones);
		// The wait ends once the upload call was made and no alert is showing.
		waitUntil("the zone set upload", 20, () -> server.calls().contains("zone_set/upload_by_timestamp") && !AlertUtil.isShowing());
		JSONObject uploaded = ann.list("zoneSets").getJSONObject(0);
		assertEquals("Tempo", uploaded.getString("name"));
		// Zone 4's lower bound of 160 and zone 5's upper bound of 190 come from `ZONES`.
		assertEquals("160", uploaded.getJSONObject("zone4").getString("bpmMin"));
		assertEquals("190", uploaded.getJSONObject("zone5").getString("bpmMax"));
		// After a successful upload, the set is no longer marked for upload.
		assertFalse(TargetHeartZoneSetList.getInstance(app).getZoneSets().get(1).isPendingUpload());
		// The default follows the set to the id the server gave it.
		assertEquals(uploaded.getString("id"), Profile.getInstance(app).getDefaultHeartRateZoneSetId());
	}
}
