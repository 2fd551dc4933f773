// Stand-in for the NetEase IM (Yunxin) SDK's MsgService: send, save and query messages, recent contacts,
// unread counts, receipts, custom attachment parser and incoming filter.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** No session is open: every incoming message counts as unread and notifies. */
    String MSG_CHATTING_ACCOUNT_NONE = null;

    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    InvocationFuture<Void> replyMessage(IMMessage msg, IMMessage replyMsg, boolean resend);

    /** notify: hand the message to the observeReceiveMessage observers too. */
    InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify);

    void updateIMMessageStatus(IMMessage msg);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    /** The session on screen: its messages count no unread and raise no notification; clears its unread count. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    void registerIMMessageFilter(IMMessageFilter filter);

    LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement);
}
