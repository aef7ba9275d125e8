/*
 * Declares a BLE GATT client on top of BleClientService, overriding the same device callbacks for
 * characteristic reads, writes, changes, refreshes and auth requirements. Every constructor and
 * method body throws RuntimeException, so none returns normally.
 */
package com.htc.android.bluetooth.le.service.lls;

import android.bluetooth.BluetoothDevice;

import com.htc.android.bluetooth.le.gatt.BleCharacteristic;
import com.htc.android.bluetooth.le.gatt.BleClientService;
import com.htc.android.bluetooth.le.gatt.BleGattID;

public class LinkLossServiceClient extends BleClientService {
    public static String TAG;
    /**
     * Public static and mutable; unassigned in this class, so its default is null.
     */
    public static BleGattID myUuid;

    public LinkLossServiceClient() {
        // The BleGattID cast settles overload resolution for the null argument, and this super
        // call must come first in the constructor.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onWriteCharacteristicComplete(int status, BluetoothDevice device, BleCharacteristic ch) {
        throw new RuntimeException("Stub!");
    }

    public void characteristicsRetrieved(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onRefreshComplete(BluetoothDevice device) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onSetCharacteristicAuthRequirement(BluetoothDevice device, BleCharacteristic ch, int authReq) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onReadCharacteristicComplete(BluetoothDevice device, BleCharacteristic ch) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onCharacteristicChanged(BluetoothDevice device, BleCharacteristic ch) {
        throw new RuntimeException("Stub!");
    }
}
