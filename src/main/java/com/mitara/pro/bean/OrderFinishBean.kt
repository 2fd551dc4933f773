package com.mitara.pro.bean

/**
 * Summary of a finished call: its duration and the diamonds it cost or earned.
 */
class OrderFinishBean {
    var time: String? = null
    var domin: String? = null
}
