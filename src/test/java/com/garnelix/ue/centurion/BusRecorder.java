/*
 * Collects events posted to CenturionEventBus in arrival order and lets test threads block until
 * enough events of one type have arrived. onEvent appends and wakes waiters on the same monitor
 * that await and all hold, so the list is only touched under that lock. Events posted before
 * listen() registers the recorder are absent, so tests call it before the action they wait on.
 */
package com.garnelix.ue.centurion;

import com.garnelix.ue.centurion.eventbus.CenturionEventBus;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Records every event posted on CenturionEventBus, so a test can wait for one. */
public final class BusRecorder {

    /**
     * Never cleared, so the n counted by await starts at registration.
     */
    private final List<Object> events = new ArrayList<>();

    public static BusRecorder listen() {
        BusRecorder recorder = new BusRecorder();
        CenturionEventBus.get().register(recorder);
        return recorder;
    }

    @Subscribe
    public synchronized void onEvent(Object event) {
        events.add(event);
        notifyAll();
    }

    /** The n-th (from 1) event of this type, waiting up to 15 s for it. */
    public synchronized <T> T await(Class<T> type, int n) throws InterruptedException {
        // The deadline is fixed once; each wake-up recounts, since events of other types also wake
        // the waiter.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (true) {
            List<T> seen = all(type);
            if (seen.size() >= n) {
                return seen.get(n - 1);
            }
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new AssertionError("no " + type.getSimpleName() + " #" + n + " in " + events);
            }
            // Releases the monitor while waiting, so onEvent can add events.
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
    }

    public <T> T await(Class<T> type) throws InterruptedException {
        return await(type, 1);
    }

    public synchronized <T> List<T> all(Class<T> type) {
        List<T> seen = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                seen.add(type.cast(event));
            }
        }
        return seen;
    }
}
