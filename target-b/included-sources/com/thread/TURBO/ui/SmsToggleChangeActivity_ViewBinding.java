package com.thread.TURBO.ui;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class SmsToggleChangeActivity_ViewBinding implements Unbinder {
  private SmsToggleChangeActivity target;

  public SmsToggleChangeActivity_ViewBinding(SmsToggleChangeActivity target, View source) {
    this.target = target;

    target.switchMessageToggleButton = Utils.findRequiredViewAsType(source, R.id.switchMessageToggleButton, "field 'switchMessageToggleButton'", SwitchCompat.class);
    target.switchVPMessageToggleButton = Utils.findRequiredViewAsType(source, R.id.switchVPMessageToggleButton, "field 'switchVPMessageToggleButton'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    SmsToggleChangeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchMessageToggleButton = null;
    target.switchVPMessageToggleButton = null;
  }
}
