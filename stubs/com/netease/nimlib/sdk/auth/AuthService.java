// Stand-in for the NetEase IM (Yunxin) SDK's AuthService: login and logout of the IM account.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
