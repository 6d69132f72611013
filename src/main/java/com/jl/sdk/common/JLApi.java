/*
 * Static entry point the host game calls to set up the SDK, log in, pay, report roles, switch
 * accounts and exit, plus hooks for each Activity lifecycle callback. State lives in static fields
 * here and in ResourceHelper (app id, key, uid, login flags), so initInterface, login and payment
 * each overwrite the id and key that an earlier call set. Results come back through the static
 * handler: message codes 1 and 2 go to apiListenerInfo.onSuccess, 3 goes to
 * userlistenerinfo.onLogout, and 11 and 20 go to mExitListener.ExitSuccess. Each listener must be
 * stored (by login, payment, setUserListener or exit) before its message arrives; otherwise the
 * null call throws inside the handler and the message is silently dropped.
 */
package com.jl.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.SessionHelper;
import com.jl.sdk.core.UserFileWriter;
import com.jl.sdk.core.UserPreferences;
import com.jl.sdk.core.UserSessionStore;
import com.jl.sdk.activity.JlLoginActivity;
import com.jl.sdk.activity.JlPermissionActivity;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.push.PushService;
import com.jl.sdk.sdk.InitData;
import com.jl.sdk.sdk.PayDataRequest;
import com.jl.sdk.utils.FloatManager;
import com.jl.sdk.view.Exitdialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * JLApi: SDK 核心入口类，负责 SDK 初始化、登录、支付及生命周期管理
 *
 */
public class JLApi {

    /** 登录/支付结果回调监听 */
    public static ApiListenerInfo apiListenerInfo;

    /** 用户登出回调监听 */
    public static UserApiListenerInfo userlistenerinfo;

    /** 上下文引用 */
    public static Context mContext;

    /** 退出游戏回调监听 */
    public static ExitListener mExitListener;

    /** 退出确认弹窗 */
    public static Exitdialog exitdialog;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that first loads
     * JLApi, and listener callbacks run on that thread.
     */
    public static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Any exception, including a null listener, is swallowed by the empty catch, so a
            // failed callback leaves no trace.
            try {
                switch (msg.what) {
                case 1:
                case 2:
                    // apiListenerInfo holds whichever listener the latest login or payment call
                    // stored, so a payment started after login also receives later code-1 login
                    // messages.
                    apiListenerInfo.onSuccess(msg.obj);
                    break;

                case 3:
                    userlistenerinfo.onLogout(msg.obj);
                    break;
                case 11:
                case 20:
                    // Codes 11 and 20 both report success with the fixed text "exit", and msg.obj
                    // is ignored.
                    mExitListener.ExitSuccess("exit");
                    break;
                default:
                    break;
                }
            } catch (Exception e) {

            }

        }
    };


    /**
     * Application启动时调用此方法
     *
     * @param context application对象
     */
    public static void applicationInit(Context context) {

        // Only logs; initInterface does the actual initialisation.
        Log.i("kk", "applicationInit");


    }

    /**
     * onCreate中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onCreate(Activity activity) {
        Log.i("kk", "onCreate");

    }

    /**
     * onStart中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onStart(Activity activity) {
        Log.i("kk", "onStart");
    }

    /**
     * onRestart中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onRestart(Activity activity) {
        Log.i("kk", "onRestart");

    }

    /**
     * onPause中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onPause(Activity activity) {
        // onPause hides the float window and pauses push, and onResume reverses both steps.
        Log.i("kk", "onPause");
        // 隐藏悬浮窗
        FloatManager.hideFloat();


        // 打印当前 Activity 名称
        Log.i("kk", "onPause" + activity.getClass());

        // 暂停推送服务
        PushService.pause();
    }

    /**
     * onStop中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onStop(Activity activity) {
        Log.i("kk", "onstop");
    }

    /**
     * onDestroy中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onDestroy(Activity activity) {
        // Only closes push here; the exit confirmation path also stops the PushService.
        Log.i("kk", "onDestroy");
        // 关闭推送服务
        PushService.close();
    }

    /**
     * onNewIntent中调用此方法
     *
     * @param intent intent对象
     */
    public static void onNewIntent(Intent intent) {
        Log.i("kk", "onNewIntent");
    }

    /**
     * onActivityResult中调用此方法
     *
     * @param activity    Activity对象
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("kk", "onActivityResult");

    }

    /**
     * onResume中调用此方法
     *
     * @param activity Activity对象
     */
    public static void onResume(final Activity activity) {
        Log.i("kk", "onResume");
        // The float is shown again only while loggedIn is true. notifyLoginResult sets it on
        // success and switchAccount clears it, so after a switch no float appears on resume until
        // the next login.
        if (ResourceHelper.loggedIn) {
            // 显示悬浮窗
            FloatManager.showFloat();
        }
        // 打印当前 Activity 名称
        Log.i("kk", "onResume" + activity.getClass());

        // 恢复推送服务
        PushService.resume();
    }

    public static void initInterface(final Context context, int gameId, String gameKey, InitListener listener) {

        try {


            mContext = context;
            // The id and key go into ResourceHelper globals, which later calls such as getRoleinfo
            // read.
            ResourceHelper.appId = gameId;
            ResourceHelper.appKey = gameKey;
            // Below Android 10 (API 29) the phone-state and storage permissions are requested
            // first, and InitData is built only once JlPermissionActivity reports back. On newer
            // versions InitData is built at once. Both branches pass the same arguments.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                List<String> permissions = new ArrayList<>();
                permissions.add("android.permission.READ_PHONE_STATE");
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

                JlPermissionActivity.requestPermissions(context, permissions, new JlPermissionActivity.PermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean allGranted) {
                        Log.i("kk", "onPermissionResult " + allGranted);
                        // 无论权限结果如何，都继续初始化流程
                        new InitData(context, ActionTracker.getAgent(context), true, listener);
                    }
                });
            } else {
                new InitData(context, ActionTracker.getAgent(context), true, listener);
            }
            Log.i("kk", "初始化" + context.getClass());


        } catch (Exception e) {
            // Errors are only printed; if one occurs before InitData is built, the InitListener
            // hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * 用户登录接口
     *
     * @param activity 当前Activity
     * @param gameId 游戏 ID
     * @param gameKey 游戏密钥

     * @param listener 登录结果监听器
     */
    public static void login(Activity activity, int gameId, String gameKey, ApiListenerInfo listener) {
        try {
            // 打印登录请求日志
            Log.i("kk", "登录" + activity.getClass());
            // Login replaces the id and key that initInterface stored with these arguments.
            ResourceHelper.appId = gameId;
            ResourceHelper.appKey = gameKey;
            // 启动登录界面
            Intent intent = new Intent(activity, JlLoginActivity.class);
            // The listener is stored before the login screen starts, so the code-1 message that
            // notifyLoginResult posts can reach it.
            JLApi.apiListenerInfo = listener;
            activity.startActivity(intent);

        } catch (Exception e) {
            // 异常处理
        }
    }

    /**
     * 发起支付请求
     *
     * @param activity 当前Activity
     * @param paymentInfo 支付信息（包含金额、商品信息等）
     * @param listener 支付结果监听器
     */
    public static void payment(Activity activity, PaymentInfo paymentInfo, ApiListenerInfo listener) {
        // The id and key are taken from paymentInfo rather than from arguments and overwrite the
        // globals, and the agent from ActionTracker is stamped on it. The listener is both stored
        // for handler codes 1 and 2 and passed to PayDataRequest directly.
        try {
            // 打印支付请求日志
            Log.i("kk", "pay" + activity.getClass());
            // 设置游戏ID和密钥（从支付信息中获取）
            ResourceHelper.appId = paymentInfo.getAppid();
            ResourceHelper.appKey = paymentInfo.getAppKey();
            // 设置渠道标识
            paymentInfo.setAgent(ActionTracker.getAgent(activity));
            // 设置支付监听器
            JLApi.apiListenerInfo = listener;
            // 发起支付请求
            PayDataRequest.start(activity, paymentInfo, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户状态监听器
     *
     * @param userinfo 用户状态监听器
     */
    public static void setUserListener(UserApiListenerInfo userinfo) {
        // This is the only setter for userlistenerinfo, so switchAccount does nothing until it has
        // been called.
        JLApi.userlistenerinfo = userinfo;
    }

    /**
     * 保存当前用户信息到外部存储
     *
     * @param context 当前上下文
     */
    public static void saveUserToSd(Context context) {
        // Each saved account becomes account:password:uid followed by '#'; two entries give
        // "a1:p1:u1#a2:p2:u2#". The whole string is the fourth argument to UserFileWriter.write,
        // after three empty strings. A null context or null list writes nothing, and an empty list
        // writes an empty string.
        if (context != null) {
            UserPreferences accountDb = new UserPreferences(context);

            UserFileWriter userFileWriter = new UserFileWriter();
            String account = "";
            List<HashMap<String, String>> accountList = accountDb.getAccountList();
            if (accountList != null) {
                for (int i = 0; i < accountList.size(); i++) {
                    // Concatenation turns a missing map key into the text "null" in that slot.
                    account += accountList.get(i).get("account") + ":" + accountList.get(i).get("password") + ":" + accountList.get(i).get("uid") + "#";
                }
                userFileWriter.write("", "", "", account);
            }

        }
    }


    /**
     * 触发用户账号切换
     *
     * @param activity 当前Activity
     */
    public static void switchAccount(Context activity) {
        Log.i("kk", "触发切换账号");
        // Without a user listener, the session and login flags stay untouched.
        if (userlistenerinfo != null) {
            // 清除用户会话信息
            UserSessionStore userInfoDb = UserSessionStore.getInstance(activity);
            // The "gameuser" session is cleared and sessionValid reset before onLogout runs, so
            // the listener already sees the cleared state. loggedIn is reset only after the
            // callback returns. The callback is called directly on the caller's thread, not
            // through handler code 3.
            userInfoDb.clear("gameuser");
            ResourceHelper.sessionValid = false;
            // 触发登出回调
            userlistenerinfo.onLogout("logout");
            ResourceHelper.loggedIn = false;
            // 隐藏悬浮窗
            FloatManager.hideFloat();

        }

    }

    /**
     * Passes straight through to ActionTracker.
     */
    public static String getGameurl(final Activity activity) {
        // 获取游戏地址
        return ActionTracker.getGameUrl(activity);
    }

    /**
     * 设置额外角色信息
     *
     * @param context      当前上下文
     * @param scene        游戏场景（如 enterServer）
     * @param roleId       角色 ID
     * @param roleName     角色名称
     * @param roleLevel    角色等级
     * @param zoneId       服务器 ID
     * @param zoneName     服务器名称
     * @param gold         游戏内货币余额
     * @param extrainfo    其他扩展信息
     * @param guild        所属帮派
     * @param createtime   角色创建时间
     * @param upgradetime  等级升级时间
     */
    public static void setExtData(Context context, String scene, String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String gold, String extrainfo, String guild, String createtime, String upgradetime) {

        Log.i("kk", "额外信息场景" + scene + "角色id" + roleId + "角色名" + roleName + "角色等级" + roleLevel + "服务器id" + zoneId + "服务器名" + zoneName + "游戏币余额" + gold + "帮派" + guild + "创建时间" + createtime + "升级时间" + upgradetime);
        // The role is sent before anything is stored, and getRoleinfo swallows its own errors, so
        // local storage still runs when the send fails.
        getRoleinfo(context, scene, roleId, roleName, roleLevel, zoneId, zoneName, gold, extrainfo, guild, createtime, upgradetime);

        // 持久化存储角色信息到本地
        UserSessionStore.getInstance(context).putValue("gameuser", "zoneId", zoneId);
        UserSessionStore.getInstance(context).putValue("gameuser", "zoneName", zoneName);
        UserSessionStore.getInstance(context).putValue("gameuser", "roleId", roleId);
        UserSessionStore.getInstance(context).putValue("gameuser", "roleName", roleName);
        UserSessionStore.getInstance(context).putValue("gameuser", "roleLevel", roleLevel);

        // 进入服务器时启动推送服务
        if (scene.equals("enterServer")) {
            // Only the exact, case-sensitive scene "enterServer" starts PushService. A null scene
            // throws at the equals check after the values are already stored.
            context.startService(new Intent(context, PushService.class));
        }

    }

    /**
     * 发送角色信息到服务器
     * @param context 当前上下文
     * @param scene 游戏场景（如 enterServer）
     * @param roleId 角色 ID
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param zoneId 服务器 ID
     * @param zoneName 服务器名称
     * @param gold 游戏内货币余额
     * @param extrainfo 其他扩展信息
     * @param guild 所属帮派
     * @param createtime 角色创建时间
     * @param upgradetime 等级升级时间
     */
    public static void getRoleinfo(Context context, String scene, String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String gold, String extrainfo, String guild, String createtime, String upgradetime) {
        try {
            // The ActionTracker agent is sent in the device-id slot, and the uid comes from
            // ResourceHelper as set by the last login.
            String deviceId = ActionTracker.getAgent(context);

            // 发送角色数据到服务器
            ApiClient.getInstance().submitRoleInfo(context, ResourceHelper.appId, ResourceHelper.appKey, deviceId, ResourceHelper.uid, zoneId, zoneName, roleId, roleName, roleLevel, scene, gold, extrainfo, guild, createtime, upgradetime, new HttpCallback() {
                // Both callbacks are empty, so the server's answer and any failure are ignored and
                // nothing is retried.
                @Override
                public void onFailure(int code, String message) {
                  // do nothing
                }

                @Override
                public void onResponse(String response) {
                   // do nothing
                }
            });

        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * 退出游戏接口
     *
     * @param activity     当前Activity
     * @param exitListener 退出结果监听器
     */
    public static void exit(final Activity activity, final ExitListener exitListener) {
        Log.i("kk", "---exit--");

        // The listener is kept in a static field so handler codes 11 and 20 can reach it after
        // SessionHelper.requestExit, which receives this handler.
        mExitListener = exitListener;
         // 显示退出确认对话框
        exitdialog = new Exitdialog(activity, ResourceHelper.getResId(activity, "jl_MyDialog", "style"), new Exitdialog.Exitdialoglistener() {

            // The clicked view is matched against ids looked up by resource name on every click;
            // any other view leaves the dialog open.
            public void onClick(View paramView) {
                if (paramView.getId() == ResourceHelper.getResId(activity, "dialog_exit", "id")) {

                    // 清除缓存
                    UserSessionStore userInfoDb = UserSessionStore.getInstance(activity);
                    // On confirm, the order is: clear the "gameuser" session, ask SessionHelper to
                    // exit via the handler, dismiss the dialog, then close push and stop its
                    // service.
                    userInfoDb.clear("gameuser");
                    SessionHelper.requestExit(activity, handler);
                    exitdialog.dismiss();
                    // 停止推送服务
                    PushService.close();
                    Intent intent = new Intent(activity, PushService.class);
                    activity.stopService(intent);
                } else if (paramView.getId() == ResourceHelper.getResId(activity, "dialog_cancel", "id")) {

                    // Cancel reports fail directly on the click thread, not through the handler.
                    exitListener.fail("fail");
                    exitdialog.dismiss();
                }


            }
        });
        exitdialog.show();


    }

}
