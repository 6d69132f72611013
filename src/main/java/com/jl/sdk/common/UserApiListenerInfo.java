/*
 * A single callback invoked with an object when the user logs out.
 */
package com.jl.sdk.common;

/**
 * 用户登出回调
 */
public interface UserApiListenerInfo {
    void onLogout(Object obj);
}
