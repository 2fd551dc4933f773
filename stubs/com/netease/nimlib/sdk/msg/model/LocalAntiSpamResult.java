// Stand-in for the NetEase IM (Yunxin) SDK's local anti-spam answer: operator 0 = no word hit (send as is),
// 1 = send the masked content, 2 = do not send, 3 = send marked for the server's check.
package com.netease.nimlib.sdk.msg.model;

public class LocalAntiSpamResult {
    private final int operator;
    private final String content;

    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
