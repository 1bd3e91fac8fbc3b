package com.thread.TURBO.onboarding;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class WelcomeScreen_ViewBinding implements Unbinder {
  private WelcomeScreen target;

  public WelcomeScreen_ViewBinding(WelcomeScreen target, View source) {
    this.target = target;

    // Each id must exist in fragment_welcome. These fields are bound in onCreateView before first
    // use.
    target.tvEmailConsent = Utils.findRequiredViewAsType(source, R.id.tvEmailConsent, "field 'tvEmailConsent'", TextView.class);
    target.mTvStudyName = Utils.findRequiredViewAsType(source, R.id.tvStudyName, "field 'mTvStudyName'", TextView.class);
    target.mTvStudyDesc = Utils.findRequiredViewAsType(source, R.id.tvStudyDesc, "field 'mTvStudyDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    WelcomeScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmailConsent = null;
    target.mTvStudyName = null;
    target.mTvStudyDesc = null;
  }
}
