/*
 * Marker subtype of DeviceItem returned by getFootPodStrideCount(); it adds no members.
 */
package com.elvalio.kit.sensors.dataelement;

public class FootPodStrideCountItem extends DeviceItem {
}
