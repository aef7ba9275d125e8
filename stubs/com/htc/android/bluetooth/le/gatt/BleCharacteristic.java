/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.gatt;

/**
 * A GATT characteristic; used only as a type by the callers.
 */
public class BleCharacteristic {

    public BleCharacteristic() {
        throw new RuntimeException("Stub!");
    }
}
