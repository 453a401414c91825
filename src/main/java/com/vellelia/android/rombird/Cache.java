/*
 * Cache keyed by CacheKey whose get always returns null and whose put keeps nothing, so every
 * lookup misses.
 */
package com.vellelia.android.rombird;

import org.androidannotations.annotations.EBean;

@EBean
public class Cache {

    public static enum CacheKey {USER, RECORDS}

    public <T> T get(CacheKey cacheKey, Class<T> returnType) { return null; }

    public void put(CacheKey cacheKey, Object target) { }

}
