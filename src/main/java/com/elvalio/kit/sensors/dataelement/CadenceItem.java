/*
 * Marker subtype of DeviceItem returned by getCadence(); it adds no members.
 */
package com.elvalio.kit.sensors.dataelement;

public class CadenceItem extends DeviceItem {
}
