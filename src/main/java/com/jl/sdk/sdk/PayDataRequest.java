/*
 * Starts a payment flow that is driven entirely through static state and one static handler. start
 * stores the context and payment info, then posts REQUEST_CHARGE. The handler asks the server for
 * pay info. If the reply has a notice, a dialog is shown and its click opens the payment activity.
 * Otherwise the payment activity opens directly, and failures show a toast. Each call to start
 * overwrites the shared context and payment info, so later steps use the latest values.
 */
package com.jl.sdk.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.PayResponse;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.activity.JlPaymentActivity;
import com.jl.sdk.common.ApiListenerInfo;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.view.Noticedialog;

import org.json.JSONException;

public class PayDataRequest {

    // 请求充值信息
    private final static int REQUEST_CHARGE = 1001;

    // 显示公告
    private final static int DISPLAY_NOTICE = 1002;

    // 打开充值页面
    private final static int OPEN_PAY_ACTIVITY = 1003;

    /**
     * Used for toasts, the notice dialog and starting the payment activity. It is replaced on
     * every start.
     */
    public static Context appContext;

    public static PayDataRequest instance;

    // 充值信息
    public static PaymentInfo paymentInfo;

    /**
     * 公告
     **/
    public static Noticedialog noticeDialog;

    /**
     * Every step after start passes through this handler. The network callbacks only post messages
     * to it.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CHARGE:
                    startFetch();
                    break;

                case DISPLAY_NOTICE:
                    showNotice(((PayResponse) msg.obj).getNotice());
                    break;

                case OPEN_PAY_ACTIVITY:
                // The message text carried by 1004 is ignored. It behaves the same as
                // OPEN_PAY_ACTIVITY.
                case 1004: // 无公告，直接打开充值页面
                    openPaymentActivity();
                    break;
                case 20:
                    String toastMsg = (String) msg.obj;
                    Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * 充值
     */
    public static PayDataRequest start(Context context,
                                       PaymentInfo paymentInfo, ApiListenerInfo listenerInfo) {
        // The instance is created once and returned, but the flow itself uses only static fields.
        if (instance == null) {
            instance = new PayDataRequest();
        }
        PayDataRequest.appContext = context;
        PayDataRequest.paymentInfo = paymentInfo;

        // The fetch is posted rather than called, so it runs on the handler's thread after start
        // returns.
        handler.sendEmptyMessage(REQUEST_CHARGE);
        return instance;
    }

    public static void startFetch() {
        fetchPayInfo();
    }

    /**
     * Takes a pooled message that is already targeted at the given handler.
     */
    public static void sendMessage(int what, Object obj, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * 显示充值页面公告
     *
     * @param content 公告内容
     */
    public static void showNotice(String content) {
        // Null or empty notice content shows nothing.
        if (!TextUtils.isEmpty(content)) {
            // 换了界面或公告时重新创建
            if (noticeDialog == null || noticeDialog.context != appContext || !content.equals(noticeDialog.url)) {
                noticeDialog = new Noticedialog(appContext, ResourceHelper.getResId(
                        appContext, "jl_MyDialog", "style"), content,
                        new Noticedialog.NoticeListener() {

                            @Override
                            public void onClick(String url) {
                                // Opening the payment page is posted first, then the dialog is
                                // dismissed.
                                getHandler().sendEmptyMessage(OPEN_PAY_ACTIVITY);
                                getNoticeDialog().dismiss();
                            }
                        });
            }
            noticeDialog.show();
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Noticedialog getNoticeDialog() {
        return noticeDialog;
    }

    /**
     * 向服务器请求充值数据
     */
    public static void fetchPayInfo() {
        // A failure, a null body or a parse error sends code 20 with a fixed text. A notice sends
        // the whole PayResponse as DISPLAY_NOTICE. Any other reply sends 1004.
        ApiClient.getInstance().queryPayInfo(appContext, ResourceHelper.appId,
                ResourceHelper.appKey, new HttpCallback() {
                    @Override
                    public void onFailure(int code, String error) {
                        sendMessage(20, "网络连接失败，请检查您的网络连接!", getHandler());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                PayResponse info = JsonParser
                                        .parsePayInfo(response);
                                if (info.hasNotice()) {
                                    sendMessage(DISPLAY_NOTICE, info, getHandler());
                                } else {
                                    sendMessage(1004,
                                            info.getMessage(), getHandler());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendMessage(20, "网络连接失败，请检查您的网络连接!", getHandler());
                            }
                        } else {
                            sendMessage(20, "网络连接失败，请检查您的网络连接!", getHandler());
                        }
                    }
                });
    }

    /**
     * 打开充值页面
     */
    public static void openPaymentActivity() {
        Intent intent = new Intent(appContext, JlPaymentActivity.class);
        Bundle bundle = new Bundle();
        // The payment info stored by start travels as a Parcelable under "pay_info".
        bundle.putParcelable("pay_info", paymentInfo);
        intent.putExtras(bundle);
        appContext.startActivity(intent);
    }

}
