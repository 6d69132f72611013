/*
 * Tells the game whether exiting succeeded, with a message either way.
 */
package com.jl.sdk.common;

/**
 * 退出游戏回调
 */
public interface ExitListener {
    void ExitSuccess(String msg);

    void fail(String errMsg);
}
