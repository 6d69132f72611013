/*
 * Hosts the Unity player and lets C# run native commands: ExecCmd takes a command name and a JSON
 * string, handles local commands (clipboard, permissions, splash hiding, network and battery
 * listening) and passes any other name to the channel SDK chosen at startup. Results go back
 * through DoCallBack, which wraps a success flag and a payload as JSON for the CSharpProxy set by
 * SetProxy. onCreate must run first: it fills the static fields, creates sdkInterface, shows the
 * optional splash and asks for storage permission. Every lifecycle override then forwards to
 * sdkInterface, and a main-looper handler runs SDK calls and splash tips.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Static so SDK and callback code can reach the current activity without a reference; all four
	 * are set together in onCreate and point to the same object.
	 */
	public static CSharpProxy mProxy = null; // C#回调代理
	public static Activity mActivity = null;
	public static Context mContext = null;
	public static MainActivity mMainActivity = null;

	/**
	 * Created once in CreateInstance during onCreate; the lifecycle overrides call it without a
	 * null check, so they depend on onCreate having run.
	 */
	static SDK_Interface sdkInterface = null;// 渠道SDK
	private AlertDialog.Builder mBuilder;
	int m_initFlag = 0;

	private static RelativeLayout mLayout = null;
	private static ImageView mImageView = null;

	private static Timer mTimer;
	private static TextView mTextView;

	private static int mTipIndex = 0;
	private static String[] mTips;
	private static final int HANDLER_SPLASH_TIPS = 2;
	private static final int HANDLER_LOGIN = 3;
	private static final int HANDLER_LOGOUT = 4;
	private static final int HANDLER_PAY = 5;
	private static final int HANDLER_SUBUSERDATA = 6;

	private static final String CUSTOMUNITYSPLASHTIPS = "custom_splash/tips.txt";
	/**
	 * Bound to the main looper, so whatever thread posts a message, Login, Logout, Pay,
	 * UploadUserData and ChangeTips run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SPLASH_TIPS:
				ChangeTips(); // 更换提示
				break;

			case HANDLER_LOGIN: {
				Bundle bundle = msg.getData();
				String jsonStr = bundle.getString("jsonStr");
				Login(jsonStr); //进入平台进行登录
			}
				break;
			case HANDLER_LOGOUT: {
				Bundle bundle = msg.getData();
				String jsonStr = bundle.getString("jsonStr");
				Logout(jsonStr); // 注销
			}
				break;
			case HANDLER_PAY: {
				Bundle bundle = msg.getData();
				String jsonStr = bundle.getString("jsonStr");
				Pay(jsonStr); // 支付
			}
				break;
			case HANDLER_SUBUSERDATA: {
				Bundle bundle = msg.getData();
				String jsonStr = bundle.getString("jsonStr");
				UploadUserData(jsonStr);
			}
			// HANDLER_SUBUSERDATA has no break of its own and runs into default, which only
			// breaks, so nothing else runs.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private static final String CUSTOMUNITYSPLASHIMAGENAME = "custom_splash/splash.png";

	/**
	 * The statics are set before CreateInstance because it reads mContext, and sdkInterface must
	 * exist before sdkInterface.onCreate is called.
	 */
	@Override
	public void onCreate(Bundle b) {
		Logger("onCreate");
		super.onCreate(b);
		mActivity = this;
		mContext = this;
		mMainActivity = this;

		CreateInstance(); // 初始化渠道SDK
		ShowCustomSplash(); // 显示自定义闪屏

		TencentBugly.InitBugly();
		// 渠道SDK onCreate
		sdkInterface.onCreate(b);

		//腾讯语音服务
		GCloudVoiceEngine.getInstance().init(this.getApplicationContext(),this);
		// The boolean result is not used here; a denial comes back later through
		// onRequestPermissionsResult with request code 5.
		requestExterPermissions(true); //检查读写权限
	}

	
	//创建渠道SDK的实例
	private void CreateInstance() {
		// Only the exact value "platformSDK_CangYu" selects SDK_CangYu; a missing key (which
		// yields "platformSDK_None") or any other value gives SDK_None.
		String platformSDK = ToolActivity.GetAppConfig(mContext,"platformSDK","platformSDK_None");
		switch (platformSDK) {
		case "platformSDK_CangYu":
			sdkInterface = new SDK_CangYu();
			break;
		case "platformSDK_None":
			sdkInterface = new SDK_None();
			break;
		default:
			sdkInterface = new SDK_None();
			break;
		}
	}

	/**
	 * Until this is called, DoCallBack only logs and the result is lost on the C# side.
	 */
	public void SetProxy(CSharpProxy proxy) {
		mProxy = proxy;
	}

	/**
	 * Packs the JSON into a Bundle under "jsonStr", which is the key the handler cases read back.
	 */
	private void SendHandlerMessage(int msgId, String jsonStr) {
		Message message = Message.obtain();
		message.what = msgId;
		Bundle bundle = new Bundle();
		bundle.putString("jsonStr", jsonStr);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	// ////////////////////////////////////////////////////////////////////////
	// C#命令执行入口, 出错时返回空字符串
	// ////////////////////////////////////////////////////////////////////////

	public String ExecCmd(String funcName, String jsonStr) {
		// Any exception from a local command or from sdkInterface is logged and turned into "", so
		// C# cannot tell a failure from an empty result.
		String jsonRet = "";
		try {
			jsonRet = ExecCmd_Impl(funcName, jsonStr);
		} catch (Exception e) {
			Logger(e.toString());
		}
		return jsonRet;
	}

	/**
	 * Expects keys "length", then "permission_1" to "permission_N"; for example
	 * {"length":"2","permission_1":A,"permission_2":B} returns "-1" if A or B is not granted. A
	 * parse error or a missing key ends the loop in the catch and returns "", the same as all
	 * granted.
	 */
	private String IsGetPermission(String jsonStr) {
		try {
			JSONObject res = new JSONObject(jsonStr);
			String lenStr = res.getString("length");
			int len = Integer.valueOf(lenStr);

			for (int i = 0; i < len; i++) {
				String permissionStr = res.getString(String.format("permission_%d", i+1));
				if(!this.checkPermission(permissionStr)) {
					ToolActivity.Logger(String.format("没有获得权限：%s",permissionStr));
					return "-1";
				}
			}
		}
		catch (Exception e) {
		}

		return "";
	}

	/**
	 * An empty name counts as granted, so blank entries in the JSON lists never block or trigger a
	 * request.
	 */
	private Boolean checkPermission(String permission) {
		if (permission.equals("")) return true;

		int hasPermission = ActivityCompat.checkSelfPermission(this, permission);
		return hasPermission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The storage pair checked at startup and re-asked after a denial with
	 * REQUEST_PERMISSION_EXTERNAL_STORAGE.
	 */
	private String extrPermissions[] = new String[] {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	// 已得到系统回复的权限: 没有rationale的权限只有问过之后才算被禁止
	private Set<String> askedPermissions = new HashSet<>();

	/**
	 * Returns true as soon as one permission that was asked before reports no rationale, which
	 * happens after "don't ask again". A permission never asked has no rationale either and may
	 * still be asked directly.
	 */
	private Boolean checkIgnorePermission(String permissions[]) {
		for(int i=0;i<permissions.length; i++){
			boolean requestRepeat = ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i]);
			ToolActivity.Logger(String.format("permission ignore check:%s repeatShow:%s", permissions[i], requestRepeat));
			// askedPermissions is filled in onRequestPermissionsResult, so a permission only
			// counts as blocked after the system has answered for it at least once.
			if (!requestRepeat && askedPermissions.contains(permissions[i])) return true;
		}
		return false;
	}

	/**
	 * Counts storage results containing any denial; showExterPermissionDialog ends the game once
	 * it reaches 2.
	 */
	private int refuse_extran_num = 0;
	private static final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 5;

	/**
	 * Returns true when at least one storage permission is missing; with request true it also asks
	 * for just the missing ones.
	 */
	private Boolean requestExterPermissions(Boolean request) {
		List<String> ignorePermissionList = null;
		for (int i =0; i< extrPermissions.length; i++) {
			if(!checkPermission(extrPermissions[i])){
				if (ignorePermissionList == null) ignorePermissionList = new ArrayList<>();
				ignorePermissionList.add(extrPermissions[i]);
			}
		}

		if(request && ignorePermissionList != null && ignorePermissionList.size() > 0) {
			String permissions[] = new String[ignorePermissionList.size()];
			permissions = ignorePermissionList.toArray(permissions);
			ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_PERMISSION_EXTERNAL_STORAGE);
			return true;
		}
		return ignorePermissionList != null && ignorePermissionList.size() > 0;
	}

	/**
	 * Reads "length", "code" and "permission_1".."permission_N". If parsing fails partway, for
	 * example at permission_3, the permissions already collected are still requested with the code
	 * already read; if "length" or "code" is missing nothing is requested.
	 */
	private void RequestPermissions(String jsonRet) {
		List<String> ignorePermissionList = null;
		int code = 0;
		try {
			JSONObject res = new JSONObject(jsonRet);
			String lenStr = res.getString("length");
			String codeStr = res.getString("code");
			int len = Integer.valueOf(lenStr);
			code = Integer.valueOf(codeStr);

			for (int i = 0; i < len; i++) {
				String permissionStr = res.getString(String.format("permission_%d", i+1));
				if(checkPermission(permissionStr) == false) {
					if (ignorePermissionList == null) ignorePermissionList = new ArrayList<>();
					ignorePermissionList.add(permissionStr);
				}
			}
		}catch(Exception e){
		}


		if (ignorePermissionList != null && ignorePermissionList.size() > 0) {
			String permissions[] = new String[ignorePermissionList.size()];
			permissions = ignorePermissionList.toArray(permissions);

			// When one of them was refused with "don't ask again", a system request would return
			// at once, so the settings dialog is shown instead.
			if (showSettingPermissionDialog(permissions) == false) {
				// The caller's code comes back in onRequestPermissionsResult and is passed on to
				// sdkInterface there.
				ActivityCompat.requestPermissions(mActivity, permissions, code);
				ToolActivity.Logger(String.format("showSettingPermissionDialog code:%s permissions：%s", code ,permissions));
			}
		}
	}

	/**
	 * Trace: a first denial makes the count 1 and asks again; a second denial makes it 2 and
	 * exits. If the first denial was permanent, a dialog offers exit or the settings page instead.
	 */
	private void showExterPermissionDialog() {
		if (ToolActivity.GetAPILevel() < Build.VERSION_CODES.M) return;

		if(refuse_extran_num>=2) {
			finishGame();
			return;
		}

		if(checkIgnorePermission(extrPermissions) == false) {
			requestExterPermissions(true);
			return;
		}

		if (mBuilder != null) mBuilder.setCancelable(true);
		mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage("本权限为必须权限，请前往手动设置，否则将无法进入游戏。");

		mBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finishGame();
			}
		});

		mBuilder.setPositiveButton("手动设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startSettingActivity();
			}
		});

		mBuilder.show();
	}

	/**
	 * Returns true only when the dialog was shown, telling RequestPermissions not to call the
	 * system request; below API 23 runtime permissions do not apply and it returns false.
	 */
	private Boolean showSettingPermissionDialog(String permissionStr[]) {
		if (ToolActivity.GetAPILevel() < Build.VERSION_CODES.M) return false;
		if(checkIgnorePermission(permissionStr) == false) {
			return false;
		}
		ToolActivity.Logger(String.format("showSettingPermissionDialog permissions：%s",permissionStr.toString()));

		if (mBuilder != null) mBuilder.setCancelable(true);
		mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage("已禁止弹窗，如需使用此功能，请前往手动设置。");

		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel only closes the dialog; the permission stays denied.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		mBuilder.setPositiveButton("手动设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startSettingActivity();
			}
		});

		mBuilder.show();
		return true;
	}

	//启动设置
	private void startSettingActivity() {
		// Opens this app's details page in system settings, where the user can grant permissions
		// by hand.
		String packageName = UnityPlayer.currentActivity.getPackageName();
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		startActivity(intent);
	}

	/**
	 * The log line shows both references, which after onCreate are the same object.
	 */
	public String ExecCmd_Impl(String funcName, String jsonStr) {
		String log = "SDK 调用：" + funcName + "  " + "|参数：" + jsonStr + "  |"
				+ "Context getPackageName:" + mContext.getPackageName() + "  |"
				+ "Activity getPackageName:" + mActivity.getPackageName() + "  |"
				+ "线程ID:" + mActivity.getMainLooper() + "  |"
				+ "Context getClass_getName:" + mContext.getClass().getName()+ "  |"
				+ "(Context)Activity getClass_getName:" + mActivity.getClass().getName()+ "  |"
				+ "Context toString:" + mContext.toString()+ "  |"
				+ "(Context)Activity toString" + mActivity.toString();

		Logger(log);
		// ////////////////////////////////////////////////////////
		// 本地接口
		// ////////////////////////////////////////////////////////
		switch (funcName) {
			case "DoInit": //初始化
				DoInit();
				return "";
			case "SetUserListener": //设置用户回调
				SetUserListener();
				return "";
			// Login, Logout, Pay and UploadUserData are posted to the main-looper handler and
			// return "" at once. Their SDK calls run later on the UI thread, and the string
			// UploadUserData returns is discarded. StartListenMobNetwork and RequestPermissions also
			// run on the UI thread. Every other case runs on the caller's thread.
			case "Login": //进入平台进行登录
				SendHandlerMessage(HANDLER_LOGIN, jsonStr);
				return "";
			case "Logout": //注销
				SendHandlerMessage(HANDLER_LOGOUT, jsonStr);
				return "";
			case "UploadUserData": //上传用户数据
				SendHandlerMessage(HANDLER_SUBUSERDATA, jsonStr);
				return "";
			case "GetClipboardText":
				return ToolActivity.GetClipboardText();
			case "CopyTextToClipboard":
				ToolActivity.CopyTextToClipboard(jsonStr);
				return "";
			case "DoRestart":
				ToolActivity.DoRestart(jsonStr);
				return "";
			case "Exit":
				finishGame();
				return "";
			case "HideCustomSplash":
				HideCustomSplash();
				return "";

			case "Pay": //支付功能
				SendHandlerMessage(HANDLER_PAY, jsonStr);
				return "";
			case "GetDownLoadState": //获取当前下载状态
				// Always empty here; the name never reaches sdkInterface because this case returns
				// first.
				return "";
			case "StartListenMobNetwork": //开始监听移动网络
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						StartListenMobNetwork();
					}
				});
				return "";
			case "StartListenerBattery":
				StartListenerBattery(jsonStr);
				return "";

			case "RequestPermissions":
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						RequestPermissions(jsonStr);
					}
				});
				return "";
			case "IsGetPermission":
				return IsGetPermission(jsonStr);
		}

		// Names not matched above go to the channel SDK, whose return value is passed straight
		// back to C#.
		return sdkInterface.ExecCmd(funcName, jsonStr); //其余命令交由渠道SDK处理
	}

	/***
	 * 上传用户数据
	 */
	private String UploadUserData(String jsonStr) {
		// Runs on the UI thread via the handler; the returned string is not used by that caller.
		ToolActivity.Logger("sdkInterface UploadUserData" + jsonStr);
		return sdkInterface.UploadUserData(jsonStr);
	}

	private void Pay(String jsonStr) {
		ToolActivity.Logger("sdkInterface Pay" + jsonStr);
		sdkInterface.Pay(jsonStr);
	}

	private void Logout(String jsonStr) {
		ToolActivity.Logger("sdkInterface Logout" + jsonStr);
		sdkInterface.Logout(jsonStr);
	}

	private void Login(String jsonStr) {
		ToolActivity.Logger("sdkInterface Login" + jsonStr);
		sdkInterface.Login(jsonStr);
	}

	private void SetUserListener() {
		sdkInterface.SetUserListener();
	}

	private void DoInit() {
		sdkInterface.DoInit();
	}


	// ////////////////////////////////////////////////////////////////////////
	// 渠道SDK回调接口
	// ////////////////////////////////////////////////////////////////////////
	// 回调数据包含：IsSuccess，JsonStr
	public void DoCallBack(String funcName, Boolean IsSuccess, String jsonStr) {
		// The payload is nested as a string, for example DoCallBack("Battery", true, "{...}")
		// sends {"IsSuccess":"true","JsonStr":"{...}"} with the inner JSON escaped.
		Map<String, String> map = new HashMap<String, String>();
		map.put("IsSuccess", IsSuccess.toString());
		map.put("JsonStr", jsonStr);

		JSONObject jobj = new JSONObject(map);

		if (mProxy != null) {
			mProxy.Proxy(funcName, jobj.toString());
		} else {
			Logger("SDK 回调:c#未设置,无法回调至C#方法：" + funcName);
		}
		String logStr = "SDK 回调:" + funcName + "--"
				+ (IsSuccess ? "true" : "false") + "--" + jobj.toString();
		Logger(logStr);
	}

	public static void Logger(String str) {
		ToolActivity.Logger(str);
	}

	// ////////////////////////////////////////////////////////////////////////
	// 网络监听
	// ////////////////////////////////////////////////////////////////////////
	TelephonyManager telephoneManager;
	/**
	 * Kept as a field so a repeated start and onDestroy can unregister it.
	 */
	PhoneStateListener phoneStateListener;
	/**
	 * Reached through ExecCmd on the UI thread; each signal strength change sends a "MobNetWork"
	 * callback with type, raw level and a 0..4 icon level.
	 */
	public void StartListenMobNetwork() {
		telephoneManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		final ConnectivityManager connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

		// Only one listener is kept: calling again drops the previous one.
		if (phoneStateListener != null)
			telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				try {
					String xType = "unknow";
					int iconLevel = 0;
					int signalLevel = 0;
					// With no active network this is null, net.getType() throws, and the catch
					// sends a false callback with the exception text.
					NetworkInfo net = connectManager.getActiveNetworkInfo();

					// The mobile variants and Wi-Fi are handled. Any other type keeps xType
					// "unknow" with both levels at 0.
					switch(net.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
						case ConnectivityManager.TYPE_MOBILE_MMS:
						case ConnectivityManager.TYPE_MOBILE_SUPL:
						case ConnectivityManager.TYPE_MOBILE_DUN:
						case ConnectivityManager.TYPE_MOBILE_HIPRI: {
							int type = telephoneManager.getNetworkType();
							switch (type) {
								case TelephonyManager.NETWORK_TYPE_EDGE:
								case TelephonyManager.NETWORK_TYPE_GPRS:
								case TelephonyManager.NETWORK_TYPE_CDMA:
								case TelephonyManager.NETWORK_TYPE_1xRTT:
								case TelephonyManager.NETWORK_TYPE_IDEN:
								{
									xType = "2g";
									int gsmSignalStrength = signalStrength.getGsmSignalStrength();
									// Converts the GSM value with dBm = 2*x - 113, so 20 becomes
									// -73.
									signalLevel = 2 * gsmSignalStrength - 113;
								}
								break;
								case TelephonyManager.NETWORK_TYPE_HSPAP:
								case TelephonyManager.NETWORK_TYPE_HSUPA:
								case TelephonyManager.NETWORK_TYPE_HSDPA:
								case TelephonyManager.NETWORK_TYPE_HSPA:
								case TelephonyManager.NETWORK_TYPE_EVDO_0:
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
								case TelephonyManager.NETWORK_TYPE_UMTS:
								case TelephonyManager.NETWORK_TYPE_EVDO_B:
								case TelephonyManager.NETWORK_TYPE_EHRPD:
								{
									xType = "3g";
									int evedoSignalStrength = signalStrength.getEvdoDbm();
									int cdmaSignalStrength = signalStrength.getCdmaDbm();
									// Takes the larger, that is the stronger, of the EVDO and CDMA
									// dBm values.
									signalLevel = (evedoSignalStrength > cdmaSignalStrength) ? evedoSignalStrength : cdmaSignalStrength;
									if (signalLevel == -120)//为-120时从signalStrength的文本中解析dbm
									{
										// Applies the same 2*x - 113 conversion to the second
										// space-separated token of the signal text.
										String telecomStr = signalStrength.toString();
										String telecomArray[] = telecomStr.split(" ");
										signalLevel = 2 * Integer.parseInt(telecomArray[1]) - 113;
									}
								}
								break;
								case TelephonyManager.NETWORK_TYPE_LTE: // 4G
								{
									xType = "4g";
									String lteStr = signalStrength.toString();
									String lteArray[] = lteStr.split(" ");
									// Uses the tenth space-separated token of the signal text as
									// is; a short or non-numeric text throws and is reported by
									// the catch as a failed callback.
									signalLevel = Integer.parseInt(lteArray[9]);
								}
								break;
								case TelephonyManager.NETWORK_TYPE_IWLAN:
								default:
									xType = "unknow";
									// -999 falls below every threshold, so iconLevel becomes 0.
									signalLevel = -999;
									break;
							}

							// Thresholds are tested from strongest down, for example -73 gives 4,
							// -100 gives 3 and -125 gives 2.
							if (signalLevel > -90) iconLevel = 4;
							else if (signalLevel > -110) iconLevel = 3;
							else if (signalLevel > -130) iconLevel = 2;
							else if (signalLevel > -150) iconLevel = 1;
							else iconLevel = 0;
						}
						break;


						case ConnectivityManager.TYPE_WIFI:{
							xType = "wifi";
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();

							// RSSI in dBm with its own thresholds, for example -60 gives 2 and -40
							// gives 3.
							signalLevel = wifiInfo.getRssi();
							if (signalLevel > -30) iconLevel = 4;
							else if (signalLevel > -50) iconLevel = 3;
							else if (signalLevel > -80) iconLevel = 2;
							else if (signalLevel > -100) iconLevel = 1;
							else iconLevel = 0;
						}
						break;
					}

					JSONObject obj = new JSONObject();
					obj.put("xType", xType);
					obj.put("signalLevel", signalLevel);
					obj.put("iconLevel", iconLevel);
					// The raw text is sent too, so C# can read fields the parsing above does not
					// use.
					obj.put("signalStrength", signalStrength.toString());
					DoCallBack("MobNetWork", true,obj.toString());
				} catch (Exception e) {
					DoCallBack("MobNetWork", false,e.toString());
				}
			}
		};

		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	// ////////////////////////////////////////////////////////////////////////
	// 电量监听
	// ////////////////////////////////////////////////////////////////////////
	long mLastStamp = 0;
	/**
	 * Minimum milliseconds between callbacks with unchanged state; StartListenerBattery can
	 * replace it from the "interval" key.
	 */
	int mRecvBatteryInterval = 5000;
	/**
	 * Start at -2, unlike the -1 used for a missing extra; with mLastStamp at 0 the first
	 * broadcast always passes the time check.
	 */
	int mLastState = -2;
	int mLastCharge = -2;

	Intent batteryStatus;
	BroadcastReceiver batteryReceiver;

	/**
	 * A missing or non-numeric "interval" keeps the current value, 5000 ms at first or whatever an
	 * earlier call set.
	 */
	private void StartListenerBattery(String jsonStr) {
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			String interval = jobj.getString("interval");
			mRecvBatteryInterval = Integer.parseInt(interval);
		} catch (JSONException | NumberFormatException e) {
		}

		// Only one receiver is kept; a repeated call drops the old one so callbacks are not
		// doubled.
		if (batteryReceiver != null)
			mActivity.unregisterReceiver(batteryReceiver);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int current = intent.getExtras().getInt("level");// 获得当前电量
				int total = intent.getExtras().getInt("scale");// 获得总电量
				// Integer percentage, for example level 37 of scale 50 gives 74; fractions are
				// truncated.
				int percent = current * 100 / total;
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);//电池状态
				int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);// 获取当前是否插入USB
				// Within the interval only a change of status or plug is forwarded.
				long now = System.currentTimeMillis();
				// Within the interval, only a change of status or plug is forwarded; a level
				// change alone waits, for example a 1% drop 2 s after the last callback is dropped
				// at 5000 ms.
				if (now - mLastStamp < mRecvBatteryInterval && status == mLastState && chargePlug == mLastCharge) return;
				mLastStamp = now;
				mLastState = status;
				mLastCharge = chargePlug;
				JSONObject obj = new JSONObject();
				try {
					obj.put("current", Integer.toString(current));
					obj.put("total", Integer.toString(total));
					obj.put("percent", Integer.toString(percent));
					obj.put("status", Integer.toString(status));
					obj.put("chargePlug", Integer.toString(chargePlug));
					DoCallBack("Battery", true,obj.toString());
				} catch (JSONException e) {
					DoCallBack("Battery", false,e.toString());
				}
			}
		};

		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
		// registering and the returned intent holds it.
		batteryStatus = mActivity.registerReceiver(batteryReceiver, intentFilter);
	}

	/**
	 * Killing the process right after finish means onDestroy and any pending handler messages may
	 * never run.
	 */
	public void finishGame() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	// ////////////////////////////////////////////////////////////////////////
	// 生命周期
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Must come before showExterPermissionDialog below, since checkIgnorePermission only
		// treats permissions recorded here as asked.
		super.onRequestPermissionsResult(requestCode ,permissions ,grantResults);
		askedPermissions.addAll(Arrays.asList(permissions));
		sdkInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ToolActivity.Logger(String.format("onRequestPermissionsResult requestCode:%s  permissions：%s  Results：%s",requestCode ,permissions.toString() ,grantResults.toString()));

		// Any single denial counts as a refusal, even if other permissions in the same request
		// were granted.
		if(REQUEST_PERMISSION_EXTERNAL_STORAGE == requestCode) {
			boolean hasPermissionDismiss = false;
			for(int i=0;i<grantResults.length;i++){
				if(grantResults[i]==PackageManager.PERMISSION_DENIED){
					hasPermissionDismiss=true;
					break;
				}
			}
			if(hasPermissionDismiss) {
				refuse_extran_num++;
				showExterPermissionDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		Logger("onResume");
		super.onResume();
		sdkInterface.onResume();
	}

	@Override
	protected void onPause() {
		Logger("onPause");
		super.onPause();
		sdkInterface.onPause();
	}

	@Override
	protected void onStop() {
		Logger("onStop");
		super.onStop();
		sdkInterface.onStop();
	}

	@Override
	protected void onStart() {
		Logger("onStart");
		super.onStart();
		sdkInterface.onStart();
	}

	@Override
	protected void onRestart() {
		Logger("onRestart");
		super.onRestart();
		sdkInterface.onRestart();
	}

	/**
	 * Unregisters the signal listener and battery receiver so they do not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		Logger("onDestroy");
		super.onDestroy();
		sdkInterface.onDestroy();
		if (phoneStateListener != null)
			telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		sdkInterface.onWindowFocusChanged(hasFocus);
	}

	// ////////////////////////////////////////////////////////////////////////
	// 生命周期
	// ////////////////////////////////////////////////////////////////////////
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkInterface.onNewIntent(intent);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		sdkInterface.onActivityResult(req, res, data);
	}

	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);
		sdkInterface.onConfigurationChanged(c);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		sdkInterface.onRestoreInstanceState(savedState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdkInterface.onSaveInstanceState(outState);
	}

	/**
	 * Does not call super, so back only does what sdkInterface decides; the activity is not
	 * finished here.
	 */
	@Override
	public void onBackPressed() {
		sdkInterface.onBackPressed();
	}

	/**
	 * The result comes from the Unity activity; sdkInterface only observes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean flag = super.onKeyDown(keyCode, keyEvent);
		sdkInterface.onKeyDown(keyCode, keyEvent);
		return flag;
	}


	// ////////////////////////////////////////////////////////////////
	// 自定义闪屏
	// ////////////////////////////////////////////////////////////////

	private boolean isCustomSplash = false;

	// 显示闪屏
	private void ShowCustomSplash() {
		// Runs only when config "useNewSplash" is exactly "true" and the splash image asset
		// exists; otherwise isCustomSplash stays false and HideCustomSplash does nothing.
		String isSplash = ToolActivity.GetAppConfig(mContext,"useNewSplash","false"); //是否启用自定义闪屏
		if (ToolActivity.CheckOpenAssetFile(CUSTOMUNITYSPLASHIMAGENAME) && isSplash.equals("true")) try {
			Logger("执行自定义闪屏");
			InputStream inputStream = getAssets().open(CUSTOMUNITYSPLASHIMAGENAME);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			mLayout = new RelativeLayout(mContext);

			String backColor = ToolActivity.GetAppConfig(mContext,"splashBackColor","-16777216");
			// The config value must be a signed decimal ARGB int; a bad value throws, is logged by
			// the catch and no splash is shown.
			mLayout.setBackgroundColor(Integer.valueOf(backColor));

			mImageView = new ImageView(mContext);
			LayoutParams ImageViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			String scaleType = ToolActivity.GetAppConfig(mContext,"splashScaleType","CENTER_CROP");
			// Needs an exact ScaleType enum name such as "CENTER_CROP"; any other name throws
			// before the layout is added.
			mImageView.setScaleType(ScaleType.valueOf(scaleType));
			mLayout.addView(mImageView, ImageViewLp);

			mImageView.setImageBitmap(bitmap);

			Animation fadein = GetFadeInAnimation();
			fadein.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation paramAnimation) {
					Logger("自定义闪屏-fadein-开始");
				}

				@Override
				public void onAnimationRepeat(Animation paramAnimation) {
				}

				@Override
				public void onAnimationEnd(Animation paramAnimation) {
					Logger("自定义闪屏-fadein-结束");
				}
			});

			mLayout.startAnimation(fadein);

			mLayout.setVisibility(View.VISIBLE);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// Added over the Unity view so it covers the screen until HideCustomSplash fades it
			// out.
			mActivity.addContentView(mLayout, params);

			isCustomSplash = true;

			StartPlayTips();

		} catch (Exception e) {
			Logger(e.toString());
		}
		else {
			isCustomSplash = false;
			if(!isSplash.equals("true")) Logger("配置不启用闪屏");
			else Logger("没找到闪屏文件文件");
		}
	}

	/**
	 * C# calls this through "HideCustomSplash"; the work is moved to the UI thread because views
	 * may only change there.
	 */
	private void HideCustomSplash() {

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mLayout != null && mImageView != null && isCustomSplash) {
					// Cleared first so a second call goes to the skip branch instead of restarting
					// the fade.
					isCustomSplash = false;
					Logger("隐藏自定义闪屏");

					Animation fadeout = GetFadeOutAnimation();
					fadeout.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation paramAnimation) {
							Logger("自定义闪屏-fadeout-开始");
						}

						@Override
						public void onAnimationRepeat(Animation paramAnimation) {
						}

						@Override
						public void onAnimationEnd(Animation paramAnimation) {
							Logger("自定义闪屏-fadeout-结束");
							// GONE only after the fade ends, so the overlay stops covering Unity
							// input only then.
							mLayout.setVisibility(View.GONE);
						}
					});

					// Stops a fade-in still running so the fade-out starts from the current view.
					mLayout.clearAnimation();
					mLayout.startAnimation(fadeout);

					StopPlayTips();
				}

				else {
					isCustomSplash = false;
					Logger("跳过隐藏自定义闪屏");
				}
			}
		});
	}

	/**
	 * Waits 500 ms, then fades in over 1500 ms; the set is built with false so the child keeps its
	 * own decelerate interpolator.
	 */
	private Animation GetFadeInAnimation() {
		AlphaAnimation fadein = new AlphaAnimation(0.0f, 1f);
		fadein.setInterpolator(new DecelerateInterpolator());
		fadein.setDuration(1500);
		fadein.setStartOffset(500);

		AnimationSet animationSet = new AnimationSet(false);

		animationSet.addAnimation(fadein);
		return animationSet;
	}

	/**
	 * Waits 1500 ms, then fades out over 500 ms, about 2 s in all before the layout is hidden.
	 */
	private Animation GetFadeOutAnimation() {
		AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
		fadeout.setInterpolator(new AccelerateInterpolator());
		fadeout.setStartOffset(1500);
		fadeout.setDuration(500);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeout);
		return animationSet;
	}

	/**
	 * Without the tips asset no text view or timer is created, and StopPlayTips then finds mTimer
	 * null.
	 */
	private void StartPlayTips() {

		if (!ToolActivity.CheckOpenAssetFile(CUSTOMUNITYSPLASHTIPS)) {
			Logger("找不到闪屏的Tips配置，跳过Tips显示");
		}

		// 添加文字
		else {

			mTextView = new TextView(mContext);
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);

			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int totalHeight = wm.getDefaultDisplay().getHeight();
			// Places the tip 100 px above the bottom of the display height.
			params.topMargin = totalHeight - 100;
			mTextView.setLayoutParams(params);

			mLayout.addView(mTextView);

			// 创建定时器
			mTimer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = HANDLER_SPLASH_TIPS;
					handler.sendMessage(msg);
				}
			};
			// The timer thread cannot touch views, so it only posts HANDLER_SPLASH_TIPS every 4000
			// ms and the handler calls ChangeTips on the UI thread.
			mTimer.schedule(tt, 0, 4000);

			ChangeTips();
		}
	}
	/**
	 * Cancelling stops further posts; the text view stays in mLayout, which becomes GONE after the
	 * fade-out.
	 */
	private void StopPlayTips() {
		if (mTimer != null)
			mTimer.cancel();

		mTimer = null;
	}
	/**
	 * Loads the tips file once into the static mTips, then shows the next line; a read error is
	 * logged and the current tip stays.
	 */
	private void ChangeTips() {
		try {

			// 获取tips文本
			if (mTips == null) {
				int len = ToolActivity.GetAssetFileLength(CUSTOMUNITYSPLASHTIPS);
				byte[] buffer = new byte[len];
				InputStream in = getAssets().open(CUSTOMUNITYSPLASHTIPS);
				new DataInputStream(in).readFully(buffer, 0, len);
				in.close();
				String result = new String(buffer);

				final String LINE_SEPARATOR = System.getProperty("line.separator");
				// Each line of the file is one tip.
				mTips = result.split(LINE_SEPARATOR);
			}

			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					if (mTips.length == 0) {
						Logger("Splash Tips没有配置内容");
						return;
					}

					// Wraps around the list, for example 3 tips and mTipIndex 4 show mTips[1].
					int idx = mTipIndex % mTips.length;
					mTextView.setText(mTips[idx]);
				}
			});

			// Called on the UI thread, where runOnUiThread runs the Runnable at once, so the tip
			// shown uses the index from before this increment.
			mTipIndex++;
		} catch (Exception e) {
			Logger(e.toString());
		}
	}

}
