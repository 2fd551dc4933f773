// Stand-in for an obfuscated packet type inside the NetEase IM (Yunxin) SDK (StringHelper.kt's
// addEncodedPacket takes one).
package com.netease.nimlib.push.packet.c;

public class f {
}
