/*
 * Speed reading; AndroidDevice sets isSpeedInMph to true when it fills dataValue from an mph
 * source.
 */
package com.elvalio.kit.sensors.dataelement;

public class SpeedItem extends DeviceItem {

 public boolean isSpeedInMph;

}
