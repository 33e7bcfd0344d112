/*
 * Holds one process-wide instance with the connected grouping members keyed by address, plus the
 * broadcaster status and audio mode that callers last set. addOrUpdate adds or replaces a member
 * and stamps the update time, and readers get a copy of the members. Only get() is synchronized.
 */
package com.garnelix.logiux.newjackcity.helper;

import com.garnelix.logiux.newjackcity.model.GroupingMember;
import com.garnelix.ue.centurion.devicedata.AudioMode;
import com.garnelix.ue.centurion.devicedata.BroadcasterStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Caches the connected grouping members, the current broadcaster state
 * and the audio mode.
 */
public class ReceiverCache {
    private static final long CACHE_LIFETIME = 15 * 60 * 1000; //15 minutes in millis

    private static ReceiverCache sCacher = null;
    private HashMap<String, GroupingMember> connectedMemberCache = new HashMap<>();
    private BroadcasterStatus currentBroadcasterState;
    private AudioMode audioMode;
    private long cacheUpdated;


    public static synchronized ReceiverCache get() {
        if (sCacher == null) {
            sCacher = new ReceiverCache();
        }
        return sCacher;
    }

    private ReceiverCache() {

    }

    public void setCurrentBroadcasterState(BroadcasterStatus status) {
        this.currentBroadcasterState = status;
    }

    public void addOrUpdate(GroupingMember member) {
        // A member whose address is already cached replaces the old entry.
        connectedMemberCache.put(member.getAddress(), member);
        cacheUpdated = System.currentTimeMillis();
    }

    public void remove(String address) {
        if (connectedMemberCache.containsKey(address)) {
            connectedMemberCache.remove(address);
        }
    }

    public void clear() {
        connectedMemberCache.clear();
    }

    public BroadcasterStatus getCurrentBroadcasterState() {
        return currentBroadcasterState;
    }

    public List<GroupingMember> getCachedReceivers() {
        // Copies the values so that callers can change the list without touching the map.
        return new ArrayList<>(connectedMemberCache.values());
    }

    /**
     * Fresh while at most 900000 ms have passed since the last addOrUpdate. Before any add,
     * cacheUpdated is 0, so this is false.
     */
    private boolean isCacheFresh() {
        return (System.currentTimeMillis() - cacheUpdated) <= CACHE_LIFETIME;
    }

    private boolean isCacheEmpty() {
        return connectedMemberCache.isEmpty();
    }

    /**
     * Depends only on the map being non-empty; age is not checked.
     */
    public boolean isCacheValid() {
        return !isCacheEmpty();
    }

    public void setAudioMode(AudioMode mode) {
        this.audioMode = mode;
    }

    public AudioMode getAudioMode() {
        return audioMode;
    }
}
