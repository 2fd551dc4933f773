// Stand-in for the NetEase IM (Yunxin) SDK's AbortableFuture (the login request, which can be aborted
// before it answers).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
