package com.thread.TURBO.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PinCodeEntryEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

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
    target.mProgressBar = source.findViewById(R.id.progress);
    view = Utils.findRequiredView(source, R.id.tvResendCode, "method 'onClick'");
    target.tvResendCode = Utils.castView(view, R.id.tvResendCode, "field 'tvResendCode'", TextView.class);
    viewResendCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPhoneVerificationCode = Utils.findOptionalViewAsType(source, R.id.tv_phone_verification_code, "field 'tvPhoneVerificationCode'", TextView.class);
    target.mETTxtPinEntry = Utils.findOptionalViewAsType(source, R.id.txt_pin_entry, "field 'mETTxtPinEntry'", PinCodeEntryEditText.class);
    target.mTILVerificationCode = Utils.findOptionalViewAsType(source, R.id.textInput_phone_code, "field 'mTILVerificationCode'", TextInputLayout.class);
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
