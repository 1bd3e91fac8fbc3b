package com.thread.TURBO.ui.layout.ihealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Yes/no step. "Yes" moves forward and "no" moves back. Both save with a null result, so this step
 * never records an answer.
 */
public class secondStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {

    private org.talberia.backbone.ui.callbacks.StepCallbacks callbacks;
    private org.talberia.backbone.step.Step step;
    private StepResult<Object> result;

    public secondStepLayoutiHealth(Context context) {
        super(context);
    }

    public secondStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public secondStepLayoutiHealth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new org.talberia.backbone.result.StepResult<>(step);
        // Attaching to this view adds the inflated children each time, so initialize should run
        // only once per instance.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ihealth_yesno, this, true);
        Button yes = (Button) findViewById(R.id.next_btn);
        Button no = (Button) findViewById(R.id.no_btn);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        // Touches are dropped while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves with ACTION_PREV here and returns false. setCallbacks must run before any
        // back or click, or callbacks is null.
        callbacks.onSaveStep(callbacks.ACTION_PREV, step, null);
        return false;
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                callbacks.onSaveStep(callbacks.ACTION_NEXT, step, null);
                break;
            case R.id.no_btn:
                callbacks.onSaveStep(callbacks.ACTION_PREV, step, null);
                break;

        }
    }
}
