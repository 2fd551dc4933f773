/*
 * Sends JSON-encoded SocketModel messages over the channel from NettyClient. Each message is
 * framed as a MessageProtocol that carries the UTF-8 byte length and the bytes. An RxJava timer on
 * a new thread sends an online-status message at once and then every 30 seconds until
 * stopSimpleSocInterval disposes it. Video-call messages go out only when sendVideoDataToServer is
 * called. When the channel is null or inactive, a message is not sent, logged or queued.
 */
package com.mitara.pro.netty

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.model.SocketModel
import io.netty.util.CharsetUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit

class NettyHelper {
    companion object {
        /**
         * This is the one NettyHelper created by Holder, and getInstance returns the same object
         * to Java callers.
         */
        @JvmField val instance = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    object Holder {
        val INSTANCE = NettyHelper()
    }

    private fun getOnlineSocketModel(): SocketModel {
        val socketModel = SocketModel();
        // Type "1" marks an online message: b holds the stored user id and c the stored online
        // flag, both as strings.
        socketModel.a = "1";
        socketModel.b = PreferenceHelper.userId().toString()
        socketModel.c =  PreferenceHelper.online().toString()
        return socketModel;
    }

    private fun getMessageProtocol(jsonStr: String): MessageProtocol {
        val protocol = MessageProtocol()
        // len counts UTF-8 bytes, not characters, so "é" gives len 2 with a two-byte content.
        protocol.len = jsonStr.toByteArray(CharsetUtil.UTF_8).size
        protocol.content = jsonStr.toByteArray(CharsetUtil.UTF_8)
        return protocol
    }

    private var simpleSocInterval: Disposable? = null

    fun stopSimpleSocInterval() {
        // If the timer was never started the field is null, so this does nothing.
        if (simpleSocInterval != null && !simpleSocInterval!!.isDisposed) {
            simpleSocInterval?.dispose()
        }
    }

    //发送在线状态
    public fun sendOnlineDataToServer(socketModel: SocketModel?) {
        // A null model returns before any JSON is built or sent.
        if (socketModel == null) return
        val json = JSON.toJSONString(socketModel)
        try {
            val channel = NettyClient.getInstance().getChannel();
            if (channel != null && channel.isActive) {
                channel.writeAndFlush(getMessageProtocol(json));
                LogUtils.i("发送在线状态心跳包:$json")
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    //发送视频通话状态
    public fun sendVideoDataToServer(orderId: String?, videoState: Int, intervalCount: Int) {
        val socketModel = SocketModel()
        // Type "2" marks a video message: d holds the order id, which may be null, e the state and
        // f the interval count, both as strings.
        socketModel.a="2";
        socketModel.b = PreferenceHelper.userId().toString()
        socketModel.d =  orderId;
        socketModel.e =  videoState.toString()
        socketModel.f =  intervalCount.toString()
        val json = JSON.toJSONString(socketModel)
        try {
            val channel = NettyClient.getInstance().getChannel();
            if (channel != null && channel.isActive) {
                channel.writeAndFlush(getMessageProtocol(json));
                LogUtils.i("发送视频通话心跳包:$json")
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    fun startSimpleSocInterval() {
        // The initial delay of 0 sends the first online message right away. Every call starts
        // another independent timer.
        Observable.interval(0, 30, TimeUnit.SECONDS, Schedulers.newThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Each call overwrites this field, so stopSimpleSocInterval only
                        // disposes the most recent timer.
                        simpleSocInterval = d
                    }

                    override fun onNext(aLong: Long) {
                        // The model is rebuilt on each tick, so a changed user id or online flag
                        // shows up in the next message.
                        sendOnlineDataToServer(getOnlineSocketModel())
                    }

                    // An error ends the timer for good, because nothing here restarts it.
                    override fun onError(e: Throwable) {

                    }
                })
    }

}
