/*
 * Shows the SDK login screen by placing a JlUserLoginFragment into the kycontent container of the
 * jl_login_activity layout, with both looked up by resource name.
 */
package com.jl.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.fragment.JlUserLoginFragment;

/**
 * 登录界面: 各登录、注册页面加在kycontent里, 返回键逐个退回.
 */
public class JlLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResId(this, "jl_login_activity", "layout"));
        // Adding the fragment only on a fresh start stops a second login fragment from stacking
        // when the system restores the activity with its saved one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(ResourceHelper.getResId(this, "kycontent", "id"), new JlUserLoginFragment())
                    .commit();
        }
    }
}
