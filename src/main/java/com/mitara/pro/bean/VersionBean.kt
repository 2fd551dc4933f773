/*
 * Describes an app update that Gson parses. Field a has no annotation, so Gson reads it under its
 * own name "a", while the other fields use keys b to i.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class VersionBean constructor(
    var a: Int,
    @SerializedName("b")
    var versionName: String, // 版本名称
    @SerializedName("c")
    var versionCode: Int, // 版本号
    @SerializedName("e")
    var updateInfo: String, // 版本更新详情
    @SerializedName("f")
    var updateUrl: String, // 版本下载地址
    @SerializedName("g")
    var channelCoding: Int, // 渠道编码
    @SerializedName("i")
    var updateMethod: Int, // 更新方式
)
