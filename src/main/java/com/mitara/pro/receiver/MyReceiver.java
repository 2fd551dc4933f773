/*
 * Receives the push SDK's broadcasts and dispatches them by action; all extras are logged through
 * printBundle first. Registration, rich-push and connection events are only logged, and custom
 * messages are logged only while the app is in the foreground. When a notification arrives, its
 * JSON extra is parsed into PushExtraBean. The numeric push_type from it drives call handling,
 * stored user state and bus events. For every type other than 1 and 2, a local notification is
 * then posted through the shared EaseNotifier. When a notification is opened, the same push_type
 * picks the screen to open, unless a voice or video call screen is in the back stack.
 */
package com.mitara.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.mivalio.common.constants.SpConfig;
import com.mitara.pro.activity.agora.VideoChatViewActivity;
import com.mitara.pro.activity.agora.VoiceChatViewActivity;
import com.mitara.pro.activity.mine.anchor.AnchorVideoListActivity;
import com.mitara.pro.activity.mine.wallet.BillListActivity;
import com.mitara.pro.bean.PushExtraBean;
import com.mitara.pro.enums.UserMediaResourceEnum;
import com.mitara.pro.netty.CallUtils;
import com.mitara.pro.uikit.SessionHelper;
import com.mitara.pro.utils.LoginUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    public static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything sits in one try block. A missing extras bundle, a non-numeric type or a
        // failing call is logged via LogUtils.e, and the broadcast is otherwise dropped.
        try {
            Bundle bundle = intent.getExtras();
            // Logs the action and all extras before any branch runs.
            LogUtils.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtils.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // processCustomMessage only acts while the app is in the foreground.
                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // The title and alert are reused as the text of the local notification below; the
                // extra JSON carries the values that select the action.
                String str_extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String str_title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String str_alert = bundle.getString(JPushInterface.EXTRA_ALERT);
                // Without an extra, nothing else happens for this notification, not even the local
                // one.
                if (!TextUtils.isEmpty(str_extra)) {
                    PushExtraBean extraBean;
                    try {
                        // Malformed JSON is logged together with the raw string, and the broadcast
                        // is dropped.
                        extraBean = JSON.parseObject(str_extra, PushExtraBean.class);
                    } catch (Exception e) {
                        LogUtils.i(TAG, "---数据解析异常---");
                        LogUtils.i(TAG, "---看看是什么数据 ---" + str_extra);
                        return;
                    }
                    if (null == extraBean) {
                        return;
                    }
                    // The getA() value must be present. If it is empty, the broadcast is dropped.
                    String extra_key = extraBean.getA();
                    if (TextUtils.isEmpty(extra_key) || null == extra_key) {
                        return;
                    }

                    // A non-numeric value throws NumberFormatException; the outer catch logs
                    // it and nothing is posted.
                    int push_type = Integer.parseInt(extra_key);
                    // Types 1 and 2 hand the getB() value, held as roomNo, to
                    // CallUtils.callMessageProcess. They return before the local notification is
                    // posted, and an empty value does nothing.
                    if (push_type == 1) {
                        String roomNo = extraBean.getB();
                        if (!TextUtils.isEmpty(roomNo) && roomNo != null) {
                            LogUtils.i("callMessageProcess", "极光");
                            CallUtils.Companion.getInstance().callMessageProcess(roomNo);
                        }
                        return;
                    } else if (push_type == 2) {
                        String roomNo = extraBean.getB();
                        if (!TextUtils.isEmpty(roomNo) && roomNo != null) {
                            LogUtils.i("callMessageProcess", "极光");
                            CallUtils.Companion.getInstance().callMessageProcess(roomNo);
                        }
                        return;
                    } else if (push_type == 3 || push_type == 4 || push_type == 5) {
                        BusUtils.post("user_audit_info"); //通知更新审核信息
                    } else if (push_type == 6) {
                        SPUtils.getInstance().put(SpConfig.USER_TYPE, 2);
                        BusUtils.post("user_role_switch");
                    } else if (push_type == 15) {
                        SPUtils.getInstance().put(SpConfig.USER_STATUS, 2);
                    } else if (push_type == 16) {
                        SPUtils.getInstance().put(SpConfig.USER_STATUS, 1);
                    } else if (push_type == 17) {
                        LoginUtils.INSTANCE.set_up_status();
                    }
                    // Reached for every type except 1 and 2, including values not listed above. It
                    // posts even when the app is in the foreground, under notification ID 2.
                    SessionHelper.getNotifier().notify(str_title, str_alert, push_type);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String str_extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (!TextUtils.isEmpty(str_extra)) {
                    PushExtraBean extraBean;
                    try {
                        // In this branch, parse failures, a null bean or an empty type return
                        // without logging.
                        extraBean = JSON.parseObject(str_extra, PushExtraBean.class);
                    } catch (Exception e) {
                        return;
                    }
                    if (null == extraBean) {
                        return;
                    }
                    String extra_key = extraBean.getA();
                    if (TextUtils.isEmpty(extra_key) || null == extra_key) {
                        return;
                    }

                    // There is no local catch, so a non-numeric value ends in the outer catch.
                    int push_type = Integer.parseInt(extra_key);
                    //跳转到系统会话界面
                    if (push_type == -1 || push_type == 19 || push_type == 20 || push_type == 21) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 3) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 4) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 5) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 6) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 7) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 9) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 11) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 14) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 15) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    } else if (push_type == 16) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            String systemId = "sys002";
                            SessionHelper.startP2PSession(ActivityUtils.getTopActivity(), systemId);
                        }
                        return;
                    }

                    //照片/视频列表
                    if (push_type == 8 || push_type == 10) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            Bundle b = new Bundle();
                            b.putInt("modeType", push_type == 8 ? UserMediaResourceEnum.PHOTO_SHOW.getCode() : UserMediaResourceEnum.VIDEO_SHOW.getCode());
                            ActivityUtils.startActivity(b, AnchorVideoListActivity.class);
                        }
                        return;
                    }

                    //账单
                    if (push_type == 12 || push_type == 13) {
                        if (!ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) && !ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                            ActivityUtils.startActivity(BillListActivity.class);
                        }
                        return;
                    }

                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LogUtils.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtils.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

    }

    // 打印所有的 intent extra 数据
    public static String printBundle(Bundle bundle) {
        // Builds a dump with one newline-prefixed line per key. Known keys are read with typed
        // getters, and the JSON extra is expanded field by field.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra is logged and skipped, not printed.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtils.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each JSON field becomes its own line; for example {"x":"1"} gives
                    // "key:<extra key>, value: [x - 1]". Invalid JSON is logged, and the loop
                    // moves on to the next key.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "Get message extra JSON error!");
                }
            } else {
                // Any other key prints through string concatenation, so a null value shows as
                // "null".
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // Custom messages are ignored while the app is in the background.
        if (AppUtils.isAppForeground()) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    // An empty object {} is skipped, and invalid JSON is swallowed without
                    // logging.
                    if (extraJson.length() > 0) {
                        setJSONObjectData(extraJson, context);
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * 打印推送内容
     */
    private void setJSONObjectData(JSONObject jsonObject, Context context) {
        LogUtils.e("jpushContent", "消息推送内容：" + jsonObject);
    }

}
