/*
 * Handles the result JPush reports for an alias operation, through a lazily created shared
 * instance. onAliasOperatorResult logs the error code, sequence and alias, then logs success on
 * code 0, asks PushUtils to set the alias again on code 6002, and logs failure on any other code.
 */
package com.mitara.pro.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.blankj.utilcode.util.LogUtils;
import com.mitara.pro.utils.PushUtils;

import unnamed.StringHelper;

public class TagAliasOperatorHelper {

    public static final String TAG = "JIGUANG-TagAliasHelper";
    public static TagAliasOperatorHelper mInstance;

    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (mInstance == null) {
                    mInstance = new TagAliasOperatorHelper();
                }
            }
        }
        return mInstance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        LogUtils.i(TAG, StringHelper.newBuilderWith("action - onAliasOperatorResult,code: ")
                .append(jPushMessage.getErrorCode()).append("  sequence:")
                .append(sequence).append(",alias:").append(jPushMessage.getAlias()).toString());
        if (jPushMessage.getErrorCode() == 0) {
            LogUtils.e(TAG, "设置别名成功");
        } else if (jPushMessage.getErrorCode() == 6002) {
            // Code 6002 triggers a new jPushSetAlias call, and each further 6002 result repeats
            // it.
            PushUtils.Companion.getInstance().jPushSetAlias();
        } else {
            LogUtils.e(TAG, "设置别名失败");
        }
    }
}
