package com.thread.TURBO.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Fills the layout's fields from the inflated view. Clicks on the verification-phone text and on
 * the retrieve button both go to the same onClick, which branches on the view id.
 */
public class RequestUsernameStepLayout_ViewBinding implements Unbinder {
  private RequestUsernameStepLayout target;

  /**
   * This and retrieveButtonView are kept only so unbind can detach their click listeners.
   */
  private View retrieveVerificationView;

  private View retrieveButtonView;

  public RequestUsernameStepLayout_ViewBinding(RequestUsernameStepLayout target, View source) {
    this.target = target;

    target.tilEmailForUserName = Utils.findRequiredViewAsType(source, R.id.tilEmailForUserName, "field 'tilEmailForUserName'", TextInputLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_retrieve_username_with_verification_phone, "field 'tvRetrieveUsernameWithVerificationPhone' and method 'onClick'");
    target.tvRetrieveUsernameWithVerificationPhone = Utils.castView(view, R.id.tv_retrieve_username_with_verification_phone, "field 'tvRetrieveUsernameWithVerificationPhone'", TextView.class);
    this.retrieveVerificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mETEmail = Utils.findRequiredViewAsType(source, R.id.et_emailForUserName, "field 'mETEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_retrieve_username_button, "field 'mBTReset' and method 'onClick'");
    target.mBTReset = Utils.castView(view, R.id.bt_retrieve_username_button, "field 'mBTReset'", Button.class);
    this.retrieveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredView(source, R.id.progressForUserName, "field 'mProgressBar'");
  }

  @CallSuper
  @Override
  public void unbind() {
    RequestUsernameStepLayout target = this.target;
    // target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tilEmailForUserName = null;
    target.tvRetrieveUsernameWithVerificationPhone = null;
    target.mETEmail = null;
    target.mBTReset = null;
    target.mProgressBar = null;

    // Removing the listeners drops their references to the layout.
    this.retrieveVerificationView.setOnClickListener(null);
    this.retrieveVerificationView = null;
    this.retrieveButtonView.setOnClickListener(null);
    this.retrieveButtonView = null;
  }
}
