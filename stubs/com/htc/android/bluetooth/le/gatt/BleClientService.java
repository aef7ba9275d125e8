/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * Client side of one GATT service; subclasses override the callbacks.
 */
public abstract class BleClientService {

    public BleClientService(BleGattID serviceId) {
        throw new RuntimeException("Stub!");
    }


    public void onWriteCharacteristicComplete(int status, BluetoothDevice device, BleCharacteristic characteristic) {
        throw new RuntimeException("Stub!");
    }


    public void onRefreshComplete(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }


    public void onSetCharacteristicAuthRequirement(BluetoothDevice device, BleCharacteristic characteristic, int authReq) {
        throw new RuntimeException("Stub!");
    }


    public void onReadCharacteristicComplete(BluetoothDevice device, BleCharacteristic characteristic) {
        throw new RuntimeException("Stub!");
    }


    public void onCharacteristicChanged(BluetoothDevice device, BleCharacteristic characteristic) {
        throw new RuntimeException("Stub!");
    }
}
