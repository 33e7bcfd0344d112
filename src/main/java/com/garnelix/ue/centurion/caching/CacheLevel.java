package com.garnelix.ue.centurion.caching;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int as one of the Cacher.CACHE_LEVEL_* values.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CacheLevel {
}
