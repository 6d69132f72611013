/*
 * Shows a themed dialog with a result message and a button, and reports "close" to its listener
 * after a fixed delay. The constructor inflates the layout and starts a CloseTimer at once, so the
 * countdown runs from construction, not from when the dialog is shown. onCreate then fills the
 * message text. The timer's finish calls the listener, which decides what closing means.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jl.sdk.core.ResourceHelper;

public class ResultDialog extends Dialog implements View.OnClickListener {
    public View contentView;
    public TextView resultText;
    public Button resultButton;
    public Context context;
    public String message;
    public ResultListener listener;
    public boolean ready;
    public CloseTimer timer;

    public ResultDialog(Context context, int theme, String message, ResultListener listener) {
        super(context, theme);
        this.context = context;
        this.message = message;
        this.listener = listener;
        // 加载布局文件
        contentView = LayoutInflater.from(context).inflate(ResourceHelper.getResId(context, "jl_recharge_result", "layout"), null);
        // 3000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish at the 3000 ms
        // mark has an effect.
        timer = new CloseTimer(3000L, 1000L);
        timer.start();
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        resultButton = (Button) findViewById(ResourceHelper.getResId(context, "resultbutton", "id"));
        resultButton.setOnClickListener(this);

        resultText = (TextView) findViewById(ResourceHelper.getResId(context, "result", "id"));
        resultText.setText(message);
    }


    public class CloseTimer extends CountDownTimer {

        public CloseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The dialog itself is not dismissed here; the listener receives "close" and handles
            // it.
            listener.onClick("close");
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    public interface ResultListener {
        public void onClick(String result);
    }


}
