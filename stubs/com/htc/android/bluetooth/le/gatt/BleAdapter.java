/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.gatt;

import android.bluetooth.BluetoothDevice;

public class BleAdapter {

    /**
     * The device type, compared by callers with BluetoothDevice.DEVICE_TYPE_LE.
     */
    public static int getDeviceType(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }
}
