/*
 * Holds the settings and last-known state of one proximity device, keyed by an address string, and
 * declares static methods for a database and a collection of such records looked up by address.
 * Instances come from an address or from a database Cursor, and they offer a ContentValues form
 * and insert, update and delete methods. Every constructor and method throws a RuntimeException,
 * so none of these paths returns normally, and only the public fields and constants can be used as
 * declared.
 */
package com.htc.android.bluetooth.le.profile.pxp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.Collection;

public class ProximityReporter {

    public static final byte ALERT_LEVEL_HIGH = (byte) 0x02;
    public static final byte ALERT_LEVEL_LOW = (byte) 0x01;
    public static final byte ALERT_LEVEL_NONE = (byte) 0x00;
    /**
     * These are public, non-final fields with no accessors, so any code holding an instance can
     * change them directly.
     */
    public float accuracy;
    public String bluetoothDeviceName;
    public long cachedDisconnectStartTime;
    public Location cachedLocation;
    public int currentTxPowerLevel;
    public boolean enabled;
    public boolean immediateAlertSupported;
    public boolean isConnected;
    public double latitude;
    public boolean localLinkLossAlertSound;
    public String localLinkLossAlertSoundName;
    public String localLinkLossAlertSoundUri;
    public boolean localLinkLossAlertVibrate;
    public boolean localPathLossAlertSound;
    public String localPathLossAlertSoundName;
    public String localPathLossAlertSoundUri;
    public boolean localPathLossAlertVibrate;
    public double longitude;
    public String nickname;
    /**
     * These three fields are byte-typed, like the ALERT_LEVEL constants above.
     */
    public byte remoteLinkLossAlertLevel;
    public byte remotePathLossAlertLevel;
    public byte remotePathLossThreshold;
    public String address;
    public long timestamp;

    public ProximityReporter(String address) {
        throw new RuntimeException("Stub!");
    }

    public ProximityReporter(Cursor c) {
        throw new RuntimeException("Stub!");
    }

    public void updateBluetoothDeviceName() {
        throw new RuntimeException("Stub!");
    }

    public String getName() {
        throw new RuntimeException("Stub!");
    }

    public ContentValues toContentValues(boolean allFields) {
        throw new RuntimeException("Stub!");
    }

    public long insert() {
        throw new RuntimeException("Stub!");
    }

    public long update() {
        throw new RuntimeException("Stub!");
    }

    public long delete() {
        throw new RuntimeException("Stub!");
    }

    public static long delete(String address) {
        throw new RuntimeException("Stub!");
    }

    public static long deleteAll() {
        throw new RuntimeException("Stub!");
    }

    /**
     * These static methods act on class-level state rather than on one instance, and each throws a
     * RuntimeException when called, like the instance methods above.
     */
    public static void initDatabase(Context context) {
        throw new RuntimeException("Stub!");
    }

    public static void closeDatabase() {
        throw new RuntimeException("Stub!");
    }

    public static void loadAll() {
        throw new RuntimeException("Stub!");
    }

    public static ProximityReporter get(String address) {
        throw new RuntimeException("Stub!");
    }

    public static boolean containsKey(String address) {
        throw new RuntimeException("Stub!");
    }

    public static Collection<ProximityReporter> getAll() {
        throw new RuntimeException("Stub!");
    }

}
