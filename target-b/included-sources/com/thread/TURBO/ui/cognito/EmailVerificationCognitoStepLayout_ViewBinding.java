package com.thread.TURBO.ui.cognito;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Wires the fields and click handlers for EmailVerificationCognitoStepLayout. All three clickable
 * views forward to target.onClick, which switches on the view id.
 */
public class EmailVerificationCognitoStepLayout_ViewBinding implements Unbinder {
    private EmailVerificationCognitoStepLayout target;

    private View continueView;

    private View resendEmailView;

    private View wrongEmailView;

    public EmailVerificationCognitoStepLayout_ViewBinding(final EmailVerificationCognitoStepLayout target, View source) {
        this.target = target;

        View view;
        target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'mTvEmail'", TextView.class);
        // tvWrongEmail is both a bound field and a click target, so the same view is cast to
        // TextView and given a listener.
        view = Utils.findRequiredView(source, R.id.tvWrongEmail, "field 'mTvWrongEmail' and method 'onClick'");
        target.mTvWrongEmail = Utils.castView(view, R.id.tvWrongEmail, "field 'mTvWrongEmail'", TextView.class);
        wrongEmailView = view;
        // DebouncingOnClickListener wraps each handler, so repeated taps arrive through doClick
        // rather than straight to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
        view = Utils.findRequiredView(source, R.id.tvResendEmail, "method 'onClick'");
        resendEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onClick'");
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        EmailVerificationCognitoStepLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvEmail = null;
        target.mTvWrongEmail = null;
        target.progress = null;

        wrongEmailView.setOnClickListener(null);
        wrongEmailView = null;
        resendEmailView.setOnClickListener(null);
        resendEmailView = null;
        continueView.setOnClickListener(null);
        continueView = null;
    }
}
