/*
 * Wires the NIM instant-messaging SDK into the app's chat screens. init registers a custom
 * attachment parser, message view holders, an avatar click listener, an incoming-message filter
 * and observer, and an online-status observer; it then installs the P2P and recent-contact
 * customizations and finally creates the notifier. Both customizations are built lazily into
 * static fields and share getMsgDigest, which turns an attachment, message type and body into
 * preview text. Incoming messages drive local notifications and an unread-refresh bus event, while
 * kick-out status codes run UI tasks and can log the user out.
 */
package com.mitara.pro.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.mivalio.common.utils.FastClickUtil;
import com.mitara.pro.R;
import com.mitara.pro.activity.agora.VideoChatViewActivity;
import com.mitara.pro.activity.agora.VoiceChatViewActivity;
import com.mitara.pro.activity.profile.ProfileUtils;
import com.mitara.pro.base.BaseApplication;
import com.mitara.pro.netty.CallUtils;
import com.mitara.pro.receiver.EaseNotifier;
import com.mitara.pro.uikit.api.NimUIKit;
import com.mitara.pro.uikit.api.model.recent.RecentCustomization;
import com.mitara.pro.uikit.api.model.session.SessionCustomization;
import com.mitara.pro.uikit.api.model.session.SessionEventListener;
import com.mitara.pro.uikit.business.session.actions.BaseAction;
import com.mitara.pro.uikit.business.session.actions.CallVideoAction;
import com.mitara.pro.uikit.business.session.actions.CallVoiceAction;
import com.mitara.pro.uikit.business.session.actions.ImageAction;
import com.mitara.pro.uikit.business.session.actions.TakeAction;
import com.mitara.pro.uikit.business.session.extension.CallAttachment;
import com.mitara.pro.uikit.business.session.extension.CustomAttachParser;
import com.mitara.pro.uikit.business.session.extension.GiftAttachment;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderCall;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderGift;
import com.mitara.pro.uikit.business.uinfo.UserInfoHelper;
import com.mitara.pro.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.mitara.pro.uikit.preference.NIMCache;
import com.mitara.pro.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.KickByOtherClientTasks;
import unnamed.KickoutTasks;

/**
 * 会话窗口控制，打开聊天窗口
 */
public class SessionHelper {

    /**
     * checkLocalAntiSpam reads this first; if it were false, every message would be allowed
     * without consulting the SDK.
     */
    public static final boolean USE_LOCAL_ANTISPAM = true;

    public static SessionCustomization p2pCustomization;
    public static RecentCustomization recentCustomization;
    /**
     * Stays null until initNotifier runs at the end of init, which is why the incoming-message
     * observer checks getNotifier() before notifying.
     */
    public static EaseNotifier notifier;

    public static EaseNotifier getNotifier() {
        return notifier;
    }


    public static void showKickoutToast() {
        ToastUtils.showShort("账号在其他端登录");
    }

    public static void showKickByOtherClientToast() {
        ToastUtils.showShort("账号在其他端登录");
    }


    /**
     * ************************************* UIKit提供的扩展点 ****************************************
     */

    public static String getMsgDigest(MsgAttachment attachment, MsgTypeEnum type, String body) {
        // Only reached by the switch below; attachments with a known call type or a gift return
        // early.
        String digest = "";
        if (attachment != null) {
            if (attachment instanceof CallAttachment) {
                CallAttachment callAttachment = (CallAttachment) attachment;
                // A call_type of 1 maps to a video call and 2 to a voice call. Any other value
                // falls through to the switch, so a CallAttachment with call_type 3 and type
                // custom yields "[自定义消息] ", trailing space included.
                if (callAttachment.getCall_type() == 1) {
                    return "[视频通话]";
                } else if (callAttachment.getCall_type() == 2) {
                    return "[语音通话]";
                }
            } else if (attachment instanceof GiftAttachment) {
                return "[礼物消息]";
            }
        }
        // 其他附件及未知通话类型按消息类型生成摘要
        switch (type) {
            case text:
                // Text digests are the raw body, so a null body gives a null digest.
                digest = body;
                break;
            case image:
                digest = "[图片]";
                break;
            case file:
                digest = "[文件]";
                break;
            case video:
                digest = "[视频]";
                break;
            case location:
                digest = "[位置]";
                break;
            case audio:
                digest = "[语音消息]";
                break;
            case custom:
            default:
                digest = "[自定义消息] ";
                break;
        }
        return digest;
    }


    /**
     * Built once and cached in a static field, so every caller shares the same instance and any
     * later field change affects all sessions.
     */
    public static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization() {
                @Override
                public String getMessageDigest(IMMessage message) {
                    return SessionHelper.getMsgDigest(message);
                }

                @Override
                public boolean isAllowSendMessage(IMMessage message) {
                    // Sending is gated by local anti-spam, which can also rewrite the message
                    // content before it is sent.
                    return checkLocalAntiSpam(message);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }

                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return null;
                }
            };

            // 背景
            p2pCustomization.backgroundColor = ColorUtils.getColor(R.color.bg_color);

            // 定制加号点开后可以包含的操作
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new ImageAction());
            actions.add(new TakeAction());
            actions.add(new CallVideoAction());
            actions.add(new CallVoiceAction());
            p2pCustomization.actions = actions;

            // 启用贴图表情
            p2pCustomization.withSticker = true;
        }


        return p2pCustomization;

    }

    /**
     * Returns false only when the SDK's local anti-spam operator says to block the message.
     * Otherwise it returns true after possibly modifying the message.
     */
    public static boolean checkLocalAntiSpam(IMMessage message) {
        if (!USE_LOCAL_ANTISPAM) {
            return true;
        }
        LocalAntiSpamResult localAntiSpamResult = NIMClient.getService(MsgService.class).checkLocalAntiSpam(message.getContent(), "**");
        // A null result is treated as operator 0, which matches no case and lets the message pass
        // unchanged.
        int opt = localAntiSpamResult == null ? 0 : localAntiSpamResult.getOperator();
        switch (opt) {
            case 1:
                // Operator 1 swaps in the SDK's filtered text, in which matched words are replaced
                // with the "**" passed above.
                message.setContent(localAntiSpamResult.getContent());
                break;
            case 2:
                // Operator 2 blocks the send, and isAllowSendMessage propagates this false.
                return false;
            case 3:
                // Operator 3 still sends the message but flags it as having hit client-side
                // anti-spam.
                message.setClientAntiSpam(true);
                break;
        }
        return true;
    }

    /**
     * Lazily cached like the P2P customization; later calls skip the setup below and return the
     * stored instance.
     */
    public static RecentCustomization getRecentCustomization() {
        if (recentCustomization == null) {
            recentCustomization = new RecentCustomization() {
                @Override
                public String getDefaultDigest(RecentContact recent) {
                    // Uses the recent contact's last-message attachment, type and content, so list
                    // previews read the same as digests inside a session.
                    return SessionHelper.getMsgDigest(recent.getAttachment(), recent.getMsgType(), recent.getContent());
                }
            };

            // 背景
            p2pCustomization.backgroundColor = ColorUtils.getColor(R.color.bg_color);

            // 定制加号点开后可以包含的操作
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new ImageAction());
            actions.add(new TakeAction());
            actions.add(new CallVideoAction());
            actions.add(new CallVoiceAction());
            p2pCustomization.actions = actions;

            // 启用贴图表情
            p2pCustomization.withSticker = true;
        }

        return recentCustomization;
    }


    public static void init() {
        // Registered before anything else so that custom attachments such as calls and gifts can
        // be parsed into CallAttachment and GiftAttachment objects.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser()); //注册自定义消息附件解析器
        setSessionListener();             //设置会话中点击事件
        registerViewHolders();            //注册会话窗口消息项
        registerImLister();
        registerIMMessageFilter();
        registerOnlineStateChangeListener();
        // Must run before getRecentCustomization, whose setup writes into p2pCustomization and
        // needs it already built.
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization()); //设置P2P聊天的UI定制项
        NimUIKit.setRecentCustomization(getRecentCustomization()); //设置最近联系人列表的UI定制
        // Created last, so any message that arrives before this point finds a null notifier and
        // gets no local notification.
        initNotifier();

    }


    public static void initNotifier() {
        notifier = new EaseNotifier(BaseApplication.instance);
    }


    public static void registerIMMessageFilter() {
        // The filter runs on each message before it is stored; returning true tells the SDK to
        // filter it out.
        NIMClient.getService(MsgService.class).registerIMMessageFilter(message -> {
            // Messages from the "sys001" session carry call signalling. Their non-empty content
            // goes to CallUtils, and they are always filtered, even when empty.
            if (message.getSessionId().equals("sys001")) {
                Log.e("SessionHelper", " 消息过滤：" + message.getSessionId() + " : " + message.getContent());
                String content = message.getContent();
                if (!TextUtils.isEmpty(content)) {
                    AbsNimLog.i("callMessageProcess", "云信");
                    CallUtils.Companion.getInstance().callMessageProcess(content);
                }
                return true;
            }
            return false;
        });
    }

    public static void registerImLister() {
        Observer<List<IMMessage>> incomingMessageObserver =
                messages -> {
                    // This empty branch suppresses all notifications while a voice or video chat
                    // screen is anywhere in the activity stack.
                    if (ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity.class) || ActivityUtils.isActivityExistsInStack(VideoChatViewActivity.class)) {
                    } else {
                        for (IMMessage msg : messages) {
                            // Messages from the "sys001" and "sys002" system sessions never
                            // produce a notification.
                            if (msg.getSessionId().equals("sys001") || msg.getSessionId().equals("sys002")) {
                            } else {
                                if (getNotifier() != null) {
                                    getNotifier().notify(msg);
                                }
                            }
                        }
                    }

                    // Posted for every received batch, even when no notification was shown, so
                    // unread badges refresh either way.
                    BusUtils.post("ref_unread");
                };
        // The true argument registers the observer; passing false would unregister it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
    }

    public static void registerOnlineStateChangeListener() {
        Observer<StatusCode> userStatusObserver =
                code -> {
                    if (code == StatusCode.KICK_BY_OTHER_CLIENT) {
                        // The tasks are posted to the UI thread because they touch UI and the SDK
                        // callback thread is not guaranteed to be the main one.
                        ThreadUtils.runOnUiThread(KickByOtherClientTasks.task);
                    } else if (code == StatusCode.KICKOUT) {
                        ThreadUtils.runOnUiThread(KickoutTasks.task);
                    }
                    // Checked separately from the kick branches, so a kick code that also never
                    // auto-logs-in both runs its task and logs the user out.
                    if (code.wontAutoLoginForever()) {
                        // 被踢出、账号被禁用
                        LoginUtils.INSTANCE.loginOut();
                    }
                };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);

    }

    public static void registerViewHolders() {
        // Each attachment class is mapped to the view holder that renders messages carrying it.
        NimUIKit.registerMsgItemViewHolder(CallAttachment.class, MsgViewHolderCall.class); //通话消息
        NimUIKit.registerMsgItemViewHolder(GiftAttachment.class, MsgViewHolderGift.class);//礼物消息

    }

    public static void setSessionListener() {
        SessionEventListener listener = new SessionEventListener() {

            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                // A uid of 0 means the sender account could not be resolved to a user, so no
                // profile is opened.
                long uid = UserInfoHelper.getUserId(message.getFromAccount());
                if (uid == 0) {
                    return;
                }
                // Ignores rapid repeat taps so that one tap opens the profile screen only once.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                ProfileUtils.INSTANCE.startActivity(uid);


            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {

            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {

            }
        };

        NimUIKit.setSessionListener(listener);
    }


    public static void startP2PSession(Context context, String account) {
        // An empty account is rejected here before the anchored overload runs.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        startP2PSession(context, account, null);
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        String selfAccount = NIMCache.getAccount();
        // Refuses to open a chat when no one is logged in or when the target is the user's own
        // account.
        if (TextUtils.isEmpty(selfAccount) || selfAccount.equals(account)) {
            return;
        }

        NimUIKit.startP2PSession(context, account, anchor);

    }

    /**
     * Delegates to the three-argument form, so session digests follow the same call, gift and type
     * rules.
     */
    public static String getMsgDigest(IMMessage message) {
        return getMsgDigest(message.getAttachment(), message.getMsgType(), message.getContent());
    }


}
