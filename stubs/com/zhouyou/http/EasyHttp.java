// Stand-in for EasyHttp (com.zhouyou.http, RxEasyHttp), which no registry here serves: the set-up and
// request entry points the app calls, handing requests on to OkHttp and RxJava.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;

import com.zhouyou.http.request.PostRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    private static Context context;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS);
    private OkHttpClient client;
    private String baseUrl;

    private EasyHttp() {
    }

    public static void init(Application app) {
        context = app.getApplicationContext();
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public EasyHttp addInterceptor(Interceptor interceptor) {
        synchronized (builder) {
            builder.addInterceptor(interceptor);
            client = null;
        }
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public OkHttpClient getOkHttpClient() {
        synchronized (builder) {
            if (client == null) client = builder.build();
            return client;
        }
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Empties the disk cache folder that cached requests would use. */
    public static void clearCache() {
        // If init was never called, this quietly does nothing, whereas the library throws when it
        // needs a context before init.
        if (context == null) return;
        File[] files = new File(context.getCacheDir(), "data-cache").listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }
}
