package com.mitara.pro.bean

/**
 * IM account and token for the NIM login.
 */
class ImBean {
    var account: String? = null
    var token: String? = null
}
