package com.thread.TURBO.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class SignInStepLayout_ViewBinding implements Unbinder {
  private SignInStepLayout target;

  public SignInStepLayout_ViewBinding(SignInStepLayout target, View source) {
    this.target = target;

    target.mBTNext = Utils.findRequiredViewAsType(source, R.id.bt_next,
        "field 'mBTNext'", Button.class);
    target.mTVForgotPassword = Utils.findRequiredViewAsType(source, R.id.tv_forgotpswd,
        "field 'mTVForgotPassword'", TextView.class);
    target.mTVSignWithVerificationPhone = Utils.findRequiredViewAsType(source, R.id.tv_sign_with_verification_phone,
        "field 'mTVSignWithVerificationPhone'", TextView.class);
    target.mETEmail = Utils.findRequiredViewAsType(source, R.id.et_email,
        "field 'mETEmail'", EditText.class);
    target.mETPassword = Utils.findRequiredViewAsType(source, R.id.et_pswd,
        "field 'mETPassword'", EditText.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email,
        "field 'mTiEmail'", TextInputLayout.class);
    target.mTiUserName = Utils.findRequiredViewAsType(source, R.id.input_layout_user_name,
        "field 'mTiUserName'", TextInputLayout.class);
    target.mETUserName = Utils.findRequiredViewAsType(source, R.id.et_userName,
        "field 'mETUserName'", EditText.class);
    target.mTVForgotUserName = Utils.findRequiredViewAsType(source, R.id.tv_forgotUsername,
        "field 'mTVForgotUserName'", TextView.class);
  }

  @Override
  public void unbind() {
    SignInStepLayout target = this.target;
    // A second unbind throws. target is cleared before the fields so that this holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the layout's references to the inflated views.
    target.mBTNext = null;
    target.mTVForgotPassword = null;
    target.mTVSignWithVerificationPhone = null;
    target.mETEmail = null;
    target.mETPassword = null;
    target.progress = null;
    target.mTiEmail = null;
    target.mTiUserName = null;
    target.mETUserName = null;
    target.mTVForgotUserName = null;
  }
}
