/*
 * Declares an abstract base for a GATT server service. It has constructors taking an ID and an
 * instance number, with an optional primary flag. It has calls to create, start, stop and delete
 * the service, to add characteristics and included services, and to answer reads and push
 * notifications or indications, plus overridable event callbacks. Every constructor and method
 * body throws a RuntimeException, so any call fails at run time and only the signatures can be
 * used.
 */
package com.htc.android.bluetooth.le.gatt;

/**
 * Because the class is abstract, it is created only through a subclass, and that subclass's
 * constructor must call one of the constructors below, so it throws too.
 */
public abstract class BleServerService {

    public BleServerService(BleGattID uuid, int instanceId) {
        throw new RuntimeException("Stub!");
    }


    /**
     * This takes the same values as the two-argument form plus a byte flag, and it throws before
     * storing anything.
     */
    public BleServerService(BleGattID uuid, byte isPrimary, int instanceId) {
        throw new RuntimeException("Stub!");
    }


    protected void setServiceHandle(int serviceHandle) {
        throw new RuntimeException("Stub!");
    }


    /**
     * Set the service instance id.
     *
     * @param instanceId
     * @hide
     */
    protected void setServiceInstance(int instanceId) {
        throw new RuntimeException("Stub!");
    }


    /**
     * Get the current service handle.
     *
     * @return
     * @hide
     */
    protected int getServiceHandle() {
        throw new RuntimeException("Stub!");
    }


    protected BleGattID getUuid() {
        throw new RuntimeException("Stub!");
    }


    public void createService() {
        throw new RuntimeException("Stub!");
    }


    public void deleteService() {
        throw new RuntimeException("Stub!");
    }


    public void startService() {
        throw new RuntimeException("Stub!");
    }


    public void stopService() {
        throw new RuntimeException("Stub!");
    }


    /**
     * Add included service at the current server service.
     *
     * @param includeService
     */
    public void addIncludedService(BleServerService includeService) {
        throw new RuntimeException("Stub!");
    }


    public void updateCharacteristic(BleCharacteristic characteristic) {
        throw new RuntimeException("Stub!");
    }


    /**
     * The two sendResponse overloads order their arguments differently: this one takes value
     * before handle, while the longer one takes handle, status, value and offset, then a flag.
     * Calls must match the int and byte[] positions of the overload chosen.
     */
    public void sendResponse(String deviceAddr, int transId, byte[] value, int handle) {
        throw new RuntimeException("Stub!");
    }


    public void sendResponse(String deviceAddr, int transId, int handle, int status, byte[] value, int offset, boolean callbackToLeStack) {
        throw new RuntimeException("Stub!");
    }


    public void sendNotification(String deviceAddress, int attrHandle, byte[] value) {
        throw new RuntimeException("Stub!");
    }


    public void sendIndication(String deviceAddress, int attrHandle, byte[] value) {
        throw new RuntimeException("Stub!");
    }


    public void addCharacteristic(BleCharacteristic blueCharacteristic) {
        throw new RuntimeException("Stub!");
    }


    public boolean isStarted() {
        throw new RuntimeException("Stub!");
    }

    public boolean isRegistered() {
        throw new RuntimeException("Stub!");
    }

    /**
     * These callbacks are public and non-final, so a subclass can override them, and an override
     * that does not call super never reaches the throw in these bodies.
     */
    public void onIncludedServiceAdded (byte status, BleServerService server){ throw new RuntimeException("Stub!"); }
    public void onCharacteristicAdded (byte status, BleCharacteristic characteristic){ throw new RuntimeException("Stub!"); }
    public void onResponseSendCompleted (byte status, BleCharacteristic attribute){ throw new RuntimeException("Stub!"); }
    public void onCharacteristicRead(String deviceAddr, int transId, int offset, BleCharacteristic characteristic){ throw new RuntimeException("Stub!"); }
    public void onCharacteristicWrite(String deviceAddr, BleCharacteristic characteristic){ throw new RuntimeException("Stub!"); }
}
