/*
 * Registers a new account from the entered name and password, then treats a successful reply as a
 * login. The network callback copies the reply into ResourceHelper's static fields, reports the
 * result, stores the account, and posts a message to the handler. The handler then shows a toast,
 * opens the redirect page and finishes the activity. Clicks are routed by comparing the view id
 * with resource ids looked up by name. initViews needs the inflated view, so it runs from
 * onActivityCreated, after onCreateView.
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
import android.widget.TextView;

import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.FailureResponse;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.LoginResponse;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;

import org.json.JSONException;

/**
 * 用户注册页面
 */
public class JlUserRegisterFragment extends JlBaseFragment implements
		View.OnClickListener {
	public EditText etAccount;
	public EditText etPassword;
	public Button btnRegister;
	public ImageView ivBack;

	public TextView tvPhoneRegister;

	public LinearLayout layoutTerms; // 使用条款、服务协议

	// 用户注册、登录信息
	public String account;
	public String password;

	/**
	 * Uses the looper of the thread that constructs the fragment, so results posted from the
	 * network callback are handled on that thread rather than in the callback.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 离开界面后仍在队列里的消息不再处理
			if (getActivity() == null) return;
			// Code 4 carries a LoginResponse, and code 20 carries a ready-made text.
			switch (msg.what) {
				case 4: // 注册成功，直接登录，登录成功，回调监听接口，关闭SDK登录界面。
					LoginResponse loginResponse = (LoginResponse) msg.obj;
					// The user is saved before the activity is finished, while getActivity() is
					// still valid.
					JLApi.saveUserToSd(getActivity());
					showToast("登录成功");
					openWebPage(loginResponse.getRedirectUrl());
					getActivity().finish();
					break;

				case 3: // 注册失败
					FailureResponse failureResponse = (FailureResponse) msg.obj;
					showToast(failureResponse.getMessage());
					break;

				case 20:
					String errMsg = (String) msg.obj;
					showToast(errMsg);
					break;
			}
		}
	};

	/**
	 * Each view is found by a resource name resolved at runtime. The layout must define every
	 * name, or the listener call on the missing view fails.
	 */
	public final void initViews() {
		etAccount = (EditText) getView().findViewById(
				ResourceHelper.getResId(getActivity(), "ky_editrg_user", "id"));
		etPassword = (EditText) getView().findViewById(
				ResourceHelper.getResId(getActivity(), "ky_edit_rgpwd", "id"));
		btnRegister = (Button) getView()
				.findViewById(
						ResourceHelper.getResId(getActivity(), "ky_userregiseter_bt",
								"id"));
		btnRegister.setOnClickListener(this);

		ivBack = (ImageView) getView().findViewById(
				ResourceHelper.getResId(getActivity(), "ky_ivback", "id"));
		ivBack.setOnClickListener(this);

		tvPhoneRegister = (TextView) getView().findViewById(
				ResourceHelper.getResId(getActivity(), "ky_phonetv", "id"));
		tvPhoneRegister.setOnClickListener(this);

		layoutTerms = (LinearLayout) getView().findViewById(
				ResourceHelper.getResId(getActivity(), "termsofservice", "id"));
		layoutTerms.setOnClickListener(this);
	}

	// 注册账号验证
	public void register(final String account, final String password, String
	imei, String imsi) {
		// imei and imsi are passed through to the server as given. The click handler always passes
		// empty strings.
		ApiClient.getInstance().register(getActivity(), ResourceHelper.appId, ResourceHelper.appKey,
				ActionTracker.getTrackingId(getActivity()), account, password, imei, imsi,
				new HttpCallback() {
					@Override
					public void onFailure(int code, String error) {
						// The toast text is the net_err string with the numeric code appended. For
						// example, code 500 gives the net_err text followed by "500".
						sendMessageToHandler(
								20,
								ResourceHelper.getString(getActivity(),
										"net_err")
										+ code, handler);
					}

					@Override
					public void onResponse(String response) {
						// A null body and a JSON parse error both fall back to net_err, with no
						// code appended.
						if (response != null) {
							try {
								LoginResponse loginResponse = JsonParser
										.parseLogin(response);
								if (loginResponse.isSuccess()) { // 注册成功，直接登录
									// Session globals are set before the login is reported and
									// saved, so any code reading ResourceHelper afterwards sees
									// the new user.
									ResourceHelper.uid = loginResponse.getUid();
									ResourceHelper.sessionId = loginResponse.getSessionId();
									ResourceHelper.token = loginResponse
											.getToken();
									// The account name comes from the method argument, not from
									// the reply.
									ResourceHelper.account = account;
									ResourceHelper.nickName = loginResponse.getNickName();
									ResourceHelper.phone = loginResponse.getPhone();
									ResourceHelper.realName = loginResponse.getRealName();
									ResourceHelper.idCard = loginResponse.getIdCard();
									ResourceHelper.age = loginResponse.getAge();

									ActionTracker.trackLogin(getActivity(), loginResponse);
									notifyLoginResult("success", loginResponse.getMessage(), account, loginResponse.getUid(), loginResponse.getTime(), loginResponse.getToken(),
											loginResponse.getSessionId());
									// The account is stored twice: once in accountDb and once
									// through ResourceHelper.
									accountDb.saveAccount(account, password, loginResponse.getUid());
                                	// 保存登录账号信息
                                	ResourceHelper.saveAccount(account, password, loginResponse.getUid());
									// The UI message is posted last, so the toast and finish
									// happen after all state is saved.
									sendMessageToHandler(4,
											loginResponse, handler);
								} else {
									// A rejected registration shows the server's own message
									// through code 20.
									sendMessageToHandler(20,
											loginResponse.getMessage(), handler);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendMessageToHandler(
										20,
										ResourceHelper.getString(getActivity(),
												"net_err"), handler);
							}
						} else {
							sendMessageToHandler(
									20,
									ResourceHelper.getString(getActivity(),
											"net_err"), handler);
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View layout = inflater.inflate(
				ResourceHelper.getResId(getActivity(), "jl_userregiseter",
						"layout"), container, false);
		// A clickable root consumes touches, so they do not reach views under this fragment.
		layout.setClickable(true);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceHelper.getResId(getActivity(),
				"ky_userregiseter_bt", "id")) {
			// The trimmed values are kept in fields. The account is checked first, so if both
			// fields are empty only the account prompt appears.
			account = etAccount.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showToast(ResourceHelper.getString(getActivity(),
						"enter_account"));
			} else if (TextUtils.isEmpty(password)) {
				showToast(ResourceHelper.getString(getActivity(),
						"enter_pwd"));
			} else {
				register(account, password, "", "");
			}
		} else if (id == ResourceHelper.getResId(getActivity(),
				"ky_ivback", "id")) {
			getActivity().onBackPressed();
		} else if (id == ResourceHelper.getResId(getActivity(),
				"ky_phonetv", "id")) {
			// The phone registration screen is added into the kycontent container.
			JlPhoneRegisterFragment fragment = new JlPhoneRegisterFragment();
			addFragment(getFragmentManager(), fragment, ResourceHelper
					.getResId(getActivity(), "kycontent", "id"));
		} else if (v.getId() == ResourceHelper.getResId(getActivity(),
				"termsofservice", "id")) {
			Intent intent = new Intent();
			// The terms page gets the url from ResourceHelper.termsUrl through the "url" extra.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url", ResourceHelper.termsUrl);
			intent.setClass(getActivity(), JlUserinfoActivity.class);
			startActivity(intent);
		}
	}
}
