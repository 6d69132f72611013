/*
 * Wraps each SDK server endpoint as a method that turns its arguments into alternating name/value
 * strings and hands them to post. post builds a URL-encoded form body and sends it as a POST on a
 * new thread. It calls onResponse with the UTF-8 body for HTTP 200, and onFailure with the status
 * code, or with -1 and the exception text when an I/O error occurs. Callbacks therefore run off
 * the main thread, and callers must switch threads before touching views. Each request runs on its
 * own, with no queueing or ordering between requests.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.os.Bundle;

import com.jl.sdk.model.PaymentInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK服务器接口. 每个请求在新线程上以表单POST到 jl_server_url(字符串资源)+路径,
 * 服务器回答JSON, 结果经HttpCallback在该线程上返回.
 */
public class ApiClient {

    /**
     * Created lazily by the synchronized getInstance; the client keeps no other state.
     */
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** 初始化: 校验appid与appkey, 取回悬浮窗、菜单开关和页面地址 */
    public void init(Context context, int appId, String appKey, String agent, String deviceId, HttpCallback callback) {
        // appId is sent as its decimal string, for example 1001 becomes "1001", and every other
        // method below does the same.
        post(context, "init", callback, "appid", String.valueOf(appId), "appkey", appKey, "agent", agent, "deviceid", deviceId);
    }

    public void accountLogin(Context context, int appId, String appKey, String deviceId, String account, String password, HttpCallback callback) {
        post(context, "login/account", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId,
                "account", account, "password", password);
    }

    /** token为空时服务器创建游客账号 */
    public void tokenLogin(Context context, int appId, String appKey, String deviceId, String token, String sign, String type, String loginType, HttpCallback callback) {
        // post sends a null token or other null string as an empty value.
        post(context, "login/token", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId,
                "token", token, "sign", sign, "type", type, "logintype", loginType);
    }

    public void register(Context context, int appId, String appKey, String deviceId, String account, String password, String imei, String imsi, HttpCallback callback) {
        post(context, "register", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId,
                "account", account, "password", password, "imei", imei, "imsi", imsi);
    }

    public void sendSmsCode(Context context, int appId, String appKey, String deviceId, String phone, String codeType, HttpCallback callback) {
        post(context, "sms/send", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId,
                "phone", phone, "codetype", codeType);
    }

    public void phoneRegister(Context context, int appId, String appKey, String deviceId, String phone, String password, String code, String promo, HttpCallback callback) {
        post(context, "register/phone", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId,
                "phone", phone, "password", password, "code", code, "promo", promo);
    }

    public void queryPayInfo(Context context, int appId, String appKey, HttpCallback callback) {
        post(context, "pay/info", callback, "appid", String.valueOf(appId), "appkey", appKey);
    }

    /** 下单: 充值信息加上当前登录用户的uid与token */
    public void placeOrder(Context context, PaymentInfo paymentInfo, HttpCallback callback) {
        // Overwrites any uid the caller set with ResourceHelper.uid as it stands at call time; the
        // PaymentInfo passed in is changed as well.
        paymentInfo.setUid(ResourceHelper.uid);
        Bundle values = paymentInfo.getValues();
        List<String> params = new ArrayList<String>();
        // Each Bundle entry becomes a form field: the int appid becomes text through
        // String.valueOf, so 1001 becomes "1001", and a null value becomes the string "null".
        for (String key : values.keySet()) {
            params.add(key);
            params.add(String.valueOf(values.get(key)));
        }
        // The token goes last, after the Bundle fields, which follow the order of the Bundle's key
        // set.
        params.add("token");
        params.add(ResourceHelper.token);
        post(context, "pay/order", callback, params.toArray(new String[0]));
    }

    public void submitRoleInfo(Context context, int appId, String appKey, String deviceId, String uid, String zoneId, String zoneName, String roleId, String roleName, String roleLevel, String scene, String gold, String extrainfo, String guild, String createtime, String upgradetime, HttpCallback callback) {
        post(context, "role", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId, "uid", uid,
                "zoneid", zoneId, "zonename", zoneName, "roleid", roleId, "rolename", roleName, "rolelevel", roleLevel,
                "scene", scene, "gold", gold, "extrainfo", extrainfo, "guild", guild, "createtime", createtime, "upgradetime", upgradetime);
    }

    /** 角色的礼包、客服提示 */
    public void queryNotice(Context context, int appId, String appKey, String uid, String roleId, HttpCallback callback) {
        post(context, "notice", callback, "appid", String.valueOf(appId), "appkey", appKey, "uid", uid, "roleid", roleId);
    }

    /** 上报事件 */
    public void track(Context context, int appId, String appKey, String deviceId, String uid, String event, HttpCallback callback) {
        post(context, "track", callback, "appid", String.valueOf(appId), "appkey", appKey, "deviceid", deviceId,
                "uid", uid, "event", event);
    }

    /**
     * @param params 参数名与值交替排列
     */
    private void post(Context context, String path, final HttpCallback callback, final String... params) {
        // The server base is read from the jl_server_url string resource on the caller's thread,
        // and path is appended with no separator added between them.
        final String url = ResourceHelper.getString(context, "jl_server_url") + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    StringBuilder body = new StringBuilder();
                    // Entries are read two at a time; with an odd count, the last name has no
                    // value and is skipped, so five strings send two fields.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Names and values are percent-encoded as UTF-8 and a null value is sent
                        // as empty, so "a b" becomes "a+b".
                        body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits on connecting and on reading; a timeout is an IOException
                    // and so reaches onFailure with -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the status. Any code other
                    // than 200, including other 2xx codes, goes to onFailure with the status text,
                    // and the body is not read.
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(code, conn.getResponseMessage());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads to the end of the stream and decodes only once all bytes are gathered,
                    // so a multibyte character split across two reads still decodes correctly.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    response = bytes.toString("UTF-8");
                } catch (IOException e) {
                    callback.onFailure(-1, e.toString());
                    return;
                }
                // onResponse is called outside the try, so an IOException raised inside the
                // callback is not turned into onFailure(-1).
                callback.onResponse(response);
            }
        }).start();
    }
}
