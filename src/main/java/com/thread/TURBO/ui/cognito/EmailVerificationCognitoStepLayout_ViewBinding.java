package com.thread.TURBO.ui.cognito;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import viewbinding.DebouncedClickListener;
import viewbinding.ViewBinder;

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
        target.mTvEmail = ViewBinder.findRequiredViewAsType(source, R.ViewId.tvEmail, "field 'mTvEmail'", TextView.class);
        // tvWrongEmail is both a bound field and a click target, so the same view is cast to
        // TextView and given a listener.
        view = ViewBinder.findRequiredView(source, R.ViewId.tvWrongEmail, "field 'mTvWrongEmail' and method 'onClick'");
        target.mTvWrongEmail = ViewBinder.castView(view, R.ViewId.tvWrongEmail, "field 'mTvWrongEmail'", TextView.class);
        wrongEmailView = view;
        // DebouncedClickListener wraps each handler, so repeated taps arrive through doClick
        // rather than straight to onClick.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.progress = ViewBinder.findRequiredView(source, R.ViewId.progress, "field 'progress'");
        view = ViewBinder.findRequiredView(source, R.ViewId.tvResendEmail, "method 'onClick'");
        resendEmailView = view;
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = ViewBinder.findRequiredView(source, R.ViewId.btnContinue, "method 'onClick'");
        continueView = view;
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }
}
