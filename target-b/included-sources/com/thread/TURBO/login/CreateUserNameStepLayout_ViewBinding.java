package com.thread.TURBO.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;
import com.thread.widget.PwdTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Fills CreateUserNameStepLayout's fields from the inflated view. Clicks on the set button and on
 * the resend text both go to the same onClick, which branches on the view id.
 */
public class CreateUserNameStepLayout_ViewBinding implements Unbinder {
  private CreateUserNameStepLayout target;

  private View setButtonView;

  private View resendCodeView;

  public CreateUserNameStepLayout_ViewBinding(CreateUserNameStepLayout target, View source) {
    this.target = target;

    View view;
    target.progressCreateUserName = Utils.findRequiredView(source, R.id.progressCreateUserName, "field 'progressCreateUserName'");
    target.textInputCreateUserNamePassword = Utils.findRequiredViewAsType(source, R.id.textInputCreateUserNamePassword, "field 'textInputCreateUserNamePassword'", TextInputLayout.class);
    target.textInputCreateUserName = Utils.findRequiredViewAsType(source, R.id.textInputCreateUserName, "field 'textInputCreateUserName'", TextInputLayout.class);
    target.textViewCreateUserNameMessage = Utils.findRequiredViewAsType(source, R.id.textViewCreateUserNameMessage, "field 'textViewCreateUserNameMessage'", TextView.class);
    target.editTextUserName = Utils.findRequiredViewAsType(source, R.id.editTextUserName, "field 'editTextUserName'", EditText.class);
    target.createUserNameNameUnique = Utils.findRequiredViewAsType(source, R.id.createUserNameNameUnique, "field 'createUserNameNameUnique'", PwdTextView.class);
    target.createUserNameMinChar = Utils.findRequiredViewAsType(source, R.id.createUserNameMinChar, "field 'createUserNameMinChar'", PwdTextView.class);
    target.createUserNameSpecialCharacter = Utils.findRequiredViewAsType(source, R.id.createUserNameSpecialCharacter, "field 'createUserNameSpecialCharacter'", PwdTextView.class);
    view = Utils.findRequiredView(source, R.id.btnSetCreateUserName, "field 'btnSetCreateUserName' and method 'onClick'");
    target.btnSetCreateUserName = Utils.castView(view, R.id.btnSetCreateUserName, "field 'btnSetCreateUserName'", Button.class);
    this.setButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.textInputVerificationCode = Utils.findRequiredViewAsType(source, R.id.textInputVerificationCode, "field 'textInputVerificationCode'", TextInputLayout.class);
    target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.etVerificationCode, "field 'etVerificationCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvCreateUserNameResendCode, "field 'tvCreateUserNameResendCode' and method 'onClick'");
    target.tvCreateUserNameResendCode = Utils.castView(view, R.id.tvCreateUserNameResendCode, "field 'tvCreateUserNameResendCode'", TextView.class);
    this.resendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pTVMin_char = Utils.findRequiredViewAsType(source, R.id.pTVMin_char, "field 'pTVMin_char'", PwdTextView.class);
    target.tvOneLetter = Utils.findRequiredViewAsType(source, R.id.tvOneLetter, "field 'tvOneLetter'", PwdTextView.class);
    target.pTVMin_onenumber = Utils.findRequiredViewAsType(source, R.id.pTVMin_onenumber, "field 'pTVMin_onenumber'", PwdTextView.class);
    target.pTVMin_onesymbol = Utils.findRequiredViewAsType(source, R.id.pTVMin_onesymbol, "field 'pTVMin_onesymbol'", PwdTextView.class);
    target.etCreateUserNameNewPassword = Utils.findRequiredViewAsType(source, R.id.etCreateUserNameNewPassword, "field 'etCreateUserNameNewPassword'", EditText.class);
    target.etConfirm_password = Utils.findRequiredViewAsType(source, R.id.etConfirm_password, "field 'etConfirm_password'", EditText.class);
    target.textInputConfirm_password = Utils.findRequiredViewAsType(source, R.id.textInputConfirm_password, "field 'textInputConfirm_password'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateUserNameStepLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressCreateUserName = null;
    target.textInputCreateUserNamePassword = null;
    target.textInputCreateUserName = null;
    target.textViewCreateUserNameMessage = null;
    target.editTextUserName = null;
    target.createUserNameNameUnique = null;
    target.createUserNameMinChar = null;
    target.createUserNameSpecialCharacter = null;
    target.btnSetCreateUserName = null;
    target.textInputVerificationCode = null;
    target.etVerificationCode = null;
    target.tvCreateUserNameResendCode = null;
    target.pTVMin_char = null;
    target.tvOneLetter = null;
    target.pTVMin_onenumber = null;
    target.pTVMin_onesymbol = null;
    target.etCreateUserNameNewPassword = null;
    target.etConfirm_password = null;
    target.textInputConfirm_password = null;

    this.setButtonView.setOnClickListener(null);
    this.setButtonView = null;
    this.resendCodeView.setOnClickListener(null);
    this.resendCodeView = null;
  }
}
