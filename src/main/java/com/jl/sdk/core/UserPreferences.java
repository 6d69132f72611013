/*
 * Stores saved logins in one SharedPreferences file as numbered keys with no gaps, where 1 is the
 * most recent. getAccountList reads them back in order and stops at the first missing
 * jl_account_N. saveAccount rewrites the whole set with the new entry first. getString reads any
 * other preferences file by name.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 保存的登录账号: SharedPreferences文件jl_account_file_name中的
 * jl_account_N、jl_password_N、jl_uid_N, 最新的为1.
 */
public class UserPreferences {
    public static final String FILE_NAME = "jl_account_file_name";

    private final Context context;
    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasDbAccounts() {
        // Because numbering starts at 1 with no gaps, key 1 existing means at least one account is
        // stored.
        return preferences.contains("jl_account_1");
    }

    /** 取SharedPreferences文件name中key的值, 没有为空 */
    public String getString(String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public String getStoredValue(String key) {
        return preferences.getString(key, "");
    }

    /**
     * 保存为最新的账号, 同名的旧记录去掉
     */
    public void saveAccount(String account, String password, String uid) {
        // getAccountList returns null, not an empty list, when nothing is stored, which is why
        // this check is needed.
        List<HashMap<String, String>> accounts = getAccountList();
        if (accounts == null) {
            accounts = new ArrayList<HashMap<String, String>>();
        }
        // Walking backward keeps the indices valid while removing; every entry with the same
        // account name is dropped, so each account appears at most once.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (account.equals(accounts.get(i).get("account"))) {
                accounts.remove(i);
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("account", account);
        map.put("password", password);
        map.put("uid", uid);
        accounts.add(0, map);

        // Clearing first removes stale keys and any other keys in this file. For example, with
        // [A,B,C] stored, saving C again gives [C,A,B] under keys 1 to 3.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (int i = 0; i < accounts.size(); i++) {
            editor.putString("jl_account_" + (i + 1), accounts.get(i).get("account"));
            editor.putString("jl_password_" + (i + 1), accounts.get(i).get("password"));
            editor.putString("jl_uid_" + (i + 1), accounts.get(i).get("uid"));
        }
        // commit writes synchronously before it returns.
        editor.commit();
    }

    /**
     * @return 最新的在前, 每项有account、password、uid; 没有账号为null
     */
    public List<HashMap<String, String>> getAccountList() {
        List<HashMap<String, String>> accounts = new ArrayList<HashMap<String, String>>();
        // Reading stops at the first gap, so any keys after a missing number are ignored.
        for (int i = 1; preferences.contains("jl_account_" + i); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("account", preferences.getString("jl_account_" + i, ""));
            map.put("password", preferences.getString("jl_password_" + i, ""));
            map.put("uid", preferences.getString("jl_uid_" + i, ""));
            accounts.add(map);
        }
        return accounts.isEmpty() ? null : accounts;
    }
}
