/*
 * Builds the SDKOptions used to start the NetEase IM SDK. getSDKOptions first installs the status
 * bar notification config, then points SDK storage at a nim folder under getAppCacheDir and sets
 * the remaining flags. The notification config is the saved user config from ImConfigPreferences
 * when one exists, else a default from loadStatusBarNotificationConfig, and it is written back to
 * preferences each time. messageNotifierCustomization supplies the revoke tip text and returns
 * null for notify content and ticker.
 */
package com.mitara.pro.uikit;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.R;
import com.mitara.pro.activity.main.MainActivity;
import com.mitara.pro.base.BaseApplication;
import com.mitara.pro.config.SPConfig;
import com.mitara.pro.uikit.api.wrapper.MessageRevokeTip;
import com.mitara.pro.uikit.api.wrapper.NimUserInfoProvider;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.mitara.pro.uikit.preference.ImConfigPreferences;
import com.mitara.pro.uikit.preference.NIMCache;

import java.io.IOException;

/**
 * 网易云信SDK初始化的一些杂项设置
 */
public class NimSDKOptionConfig {
    /**
     * Returns the canonical path of the external cache directory, or, when that is null or
     * getCanonicalPath fails, the external storage root plus "/" and the package name of
     * NIMCache's context.
     */
    public static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            if (context.getExternalCacheDir() != null)
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Covers both a null external cache dir and an IOException, since either leaves
        // storageRootPath null.
        if (TextUtils.isEmpty(storageRootPath)) {
            storageRootPath = Environment.getExternalStorageDirectory() + "/" + NIMCache.getContext().getPackageName();
        }
        return storageRootPath;
    }

    /*
     * NIM服务的相关配置选项
     */
    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();
        // 如果将新消息通知提醒托管给 SDK 完成，需要添加以下配置。
        initStatusBarNotificationConfig(options);
        // For example, a cache path of /x/cache gives /x/cache/nim.
        options.sdkStorageRootPath = getAppCacheDir(context) + "/nim"; // 配置 SDK 的工作目录
        options.preloadAttach = true; // 设置附件预加载
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge(); // 图片/视频略缩图大小
        options.userInfoProvider = new NimUserInfoProvider(NIMCache.getContext()); // 用户信息提供者
        options.sessionReadAck = true; // 开启会话已读回执
        options.animatedImageThumbnailEnabled = true; // 开启动图缩略图
        options.asyncInitSDK = false; // 同步初始化 SDK
        options.reducedIM = false; // 不使用弱 IM 模式
        options.checkManifestConfig = BaseApplication.instance.isDebug(); // 调试时检查 Manifest 配置
        options.enableTeamMsgAck = true; // 开启群消息已读回执
        options.shouldConsiderRevokedMessageUnreadCount = true; // 设置撤销消息是否计入未读数中
        options.loginCustomTag = "登录自定义字段";
        options.useXLog = false; // 不使用 XLog 日志
        options.notifyStickTopSession = true; // 开启置顶会话通知
        return options;

    }
    public static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null;
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null;
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            // The tip text is built by MessageRevokeTip from the revoked message and the account
            // that revoked it.
            return MessageRevokeTip.getRevokeTipContent(item, revokeAccount);
        }
    };


    // 优先使用已保存的通知栏配置
    public static void initStatusBarNotificationConfig(SDKOptions options) {
        // The default config is built on every call, which also caches it in NIMCache, even when a
        // saved user config replaces it below.
        StatusBarNotificationConfig config = loadStatusBarNotificationConfig();
        StatusBarNotificationConfig userConfig = ImConfigPreferences.getStatusConfig();
        if (userConfig != null) config = userConfig;
        // Set on either config, so a restored one also opens MainActivity when tapped.
        config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
        // Saving back means later starts take the saved userConfig instead of the default.
        ImConfigPreferences.setStatusConfig(config);
        options.statusBarNotificationConfig = config;
    }

// 配置通知栏信息
    public static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainActivity.class; // 点击通知后启动activity
        config.notificationSmallIconId = SPConfig.app_lunch(); // 状态栏小图标
        config.notificationColor = ColorUtils.getColor(R.color.colorAccent); // 状态栏小图标背景颜色
        config.showBadge = true; // 显示未读角标
        NIMCache.setNotificationConfig(config); // 缓存通知栏配置
        return config;
    }

}
