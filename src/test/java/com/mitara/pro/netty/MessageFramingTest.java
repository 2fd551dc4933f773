/*
 * Checks the socket framing of MessageProtocol in Netty EmbeddedChannels: MessageEncoder writes
 * each frame as a four-byte length followed by the content, and MessageDecoder gives back a frame
 * only once its whole body has arrived, however the bytes are split. A negative length prefix
 * makes the decoder throw.
 */
package com.mitara.pro.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class MessageFramingTest {

    private static MessageProtocol frame(String json) {
        MessageProtocol protocol = new MessageProtocol();
        protocol.setContent(json.getBytes(StandardCharsets.UTF_8));
        // len has to be the content's byte count, not its character count; UTF-8 text with
        // multibyte characters would differ.
        protocol.setLen(protocol.getContent().length);
        return protocol;
    }

    @Test
    public void encodedFramesDecodeBackWhenSplitAcrossReads() {
        EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder());
        out.writeOutbound(frame("{\"a\":\"1\",\"b\":\"7\"}"));
        out.writeOutbound(frame("{\"a\":\"3\"}"));
        ByteBuf wire = Unpooled.buffer();
        for (ByteBuf part; (part = (ByteBuf) out.readOutbound()) != null; ) {
            wire.writeBytes(part);
        }
        // 17 is the byte length of the first JSON; the int at offset 0 holds it, so prefix plus
        // body is 21 bytes.
        assertEquals(4 + 17, wire.getInt(0) + 4);

        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
        in.writeInbound(wire.readBytes(6)); // length and two bytes of the body only
        // With only 2 of the 17 body bytes read, the decoder has to hold them back and emit
        // nothing.
        assertNull(in.readInbound());
        in.writeInbound(wire.readBytes(wire.readableBytes()));
        MessageProtocol first = (MessageProtocol) in.readInbound();
        MessageProtocol second = (MessageProtocol) in.readInbound();
        assertEquals("{\"a\":\"1\",\"b\":\"7\"}", new String(first.getContent(), StandardCharsets.UTF_8));
        assertArrayEquals("{\"a\":\"3\"}".getBytes(StandardCharsets.UTF_8), second.getContent());
        assertEquals(9, second.getLen());
    }

    @Test(expected = io.netty.handler.codec.DecoderException.class)
    public void negativeLengthIsRefused() {
        // The whole input is one int, -5; writeInbound is expected to throw DecoderException.
        new EmbeddedChannel(new MessageDecoder()).writeInbound(Unpooled.buffer().writeInt(-5));
    }
}
