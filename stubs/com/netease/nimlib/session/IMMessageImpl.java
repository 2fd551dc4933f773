// Stand-in for the NetEase IM (Yunxin) SDK's message object behind IMMessage.
package com.netease.nimlib.session;

import com.netease.nimlib.NimStandIn;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;

import java.util.Map;
import java.util.UUID;

public class IMMessageImpl implements IMMessage {
    /**
     * The method below builds a message with the sender set to the account NimStandIn reports. The
     * field defaults add a random 32-character hex uuid, status sending, direction Out and the
     * current time. fromNick, config and the push fields stay null until set.
     */
    public String uuid = UUID.randomUUID().toString().replace("-", "");
    public String sessionId;
    public SessionTypeEnum sessionType;
    public String fromAccount;
    public String fromNick;
    public MsgTypeEnum msgType;
    public MsgStatusEnum status = MsgStatusEnum.sending;
    public MsgDirectionEnum direct = MsgDirectionEnum.Out;
    public String content;
    public long time = System.currentTimeMillis();
    public MsgAttachment attachment;
    public CustomMessageConfig config;
    public String pushContent;
    public Map<String, Object> pushPayload;
    public boolean clientAntiSpam;
    public boolean remoteRead;
    public final MsgThreadOption threadOption = new MsgThreadOption();

    /** A new message from the logged-in account. */
    public static IMMessageImpl outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                                         String content, MsgAttachment attachment) {
        IMMessageImpl m = new IMMessageImpl();
        m.sessionId = sessionId;
        m.sessionType = sessionType;
        m.fromAccount = NimStandIn.get().getAccount();
        m.msgType = msgType;
        m.content = content;
        m.attachment = attachment;
        return m;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    @Override
    public void setClientAntiSpam(boolean clientAntiSpam) {
        this.clientAntiSpam = clientAntiSpam;
    }

    @Override
    public MsgThreadOption getThreadOption() {
        return threadOption;
    }

    @Override
    public boolean isRemoteRead() {
        return remoteRead;
    }
}
