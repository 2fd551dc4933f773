/*
 * Gson maps keys "a", "b" and "c" to nickname, avatar and gap; both strings default to null.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class RankSelfBean(
        @SerializedName("a")
        var nickname: String? = null,
        @SerializedName("b")
        var avatar: String? = null,
        @SerializedName("c")
        var gap: Int
)
