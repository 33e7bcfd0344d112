/*
 * Keeps values in memory under string keys, each stamped with the time it was stored and one of
 * four cache levels. cache stores or replaces an entry, and getCacheValue looks it up and asks
 * checkCacheEntity whether it is still valid, removing it when it is not. Permanent entries never
 * expire, while the other three levels expire a fixed number of milliseconds after they were
 * stored.
 */
package com.garnelix.ue.centurion.caching;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class, which implements caching functionality
 */
public class Cacher {
    /**
     * Levels 1 to 4 select the check in checkCacheEntity; any other int falls to the default
     * branch, so that entry counts as expired on its first read.
     */
    public static final int CACHE_LEVEL_PERMANENT = 1;
    public static final int CACHE_LEVEL_LONG = 2;
    public static final int CACHE_LEVEL_MEDIUM = 3;
    public static final int CACHE_LEVEL_SHORT = 4;

    /**
     * Lifetimes in milliseconds for the three timed levels: 60, 20 and 5 seconds.
     */
    public static final int LEVEL_LONG_CACHE_TIMEOUT = 60000;
    public static final int LEVEL_MEDIUM_CACHE_TIMEOUT = 20000;
    public static final int LEVEL_SHORT_CACHE_TIMEOUT = 5000;

    private Map<String, CacheEntity> mCacheMap = Collections.synchronizedMap(new HashMap<>());

    public synchronized <T> void cache(T value, String key, @CacheLevel int cacheLevel) {
        mCacheMap.put(key, new CacheEntity(System.currentTimeMillis(), cacheLevel, value));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCacheValue(String key) {
        Object result = null;
        CacheEntity cacheEntity = mCacheMap.get(key);
        if (cacheEntity != null) {
            if (checkCacheEntity(cacheEntity)) {
                result = cacheEntity.value;
            } else {
                // Expired entries are dropped only here, when they are read, so an entry that is
                // never read again stays in the map.
                mCacheMap.remove(key);
            }
        }

        // Null comes back for a missing key, an expired entry or a stored null alike; the cast is
        // unchecked, so asking for the wrong T fails where the caller uses the result.
        return (T) result;
    }

    private boolean checkCacheEntity(CacheEntity cacheEntity) {
        int level = cacheEntity.level;
        switch (level) {
            case CACHE_LEVEL_PERMANENT:
                return checkCacheLevelPermanent(cacheEntity);
            case CACHE_LEVEL_LONG:
                return checkCacheLevelLong(cacheEntity);
            case CACHE_LEVEL_MEDIUM:
                return checkCacheLevelMedium(cacheEntity);
            case CACHE_LEVEL_SHORT:
                return checkCacheLevelShort(cacheEntity);
            default:
                return false;
        }
    }

    private boolean checkCacheLevelLong(CacheEntity cacheEntity) {
        return checkTimedCache(cacheEntity, LEVEL_LONG_CACHE_TIMEOUT);
    }

    private boolean checkCacheLevelMedium(CacheEntity cacheEntity) {

        return checkTimedCache(cacheEntity, LEVEL_MEDIUM_CACHE_TIMEOUT);
    }

    private boolean checkCacheLevelShort(CacheEntity cacheEntity) {
        return checkTimedCache(cacheEntity, LEVEL_SHORT_CACHE_TIMEOUT);
    }

    private boolean checkTimedCache(CacheEntity cacheEntity, int timeout) {
        // The comparison is strict: a medium entry stored at t=1000 is valid at t=20999 (19999 <
        // 20000) and expired at t=21000.
        return System.currentTimeMillis() - cacheEntity.timestamp < timeout;
    }

    private boolean checkCacheLevelPermanent(CacheEntity cacheEntity) {
        return true;
    }

    private class CacheEntity {
        public CacheEntity(long timestamp, int level, Object value) {
            this.timestamp = timestamp;
            this.level = level;
            this.value = value;
        }

        long timestamp;
        int level;
        Object value;
    }
}
