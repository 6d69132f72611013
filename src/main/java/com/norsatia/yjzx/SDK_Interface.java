/*
 * Contract between MainActivity and a channel SDK. The first group of methods carries C# commands,
 * and the default methods mirror Activity callbacks so that a channel overrides only those it
 * needs.
 */
package com.norsatia.yjzx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 渠道SDK接口: MainActivity把C#命令和生命周期转给它.
 */
public interface SDK_Interface {
	void DoInit();

	void SetUserListener();

	void Login(String args);

	void Logout(String args);

	void Pay(String args);

	/**
	 * UploadUserData and ExecCmd return their answer to the caller, while the void commands report
	 * through callbacks, as SDK_None does with DoCallBack.
	 */
	String UploadUserData(String args);

	String ExecCmd(String func, String args);

	// 生命周期, 没有要转的渠道可不实现
	default void onCreate(Bundle savedInstanceState) {
	}

	default void onStart() {
	}

	default void onRestart() {
	}

	default void onResume() {
	}

	default void onPause() {
	}

	default void onStop() {
	}

	default void onDestroy() {
	}

	default void onNewIntent(Intent intent) {
	}

	default void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	default void onConfigurationChanged(Configuration newConfig) {
	}

	default void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	default void onSaveInstanceState(Bundle bundle) {
	}

	default void onBackPressed() {
	}

	default void onWindowFocusChanged(boolean hasFocus) {
	}

	default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Returns false by default; SDK_None overrides it to forward the key and return true.
	 */
	default boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
