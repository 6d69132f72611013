/*
 * A single callback that the SDK invokes with a result object.
 */
package com.jl.sdk.common;

/**
 * 登录/支付结果回调
 */
public interface ApiListenerInfo {
    void onSuccess(Object obj);
}
