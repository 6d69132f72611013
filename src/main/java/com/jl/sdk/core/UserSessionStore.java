/*
 * Stores string values in named groups, each backed by its own SharedPreferences file named
 * jl_session_ followed by the group name. getInstance returns a new wrapper over the application
 * context every time, so wrappers share the stored data but no in-memory state. Reading a missing
 * key returns an empty string, and writes and clear commit synchronously.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字分组的键值存储, 如gameuser组保存当前角色信息
 */
public class UserSessionStore {
    private final Context context;

    private UserSessionStore(Context context) {
        this.context = context;
    }

    public static UserSessionStore getInstance(Context context) {
        return new UserSessionStore(context.getApplicationContext());
    }

    private SharedPreferences group(String name) {
        return context.getSharedPreferences("jl_session_" + name, Context.MODE_PRIVATE);
    }

    public void putValue(String name, String key, String value) {
        group(name).edit().putString(key, value).commit();
    }

    public String getValue(String name, String key) {
        return group(name).getString(key, "");
    }

    public void clear(String name) {
        group(name).edit().clear().commit();
    }
}
