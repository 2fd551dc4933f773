// Stand-in for Umeng's UMConfigure (start-up of Umeng analytics). The served com.umeng.umsdk:common 9.8.9
// cannot run under Robolectric: its classes are Java 7 class files without stack map frames, which the
// JVM rejects (VerifyError). Plain: it starts nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
