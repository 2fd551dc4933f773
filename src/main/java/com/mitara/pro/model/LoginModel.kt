package com.mitara.pro.model

/**
 * @Description: 用户基本资料
 */
class LoginModel {
    /**
     * token令牌
     */
    var accessToken: String? = null

    /**
     * 性别
     */
    var sex: Int? = null

    /**
     * 名字
     */
    var nickname: String? = null

    /**
     * 头像
     */
    var avatar: String? = null

    /**
     * 手机号码
     */
    var mobile: String? = null

    /**
     * 个性签名
     */
    var signature: String? = null

    /**
     * 城市
     */
    var city: String? = null

    /**
     * 省
     */
    var province: String? = null

    /**
     * 地区
     */
    var country: String? = null

    /**
     * 出生年月日
     */
    var birthday: String? = null


    /**
     * 邮箱
     */
    var email: String? = null

    /**
     * 微信号
     */
    var wechat: String? = null

    /**
     * QQ号
     */
    var qqNumber: String? = null
}
