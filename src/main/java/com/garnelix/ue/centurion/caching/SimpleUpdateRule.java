/*
 * Caches whatever value call receives under a fixed key and level in the given Cacher, replacing
 * any earlier entry, and returns null; the key and cacher must be non-null.
 */
package com.garnelix.ue.centurion.caching;

import com.google.common.base.Preconditions;

import rx.functions.Func1;

public class SimpleUpdateRule<T> implements Func1<T, Void> {
    protected String mKey;
    protected int mLevel;
    protected Cacher mChacher;

    public SimpleUpdateRule(String key, int cacheLevel, Cacher cacher) {
        mKey = Preconditions.checkNotNull(key);
        mLevel = cacheLevel;
        mChacher = Preconditions.checkNotNull(cacher);
    }

    @Override
    public Void call(T t) {
        mChacher.cache(t, mKey, mLevel);
        return null;
    }
}
