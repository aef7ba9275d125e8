/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.profile.hrm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Heart rate profile client; it reports through the com.htc.action.hrm_* broadcasts HtcBLEDevice receives.
 */
public class BluetoothHrmClient {

    public BluetoothHrmClient(Context context) {
        throw new RuntimeException("Stub!");
    }


    public void connectBackground(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    public void cancelBackgroundConnection(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    public void readBodySensorLocationCharacteristic(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    synchronized public void deregister() throws InterruptedException {
        throw new RuntimeException("Stub!");
    }


    public void finish() {
        throw new RuntimeException("Stub!");
    }
}
