// Stand-in for AppUpdate's DownloadManager (com.azhon.appupdate.manager, 3.x API): when the offered version
// is newer than the installed one, shows an update dialog and, on "升级", downloads the apk with OkHttp into
// the app's cache folder, reporting to the configuration's OnDownloadListener on the main thread; a forced
// upgrade keeps the dialog up with the progress. A plain stand-in: no notification and no installer step
// (the file is handed to OnDownloadListener.done).
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.utils.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private static DownloadManager manager;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private boolean showNewerToast;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private int apkVersionCode = Integer.MIN_VALUE;
    private String apkVersionName;
    private String apkDescription;
    private AlertDialog dialog;
    private Call call;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static DownloadManager getInstance(Context context) {
        if (manager == null) manager = new DownloadManager(context);
        return manager;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public void download() {
        // Missing values return silently here; AppUpdate's own parameter check logs an error
        // instead and also requires the apk name to end in .apk.
        if (apkUrl == null || apkUrl.isEmpty() || apkName == null || apkName.isEmpty()) return;
        if (apkVersionCode <= ApkUtil.getVersionCode(context)) {
            if (showNewerToast) Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean forced = configuration.isForcedUpgrade();
        // AppUpdate shows its own update dialog layout; this stub builds a plain AlertDialog with
        // fixed texts.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本" + (apkVersionName != null ? apkVersionName : ""))
                .setMessage(apkDescription)
                .setCancelable(!forced)
                .setPositiveButton("升级", null);
        if (!forced) builder.setNegativeButton("取消", (d, which) -> buttonClicked(OnButtonClickListener.CANCEL));
        dialog = builder.create();
        dialog.setOnShowListener(d -> {
            Button upgrade = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (configuration.getDialogButtonTextColor() != -1) upgrade.setTextColor(configuration.getDialogButtonTextColor());
            upgrade.setOnClickListener(v -> {
                buttonClicked(OnButtonClickListener.UPDATE);
                if (forced) {
                    upgrade.setEnabled(false);
                    upgrade.setText("下载中...");
                } else {
                    dialog.dismiss();
                    if (configuration.isShowBgdToast()) {
                        Toast.makeText(context, "正在后台下载新版本...", Toast.LENGTH_SHORT).show();
                    }
                }
                startDownload(forced ? upgrade : null);
            });
        });
        dialog.show();
    }

    private void buttonClicked(int id) {
        if (configuration.getButtonClickListener() != null) configuration.getButtonClickListener().onButtonClick(id);
    }

    private void startDownload(Button progressButton) {
        OnDownloadListener listener = configuration.getOnDownloadListener();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File apk = new File(dir, apkName);
        if (listener != null) listener.start();
        // AppUpdate's default downloader uses HttpURLConnection and can be replaced through the
        // configuration; this stub always builds a new OkHttpClient.
        call = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    if (progressButton != null) {
                        progressButton.setEnabled(true);
                        progressButton.setText("升级");
                    }
                    if (listener == null) return;
                    if (call.isCanceled()) listener.cancel();
                    else listener.error(e);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    int max = (int) body.contentLength();
                    int done = 0, lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = max > 0 ? (int) (done * 100L / max) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                int progress = done;
                                main.post(() -> {
                                    if (progressButton != null) progressButton.setText("下载中 " + percent + "%");
                                    if (listener != null) listener.downloading(max, progress);
                                });
                            }
                        }
                    }
                    main.post(() -> {
                        if (progressButton != null) progressButton.setText("下载完成");
                        if (listener != null) listener.done(apk);
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public void release() {
        if (call != null) call.cancel();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        manager = null;
    }
}
