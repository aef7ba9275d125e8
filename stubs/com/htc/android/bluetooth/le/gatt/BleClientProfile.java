/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Client side of a GATT profile; subclasses override the callbacks.
 */
public abstract class BleClientProfile {

    public BleClientProfile(Context context, BleGattID profileId) {
        throw new RuntimeException("Stub!");
    }


    public void onInitialized(boolean success) {
        throw new RuntimeException("Stub!");
    }


    public void onDeviceConnected(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    public void onDeviceDisconnected(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    public void onRefreshed(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    public void onProfileRegistered() {
        throw new RuntimeException("Stub!");
    }


    public void onProfileDeregistered() {
        throw new RuntimeException("Stub!");
    }
}
