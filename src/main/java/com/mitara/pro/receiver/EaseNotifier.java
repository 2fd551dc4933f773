/*
 * Builds and posts local status-bar notifications for chat messages and push alerts, and can also
 * vibrate and play the default notification tone. The constructor gets the system services and, on
 * Android O and later, creates the channel that every builder here names. Chat messages and plain
 * text share the base builder and replace one another under NOTIFY_ID. Push alerts use ID 2 and
 * send taps to NotificationBroadcastReceiver. The synchronized notify overloads keep the message
 * counter and sender set consistent, and reset clears both and withdraws the chat notification.
 */
package com.mitara.pro.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.activity.agora.VideoChatViewActivity;
import com.mitara.pro.activity.agora.VoiceChatViewActivity;
import com.mitara.pro.config.SPConfig;
import com.mitara.pro.uikit.SessionHelper;
import com.mitara.pro.uikit.api.NimUIKit;
import com.mitara.pro.uikit.business.session.activity.P2PMessageActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class EaseNotifier {

    public static final String TAG = "EaseNotifier";
    /**
     * Shared by the channel created in the constructor and by every builder. On Android O and
     * later, a notification that names a channel never created is not shown.
     */
    public static final String CHANNEL_ID = "syc_notification";
    /**
     * Two-slot format the constructor picks when the default language is zh; MSG_ENG is picked
     * otherwise.
     */
    public static final String MSG_CH = "%s个联系人发来%s条消息";
    public static final String MSG_ENG = "%s contacts sent %s messages";
    /**
     * One ID for chat and plain-text notifications and the request code of their PendingIntents,
     * so each new one replaces the one already shown.
     */
    public static int NOTIFY_ID = 341;
    public AudioManager audioManager;
    public Vibrator vibrator;
    public Context appContext;
    public NotificationManager notificationManager = null;
    /**
     * Vibrator timing in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120, about 380 ms in
     * all. The same pattern is set on the channel.
     */
    public static final long[] VIBRATION_PATTERN = new long[]{0, 180, 80, 120};
    /**
     * Time of the last vibrate/tone attempt; any call within one second of it is dropped.
     */
    public long lastNotifyTime;
    public String msg;
    public String packageName;
    /**
     * Distinct sender accounts since the last reset. Together with notificationNum, three messages
     * from two accounts give a count of 3 and a set of size 2.
     */
    public HashSet<String> fromUsers = new HashSet<String>();
    public int notificationNum = 0;
    /**
     * Default notification tone, loaded on first use and then reused so isPlaying can be checked
     * across calls.
     */
    public Ringtone ringtone = null;

    public EaseNotifier(Context context) {
        // Only the application context is kept, so the notifier does not hold on to the activity
        // or service that created it.
        this.appContext = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating an ID that already exists keeps that
        // channel's user-changed settings, so building more notifiers does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, SPConfig.app_name() + "消息", importance);
            channel.setVibrationPattern(VIBRATION_PATTERN);
            notificationManager.createNotificationChannel(channel);
        }
        packageName = appContext.getApplicationInfo().packageName;
        // The language is read once here, so a later locale change does not switch msg until a new
        // notifier is built.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("zh")) {
            msg = MSG_CH;
        } else {
            msg = MSG_ENG;
        }
        audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 创建基础Notification.Builder
     */
    private NotificationCompat.Builder generateBaseBuilder(String contentText) {
        // Default builder: the app label as title, the given text, auto-cancel on tap, and a tap
        // action that starts the app's launcher activity. Callers may override any of these before
        // building.
        String appName = appContext.getPackageManager()
                .getApplicationLabel(appContext.getApplicationInfo())
                .toString();

        // 打开APP
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // Request code NOTIFY_ID with FLAG_UPDATE_CURRENT reuses one PendingIntent for this launch
        // intent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setTicker(SPConfig.app_name() + "消息通知")
                .setContentTitle(appName).setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    /**
     * 关闭通知
     */
    public void cancelNotification() {
        // Only the chat/text ID is withdrawn; a push alert posted under ID 2 stays.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    public void handleMessage(IMMessage message) {

        try {
            // Starts from the base builder, then overwrites the ticker, the title (sender
            // nickname), the text (message digest) and the small icon.
            NotificationCompat.Builder notificationCompat = generateBaseBuilder(SessionHelper.getMsgDigest(message));
            notificationCompat.setTicker(SPConfig.app_name() + "通知");
            notificationCompat.setContentTitle(message.getFromNick());
            notificationCompat.setContentText(SessionHelper.getMsgDigest(message));
            notificationCompat.setSmallIcon(SPConfig.app_lunch());

            // The tap goes to the sender's P2P chat only when the app is in the background and no
            // voice or video call screen is in the back stack. Otherwise the base launch intent
            // stays, and a tap just brings up the app.
            if (!AppUtils.isAppForeground() && !ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                Intent intent = new Intent();
                intent.putExtra("account", message.getSessionId());
                intent.putExtra("customization", NimUIKit.getCommonP2PSessionCustomization());
                intent.setClass(appContext, P2PMessageActivity.class);
                // SINGLE_TOP plus CLEAR_TOP reuses a chat activity already in the task, clearing
                // anything above it, instead of opening a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationCompat.setContentIntent(pendingIntent);
            }

            Notification notification = notificationCompat.build();
            notificationManager.notify(NOTIFY_ID, notification);
            // Below Android O there is no channel to carry vibration and sound, so they are
            // triggered by hand.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrateAndPlayTone();
            }
        } catch (Exception e) {
            // A failure while building or posting is only printed. The caller is not told, and no
            // notification appears.
            e.printStackTrace();
        }
    }

    public synchronized void notify(IMMessage message) {
        // Counts and posts only while the app is in the background. In the foreground the message
        // is ignored, and the counters are left unchanged too.
        if (!AppUtils.isAppForeground()) {
            notificationNum++;
            fromUsers.add(message.getFromAccount());
            handleMessage(message);
        }
    }

    public void reset() {
        resetNotificationCount();
        cancelNotification();
    }

    public void resetNotificationCount() {
        notificationNum = 0;
        fromUsers.clear();
    }

    public void vibrateAndPlayTone() {
        // Throttle example: calls at 0 ms and 600 ms run once. A call at 1000 ms runs again, since
        // the difference is no longer below 1000.
        if (System.currentTimeMillis() - lastNotifyTime < 1000) {
            return;
        }
        try {
            // Set before the ringer check, so a call in silent mode still starts a new one-second
            // window.
            lastNotifyTime = System.currentTimeMillis();
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            // Repeat index -1 plays the pattern once. Vibrate mode also gets here; only silent
            // mode skips both vibration and tone.
            vibrator.vibrate(VIBRATION_PATTERN, -1);
            if (ringtone == null) {
                Uri notificationUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
                // If no default tone resolves, the method returns after vibrating. ringtone stays
                // null, so the next call tries again.
                if (ringtone == null) {
                    return;
                }
            }

            // A tone that is still playing is not restarted when notifications arrive in bursts.
            if (!ringtone.isPlaying()) {
                String vendor = Build.MANUFACTURER;

                ringtone.play();
                // 三星机型3秒后停止铃声
                if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                    // The sleep runs on a separate thread so the caller is not blocked. Any
                    // exception there, interruption included, is ignored.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (ringtone.isPlaying()) {
                                    ringtone.stop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void notify(List<IMMessage> messages) {
        if (!AppUtils.isAppForeground()) {
            // Every message is counted, but only one notification is posted. For example, five
            // messages add 5 to notificationNum and show only the fifth.
            for (IMMessage message : messages) {
                notificationNum++;
                fromUsers.add(message.getFromAccount());
            }
            // The caller must pass a non-empty list, because the last element is read here.
            handleMessage(messages.get(messages.size() - 1));
        }
    }

    public synchronized void notify(String content) {
        // Uses the same background-only rule as the message overloads, but leaves the counters
        // alone and puts the text straight into the base builder under NOTIFY_ID.
        if (!AppUtils.isAppForeground()) {
            try {
                NotificationCompat.Builder notificationCompat = generateBaseBuilder(content);
                Notification notification = notificationCompat.build();
                notificationManager.notify(NOTIFY_ID, notification);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    vibrateAndPlayTone();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void notify(String title, String content, int push_type) {
        // Posts whether or not the app is in the foreground.
        try {
            // Taps arrive as a broadcast to NotificationBroadcastReceiver, which maps push_type to
            // a screen.
            Intent intent = new Intent(appContext, NotificationBroadcastReceiver.class);
            intent.setAction("notification_clicked");
            intent.putExtra("push_type", push_type);  //跳转类型
            // Carries this notification's own ID (2, as posted below), which the receiver cancels
            // on tap.
            intent.putExtra("type", 2);
            // Request code 0 with the same action and component each time reuses one
            // PendingIntent. FLAG_UPDATE_CURRENT replaces its push_type with the latest value.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setSmallIcon(appContext.getApplicationInfo().icon)
                    .setTicker(SPConfig.app_name() + "消息通知")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // The fixed ID 2 keeps push alerts apart from chat notifications under NOTIFY_ID, and
            // each new alert replaces the previous one.
            notificationManager.notify(2, notificationCompat.build());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrateAndPlayTone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
