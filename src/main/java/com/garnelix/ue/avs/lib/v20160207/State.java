package com.garnelix.ue.avs.lib.v20160207;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holder of a state value that can be read and updated atomically
 */
public class State<V> extends AtomicReference<V> {
    /**
     * Constructs a new atomic reference variable with the given initial value.
     * The reference is implemented using an {@link java.util.concurrent.atomic.AtomicReference}.
     *
     * @param state The initial value
     */
    public State(V state) {
        set(state);
    }
}
