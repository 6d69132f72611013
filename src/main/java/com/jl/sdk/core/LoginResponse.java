/*
 * A read-only view over a login or registration reply. Every getter uses optString, so a missing
 * field returns an empty string rather than null or an exception, and callers should test for
 * emptiness. Fields are read on each call, so the wrapped JSONObject stays the only source of
 * values.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 登录与注册的应答
 */
public class LoginResponse {
    private final JSONObject json;

    public LoginResponse(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        // Any result other than exactly "success", including a missing field, counts as failure.
        return "success".equals(json.optString("result"));
    }

    public String getMessage() {
        return json.optString("msg");
    }

    public String getUid() {
        // optString turns non-string JSON values into text, so a numeric uid of 123 comes back as
        // "123".
        return json.optString("uid");
    }

    public String getAccount() {
        return json.optString("account");
    }

    /** 只有服务器创建的游客账号带密码 */
    public String getPassword() {
        // Empty whenever the reply carries no password field.
        return json.optString("password");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getSessionId() {
        return json.optString("sessid");
    }

    public String getTime() {
        return json.optString("time");
    }

    public String getNickName() {
        return json.optString("nickname");
    }

    public String getPhone() {
        return json.optString("phone");
    }

    /** 登录后要打开的页面, 没有为空 */
    public String getRedirectUrl() {
        return json.optString("url");
    }

    public String getUserName() {
        return json.optString("username");
    }

    public String getAvatar() {
        return json.optString("avatar");
    }

    public String getEmail() {
        return json.optString("email");
    }

    public String getBirthday() {
        return json.optString("birthday");
    }

    public String getRealName() {
        return json.optString("realname");
    }

    public String getRealNameState() {
        return json.optString("realnamestate");
    }

    public String getIdCard() {
        return json.optString("idcard");
    }

    public String getAge() {
        return json.optString("age");
    }
}
