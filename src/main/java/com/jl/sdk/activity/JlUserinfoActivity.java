/*
 * Shows the page named by the url extra in a WebView with JavaScript enabled and a JsInterface
 * exposed to it as AndroidWebView; the iphoneback view closes the page.
 */
package com.jl.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.utils.JsInterface;

/**
 * 网页界面: 显示Intent中的url, 网页经AndroidWebView调用JsInterface.
 */
public class JlUserinfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResId(this, "jl_userinfo", "layout"));
        findViewById(ResourceHelper.getResId(this, "iphoneback", "id")).setOnClickListener(this);

        WebView webView = (WebView) findViewById(ResourceHelper.getResId(this, "webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared webPageOpened flag whenever this activity is destroyed, whether it
        // closed through the back view or some other way.
        ResourceHelper.webPageOpened = false;
        super.onDestroy();
    }
}
