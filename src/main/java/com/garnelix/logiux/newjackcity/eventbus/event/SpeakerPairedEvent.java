/*
 * Holds the discovery info passed at construction; there is no setter, so the value stays fixed.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;

public class SpeakerPairedEvent {
    private GenericDiscoveryInfo mInfo;

    public SpeakerPairedEvent(GenericDiscoveryInfo info) {
        mInfo = info;
    }

    public GenericDiscoveryInfo getInfo() {
        return mInfo;
    }
}
