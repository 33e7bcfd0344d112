package com.garnelix.logiux.newjackcity.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers speaker names by address for the life of the app process, so a speaker seen again
 * shows its name before it is fetched anew.
 */
public class NameCacher {

    private static final Map<String, String> sNames = new HashMap<>();

    private NameCacher() {
    }

    /**
     * The cached name of the address, or null.
     */
    public static synchronized String checkDeviceName(String address) {
        return sNames.get(address);
    }

    public static synchronized void saveDeviceName(String address, String name) {
        sNames.put(address, name);
    }
}
