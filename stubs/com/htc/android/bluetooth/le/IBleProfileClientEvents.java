/*
 * Stand-in for the HTC Bluetooth LE SDK (not on Maven Central), in the style of the in-tree HTC stubs:
 * only the members the callers in com/htc and com/elvalio use, every body "Stub!". Unreachable at run time
 * (BLEDeviceFactory.checkHtcBLESupport() returns false).
 */
package com.htc.android.bluetooth.le;

/**
 * Events of a client profile; no members are called on it by the callers in the tree.
 */
public interface IBleProfileClientEvents {
}
