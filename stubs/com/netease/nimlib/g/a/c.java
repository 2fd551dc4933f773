// Stand-in for an obfuscated text helper inside the NetEase IM (Yunxin) SDK that unnamed/StringHelper.kt
// calls (c.a(String)); the stand-in hands the text back as it is.
package com.netease.nimlib.g.a;

public class c {
    public static String a(String text) {
        return text;
    }
}
