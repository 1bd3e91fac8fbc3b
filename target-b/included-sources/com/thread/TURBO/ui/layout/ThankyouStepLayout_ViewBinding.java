package com.thread.TURBO.ui.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class ThankyouStepLayout_ViewBinding implements Unbinder {
  private ThankyouStepLayout target;

  public ThankyouStepLayout_ViewBinding(ThankyouStepLayout target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ThankyouStepLayout target = this.target;
    // Unbinding works once. The target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbinding, these fields are null, so the layout must not use mProgressBar, mImage or
    // mTitle afterwards.
    target.mProgressBar = null;
    target.mImage = null;
    target.mTitle = null;
  }
}
