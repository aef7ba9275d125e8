/*
 * Declares a target-side profile built on BleServerProfile. It has two action strings, the same
 * three alert levels as BluetoothFmpLocator, a package-private constructor, a static factory, and
 * overrides of the server event callbacks. Each constructor and method throws a RuntimeException
 * when called.
 */
package com.htc.android.bluetooth.le.profile.fmp;

import android.content.Context;

import com.htc.android.bluetooth.le.gatt.BleGattID;
import com.htc.android.bluetooth.le.gatt.BleServerProfile;

import java.util.ArrayList;

public class BluetoothFmpTarget extends BleServerProfile {

    // Broad cast action -----------------------------------------------------------------------------------------------
    public static final String CLIENT_CONNECTED = "com.htc.action.findmeprofile_client_connected";
    public static final String CLIENT_DISCONNECTED = "com.htc.action.findmeprofile_client_disconnected";

    // Const definitions -----------------------------------------------------------------------------------------------
    public static final int ALERT_LEVEL_NONE = 0x00;
    public static final int ALERT_LEVEL_LOW = 0x01;
    public static final int ALERT_LEVEL_HIGH = 0x02;


    /**
     * With no access modifier, this constructor is visible only inside its package, so outside
     * code can get an instance only through createProfile, which also throws.
     */
    BluetoothFmpTarget() {
        // The (ArrayList) null cast uses a raw type and, together with the other two casts,
        // selects the three-argument superclass constructor.
        super((Context) null, (BleGattID) null, (ArrayList) null);
        throw new RuntimeException("Stub!");
    }


    public static BluetoothFmpTarget createProfile(Context context) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onInitialized(boolean bresult) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onClientConnected(String strDevicAddr, boolean bConnected) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onCloseCompleted(int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onOpenCancelCompleted(int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onOpenCompleted(int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onStarted(boolean status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onStopped() {
        throw new RuntimeException("Stub!");
    }
}
