package com.thread.TURBO.ui.layout.gpskin;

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
 * Failure screen: the button and the back key both go to the previous step with ACTION_PREV.
 * Neither path moves forward.
 */
public class ConnectionFailedStepLayoutGpskin extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private StepResult<Object>  stepResult;
    private Step                step;
    private StepCallbacks       callbacks;


    public ConnectionFailedStepLayoutGpskin(Context context) {
        super(context);
    }

    public ConnectionFailedStepLayoutGpskin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectionFailedStepLayoutGpskin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.stepResult = result != null ? result :
                new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_gpskin_connection_failed,
                        this,
                        true);

        // next_btn must exist in layout_gpskin_connection_failed, or findViewById gives null and
        // the next call throws.
        Button nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        setFilterTouchesWhenObscured(true);

    }

    @Override
    public boolean isBackEventConsumed() {
        // Needs setCallbacks first. Returning false leaves the back event to the host.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Goes back rather than forward, even though the button id is next_btn.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


}
