/*
 * Wraps an AMap location client in a lazily created singleton. It requests a single high-accuracy
 * fix with address lookup and caches latitude, longitude, province, city and address in public
 * fields. The AMap listener writes that cache, marks success in LOCATION_OK, and then notifies the
 * one static LocationListener of success or failure. onStart, onStop and onDestroy forward to
 * whichever client initLocation last created, and do nothing before the first call.
 */
package com.mitara.pro.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.LogUtils;
import com.mitara.pro.base.BaseApplication;

public class LocationUtils {

    public final String  TAG                   = "定位";
    public        AMapLocationClient mLocationClient        = null;
    public        AMapLocationClientOption mLocationOption   = null;
    //声明sLocationListener
    public static LocationListener locationListener;
    /**
     * 经度
     */
    public double lng = 0;
    /**
     * 纬度
     */
    public double lat = 0;
    public String city = "";//城市
    public String province = "";//省
    public String address = "";//地址
    /**
     * Starts at -1 and becomes 0 after the first successful fix. This class never sets it back, so
     * the cached result stays in use for the singleton's lifetime.
     */
    public int LOCATION_OK = -1;

    public static LocationUtils newInstance(){
        return LocationHolder.instance;
    }

    /**
     * The nested holder is initialised only when newInstance first reads it, and JVM class
     * initialisation creates the instance exactly once.
     */
    public static class LocationHolder{
        public static LocationUtils instance = new LocationUtils();
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getProvince() {
        return province;
    }

    /**
     * After one successful fix, with a listener set, the cached values are reported at once and no
     * new request is made. Otherwise the earlier client is destroyed and a fresh one is created.
     */
    public void initLocation() {
        if (LOCATION_OK == 0) {
            if (locationListener != null) {
                locationListener.onSuccessLocation();
                return;
            }
        }
        // The previous client is destroyed before a new one is built, so repeated calls do not
        // leave earlier clients running.
        onDestroy();
        //初始化定位
        mLocationClient = new AMapLocationClient(BaseApplication.instance.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息，默认为true
        mLocationOption.setNeedAddress(true);
        // Asks for a single fix rather than continuous updates.
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = (AMapLocation location) -> {
        // A null location is ignored, and neither callback fires.
        if (null != location) {
            // Error code 0 means success. Any other code goes to the failure branch and leaves the
            // earlier cached values and LOCATION_OK untouched.
            if (location.getErrorCode() == 0) {
                LOCATION_OK = 0;
                //定位成功回调信息，设置相关消息
                lat = location.getLatitude();//获取纬度
                lng = location.getLongitude();//获取经度
                province = location.getProvince();
                city = location.getCity();
                address = location.getAddress();
                // The success callback runs after all cached fields are written, so the listener
                // can read them through the getters.
                if (locationListener != null) {
                    locationListener.onSuccessLocation();
                }
                LogUtils.i(TAG, new StringBuilder()
                        .append("定位成功：lat:").append(location.getLatitude()).append(" ,lng:")
                        .append(location.getLongitude()).append(",address:").append(location.getAddress()).toString());
            } else {
                if (locationListener != null) {
                    locationListener.onFailLocation();
                }
                //定位失败
                /* 定位失败原因可通过错误码和错误信息来定位 */
                Log.e(TAG, new StringBuilder().append("location Error, ErrCode:").append(location.getErrorCode()).append(", errInfo:").append(location.getErrorInfo()).toString());
            }
        }
    };

    /**
     * 监听回调
     */
    public interface LocationListener {
        void onSuccessLocation();

        void onFailLocation();
    }
    //设置回调监听
    public void setLocationListener(LocationListener loclistener) {
        // The listener is static, so each call replaces the previous one, and passing null stops
        // all notifications.
        locationListener = loclistener;
    }
    /**
     * 停止定位
     */
    public void onStop() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * 开始定位
     */
    public void onStart() {
        // Restarts the existing client with the options it already has.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    /**
     * 销毁定位
     */
    public void onDestroy() {
        if (mLocationClient != null) {
            // initLocation also calls this before creating a replacement client.
            mLocationClient.onDestroy();//销毁定位客户端。
        }
    }




}
