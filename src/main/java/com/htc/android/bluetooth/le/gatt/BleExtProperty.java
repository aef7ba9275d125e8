package com.htc.android.bluetooth.le.gatt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * From the Bluetooth spec:
 *
 * <pre>
 * 3.3.3.1 Characteristic Extended Properties
 *
 * The Characteristic Extended Properties descriptor defines additional
 * characteristic properties.
 * Its descriptor value is one octet long and contains one bit field.
 *
 * The Reliable Write bit, when set to 1: indicates that the characteristic can
 * be reliably written.
 * The Writable Auxiliaries bit, when set to 1: indicates that writing to the
 * characteristic descriptor is permitted.
 * </pre>
 *
 * @hide
 */
public class BleExtProperty extends BleDescriptor implements Parcelable {

    // public constructors --------------------------------------------------------------------------------------------

    public BleExtProperty() {
        // Every constructor here throws before returning, so no BleExtProperty instance can be
        // built; the super call exists only because the subclass must name a superclass
        // constructor first.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    // Parcelable implementations ------------------------------------------------------------------------------------
    public static final Parcelable.Creator<BleExtProperty> CREATOR = null;

    /**
     * Also throws unconditionally, so CREATOR being null is never reached through this path.
     */
    public BleExtProperty(Parcel in) {
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }


}
