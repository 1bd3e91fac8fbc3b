/*
 * Binds FeedbackFragment's summary text, quiz container and send button by resource ID from an
 * inflated view, and nulls them again on unbind. Each lookup throws if its view is missing or of
 * another type.
 */
package com.thread.TURBO.ui.fragment.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class FeedbackFragment_ViewBinding implements Unbinder {

    private FeedbackFragment fragment;

    public FeedbackFragment_ViewBinding(FeedbackFragment fragment, View source) {
        this.fragment = fragment;

        fragment.summary = Utils.findRequiredViewAsType(source, R.id.tv_feedback_summary, "field 'summary'", TextView.class);
        fragment.mainContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mainContainer'", LinearLayout.class);
        fragment.sendBtn = Utils.findRequiredViewAsType(source, R.id.bt_send, "field 'sendBtn'", Button.class);
    }

    @Override
    public void unbind() {
        // The fragment reference is dropped and the bound fields release their views.
        FeedbackFragment target = this.fragment;
        // A second unbind finds the reference already cleared and throws IllegalStateException
        // instead of returning quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.summary = null;
        target.mainContainer = null;
        target.sendBtn = null;
    }

}
