package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

/**
 * IM account and token for the NIM login.
 */
class ImBean {
    @SerializedName("a")
    var account: String? = null

    @SerializedName("b")
    var token: String? = null
}
