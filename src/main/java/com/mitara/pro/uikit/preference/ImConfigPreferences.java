/*
 * Saves and restores a StatusBarNotificationConfig as one JSON string in the private im_config
 * preferences file. The write stores the small icon id, colour, badge flag and, when set, the
 * entrance activity's class name, and the read puts the same keys into a new config. The file is
 * opened through NIMCache's context on each call.
 */
package com.mitara.pro.uikit.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's status-bar notification settings, kept in SharedPreferences as JSON.
 */
public class ImConfigPreferences {

    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";

    /**
     * @return the saved settings, or null when none were saved
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The three keys are required: if any is missing, getInt or getBoolean throws and the
            // whole config is dropped as null.
            config.notificationSmallIconId = jsonObject.getInt("notificationSmallIconId");
            config.notificationColor = jsonObject.getInt("notificationColor");
            config.showBadge = jsonObject.getBoolean("showBadge");
            // The entrance is optional; when its key is absent, the config's default entrance is
            // kept.
            String entrance = jsonObject.optString("notificationEntrance");
            if (!TextUtils.isEmpty(entrance)) {
                // The stored name comes from getName in setStatusConfig, so it resolves only while
                // that class still exists under that name.
                config.notificationEntrance = Class.forName(entrance).asSubclass(Activity.class);
            }
        } catch (JSONException | ClassNotFoundException e) {
            return null;
        }
        return config;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notificationSmallIconId", config.notificationSmallIconId);
            jsonObject.put("notificationColor", config.notificationColor);
            jsonObject.put("showBadge", config.showBadge);
            if (config.notificationEntrance != null) {
                jsonObject.put("notificationEntrance", config.notificationEntrance.getName());
            }
        } catch (JSONException e) {
            return;
        }
        // apply writes the file in the background, and a read right after still sees the new value
        // through the in-memory preferences.
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, jsonObject.toString()).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return NIMCache.getContext().getSharedPreferences("im_config", Context.MODE_PRIVATE);
    }
}
