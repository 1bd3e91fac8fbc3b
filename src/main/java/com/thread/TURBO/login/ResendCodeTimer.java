/*
 * Locks the layout's resend link after a code has been sent on the contact path:
 * onSendVerificationCodeResponse starts it with 5000 ms and 1000 ms ticks, and it keeps the link
 * disabled, italic and showing the resent label until it finishes.
 */
package com.thread.TURBO.login;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.CountDownTimer;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

class ResendCodeTimer extends CountDownTimer {
    final CreateUserNameStepLayout stepLayout;

    ResendCodeTimer(CreateUserNameStepLayout stepLayout, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.stepLayout = stepLayout;
    }

    @Override
    public void onFinish() {
        // Runs once, about five seconds after start, and makes the link tappable again with its
        // normal label.
        stepLayout.tvCreateUserNameResendCode.setEnabled(true);
        stepLayout.tvCreateUserNameResendCode.setTypeface(null, Typeface.NORMAL);
        Sydalio.setText(stepLayout.tvCreateUserNameResendCode, Sydalio.getString(stepLayout.context.getResources(), R.string.label_resend_code));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Reapplied on every tick; millisUntilFinished is not shown, so the label does not count
        // down.
        stepLayout.tvCreateUserNameResendCode.setEnabled(false);
        stepLayout.tvCreateUserNameResendCode.setTypeface(null, Typeface.ITALIC);
        Sydalio.setText(stepLayout.tvCreateUserNameResendCode, Sydalio.getString(stepLayout.context.getResources(), R.string.label_verification_code_resent));
    }
}
