/*
 * Forwards six engine callbacks to one replaceable screen listener. The engine keeps the fixed
 * rtcEventHandler object, while setRtcEventHandler swaps or clears the listener it reports to, so
 * another screen can take over without the engine being created again.
 */
package com.mitara.pro.activity.agora;

import com.mitara.pro.base.RtcEngineEventHandler;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Hands the engine's events to the call screen that is listening.
 */
public class MyEngineEventHandler {

    /**
     * Marked volatile so a listener set on one thread is seen by the engine's callback thread
     * without locking.
     */
    private volatile RtcEngineEventHandler handler;

    /**
     * WorkerThread passes this object to RtcEngine.create; engine events not overridden here reach
     * no listener.
     */
    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Reading the field once means a listener cleared between the null check and the call
            // cannot cause a NullPointerException; the old listener may still get this one event.
            RtcEngineEventHandler h = handler;
            if (h != null) {
                h.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            RtcEngineEventHandler h = handler;
            if (h != null) {
                h.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            RtcEngineEventHandler h = handler;
            if (h != null) {
                h.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            RtcEngineEventHandler h = handler;
            if (h != null) {
                h.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            RtcEngineEventHandler h = handler;
            if (h != null) {
                h.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            RtcEngineEventHandler h = handler;
            if (h != null) {
                h.onStreamMessage(uid, streamId, data);
            }
        }
    };

    /**
     * @param handler the screen to tell, or null for none
     */
    public void setRtcEventHandler(RtcEngineEventHandler handler) {
        this.handler = handler;
    }
}
