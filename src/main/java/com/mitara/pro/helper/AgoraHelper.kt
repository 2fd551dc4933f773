/*
 * Sends CallMsgModel objects as UTF-8 JSON over an Agora RTC data stream. The stream is created
 * lazily on the first send, and its id is cached until destroy() resets it. One shared instance is
 * exposed through Holder and the companion object.
 */
package com.mitara.pro.helper

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.mitara.pro.model.CallMsgModel
import io.agora.rtc.RtcEngine
import java.nio.charset.StandardCharsets

//声网信息传递帮助类
class AgoraHelper {
    /**
     * Cached stream id; zero or below means no usable stream, so the next send asks the engine to
     * create one again.
     */
    private var mDataStreamId = 0
    private fun getDataStream(rtcEngine: RtcEngine): Int {
        if (mDataStreamId <= 0) {
            mDataStreamId = rtcEngine.createDataStream(true, true)
        }
        return mDataStreamId
    }

    fun destroy() {
        mDataStreamId = 0
    }

    /**
     * Synchronized so that two concurrent senders cannot both create a stream before the id is
     * cached.
     */
    @Synchronized
    fun sendStreamMessage(rtcEngine: RtcEngine, model: CallMsgModel) {
        val streamId = getDataStream(rtcEngine)
        if (streamId <= 0) {
            LogUtils.e("sendStreamMessage", "Create data stream error happened $streamId")
        }
        val jsonString = JSON.toJSONString(model)
        LogUtils.e("sendStreamMessage", jsonString)
        // Logs the int result returned by the engine's send call alongside the JSON payload.
        LogUtils.e("sendStreamMessage", rtcEngine.sendStreamMessage(streamId, jsonString.toByteArray(StandardCharsets.UTF_8)))
    }

    object Holder {
        val INSTANCE = AgoraHelper()
    }

    companion object {
        @JvmField val instance = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }
}
