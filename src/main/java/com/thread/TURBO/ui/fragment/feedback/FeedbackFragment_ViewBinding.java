package com.thread.TURBO.ui.fragment.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import binding.ViewBinder;

public class FeedbackFragment_ViewBinding implements Unbinder {

    private FeedbackFragment fragment;

    public FeedbackFragment_ViewBinding(FeedbackFragment fragment, View source) {
        this.fragment = fragment;

        fragment.summary = ViewBinder.findRequiredViewAsType(source, R.id.tv_feedback_summary, "field 'summary'", TextView.class);
        fragment.mainContainer = ViewBinder.findRequiredViewAsType(source, R.id.ll_container, "field 'mainContainer'", LinearLayout.class);
        fragment.sendBtn = ViewBinder.findRequiredViewAsType(source, R.id.bt_send, "field 'sendBtn'", Button.class);
    }

    @Override
    public void unbind() {
        // Only the fragment reference is dropped; the bound fields keep their views.
        fragment = null;
    }

}
