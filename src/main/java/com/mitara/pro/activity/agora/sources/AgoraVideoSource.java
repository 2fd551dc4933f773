package com.mitara.pro.activity.agora.sources;

import com.mitara.pro.activity.agora.processor.media.data.VideoCaptureConfigInfo;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

/**
 * The local video that the engine sends: the camera's processed NV21 frames, pushed to the engine
 * while enabled; on request one frame is also handed to the capture callback.
 */
public class AgoraVideoSource implements IVideoSource {

    public interface CaptureCallback {
        void onCallback(byte[] rawData, int videoWidth, int videoHeight);
    }

    private volatile IVideoFrameConsumer consumer;

    private volatile CaptureCallback captureCallback;

    private volatile boolean pushDataForAgora;

    private volatile boolean capture;

    /**
     * @param configInfo the capture settings; the frames come as they ask (NV21 byte arrays)
     */
    public AgoraVideoSource(VideoCaptureConfigInfo configInfo, CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    public void enablePushDataForAgora(boolean enable) {
        pushDataForAgora = enable;
    }

    public void setOnCaptureCallback(CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    /**
     * While true, each frame also goes to the capture callback.
     */
    public void setCapture(boolean capture) {
        this.capture = capture;
    }

    /**
     * A processed camera frame from the video manager.
     */
    public void onFrameAvailable(byte[] data, int width, int height, int rotation) {
        IVideoFrameConsumer frameConsumer = consumer;
        if (pushDataForAgora && frameConsumer != null) {
            frameConsumer.consumeByteArrayFrame(data, MediaIO.PixelFormat.NV21.intValue(), width, height, rotation, System.currentTimeMillis());
        }
        CaptureCallback callback = captureCallback;
        if (capture && callback != null) {
            callback.onCallback(data.clone(), width, height);
        }
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        return true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDispose() {
        consumer = null;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.BYTE_ARRAY.intValue();
    }
}
