/*
 * Turns raw server text into typed wrappers. Each method throws JSONException when the text is not
 * a JSON object and leaves checking the fields to the wrapper.
 */
package com.jl.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的JSON
 */
public class JsonParser {

    public static LoginResponse parseLogin(String json) throws JSONException {
        return new LoginResponse(new JSONObject(json));
    }

    public static SmsCodeResponse parseSmsCode(String json) throws JSONException {
        return new SmsCodeResponse(new JSONObject(json));
    }

    public static PayResponse parsePayInfo(String json) throws JSONException {
        return new PayResponse(new JSONObject(json));
    }
}
