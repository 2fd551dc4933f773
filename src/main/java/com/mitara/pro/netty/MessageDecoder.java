package com.mitara.pro.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * Splits the inbound byte stream into MessageProtocol frames. Each frame is a 4-byte big-endian
 * length followed by that many body bytes.
 */
public class MessageDecoder extends ByteToMessageDecoder {
    /**
     * Holds the length of a frame whose header has been read but whose body has not fully arrived.
     * It persists across decode calls and is reset to 0 after each emitted frame.
     */
    public int length = 0;

    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        if (in.readableBytes() >= 4) {
            if (length == 0) {
                length = in.readInt();
                // A negative length discards all buffered bytes and resets state before throwing,
                // so decoding restarts with the next bytes.
                if (length < 0) {
                    int invalidLength = length;
                    length = 0;
                    in.skipBytes(in.readableBytes());
                    throw new CorruptedFrameException("negative frame length: " + invalidLength);
                }
            }

            // Example: with a header of 10, and 6 body bytes buffered, decode returns and keeps
            // length at 10. Once 10 bytes are readable, one frame is emitted. A header of 0 emits
            // a frame with an empty body.
            if (in.readableBytes() < length) {
                return;
            }

            if (in.readableBytes() >= length) {
                byte[] bytes = new byte[length];
                in.readBytes(bytes);

                MessageProtocol protocol = new MessageProtocol();
                protocol.setLen(length);
                protocol.setContent(bytes);
                out.add(protocol);
            }
            length = 0;
        }
    }
}
