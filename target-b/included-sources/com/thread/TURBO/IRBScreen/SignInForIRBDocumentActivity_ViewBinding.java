package com.thread.TURBO.IRBScreen;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

public class SignInForIRBDocumentActivity_ViewBinding implements Unbinder {

    private SignInForIRBDocumentActivity target;

    public SignInForIRBDocumentActivity_ViewBinding(SignInForIRBDocumentActivity target, View source) {
        this.target = target;

        target.mBTNext = Utils.findRequiredViewAsType(source, R.id.bt_next, "field 'mBTNext'", Button.class);
        target.mTVForgotPassword = Utils.findRequiredViewAsType(source, R.id.tv_forgotpswd, "field 'mTVForgotPassword'", TextView.class);
        target.mETEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mETEmail'", EditText.class);
        target.mETPassword = Utils.findRequiredViewAsType(source, R.id.et_pswd, "field 'mETPassword'", EditText.class);
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    }

    @Override
    public void unbind() {
        SignInForIRBDocumentActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mBTNext = null;
        target.mTVForgotPassword = null;
        target.mETEmail = null;
        target.mETPassword = null;
        target.progress = null;
    }

}
