package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * Butterknife binding class for Spirometer for start FVC test
 */

public class StartFvcTestStepLayout_ViewBinding implements Unbinder {
  private StartFvcTestStepLayout target;

  /**
   * Every id must exist in the inflated layout with the given view type.
   */
  public StartFvcTestStepLayout_ViewBinding(StartFvcTestStepLayout target, View source) {
    this.target = target;

    target.imgActual = Utils.findRequiredViewAsType(source, R.id.imgActual, "field 'imgActual'", ImageView.class);
    target.imgTarget = Utils.findRequiredViewAsType(source, R.id.imgTarget, "field 'imgTarget'", ImageView.class);
    target.mBlowTv = Utils.findRequiredViewAsType(source, R.id.blow, "field 'mBlowTv'", TextView.class);
  }


  @Override
  public void unbind() {
    StartFvcTestStepLayout target = this.target;
    // unbind may run once; a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared first, so any repeated call reaches the check above.
    this.target = null;

    target.imgActual = null;
    target.imgTarget = null;
    target.mBlowTv = null;

  }
}
