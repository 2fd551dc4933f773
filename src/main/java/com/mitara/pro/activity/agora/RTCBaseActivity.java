package com.mitara.pro.activity.agora;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.faceunity.nama.FURenderer;
import com.mitara.pro.activity.agora.processor.VideoManager;
import com.mitara.pro.base.BasePresenter;
import com.mivalio.progect.base.BaseActivity;

import io.agora.rtc.RtcEngine;

/**
 * Base of the screens that use the RTC engine, the camera and the beauty renderer. The engine
 * and its worker thread serve the whole application; each screen has its own camera and renderer.
 * Subclasses start their work in initUIAndEvent() and stop it in deInitUIAndEvent(), which runs
 * when the screen is destroyed.
 */
public abstract class RTCBaseActivity extends BaseActivity<BasePresenter> {

    private static WorkerThread worker;

    /**
     * The application that the worker's engine was made for.
     */
    private static Object workerApplication;

    private VideoManager videoManager;

    private FURenderer fuRenderer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (worker == null || workerApplication != getApplication()) {
            if (worker != null) {
                worker.quitSafely();
            }
            worker = new WorkerThread(getApplicationContext());
            workerApplication = getApplication();
        }
        fuRenderer = new FURenderer(this);
        super.onCreate(savedInstanceState);
    }

    protected abstract void initUIAndEvent();

    protected abstract void deInitUIAndEvent();

    @Override
    public void onDestroy() {
        deInitUIAndEvent();
        super.onDestroy();
    }

    public WorkerThread getWorker() {
        return worker;
    }

    public RtcEngine getRtcEngine() {
        return worker.getRtcEngine();
    }

    public MyEngineEventHandler getEventHandler() {
        return worker.getEventHandler();
    }

    /**
     * Made on first use: voice calls have no camera.
     */
    public VideoManager getVideoManager() {
        if (videoManager == null) {
            videoManager = new VideoManager();
        }
        return videoManager;
    }

    public FURenderer getFURenderer() {
        return fuRenderer;
    }
}
