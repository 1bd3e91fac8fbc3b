package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class ReadingReceivedStepLayout_ViewBinding implements Unbinder {
  private ReadingReceivedStepLayout target;

  public ReadingReceivedStepLayout_ViewBinding(ReadingReceivedStepLayout target, View source) {
    this.target = target;

    target.mBtNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtNext'", Button.class);
    target.mTvSmart = Utils.findRequiredViewAsType(source, R.id.tv_smart, "field 'mTvSmart'", TextView.class);
    target.mTvConnected = Utils.findRequiredViewAsType(source, R.id.tv_connected, "field 'mTvConnected'", TextView.class);
    target.mTvUnable = Utils.findRequiredViewAsType(source, R.id.unable_tv, "field 'mTvUnable'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadingReceivedStepLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtNext = null;
    target.mTvSmart = null;
    target.mTvConnected = null;
    target.mTvUnable = null;
  }
}
