/*
 * Ranking entry read by Gson from keys "a" to "d"; nickname and avatar default to null.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class RankBean(
        @SerializedName("a")
        var userId: Long,
        @SerializedName("b")
        var nickname: String? = null,
        @SerializedName("c")
        var avatar: String? = null,
        @SerializedName("d")
        var status: Int
)
