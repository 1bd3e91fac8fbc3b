/*
 * Shows a step screen with a message and a single Next button, as one page of a step-by-step flow.
 * The host must call setCallbacks before the button can be pressed, and initialize before the
 * layout is shown. initialize inflates layout_device_connected into this view, binds mBtNext
 * through ButterKnife and fills tv_smart with styled text from a string resource. A click reports
 * ACTION_NEXT for this step. Back presses are never consumed here and send no callback.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class DeviceConnectedStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Context context;
    /**
     * Package-private so DeviceConnectedStepLayout_ViewBinding can assign it; it stays null until
     * initialize runs ButterKnife.bind.
     */
    @BindView(R.id.btn_next)
    Button mBtNext;

    private Step step;
    private StepCallbacks callbacks;
    private StepResult stepResult;

    public DeviceConnectedStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public DeviceConnectedStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DeviceConnectedStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced by a fresh StepResult for this step, so the field is never
        // null once initialize has run.
        this.stepResult = result != null ? result : new StepResult(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the inflated views become children of this layout, and the
        // returned view is this layout itself.
        View view = inflater.inflate(R.layout.layout_device_connected, this, true);
        // Binding has to follow inflation, because btn_next is looked up as a required view and
        // the lookup fails if it is not yet a child.
        ButterKnife.bind(this, view);

        mBtNext.setOnClickListener(this);

        /*<===================================================sydalio start=====================================================>*/
        TextView tvSmart = (TextView) findViewById(R.id.tv_smart);
        // Html.fromHtml turns the resource's markup into styled text before Sydalio.setText puts
        // it on the view.
        Sydalio.setText(tvSmart, Html.fromHtml(Sydalio.getString(getContext().getResources(), R.string.spiro_device_connected)));
        /*<===================================================sydalio end=====================================================>*/

        // Ignore touches while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Unlike the other step layouts here, back sends no ACTION_PREV and simply reports the
        // event as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // callbacks is used without a check, so setCallbacks must come before the first click.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
