/*
 * Marker subtype of DeviceItem returned by getFootPodDistance(); it adds no members.
 */
package com.elvalio.kit.sensors.dataelement;

public class FootPodDistanceItem extends DeviceItem {
}
