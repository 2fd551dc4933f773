// Stand-in for the NetEase IM (Yunxin) SDK's recent-contact object behind RecentContact.
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentContactImpl implements RecentContact {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private IMMessage last;
    /**
     * The stub never updates this count itself; whoever builds the contact sets it, whereas the
     * SDK counts unread messages on its own.
     */
    public int unreadCount;

    public RecentContactImpl(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** The session's newest message becomes its summary. */
    public void setLast(IMMessage message) {
        last = message;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return last.getFromAccount();
    }

    @Override
    public String getFromNick() {
        return last.getFromNick();
    }

    @Override
    public String getRecentMessageId() {
        return last.getUuid();
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return last.getStatus();
    }

    @Override
    public String getContent() {
        return last.getContent();
    }

    @Override
    public MsgAttachment getAttachment() {
        return last.getAttachment();
    }

    @Override
    public long getTime() {
        return last.getTime();
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
