/*
 * Runs a poll on the main looper from creation until close or destruction: one request right away
 * and then one every 30 seconds. Each poll asks the server for the saved role's gift and service
 * notices and stores them in ResourceHelper. The static paused flag only skips the request while
 * the loop keeps rescheduling, so resume takes effect at the next tick. The static running
 * reference lets close stop the current instance from anywhere.
 */
package com.jl.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.UserSessionStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务: 进入服务器后启动, 运行且未暂停时定时向服务器取当前角色的礼包、客服提示,
 * 由悬浮窗显示红点.
 */
public class PushService extends Service {

    /** 取提示的间隔 */
    public static final long INTERVAL = 30000L;

    private static PushService running;
    private static boolean paused;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The flag is checked on each tick rather than when the tick is scheduled, so pausing
            // and then resuming within 30 seconds loses no tick.
            if (!paused) {
                fetchNotice();
            }
            // The poll reschedules even while paused, so the loop ends only when the callback is
            // removed.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    /** 停止服务 */
    public static void close() {
        if (running != null) {
            running.handler.removeCallbacks(running.poll);
            running.stopSelf();
            // Clearing the reference here makes a second close do nothing.
            running = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        handler.post(poll);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        // Clears the reference only if it still points to this service, so a newer instance's
        // reference is left in place.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void fetchNotice() {
        // The role id comes from the gameuser group and is empty when none was saved.
        String roleId = UserSessionStore.getInstance(this).getValue("gameuser", "roleId");
        ApiClient.getInstance().queryNotice(this, ResourceHelper.appId, ResourceHelper.appKey, ResourceHelper.uid, roleId, new HttpCallback() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Notices change only on a success reply, and a failed or malformed reply
                    // keeps the previous values; a success reply without gift or service sets that
                    // notice to empty.
                    if ("success".equals(json.optString("result"))) {
                        ResourceHelper.giftNotice = json.optString("gift");
                        ResourceHelper.serviceNotice = json.optString("service");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
