/*
 * Supplies the channel id and a persistent device id, and sends fire-and-forget track events to
 * the server. Both reporting methods go through report, which tags each event with the app id, the
 * app key and the device id.
 */
package com.jl.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 渠道与设备信息, 以及向服务器上报登录和悬浮窗菜单事件
 */
public class ActionTracker {

    /** 渠道号, 字符串资源jl_agent */
    public static String getAgent(Context context) {
        return ResourceHelper.getString(context, "jl_agent");
    }

    /** 设备id: 首次使用时生成并保存 */
    public static String getTrackingId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jl_tracker", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", "");
        // The id is created once and stored under device_id in jl_tracker, so it stays the same
        // across restarts; commit writes it synchronously.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /** 游戏地址, 由初始化下发 */
    public static String getGameUrl(Activity activity) {
        return ResourceHelper.gameUrl;
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /** 登录成功 */
    public static void trackLogin(Context context, LoginResponse response) {
        // The session is marked valid before the report is sent, so the flag is set even if the
        // track request later fails.
        ResourceHelper.sessionValid = true;
        report(context, response.getUid(), "login");
    }

    /** 悬浮窗菜单被打开 */
    public static void reportMenuShown(Context context) {
        report(context, ResourceHelper.uid, "float_menu");
    }

    private static void report(Context context, String uid, String event) {
        // Both callbacks are empty, so a failed report is dropped without a retry.
        ApiClient.getInstance().track(context, ResourceHelper.appId, ResourceHelper.appKey, getTrackingId(context), uid, event, new HttpCallback() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }
}
