/*
 * Holds the process-wide state of the IM UI kit in static fields and does its login, logout and
 * chat-opening work. Settings are read through getOptions, and customizations and listeners are
 * kept by their setters for later screens. Attachment classes are mapped to the view holder
 * classes that draw them. login stores the account in NIMCache once the IM service accepts it,
 * logout clears it, and startP2PSession passes the stored P2P customization to the chat screen.
 */
package com.mitara.pro.uikit.impl;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.uikit.api.model.main.CustomPushContentProvider;
import com.mitara.pro.uikit.api.model.recent.RecentCustomization;
import com.mitara.pro.uikit.api.model.session.SessionCustomization;
import com.mitara.pro.uikit.api.model.session.SessionEventListener;
import com.mitara.pro.uikit.business.session.activity.P2PMessageActivity;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderBase;
import com.mitara.pro.uikit.preference.NIMCache;

import java.util.HashMap;
import java.util.Map;

/**
 * State and work behind NimUIKit.
 */
public class NimUIKitImpl {

    /**
     * Mutable settings. The single instance from getOptions is shared, so a change made through it
     * is seen by every later reader.
     */
    public static class Options {
        /**
         * Whether chats send and show read receipts.
         */
        public boolean shouldHandleReceipt = true;
    }

    private static final Options options = new Options();

    private static SessionCustomization commonP2PSessionCustomization;

    private static RecentCustomization recentCustomization;

    private static SessionEventListener sessionListener;

    private static CustomPushContentProvider customPushContentProvider;

    /**
     * Keyed by exact attachment class; registering the same class again replaces the earlier
     * holder.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> msgItemViewHolders = new HashMap<>();

    public static Options getOptions() {
        return options;
    }

    /**
     * Logs in to IM; on success the account is kept in NIMCache before the callback runs.
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        // The returned future lets the caller abort. The callback must not be null, since each
        // outcome is forwarded to it.
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(loginInfo);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                NIMCache.setAccount(param.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                // Failures are passed on without touching NIMCache, so an account stored by an
                // earlier login stays.
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return loginRequest;
    }

    public static void logout() {
        // Afterwards NIMCache.getAccount returns null until the next successful login.
        NIMCache.clear();
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        // May be null when setCommonP2PSessionCustomization was never called.
        intent.putExtra("customization", commonP2PSessionCustomization);
        intent.putExtra("anchor", anchor);
        // If the chat screen is already in the task, the screens above it are closed. When it is
        // on top, the existing instance receives the new intent instead of a new one being
        // created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        return commonP2PSessionCustomization;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        msgItemViewHolders.put(attach, viewHolder);
    }

    /**
     * @return the view holder registered for the attachment's class, or null
     */
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(MsgAttachment attachment) {
        // Looks up getClass() exactly, so a subclass of a registered attachment class finds
        // nothing unless it is registered itself.
        return attachment == null ? null : msgItemViewHolders.get(attachment.getClass());
    }
}
