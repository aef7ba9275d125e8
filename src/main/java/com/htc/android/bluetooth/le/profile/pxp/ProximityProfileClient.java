/*
 * Declares a Bluetooth LE client profile that overrides BleClientProfile's callbacks for
 * initialization, device connection, disconnection, refresh and registration, and adds three
 * alert-level byte constants. Every constructor and callback body throws a RuntimeException, so no
 * instance can be created and no callback returns normally.
 */
package com.htc.android.bluetooth.le.profile.pxp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.htc.android.bluetooth.le.IBleProfileClientEvents;
import com.htc.android.bluetooth.le.gatt.BleClientProfile;
import com.htc.android.bluetooth.le.gatt.BleClientService;
import com.htc.android.bluetooth.le.gatt.BleGattID;

import java.util.ArrayList;

public class ProximityProfileClient extends BleClientProfile {

    /**
     * Alert levels as the bytes 0, 1 and 2; ProximityReporter declares the same three constants
     * with the same values, so changing one set alone makes them disagree.
     */
    public static final byte ALERT_LEVEL_HIGH = (byte) 0x02;
    public static final byte ALERT_LEVEL_LOW = (byte) 0x01;
    public static final byte ALERT_LEVEL_NONE = (byte) 0x00;

    public ArrayList<BleClientService> mServices;

    public ProximityProfileClient(Context context, IBleProfileClientEvents listener) {
        // The superclass constructor runs with null arguments before the throw below; context and
        // listener are never passed to it.
        super((Context) null, (BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onInitialized(boolean success) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onRefreshed(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onProfileRegistered() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onProfileDeregistered() {
        throw new RuntimeException("Stub!");
    }

}
