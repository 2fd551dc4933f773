/*
 * Builds every server address the app uses: the API host and base URL, static-asset and video
 * hosts, the payment and authorization pages, and the agreement pages. Most choices depend on the
 * application's debug flag from BaseApplication, and the agreement pages depend on
 * SPConfig.romDevice(). The static fields are filled once, when the class is first loaded.
 * getPayUri, getBindAlipay, getHost and getBaseUrl check the flag again on every call.
 */
package com.mitara.pro.http;

import com.mitara.pro.base.BaseApplication;
import com.mitara.pro.config.SPConfig;

public class BaseUrl {

    public static final String HOST = "api.service.example";
    /**
     * The test host can be overridden with the JVM system property mitara.host. Without it, the
     * built-in default is used.
     */
    public static final String HOST_TEST = System.getProperty("mitara.host", "192.168.0.30");
    public static final String PAY = "https://h5.service.example/chat/html/syc.html";
    public static final String PAY_TEST = "http://h5-test.service.example/chat/html/syc.html";
    public static final String AUTH_REDIRECT_URI = "https://h5.service.example/chat/html/authorization.html";
    public static final String AUTH_REDIRECT_URI_TEST = "http://h5-test.service.example/chat/html/authorization.html";
    /**
     * These four paths are computed during class initialization, which calls BaseApplication's
     * instance. The debug flag in effect at first load therefore fixes them for the life of the
     * process.
     */
    public static final String VIDEO_PATH = getVideoPath();
    public static final String AVATAR_PATH = getAvatarPath();
    public static final String PRON_AVATAR_PATH = getPronAvatarPath();
    public static final String REPORT_AVATAR_PATH = getReportAvatarPath();

    /**
     * These fields are not final, so they can be reassigned later, but their starting values are
     * picked once at class load by SPConfig.romDevice().
     */
    public static String h5_yhxy = getH5_yhxy();
    public static String h5_agreement = getH5_agreement();
    public static String h5_zhubo_xy = getH5_zhubo_xy();
    public static String h5_cjwt = "https://h5.service.example/chat/html/commonProblem.html";
    public static String h5_xxtx = "https://h5.service.example/chat/html/messageReminding.html";


    /**
        静态资源地址
     */
    public static String getAvatarPath(){
        // In debug, the avatar, pron-avatar, report-avatar and video paths all return the same dev
        // static host. In release, each path gets its own host. Every returned value ends with a
        // slash, so callers can append a relative path directly.
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "https://static-dev.service.example/";  // test
        }else{
            return "https://assets.service.example/"; //  正式
        }
    }

    public static String getPronAvatarPath(){
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "https://static-dev.service.example/";  // test
        }else{
            return "https://review.service.example/";  // 正式
        }
    }

    public static String getReportAvatarPath(){
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "https://static-dev.service.example/";  //  test
        }else{
            return  "https://reports.service.example/";  // 正式
        }
    }

    public static String getH5_yhxy(){
        // When romDevice() is true, this method and the two below return the device-specific
        // variant of the same page.
        if (SPConfig.romDevice()) {
            return "https://h5.service.example/chat/html/oppoUserProtocol.html";
        }else{
            return "https://h5.service.example/chat/html/userProtocol.html";
        }
    }
    public static String getH5_agreement(){
        if (SPConfig.romDevice()) {
            return "https://h5.service.example/chat/html/oppoPrivacyProtocol.html";
        }else{
            return "https://h5.service.example/chat/html/privacyProtocol.html";
        }
    }

    public static String getH5_zhubo_xy(){
        if (SPConfig.romDevice()) {
            return "https://h5.service.example/chat/html/oppoEnterProtocol.html";
        }else{
            return "https://h5.service.example/chat/html/enterProtocol.html";
        }
    }


    public static String getPayUri() {
        // The debug literal here is the same string as PAY_TEST, and the one in getBindAlipay
        // equals AUTH_REDIRECT_URI_TEST.
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "http://h5-test.service.example/chat/html/syc.html"; //测试
        }
        return PAY; //正式
    }
    public static String getBindAlipay(){
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "http://h5-test.service.example/chat/html/authorization.html"; //测试
        }
        return AUTH_REDIRECT_URI; //正式
    }

    public static String getVideoPath(){
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "https://static-dev.service.example/";  // 测试
        }else{
            return "https://media.service.example/";  // 正式
        }
    }


    /**
     * Used both for HTTP and by NettyClient, so the socket server and the API share one host.
     */
    public static String getHost() {
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return HOST_TEST;//测试
        }

        return HOST; //正式
    }
    public static String getBaseUrl(){
        // Debug yields a plain-HTTP URL on port 10000 with a trailing slash. Release yields an
        // HTTPS URL with no port and no trailing slash.
        if (BaseApplication.Companion.getInstance().isDebug()) {
            return "http://" + getHost() + ":10000/";
        }
        return "https://" + getHost();
    }
}
