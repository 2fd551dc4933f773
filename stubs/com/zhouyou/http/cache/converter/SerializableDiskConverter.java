// Stand-in for EasyHttp's SerializableDiskConverter (com.zhouyou.http.cache.converter): the disk-cache
// converter a request names. The app's requests use CacheMode.NO_CACHE, so it never reads or writes.
package com.zhouyou.http.cache.converter;

public class SerializableDiskConverter {
}
