/*
 * Dialog that shows the jl_exitdialog layout with an exit button and a cancel button, both
 * reporting to one Exitdialoglistener supplied by the caller. The view is inflated in the
 * constructor and set as content in onCreate, where both buttons get this dialog as their click
 * handler.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jl.sdk.core.ResourceHelper;

public class Exitdialog extends Dialog implements View.OnClickListener {

  public Context context;
  public View contentView;
  public Exitdialoglistener listener;
  public Button exitButton;
  public Button cancelButton;

  public Exitdialog(Context context, int theme, Exitdialoglistener onClickListen) {
    super(context, theme);
    this.context = context;
    listener = onClickListen;
    this.contentView = LayoutInflater.from(context).inflate(
        ResourceHelper.getResId(context, "jl_exitdialog", "layout"),
        null);
  }

  @Override
  public void onClick(View v) {

    // Both buttons arrive here unchanged, so the listener has to tell them apart by the clicked
    // view, for example by comparing v.getId() with the dialog_exit id.
    listener.onClick(v);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(contentView);

    exitButton = (Button) findViewById(ResourceHelper.getResId(context, "dialog_exit", "id"));
    exitButton.setOnClickListener(this);

    cancelButton = (Button) findViewById(ResourceHelper.getResId(context, "dialog_cancel", "id"));
    cancelButton.setOnClickListener(this);
  }

  public interface Exitdialoglistener {
    /**
     * 提示对话框，取消和退出游戏
     *
     * @param view
     */
    void onClick(View view);

  }

}
