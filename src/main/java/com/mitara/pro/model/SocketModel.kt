package com.mitara.pro.model

class SocketModel {
    /**
     * a : 111 (cmd)
     * b : xx (roomId)
     * c : 1 (userId)
     * d : xxx (content)
     * e : xxx (extra)
     * f : xxx (timestamp)
     */
    var a: String? = null
    /**
     * All fields, including c and f, are nullable Strings; callers parse numbers
     * themselves.
     */
    var b: String? = null
    var c: String? = null
    var d: String? = null
    var e: String? = null
    var f: String? = null
}
