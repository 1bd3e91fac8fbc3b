package com.thread.TURBO.login;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PinCodeEntryEditText;
import com.thread.widget.PwdTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Fills ResetPasswordStepLayout's fields from the inflated view. tvResendCode is the only view
 * given a click listener, and that listener forwards to target.onClick.
 */
public class ResetPasswordStepLayout_ViewBinding implements Unbinder {
  private ResetPasswordStepLayout target;

  /**
   * Holds the tvResendCode view so unbind can detach its listener.
   */
  private View view;

  public ResetPasswordStepLayout_ViewBinding(ResetPasswordStepLayout target, View source) {
    this.target = target;

    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_forgotpswd, "field 'mTVTitle'", TextView.class);
    target.mTILUserName = Utils.findRequiredViewAsType(source, R.id.textInput_UserName, "field 'mTILUserName'", TextInputLayout.class);
    target.mETUserName = Utils.findRequiredViewAsType(source, R.id.et_UserName, "field 'mETUserName'", EditText.class);
    target.mTILEmail = Utils.findRequiredViewAsType(source, R.id.textInput_email, "field 'mTILEmail'", TextInputLayout.class);
    target.mETEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mETEmail'", EditText.class);
    target.rrGetOTP = Utils.findRequiredViewAsType(source, R.id.rrGetOTP, "field 'rrGetOTP'", RelativeLayout.class);
    target.llSetOTP = Utils.findRequiredViewAsType(source, R.id.llSetOTP, "field 'llSetOTP'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.textViewForgotPasswordMessage = Utils.findRequiredViewAsType(source, R.id.textViewForgotPasswordMessage, "field 'textViewForgotPasswordMessage'", TextView.class);
    // This local shadows the field of the same name, so the field has to be set explicitly through
    // this.view.
    View view;
    view = Utils.findRequiredView(source, R.id.tvResendCode, "field 'tvResendCode' and method 'onClick'");
    target.tvResendCode = Utils.castView(view, R.id.tvResendCode, "field 'tvResendCode'", TextView.class);
    this.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTILPassword = Utils.findRequiredViewAsType(source, R.id.textInput_password, "field 'mTILPassword'", TextInputLayout.class);
    target.mETNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'mETNewPassword'", EditText.class);
    target.mTILConfirmPassword = Utils.findRequiredViewAsType(source, R.id.textInput_confirm_password, "field 'mTILConfirmPassword'", TextInputLayout.class);
    target.mETConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mETConfirmPassword'", EditText.class);
    target.mTILVerificationCode = Utils.findRequiredViewAsType(source, R.id.textInput_verification_code, "field 'mTILVerificationCode'", TextInputLayout.class);
    target.mETVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mETVerificationCode'", PinCodeEntryEditText.class);
    target.tvMinChar = Utils.findRequiredViewAsType(source, R.id.min_char, "field 'tvMinChar'", PwdTextView.class);
    target.tvOneLetter = Utils.findRequiredViewAsType(source, R.id.min_oneletter, "field 'tvOneLetter'", PwdTextView.class);
    target.tvMinNumber = Utils.findRequiredViewAsType(source, R.id.min_onenumber, "field 'tvMinNumber'", PwdTextView.class);
    target.tvMinSymbol = Utils.findRequiredViewAsType(source, R.id.min_onesymbol, "field 'tvMinSymbol'", PwdTextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ResetPasswordStepLayout target = this.target;
    // target is cleared before the fields, so calling unbind twice throws rather than clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the layout no longer holds these views after unbind.
    target.mTVTitle = null;
    target.mTILUserName = null;
    target.mETUserName = null;
    target.mTILEmail = null;
    target.mETEmail = null;
    target.rrGetOTP = null;
    target.llSetOTP = null;
    target.mProgressBar = null;
    target.textViewForgotPasswordMessage = null;
    target.tvResendCode = null;
    target.mTILPassword = null;
    target.mETNewPassword = null;
    target.mTILConfirmPassword = null;
    target.mETConfirmPassword = null;
    target.mTILVerificationCode = null;
    target.mETVerificationCode = null;
    target.tvMinChar = null;
    target.tvOneLetter = null;
    target.tvMinNumber = null;
    target.tvMinSymbol = null;

    // Detaching the listener drops its reference to the layout. This was the only view with a
    // listener.
    this.view.setOnClickListener(null);
    this.view = null;
  }
}
