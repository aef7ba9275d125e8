/*
 * Declares a descriptor type tied to a GATT ID that can be built directly or from a Parcel, with a
 * Parcelable CREATOR set to null. Both constructors throw a RuntimeException after the superclass
 * call.
 */
package com.htc.android.bluetooth.le.gatt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstraction class to used with {@link com.htc.android.bluetooth.le.gatt.BleCharacteristic}class
 */
public class BleUserDescriptor extends BleDescriptor implements Parcelable {
    // public constructors --------------------------------------------------------------------------------------------

    public BleUserDescriptor(BleGattID gattId) {
        // The gattId argument is not passed on: the super call gets a null BleGattID, and the cast
        // selects that superclass constructor overload.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    // Parcelable implementations ------------------------------------------------------------------------------------
    public static final Parcelable.Creator<BleUserDescriptor> CREATOR = null;

    public BleUserDescriptor(Parcel in) {
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }
}//end class BleUserDescriptor
