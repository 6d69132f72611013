package com.norsatia.yjzx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 渠道SDK接口: MainActivity把C#命令和生命周期转给它.
 */
public interface SDK_Interface {
	void onCreate(Bundle savedInstanceState);

	void DoInit();

	void SetUserListener();

	void Login(String args);

	void Logout(String args);

	void Pay(String args);

	String UploadUserData(String args);

	String ExecCmd(String func, String args);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent intent);

	void onConfigurationChanged(Configuration newConfig);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle bundle);

	void onBackPressed();

	void onWindowFocusChanged(boolean hasFocus);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	boolean onKeyDown(int keyCode, KeyEvent event);
}
