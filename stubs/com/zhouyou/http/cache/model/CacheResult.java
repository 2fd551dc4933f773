// Stand-in for EasyHttp's CacheResult (com.zhouyou.http.cache.model): a result handed to a callback typed
// CacheResult<T>, with the data and whether it came from the cache.
package com.zhouyou.http.cache.model;

public class CacheResult<T> {
    public boolean isFromCache;
    public T data;

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }
}
