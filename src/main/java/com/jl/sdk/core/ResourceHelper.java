/*
 * Holds SDK-wide mutable state in static fields that other classes read and write directly, along
 * with lookups that turn resource names into ids at run time. Values last until the process ends
 * unless some code resets them.
 */
package com.jl.sdk.core;

import android.content.Context;

/**
 * SDK的运行状态(应用、登录用户、初始化下发的开关和页面地址), 以及按名字查找应用资源.
 */
public class ResourceHelper {

    /** 游戏id与密钥 */
    public static int appId;
    public static String appKey;

    /** 当前登录用户 */
    public static String uid, token, sessionId, account, password, phone, loginTime;
    public static String nickName, avatar, email, birthday, realName, idCard, age, userName, realNameState;
    public static boolean loggedIn, sessionValid;

    /** 初始化下发: 悬浮窗、菜单开关与页面地址 */
    public static boolean floatEnabled, floatShowing, switchDisabled;
    /**
     * Menu switches are strings that default to "0".
     */
    public static String accountMenuOn = "0", giftMenuOn = "0", serviceMenuOn = "0", recommendMenuOn = "0";
    public static String accountUrl, giftUrl, serviceUrl, recommendUrl, forgetPasswordUrl, termsUrl, gameUrl;

    /** 礼包、客服的红点提示, "1"为有 */
    public static String giftNotice = "0", serviceNotice = "0";

    /** 界面状态 */
    public static boolean dialogEnabled = true, noticeShowing, webPageOpened;

    /**
     * 按名字取资源id, 找不到为0
     *
     * @param type layout, id, string, style, drawable...
     */
    public static int getResId(Context context, String name, String type) {
        // getIdentifier searches the host app's own package, so SDK resources must be merged into
        // that app; it returns 0 when no match is found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // If the string name is missing, id 0 makes getString throw Resources.NotFoundException.
        return context.getString(getResId(context, name, "string"));
    }

    /**
     * 记下当前登录的账号
     */
    public static void saveAccount(String account, String password, String uid) {
        // Sets only these three fields; token and the other user fields keep their earlier values.
        ResourceHelper.account = account;
        ResourceHelper.password = password;
        ResourceHelper.uid = uid;
    }
}
