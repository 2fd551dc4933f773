/*
 * Receives the login response from Gson, mapping the JSON keys a through i onto the user's id,
 * profile, session, account and password state. A field stays null when its key is absent.
 */
package com.mitara.pro.bean.login

import com.google.gson.annotations.SerializedName

class LoginBean {

    //    用户id
    @SerializedName("a")
    var userId: Long? = null

    //    昵称
    @SerializedName("b")
    var nickName: String? = null

    //    头像
    @SerializedName("c")
    var portrait: String? = null

    //    用户类型
    @SerializedName("d")
    var userType: Int? = null

    //    会话唯一标识
    @SerializedName("e")
    var session: String? = null

    //   账号状态
    @SerializedName("f")
    var accountStatus: Int? = null

    //    云信id
    @SerializedName("g")
    var yunxinId: String? = null

    //    密码状态
    @SerializedName("h")
    var pwdStatus: Int? = null

    @SerializedName("i")
    var status: Int? = null

}
