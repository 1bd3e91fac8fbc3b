package com.thread.TURBO.ui.layout;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

/**
 * Fills EmailVerificationStepLayout's views from the inflated layout and sends taps on the resend
 * and wrong-e-mail links to its onClick.
 */
public class EmailVerificationStepLayout_ViewBinding implements Unbinder {
  private EmailVerificationStepLayout target;

  public EmailVerificationStepLayout_ViewBinding(final EmailVerificationStepLayout target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.mTvtextMessage = Utils.findRequiredViewAsType(source, R.id.textMessage, "field 'mTvtextMessage'", TextView.class);
    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'mTvEmail'", TextView.class);
    target.mTvFname = Utils.findRequiredViewAsType(source, R.id.tvFname, "field 'mTvFname'", TextView.class);
    target.mTvLname = Utils.findRequiredViewAsType(source, R.id.tvLname, "field 'mTvLname'", TextView.class);
    target.mTvWrongEmail = Utils.findRequiredViewAsType(source, R.id.tvWrongEmail, "field 'mTvWrongEmail' and method 'onClick'", TextView.class);
    target.mTvtvResendEmail = Utils.findRequiredViewAsType(source, R.id.tvResendEmail, "field 'mTvtvResendEmail' and method 'onClick'", TextView.class);
    target.mTvtextViewDesc = Utils.findRequiredViewAsType(source, R.id.textViewDesc, "field 'mTvtextViewDesc'", TextView.class);
    target.tvFooter = Utils.findRequiredViewAsType(source, R.id.tvFooter, "field 'tvFooter'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    DebouncingOnClickListener onClick = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    target.mTvWrongEmail.setOnClickListener(onClick);
    target.mTvtvResendEmail.setOnClickListener(onClick);
  }

  @Override
  public void unbind() {
    EmailVerificationStepLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvWrongEmail.setOnClickListener(null);
    target.mTvtvResendEmail.setOnClickListener(null);
    target.progress = null;
    target.mTvtextMessage = null;
    target.mTvEmail = null;
    target.mTvFname = null;
    target.mTvLname = null;
    target.mTvWrongEmail = null;
    target.mTvtvResendEmail = null;
    target.mTvtextViewDesc = null;
    target.tvFooter = null;
    target.divider = null;
  }
}
