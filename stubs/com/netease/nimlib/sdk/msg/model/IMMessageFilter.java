// Stand-in for the NetEase IM (Yunxin) SDK's incoming-message filter: a message it ignores is neither kept
// nor handed to the observers.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
