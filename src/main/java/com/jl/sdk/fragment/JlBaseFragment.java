/*
 * Base class for SDK fragments, with shared helpers: posting messages to a handler, stacking child
 * fragments, showing toasts, reporting a login result to JLApi's handler, and opening a URL in
 * JlUserinfoActivity. onCreate creates accountDb and userFileWriter, so subclasses can use them
 * only after super.onCreate has run. Each fragment's root view consumes every touch, so taps do
 * not reach views underneath.
 */
package com.jl.sdk.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.UserFileWriter;
import com.jl.sdk.core.UserPreferences;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.model.LoginMessageinfo;

public class JlBaseFragment extends Fragment implements View.OnTouchListener {
    public UserPreferences accountDb;
    public UserFileWriter userFileWriter;

    /**
     * obtainMessage takes a pooled Message already bound to the given handler, and sendToTarget
     * queues it there; the handler must be non-null.
     */
    public void sendMessageToHandler(int msgType, Object msgObj, Handler handler) {
        Message dialogMsg = handler.obtainMessage();
        dialogMsg.what = msgType;
        dialogMsg.obj = msgObj;
        dialogMsg.sendToTarget();
    }

    /**
     * add, not replace, keeps the current fragment under the new one, and addToBackStack(null)
     * lets Back pop it off again.
     */
    public void addFragment(FragmentManager fmanager, Fragment fragment, int containViewId) {
        ActionTracker.checkNotNull(fmanager);
        ActionTracker.checkNotNull(fragment);
        FragmentTransaction transaction = fmanager.beginTransaction();
        transaction.add(containViewId, fragment).addToBackStack(null);
        transaction.commit();
    }

    public void showToast(String content) {
        // Any failure, such as a null activity after the fragment detaches, is swallowed and the
        // toast is skipped.
        try {

            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
        }
    }

    public void notifyLoginResult(String result, String msg, String account, String uid, String time, String gametoken, String sessionid) {

        // result must be non-null, and only the exact "success" sets loggedIn.
        if (result.equals("success")) {
            ResourceHelper.loggedIn = true;
        }
        LoginMessageinfo loginmsg = new LoginMessageinfo();
        loginmsg.setMsg(msg);
        loginmsg.setResult(result);
        loginmsg.setTime(time);
        loginmsg.setGametoken(gametoken);
        loginmsg.setUid(uid);
        loginmsg.setSessid(sessionid);

        // Code 1 is posted for every result, and JLApi.handler passes it to
        // apiListenerInfo.onSuccess, so the listener tells outcomes apart by the result field set
        // above.
        Message msgs = new Message();
        msgs.obj = loginmsg;
        msgs.what = 1;
        JLApi.handler.sendMessage(msgs);


    }


    /**
     * 打开网页
     *
     * @param url 网页地址
     */
    public void openWebPage(String url) {
        // A null or empty URL opens nothing and leaves webPageOpened unchanged.
        if (!TextUtils.isEmpty(url)) {
            // 创建一个新的 Intent，用于启动 JlUserinfoActivity
            Intent intent = new Intent();
            // 以新任务栈、栈顶复用方式启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 将 URL 作为额外信息附加到 Intent 中，并启动该活动
            intent.putExtra("url", url);
            ResourceHelper.webPageOpened = true;
            intent.setClass(getActivity(), JlUserinfoActivity.class);
            // 启动 Intent 指定的活动
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountDb = new UserPreferences(getActivity());
        userFileWriter = new UserFileWriter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to Fragment's default, which returns null; subclasses override it to inflate
        // their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event on the view.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //拦截触摸事件，阻止事件穿透
        view.setOnTouchListener(this);
    }
}
