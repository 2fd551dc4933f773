package com.mitara.pro.model

/***
 * 添加自定义model做为socket发送数据的类型
 */
class CallMsgModel {

    /**
     * Defaults to 0; user, gift and content stay null unless set.
     */
    var cmd = 0

    //自定义model  socket发送和接收消息
    var user: CallMsgUserModel? = null

    //礼物model  socket发送和接收消息
    var gift: CallMsgGiftModel? = null

    //聊天信息
    var content: String? = null
}
