package com.thread.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.thread.TURBO.R;

/**
 * One line of a password or username rule list ("at least 8 characters", ...) with a leading
 * mark: gray while nothing is typed, green when the rule is met, red when it is not.
 */
public class PwdTextView extends AppCompatTextView {

    public PwdTextView(Context context) {
        super(context);
    }

    public PwdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PwdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the rule as met (green check) or not met (red cross).
     */
    public void setDrawable(boolean valid) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                valid ? R.drawable.ic_pwd_rule_valid : R.drawable.ic_pwd_rule_invalid, 0, 0, 0);
    }

    /**
     * Shows the neutral gray check used before anything is typed.
     */
    public void setGrayCheck() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pwd_rule_neutral, 0, 0, 0);
    }
}
