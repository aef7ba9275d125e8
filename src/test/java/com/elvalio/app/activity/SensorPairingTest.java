/*
 * Pairs heart-rate straps through My Sensors under Robolectric's Bluetooth shadows, first with the
 * automatic wizard and then with the manual scan screen. Each screen is built from the intent that
 * My Sensors started, and its result is passed back by hand with receiveResult because the
 * activities are built separately. Discovery events are sent as broadcasts, each followed by an
 * idle so receivers run before the checks.
 */
package com.elvalio.app.activity;

import static com.elvalio.app.activity.SettingsTestSupport.idle;
import static com.elvalio.app.activity.SettingsTestSupport.latestAlert;
import static com.elvalio.app.activity.SettingsTestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

/** Pairing a classic heart-rate strap from My Sensors: by the wizard, and by hand. */
@RunWith(RobolectricTestRunner.class)
public class SensorPairingTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theWizardAddsTheOneStrapItFindsAndAScanPairsAnotherByHand() throws Exception
	{
		SettingsTestSupport.newProcess();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is on and one strap is bonded before My Sensors is built, so that strap is
		// what the wizard can find.
		shadowOf(adapter).setEnabled(true);
		// An HxM already paired in the phone's Bluetooth settings.
		BluetoothDevice hxm = device("00:07:80:00:00:01", "HXM012345");
		shadowOf(hxm).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(hxm));
		MySensorsActivity sensors = Robolectric.buildActivity(MySensorsActivity.class).setup().get();
		ListView paired = (ListView) sensors.findViewById(R.id.my_sensors_activity_listview);

		// The wizard starts a second after it shows; the one strap found is added on its own.
		sensors.findViewById(R.id.my_sensors_activity_wizard_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(sensors).getNextStartedActivityForResult();
		BluetoothPairingWizardActivity wizard = Robolectric.buildActivity(BluetoothPairingWizardActivity.class, request.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Discovery ends without any ACTION_FOUND, so the bonded strap is the only candidate and
		// the wizard adds it without asking.
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals("Successfully added device: HXM012345", shadowOf(latestAlert()).getMessage());
		pressOk();
		// Both pairing screens finish with result code 255 in this test; My Sensors receives it
		// through receiveResult.
		assertEquals(255, shadowOf(wizard).getResultCode());
		shadowOf(sensors).receiveResult(request.intent, 255, null);
		// The strap the wizard added appears at row 1.
		assertEquals("HXM012345 Heart Rate Monitor - Zephyr", row(paired, 1));

		// By hand (classic): a scan finds a Polar strap next to the paired HxM, and not a headset; a tap bonds it.
		sensors.findViewById(R.id.my_sensors_activity_pair_classic_button).performClick();
		request = shadowOf(sensors).getNextStartedActivityForResult();
		BluetoothPairingActivity pairing = Robolectric.buildActivity(BluetoothPairingActivity.class, request.intent).setup().get();
		((View) pairing.findViewById(R.id.my_sensors_bluetooth_pairing_activity_scan_text).getParent()).performClick();
		BluetoothDevice polar = device("00:22:D0:00:00:02", "Polar iWL");
		// setCreatedBond makes createBond succeed on the shadow, so tapping this strap bonds it.
		shadowOf(polar).setCreatedBond(true);
		// The headset is found first but is kept out of the list.
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:1A:7D:00:00:03", "Headset")));
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, polar));
		ListView found = (ListView) pairing.findViewById(R.id.my_sensors_bluetooth_pairing_activity_device_listview);
		// Two rows: the already bonded strap and the new one, without the headset.
		assertEquals(2, found.getAdapter().getCount());
		// Position 1 is the new strap, listed after the bonded one.
		found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
		idle();
		assertEquals(255, shadowOf(pairing).getResultCode());
		shadowOf(sensors).receiveResult(request.intent, 255, null);
		// There are three rows now, with the second strap at position 2.
		assertEquals(3, paired.getAdapter().getCount());
		assertEquals("Polar iWL Heart Rate Monitor - Bluetooth Classic", row(paired, 2));
	}

	private static BluetoothDevice device(String address, String name)
	{
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Idles after sending so registered receivers have handled the intent before the next
	 * assertion.
	 */
	private void broadcast(Intent intent)
	{
		app.sendBroadcast(intent);
		idle();
	}

	/** A My Sensors row's name and kind. */
	private static String row(ListView list, int position)
	{
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_primary_text)).getText() + " "
				+ ((TextView) row.findViewById(R.id.my_sensors_activity_paired_sensor_list_item_secondary_text)).getText();
	}
}
