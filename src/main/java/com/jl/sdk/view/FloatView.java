/*
 * Draws a draggable logo with a pop-out menu in its own window above an Activity. Touches move the
 * window through WindowManager. On release the logo snaps to the nearer screen edge,
 * refreshFloatMenu mirrors the menu margins, and a Timer arms a delayed hide step. Timer tasks run
 * on a background thread, so they only post messages, and two Handlers make all view changes: one
 * sets visibility, the other switches to the docked, translucent look. show, hide and destroy are
 * the calls FloatManager uses.
 */
package com.jl.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.sdk.core.ActionTracker;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.utils.FloatManager;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnTouchListener {

  public WindowManager mWindowManager;
  public WindowManager.LayoutParams mWmParams;
  public FrameLayout mFlFloatLogo;
  /**
   * Set when a hide timer is armed. The hide handler acts only while this is true and then clears
   * it, so only the first of the repeating timer ticks has an effect.
   */
  public boolean mCanHide;

  /**
   * Half of this is the snap threshold, and the full value is the x given to a right-docked
   * window; it is re-read on configuration change.
   */
  public int mScreenWidth;
  /** 屏幕高度和 */
  public int mScreenHeight;
  public Context mContext;
  public ImageView mIvFloatLogo;
  /**
   * Touch-down position inside the view. Subtracting it from the raw screen coordinates keeps the
   * grabbed point under the finger while dragging.
   */
  public float mTouchStartX;
  public float mTouchStartY;
  /** 是否拖拽结束，位置放在左侧还是右侧（默认左侧） */
  public boolean mIsRight = false;
  public LinearLayout mLlFloatMenu;
  public TextView mTvAccount;
  public TextView mTvLibao;
  public TextView mTvTuijian;
  public TextView mTvKefu;
  public TextView mTvFudian;
  /**
   * True once a move goes past 3 pixels; the logo's click listener checks it so that a drag does
   * not also toggle the menu.
   */
  public boolean mDraging;
  public Timer mTimer;
  public TimerTask mTimerTask;
  /** 更新message的type */
  public final int HANDLER_TYPE_HIDE_LOGO = 100;
  /**
   * Only the first show() after construction restores the full logo and opacity and starts the
   * hide timer; later calls only make the view visible.
   */
  public boolean mShowLoader = true;

  @SuppressLint("HandlerLeak")
  public final Handler mTimerHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case HANDLER_TYPE_HIDE_LOGO:
        if (mCanHide) {
          mCanHide = false;
          if (mIsRight) {
            if (ResourceHelper.serviceNotice.equals("1")
                || ResourceHelper.giftNotice.equals("1")) {
              mIvFloatLogo.setImageResource(ResourceHelper
                  .getResId(mContext, "jl_floatrightr", "drawable"));
            } else {
              mIvFloatLogo.setImageResource(ResourceHelper
                  .getResId(mContext, "jl_floatright", "drawable"));
            }
          } else {
            if (ResourceHelper.serviceNotice.equals("1")
                || ResourceHelper.giftNotice.equals("1")) {
              mIvFloatLogo.setImageResource(ResourceHelper
                  .getResId(mContext, "jl_floatleftr", "drawable"));
            } else {
              mIvFloatLogo.setImageResource(ResourceHelper
                  .getResId(mContext, "jl_floatleft", "drawable"));
            }
          }
          mWmParams.alpha = 0.7f;
          mWindowManager.updateViewLayout(FloatView.this, mWmParams);
          refreshFloatMenu(mIsRight);
          mLlFloatMenu.setVisibility(View.GONE);
        }
        break;
      default:
        break;
      }
      super.handleMessage(msg);
    }
  };

  public FloatView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    mContext = context;
    // The cast requires an Activity context; the window is added to that Activity's WindowManager.
    mWindowManager = ((Activity) context).getWindowManager();
    DisplayMetrics metrics = new DisplayMetrics();
    mWindowManager.getDefaultDisplay().getMetrics(metrics);
    mScreenWidth = metrics.widthPixels;
    mScreenHeight = metrics.heightPixels;

    mWmParams = new WindowManager.LayoutParams();
    mWmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
    mWmParams.format = PixelFormat.RGBA_8888;
    // FLAG_NOT_FOCUSABLE keeps key input going to the Activity underneath, while the float still
    // receives touches.
    mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    // 调整悬浮窗口至左上角
    mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
    // 获得屏幕高的一半作为浮动窗的默认坐标
    mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
    // 设置悬浮窗口长宽数据
    mWmParams.x = 0;// 0以上代表最左边
    // Starts at the left edge, halfway down: with a display height of 1920 pixels, y is 960.
    mWmParams.y = mScreenHeight / 2; // 代表中间
    mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    // Failures to add the view or the window are swallowed, which leaves the view unattached.
    try {
      this.addView(createView(context));
      mWindowManager.addView(this, mWmParams);
    } catch (Exception e) {
    }

    mTimer = new Timer();
  }

  private View createView(Context context) {

    // Binds the logo and each menu item and wires their clicks. Items whose menu flag is not "1"
    // are hidden, and two items take their background from the matching notice flag.
    View floatView = LayoutInflater.from(context).inflate(
        ResourceHelper.getResId(context, "jl_float_view", "layout"), null);
    mFlFloatLogo = (FrameLayout) floatView.findViewById(ResourceHelper.getResId(context, "float_view", "id"));
    mIvFloatLogo = (ImageView) floatView.findViewById(ResourceHelper.getResId(context, "float_view_icon_imageView", "id"));
    mLlFloatMenu = (LinearLayout) floatView.findViewById(ResourceHelper.getResId(context, "ll_menu", "id"));
    mTvAccount = (TextView) floatView.findViewById(ResourceHelper.getResId(context, "tv_account", "id"));
    mTvAccount.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mLlFloatMenu.setVisibility(View.GONE);
        turnToIntent(ResourceHelper.accountUrl);
      }
    });

    mTvKefu = (TextView) floatView.findViewById(ResourceHelper.getResId(context, "tv_kefu", "id"));
    mTvKefu.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Setting serviceNotice to "0" and switching to jl_kefut keeps this item consistent with
        // what createView and the hide step choose when the flag is not "1".
        ResourceHelper.serviceNotice = "0";
        mTvKefu.setBackgroundResource(ResourceHelper
            .getResId(mContext, "jl_kefut", "drawable"));
        turnToIntent(ResourceHelper.serviceUrl);
        mLlFloatMenu.setVisibility(View.GONE);
      }
    });

    // onTouch returns false, so this click still fires after a touch; mDraging suppresses the menu
    // toggle after a drag.
    floatView.setOnTouchListener(this);
    floatView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mDraging) {
          if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
            mLlFloatMenu.setVisibility(View.GONE);
          } else {
            mLlFloatMenu.setVisibility(View.VISIBLE);
            ActionTracker.reportMenuShown(mContext);
          }
        }
      }
    });

    mTvLibao = (TextView) floatView.findViewById(ResourceHelper.getResId(context, "tv_libao", "id"));
    mTvLibao.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ResourceHelper.giftNotice = "0";
        mTvLibao.setBackgroundResource(ResourceHelper
            .getResId(mContext, "jl_libaot", "drawable"));
        turnToIntent(ResourceHelper.giftUrl);
        mLlFloatMenu.setVisibility(View.GONE);
      }
    });

    floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    mTvTuijian = (TextView) floatView.findViewById(ResourceHelper.getResId(context, "tv_tuijian", "id"));
    mTvTuijian.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        turnToIntent(ResourceHelper.recommendUrl);
        mLlFloatMenu.setVisibility(View.GONE);
      }
    });

    mTvFudian = (TextView) floatView.findViewById(ResourceHelper.getResId(context, "tv_fudian", "id"));
    mTvFudian.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Destroys the float and clears floatShowing so that FloatManager.showFloat will not
        // recreate it.
        FloatManager.destroyFloat();
        ResourceHelper.floatShowing = false;
      }
    });

    if (!ResourceHelper.accountMenuOn.equals("1")) {
      mTvAccount.setVisibility(View.GONE);
    }
    if (!ResourceHelper.giftMenuOn.equals("1")) {
      mTvLibao.setVisibility(View.GONE);
    }
    if (!ResourceHelper.serviceMenuOn.equals("1")) {
      mTvKefu.setVisibility(View.GONE);
    }
    if (!ResourceHelper.recommendMenuOn.equals("1")) {
      mTvTuijian.setVisibility(View.GONE);
    }

    if (ResourceHelper.giftNotice.equals("1")) {
      mTvLibao.setBackgroundResource(ResourceHelper.getResId(mContext,
          "jl_libaor", "drawable"));
    } else {
      mTvLibao.setBackgroundResource(ResourceHelper.getResId(mContext,
          "jl_libaot", "drawable"));
    }
    if (ResourceHelper.serviceNotice.equals("1")) {
      mTvKefu.setBackgroundResource(ResourceHelper.getResId(mContext, "jl_kefur",
          "drawable"));
    } else {
      mTvKefu.setBackgroundResource(ResourceHelper.getResId(mContext, "jl_kefut",
          "drawable"));
    }

    return floatView;

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    DisplayMetrics metrics = new DisplayMetrics();
    mWindowManager.getDefaultDisplay().getMetrics(metrics);
    mScreenWidth = metrics.widthPixels;
    mScreenHeight = metrics.heightPixels;

    int x = mWmParams.x;
    int y = mWmParams.y;

    switch (newConfig.orientation) {

    case Configuration.ORIENTATION_PORTRAIT:
      if (mIsRight) {
        // 放在了右侧
        mWmParams.x = mScreenWidth;
      } else {
        mWmParams.x = x;
      }
      mWmParams.y = y;
      break;
    case Configuration.ORIENTATION_LANDSCAPE:
      if (mIsRight) {
        // 放在了右侧
        mWmParams.x = mScreenWidth;
      } else {
        mWmParams.x = x;
      }
      mWmParams.y = y;
      break;
    }

    mWindowManager.updateViewLayout(this, mWmParams);
  }

  private void refreshFloatMenu(boolean isRight) {

    if (isRight) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvFloatLogo
          .getLayoutParams();
      params.gravity = Gravity.RIGHT;
      mIvFloatLogo.setLayoutParams(params);

      params = (FrameLayout.LayoutParams) mFlFloatLogo
          .getLayoutParams();
      params.gravity = Gravity.RIGHT;
      mFlFloatLogo.setLayoutParams(params);

      int dip = 4;
      int rightDip = 45;
      float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
          mContext.getResources().getDisplayMetrics());
      float rightfpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
          mContext.getResources().getDisplayMetrics());
      LinearLayout.LayoutParams temParams = (LinearLayout.LayoutParams) mTvAccount
          .getLayoutParams();
      temParams.rightMargin = (int) fpx;
      // The cast applies before the multiply: at density 1.33125, fpx is 5.325, which truncates to
      // 5, giving 20 pixels rather than 21.
      temParams.leftMargin = (int) fpx * 4;
      mTvAccount.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvKefu.getLayoutParams();
      temParams.rightMargin = (int) fpx;
      temParams.leftMargin = (int) fpx;
      mTvKefu.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvLibao.getLayoutParams();
      temParams.rightMargin = (int) fpx;
      temParams.leftMargin = (int) fpx;
      mTvLibao.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvTuijian
          .getLayoutParams();
      temParams.rightMargin = (int) fpx;
      temParams.leftMargin = (int) fpx;
      mTvTuijian.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvFudian.getLayoutParams();
      // The last item gets a 45dp outer margin on the right, the side the logo is docked to here.
      temParams.rightMargin = (int) rightfpx;
      temParams.leftMargin = (int) fpx;
      mTvFudian.setLayoutParams(temParams);

    } else {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvFloatLogo
          .getLayoutParams();
      params.gravity = Gravity.LEFT;
      // Only this branch resets the logo's margins to zero; the right branch keeps the margins the
      // logo already has.
      params.setMargins(0, 0, 0, 0);
      mIvFloatLogo.setLayoutParams(params);

      params = (FrameLayout.LayoutParams) mFlFloatLogo
          .getLayoutParams();
      params.gravity = Gravity.LEFT;
      mFlFloatLogo.setLayoutParams(params);

      int dip = 4;
      int leftDip = 45;
      float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
          mContext.getResources().getDisplayMetrics());
      float leftfpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
          mContext.getResources().getDisplayMetrics());

      LinearLayout.LayoutParams temParams = (LinearLayout.LayoutParams) mTvAccount
          .getLayoutParams();
      temParams.rightMargin = (int) fpx;
      // Mirrored: the first item carries the 45dp margin on the left, where the logo now sits, and
      // the last item gets (int) fpx * 4 on its right.
      temParams.leftMargin = (int) leftfpx;
      mTvAccount.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvKefu.getLayoutParams();
      temParams.rightMargin = (int) fpx;
      temParams.leftMargin = (int) fpx;
      mTvKefu.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvLibao.getLayoutParams();
      temParams.rightMargin = (int) fpx;
      temParams.leftMargin = (int) fpx;
      mTvLibao.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvTuijian
          .getLayoutParams();
      temParams.rightMargin = (int) fpx;
      temParams.leftMargin = (int) fpx;
      mTvTuijian.setLayoutParams(temParams);

      temParams = (LinearLayout.LayoutParams) mTvFudian.getLayoutParams();
      temParams.rightMargin = (int) fpx * 4;
      temParams.leftMargin = (int) fpx;
      mTvFudian.setLayoutParams(temParams);

    }
  }

  /**
   * hide() queues the visibility and hide-logo messages. removeMessages then drops that queued
   * hide-logo step, while the GONE message still runs. The window and Timer are removed here, and
   * FloatManager drops its reference right after.
   */
  public void destroy() {
    hide();
    removeFloatView();
    removeTimerTask();

    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }

    try {
      mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
    } catch (Exception e) {
    }
  }

  private void removeFloatView() {
    try {
      // Exceptions are only printed; removeView throws when the view was never attached, for
      // example after init failed to add it.
      mWindowManager.removeView(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void hide() {
    // Both steps go through Handlers, so the view hides asynchronously. Message 199 sets GONE, and
    // the hide-logo message has an effect only if a timer had set mCanHide.
    Message message = mVHandler.obtainMessage();
    message.what = 199;
    mVHandler.sendMessage(message);

    Message message1 = mTimerHandler.obtainMessage();
    message1.what = HANDLER_TYPE_HIDE_LOGO;
    mTimerHandler.sendMessage(message1);
    removeTimerTask();
  }

  private void removeTimerTask() {
    if (mTimerTask != null) {
      mTimerTask.cancel();
      mTimerTask = null;
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean onTouch(View v, MotionEvent event) {

    // Any touch cancels the pending hide task; release re-arms it.
    removeTimerTask();
    int tempX = (int) event.getRawX();
    int tempY = (int) event.getRawY();
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:// 按下
      // getX and getY are relative to the touched view, while getRawX and getRawY are screen
      // coordinates.
      mTouchStartX = event.getX();
      mTouchStartY = event.getY();
      mIvFloatLogo.setImageResource(ResourceHelper.getResId(mContext,
          "jl_floatlogo", "drawable"));
      mWmParams.alpha = 1f;
      mWindowManager.updateViewLayout(FloatView.this, mWmParams);
      mDraging = false;
      break;
    case MotionEvent.ACTION_MOVE:
      float currentx = event.getX();
      float currenty = event.getY();
      // Moves of 3 pixels or less count as part of a tap and leave mDraging false.
      if (Math.abs(mTouchStartX - currentx) > 3
          || Math.abs(mTouchStartY - currenty) > 3) {
        mDraging = true;
        // Example: a raw x of 500 with a touch-down offset of 20 puts the window at x 480.
        mWmParams.x = (int) (tempX - mTouchStartX);
        mWmParams.y = (int) (tempY - mTouchStartY);
        mWindowManager.updateViewLayout(this, mWmParams);
        mLlFloatMenu.setVisibility(View.GONE);
      }

      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // Snaps at half the width: with mScreenWidth 1080, x 600 becomes 1080 and docks right, and x
      // 300 becomes 0 and docks left.
      if (mWmParams.x >= mScreenWidth / 2) {
        mWmParams.x = mScreenWidth;
        mIsRight = true;

      } else if (mWmParams.x < mScreenWidth / 2) {
        mIsRight = false;
        mWmParams.x = 0;// 0以上代表最左边
      }
      // 重设头像的图片值
      mIvFloatLogo.setImageResource(ResourceHelper.getResId(
          mContext, "jl_floatlogo", "drawable"));
      refreshFloatMenu(mIsRight);
      // Re-arms the hide, so the docked look returns 6 seconds after release.
      timerForHide();

      mWindowManager.updateViewLayout(this, mWmParams);

      mTouchStartY = mTouchStartX = 0;
      break;
    }
    // Returning false leaves the event unconsumed, so the click listener on the same view still
    // runs.
    return false;
  }

  public void show() {
    try {
      // Does nothing while the view is already visible; otherwise it queues 188 for mVHandler to
      // set VISIBLE.
      if (getVisibility() != View.VISIBLE) {
        Message message = mVHandler.obtainMessage();
        message.what = 188;
        mVHandler.sendMessage(message);
        if (mShowLoader) {
          mIvFloatLogo.setImageResource(ResourceHelper.getResId(
              mContext, "jl_floatlogo", "drawable"));
          mWmParams.alpha = 1f;
          mWindowManager.updateViewLayout(this,
              mWmParams);
          timerForHide();
          mShowLoader = false;
        }

      }
    } catch (Exception e) {
    }

  }

  /**
   * Sets mCanHide and replaces any scheduled task with one that posts HANDLER_TYPE_HIDE_LOGO,
   * because TimerTask.run executes on the Timer's own thread and must not touch views.
   */
  private void timerForHide() {
    mCanHide = true;
    if (mTimerTask != null) {
      try {
        mTimerTask.cancel();
        mTimerTask = null;
      } catch (Exception e) {
      }
    }
    mTimerTask = new TimerTask() {

      @Override
      public void run() {
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message);
      }
    };
    // The first tick comes after 6000 ms, then one every 3000 ms. Ticks after the first find
    // mCanHide already cleared and change nothing.
    if (mCanHide) {
      // 6秒以后隐藏，每隔3秒更新一次
      mTimer.schedule(mTimerTask,
          6000L,
          3000L);

    }
  }

  @SuppressLint("HandlerLeak")
  public final Handler mVHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 199:
        FloatView.this.setVisibility(View.GONE);
        break;
      case 188:
        FloatView.this.setVisibility(View.VISIBLE);
        break;
      default:
        break;
      }
      super.handleMessage(msg);
    }
  };

  private void turnToIntent(String url) {
    // A null or empty url shows the "nonactivated" string as a short toast instead of opening a
    // page.
    if (TextUtils.isEmpty(url)) {
      Toast.makeText(mContext,
          ResourceHelper.getString(mContext, "nonactivated"),
          Toast.LENGTH_SHORT).show();
    } else {
      Intent intent = new Intent();
      // SINGLE_TOP reuses JlUserinfoActivity if it is already on top of the task instead of
      // stacking another copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("url", url);
      intent.setClass(mContext, JlUserinfoActivity.class);
      mContext.startActivity(intent);
    }
  }
}
