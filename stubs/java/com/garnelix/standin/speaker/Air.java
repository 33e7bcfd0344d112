/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * The stand-in speakers that are in range of one another and of the phone, so that a receiver can
 * find the broadcaster whose network it is told to join.
 */
package com.garnelix.standin.speaker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Air {
    private final List<SpeakerCore> speakers = new CopyOnWriteArrayList<>();

    void add(SpeakerCore speaker) {
        speakers.add(speaker);
    }

    public List<SpeakerCore> speakers() {
        return new ArrayList<>(speakers);
    }

    public SpeakerCore find(String address) {
        for (SpeakerCore speaker : speakers) {
            if (speaker.address().equalsIgnoreCase(address)) {
                return speaker;
            }
        }
        return null;
    }

    /** Stops every speaker's clock (end of a test). */
    public void shutdown() {
        for (SpeakerCore speaker : speakers) {
            speaker.shutdown();
        }
        speakers.clear();
    }
}
