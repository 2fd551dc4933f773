// Stand-in for the NetEase IM (Yunxin) SDK's entry point: init, the services and the online status.
// The services are answered in this JVM by com.netease.nimlib.NimStandIn.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.NimStandIn;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Keeps the options; with a LoginInfo the SDK logs in with it at once (auto-login). */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimStandIn.get().init(context, info, options);
    }

    /** AuthService, AuthServiceObserver, MsgService, MsgServiceObserve or UserService. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimStandIn.get());
    }

    public static StatusCode getStatus() {
        return NimStandIn.get().getStatus();
    }
}
