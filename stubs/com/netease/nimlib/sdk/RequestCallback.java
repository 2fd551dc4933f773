// Stand-in for the NetEase IM (Yunxin) SDK's request callback (answers of login, send, queries).
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
