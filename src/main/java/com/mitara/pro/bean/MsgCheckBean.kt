package com.mitara.pro.bean

/**
 * Result of the sensitive-word check: a is 1 when the message must not be delivered.
 */
class MsgCheckBean {
    var a: Int = 0
}
