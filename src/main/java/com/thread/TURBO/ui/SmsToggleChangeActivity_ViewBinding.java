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
}
