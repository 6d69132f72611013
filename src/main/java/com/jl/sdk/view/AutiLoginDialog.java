/*
 * Dialog that shows the jl_logindialog layout and passes clicks on its cancel button to the
 * CancelListener given at construction. The layout is inflated in the constructor but set as
 * content only in onCreate, so cancelButton stays null until the dialog is first shown.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jl.sdk.core.ResourceHelper;

public class AutiLoginDialog extends Dialog implements View.OnClickListener {
  public Context context;
  public View contentView;
  public CancelListener listener;
  public Button cancelButton;

  public AutiLoginDialog(Context context, int theme,
      CancelListener onClickListen) {
    super(context, theme);
    this.context = context;
    listener = onClickListen;
    contentView = LayoutInflater.from(context).inflate(
        ResourceHelper.getResId(context, "jl_logindialog", "layout"),
        null);
  }

  @Override
  public void onClick(View v) {
    // The listener is used without a null check, so a CancelListener must be supplied.
    listener.onClick(v);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(contentView);
    // 设置点击事件
    cancelButton = (Button) findViewById(ResourceHelper.getResId(context, "button_cancel", "id"));
    cancelButton.setOnClickListener(this);
  }

  public interface CancelListener {
    public void onClick(View v);
  }

}
