package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

public class GuidelinesStepLayout_ViewBinding implements Unbinder {
    private GuidelinesStepLayout target;

    public GuidelinesStepLayout_ViewBinding(GuidelinesStepLayout target, View source) {
        this.target = target;

        target.mBtNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtNext'", Button.class);
        // Both views are required. A layout missing btn_next or steps_list fails at bind time, not
        // at first use.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.steps_list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GuidelinesStepLayout target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtNext = null;
        target.recyclerView = null;
    }
}
