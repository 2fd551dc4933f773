// Stand-in for the NetEase IM (Yunxin) SDK's event observer: the app registers these for online status,
// incoming messages, message status, receipts and recent contacts.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
