/*
 * Watches HTTP responses for an expired login. The check covers only URLs ending in .do that
 * return status 401. On a match, it deletes the push registration, clears the default SPUtils
 * store and NIMCache, logs out of IM, disconnects NettyClient, and opens LoginActivity with
 * argument 1. Which extra clean-up runs depends on the top activity. The response is always
 * returned unchanged, so the original caller still receives the 401.
 */
package com.mitara.pro.http;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.SPUtils;
import com.mitara.pro.activity.home.SearchActivity;
import com.mitara.pro.activity.login.LoginActivity;
import com.mitara.pro.activity.main.MainActivity;
import com.mitara.pro.activity.profile.ProfileActivity;
import com.mitara.pro.helper.IMLoingHelper;
import com.mitara.pro.netty.NettyClient;
import com.mitara.pro.uikit.preference.NIMCache;
import com.mitara.pro.utils.PushUtils;
import com.zhouyou.http.interceptor.BaseExpiredInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomResponseInterceptor extends BaseExpiredInterceptor {
    @Override
    public Response intercept(final Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);
        String url = request.url().toString();
        // Requests to any other URL pass straight through, whatever their status.
        if (url.endsWith(".do")) {
            if (response.code() == 401) {

                Activity currentActivity = ActivityUtils.getTopActivity();
                // From ProfileActivity or SearchActivity, the login screen is opened on top
                // without closing the other activities.
                if (currentActivity instanceof ProfileActivity || currentActivity instanceof SearchActivity) {
                    PushUtils.Companion.getInstance().deletePush();
                    SPUtils preferences = SPUtils.getInstance();
                    preferences.clear();
                    NIMCache.clear();
                    IMLoingHelper.Companion.getInstance().logout();
                    NettyClient.getInstance().disConnect();
                    LoginActivity.Companion.startActivity(1);


                } else {
                    // 移除存储的用户信息
                    PushUtils.Companion.getInstance().deletePush();
                    SPUtils preferences = SPUtils.getInstance();
                    preferences.clear();
                    NIMCache.clear();
                    IMLoingHelper.Companion.getInstance().logout();
                    NettyClient.getInstance().disConnect();
                    // The other branch first posts the change_main_tab bus event. After launching
                    // login, it finishes every activity except MainActivity.
                    BusUtils.post("change_main_tab");
                    LoginActivity.Companion.startActivity(1);
                    ActivityUtils.finishOtherActivities(MainActivity.class);
                }
                return response;
            }

        }
        return response;
    }

    @Override
    public boolean isResponseExpired(Response response, String bodyString) {
        return false;
    }

    @Override
    public Response responseExpired(Interceptor.Chain chain, String bodyString) {
        return null;
    }
}
