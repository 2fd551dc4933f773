/*
 * Holds preference keys and app identifiers, and picks branding at runtime: app_lunch and app_name
 * both ask romDevice, which selects the alternate icon and name on certain manufacturers' ROMs.
 */
package com.mitara.pro.config;

import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mitara.pro.R;

public class SPConfig {
    //是否是首次启动app
    public static final String SP_IS_FIRST = "isFirst";
    public static final String SP_LOGIN_UPPWD = "sp_login_uppwd";
    //账号
    public static final String SP_TAB_ACCOUNT = "tab_account";

    /**
     * 应用ID
     */
    public static final String APP_ID = "1";
    /**
     * 系统ID
     */
    public static final String SYS_TYPE = "1";
    public static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * Set once at class load by calling getChannel, so it holds "6".
     */
    public static final String CHANNEL = getChannel();
    public static int app_lunch() {
        if (romDevice()) {
            return R.mipmap.ic_launcher_oppo;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    public static String app_name() {
        if (romDevice()) {
            return StringUtils.getString(R.string.app_name_social_oppo);
        } else {
            return StringUtils.getString(R.string.app_name_social);
        }
    }

    public static boolean romDevice() {
        // Since getChannel always returns "6", the channel test is false, so only the three
        // RomUtils checks decide the result.
        if(RomUtils.isOppo() || RomUtils.isVivo() ||RomUtils.isMeizu() ||getChannel().equals("10")){
            return true;
        }else {
            return false;
        }
    }

    public static String getChannel() {
        return "6";
    }
}
