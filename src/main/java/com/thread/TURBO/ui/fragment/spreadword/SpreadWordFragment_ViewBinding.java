package com.thread.TURBO.ui.fragment.spreadword;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import binding.ViewBinder;

public class SpreadWordFragment_ViewBinding implements Unbinder {
    private SpreadWordFragment target;

    public SpreadWordFragment_ViewBinding(SpreadWordFragment target, View source) {
        this.target = target;

        target.message = ViewBinder.findRequiredViewAsType(source, R.ViewId.tv_spread_word_msg, "field 'message'", TextView.class);
        target.recyclerView = ViewBinder.findRequiredViewAsType(source, R.ViewId.rv_spread_word, "field 'recyclerView'", RecyclerView.class);
    }
}
