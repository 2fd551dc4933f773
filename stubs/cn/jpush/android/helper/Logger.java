// Stand-in for JPush's internal logger (Logger.w / Logger.ww, called from unnamed/StringHelper.kt): writes
// a warning to the Android log.
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void ww(String tag, String msg) {
        Log.w(tag, msg);
    }
}
