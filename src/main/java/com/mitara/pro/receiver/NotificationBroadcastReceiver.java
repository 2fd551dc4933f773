/*
 * Handles taps on push alerts posted by EaseNotifier. It first cancels the notification whose ID
 * arrives in the type extra, then maps push_type to a screen. Types -1, 3 to 7, 9, 11, 14, 15 and
 * 16 open the sys002 P2P session. Types 8 and 10 open the photo or video list, and 12 and 13 open
 * the bill list. Each opens only when no voice or video call screen is in the back stack.
 */
package com.mitara.pro.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.mitara.pro.activity.agora.VideoChatViewActivity;
import com.mitara.pro.activity.agora.VoiceChatViewActivity;
import com.mitara.pro.activity.mine.anchor.AnchorVideoListActivity;
import com.mitara.pro.activity.mine.wallet.BillListActivity;
import com.mitara.pro.enums.UserMediaResourceEnum;
import com.mitara.pro.uikit.SessionHelper;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String TYPE = "type"; //要取消的通知ID

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A missing extra yields -1, and nothing is cancelled. EaseNotifier sends 2, the ID it
        // posted under.
        int type = intent.getIntExtra(TYPE, -1);
        if (type != -1) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(type);
        }
        // notification_cancelled and any unknown action only get the cancel step above.
        switch (action) {
            case "notification_cancelled":
                break;
            case "notification_clicked":
                // A missing push_type defaults to 0, which matches no case, so the tap opens
                // nothing.
                int push_type = intent.getIntExtra("push_type", 0);
                //跳转到系统会话界面
                if (push_type == -1) {
                    if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                        String systemId = "sys002";
                        SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                    }
                    return;
                }

                switch (push_type) {
                    case 3: case 4: case 5: case 6: case 7: case 9: case 11: case 14: case 15: case 16: {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        break;
                    }
                    // Type 1, like unlisted values such as 2 or 17, leaves the app where it is.
                    case 1: {
                        break;
                    }
                    case 8: case 10: {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            //跳转到照片/视频列表
                            Bundle b = new Bundle();
                            // Type 8 passes PHOTO_SHOW's code as modeType, and type 10 passes
                            // VIDEO_SHOW's.
                            b.putInt("modeType", push_type == 8 ? UserMediaResourceEnum.PHOTO_SHOW.getCode() : UserMediaResourceEnum.VIDEO_SHOW.getCode());
                            ActivityUtils.startActivity(b, AnchorVideoListActivity.class);
                        }
                        break;
                    }
                    case 12: case 13: {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            //账单页面
                            ActivityUtils.startActivity(BillListActivity.class);
                        }
                        break;
                    }

                }
                break;
            default:
                break;
        }
    }
}
