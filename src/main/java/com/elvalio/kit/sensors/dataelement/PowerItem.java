/*
 * Marker subtype of DeviceItem returned by getPower(); it adds no members.
 */
package com.elvalio.kit.sensors.dataelement;

public class PowerItem extends DeviceItem {
}
