// Stand-in for an obfuscated logger inside the Jiguang (JPush) SDK, called from unnamed/StringHelper.kt
// (a.d): writes a debug line to the Android log.
package cn.jiguang.am;

import android.util.Log;

public class a {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
