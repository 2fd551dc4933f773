package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName
import com.mitara.pro.bean.comm.BaseUserInfoAbstract

/**
 * @Description: 关注
 */
data class FollowBean(
    // 视频价格
    @SerializedName("f")
    var videoPrice: Int,
    @SerializedName("g")
    var remarks: String,
    // 用户关注状态
    @SerializedName("h")
    var attentionState: Int,
    // 关注状态，默认为 1
    var followState: Int = 1
) : BaseUserInfoAbstract()
