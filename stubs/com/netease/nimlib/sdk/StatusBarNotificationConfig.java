// Stand-in for the NetEase IM (Yunxin) SDK's status-bar notification settings (what the SDK's own
// new-message notification opens and looks like).
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int notificationColor;
    public boolean showBadge = true;
    public boolean ring = true;
    public boolean vibrate = true;
}
