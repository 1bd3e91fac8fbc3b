/*
 * Shows a screen with a message and a try-again button for when no device was found. After
 * setCallbacks and initialize, both that button and the back key report ACTION_PREV for the step,
 * so each returns the flow to the previous step rather than moving forward. The message comes from
 * an HTML string resource set through Sydalio.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class NoDeviceFoundStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Step step;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;

    public NoDeviceFoundStepLayout(Context context) {
        super(context);
    }

    public NoDeviceFoundStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDeviceFoundStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced by a new StepResult for this step.
        this.stepResult = result != null ? result : new StepResult<>(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with attachToRoot true, so btn_try_again and tv_connected become children that
        // findViewById can reach.
        inflater.inflate(R.layout.layout_spirometer_nodevicefound, this, true);

        // Listens only on btn_try_again; no other view in the layout is wired to this listener.
        findViewById(R.id.btn_try_again).setOnClickListener(this);

        /*<===================================================sydalio start=====================================================>*/
        TextView tvConnected = (TextView) findViewById(R.id.tv_connected);
        // The parsed HTML is set with BufferType.SPANNABLE, so the TextView stores it as Spannable
        // text.
        Sydalio.setText(tvConnected, Html.fromHtml(Sydalio.getString(getContext().getResources(), R.string.label_nodevice_found)), TextView.BufferType.SPANNABLE);
        /*<===================================================sydalio end=====================================================>*/

        // Ignore touches while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Reports ACTION_PREV for this step, then returns false so the back event counts as not
        // consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Trying again is handled by going back one step, the same action the back key sends.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
