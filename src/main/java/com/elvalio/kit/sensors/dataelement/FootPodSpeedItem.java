/*
 * Marker subtype of DeviceItem returned by getFootPodSpeed(); it adds no members.
 */
package com.elvalio.kit.sensors.dataelement;

public class FootPodSpeedItem extends DeviceItem {
}
