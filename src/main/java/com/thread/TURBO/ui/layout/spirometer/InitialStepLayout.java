/*
 * Shows the opening step screen: a message with styled text and a Next button, with views found by
 * id rather than through ButterKnife. The host must call setCallbacks and initialize before any
 * click or back press. A click reports ACTION_NEXT for the step. A back press reports ACTION_PREV
 * and is then returned as not consumed.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class InitialStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    /**
     * Set in initialize and passed back unchanged with every callback.
     */
    private Step step;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;

    public InitialStepLayout(Context context) {
        super(context);
    }

    public InitialStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitialStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced by a fresh StepResult, so the field is set whenever initialize
        // has run.
        this.stepResult = result != null ? result : new StepResult<>(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated into this layout, so the findViewById calls below search the new
        // children.
        inflater.inflate(R.layout.layout_spirometer_intial, this, true);
        // next_btn must exist in the layout; a missing view would make setOnClickListener fail on
        // null.
        Button startButton = (Button)findViewById(R.id.next_btn);
        startButton.setOnClickListener(this);
       /*
       <===================================================sydalio start=====================================================>
       */
        TextView assessmentTv =(TextView)findViewById(R.id.assessmenttv);
        // The label_message resource is parsed as HTML, so its markup appears as styling rather
        // than as raw tags.
        Sydalio.setText(assessmentTv, Html.fromHtml(Sydalio.getString(getContext().getResources(), R.string.label_message)));
        //*<===================================================sydalio end=====================================================>*/

        // Ignore touches while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // callbacks is used without a check, so back presses before setCallbacks would fail.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }



    @Override
    public void onClick(View v) {
        // Every click on the start button moves forward; the clicked view is not examined.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
