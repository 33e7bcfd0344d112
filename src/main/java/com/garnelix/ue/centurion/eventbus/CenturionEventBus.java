package com.garnelix.ue.centurion.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * A lightweight event-bus used internally to publish events.
 * <p>
 * Extends the greenrobot {@link EventBus} and exposes a single shared instance.
 * @see #get()
 */
public class CenturionEventBus extends EventBus {
    private static EventBus instance;

    private CenturionEventBus(){}

    /**
     * Returns the shared bus, creating it on first use.
     * @return {@link EventBus} instance, never null {@link EventBus}
     */
    public static synchronized EventBus get(){
        // Created on first call and reused after that. The bus is separate from
        // EventBus.getDefault(), so subscribers must register on this one.
        if( instance == null ){
            instance = CenturionEventBus.builder().build();
        }
        return instance;
    }
}
