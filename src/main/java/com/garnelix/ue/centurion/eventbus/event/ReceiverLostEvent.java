package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

/**
 * Discovery event triggered whenever one of the previously discovered
 * receivers has been lost or is unreachable.
 */
public class ReceiverLostEvent {
    public final IDiscoveryInfo discoveryInfo;

    /**
     * Notification is sent whenever a receiver is lost from discovery.
     *
     * @param discoveryInfo discovery information previously reported.
     */
    public ReceiverLostEvent(IDiscoveryInfo discoveryInfo) {
        // Stored as given. The reference is neither copied nor checked for null.
        this.discoveryInfo = discoveryInfo;
    }
}
