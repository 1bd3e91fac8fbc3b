package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

/**
 * Binds recyclerView, which must exist in the layout. unbind clears it and throws if called a
 * second time.
 */
public class LanguageListFragment_ViewBinding implements Unbinder {
  private LanguageListFragment target;

  public LanguageListFragment_ViewBinding(LanguageListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_selection, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LanguageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
