package com.htc.android.bluetooth.le.gatt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server Configuration (Server Characteristic Configuration)
 * <p>
 *
 * <pre>If subscription operation is permitted on a Characteristic Value,
 * the connection device is allowed to configure Characteristic Configuration Descriptor
 * in order to receive notifications or indications.
 * </pre>
 * <p>
 *
 * <pre>Since different connection devices may require different configurations,
 * each connected device must maintain a separate set of Broadcast Configurations.
 * </pre>
 *
 *
 * @hide
 */
public class BleServerConfig extends BleDescriptor implements Parcelable {

    // public constructors --------------------------------------------------------------------------------------------

    public BleServerConfig() {
        // Throws before returning; no BleServerConfig can be constructed here.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    // Parcelable implementations ------------------------------------------------------------------------------------
    public static final Parcelable.Creator<BleServerConfig> CREATOR = null;

    /**
     * Throws unconditionally, and CREATOR is null, so parcel round trips are not possible.
     */
    public BleServerConfig(Parcel in) {
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }


}
