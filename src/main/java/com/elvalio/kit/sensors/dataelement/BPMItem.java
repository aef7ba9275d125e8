/*
 * Marker subtype of DeviceItem returned by getBPM(); it adds no members.
 */
package com.elvalio.kit.sensors.dataelement;

public class BPMItem extends DeviceItem {
}
