package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * butterknife implementation
 * {@link ThankYouStepLayout}
 */

public class ThankYouStepLayout_ViewBinding implements Unbinder {
  private ThankYouStepLayout target;

  /**
   * All six ids must exist in fragment_thank_you with the given view types. The image field is
   * bound here even though ThankYouStepLayout never uses it.
   */
  public ThankYouStepLayout_ViewBinding(ThankYouStepLayout target, View source) {
    this.target = target;

    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mDone = Utils.findRequiredViewAsType(source, R.id.btDone, "field 'mDone'", Button.class);
    target.mCopyright = Utils.findRequiredViewAsType(source, R.id.copyrightText, "field 'mCopyright'", TextView.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tvBody'", TextView.class);
    target.ivCustom = Utils.findRequiredViewAsType(source, R.id.ivCustom, "field 'ivCustom'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);

  }


  @Override
  public void unbind() {
    ThankYouStepLayout target = this.target;
    // unbind may run once; a second call throws IllegalStateException.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared before the fields, so a repeated call reaches the check above.
    this.target = null;

    target.mTvDesc = null;
    target.mDone = null;
    target.mCopyright = null;
    target.tvBody = null;
    target.ivCustom = null;
    target.image = null;

  }
}
