package com.mitara.pro.model

class SocketModel {
    /**
     * cmd : 111
     * roomId : xx
     * userId : 1
     * content : xxx
     * extra : xxx
     * timestamp : xxx
     */
    var cmd: String? = null
    /**
     * All fields, including userId and timestamp, are nullable Strings; callers parse numbers
     * themselves.
     */
    var roomId: String? = null
    var userId: String? = null
    var content: String? = null
    var extra: String? = null
    var timestamp: String? = null
}
