package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import binding.ViewBinder;

public class PatientInfoStepLayout_ViewBinding implements Unbinder {
  private PatientInfoStepLayout target;

  /**
   * The quoted strings name the field being bound for each id.
   */
  public PatientInfoStepLayout_ViewBinding(PatientInfoStepLayout target, View source) {
    this.target = target;

    target.mBtNext = ViewBinder.findRequiredViewAsType(source, R.id.next_btn, "field 'mBtNext'", Button.class);
    target.mEtDob = ViewBinder.findRequiredViewAsType(source, R.id.dob_et, "field 'mEtDob'", EditText.class);
    target.mEtGender = ViewBinder.findRequiredViewAsType(source, R.id.gender_et, "field 'mEtGender'", EditText.class);
    target.mEtHeight = ViewBinder.findRequiredViewAsType(source, R.id.height_et, "field 'mEtHeight'", EditText.class);
    target.mEtWeight = ViewBinder.findRequiredViewAsType(source, R.id.weight_et, "field 'mEtWeight'", EditText.class);
    target.mEtEthnicity = ViewBinder.findRequiredViewAsType(source, R.id.ethnicity_et, "field 'mEtEthnicity'", EditText.class);
    target.mTLHeight = ViewBinder.findRequiredViewAsType(source, R.id.height_Tl, "field 'mTLHeight'", TextInputLayout.class);
    target.mTLWeight = ViewBinder.findRequiredViewAsType(source, R.id.weight_Tl, "field 'mTLWeight'", TextInputLayout.class);
  }
}
