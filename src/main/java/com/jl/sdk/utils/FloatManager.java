/*
 * Keeps one shared floating view, and the context used to build it, in static fields. initView
 * must run first: it stores the context, creates the view once and hides it. destroyFloat tears
 * the view down and clears the reference.
 */
package com.jl.sdk.utils;

import android.content.Context;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.view.FloatView;

public class FloatManager {

    public static Context appContext;

    public static FloatView floatView;

    public static void destroyFloat() {

        if (floatView != null) {
            floatView.destroy();
        }

        floatView = null;
    }

    /**
     * 隐藏小浮标
     */
    public static void hideFloat() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    /**
     * 初始化小浮标
     *
     * @param context
     */
    public static void initView(Context context) {
        appContext = context;
        if (floatView == null) {
            floatView = new FloatView(appContext);
        }
        floatView.hide();
    }

    /**
     * 显示小浮标
     */
    public static void showFloat() {

        if (floatView != null) {

            floatView.show();

        } else if (ResourceHelper.floatShowing && ResourceHelper.floatEnabled) {

            // Rebuilds a destroyed view only when both flags allow it; the constructor attaches
            // the new view to the window without calling show().
            floatView = new FloatView(appContext);

        }

    }
}
