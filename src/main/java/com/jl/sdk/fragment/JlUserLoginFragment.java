/*
 * Drives the SDK's account login screen: it fills the user and password fields from stored
 * accounts, runs a timed auto-login, and sends credential or token logins to the server. Network
 * callbacks and worker threads never touch views; they post numbered messages to the shared
 * handler, which updates the UI, shows toasts, opens the post-login page and finishes the
 * activity. Saved accounts live in three parallel lists (names, passwords, uids) that share one
 * index and are refilled either from the account database or from the saved account file. Startup
 * order is fixed: views are bound in initViews, then one source is chosen (database, then file,
 * then token login).
 */
package com.jl.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.LoginResponse;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.view.AutiLoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class JlUserLoginFragment extends JlBaseFragment implements
        View.OnClickListener {
    public EditText userEdit, passwordEdit;
    public Button loginButton;
    public TextView userRegisterView, forgetPasswordView;
    public TextView phoneRegisterView;
    public Rect anchorRect;
    public PopupWindow popupWindow;
    public AutiLoginDialog loginDialog;
    public ImageView userListView;
    public LinearLayout linearLayout;
    public String account = "";
    public String password;
    /**
     * Keeps the auto-login ticker thread looping; a tick that reaches the retry limit clears it,
     * and so does cancelling the dialog.
     */
    public boolean loginRunning = true;
    /**
     * Counts auto-login ticks; starting at 1, the third tick sees 3 > 2 and starts the real login.
     */
    public int retryCount = 1;

    /**
     * Runs the short delay between building the account popup and showing it; it is cancelled in
     * onDestroyView.
     */
    public Timer timer;

    /**
     * accounts, passwords and uids are parallel: position i in each describes the same saved
     * account, and the popup list indexes all three by the clicked row.
     */
    public List<String> accounts = new ArrayList<String>();
    public List<String> passwords = new ArrayList<String>();
    public List<String> uids = new ArrayList<String>();
    public List<HashMap<String, String>> accountList = new ArrayList<HashMap<String, String>>();

    public final void showPopupWindow() {
        anchorRect = new Rect();
        userEdit.getGlobalVisibleRect(anchorRect);

        // The popup layout is inflated without a parent because the PopupWindow, not this view
        // tree, hosts it.
        final View contentView = LayoutInflater.from(getActivity()).inflate(
                ResourceHelper.getResId(getActivity(), "jl_popwindow", "layout"),
                null);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // Any touch on the popup content closes it; returning false leaves the event
                // unconsumed so the list can still handle the tap.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Database accounts take priority; otherwise the file is parsed, which also copies its
        // entries into the database.
        if (accountDb.hasDbAccounts()) {
            loadLocalAccounts();
        } else {
            loadSavedAccounts();

        }
        ListView lv = (ListView) contentView.findViewById(ResourceHelper
                .getResId(getActivity(), "poplist", "id"));
        lv.setAdapter(new ArrayAdapter(getActivity(), ResourceHelper.getResId(getActivity(), "jl_itemcountlist", "layout"), ResourceHelper
                .getResId(getActivity(), "TextView", "id"), accounts));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes the parallel lists, so the chosen row fills both fields and
                // sets the global uid used by later calls.
                userEdit.setText(accounts.get(position));
                passwordEdit.setText(passwords.get(position));
                ResourceHelper.uid = uids.get(position);
                popupWindow.dismiss();
            }
        });
        // The window is built but not shown here; ShowPopupTask later posts message 14 and the
        // handler shows it, once the field's position is known.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(ResourceHelper.getResId(getActivity(),
                "jl_popwindow_anim_style", "style"));
        // Matches the dropdown width to the visible width of the user field measured above.
        popupWindow.setWidth(anchorRect.width());
    }

    /**
     * Logs in with a name and password; every outcome reaches the handler as message 5 (success,
     * with the parsed response) or 20 (error text).
     */
    public final void loginWithAccount(final String account, final String pwd) {
        ApiClient.getInstance().accountLogin(getActivity(), ResourceHelper.appId, ResourceHelper.appKey, ActionTracker.getTrackingId(getActivity()), account, pwd,
                new HttpCallback() {

                    @Override
                    public void onFailure(int code, String result) {
                        // Transport failure: the error text is the network-error string with the
                        // numeric code appended; no fail notification is sent on this path.
                        sendMessageToHandler(20,
                                ResourceHelper.getString(getActivity(), "net_err")+code,
                                handler);
                    }

                    @Override
                    public void onResponse(String result) {
                        if (null != result) {
                            try {
                                final LoginResponse resp = JsonParser.parseLogin(result);
                                // Success copies the session fields into ResourceHelper's static
                                // state before persisting the account, so later readers see the
                                // new token, session and uid.
                                if (resp.isSuccess()) {
                                    ResourceHelper.token = resp.getToken();
                                    ResourceHelper.sessionId = resp.getSessionId();
                                    ResourceHelper.uid = resp.getUid();
                                    ResourceHelper.account = account;
                                    ResourceHelper.nickName = resp.getNickName();
                                    ResourceHelper.avatar = resp.getAvatar();
                                    ResourceHelper.phone = resp.getPhone();
                                    ResourceHelper.email = resp.getEmail();
                                    ResourceHelper.birthday = resp.getBirthday();
                                    // The credentials are written to the account database and
                                    // through ResourceHelper, so the next launch can pre-fill and
                                    // auto-login.
                                    accountDb.saveAccount(account, pwd,
                                            resp.getUid());

                                    ResourceHelper.saveAccount(account, pwd,
                                            resp.getUid());
                                    ActionTracker.trackLogin(getActivity(), resp);
                                    JLApi.saveUserToSd(getActivity());
                                    notifyLoginResult("success", resp.getMessage(), account, resp.getUid(), resp.getTime(), resp.getToken(), resp.getSessionId());
                                    sendMessageToHandler(5, resp, handler);
                                } else {
                                    // A parsed but unsuccessful reply shows the server's own
                                    // message and skips the fail notification.
                                    sendMessageToHandler(20, resp.getMessage(),
                                            handler);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparseable or null replies report "fail" with empty strings for
                                // every field, then show the generic network error.
                                notifyLoginResult("fail","","","","","","");
                                sendMessageToHandler(20,
                                        ResourceHelper.getString(getActivity(), "net_err"),
                                        handler);
                            }

                        } else {
                            notifyLoginResult("fail","","","","","","");
                            sendMessageToHandler(20,
                                    ResourceHelper.getString(getActivity(), "net_err"),
                                    handler);
                        }
                    }
                });

    }

    /**
     * Token-based login; a successful reply only posts message 4, which fills the fields from the
     * response and starts the auto-login that then calls loginWithAccount.
     */
    public void loginWithToken(final String token, final String sign,
                               final String type, final String loginType) {
        ApiClient.getInstance().tokenLogin(getActivity(), ResourceHelper.appId, ResourceHelper.appKey, ActionTracker.getTrackingId(getActivity()), token,
                sign, type, loginType, new HttpCallback() {

                    @Override
                    public void onFailure(int code, String result) {
                        sendMessageToHandler(20,
                                ResourceHelper.getString(getActivity(), "net_err")+code,
                                handler);
                    }

                    @Override
                    public void onResponse(String result) {
                        if (null != result) {
                            try {
                                // Unlike loginWithAccount, nothing is stored and no result is
                                // notified here; this path only feeds account and password back to
                                // the form.
                                final LoginResponse resp = JsonParser.parseLogin(result);
                                if (resp.isSuccess()) {
                                    sendMessageToHandler(4, resp, handler);
                                } else {
                                    sendMessageToHandler(20, resp.getMessage(),
                                            handler);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendMessageToHandler(20,
                                        ResourceHelper.getString(getActivity(), "net_err"),
                                        handler);
                            }

                        } else {
                            sendMessageToHandler(20,
                                    ResourceHelper.getString(getActivity(), "net_err"),
                                    handler);
                        }
                    }
                });

    }

    // 进入界面加载本地用户名
    public final void loadSavedAccounts() {
        // These locals hide the fields of the same names, and the local map below hides the
        // accountList field.
        String account;
        String pwd, uid;
        accounts.clear();
        passwords.clear();
        uids.clear();
        Map<String, String> accountList = userFileWriter.readAccountMap();

        // Keys are read as "user0" to "user{n-1}" for a map of n entries, so differently named
        // keys are never read and a missing index gives "empty".
        for (int i = 0; i < accountList.size(); i++) {
            // A value must split into exactly three colon-separated parts (account, password,
            // uid); for example "name:secret:42" is kept, while "name:secret" or "a:b:c:d" fall
            // back to "empty", as does "a:b:" because split drops the trailing empty part.
            account = accountList.get(("user" + i)) == null ? "empty"
                    : (accountList.get(("user" + i)).split(":").length == 3 ? accountList
                    .get(("user" + i)).split(":")[0] : "empty");
            pwd = accountList.get(("user" + i)) == null ? "empty" : accountList
                    .get(("user" + i)).split(":").length == 3 ? accountList
                    .get(("user" + i)).split(":")[1] : "empty";
            uid = accountList.get(("user" + i)) == null ? "empty"
                    : (accountList.get(("user" + i)).split(":").length == 3 ? accountList
                    .get(("user" + i)).split(":")[2] : "empty");
            // An entry is listed only if all three parts parsed; a field whose text is literally
            // "empty" is skipped as well.
            if (!uid.equals("empty") && !account.equals("empty")
                    && !pwd.equals("empty")) {
                accounts.add(account);
                passwords.add(pwd);
                uids.add(uid);
            }
        }
        // The same entries are written to the account database from the highest index down, so
        // "user0" is saved last.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            account = accountList.get(("user" + i)) == null ? "empty"
                    : (accountList.get(("user" + i)).split(":").length == 3 ? accountList
                    .get(("user" + i)).split(":")[0] : "empty");
            pwd = accountList.get(("user" + i)) == null ? "empty" : accountList
                    .get(("user" + i)).split(":").length == 3 ? accountList
                    .get(("user" + i)).split(":")[1] : "empty";
            uid = accountList.get(("user" + i)) == null ? "empty"
                    : (accountList.get(("user" + i)).split(":").length == 3 ? accountList
                    .get(("user" + i)).split(":")[2] : "empty");
            if (!account.equals("empty") && !pwd.equals("empty")
                    && !uid.equals("empty"))
                accountDb.saveAccount(account, pwd, uid);
        }
    }

    /**
     * Refills the three parallel lists from the database rows' "account", "password" and "uid"
     * keys.
     */
    public boolean loadLocalAccounts() {
        boolean hasAccounts = false;
        String account, pwd, uid;
        accounts.clear();
        passwords.clear();
        uids.clear();
        accountList = accountDb.getAccountList();
        // Returns true for any non-null list, even an empty one; showPopupWindow ignores the
        // result.
        if (accountList != null) {
            hasAccounts = true;
            for (int i = 0; i < accountList.size(); i++) {
                account = accountList.get(i).get("account");
                pwd = accountList.get(i).get("password");
                uid = accountList.get(i).get("uid");

                accounts.add(account);
                passwords.add(pwd);
                uids.add(uid);
            }
        }
        return hasAccounts;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Token login succeeded: the returned credentials pre-fill the form and the
                // auto-login countdown starts.
                case 4:
                    final LoginResponse loginResp = (LoginResponse) msg.obj;
                    userEdit.setText(loginResp.getAccount());
                    passwordEdit.setText(loginResp.getPassword());
                    showLoginDialog();
                    break;
                // Account login succeeded: close any dialog, confirm, open the returned redirect
                // page, and finish the host activity if still attached.
                case 5:
                    if (loginDialog != null)
                        loginDialog.dismiss();
                    showToast(ResourceHelper.getString(getActivity(),
                            "login_success"));
                    LoginResponse loginRespp = (LoginResponse) msg.obj;
                    openWebPage(loginRespp.getRedirectUrl());
                    if (getActivity() != null)
                        getActivity().finish();
                    break;
                // Shows the prepared popup just below the user field's left edge; for a rect from
                // (40,100) to (240,160), x = 140 - 200/2 = 40 and y = 130 + 60/2 = 160, its bottom
                // edge.
                case 14:
                    userEdit.getGlobalVisibleRect(anchorRect);
                    int xPos = anchorRect.centerX()
                            - (anchorRect.width() / 2);
                    int yPos = anchorRect.centerY()
                            + (anchorRect.height() / 2);

                    popupWindow.showAtLocation(linearLayout, Gravity.NO_GRAVITY, xPos, yPos);
                    break;
                // Any login error dismisses the auto-login dialog and shows the message carried in
                // obj, which must be a String.
                case 20:
                    if (loginDialog != null)
                        loginDialog.dismiss();
                    String message = (String) msg.obj;
                    showToast(message);
                    break;
                // One ticker beat; with retryCount starting at 1, beats at about 0, 900 and 1800
                // ms give 2, 3, then trigger message 52 and stop the ticker.
                case 51:
                    if (retryCount > 2) {
                        handler.sendEmptyMessage(52);
                        loginRunning = false;
                    }
                    retryCount++;
                    break;
                // Auto-login fires with whatever the fields hold now, so a user edit during the
                // countdown is used.
                case 52:
                    account = userEdit.getText().toString().trim();
                    password = passwordEdit.getText().toString().trim();
                    loginWithAccount(account, password);

                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Must run after onCreateView because every lookup goes through getView(); it binds the
     * controls, creates the timer, then picks one pre-fill source.
     */
    public final void initViews() {
        userEdit = (EditText) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_edit_user", "id"));
        passwordEdit = (EditText) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_edit_pwd", "id"));
        forgetPasswordView = (TextView) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_forgetpassword",
                        "id"));
        forgetPasswordView.setOnClickListener(this);
        loginButton = (Button) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_login", "id"));
        loginButton.setOnClickListener(this);
        phoneRegisterView = (TextView) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_phonerregister",
                        "id"));
        phoneRegisterView.setOnClickListener(this);
        userRegisterView = (TextView) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_userregister", "id"));
        userRegisterView.setOnClickListener(this);
        userListView = (ImageView) getView().findViewById(
                ResourceHelper.getResId(getActivity(), "ky_userlist", "id"));
        userListView.setOnClickListener(this);
        linearLayout = (LinearLayout) getView().findViewById(ResourceHelper.getResId(getActivity(), "linear", "id"));
        timer = new Timer();
        if (accountDb.hasDbAccounts()) {
            // The database path pre-fills from the first saved slot: account and uid through
            // getString under the account file name, the password through getStoredValue.
            String account = accountDb.getString("jl_account_file_name",
                    "jl_account_1");
            String pwd = accountDb.getStoredValue("jl_password_1");
            String uid = accountDb.getString("jl_account_file_name",
                    "jl_uid_1");
            userEdit.setText(account);
            passwordEdit.setText(pwd);
            ResourceHelper.saveAccount(account, pwd, uid);
            showLoginDialog();
        } else {
            // Fallback: the first valid entry of the account file, which loadSavedAccounts also
            // copies into the database.
            if (userFileWriter.hasFileAccounts()) {
                loadSavedAccounts();
                if (accounts.size() > 0) {
                    String account = accounts.get(0);
                    String pwd = passwords.get(0);
                    String uid = uids.get(0);
                    userEdit.setText(account);
                    passwordEdit.setText(pwd);
                    ResourceHelper.saveAccount(account, pwd, uid);
                    showLoginDialog();
                    // Returning here keeps the token login below from also running once a file
                    // account was used.
                    return;
                }
            }
            // No stored account at all, so a token login is tried with empty token, sign and type
            // and login type "1".
            loginWithToken("", "", "", "1");

        }
    }

    /**
     * Starts the auto-login countdown when dialogs are enabled; otherwise it skips the dialog once
     * and re-enables it for the next call.
     */
    public void showLoginDialog() {
        if (ResourceHelper.dialogEnabled) {
            // The dialog is created once and reused; its cancel button clears loginRunning, which
            // ends the ticker before the login fires.
            if (loginDialog == null) {
                loginDialog = new AutiLoginDialog(
                        getActivity(),
                        ResourceHelper.getResId(getActivity(), "jl_MyDialog",
                                "style"), new AutiLoginDialog.CancelListener() {

                    @Override
                    public void onClick(View v) {
                        loginRunning = false;
                        loginDialog.dismiss();
                    }

                });
            }
            // Not cancelable, so back or an outside tap cannot close it; only its cancel button or
            // the handler can.
            loginDialog.setCancelable(false);
            loginDialog.show();

            // The ticker sleeps off the main thread and talks to the UI only through handler
            // message 51 every 900 ms.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (loginRunning) {
                        handler.sendEmptyMessage(51);

                        try {
                            Thread.sleep(900);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        } else {
            ResourceHelper.dialogEnabled = true;
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Dispatches on view id by comparing against ids resolved by resource name at click time.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getResId(getActivity(), "ky_login",
                "id")) {
            account = userEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();

            // Both fields are trimmed before the checks, so whitespace-only input counts as empty.
            if (TextUtils.isEmpty(account)) {
                showToast(ResourceHelper.getString(getActivity(), "account_null"));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast(ResourceHelper.getString(getActivity(), "pwd_null"));
                return;
            }
            loginWithAccount(account, password);

        } else if (v.getId() == ResourceHelper.getResId(getActivity(),
                "ky_userregister", "id")) {
            JlUserRegisterFragment fragment = new JlUserRegisterFragment();
            // Both register screens are added into the "kycontent" container on top of this
            // fragment.
            addFragment(getFragmentManager(), fragment, ResourceHelper
                    .getResId(getActivity(), "kycontent", "id"));
        } else if (v.getId() == ResourceHelper.getResId(getActivity(),
                "ky_phonerregister", "id")) {
            JlPhoneRegisterFragment fragment = new JlPhoneRegisterFragment();
            addFragment(getFragmentManager(), fragment, ResourceHelper
                    .getResId(getActivity(), "kycontent", "id"));

        } else if (v.getId() == ResourceHelper.getResId(getActivity(),
                "ky_forgetpassword", "id")) {
            // Opens the forgot-password page by passing its URL as the "url" extra to the
            // user-info activity.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", ResourceHelper.forgetPasswordUrl);
            intent.setClass(getActivity(), JlUserinfoActivity.class);
            startActivity(intent);

        } else if (v.getId() == ResourceHelper.getResId(getActivity(),
                "ky_userlist", "id")) {
            // The dropdown opens only if some stored account exists, database or file; otherwise
            // the user is told to log in first.
            if (accountDb.hasDbAccounts()) {
                showPopupWindow();
                // A 5 ms timer delay lets the field's position settle before message 14 shows the
                // popup on the main thread.
                timer.schedule(new ShowPopupTask(), 5);
            } else if (userFileWriter.hasFileAccounts()) {
                showPopupWindow();
                timer.schedule(new ShowPopupTask(), 5);
            } else
                showToast(ResourceHelper.getString(getActivity(), "please_login"));

        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so it only posts message 14 instead of touching
     * the popup.
     */
    public class ShowPopupTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            // 让显示popwindow方法运行在主线程中
            message.what = 14;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending popup tasks; a cancelled Timer cannot schedule again, so later use needs
        // the new one created in initViews.
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                ResourceHelper.getResId(getActivity(),
                        "jl_login_main", "layout"), container, false);
        // A clickable root consumes touches, so taps on empty space do not fall through to views
        // beneath this fragment.
        rootView.setClickable(true);
        return rootView;
    }

}
