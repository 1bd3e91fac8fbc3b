package com.thread.TURBO.ui.layout.telehealth;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds UnscheduledCallStepLayout's three buttons and sends each click to target.onClick(v). The
 * switch there tells them apart by view id.
 */
public class UnscheduledCallStepLayout_ViewBinding implements Unbinder {
  private UnscheduledCallStepLayout target;

  /**
   * References to the views that received click listeners.
   */
  private View callBtView;

  private View callPhysicianBtView;

  private View videoBtView;

  public UnscheduledCallStepLayout_ViewBinding(UnscheduledCallStepLayout target, View source) {
    this.target = target;

    View view;
    // The three buttons are looked up as required views. Only videoView is optional.
    view = Utils.findRequiredView(source, R.id.call_bt, "field 'mCallBt' and method 'onClick'");
    target.mCallBt = Utils.castView(view, R.id.call_bt, "field 'mCallBt'", Button.class);
    callBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_physician_bt, "field 'mCallPhysicianBt' and method 'onClick'");
    target.mCallPhysicianBt = Utils.castView(view, R.id.call_physician_bt, "field 'mCallPhysicianBt'", Button.class);
    callPhysicianBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_video_bt, "field 'mVideoBt' and method 'onClick'");
    target.mVideoBt = Utils.castView(view, R.id.call_video_bt, "field 'mVideoBt'", Button.class);
    videoBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Optional. initialize hides this view when video calls are disabled.
    target.videoView = Utils.findOptionalViewAsType(source, R.id.video_call_view, "field 'videoView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UnscheduledCallStepLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCallBt = null;
    target.mCallPhysicianBt = null;
    target.mVideoBt = null;
    target.videoView = null;

    callBtView.setOnClickListener(null);
    callBtView = null;
    callPhysicianBtView.setOnClickListener(null);
    callPhysicianBtView = null;
    videoBtView.setOnClickListener(null);
    videoBtView = null;
  }
}
