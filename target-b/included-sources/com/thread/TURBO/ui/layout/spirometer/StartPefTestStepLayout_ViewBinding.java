package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * Butterknife implementation
 * {@link StartPefTestStepLayout}
 */

public class StartPefTestStepLayout_ViewBinding implements Unbinder {
  private StartPefTestStepLayout target;

  /**
   * Every id must exist in the layout inflated by StartPefTestStepLayout, with the given view
   * type.
   */
  public StartPefTestStepLayout_ViewBinding(StartPefTestStepLayout target, View source) {
    this.target = target;

    target.imgActual = Utils.findRequiredViewAsType(source, R.id.imgActual, "field 'imgActual'", ImageView.class);
    target.imgTarget = Utils.findRequiredViewAsType(source, R.id.imgTarget, "field 'imgTarget'", ImageView.class);
    target.mBlow = Utils.findRequiredViewAsType(source, R.id.blow, "field 'mBlow'", TextView.class);
  }


  @Override
  public void unbind() {
    StartPefTestStepLayout target = this.target;
    // unbind may run once; a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared first, so a repeated call reaches the check above.
    this.target = null;

    target.imgActual = null;
    target.imgTarget = null;
    target.mBlow = null;

  }
}
