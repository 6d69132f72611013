/*
 * Bridges the game's SDK_Interface calls to the JLApi SDK and reports outcomes back through
 * MainActivity.DoCallBack, using names such as DoInit, Login, Pay, Logout and Exit. onCreate takes
 * the shared activity and context from MainActivity's static fields. Init then reads appid and
 * appkey from app config and starts JLApi initialisation. Login and initialisation meet through
 * the mInit and mIsReqLogin flags in ReqLogin, so a login requested before initialisation finishes
 * is sent once it succeeds. Pay and the Upload methods turn JSON strings from the game into JLApi
 * calls, and the Activity lifecycle methods forward to the matching JLApi methods.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jl.sdk.common.ApiListenerInfo;
import com.jl.sdk.common.ExitListener;
import com.jl.sdk.common.InitListener;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.common.UserApiListenerInfo;
import com.jl.sdk.model.LoginMessageinfo;
import com.jl.sdk.model.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK_CangYu implements SDK_Interface {
    private MainActivity mMainActivity = null; //主activity
    private Activity mActivity = null; //主activity
    private Context mMainContext = null; //context
    /**
     * Stays -1 until Init parses a configured appid; Pay treats -1 as missing configuration.
     */
    private int mAppid = -1;
    private String mAppkey;
    /**
     * Set only by a successful JLApi initialisation; ReqLogin waits for it.
     */
    private boolean mInit = false;
    /**
     * Records a pending Login request; ReqLogin clears it when it sends the login, so each Login
     * call leads to at most one JLApi.login.
     */
    private boolean mIsReqLogin = false;

    public SDK_CangYu() {
        ToolActivity.Logger("Create Instance SDK_CangYu");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolActivity.Logger("SDK_CangYu onCreate:");
        // All three references come from MainActivity statics, so MainActivity must have set them
        // before this runs; every later call and callback goes through them.
        this.mMainActivity = MainActivity.mMainActivity;
        this.mMainContext = MainActivity.mContext;
        this.mActivity = MainActivity.mActivity;
        JLApi.onCreate(mMainActivity);
        ToolActivity.Logger("SDK_CangYu Init:");
        Init();
    }

    public void Init() {
        // Registered before the config checks, so logout notifications are forwarded even if
        // initialisation then fails.
        JLApi.setUserListener(new UserApiListenerInfo() {

            @Override
            public void onLogout(Object msg) {
                ToolActivity.Logger("logoutSuccess");
                if (mMainActivity != null) {
                    mMainActivity.DoCallBack("Logout", true, "");
                }
            }
        });
        String strAppid = ToolActivity.GetAppConfig(mMainContext, "appid", "");
        mAppkey = ToolActivity.GetAppConfig(mMainContext, "appkey", "");
        ToolActivity.Logger("sdk初始化 1 appid: " + strAppid);
        // A missing appid or appkey reports a DoInit failure and stops here. mAppid stays -1 and
        // mInit stays false, so Login never proceeds and Pay refuses.
        if (strAppid == null || strAppid.isEmpty()) {
            ToolActivity.LoggerErr("appconfig not found appid: ");
            mMainActivity.DoCallBack("DoInit", false, "appconfig not found appid");
            return;
        }
        if (mAppkey == null || mAppkey.isEmpty()) {
            ToolActivity.LoggerErr("appconfig not found appkey: ");
            mMainActivity.DoCallBack("DoInit", false, "appconfig not found appkey");
            return;
        }
        // A non-numeric value such as "12a" throws NumberFormatException out of Init before
        // initInterface is called.
        mAppid = Integer.valueOf(strAppid);
        ToolActivity.Logger("sdk初始化 2 appid: " + strAppid);

        //-->调用sdk初始化接口，传入相应的appid与appkey进行初始化
        JLApi.initInterface(mMainActivity, mAppid, mAppkey, new InitListener() {
            @Override
            public void Success(String msg) {
                mInit = true;
                // ReqLogin runs before DoInit is reported, so a login the game asked for earlier
                // starts first; if none is pending it does nothing.
                ReqLogin();
                ToolActivity.Logger("sdk初始化成功:");
                mMainActivity.DoCallBack("DoInit", true, "");
            }

            @Override
            public void fail(String errMsg) {
                ToolActivity.LoggerErr("sdk初始化失败:" + errMsg);
                mMainActivity.DoCallBack("DoInit", false, errMsg);
            }
        });
    }

    @Override
    public void Login(String args) {
        ToolActivity.Logger("请求登陆  Login mAppid:" + mAppid);
        // Set before ReqLogin so the request survives an unfinished initialisation. For example,
        // Login before Success leaves the flag true, and Success sends the login later.
        mIsReqLogin = true;
        ReqLogin();
    }

    private void ReqLogin() {
        // Both flags must hold. Login after initialisation sends at once, while Login before it
        // only sets the flag and waits for Success to call back here.
        if (mInit && mIsReqLogin) {
            // Cleared before the call, so a later ReqLogin from the other path cannot send a
            // second login for the same request.
            mIsReqLogin = false;
            ToolActivity.Logger("请求登陆 mAppid:" + mAppid);
            JLApi.login(mMainActivity, mAppid, mAppkey, new ApiListenerInfo() {
                @Override
                public void onSuccess(Object JsonData) {
                    // A null result produces no Login callback at all.
                    if (JsonData == null)
                        return;
                    LoginMessageinfo info = (LoginMessageinfo) JsonData;
                    String result = info.getResult();
                    String msg = info.getMsg();
                    String gametoken = info.getGametoken();
                    String time = info.getTime();
                    String uid = info.getUid();
                    String sessid = info.getSessid();
                    // Success is judged only by the result field equalling "success"; any other
                    // value still sends the JSON below, with false.
                    boolean bIsSuccess = result.equals("success");
                    JSONObject jArgs = new JSONObject();
                    try {
                        jArgs.put("token", gametoken);
                        jArgs.put("uid", uid);
                        jArgs.put("sessid", sessid);
                        jArgs.put("timestamp", time);
                    } catch (JSONException e) {
                        // A put failure is only logged; the partly filled object is still sent to
                        // the game below.
                        ToolActivity.LoggerErr("Login 解析失败: " + e);
                    }

                    ToolActivity.Logger("loginSuccess:" + bIsSuccess + ",msg:" + msg);
                    ToolActivity.Logger("loginSuccess uid:" + uid);
                    if (mMainActivity != null) {
                        mMainActivity.DoCallBack("Login", bIsSuccess, jArgs.toString());
                    }
                }
            });
        }
    }

    public void SwitchAccount(String args) {
        // The switch is posted to the UI thread, so it runs there whichever thread called ExecCmd.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JLApi.switchAccount(mMainActivity);
                ToolActivity.Logger("请求切换账号");
            }
        });
    }

    @Override
    public void Pay(String args) {
        try {
            // -1 means Init never parsed an appid; the game gets a Pay failure with an empty
            // message.
            if (mAppid == -1) {
                ToolActivity.LoggerErr("appconfig not found appid: ");
                if (mMainActivity != null) {
                    mMainActivity.DoCallBack("Pay", false, "");
                }
                return;
            }
            if (mAppkey.isEmpty()) {
                ToolActivity.LoggerErr("appconfig not found appkey: ");
                if (mMainActivity != null) {
                    mMainActivity.DoCallBack("Pay", false, "");
                }
                return;
            }

            // Each getString throws if its key is missing, and the catch below turns that into a
            // Pay failure carrying the exception text; all nine keys must be present.
            JSONObject json = new JSONObject(args);
            String orderId = json.getString("orderId");
            String amount = json.getString("amount");
            String desc = json.getString("desc");
            String name = json.getString("name");
            String attach = json.getString("attach");
            String actorId = json.getString("actorId");
            String actorName = json.getString("actorName");
            String actorLevel = json.getString("actorLevel");
            String serverId = json.getString("serverId");

            //-->构建充值对象
            PaymentInfo paymentinfo = new PaymentInfo();
            paymentinfo.setAppid(mAppid);//appid
            paymentinfo.setAppKey(mAppkey);//--> appkey 应用key
            paymentinfo.setBillno(orderId);//订单号
            paymentinfo.setAmount(amount);//充值价格
            paymentinfo.setSubject(name);//充值商品  商品描述
            paymentinfo.setExtrainfo(attach);//额外数据
            paymentinfo.setRoleid(actorId);//角色id  充值角色
            paymentinfo.setRolename(actorName);//角色名称
            paymentinfo.setRolelevel(actorLevel);//角色等级
            paymentinfo.setServerid(serverId);//角色区服
            paymentinfo.setUid("");//--> uid 玩家id
            paymentinfo.setAgent("");//--> agent 渠道
            paymentinfo.setIstest("");//--> istest 是否测试订单
            //调用接口唤醒充值页面
            JLApi.payment(mActivity, paymentinfo, new ApiListenerInfo() {
                @Override
                public void onSuccess(Object jsondata) {
                    // Only onSuccess is overridden here, and only a non-null result produces a Pay
                    // callback, with the result's text as the message.
                    if (jsondata != null) {
                        ToolActivity.Logger("充值成功：" + jsondata.toString());
                        if (mMainActivity != null) {
                            mMainActivity.DoCallBack("Pay", true, jsondata.toString());
                        }
                    }
                }
            });

            // Logged after the request is handed to JLApi.payment; the result reaches the game
            // only through onSuccess above.
            ToolActivity.Logger(String.format("请求支付：%s", args));
            return;

        } catch (Exception e) {
            ToolActivity.Logger(String.format("请求支付失败：%s", e.toString()));
            mMainActivity.DoCallBack("Pay", false, e.toString());
            return;

        }
    }

    @Override
    public void Logout(String args) {
        // Only logs, on the UI thread; logout notices reach the game through the listener
        // registered in Init.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToolActivity.Logger("请求退出");
            }
        });
    }

    private void Exit() {
        //-->调用接口显示退出弹窗
        JLApi.exit(mActivity, new ExitListener() {
            @Override
            public void ExitSuccess(String msg) {
                mMainActivity.DoCallBack("Exit", true, "");
                mMainActivity.finishGame();
            }

            @Override
            public void fail(String errmsg) {

            }
        });
    }

    public void UploadEnterServer(String args) {
        try {
            // The keys yb, viplevel and xianmengname fill the money, vip and gangname arguments.
            // Any missing key throws, so the event is not sent and the error is only logged.
            JSONObject item = new JSONObject(args);
            String roleid = item.getString("roleid");
            String rolename = item.getString("rolename");
            String level = item.getString("level");
            String serverid = item.getString("serverid");
            String servername = item.getString("servername");
            String money = item.getString("yb");
            String vip = item.getString("viplevel");
            String gangname = item.getString("xianmengname");
            String createtimeRole = item.getString("createtime");
            // Entering a server sends an empty level-up time; only UploadUpLevel reads one, from
            // "time".
            String levelupTime = "";
            JLApi.setExtData(mMainContext, "enterServer", roleid, rolename, level, serverid, servername, money, vip, gangname, createtimeRole, levelupTime);
        } catch (Exception e) {
            ToolActivity.LoggerErr(String.format("UploadLogin decode params err %s", e.toString()));
        }
    }

    public void UploadCreateRole(String args) {
        try {
            // Reads the same keys as UploadEnterServer; only the event name "createRole" differs.
            JSONObject item = new JSONObject(args);
            String roleid = item.getString("roleid");
            String rolename = item.getString("rolename");
            String level = item.getString("level");
            String serverid = item.getString("serverid");
            String servername = item.getString("servername");
            String money = item.getString("yb");
            String vip = item.getString("viplevel");
            String gangname = item.getString("xianmengname");
            String createtimeRole = item.getString("createtime");
            String levelupTime = "";
            JLApi.setExtData(mMainContext, "createRole", roleid, rolename, level, serverid, servername, money, vip, gangname, createtimeRole, levelupTime);
        } catch (Exception e) {
            ToolActivity.LoggerErr(String.format("UploadLogin decode params err %s", e.toString()));
        }
    }

    public void UploadUpLevel(String args) {
        try {
            JSONObject item = new JSONObject(args);
            String roleid = item.getString("roleid");
            String rolename = item.getString("rolename");
            String level = item.getString("level");
            String serverid = item.getString("serverid");
            String servername = item.getString("servername");
            String money = item.getString("yb");
            String vip = item.getString("viplevel");
            String gangname = item.getString("xianmengname");
            String createtimeRole = item.getString("createtime");
            // Only the level-up event reads "time"; if it is missing, the upload is dropped like
            // for any other key.
            String levelupTime = item.getString("time");
            JLApi.setExtData(mMainContext, "levelUp", roleid, rolename, level, serverid, servername, money, vip, gangname, createtimeRole, levelupTime);
        } catch (Exception e) {
            ToolActivity.LoggerErr(String.format("UploadLogin decode params err %s", e.toString()));
        }
    }

    @Override
    public String UploadUserData(String args) {
        String strRet = "";
        try {
            JSONObject json = new JSONObject(args);
            // The full args string is parsed here only to pick the handler, and each handler
            // parses it again for its own fields.
            String type = json.getString("type");
            // An unrecognised type matches no case, so nothing is sent and an empty string is
            // returned.
            switch (type) {
                case "uploadEnterServer":
                    UploadEnterServer(args);
                    break;
                case "uploadCreateRole":
                    UploadCreateRole(args);
                    break;
                case "uploadUpLevel":
                    UploadUpLevel(args);
                    break;
            }
        } catch (Exception e) {
            // Only errors from parsing args or reading type land here. Handlers catch and log
            // their own errors, so those still return "".
            strRet = e.toString();
        }
        // An empty string means no error was seen at this level.
        return strRet;
    }

    @Override
    public void SetUserListener() {

    }

    @Override
    public String ExecCmd(String func, String args) {
        // "switchAccount" is the only command handled; every func gets "" back.
        switch (func) {
            case "switchAccount":
                SwitchAccount(args);
                break;
        }
        return "";
    }

    //--> 生命周期
    @Override
    public void onStop() {
        // Lifecycle calls are forwarded unchanged to JLApi with the main activity; the overrides
        // below with empty bodies pass nothing on.
        JLApi.onStop(mMainActivity);
    }

    @Override
    public void onStart() {
        JLApi.onStart(mMainActivity);
    }

    @Override
    public void onRestart() {
        JLApi.onRestart(mMainActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JLApi.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //回传给sdk参数
        JLApi.onActivityResult(mMainActivity, requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onBackPressed() {
        // Only logged; the back key is acted on in onKeyDown through Exit.
        ToolActivity.Logger("onBackPressed");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when mMainActivity is missing, leaving the key to default handling;
        // otherwise every key counts as handled.
        boolean bRet = false;
        String params = "";
        if (mMainActivity != null) {
            bRet = true;
            // Back opens the JLApi exit dialog instead of the normal back action; no
            // OnKeyDown_Native callback is sent for it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {  //屏蔽back键
                Exit();
            } else {
                // Other keys go to the game as their numeric code, e.g. keyCode 24 becomes "24",
                // with true as the success flag.
                params = String.valueOf(keyCode);
                mMainActivity.DoCallBack("OnKeyDown_Native", bRet, params);
                ToolActivity.Logger("Android onKeyDown:" + keyCode);
            }
        }
        return bRet;
    }

    @Override
    public void onResume() {
        JLApi.onResume(mMainActivity);
    }

    @Override
    public void onPause() {
        JLApi.onPause(mMainActivity);
    }

    @Override
    public void onDestroy() {
        JLApi.onDestroy(mMainActivity);
    }

    @Override
    public void DoInit() {

    }
}
