// Stand-in for the NetEase IM (Yunxin) SDK's UserService: the IM server's user profiles.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The profile kept on this device (synced from the IM server), or null. */
    NimUserInfo getUserInfo(String account);

    /** Fetches the profiles from the IM server; accounts it has none for are left out. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
