// Stand-in for Umeng's UMLogUtils (called from unnamed/StringHelper.kt), replacing the served
// com.umeng.umsdk:common 9.8.9 that cannot run under Robolectric (see UMConfigure): makeUrl gives the
// Umeng help page of a log code.
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    public static String makeUrl(String code) {
        return "https://developer.umeng.com/docs/66632/detail/" + code + "?um_channel=sdk";
    }
}
