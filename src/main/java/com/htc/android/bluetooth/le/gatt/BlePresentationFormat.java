package com.htc.android.bluetooth.le.gatt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Presentation format (Characteristic Presentation Format)
 * <p>
 * The Characteristic Presentation Format descriptor
 * (GATT UUID:0x2904) defines the format of the Characteristic Value.
 * Its descriptor value is seven octets long, and is composed of five components.
 *
 */
public class BlePresentationFormat extends BleDescriptor implements Parcelable {

    // constructor --------------------------------------------------------------------------------------------------------------------------------
    public BlePresentationFormat() {
        // Throws unconditionally; none of the setters or getters below can be reached on a real
        // instance.
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }

    // public methods -----------------------------------------------------------------------------------------------------------------------------
    public void setFormat(byte format) {
        // Format, exponent and namespace are single bytes while unit and description are shorts,
        // matching the one-octet and two-octet fields of the seven-octet descriptor value.
        throw new RuntimeException("Stub!");
    }


    public byte getFormat() {
        throw new RuntimeException("Stub!");
    }


    public void setExponent(byte exponent) {
        throw new RuntimeException("Stub!");
    }


    public byte getExponent() {
        throw new RuntimeException("Stub!");
    }


    /**
     * The unit is a 16-bit field; values above 0x7FFF appear negative in a Java short, so callers
     * must mask with 0xFFFF when comparing.
     */
    public void setUnit(short unit) {
        throw new RuntimeException("Stub!");
    }


    public short getUnit() {
        throw new RuntimeException("Stub!");
    }


    public void setNameSpace(byte nameSpace) {
        throw new RuntimeException("Stub!");
    }


    public byte getNameSpace() {
        throw new RuntimeException("Stub!");
    }


    /**
     * Like the unit, the description is a 16-bit field held in a signed short.
     */
    public void setDescr(short descr) {
        throw new RuntimeException("Stub!");
    }


    public short getDescr() {
        throw new RuntimeException("Stub!");
    }


    // Parcelable implementations ---------------------------------------------------------------------------------------------------------
    public static final Parcelable.Creator<BlePresentationFormat> CREATOR = null;

    /**
     * CREATOR is null, so unparcelling through the framework fails before this constructor is ever
     * called.
     */
    public BlePresentationFormat(Parcel in) {
        super((BleGattID) null);
        throw new RuntimeException("Stub!");
    }


}//end class BlePresentationFormat
