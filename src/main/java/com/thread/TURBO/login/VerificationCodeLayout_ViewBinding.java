package com.thread.TURBO.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PinCodeEntryEditText;

import e2.b_2;
import e2.c_2;

/**
 * Copies views from the inflated layout into the target's fields and sends resend-code clicks to
 * target.onClick. unbind undoes both.
 */
public final class VerificationCodeLayout_ViewBinding implements Unbinder {
  private VerificationCodeLayout target;

  private View viewResendCode;

  public VerificationCodeLayout_ViewBinding(VerificationCodeLayout target, View source) {
    this.target = target;

    View view;
    // Looked up with plain findViewById, so it can be null. Unlike the other fields, unbind does
    // not clear it.
    target.mProgressBar = source.findViewById(R.ViewId.progress);
    view = c_2.d(source, R.ViewId.tvResendCode, "method 'onClick'");
    target.tvResendCode = c_2.b(view, R.ViewId.tvResendCode, "field 'tvResendCode'", TextView.class);
    viewResendCode = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPhoneVerificationCode = c_2.c(source, R.ViewId.tv_phone_verification_code, "field 'tvPhoneVerificationCode'", TextView.class);
    target.mETTxtPinEntry = c_2.c(source, R.ViewId.txt_pin_entry, "field 'mETTxtPinEntry'", PinCodeEntryEditText.class);
    target.mTILVerificationCode = c_2.c(source, R.ViewId.textInput_phone_code, "field 'mTILVerificationCode'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    VerificationCodeLayout target = this.target;
    // A binding can be released only once. The target reference is nulled, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvResendCode = null;
    target.tvPhoneVerificationCode = null;
    target.mETTxtPinEntry = null;
    target.mTILVerificationCode = null;

    // Removing the listener drops the anonymous class's reference to the target.
    viewResendCode.setOnClickListener(null);
    viewResendCode = null;
  }
}
