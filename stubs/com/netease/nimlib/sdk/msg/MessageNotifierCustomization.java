// Stand-in for the NetEase IM (Yunxin) SDK's notification texts customisation (used by the SDK's own
// new-message notification; null answers keep the SDK's text).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {
    String makeNotifyContent(String nick, IMMessage message);

    String makeTicker(String nick, IMMessage message);

    String makeRevokeMsgTip(String revokeAccount, IMMessage item);
}
