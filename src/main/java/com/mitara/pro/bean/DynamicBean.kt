package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName
import com.mitara.pro.bean.comm.BaseUserInfoAbstract

/**
 * @Description: 圈子
 */
data class DynamicBean(
    // 视频价格
    @SerializedName("f")
    var videoPrice: Int
) : BaseUserInfoAbstract()
