/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.gatt;

import android.os.Parcel;

/**
 * Base of the descriptor classes; it implements the Parcelable methods its subclasses declare.
 */
public class BleDescriptor {

    public BleDescriptor(BleGattID gattId) {
        throw new RuntimeException("Stub!");
    }


    public int describeContents() {
        throw new RuntimeException("Stub!");
    }


    public void writeToParcel(Parcel dest, int flags) {
        throw new RuntimeException("Stub!");
    }
}
