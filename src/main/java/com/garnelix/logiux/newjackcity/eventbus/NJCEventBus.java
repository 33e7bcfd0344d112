/*
 * Lazily creates one process-wide greenrobot EventBus on the first get() call and installs it as
 * the library default, so later EventBus.getDefault() calls return the same bus. The synchronized
 * method keeps two threads from building it twice. The private constructor blocks instances of
 * this subclass, and get() hands out a plain EventBus.
 */
package com.garnelix.logiux.newjackcity.eventbus;

import org.greenrobot.eventbus.EventBus;

public class NJCEventBus extends EventBus {
    private NJCEventBus() {
    }

    private static EventBus sharedInstance;

    public static synchronized EventBus get() {
        if (sharedInstance == null) {
            // installDefaultEventBus throws if a default bus already exists, so
            // EventBus.getDefault() must not run before the first get(); subscriber exceptions are
            // not rethrown to the poster.
            sharedInstance = EventBus.builder()
                    .throwSubscriberException(false) // TODO: maybe throw some exceptions?
                    .installDefaultEventBus();
        }
        return sharedInstance;
    }
}
