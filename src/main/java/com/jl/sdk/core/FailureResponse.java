/*
 * Wraps a failed server JSON reply and gives its msg field, which is empty when absent.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 失败的服务器应答
 */
public class FailureResponse {
    private final JSONObject json;

    public FailureResponse(JSONObject json) {
        this.json = json;
    }

    public String getMessage() {
        return json.optString("msg");
    }
}
