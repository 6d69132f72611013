/*
 * Lets script in a WebView page drive the SDK: each @JavascriptInterface method turns a page call
 * into an Android action, such as finishing the hosting screen, saving an account, opening a URL
 * or logging the user out. Several methods cast the stored Context to Activity, so the object must
 * be built with the Activity that hosts the page.
 */
package com.jl.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.UserPreferences;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.view.Noticedialog;

public class JsInterface {

  public UserPreferences mPreferences;
  public Context mContext;

  public JsInterface(Context context) {
    this.mContext = context;
    mPreferences = new UserPreferences(context);
  }

  /**
   * 关闭窗口
   */
  @JavascriptInterface
  public void JavaScriptClose() {
    if (mContext != null) {
      ResourceHelper.webPageOpened = false;
      ((Activity) mContext).finish();
    }
  }

  /**
   * 自动保存密码
   *
   * @param uname
   * @param pwd
   */
  @JavascriptInterface
  public void JavaScriptSavepassword(String uname, String pwd, String token) {
    // The account is stored three ways: in UserPreferences, in ResourceHelper's in-memory state,
    // and through JLApi onto external storage.
    mPreferences.saveAccount(uname, pwd, token);

    ResourceHelper.saveAccount(uname, pwd, token);

    JLApi.saveUserToSd(mContext);
  }

  @JavascriptInterface
  public void JavaScriptToJumpLogin() {

    // While a notice is showing and has a listener, the request is forwarded to that listener as
    // "close" instead of finishing the activity.
    if (ResourceHelper.noticeShowing && Noticedialog.noticeListener != null) {
      // 如果公告在公告的客户端单击部分调用一次对应的监听一次
      Noticedialog.noticeListener.onClick("close");
    } else {
      if (mContext != null) {
        ((Activity) mContext).finish();
      }
    }
  }

  @JavascriptInterface
  public void JavaScriptToJumppassword() {

    Intent intent = new Intent();
    intent.putExtra("url", ResourceHelper.accountUrl);
    intent.setClass(mContext, JlUserinfoActivity.class);
    mContext.startActivity(intent);
  }

  @JavascriptInterface
  public void JavascriptGoToout(String goTo) {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(goTo));
    // 只交给可由网页链接打开的应用; 没有应用能打开时不处理
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    // ActivityNotFoundException is swallowed, so a URL that no app can open is dropped without any
    // error reaching the page.
    try {
      mContext.startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }
  }

  @JavascriptInterface
  public void JavascriptSwitchUser() {
    // Checked in order: switching disabled, then no app logout listener registered; either case
    // only shows a toast and leaves the screen open.
    if (ResourceHelper.switchDisabled) {
      Toast.makeText(mContext, ResourceHelper.getString(mContext, "no_switch"),
          Toast.LENGTH_LONG).show();
    } else if (JLApi.userlistenerinfo == null) {
      Toast.makeText(mContext, ResourceHelper.getString(mContext, "realize_switch"),
          Toast.LENGTH_LONG).show();
    } else {
      ResourceHelper.loggedIn = false;
      JLApi.userlistenerinfo.onLogout("logout");
      // floatShowing is cleared so FloatManager.showFloat will not rebuild the float destroyed on
      // the next line.
      ResourceHelper.floatShowing = false;
      /** 让小浮标消失 */
      FloatManager.destroyFloat();
      ((Activity) mContext).finish();
    }
  }

  @JavascriptInterface
  public void JavascriptToDown(String basePath) {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(basePath));
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    try {
      mContext.startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }
  }
}
