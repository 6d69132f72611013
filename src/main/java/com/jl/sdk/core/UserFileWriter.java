/*
 * Keeps a saved account list in a text file at jlsdk/accounts.txt under external storage. write
 * replaces the whole file each time and can place one new entry in front of the rest.
 * readAccountMap splits the file back into entries keyed by position. I/O errors are printed and
 * otherwise ignored.
 */
package com.jl.sdk.core;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 外部存储上的账号文件, 内容为 account:password:uid#account:password:uid#..., 最新的在前.
 */
public class UserFileWriter {

    private File getFile() {
        return new File(Environment.getExternalStorageDirectory(), "jlsdk/accounts.txt");
    }

    /**
     * 写入账号文件
     *
     * @param account  不为空时作为最新的一条写在最前
     * @param accounts 其余账号, account:password:uid#...
     */
    public void write(String account, String password, String uid, String accounts) {
        // An empty account writes accounts unchanged; for example ("a","p","7","b:q:8#") gives
        // "a:p:7#b:q:8#".
        String content = account.isEmpty() ? accounts : account + ":" + password + ":" + uid + "#" + accounts;
        File file = getFile();
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return user0, user1...: 每条为account:password:uid; 没有文件为空
     */
    public Map<String, String> readAccountMap() {
        Map<String, String> map = new HashMap<String, String>();
        File file = getFile();
        if (file.exists()) {
            try {
                // The whole file is read into one buffer sized from the file's length.
                byte[] buffer = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                in.read(buffer);
                in.close();
                String[] users = new String(buffer, "UTF-8").split("#");
                for (int i = 0; i < users.length; i++) {
                    if (!users[i].isEmpty()) {
                        // Keys use the running map size, so empty pieces from doubled or trailing
                        // # leave no gaps; "a##b#" yields only user0 and user1.
                        map.put("user" + map.size(), users[i]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public boolean hasFileAccounts() {
        return !readAccountMap().isEmpty();
    }
}
