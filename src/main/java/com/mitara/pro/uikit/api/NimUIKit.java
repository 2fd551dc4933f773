/*
 * Static facade over the IM screens. Each method passes its arguments unchanged to NimUIKitImpl
 * and returns what it returns, so callers need only this class. It covers login and logout,
 * opening a one-to-one chat, the shared session and recent-list customizations, the session click
 * listener, and the mapping of attachment classes to message view holders.
 */
package com.mitara.pro.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.uikit.api.model.recent.RecentCustomization;
import com.mitara.pro.uikit.api.model.session.SessionCustomization;
import com.mitara.pro.uikit.api.model.session.SessionEventListener;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderBase;
import com.mitara.pro.uikit.impl.NimUIKitImpl;

/**
 * Entry points of the IM screens.
 */
public class NimUIKit {

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        // The returned future can abort the login; the outcome also goes to callback.
        return NimUIKitImpl.login(loginInfo, callback);
    }

    public static void logout() {
        NimUIKitImpl.logout();
    }

    /**
     * Opens the one-to-one chat with account, scrolled to anchor when one is given.
     */
    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        NimUIKitImpl.startP2PSession(context, account, anchor);
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        return NimUIKitImpl.getCommonP2PSessionCustomization();
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonP2PSessionCustomization(customization);
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        // RecentContactsFragment reads this back through NimUIKitImpl.getRecentCustomization for
        // each row it binds. When none is set, it falls back to the contact's content.
        NimUIKitImpl.setRecentCustomization(customization);
    }

    public static void setSessionListener(SessionEventListener listener) {
        NimUIKitImpl.setSessionListener(listener);
    }

    /**
     * Shows messages with attachments of class attach through viewHolder in the chat list.
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // Takes classes, not instances.
        NimUIKitImpl.registerMsgItemViewHolder(attach, viewHolder);
    }
}
