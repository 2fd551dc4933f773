// Stand-in for an obfuscated logger inside the Jiguang (JPush) SDK, called from unnamed/StringHelper.kt
// (c.g): writes an error line to the Android log.
package cn.jiguang.ax;

import android.util.Log;

public class c {
    public static void g(String tag, String msg) {
        Log.e(tag, msg);
    }
}
