/*
 * Tells the game whether initialization succeeded, with a message either way.
 */
package com.jl.sdk.common;

/**
 * 初始化结果回调
 */
public interface InitListener {
    void Success(String msg);

    void fail(String errMsg);
}
