/*
 * Checks the my-sensors screen. A paired heart rate strap is listed after the phone's GPS with its
 * name, kind and battery state. Its switch turns it off, and that setting survives reloading the
 * sensor list. Long-pressing the GPS row gives a different alert, while the strap can be deleted.
 * The classic and LE buttons start pairing with mode extras 1 and 2, and the wizard's result of
 * 255 makes the screen show the new sensor and set `RESULT_OK` as its own result.
 * `NewProcess.forget` drops the cached `SensorList`, so the next `getInstance` reads back what was
 * saved.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.SettingsTestSupport.latestAlert;
import static com.elvalio.app.activity.SettingsTestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.NewProcess;
import com.elvalio.kit.sensors.SensorList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** My sensors: the paired sensors, their switches, battery, delete, and pairing more. */
@RunWith(RobolectricTestRunner.class)
public class MySensorsTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		SettingsTestSupport.newProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void sensorsAreSwitchedDeletedAndPaired() throws Exception
	{
		// A fixed Bluetooth address gives a device object that is added here and added again later
		// to simulate a successful wizard.
		BluetoothDevice strap = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:22:D0:00:00:01");
		shadowOf(strap).setName("Polar H7");
		SensorList.getInstance(app).createAndAddBluetoothLeDevice(strap);
		// The strap is index 1, after the GPS at index 0, and a battery level of 3 is shown in its
		// row as "Battery: Good".
		SensorList.getInstance(app).getSensor(1).setBatteryLevel(3);

		MySensorsActivity screen = Robolectric.buildActivity(MySensorsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.my_sensors_activity_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Passing a null `convertView` builds a fresh row for position 1.
		View strapRow = list.getAdapter().getView(1, null, list);
		assertEquals("Polar H7", text(strapRow, R.id.my_sensors_activity_paired_sensor_list_item_primary_text));
		assertEquals("Heart Rate Monitor - Bluetooth Low Energy", text(strapRow, R.id.my_sensors_activity_paired_sensor_list_item_secondary_text));
		assertEquals("Battery: Good", text(strapRow, R.id.my_sensors_activity_paired_sensor_list_item_detail_text));

		// The switch turns the sensor off, and that is kept.
		CompoundButton strapSwitch = (CompoundButton) strapRow.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_switch);
		assertTrue(strapSwitch.isChecked());
		strapSwitch.performClick();
		// Without forgetting the instance, the check would only see the in-memory change and not
		// what was stored.
		NewProcess.forget(SensorList.class);
		assertFalse(SensorList.getInstance(app).getSensor(1).getSensorEnabled());

		// The phone's GPS stays; a paired sensor can be deleted.
		screen = Robolectric.buildActivity(MySensorsActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.my_sensors_activity_listview);
		// Row 0 is the GPS. A long press there gives an alert titled "My Sensors" instead of a
		// delete question.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("My Sensors", shadowOf(latestAlert()).getTitle());
		// The listener gets a null view here, so it has to act on the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("Delete Polar H7?", shadowOf(latestAlert()).getMessage());
		pressOk();
		assertEquals(1, list.getAdapter().getCount());
		// `SensorList.load` reads the stored list, so the deletion is shown both on screen and in
		// storage.
		assertEquals(1, SensorList.load(app).getNum());

		// Pairing: the wizard, or by hand (classic or LE); 255 means a sensor was added.
		ShadowActivity shadow = shadowOf(screen);
		screen.findViewById(R.id.my_sensors_activity_pair_classic_button).performClick();
		// The classic button sends pairing mode 1.
		assertEquals(1, shadow.getNextStartedActivityForResult().intent.getIntExtra("bluetooth_pairing_mode_bundle_key", 0));
		screen.findViewById(R.id.my_sensors_activity_pair_le_button).performClick();
		// The LE button sends pairing mode 2.
		assertEquals(2, shadow.getNextStartedActivityForResult().intent.getIntExtra("bluetooth_pairing_mode_bundle_key", 0));
		screen.findViewById(R.id.my_sensors_activity_wizard_button).performClick();
		ShadowActivity.IntentForResult wizard = shadow.getNextStartedActivityForResult();
		assertEquals(BluetoothPairingWizardActivity.class.getName(), wizard.intent.getComponent().getClassName());
		// The strap is added again before the result is delivered, as the wizard would have done,
		// so the reloaded list holds two sensors.
		SensorList.getInstance(app).createAndAddBluetoothLeDevice(strap);
		shadow.receiveResult(wizard.intent, 255, null);
		// `getChildCount` counts only laid-out rows. Measuring and laying out at 480 by 800
		// creates them, and without this step the count would be 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());
		// The screen passes `RESULT_OK` to its own caller after the wizard reports an added
		// sensor.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}

	private static String text(View row, int id)
	{
		// Reads the text of the view with this id inside the row as a plain string.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
