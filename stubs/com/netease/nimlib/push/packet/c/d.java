// Stand-in for an obfuscated packet encoder inside the NetEase IM (Yunxin) SDK that unnamed/StringHelper.kt
// calls (d.a(f)). There is no wire to the IM server here, so the packet is handed back as it is.
package com.netease.nimlib.push.packet.c;

public class d {
    public static Object a(f packet) {
        return packet;
    }
}
