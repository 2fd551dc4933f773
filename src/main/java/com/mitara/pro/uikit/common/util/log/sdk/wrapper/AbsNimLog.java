/*
 * Passes info-level IM log lines straight to Android's Log, keeping tag and message.
 */
package com.mitara.pro.uikit.common.util.log.sdk.wrapper;

import android.util.Log;

public class AbsNimLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
