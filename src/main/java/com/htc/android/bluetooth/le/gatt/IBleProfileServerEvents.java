package com.htc.android.bluetooth.le.gatt;

/**
 * The profile server is safe to execute URI instruction
 * and the Bluetooth LE protocol is successfully registered service.
 *
 * @hide
 */
public interface IBleProfileServerEvents {

    /**
     * The initialized will triggered only one time when application first register.
     *
     */
    void onInitialized(boolean bSuccess);
    /**
     * The flag reports the started state; onStopped carries no status at all.
     */
    void onStarted(boolean mIsStarted);
    void onStopped();

    void onClientConnected(String strAddress, boolean bConnected);
    /**
     * status is a plain int; its meaning is not defined in this interface.
     */
    void onAppRegisterCompleted(int clientIf, int status);

    void onOpenCancelCompleted(int status);
    void onOpenCompleted(int status);

    void onCloseCompleted(int status);

    /**
     * Both the peer MTU and the local MTU are reported, along with the status of the exchange.
     */
    void onAttributeMtuExchange(String strDeviceAddr,int deviceMtu, int myMtu, int status);

}
