/*
 * Wraps a payment-info reply; hasNotice is true only when notice is present and non-empty, so a
 * missing notice gives "" and false.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 充值信息应答, notice为充值前要显示的公告页面地址
 */
public class PayResponse {
    private final JSONObject json;

    public PayResponse(JSONObject json) {
        this.json = json;
    }

    public String getMessage() {
        return json.optString("msg");
    }

    public boolean hasNotice() {
        return getNotice().length() > 0;
    }

    public String getNotice() {
        return json.optString("notice");
    }
}
