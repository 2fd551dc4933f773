/*
 * Owns one RtcEngine, its event forwarder and a background looper thread. The channel calls are
 * posted to that thread, so they run one at a time in the order they were made; for example,
 * configEngine followed by joinChannel configures the engine before joining.
 */
package com.mitara.pro.activity.agora;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The app's one RTC engine and the thread that its channel work runs on, in the order asked.
 */
public class WorkerThread extends HandlerThread {

    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";

    private final MyEngineEventHandler eventHandler = new MyEngineEventHandler();

    private final RtcEngine rtcEngine;

    private final Handler handler;

    public WorkerThread(Context context) {
        super("WorkerThread");
        try {
            // The engine reports to the forwarder's fixed callback object, and it gets the
            // application context, not a screen's.
            rtcEngine = RtcEngine.create(context.getApplicationContext(), AGORA_APP_ID, eventHandler.rtcEventHandler);
        } catch (Exception e) {
            // If create fails, construction stops here, before the thread is started.
            throw new IllegalStateException("RTC engine not created", e);
        }
        // start() must come before getLooper(), which gives no looper for a thread that has not
        // been started.
        start();
        handler = new Handler(getLooper());
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public MyEngineEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Sets up a video call: video on, the encoder's settings and this side's role.
     */
    public void configEngine(int cRole, VideoEncoderConfiguration configuration) {
        handler.post(() -> {
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.enableVideo();
            rtcEngine.setVideoEncoderConfiguration(configuration);
            rtcEngine.setClientRole(cRole);
        });
    }

    public void setClientRole(int cRole) {
        handler.post(() -> {
            // The profile is set again so that a role change also works when configEngine has not
            // run first.
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.setClientRole(cRole);
        });
    }

    public void joinChannel(String channel, int uid) {
        handler.post(() -> rtcEngine.joinChannel(null, channel, "", uid));
    }

    public void leaveChannel() {
        handler.post(rtcEngine::leaveChannel);
    }

    public void setVideoSource(IVideoSource source) {
        handler.post(() -> rtcEngine.setVideoSource(source));
    }
}
