/*
 * Sends custom peer-to-peer NIM messages for call events and gifts, then posts each sent message
 * with the "ref_location_msg" bus event. Both methods build an attachment and wrap it with
 * MessageBuilder.createCustomMessage, using the attachment content as the text. They then send it
 * through MsgService.
 */
package com.mitara.pro.utils

import android.text.TextUtils
import com.blankj.utilcode.util.BusUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.uikit.business.session.extension.CallAttachment
import com.mitara.pro.uikit.business.session.extension.GiftAttachment

object NIMUtils {


    fun sendCallMsg(order: OrderBean?, content: String, msg_type: Int) {
        // Nothing is sent when order is null. callType, userId, targetAccount and account below
        // are read from the order.
        order?.run {
            val attachment = CallAttachment()
            attachment.call_type = callType
            attachment.content = content
            attachment.msg_type = msg_type
            // The recipient is the other party. When the order's userId matches the current user,
            // the message goes to targetAccount, otherwise to account.
            val message = MessageBuilder.createCustomMessage(
                if (userId == PreferenceHelper.userIdStr()) targetAccount else account,
                SessionTypeEnum.P2P,
                attachment.content,
                attachment
            )
            NIMClient.getService(MsgService::class.java).sendMessage(message, true)
            BusUtils.post("ref_location_msg", message)
        }
    }

    fun sendGiftMsg(msgAccount: String?, gift_name: String?, gift_url: String?, gift_svg:String?,gift_number:Int) {
        // A null or empty account returns early, so msgAccount!! below never sees null.
        if (TextUtils.isEmpty(msgAccount)) return
        val attachment = GiftAttachment()
        attachment.content = "[礼物消息]"
        attachment.gift_name = gift_name
        attachment.gift_url = gift_url
        attachment.gift_svg = gift_svg
        attachment.gift_number = gift_number
        val message = MessageBuilder.createCustomMessage(
            msgAccount!!,
            SessionTypeEnum.P2P,
            attachment.content,
            attachment
        )
        NIMClient.getService(MsgService::class.java).sendMessage(message, true)
        BusUtils.post("ref_location_msg", message)
    }

}
