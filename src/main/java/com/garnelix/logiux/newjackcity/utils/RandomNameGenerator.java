/*
 * Picks a random speaker name from string-array resources keyed by an integer color code. The
 * static block loads six arrays when the class is first loaded, using the application instance, so
 * that instance must already exist before first use. Twelve keys point to those six arrays.
 */
package com.garnelix.logiux.newjackcity.utils;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RandomNameGenerator {
    private static final Map<Integer, String[]> mNameMap = new HashMap<>();
    private static final Random mRandom = new Random();

    // Each color code and its variant (code + 6) share the same name list
    static {
        mNameMap.put(256, NJCApplication.getInstance().getResources().getStringArray(R.array.speaker_white_name));
        mNameMap.put(256 + 6, mNameMap.get(256));
        mNameMap.put(257, NJCApplication.getInstance().getResources().getStringArray(R.array.speaker_yellow_name));
        mNameMap.put(257 + 6, mNameMap.get(257));
        mNameMap.put(258, NJCApplication.getInstance().getResources().getStringArray(R.array.speaker_green_name));
        mNameMap.put(258 + 6, mNameMap.get(258));
        mNameMap.put(259, NJCApplication.getInstance().getResources().getStringArray(R.array.speaker_maroon_name));
        mNameMap.put(259 + 6, mNameMap.get(259));
        mNameMap.put(260, NJCApplication.getInstance().getResources().getStringArray(R.array.speaker_blue_name));
        mNameMap.put(260 + 6, mNameMap.get(260));
        mNameMap.put(261, NJCApplication.getInstance().getResources().getStringArray(R.array.speaker_dark_gray_name));
        mNameMap.put(261 + 6, mNameMap.get(261));
    }

    /**
     * A known code gets a random entry from its own list. For an unknown code such as 300, one of
     * the twelve keys is picked at random first and then a name from that key's list, so any input
     * still yields a name.
     */
    public static String getRandomName(int color) {
        if (mNameMap.containsKey(color)) {
            return getRandomItem(mNameMap.get(color));
        }

        Integer[] keys = new Integer[mNameMap.keySet().size()];
        keys = mNameMap.keySet().toArray(keys);
        int rand = getRandomItem(keys);
        return getRandomItem(mNameMap.get(rand));
    }

    /**
     * nextInt(length) returns a value from 0 to length-1. An empty array would make nextInt throw
     * IllegalArgumentException.
     */
    private static <T> T getRandomItem(T[] arr) {
        return arr[mRandom.nextInt(arr.length)];
    }
}
