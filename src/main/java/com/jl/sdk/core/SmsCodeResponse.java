/*
 * Wraps the SMS-code reply. isSuccess requires result to be exactly "success", and msg and
 * smstoken come back empty when they are missing.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 发送短信验证码的应答
 */
public class SmsCodeResponse {
    private final JSONObject json;

    public SmsCodeResponse(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return "success".equals(json.optString("result"));
    }

    public String getMsg() {
        return json.optString("msg");
    }

    public String getSmsToken() {
        return json.optString("smstoken");
    }
}
