package com.jl.sdk.core;

/**
 * 网络请求结果, 在请求线程上回调
 */
public interface HttpCallback {
    /** @param code HTTP状态码, 连接失败为-1 */
    void onFailure(int code, String message);

    /** 服务器返回的JSON文本 */
    void onResponse(String response);
}
