package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

/**
 * Summary of a finished call: its duration and the diamonds it cost or earned.
 */
class OrderFinishBean {
    @SerializedName("a")
    var time: String? = null

    @SerializedName("b")
    var domin: String? = null
}
