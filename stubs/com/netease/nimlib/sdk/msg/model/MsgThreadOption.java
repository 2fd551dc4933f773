// Stand-in for the NetEase IM (Yunxin) SDK's reply (thread) data of a message: the message it answers and
// the first message of that thread; empty when the message answers none.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class MsgThreadOption implements Serializable {
    private String replyMsgIdClient = "";
    private String threadMsgIdClient = "";

    public String getReplyMsgIdClient() {
        return replyMsgIdClient;
    }

    public void setReplyMsgIdClient(String replyMsgIdClient) {
        this.replyMsgIdClient = replyMsgIdClient;
    }

    public String getThreadMsgIdClient() {
        return threadMsgIdClient;
    }

    public void setThreadMsgIdClient(String threadMsgIdClient) {
        this.threadMsgIdClient = threadMsgIdClient;
    }
}
