// Stand-in for Umeng analytics' MobclickAgent (page-time reports to Umeng's servers). The served
// com.umeng.umsdk:common 9.8.9 cannot run under Robolectric: its classes are Java 7 class files without
// stack map frames, which the JVM rejects (VerifyError in UMConfigure). Plain: it reports nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
