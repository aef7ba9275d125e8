/*
 * Defines a Bluetooth LE GATT client by extending BleClientService and overriding its per-device
 * callbacks for characteristic writes, reads, change notifications, refreshes and auth
 * requirements. Every body, the constructor's included, throws RuntimeException.
 */
package com.htc.android.bluetooth.le.service.ias;

import android.bluetooth.BluetoothDevice;

import com.htc.android.bluetooth.le.gatt.BleCharacteristic;
import com.htc.android.bluetooth.le.gatt.BleClientService;
import com.htc.android.bluetooth.le.gatt.BleGattID;

public class ImmediateAlertServiceClient extends BleClientService {
    public static String TAG;
    /**
     * Static and not final; nothing here assigns it, so it stays null until other code sets it.
     */
    public static BleGattID myUuid;

    public ImmediateAlertServiceClient() {
        // Casting null to BleGattID selects which superclass constructor overload runs; Java
        // requires this call before the throw.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onWriteCharacteristicComplete(int status, BluetoothDevice device, BleCharacteristic characteristic) {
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
    public void onSetCharacteristicAuthRequirement(BluetoothDevice device, BleCharacteristic characteristic, int authReq) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onReadCharacteristicComplete(BluetoothDevice device, BleCharacteristic characteristic) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onCharacteristicChanged(BluetoothDevice device, BleCharacteristic characteristic) {
        throw new RuntimeException("Stub!");
    }
}
