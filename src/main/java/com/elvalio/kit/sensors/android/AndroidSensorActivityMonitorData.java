/*
 * Keeps one three-axis reading as three mutable floats: the constructor sets all axes at once, and
 * each axis has its own getter and setter, so an existing sample can be changed in place.
 */
package com.elvalio.kit.sensors.android;

/**
 * One accelerometer sample: the acceleration along x, y and z in m/s^2.
 */
public class AndroidSensorActivityMonitorData {

    private float x;
    private float y;
    private float z;

    public AndroidSensorActivityMonitorData( float x, float y, float z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public void setX( float x ) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY( float y ) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ( float z ) {
        this.z = z;
    }
}
