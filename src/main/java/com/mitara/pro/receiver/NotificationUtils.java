/*
 * Posts one local notification through a lazily created shared instance. setNotification runs
 * three steps in order: initNotificationManager gets or reuses the system manager, deletes every
 * existing channel and makes a fresh builder on a new channel ID; setReceiverBuilder fills in
 * text, icon and flags; setNot creates the channel on Android O and later, attaches click and
 * dismiss broadcasts to NotificationBroadcastReceiver and posts. The builder, manager and channel
 * ID are shared fields, so the builder must exist before setReceiverBuilder runs.
 */
package com.mitara.pro.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.LogUtils;
import com.mitara.pro.config.SPConfig;

import java.util.List;

import unnamed.StringHelper;

public class NotificationUtils {
    public NotificationCompat.Builder mBuilder;
    public static NotificationUtils instance;
    public NotificationManager mNotificationManager;
    /**
     * Vibration timings in milliseconds: no delay, vibrate 180, pause 80, vibrate 120.
     */
    public static final long[] VIBRATION_PATTERN = {0, 180, 80, 120};
    /**
     * Replaced on each initNotificationManager call, so each post uses a channel ID not seen
     * before.
     */
    public String CHANNEL_ID_STRING = "1001";
    public NotificationChannel channel;

    public static NotificationUtils getInstance() {
        if (instance == null) {
            synchronized (NotificationUtils.class) {
                if (instance == null) instance = new NotificationUtils();
            }
        }
        return instance;
    }

    private void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID_STRING, "\u901a\u77e5\u680f\u663e\u793a\u964c\u53cb\u56fe\u6807V5.5.6", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }
    }

    /**
     * 初始化manager，删除已有的通知渠道并以新的渠道ID创建Builder
     *
     * @param context
     */
    private void initNotificationManager(Context context) {
        // The first call finds both fields null and takes the else branch to fetch the system
        // service; later calls reuse the stored manager and also cancel every posted notification.
        if (mNotificationManager != null && mBuilder != null) {
            mNotificationManager.cancelAll();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();
                if (notificationChannels.size() != 0)
                    for (NotificationChannel c : notificationChannels) {
                        if (c.getId() != null) {
                            LogUtils.e("channelID", "delete channelID:  " + c.getId() + "----" + c.getName());
                            // Deleting every channel, including ones from earlier calls, leaves
                            // only the channel setNot creates next.
                            mNotificationManager.deleteNotificationChannel(c.getId());
                        }
                    }
            }
            // "1001" followed by the current milliseconds, so a clock reading of 1234 gives
            // "10011234".
            CHANNEL_ID_STRING = StringHelper.newBuilderWith("1001").append(System.currentTimeMillis()).toString();
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_STRING);
        } else {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();
                if (notificationChannels.size() != 0)
                    for (NotificationChannel c : notificationChannels) {
                        if (c.getId() != null) {
                            LogUtils.e("channelID", "delete channelID:  " + c.getId() + "----" + c.getName());
                            mNotificationManager.deleteNotificationChannel(c.getId());
                        }
                    }
            }
            CHANNEL_ID_STRING = StringHelper.newBuilderWith("1001").append(System.currentTimeMillis()).toString();
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_STRING);
        }
    }

    /**
     * 设置 通知渠道
     *
     * @param context
     * @param mBuilder
     * @param mNotificationManager
     */
    private void setNot(Context context, NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager, String informClassify, String type) {
        initChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Vibration goes on the channel here because channel settings are taken when
            // createNotificationChannel runs below.
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATION_PATTERN);
        } else {
            // Below O there are no channels, so sound, vibration and lights come from the builder
            // defaults.
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notification_clicked");
        // informClassify must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException and nothing is posted.
        intent.putExtra("push_type", Integer.parseInt(informClassify));
        intent.putExtra("type", 2);
        // FLAG_UPDATE_CURRENT makes a matching existing pending intent take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent cancelIntent = new Intent(context, NotificationBroadcastReceiver.class);
        cancelIntent.setAction("notification_cancelled");
        cancelIntent.putExtra("type", 3);
        PendingIntent mDeleteIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent).setDeleteIntent(mDeleteIntent);
        // The fixed ID 1 makes each post replace the previous notification rather than stack.
        mNotificationManager.notify(1, mBuilder.build());
    }

    private void setReceiverBuilder(String content) {
        mBuilder.setContentTitle("拾伴通知");
        mBuilder.setContentText(content);
        mBuilder.setTicker("拾伴通知");
        mBuilder.setWhen(System.currentTimeMillis());
        // Priority only applies below O; on O and later the channel's IMPORTANCE_DEFAULT governs.
        mBuilder.setPriority(Notification.PRIORITY_LOW);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(SPConfig.app_lunch());
    }

    /**
     * Each call resets all channels and replaces any shown notification; informClassify becomes
     * the push_type extra.
     */
    public void setNotification(Context context, String content, String informClassify, String type) {
        initNotificationManager(context);
        setReceiverBuilder(content);
        setNot(context, mBuilder, mNotificationManager, informClassify, type);
    }
}
