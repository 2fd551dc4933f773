/*
 * Gson reads id, price and diamond from keys "a", "b" and "c"; check has no short key.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class RecargeBean(
        @SerializedName("a")
        val id: Int,
        @SerializedName("b")
        val price: Int,
        @SerializedName("c")
        val diamond: Int,
        var check: Boolean
)
