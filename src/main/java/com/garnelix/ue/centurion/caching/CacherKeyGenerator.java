package com.garnelix.ue.centurion.caching;

import com.google.common.base.Joiner;

/**
 * Set of utility functions, which generate cache key based on feature and function id
 */
public class CacherKeyGenerator {
    /**
     * Builds "feature.function.args", joined by "; " with nulls skipped. (5, 2, "a", null, 3)
     * gives "5.2.a; 3", so a null argument gives the same key as leaving it out.
     */
    public static String getCacheKey(int featureId, int functionId, Object... arguments) {
        return String.valueOf(featureId) +
                "." +
                functionId +
                "." +
                Joiner.on("; ")
                        .skipNulls()
                        .join(arguments);
    }
}
