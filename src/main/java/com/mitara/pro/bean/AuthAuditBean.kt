/*
 * Holds two integer audit values, for image and video, read from keys a and b.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class AuthAuditBean(
    @SerializedName("a")
    var autidImg: Int,
    @SerializedName("b")
    var autidVideo: Int
)
