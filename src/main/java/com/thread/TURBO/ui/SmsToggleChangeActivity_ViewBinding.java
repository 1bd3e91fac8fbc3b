package com.thread.TURBO.ui;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import binding.ViewBinder;

public class SmsToggleChangeActivity_ViewBinding implements Unbinder {
  private SmsToggleChangeActivity target;

  public SmsToggleChangeActivity_ViewBinding(SmsToggleChangeActivity target, View source) {
    this.target = target;

    target.switchMessageToggleButton = ViewBinder.findRequiredViewAsType(source, R.ViewId.switchMessageToggleButton, "field 'switchMessageToggleButton'", SwitchCompat.class);
    target.switchVPMessageToggleButton = ViewBinder.findRequiredViewAsType(source, R.ViewId.switchVPMessageToggleButton, "field 'switchVPMessageToggleButton'", SwitchCompat.class);
  }
}
