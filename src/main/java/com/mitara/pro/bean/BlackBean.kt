package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName
import com.mitara.pro.bean.comm.BaseUserInfoAbstract

/**
 * @Description: 黑名单
 */
data class BlackBean(
    // 简介
    @SerializedName("f")
    var intro: String
) : BaseUserInfoAbstract()
