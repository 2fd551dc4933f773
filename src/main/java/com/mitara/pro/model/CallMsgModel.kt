package com.mitara.pro.model

/***
 * 添加自定义model做为socket发送数据的类型
 */
class CallMsgModel {

    /**
     * a: 0 text, 1 gift, 2 video mute. Defaults to 0; b, c and d stay null unless set.
     */
    var a = 0

    //自定义model  socket发送和接收消息
    var b: CallMsgUserModel? = null

    //礼物model  socket发送和接收消息
    var c: CallMsgGiftModel? = null

    //聊天信息
    var d: String? = null
}
