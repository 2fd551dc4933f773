package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description: 收获打赏/收益
 */
data class GratuityBean(
    // 礼物名称
    @SerializedName("a")
    var giftName: String,
    // 缩略图
    @SerializedName("b")
    var thumbnail: String,
    // 创建时间
    @SerializedName("c")
    var createTime: String
)
