package com.thread.TURBO.ui.fragment.thankyou;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class ThankYouFragment_ViewBinding implements Unbinder {

    private ThankYouFragment target;

    /**
     * Binds only the Done button; the name string must match the mBtDone field in
     * ThankYouFragment.
     */
    public ThankYouFragment_ViewBinding(ThankYouFragment target, View source) {
        this.target = target;

        target.mBtDone = Utils.findRequiredViewAsType(source, R.id.btDone, "field 'mBtDone'", Button.class);
    }

    @Override
    public void unbind() {
        ThankYouFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtDone = null;
    }
}
