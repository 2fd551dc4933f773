// Stand-in for FaceUnity Nama's ThreadHelper, doing its real work: background tasks on a thread pool,
// UI-thread tasks (now or delayed) on the main looper, and dropping the UI tasks not yet run.
package com.faceunity.nama.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {
    private static ThreadHelper instance;
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "thread-helper");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThreadHelper getInstance() {
        if (instance == null) {
            instance = new ThreadHelper();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Runs at once on the UI thread, else posts to it. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public void postDelayed(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }

    public void removeUiAllTasks() {
        uiHandler.removeCallbacksAndMessages(null);
    }
}
