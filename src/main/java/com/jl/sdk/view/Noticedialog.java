/*
 * Shows a themed dialog that hosts a WebView loading a given URL, with a back button that reports
 * to the caller. The constructor inflates the layout and raises ResourceHelper.noticeShowing.
 * onCreate attaches that layout, wires the back button to onClick, then configures and loads the
 * WebView. onClick reports "back" through the listener and clears the flag. The listener is held
 * in a static field, so the most recently constructed dialog's listener receives every click.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.utils.JsInterface;

public class Noticedialog extends Dialog implements View.OnClickListener {
    public View contentView;

    public WebView webView;
    public Context context;
    public String url;

    public ImageView backButton;
    /**
     * Static, so each new instance replaces the listener for all instances; onClick reads it from
     * here, not from the instance that was clicked.
     */
    public static NoticeListener noticeListener;

    public Noticedialog(Context context, int theme, String url, NoticeListener noticeListener) {
        super(context, theme);
        this.context = context;
        this.url = url;
        Noticedialog.noticeListener = noticeListener;
        // Marks a notice as showing from construction on; only the back-button path in onClick
        // sets it false again.
        ResourceHelper.noticeShowing = true;
        // 加载布局文件
        contentView = LayoutInflater.from(context).inflate(ResourceHelper.getResId(context, "jl_userinfo", "layout"), null);
    }

    @Override
    public void onClick(View v) {
        // Only notifies and clears the flag; the dialog is not dismissed here, so closing it is
        // left to the listener.
        noticeListener.onClick("back");
        ResourceHelper.noticeShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        backButton = (ImageView) findViewById(ResourceHelper.getResId(context, "iphoneback", "id"));
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(ResourceHelper.getResId(context, "webview", "id"));
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(false);

        /** 设置WebView属性，能够执行Javascript脚本 */
        webView.getSettings().setJavaScriptEnabled(true);
        // 屏蔽掉所有对缩放行为的支持
        webView.getSettings().setSupportZoom(false);
        // 添加js交互接口类，并起别名 AndroidWebView
        webView.addJavascriptInterface(new JsInterface(context),
                "AndroidWebView");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.requestFocus(View.FOCUS_DOWN);

        // Loading comes last, after the AndroidWebView bridge is registered, so the page can reach
        // that interface as soon as it loads.
        webView.loadUrl(url);
    }

    public interface NoticeListener {
        public void onClick(String result);
    }


}
