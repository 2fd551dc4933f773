/*
 * Netty inbound handler that ties the connection state to the heartbeat and reconnect logic. It
 * hands each received payload, decoded as UTF-8 text, to CallUtils.callMessageProcess.
 */
package com.mitara.pro.netty

import com.blankj.utilcode.util.LogUtils
import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

class ChannelHandle : SimpleChannelInboundHandler<String>() {

    companion object {
        const val TAG = "Netty"
    }

    override fun channelActive(ctx: ChannelHandlerContext) {
        super.channelActive(ctx)
        LogUtils.i(TAG, "channelActive 与服务端连接成功")
        // The first heartbeat goes out at once, before connect() has stored the new channel.
        NettyClient.getInstance().channel = ctx.channel()
        //开始发送心跳
        NettyHelper.instance.startSimpleSocInterval()
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        super.channelInactive(ctx)
        LogUtils.i(TAG, "ChannelHandle 与服务端断开连接 开始重连")
        // The heartbeat is stopped first, so it does not keep running on the closed channel while
        // the reconnect waits.
        NettyHelper.instance.stopSimpleSocInterval()
        // 使用过程中断线重连
        // Reconnects 5 seconds after any disconnect, scheduled on this channel's event loop.
        ctx.channel().eventLoop().schedule(Runnable { NettyClient.getInstance().reConnect() }, 5, TimeUnit.SECONDS)
    }

    /**
     * Accepts a ByteBuf, a String or a MessageProtocol, decoding bytes as UTF-8. Any other message
     * type is dropped without logging.
     */
    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        var str: String? = null
        when (msg) {
            is ByteBuf -> {
                str = String(msg.array(), StandardCharsets.UTF_8)
            }
            is String -> {
                str = msg
            }
            is MessageProtocol -> {
                str = String(msg.content, StandardCharsets.UTF_8)
            }
            else -> return
        }
        LogUtils.i("callMessageProcess", "netty")
        CallUtils.instance.callMessageProcess(str)
    }

    /**
     * Only logs the text; nothing from here reaches CallUtils.
     */
    override fun messageReceived(ctx: ChannelHandlerContext, msg: String) {
        LogUtils.i(TAG, "收到服务端心跳响应消息，messageReceived= $msg")
    }

}
