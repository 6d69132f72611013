/*
 * Reads the crash-report app id from AppConfig and starts reporting against the application
 * context.
 */
package com.norsatia.yjzx;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 启动Bugly崩溃上报, appid来自AppConfig的buglyAppId.
 */
public class TencentBugly {

	public static void InitBugly() {
		String appId = ToolActivity.GetAppConfig(MainActivity.mContext, "buglyAppId", "");
		if (appId.isEmpty()) {
			ToolActivity.LoggerErr("appconfig not found buglyAppId");
			return;
		}
		// false is the library's debug flag, left off.
		CrashReport.initCrashReport(MainActivity.mContext.getApplicationContext(), appId, false);
		ToolActivity.Logger("Bugly init appId: " + appId);
	}
}
