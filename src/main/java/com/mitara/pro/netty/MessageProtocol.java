package com.mitara.pro.netty;

import java.util.Arrays;

/**
 * One framed socket message: the body length and its bytes. MessageDecoder produces it and
 * MessageEncoder writes it. toString prints every byte.
 */
public class MessageProtocol {
    public int len;
    public byte[] content;

    public byte[] getContent() {
        return content;
    }

    public int getLen() {
        return len;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setLen(int len) {
        this.len = len;
    }


    @Override
    public String toString() {
        return "MessageProtocol{" +
                "len=" + len +
                ", content=" + Arrays.toString(content) +
                '}';
    }
}
