/*
 * Each time call runs, it caches a value fixed at construction under a fixed key and level,
 * ignores its input and returns null. Value, key and cacher must be non-null or the constructor
 * throws, but the level is not checked.
 */
package com.garnelix.ue.centurion.caching;

import com.google.common.base.Preconditions;

import rx.functions.Func1;

/**
 * Update rule which caches a preset value when invoked
 */
public class SetterUpdateRule<T> implements Func1<Void, Void> {
    protected String mKey;
    protected int mLevel;
    protected Cacher mChacher;
    private T mValue;

    public SetterUpdateRule(T value, String key, int cacheLevel, Cacher chacher) {
        mValue = Preconditions.checkNotNull(value);
        mKey = Preconditions.checkNotNull(key);
        mLevel = cacheLevel;
        mChacher = Preconditions.checkNotNull(chacher);
    }

    @Override
    public Void call(Void aVoid) {
        mChacher.cache(mValue, mKey, mLevel);
        return null;
    }
}
