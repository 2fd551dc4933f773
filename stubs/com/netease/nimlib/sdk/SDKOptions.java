// Stand-in for the NetEase IM (Yunxin) SDK's start-up options, with the fields the app sets
// (uikit/NimSDKOptionConfig.java, BaseApplication).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * These are plain settings with Java default values, except preloadAttach, which starts true;
 * nothing here checks any field.
 */
public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public MessageNotifierCustomization messageNotifierCustomization;
    public UserInfoProvider userInfoProvider;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public boolean sessionReadAck;
    public boolean animatedImageThumbnailEnabled;
    public boolean asyncInitSDK;
    public boolean reducedIM;
    public boolean checkManifestConfig;
    public boolean enableTeamMsgAck;
    public boolean shouldConsiderRevokedMessageUnreadCount;
    public String loginCustomTag;
    public boolean useXLog;
    public boolean notifyStickTopSession;
}
