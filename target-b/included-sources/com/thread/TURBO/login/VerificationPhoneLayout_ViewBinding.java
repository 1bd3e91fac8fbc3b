package com.thread.TURBO.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Copies the phone-verification views into the target's fields. Clicks on the country-code field
 * go to target.onClick.
 */
public final class VerificationPhoneLayout_ViewBinding implements Unbinder {
  private VerificationPhoneLayout target;

  private View viewCountryCodeInput;

  public VerificationPhoneLayout_ViewBinding(VerificationPhoneLayout target, View source) {
    this.target = target;

    View view;
    target.flagIconView = Utils.findOptionalViewAsType(source, R.id.flag_icon, "field 'flagIconView'", AppCompatImageView.class);
    target.mETInputVerificarionPhoneNumber = Utils.findOptionalViewAsType(source, R.id.et_input_verification_phone_number, "field 'mETInputVerificarionPhoneNumber'", EditText.class);
    target.tvPhoneVerificationNumber = Utils.findOptionalViewAsType(source, R.id.tv_phone_verification, "field 'tvPhoneVerificationNumber'", TextView.class);
    target.inputLayout = Utils.findOptionalViewAsType(source, R.id.input_layout, "field 'inputLayout'", TextInputLayout.class);
    // Optional lookup that may yield null. unbind leaves this field as it is.
    target.mProgressBar = source.findViewById(R.id.progress);
    // One view serves as both the click source and countryCodeView. It is kept here so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.et_country_code_input, "method 'onClick'");
    target.countryCodeView = Utils.castView(view, R.id.et_country_code_input, "field 'countryCodeView'", EditText.class);
    viewCountryCodeInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VerificationPhoneLayout target = this.target;
    // A binding can be released only once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flagIconView = null;
    target.mETInputVerificarionPhoneNumber = null;
    target.tvPhoneVerificationNumber = null;
    target.inputLayout = null;
    target.countryCodeView = null;

    // Without this, the view's listener would keep the target reachable after unbind.
    viewCountryCodeInput.setOnClickListener(null);
    viewCountryCodeInput = null;
  }
}
