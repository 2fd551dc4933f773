/*
 * Process-wide static holder for the logged-in IM account and the notification config. It also
 * supplies the application context used by the preference classes. The values live only as long as
 * the process.
 */
package com.mitara.pro.uikit.preference;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.mitara.pro.base.BaseApplication;

/**
 * The IM account logged in and the IM settings of this process.
 */
public class NIMCache {

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    public static void clear() {
        // Only the account is reset; the notification config stays.
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NIMCache.account = account;
    }

    public static Context getContext() {
        return BaseApplication.instance;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        NIMCache.notificationConfig = notificationConfig;
    }
}
