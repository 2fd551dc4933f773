/*
 * Adds a fixed set of headers to every OkHttp request and then forwards it. The headers carry a
 * device description, a constant OS flag, the build channel, the app version name and the package
 * name. The user id and session are added only when PreferenceHelper reports a login.
 * builder.header replaces any existing header of the same name, so repeated passes through the
 * interceptor do not duplicate values.
 */
package com.mitara.pro.http;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mitara.pro.config.SPConfig;
import com.mitara.pro.helper.PreferenceHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomHeadersInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // Joined with underscores in the form manufacturer_model_sdkVersionName.
        String device_model = DeviceUtils.getManufacturer() + "_" + DeviceUtils.getModel() + "_" + DeviceUtils.getSDKVersionName();
        builder.header("a", device_model);
        builder.header("b", "1");
        builder.header("c", SPConfig.CHANNEL);
        String version_code =  AppUtils.getAppVersionName();
        builder.header("d", version_code);
        // Logged-out requests carry no e or f header at all, rather than empty values.
        if (PreferenceHelper.INSTANCE.isLogin()) {
            builder.header("e", PreferenceHelper.INSTANCE.userIdStr());
            builder.header("f", PreferenceHelper.INSTANCE.session());
        }
            builder.header("g", "1");
        builder.header("h", "com.mitara.pro");
        // 手机型号:a 手机操作系统:b 渠道: c   版本号: d userId: e session: f  马甲号: g
        LogUtils.i("header", new StringBuilder()
            .append("a 手机型号:")
            .append(device_model)
            .append("\nb 手机操作系统:Android\nc 渠道 :")
            .append(SPConfig.CHANNEL)
            .append("\nd 版本号:")
            .append(version_code)
            .append("\ne userId:")
            .append(PreferenceHelper.INSTANCE.userIdStr())
            .append("\nf session:")
            .append("***")
            .append("\ng 马甲号:")
            .append("1").toString());

        return chain.proceed(builder.build());


    }
}
