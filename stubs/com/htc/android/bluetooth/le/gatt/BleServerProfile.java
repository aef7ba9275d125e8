/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le.gatt;

import android.content.Context;

import java.util.ArrayList;

/**
 * Server side of a GATT profile; subclasses override the IBleProfileServerEvents callbacks.
 */
public abstract class BleServerProfile implements IBleProfileServerEvents {

    public BleServerProfile(Context context, BleGattID profileId, ArrayList services) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onInitialized(boolean bSuccess) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onStarted(boolean mIsStarted) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onStopped() {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onClientConnected(String strAddress, boolean bConnected) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onAppRegisterCompleted(int clientIf, int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onOpenCancelCompleted(int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onOpenCompleted(int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onCloseCompleted(int status) {
        throw new RuntimeException("Stub!");
    }


    @Override
    public void onAttributeMtuExchange(String strDeviceAddr, int deviceMtu, int myMtu, int status) {
        throw new RuntimeException("Stub!");
    }
}
