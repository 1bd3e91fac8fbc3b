package com.thread.TURBO.ui.layout.dailysummary;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

/**
 * Finds the four views by id. Each one is required, so a missing id or wrong type fails at bind
 * time.
 */
public class DailySummaryStepLayout_ViewBinding implements Unbinder {
  private DailySummaryStepLayout target;

  public DailySummaryStepLayout_ViewBinding(DailySummaryStepLayout target, View source) {
    this.target = target;

    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.time_list, "field 'listView'", ListView.class);
    target.mBtNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'mBtNext'", Button.class);
    target.mCopyright = Utils.findRequiredViewAsType(source, R.id.copyrightText, "field 'mCopyright'", TextView.class);
  }

  /**
   * Clears the bound fields. A second call returns early because target is already null.
   */
  @Override
  public void unbind() {
    DailySummaryStepLayout target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;

    target.mTvDesc = null;
    target.listView = null;
    target.mBtNext = null;
    target.mCopyright = null;
  }

}
