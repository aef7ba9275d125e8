/*
 * Declares a Find Me client profile built on BleClientProfile. It has two action strings, a public
 * list of client services, three alert levels, and constructors taking a Context with an optional
 * event handler. It also has an alert call for a device, deregistration, and overrides of the
 * profile's lifecycle and connection callbacks. Every constructor and method throws a
 * RuntimeException, so only the constants can be used without failure.
 */
package com.htc.android.bluetooth.le.profile.fmp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.htc.android.bluetooth.le.IBleProfileClientEvents;
import com.htc.android.bluetooth.le.gatt.BleClientProfile;
import com.htc.android.bluetooth.le.gatt.BleClientService;
import com.htc.android.bluetooth.le.gatt.BleGattID;

import java.util.ArrayList;

/**
 * Bluetooth Low Energy Find Me Profile
 */
public class BluetoothFmpLocator extends BleClientProfile {
    // Broadcast actions --------------------------------------------------------------------------------------------------------------------------
    public static final String FINDME_CONNECTED = "com.htc.action.findme_connected";
    public static final String FINDME_DISCONNECTED = "com.htc.action.findme_disconnected";

    // Variable -----------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<BleClientService> mServices;

    /**
     * Alert levels 0, 1 and 2 match the values BluetoothFmpTarget defines, so a level carries
     * between the two classes unchanged.
     */
    public static final int ALERT_LEVEL_NONE = 0x00;
    public static final int ALERT_LEVEL_LOW = 0x01;
    public static final int ALERT_LEVEL_HIGH = 0x02;

    // public functions ---------------------------------------------------------------------------------------------------------------------

    public BluetoothFmpLocator(Context context) {
        // The casts on null choose which superclass constructor runs, and neither the context nor
        // the handler argument is passed on.
        super((Context) null, (BleGattID) null);
        throw new RuntimeException("Stub!");
    }


    public BluetoothFmpLocator(Context context, IBleProfileClientEvents eventsHandler) {
        super((Context) null, (BleGattID) null);
        throw new RuntimeException("Stub!");
    }


    /**
     * This method synchronizes on the instance and declares InterruptedException, so callers must
     * catch or declare that checked exception even though the body throws a RuntimeException
     * first.
     */
    synchronized public void deregister() throws InterruptedException {
        throw new RuntimeException("Stub!");
    }


    public void alert(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onInitialized(boolean bsucess) {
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
    public void onRefreshed(BluetoothDevice dev) {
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
