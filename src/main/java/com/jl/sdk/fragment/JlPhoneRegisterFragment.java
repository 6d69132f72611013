/*
 * Phone registration screen: the user enters a phone number, requests an SMS code, then submits
 * the code to register. Network callbacks never touch views; they post to uiHandler with code 3
 * (code sent), 4 (registered) or 20 (error text). A background thread posts code 19 about every
 * 0.9 s to drive a 60-step countdown on the send button. countingDown is shared between that
 * thread and the UI and ends the loop when set false by Back, the end of the countdown or
 * onDestroy. On success the login data goes to ResourceHelper and JLApi, the account is saved, and
 * the activity finishes.
 */
package com.jl.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.LoginResponse;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.SmsCodeResponse;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;

import org.json.JSONException;

public class JlPhoneRegisterFragment extends JlBaseFragment implements View.OnClickListener {

    public ImageView backButton;
    public EditText phoneEdit;
    public EditText codeEdit;
    public Button sendCodeButton;
    public Button registerButton;
    // 用户协议
    public LinearLayout termsLayout;
    public String phoneNumber;
    public String verifyCode;
    public String smsToken;
    /**
     * Read by the countdown thread as its loop condition.
     */
    public boolean countingDown = true;
    /**
     * Ticks counted so far in the current countdown; reset to 0 only when it reaches 60.
     */
    public int countdownSeconds = 0;

    // UI 更新 Handler（处理验证码发送、注册结果、倒计时）
    public Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {
            // 离开界面后仍在队列里的消息不再处理
            if (getActivity() == null) return;
            switch (msg.what) {
                case 3: // 短信验证码发送成功
                    SmsCodeResponse smsResult = (SmsCodeResponse) msg.obj;
                    // The token from the SMS response is kept in this field.
                    smsToken = smsResult.getSmsToken();
                    showToast(smsResult.getMsg());
                    break;

                case 4: // 注册成功
                    LoginResponse loginResult = (LoginResponse) msg.obj;
                    // saveUserToSd runs after the account was saved in register, so the new
                    // account is included. openWebPage and the toast use getActivity() before
                    // finish() ends the screen.
                    JLApi.saveUserToSd(getActivity());
                    openWebPage(loginResult.getRedirectUrl());
                    showToast(ResourceHelper.getString(getActivity(), "login_success"));
                    getActivity().finish();
                    break;
                case 20: // 错误提示
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg);
                    break;


                case 19: // 倒计时逻辑

                    // Ticks 0 through 59 show "send" followed by 60, 59, ... 1 and "second", then
                    // add one. When the count reaches 60, the button is restored, the thread loop
                    // stops and the count resets. That is 61 ticks 900 ms apart, roughly 54 s.
                    if (60 - countdownSeconds == 0) {
                        sendCodeButton.setClickable(true);
                        countingDown = false;
                        sendCodeButton.setText(ResourceHelper.getString(getActivity(), "get_code"));
                        countdownSeconds = 0;
                    } else {
                        sendCodeButton.setText(ResourceHelper.getString(getActivity(), "send") + (60 - countdownSeconds) + ResourceHelper.getString(getActivity(), "second"));
                        countdownSeconds++;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 初始化界面视图和点击事件
     */
    public final void bindViews() {
        // Needs getView(), so it works only after onCreateView; onActivityCreated calls it. Every
        // id is looked up by resource name.
        backButton = (ImageView) getView().findViewById(ResourceHelper.getResId(getActivity(), "ky_ivback", "id"));
        backButton.setOnClickListener(this);
        phoneEdit = (EditText) getView().findViewById(ResourceHelper.getResId(getActivity(), "ky_edit_phone", "id"));
        codeEdit = (EditText) getView().findViewById(ResourceHelper.getResId(getActivity(), "ky_edit_code", "id"));
        sendCodeButton = (Button) getView().findViewById(ResourceHelper.getResId(getActivity(), "ky_btcode", "id"));
        sendCodeButton.setOnClickListener(this);
        registerButton = (Button) getView().findViewById(ResourceHelper.getResId(getActivity(), "ky_phoneregister", "id"));
        registerButton.setOnClickListener(this);
        termsLayout = (LinearLayout) getView().findViewById(ResourceHelper.getResId(getActivity(), "termsofservice", "id"));
        termsLayout.setOnClickListener(this);
    }

    /**
     * 发起注册请求
     */
    public void register(final String account, String password, String phone, String promo) {
        // onClick calls this as register(phoneNumber, "", verifyCode, ""), so account is the phone
        // number, the password is empty, and the phone parameter carries the verification code.
        String deviceId = ActionTracker.getAgent(getActivity());
        ApiClient.getInstance().phoneRegister(getActivity(), ResourceHelper.appId, ResourceHelper.appKey, deviceId, account, password, phone, promo, new HttpCallback() {
            @Override
            public void onFailure(int code, String message) {
                // The failure code is appended to the error text, for example the net_err string
                // followed by 500.
                String netErrorMsg = ResourceHelper.getString(getActivity(), "net_err");
                sendMessageToHandler(20, netErrorMsg + code, uiHandler);
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        LoginResponse loginResult = JsonParser.parseLogin(response);
                        if (loginResult.isSuccess()) {
                            // The globals are filled before notifyLoginResult, so the game's
                            // listener and later requests see the new user.
                            ResourceHelper.token = loginResult.getToken();
                            ResourceHelper.loginTime = loginResult.getTime();
                            ResourceHelper.uid = loginResult.getUid();
                            ResourceHelper.account = account;
                            ResourceHelper.phone = loginResult.getPhone();
                            ResourceHelper.userName = loginResult.getUserName();
                            ResourceHelper.nickName = loginResult.getNickName();
                            ResourceHelper.realNameState = loginResult.getRealNameState();
                            ResourceHelper.idCard = loginResult.getIdCard();

                            ActionTracker.trackLogin(getActivity(), loginResult);
                            // Sets loggedIn and posts code 1 to JLApi.handler for the game's
                            // listener.
                            notifyLoginResult("success", loginResult.getMessage(), account, loginResult.getUid(), loginResult.getTime(), loginResult.getToken(), loginResult.getSessionId());

                            // The verification code is stored in the password slot, both in
                            // accountDb and in ResourceHelper, and saveUserToSd later writes it
                            // out.
                            accountDb.saveAccount(account, verifyCode, loginResult.getUid());
                            ResourceHelper.saveAccount(account, verifyCode, loginResult.getUid());

                            // Code 4 is posted last, so the account is already saved when the
                            // handler runs saveUserToSd.
                            sendMessageToHandler(4, loginResult, uiHandler);
                        } else {
                            sendMessageToHandler(20, loginResult.getMessage(), uiHandler);
                        }
                    } catch (JSONException e) {
                        // A malformed response is shown as the generic network error.
                        e.printStackTrace();
                        sendMessageToHandler(20, ResourceHelper.getString(getActivity(), "net_err"), uiHandler);
                    }
                } else {
                    String netErrorMsg = ResourceHelper.getString(getActivity(), "net_err");
                    sendMessageToHandler(20, netErrorMsg, uiHandler);
                }
            }
        });
    }

    /**
     * 请求短信验证码
     */
    public void requestSmsCode(String phone) {
        String deviceId = ActionTracker.getAgent(getActivity());
        String codeType = "1";

        ApiClient.getInstance().sendSmsCode(getActivity(), ResourceHelper.appId, ResourceHelper.appKey, deviceId, phone, codeType, new HttpCallback() {
            @Override
            public void onFailure(int code, String message) {
                String netErrorMsg = ResourceHelper.getString(getActivity(), "net_err");
                // Unlike register, the failure code is not appended here.
                sendMessageToHandler(20, netErrorMsg, uiHandler);
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        SmsCodeResponse smsResult = JsonParser.parseSmsCode(response);
                        if (smsResult.isSuccess()) {
                            sendMessageToHandler(3, smsResult, uiHandler);
                        } else {
                            sendMessageToHandler(20, smsResult.getMsg(), uiHandler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToHandler(20, ResourceHelper.getString(getActivity(), "net_err"), uiHandler);
                    }
                } else {
                    String netErrorMsg = ResourceHelper.getString(getActivity(), "net_err");
                    sendMessageToHandler(20, netErrorMsg, uiHandler);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == ResourceHelper.getResId(getActivity(), "ky_ivback", "id")) {
            // Stops the countdown loop at its next check before leaving.
            countingDown = false;
            getActivity().onBackPressed();
        } else if (viewId == ResourceHelper.getResId(getActivity(), "ky_btcode", "id")) {
            phoneNumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast(ResourceHelper.getString(getActivity(), "enter_phone"));
            } else {
                // The request goes out first, then the button is locked, and its text stays until
                // the first tick replaces it. countdownSeconds is not reset here, only when it
                // reaches 60.
                requestSmsCode(phoneNumber);
                countingDown = true;
                sendCodeButton.setClickable(false);
                sendCodeButton.setText("发送60秒");

                // Loops while countingDown is true, posting one tick and then sleeping 900 ms; an
                // interrupt only prints and the loop goes on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (countingDown) {
                            uiHandler.sendEmptyMessage(19);
                            try {
                                Thread.sleep(900);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        } else if (viewId == ResourceHelper.getResId(getActivity(), "ky_phoneregister", "id")) {
            phoneNumber = phoneEdit.getText().toString().trim();
            verifyCode = codeEdit.getText().toString().trim();
            // Only the code is checked for emptiness, so an empty phoneNumber is still sent.
            if (TextUtils.isEmpty(verifyCode)) {
                showToast(ResourceHelper.getString(getActivity(), "enter_code"));
            } else {
                register(phoneNumber, "", verifyCode, "");
            }
        } else if (viewId == ResourceHelper.getResId(getActivity(), "termsofservice", "id")) {
            // Opens termsUrl directly, without the empty check or webPageOpened flag that
            // openWebPage uses.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", ResourceHelper.termsUrl);
            intent.setClass(getActivity(), JlUserinfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(ResourceHelper.getResId(getActivity(), "jl_phoneregister", "layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown thread at its next loop check, after at most one more 900 ms sleep.
        countingDown = false;
    }
}
