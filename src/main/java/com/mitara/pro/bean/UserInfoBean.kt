/*
 * Extends BaseUserInfoAbstract with sex, intro, birth date, follow and fan counts, diamond
 * balances, binding states and phone, each mapped by Gson from keys f to q. It is also
 * Serializable, so it can be stored or passed as a Java-serialized object. Fields inherited from
 * the base class are written only if that class is itself Serializable.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName
import com.mitara.pro.bean.comm.BaseUserInfoAbstract

import java.io.Serializable

class UserInfoBean constructor(
    @SerializedName("f")
    var sex: Int?, // 性别
    @SerializedName("g")
    var intro: String?, // 个人简介
    @SerializedName("h")
    var birthDate: String?, // 出生年月日
    @SerializedName("i")
    var followNum: Int, // 关注数量
    @SerializedName("j")
    var fanNum: Int, // 粉丝数量
    @SerializedName("k")
    var payBalance: Long, // 付费钻石余额
    @SerializedName("l")
    var incomeBalance: Long, // 收益钻石余额
    @SerializedName("m")
    var sfzState: Int, // 身份证是否绑定
    @SerializedName("n")
    var yhkState: Int, // 银行卡是否已绑定
    @SerializedName("o")
    var zfbState: Int, // 支付宝是否已绑定
    @SerializedName("p")
    var phone: String, // 手机号码
    @SerializedName("q")
    var accountStatus: Int? = null,
) : BaseUserInfoAbstract(), Serializable
