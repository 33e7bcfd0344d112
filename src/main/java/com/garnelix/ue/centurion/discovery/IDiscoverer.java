/*
 * Contract for a device search that can start, stop and report what it found.
 */
package com.garnelix.ue.centurion.discovery;

import java.util.List;

public interface IDiscoverer{
    void beginDeviceSearch();
    void stopDeviceSearch();
    boolean isSearching();
    List<DiscoveryInfo> getFoundDevices();
}
