/*
 * Ends the session by clearing both login flags, removing the floating window, and then sending
 * empty message 11 to the given handler.
 */
package com.jl.sdk.core;

import android.app.Activity;
import android.os.Handler;

import com.jl.sdk.utils.FloatManager;

/**
 * 结束登录会话
 */
public class SessionHelper {

    /**
     * 退出游戏: 结束会话, 去掉悬浮窗, 通知handler(what 11)
     */
    public static void requestExit(Activity activity, Handler handler) {
        ResourceHelper.loggedIn = false;
        ResourceHelper.sessionValid = false;
        FloatManager.destroyFloat();
        handler.sendEmptyMessage(11);
    }
}
