/*
 * Fallback that answers each command synchronously through the static MainActivity.mMainActivity,
 * so it relies on that field being set before any call.
 */
package com.norsatia.yjzx;

import android.view.KeyEvent;

/**
 * 无渠道SDK: platformSDK不是已知渠道时使用. 生命周期无处可转; 命令仍经DoCallBack回答C#,
 * 没有可登录或支付的平台, 所以Login和Pay回答false.
 */
public class SDK_None implements SDK_Interface {

	public SDK_None() {
		ToolActivity.Logger("Create Instance SDK_None");
	}

	@Override
	public void DoInit() {
		MainActivity.mMainActivity.DoCallBack("DoInit", true, "");
	}

	@Override
	public void SetUserListener() {
	}

	@Override
	public void Login(String args) {
		MainActivity.mMainActivity.DoCallBack("Login", false, "");
	}

	@Override
	public void Logout(String args) {
		MainActivity.mMainActivity.DoCallBack("Logout", true, "");
	}

	@Override
	public void Pay(String args) {
		MainActivity.mMainActivity.DoCallBack("Pay", false, "");
	}

	/**
	 * Both string commands return empty text for every input.
	 */
	@Override
	public String UploadUserData(String args) {
		return "";
	}

	@Override
	public String ExecCmd(String func, String args) {
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported to C# with its numeric code as text, e.g. 82 for the menu key, and
		// is counted as handled.
		MainActivity.mMainActivity.DoCallBack("OnKeyDown_Native", true, String.valueOf(keyCode));
		return true;
	}
}
