package com.thread.TURBO.ui.layout.validic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thread.TURBO.R;

import app.ui.ValidicConnectListener;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Instruction step with two choices: connect hands off to the host activity, and skip moves to the
 * next step.
 */
public class ValidicInstructionStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Step step;
    private StepCallbacks callbacks;
    private StepResult result;
    private ValidicConnectListener connectListener;

    public ValidicInstructionStepLayout(Context context) {
        super(context);
    }

    public ValidicInstructionStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidicInstructionStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Never null after this line, so skip always passes a result, even if it is empty.
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_validic_instruction, this, true);
        Button button = findViewById(R.id.connectBtn);
        TextView skip = findViewById(R.id.skipTV);
        skip.setOnClickListener(this);
        button.setOnClickListener(this);

        // The listener comes from the hosting context only when that context implements
        // ValidicConnectListener. Otherwise it stays null.
        if (getContext() instanceof ValidicConnectListener) {
            connectListener = (ValidicConnectListener) getContext();
        }

        // drop touches while the view is obscured by another window
        setFilterTouchesWhenObscured(true);

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back always asks for the previous step and returns false.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.connectBtn) {
            // Connect only notifies the host. It does not save or move the step.
            connectListener.onValidicConnect();
        } else if (id == R.id.skipTV) {
            // Skip moves forward with the result given to initialize, or with the empty one
            // created there.
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }
}
