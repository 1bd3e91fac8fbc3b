/*
 * Opening step of the skin tracker flow. Each initialize first runs the two Util removal calls and
 * empties the shared static models list on PsoriasisSideLayoutSkinTracker. Data from a previous
 * pass is therefore discarded whenever this step is shown again. It then inflates the initial
 * layout and wires Next. Back saves with ACTION_PREV and the result; Next saves with ACTION_NEXT
 * and no result.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class InitialStepLayoutSkinTracker extends RelativeLayout implements StepLayout,
        View.OnClickListener {

    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private final Context context;

    public InitialStepLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {

        Util.removeAllImagePrefs();
        Util.removeAllPrefs();
        // The null check keeps the reset from failing when the static list has not been assigned.
        if (PsoriasisSideLayoutSkinTracker.models != null) {
            PsoriasisSideLayoutSkinTracker.models.clear();
        }

        this.step = step;
        this.result = (result == null ? new StepResult<>(step) : result);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_initial, this, true);

        Button nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);


        return false;
    }

    @Override
    public void onClick(View view) {
        // Next carries no result; the step framework gets only the action.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
