// Stand-in for EasyHttp's CacheMode (com.zhouyou.http.cache.model): the one mode the app uses, no caching.
package com.zhouyou.http.cache.model;

public enum CacheMode {
    NO_CACHE
}
