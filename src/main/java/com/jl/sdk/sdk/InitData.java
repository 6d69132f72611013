/*
 * Checks the app id and key with the server as soon as the object is built. A successful answer
 * has its switches and page addresses copied into ResourceHelper's static fields. Then, on the
 * main thread, the float view is created if both the caller and the server allow it, and the
 * listener is told. Every outcome reaches the listener only through mainHandler, including a
 * network error, an unparsable body or a non-success result.
 */
package com.jl.sdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jl.sdk.common.InitListener;
import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.utils.FloatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初始化: 向服务器校验appid与appkey, 保存下发的开关与页面地址, 创建悬浮窗,
 * 在主线程上回调InitListener.
 */
public class InitData {

    /**
     * Bound to the main looper so listener calls and view creation run on the UI thread, whatever
     * thread ApiClient answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param agent     渠道号
     * @param initFloat 是否创建悬浮窗(服务器开启时)
     */
    public InitData(final Context context, String agent, final boolean initFloat, final InitListener listener) {
        // The request starts from the constructor and the object keeps no other state, so building
        // it again repeats the whole check.
        ApiClient.getInstance().init(context, ResourceHelper.appId, ResourceHelper.appKey, agent,
                ActionTracker.getTrackingId(context), new HttpCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        // The text is the localized net_err string with the numeric code appended
                        // directly, e.g. code 500 gives that string followed by 500.
                        fail(listener, ResourceHelper.getString(context, "net_err") + code);
                    }

                    @Override
                    public void onResponse(String response) {
                        final JSONObject json;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            fail(listener, e.toString());
                            return;
                        }
                        // optString yields an empty string for a missing key, so an answer without
                        // result also fails, with msg as the reason.
                        if (!"success".equals(json.optString("result"))) {
                            fail(listener, json.optString("msg"));
                            return;
                        }
                        // Only the exact string 1 turns a switch on: a missing float key leaves
                        // the float disabled, and a missing switchuser key disables account
                        // switching.
                        ResourceHelper.floatEnabled = "1".equals(json.optString("float"));
                        ResourceHelper.floatShowing = true;
                        ResourceHelper.switchDisabled = !"1".equals(json.optString("switchuser"));
                        // Menu flags and URLs are stored as raw strings, and absent keys become
                        // empty strings.
                        ResourceHelper.accountMenuOn = json.optString("accountmenu");
                        ResourceHelper.giftMenuOn = json.optString("giftmenu");
                        ResourceHelper.serviceMenuOn = json.optString("servicemenu");
                        ResourceHelper.recommendMenuOn = json.optString("recommendmenu");
                        ResourceHelper.accountUrl = json.optString("accounturl");
                        ResourceHelper.giftUrl = json.optString("gifturl");
                        ResourceHelper.serviceUrl = json.optString("serviceurl");
                        ResourceHelper.recommendUrl = json.optString("recommendurl");
                        ResourceHelper.forgetPasswordUrl = json.optString("forgeturl");
                        ResourceHelper.termsUrl = json.optString("termsurl");
                        ResourceHelper.gameUrl = json.optString("gameurl");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (initFloat && ResourceHelper.floatEnabled) {
                                    FloatManager.initView(context);
                                }
                                listener.Success(json.optString("msg"));
                            }
                        });
                    }
                });
    }

    private void fail(final InitListener listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.fail(message);
            }
        });
    }
}
