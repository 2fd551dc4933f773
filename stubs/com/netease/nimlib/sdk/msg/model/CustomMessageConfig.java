// Stand-in for the NetEase IM (Yunxin) SDK's per-message options; the app only turns off unread counting.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableUnreadCount = true;
}
