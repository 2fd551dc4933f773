/*
 * Snapshot of the current user's id, nickname and avatar, copied from PreferenceHelper when an
 * instance is built.
 */
package com.mitara.pro.model

import com.mitara.pro.helper.PreferenceHelper

/***
 * Socket通信的用户相关信息
 * 注意只处理和个人信息有关的数据
 * 如个人id，个人名称
 */
class CallMsgUserModel {
    constructor()
    /**
     * userId : 1
     * nickname : xxx
     * avatar : xx
     */
    var userId = 0L
    var nickname: String
    var avatar: String

    /**
     * This runs for the empty constructor and gives the non-null nickname and avatar their values.
     */
    init {
        userId = PreferenceHelper.userId()
        nickname = PreferenceHelper.nickname()
        avatar = PreferenceHelper.avatar()
    }
}
