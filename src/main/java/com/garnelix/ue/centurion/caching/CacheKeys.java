/*
 * Enumerates identifiers for values that can be cached, one constant per value.
 */
package com.garnelix.ue.centurion.caching;

public enum CacheKeys {
    FeatureCount,
    HardwareInfo,
    FirmwareRevision,
    SerialNumber,
    Name,
    DefaultName,
    NameMaxLength,
    WiFiMAC,

}
