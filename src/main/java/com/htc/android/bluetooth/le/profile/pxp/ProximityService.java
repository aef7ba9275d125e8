/*
 * Declares an Android Service for proximity devices with five intent action strings and a Binder
 * subclass for local binding. Its methods look up, create, update, enable, disable and remove
 * ProximityReporter records, write link-loss alert levels and start a find-me action by address.
 * Every constructor and method throws a RuntimeException, including the onCreate, onBind and
 * onDestroy lifecycle callbacks, so the service can be neither started nor bound.
 */
package com.htc.android.bluetooth.le.profile.pxp;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ProximityService extends Service {

    public static final String PROXIMITY_CONNECT = "com.htc.android.bluetooth.le.proximityservice.connect";
    /**
     * This constant is named DELETE, but its string ends in remove; senders and receivers must
     * match the string value, not the constant's name.
     */
    public static final String PROXIMITY_DELETE = "com.htc.android.bluetooth.le.proximityservice.remove";
    public static final String PROXIMITY_DISCONNECT = "com.htc.android.bluetooth.le.proximityservice.disconnect";
    public static final String PROXIMITY_INSERT = "com.htc.android.bluetooth.le.proximityservice.insert";
    public static final String PROXIMITY_UPDATE = "com.htc.android.bluetooth.le.proximityservice.update";

    /**
     * LocalBinder is a non-static inner class, so it can only be built through an enclosing
     * ProximityService instance, and its constructor throws.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
            throw new RuntimeException("Stub!");
        }
    }

    public ProximityService() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new RuntimeException("Stub!");
    }

    public void findme(String address) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onCreate() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onDestroy() {
        throw new RuntimeException("Stub!");
    }

    public void checkNewPairedDevices() {
        throw new RuntimeException("Stub!");
    }

    public boolean isAddressInDatabase(String address) {
        throw new RuntimeException("Stub!");
    }

    public ProximityReporter getProximityReporter(String address) {
        throw new RuntimeException("Stub!");
    }

    public ProximityReporter createProximityReporter(String address) {
        throw new RuntimeException("Stub!");
    }

    public void writeLinkLossAlertLevel(ProximityReporter reporter) {
        throw new RuntimeException("Stub!");
    }

    /**
     * There are two overloads: one takes a ProximityReporter, the other takes a device with an
     * explicit byte level of the same type as the ALERT_LEVEL constants.
     */
    public void writeLinkLossAlertLevel(BluetoothDevice device, byte alertLevel) {
        throw new RuntimeException("Stub!");
    }

    public void update(ProximityReporter reporter, boolean disconnectedAlertSound, boolean disconnectedAlertVibrate) {
        throw new RuntimeException("Stub!");
    }

    public void remove(BluetoothDevice device, boolean removeBondAndDatabase) {
        throw new RuntimeException("Stub!");
    }

    public void enable(ProximityReporter reporter) {
        throw new RuntimeException("Stub!");
    }

    public void disable(ProximityReporter reporter) {
        throw new RuntimeException("Stub!");
    }

}
