package com.norsatia.yjzx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
	public void onCreate(Bundle savedInstanceState) {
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

	@Override
	public String UploadUserData(String args) {
		return "";
	}

	@Override
	public String ExecCmd(String func, String args) {
		return "";
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MainActivity.mMainActivity.DoCallBack("OnKeyDown_Native", true, String.valueOf(keyCode));
		return true;
	}
}
