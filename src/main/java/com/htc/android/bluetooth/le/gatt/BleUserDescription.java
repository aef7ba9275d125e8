package com.htc.android.bluetooth.le.gatt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User Description (Characteristic User Description)
 * <p>
 * The Characteristic User Description descriptor (GATT UUID: 0x2901)
 * defines a UTF-8 string that contains a user description of the Characteristic Value
 * to which the descriptor is associated.
 *
 */
public class BleUserDescription extends BleDescriptor implements Parcelable {
    // public constructors --------------------------------------------------------------------------------------------

    public BleUserDescription() {
        // Throws before returning; no BleUserDescription can be constructed.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    // Parcelable implementations ------------------------------------------------------------------------------------
    public static final Parcelable.Creator<BleUserDescription> CREATOR = null;

    /**
     * Throws unconditionally; with CREATOR null, this class cannot be unparcelled.
     */
    public BleUserDescription(Parcel in) {
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }


}
