/*
 * Each call reads the cached value for one key from a Cacher and yields null when the entry is
 * absent or expired.
 */
package com.garnelix.ue.centurion.caching;

import com.google.common.base.Preconditions;

import rx.functions.Func0;

public class SimpleCheckRule<T> implements Func0<T> {
    private String mKey;
    private Cacher mChacher;

    public SimpleCheckRule(String key, Cacher chacher) {
        mKey = Preconditions.checkNotNull(key);
        mChacher = Preconditions.checkNotNull(chacher);
    }

    @Override
    public T call() {
        return mChacher.getCacheValue(mKey);
    }
}
