package com.thread.TURBO.ui.layout.validic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Final step of the Validic flow, shows whether a sensor is connected.
 */
public class ValidicDoneStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Step step;
    private StepCallbacks callbacks;
    private StepResult result;

    public ValidicDoneStepLayout(Context context) {
        super(context);
    }

    public ValidicDoneStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidicDoneStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced with an empty one for this step. Navigation below still saves
        // with a null result.
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_validic_done, this, true);

        Button button = findViewById(R.id.nextBtn);
        TextView secView = findViewById(R.id.connect_heading);
        button.setOnClickListener(this);

        // drop touches while the view is obscured by another window
        setFilterTouchesWhenObscured(true);

        // The heading shows the stored connection flag as it is when initialize runs. The devices
        // step sets that flag from the marketplace list and when a disconnect is confirmed.
        if(MainApp.appComponents.getResourceManager().isValidicConnected()){
            Sydalio.setText(secView, Sydalio.getString(getResources(), R.string.sensor_connected));
        } else {
            Sydalio.setText(secView, Sydalio.getString(getResources(), R.string.sensor_disconnected));
        }

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back always asks for the previous step and returns false, so the event is reported as
        // not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the next button uses this listener, so every click moves forward with no result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }
}
