package com.mitara.pro.activity.agora.processor;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.mitara.pro.activity.agora.processor.media.data.VideoCaptureConfigInfo;
import com.mitara.pro.activity.agora.sources.AgoraVideoSource;
import com.mitara.pro.activity.agora.sources.EffectHandler;

import java.util.Arrays;

/**
 * Stand-in for the camera capture (a device): while capturing it delivers a plain grey NV21 frame
 * of the configured size at the configured rate on its render thread, through the effect handler,
 * to the attached video source. It draws no preview.
 */
public class VideoManager {

    private final HandlerThread renderThread = new HandlerThread("VideoManager");

    private final Handler handler;

    private VideoCaptureConfigInfo config;

    private EffectHandler effectHandler;

    private AgoraVideoSource connector;

    private byte[] frame;

    private volatile int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private volatile boolean capturing;

    private volatile boolean paused;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!capturing || paused || config == null) {
                return;
            }
            int width = config.getVideoCaptureWidth();
            int height = config.getVideoCaptureHeight();
            byte[] data = effectHandler != null ? effectHandler.process(frame, width, height) : frame;
            AgoraVideoSource source = connector;
            if (source != null) {
                source.onFrameAvailable(data, width, height, getCameraOrientation());
            }
            handler.postDelayed(this, 1000 / Math.max(1, config.getVideoCaptureFps()));
        }
    };

    public VideoManager() {
        renderThread.start();
        handler = new Handler(renderThread.getLooper());
    }

    public void allocate(VideoCaptureConfigInfo config) {
        this.config = config;
        facing = config.getCameraFace();
        frame = new byte[config.getVideoCaptureWidth() * config.getVideoCaptureHeight() * 3 / 2];
        Arrays.fill(frame, (byte) 128);
    }

    public void setRenderView(View view) {
        // the stand-in camera draws no preview into the view
    }

    public void connectEffectHandler(EffectHandler effectHandler) {
        this.effectHandler = effectHandler;
    }

    public void attachConnectorToRender(AgoraVideoSource connector) {
        this.connector = connector;
    }

    public void startCapture() {
        capturing = true;
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    public void stopCapture() {
        capturing = false;
        handler.removeCallbacks(frameTask);
    }

    public void runInRenderThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Stops capturing; what was posted to the render thread still runs before it ends.
     */
    public void deallocate() {
        stopCapture();
        renderThread.quitSafely();
    }

    public void onResume() {
        paused = false;
        if (capturing) {
            handler.removeCallbacks(frameTask);
            handler.post(frameTask);
        }
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Switches between the front and back camera on the render thread, as a camera reopens.
     */
    public void switchCamera() {
        handler.post(() -> facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public int getFacing() {
        return facing;
    }

    /**
     * The sensor's orientation: 270 degrees for the front camera, 90 for the back one.
     */
    public int getCameraOrientation() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }
}
