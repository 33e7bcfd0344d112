/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * One open link between the phone and a stand-in speaker, as the transport adapter sees it.
 */
package com.garnelix.standin.speaker;

public interface SpeakerLink {

    /** Sends one whole message to the phone; the adapter cuts and frames it. Must not block. */
    void send(byte[] message);

    /** BLE links carry the phone's id and may need the speaker's authorization; SPP links never do. */
    boolean isBle();

    /** The speaker ends the link (it switches off, reboots or goes out of range). */
    void drop();
}
