package com.mitara.pro.base

/**
 * The call events of the RTC engine that the call screens handle.
 */
interface RtcEngineEventHandler {
    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)

    fun onUserJoined(uid: Int, elapsed: Int)

    fun onUserOffline(uid: Int, reason: Int)

    fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int)

    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int)

    fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray)
}
