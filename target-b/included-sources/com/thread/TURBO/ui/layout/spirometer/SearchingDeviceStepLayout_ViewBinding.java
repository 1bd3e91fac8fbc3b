package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * Assigns the mIvSync field from the inflated view by its id.
 */
public class SearchingDeviceStepLayout_ViewBinding implements Unbinder {
  private SearchingDeviceStepLayout target;

  public SearchingDeviceStepLayout_ViewBinding(SearchingDeviceStepLayout target, View source) {
    this.target = target;

    target.mIvSync = Utils.findRequiredViewAsType(source, R.id.iv_syncing, "field 'mIvSync'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchingDeviceStepLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSync = null;
  }
}
