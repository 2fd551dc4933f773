/*
 * Price option that Gson reads from keys a to d, where select and check can change after parsing
 * while the rest stay fixed.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class SettingPriceBean constructor(
    @SerializedName("a")
    val id: Int,
    @SerializedName("b")
    val diamonds: Int,
    @SerializedName("c")
    val type: Int,
    @SerializedName("d")
    var select: Int,
    var check: Int = 0,
)
