package com.mitara.pro.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a MessageProtocol as its len as a 4-byte int followed by its content bytes.
 */
public class MessageEncoder extends MessageToByteEncoder<MessageProtocol> {
    @Override
    public void encode(ChannelHandlerContext ctx, MessageProtocol msg, ByteBuf out) throws Exception {
        // len is not checked against content.length, so callers must keep the two equal for
        // MessageDecoder to split frames correctly.
        out.writeInt(msg.getLen());
        out.writeBytes(msg.getContent());
    }
}
