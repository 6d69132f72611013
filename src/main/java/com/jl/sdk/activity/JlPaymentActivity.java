/*
 * Places an order for the PaymentInfo passed in the pay_info extra and shows the server's message
 * in a ResultDialog. When the player closes the dialog, a paid order's raw response text goes to
 * JLApi.handler as message 2, and then the activity finishes. The network callback runs on the
 * request thread, so showResult switches to the UI thread before it builds the dialog.
 */
package com.jl.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jl.sdk.common.JLApi;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.view.ResultDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面: 用pay_info向服务器下单, 在ResultDialog中显示结果; 对话框关闭时,
 * 已支付的订单经JLApi.handler(what 2)交给支付回调.
 */
public class JlPaymentActivity extends Activity {

    /**
     * Kept as a field so that the dialog's own click listener can dismiss it.
     */
    public ResultDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentInfo paymentInfo = getIntent().getParcelableExtra("pay_info");
        ApiClient.getInstance().placeOrder(this, paymentInfo, new HttpCallback() {
            @Override
            public void onFailure(int code, String message) {
                // The HTTP status, or -1 for a connection error, is appended to the net_err text,
                // for example the text followed by "-1".
                showResult(ResourceHelper.getString(JlPaymentActivity.this, "net_err") + code, null);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // An order counts as paid only when result is exactly "success" and paid is
                    // exactly "1"; for example {"result":"success","paid":"0"} shows msg but sends
                    // nothing to the handler.
                    boolean paid = "success".equals(json.optString("result")) && "1".equals(json.optString("paid"));
                    showResult(json.optString("msg"), paid ? response : null);
                } catch (JSONException e) {
                    showResult(e.toString(), null);
                }
            }
        });
    }

    /**
     * @param paidOrder 已支付的订单, 未支付为null
     */
    private void showResult(final String message, final String paidOrder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultDialog = new ResultDialog(JlPaymentActivity.this,
                        ResourceHelper.getResId(JlPaymentActivity.this, "jl_MyDialog", "style"), message,
                        new ResultDialog.ResultListener() {
                            @Override
                            public void onClick(String result) {
                                resultDialog.dismiss();
                                // Unpaid, failed or unparseable results only close the dialog and
                                // finish the activity.
                                if (paidOrder != null) {
                                    JLApi.handler.obtainMessage(2, paidOrder).sendToTarget();
                                }
                                finish();
                            }
                        });
                resultDialog.show();
            }
        });
    }
}
