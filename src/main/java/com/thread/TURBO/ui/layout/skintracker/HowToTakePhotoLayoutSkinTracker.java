/*
 * Instruction step with only a Next button: initialize inflates the how-to-take-photos layout and
 * wires the button. Both back and Next report through the step callbacks with a null result, and
 * back returns false so the host still handles the press.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class HowToTakePhotoLayoutSkinTracker extends RelativeLayout implements StepLayout,
        View.OnClickListener {

    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private final Context context;

    public HowToTakePhotoLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result gets a fresh StepResult for this step.
        this.result = (result == null ? new StepResult<>(step) : result);


        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_how_to_take_photos, this, true);

        Button nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

    }

    @Override
    public boolean isBackEventConsumed() {
        // Unlike the other skin tracker steps, back passes null rather than the stored result.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);


        return false;
    }

    @Override
    public void onClick(View view) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        // Must be set before back or Next, since both dereference callbacks.
        this.callbacks = callbacks;
    }
}
