package com.thread.TURBO.ui.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

/**
 * Binds the dialog's two fields and three click targets to its layout. Every view is required, so
 * a layout missing any of them throws during binding.
 */
public class GenderPreferenceDialog_ViewBinding implements Unbinder {
  private GenderPreferenceDialog target;

  private View doneButton;

  private View cancelButton;

  private View notSayButton;

  public GenderPreferenceDialog_ViewBinding(final GenderPreferenceDialog target, View source) {
    this.target = target;

    View view;
    target.mEtGender = Utils.findRequiredViewAsType(source, R.id.et_gender_pre, "field 'mEtGender'", EditText.class);
    target.mTextInputLayout = Utils.findRequiredViewAsType(source, R.id.gender_input_layout, "field 'mTextInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_done, "method 'onClick'");
    doneButton = view;
    // The debouncing listener drops a click that arrives before it re-enables itself, so a quick
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onClick'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_not_say, "method 'onClick'");
    notSayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a second unbind throws instead of running again. Removing
    // the listeners stops the views from keeping the dialog reachable.
    GenderPreferenceDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtGender = null;
    target.mTextInputLayout = null;

    doneButton.setOnClickListener(null);
    doneButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    notSayButton.setOnClickListener(null);
    notSayButton = null;
  }
}
