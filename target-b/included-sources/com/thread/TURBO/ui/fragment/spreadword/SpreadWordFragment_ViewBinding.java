package com.thread.TURBO.ui.fragment.spreadword;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class SpreadWordFragment_ViewBinding implements Unbinder {
    private SpreadWordFragment target;

    public SpreadWordFragment_ViewBinding(SpreadWordFragment target, View source) {
        this.target = target;

        target.message = Utils.findRequiredViewAsType(source, R.id.tv_spread_word_msg, "field 'message'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_spread_word, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SpreadWordFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.message = null;
        target.recyclerView = null;
    }
}
