/*
 * Requests runtime permissions from any context. requestPermissions stores the listener in a
 * static field and launches this activity, which asks for the whole list at once, reports one
 * combined result and then finishes. Only one listener is held, so a second call made before the
 * first reports replaces the earlier listener.
 */
package com.jl.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请运行时权限, 结果交给PermissionResultListener后关闭.
 */
public class JlPermissionActivity extends Activity {

    public interface PermissionResultListener {
        void onPermissionResult(boolean allGranted);
    }

    private static PermissionResultListener listener;

    public static void requestPermissions(Context context, List<String> permissions, PermissionResultListener resultListener) {
        listener = resultListener;
        Intent intent = new Intent(context, JlPermissionActivity.class);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> permissions = getIntent().getStringArrayListExtra("permissions");
        // Below API 23, permissions are granted at install time, so success is reported at once
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions.toArray(new String[0]), 1);
        } else {
            report(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        // Every result must be PERMISSION_GRANTED for the total to stay true; an empty
        // grantResults array leaves it true.
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        report(allGranted);
    }

    private void report(boolean allGranted) {
        if (listener != null) {
            listener.onPermissionResult(allGranted);
        }
        finish();
    }
}
